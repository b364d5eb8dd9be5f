/*
 * Describes one port of a reference: a name, a binding QName and SOAPElements for the schema's
 * wildcard content. Instances are the element type of Reference's port array.
 */
package com.gallerel.schemas.references;

import java.util.Arrays;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

public class ReferencePort
{
    /**
    Field to store SOAPElements used for populating the
    &lt;any&gt; element defined in the references.xsd
    schema
    */
    private SOAPElement[] _any;
    public static final String TARGET_NAMESPACE = "http://schemas.gallerel.com/references";
    public static final QName QNAME = new QName("http://schemas.gallerel.com/references",
                                                "ReferencePort");
    private String name;
    private QName binding;

    public SOAPElement[] get_any()
    {
        return _any;
    }

    /**
     * The array is stored as given, without copying.
     */
    public void set_any(SOAPElement _any[])
    {
        this._any = _any;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public QName getBinding()
    {
        return binding;
    }

    public void setBinding(QName binding)
    {
        this.binding = binding;
    }

    /**
     * Returns the fixed ReferencePort QName, so the reflective QName lookup in XMLUtils also works
     * for ports.
     */
    public QName _getQName()
    {
        return QNAME;
    }

    /**
     * Only non-null fields appear, each on its own line, and the wildcard elements print through
     * their own toString.
     */
    public String toString()
    {
        StringBuffer str = new StringBuffer();
        if (_any != null)
        {
            str.append("_any : " + Arrays.asList(_any).toString() + "\n");
        }
        if (name != null)
        {
            str.append("name : " + name + "\n");
        }
        if (binding != null)
        {
            str.append("binding : " + binding + "\n");
        }
        return str.toString();
    }
}
