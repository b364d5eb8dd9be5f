/*
 * Maps schema QNames in the references namespace to Java classes, keeping separate maps for types,
 * elements and exceptions. The constructor fills the maps through overridable populate methods. As
 * written, only the type map gets entries, for Reference and ReferencePort, so element and
 * exception lookups return null. QName-to-class lookups use the map key, while class-to-QName
 * lookups scan the entries and compare class names.
 */
package com.gallerel.schemas.references;

import com.gallerel.webservices.reflect.types.TypeFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

public class ReferencesTypeFactory
    implements TypeFactory
{
    /**
     * Holds the four-letter string "null", not a null reference, until the location constructor
     * replaces it. getTypeResourceLocation returns it unchanged.
     */
    private String wsdlLocation = "null";
    private HashMap typemap;
    private HashMap elementmap;
    private HashMap exceptionmap;

    /**
     * The populate methods run inside the constructor, so any subclass override runs before that
     * subclass's own field initializers.
     */
    public ReferencesTypeFactory()
    {
        typemap = new HashMap();
        elementmap = new HashMap();
        exceptionmap = new HashMap();
        populateTypeMap();
        populateElementMap();
        populateExceptionMap();
    }

    public ReferencesTypeFactory(String wsdlLocation)
    {
        // The no-argument constructor builds the maps first; only the location differs.
        this();
        this.wsdlLocation = wsdlLocation;
    }

    protected void populateTypeMap()
    {
        typemap.put(new QName("http://schemas.gallerel.com/references",
                              "ReferencePort"), ReferencePort.class);
        typemap.put(new QName("http://schemas.gallerel.com/references",
                              "Reference"), Reference.class);
    }

    /**
     * Left empty, so getJavaTypeForElement and the element fallback in getSchemaType find nothing
     * unless a subclass adds entries.
     */
    protected void populateElementMap()
    {
    }

    protected void populateExceptionMap()
    {
    }

    /**
     * A new array is built on each call, so a caller may modify it.
     */
    public String[] getSupportedNamespaces()
    {
        String namespaces[] = {
            "http://schemas.gallerel.com/references"
        };
        return namespaces;
    }

    /**
     * A type mapping takes priority over an element mapping for the same class.
     */
    public QName getSchemaType(Class jclass)
        throws Exception
    {
        QName qname = getSchemaType(jclass, typemap);
        if (qname == null)
        {
            qname = getSchemaType(jclass, elementmap);
        }
        return qname;
    }

    /**
     * Compares class names rather than Class objects, so a same-named class from another class
     * loader still matches. If a class were mapped twice, HashMap iteration order would decide
     * which QName is returned. Returns null when nothing matches.
     */
    private QName getSchemaType(Class jclass, HashMap hashmap)
        throws Exception
    {
        Map.Entry entry;
        for (Iterator iterator = hashmap.entrySet().iterator(); iterator.hasNext();)
        {
            entry = (Map.Entry)iterator.next();
            QName qname = (QName)entry.getKey();
            Class mappedClass = (Class)entry.getValue();
            if (mappedClass.getName().equals(jclass.getName()))
            {
                return qname;
            }
        }

        return null;
    }

    /**
     * Matches on the exact QName key and returns null for any unmapped QName, including those in
     * other namespaces.
     */
    public Class getJavaType(QName qname)
        throws Exception
    {
        return (Class)typemap.get(qname);
    }

    public Class getJavaTypeForElement(QName qname)
        throws Exception
    {
        return (Class)elementmap.get(qname);
    }

    public Class getJavaException(QName qname)
        throws Exception
    {
        return (Class)exceptionmap.get(qname);
    }

    public String getTypeResourceLocation()
    {
        return wsdlLocation;
    }
}
