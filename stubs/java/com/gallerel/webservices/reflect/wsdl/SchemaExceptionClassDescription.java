/*
 * Stand-in for the maker's reflection library: the exception class of a WSDL
 * fault. Its name is that of the class a user type factory maps the fault
 * message to, else that of the fault part's type (or element) by the convention,
 * else the fault message's name; its methods are the accessors of that type,
 * or for a simple part the one property named after the part.
 */
package com.gallerel.webservices.reflect.wsdl;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.service.MessageNode;
import com.gallerel.webservices.wsdl.service.MessagePartNode;
import com.gallerel.webservices.wsdl.service.TypeNode;

import java.util.Arrays;
import java.util.Iterator;

public class SchemaExceptionClassDescription extends ClassDescription {

    private final MessageNode faultMessage;
    private final MessagePartNode faultPart;
    private final SchemaTypeFactory factory;

    public SchemaExceptionClassDescription(MessageNode faultMessage, SchemaTypeFactory factory) {
        this.faultMessage = faultMessage;
        this.factory = factory;
        Iterator parts = faultMessage.getParts();
        faultPart = parts.hasNext() ? (MessagePartNode) parts.next() : null;
        TypeNode type = faultPart == null ? null : faultPart.getType();

        Class mapped = factory.getMappedException(faultMessage.getQName());
        if (mapped != null) {
            name = mapped.getName();
        } else if (type != null && type.getType() != 4 && !isSimple(type)) {
            name = factory.getClassName(type);
        }
        if (name == null) {
            name = factory.toClassName(faultMessage.getQName());
        }
        if (type instanceof SchemaType && !isSimple(type) && type.getType() != 4) {
            methods.addAll(Arrays.asList(factory.getClassDescription((SchemaType) type).getDeclaredMethods()));
        } else if (faultPart != null) {
            SchemaFieldDescription fd = new SchemaFieldDescription((SchemaType) type);
            String part = faultPart.getQName().getLocalPart();
            NameMangler m = factory.getNameMangler();
            methods.add(new ComplexTypeMethodDescription(m.toGetterName(part), fd));
            methods.add(new ComplexTypeMethodDescription(m.toSetterName(part), fd));
        }
    }

    /** A simple type, or an element of one. */
    private static boolean isSimple(TypeNode type) {
        if (type.getType() == 3) {
            SchemaType def = ((com.gallerel.webservices.wsdl.schema.Element) type).getDef();
            return def == null || def.getType() == 1 || def.getType() == 4;
        }
        return type.getType() == 1;
    }

    public QName getFaultMessageName() {
        return faultMessage.getQName();
    }

    public MessagePartNode getFaultPart() {
        return faultPart;
    }

    public QName getFaultPartName() {
        return faultPart.getQName();
    }

    /** The namespace of the fault message. */
    public String getNamespace() {
        return faultMessage.getQName().getNamespaceURI();
    }

    public SchemaTypeFactory getSchemaTypeFactory() {
        return factory;
    }

    MessageNode getFaultMessage() {
        return faultMessage;
    }
}
