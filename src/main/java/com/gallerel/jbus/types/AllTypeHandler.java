/*
 * Maps a schema complex type onto a Java bean through reflection, matching member elements by name
 * rather than by position. read handles one incoming element per call. It matches the element's
 * local name against the type's members and their substitution elements, reads the value at the
 * setter's parameter type, and sets it on the target object, creating that object first if needed.
 * write walks every member in schema order, uses a substitute that foundElement accepts where the
 * member allows substitution, and writes each getter's value. Both methods call initMethodMap
 * before looking up setters or getters.
 */
package com.gallerel.jbus.types;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.jbus.runtime.UnknownElementException;
import com.gallerel.webservices.reflect.wsdl.NameMangler;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.SchemaType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

public class AllTypeHandler extends ComplexTypeHandler {
    protected NameMangler mangler = new NameMangler();
    
    public AllTypeHandler(Class targetClass, 
                          SchemaType type, 
                          SchemaTypeFactory factory) {
        super(targetClass, type, factory);
    }

    public void read(QName name, MessageReader message) throws ReadException {
       
        Element element = null;
        ComplexType complexType = (ComplexType)getSchemaType();
        
        // The target object is created on the first read, so successive read calls fill one shared
        // object.
        if (targetObject == null) {
            try {
                createModifiableObject();
            } catch (Exception e) {
                throw new ReadException(e);
            }
        }
        
        try {
            initMethodMap();
            // When the type declares no members, nothing is read and no error is raised for the
            // element.
            if (getMemberCount() != 0) {
                Iterator children = 
                    complexType.getKindAsContainer().getSchemaTypes();
                while (children.hasNext()) {
                    Element child = (Element)children.next();
                    // Only the local part is compared, so an incoming {urn:a}price matches a
                    // member declared as {urn:b}price.
                    if (name.getLocalPart().equals(
                        child.getQName().getLocalPart())) {
                        element = child;
                        if (child.hasSubstituteElements()) {
                            // A direct match on a member that allows substitution is replaced by
                            // the clone from cloneElement before the setter is looked up.
                            element = cloneElement(child);
                        }
                        break;
                    }
                    // check for substitutions
                    Iterator subIt = child.getSubstituteElements();
                    // A member that does not match by name has its substitution elements tried;
                    // the first match ends both loops.
                    while (subIt.hasNext()) {
                        Element subelement = (Element)subIt.next();
                        if (name.getLocalPart().equals(
                            subelement.getQName().getLocalPart())) {
                            element = subelement;
                            break;
                        }
                    }
                    if (element != null) {
                        break;
                    }
                }
                if (element != null) {
                    Method setterMethod = getSchemaTypeSetterMethod(element);
                    if (setterMethod != null) {
                        // The value is read at the setter's first parameter type, and the matched
                        // element is passed along as schema information.
                        Object param = message.read(
                            name, setterMethod.getParameterTypes()[0], element
                        );
                        setterMethod.invoke(targetObject, param);
                    } else {
                        throw new ReadException(
                            "Setter method for the type "
                                + name.getLocalPart()
                                + " not found in class "
                                + targetClass.getName()
                        );
                    }
                } else {
                    throw new UnknownElementException(
                        "The element "
                            + name
                            + " is not a member of the type "
                            + complexType.getQName()
                    );
                }
            }
        } catch (IllegalAccessException e) {
            throw new ReadException(e);
        } catch (InvocationTargetException e) {
            // Exceptions thrown inside the setter arrive wrapped. A ReadException cause is
            // rethrown as is so it is not wrapped a second time.
            if (e.getCause() instanceof ReadException) {
                throw (ReadException)e.getCause();
            } else {
                throw new ReadException(e.getCause());
            }
        }
    }

    public void write(MessageWriter message) throws WriteException {
        ComplexType complexType = (ComplexType)getSchemaType();
    
        try {
            initMethodMap();
            Iterator children = 
                complexType.getKindAsContainer().getSchemaTypes();

            while (children.hasNext()) {
                Element element = (Element)children.next();
                Method getterMethod = null;
                boolean found_substitute = false;
                // For a member that allows substitution, the first substitute that foundElement
                // accepts replaces the member for both the getter lookup and the written name.
                if (element.hasSubstituteElements()) {
                    boolean found = false;
                    Iterator subIt = element.getSubstituteElements();
                    while (subIt.hasNext() && !found) {
                        Element subelement = (Element)subIt.next();
                        found = foundElement(subelement);
                        if (found) {
                            found_substitute = true;
                            element = subelement;
                            getterMethod =
                                getSchemaTypeGetterMethod(element);
                        }
                    }
                }
                // If no substitute is accepted, the member's own getter is used.
                if (!found_substitute) {
                    getterMethod = 
                        getSchemaTypeGetterMethod(element);
                }

                if (getterMethod != null) {
                    Object param = getterMethod.invoke(targetObject);
                    QName qName = element.getQName();
                    // Unqualified elements are written with an empty namespace, keeping only the
                    // local part.
                    if (!element.isQualified()) {
                        qName = new QName("",
                            element.getQName().getLocalPart());
                    }
                    message.write(
                        qName,
                        getterMethod.getReturnType(),
                        param,
                        element
                    );
                } else {
                    // Every member needs a getter. The first member without one stops the write
                    // after earlier members have already been written.
                    throw new WriteException(
                        "Getter method for the type "
                            + element.getQName().getLocalPart()
                            + " not found in class "
                            + targetClass.getName()
                    );
                }
            }
        } catch (IllegalAccessException e) {
            throw new WriteException(e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof WriteException) {
                throw (WriteException)e.getCause();
            } else {
                throw new WriteException(e.getCause());
            }
        }
    }

    public Integer getHandlerType() {
        return PartTypes.ALL;
    }
    
    /**
     * Number of member elements in the type's container. read skips all lookups when this is zero.
     */
    public int getMemberCount() {
        ComplexType complexType = (ComplexType)getSchemaType();
        return complexType.getKindAsContainer().getNumberOfSchemaTypes();
    }
    
    protected boolean shouldCreateObject() {
        // Besides the base class rule, an object is also created when isEmptyModel holds for this
        // type.
        if (super.shouldCreateObject()) {
            return true;
        }
        ComplexType complexType = (ComplexType)getSchemaType();
        return isEmptyModel(complexType);
    }
}
