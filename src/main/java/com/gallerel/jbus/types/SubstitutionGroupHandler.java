package com.gallerel.jbus.types;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.ntv.NativeBus;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.webservices.reflect.types.TypeFactory;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Receives a substitute element for the specified schema element based on the
 * substitution group type system.
 * 
 */
public class SubstitutionGroupHandler extends BaseTypeHandler {
    protected final Element el;

    protected HashMap factmap;

    protected Element realElement;

    /**
     * No target class is given; it is resolved when a substitute is read.
     */
    public SubstitutionGroupHandler(Element el, SchemaTypeFactory fact) {
        this(null, el, fact);
    }

    public SubstitutionGroupHandler(Class targetClass, Element el, 
                                    SchemaTypeFactory fact) {
        super(targetClass, el, fact);
        this.el = el;
        try {
            // If the bus lookup fails, factmap stays null and every substitute read then fails
            // with "TypeFactory is not available".
            factmap = NativeBus.getLastBus().getTypeFactoryMap();
        } catch (BusException e) {
        }
    }

    // Get the requested substitution element from the element defined in the schema
    
    public void readSubstitutableMember(int pos, QName name, MessageReader reader)
                                       throws ReadException {
        boolean found = false;
        // Try the head first
        Element element = null;
        // Only local parts are compared; namespaces are ignored. An abstract head never matches.
        // The head is cloned, while a substitute is used as is.
        if (name.getLocalPart().equals(el.getQName().getLocalPart()) &&
            !el.isAbstract()) {
            found = true;
            element = cloneElement(el);
        }
        // Then its substitutables
        if (!found) {
            for (Iterator i = el.getSubstituteElements(); i.hasNext(); ) {
                Element sub = (Element) i.next();
                // The first substitute whose local name matches wins.
                if (name.getLocalPart().equals(sub.getQName().getLocalPart())) {
                    found = true;
                    element = sub;
                    break;
                }
            }
        }
        
        // do we now have the substitution element ?
        if (!found) {
            throw new ReadException("Element " + el.getQName() + 
                                    " has no Substitute Element " + name);
        }
        
        // store for out side access
        realElement = element;
        
        // create a javax.xml.namespace.QName for the factory call
        QName q = element.getQName();
        // realElement has already been updated at this point, even if the class lookup below
        // fails.
        Class targetType = null;
        javax.xml.namespace.QName typeName = 
            new javax.xml.namespace.QName(q.getNamespaceURI(),q.getLocalPart());
        if (factmap != null) {
            try {
                // walk through the type factories available and look for the
                // owner of the class.
                boolean done = false;
                // Factories are kept per namespace, and the first one returning a class wins. A
                // namespace without an entry ends in a ReadException through the catch below.
                ArrayList factories = (ArrayList) factmap.get(q.getNamespaceURI());
                for (Iterator i = factories.iterator(); i.hasNext() && !done; ) {
                    TypeFactory tf = (TypeFactory)i.next();
                    targetType = tf.getJavaTypeForElement(typeName);
                    if (targetType != null) {
                        done = true;
                    }
                }
            } catch (Exception ex) {
                throw new ReadException(ex);
            }
        } else {
            throw new ReadException("TypeFactory is not available");
        }
        // if not found...
        if (targetType == null) {
            throw new ReadException("Unknow class for substitution element: " + q);
        }
            
        // The handler's class now follows the element just read, so it can change between reads.
        targetClass = targetType;
        // Read it as a substitutable object
        targetObject = reader.read(q, targetClass, element);
    }

    public Element getSubstitutionElement() {
        return realElement;
    }

    public Integer getHandlerType() {
        return PartTypes.SUBSTITUTION_GROUP;
    }
}
