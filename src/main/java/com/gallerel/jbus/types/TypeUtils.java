package com.gallerel.jbus.types;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.reflect.MethodDescription;
import com.gallerel.webservices.reflect.wsdl.ComplexTypeMethodDescription;
import com.gallerel.webservices.reflect.wsdl.NameMangler;
import com.gallerel.webservices.reflect.wsdl.SchemaFieldDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.ContainerType;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.ExtensionType;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.schema.SimpleType;
import com.gallerel.webservices.wsdl.schema.TypeRestriction;
import com.gallerel.webservices.wsdl.service.TypeNode;
import com.gallerel.webservices.wsdl.util.W3CConstants;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static helpers the type handlers share: which handler binds a schema type to a Java class, the
 * bean accessors of a schema member, and the schema type and class of a data object. Java names
 * follow the convention of NameMangler.
 */
public class TypeUtils {

    /**
     * The schema type factory used where no WSDL model is available.
     */
    public static SchemaTypeFactory FACTORY = new SchemaTypeFactory(null);

    /**
     * XML Schema built-in types and the Java class each one is read into. When several types map
     * to one class, the first listed is the class's schema type.
     */
    public static Map JAVA_PRIMITIVE_MAP;

    private static final NameMangler MANGLER = new NameMangler();

    static {
        Map map = new LinkedHashMap();
        map.put(W3CConstants.NT_SCHEMA_STRING, String.class);
        map.put(W3CConstants.NT_SCHEMA_INT, Integer.class);
        map.put(W3CConstants.NT_SCHEMA_BOOLEAN, Boolean.class);
        map.put(W3CConstants.NT_SCHEMA_FLOAT, Float.class);
        map.put(W3CConstants.NT_SCHEMA_DOUBLE, Double.class);
        map.put(W3CConstants.NT_SCHEMA_LONG, Long.class);
        map.put(W3CConstants.NT_SCHEMA_SHORT, Short.class);
        map.put(W3CConstants.NT_SCHEMA_BYTE, Byte.class);
        map.put(W3CConstants.NT_SCHEMA_DECIMAL, BigDecimal.class);
        map.put(W3CConstants.NT_SCHEMA_INTEGER, BigInteger.class);
        map.put(W3CConstants.NT_SCHEMA_BASE64, byte[].class);
        map.put(W3CConstants.NT_SCHEMA_HBIN, byte[].class);
        map.put(W3CConstants.NT_SCHEMA_DATETIME, Calendar.class);
        map.put(W3CConstants.NT_SCHEMA_DATE, Calendar.class);
        map.put(W3CConstants.NT_SCHEMA_TIME, Calendar.class);
        map.put(W3CConstants.NT_SCHEMA_QNAME, javax.xml.namespace.QName.class);
        map.put(W3CConstants.NT_SCHEMA_AURI, URI.class);
        map.put(W3CConstants.NT_SCHEMA_ULONG, BigInteger.class);
        map.put(W3CConstants.NT_SCHEMA_UINT, Long.class);
        map.put(W3CConstants.NT_SCHEMA_USHORT, Integer.class);
        map.put(W3CConstants.NT_SCHEMA_UBYTE, Short.class);
        map.put(W3CConstants.NT_SCHEMA_PINT, BigInteger.class);
        map.put(W3CConstants.NT_SCHEMA_NPINT, BigInteger.class);
        map.put(W3CConstants.NT_SCHEMA_NINT, BigInteger.class);
        map.put(W3CConstants.NT_SCHEMA_NNINT, BigInteger.class);
        map.put(W3CConstants.NT_SCHEMA_NSTRING, String.class);
        map.put(W3CConstants.NT_SCHEMA_TOKEN, String.class);
        map.put(W3CConstants.NT_SCHEMA_LANG, String.class);
        map.put(W3CConstants.NT_SCHEMA_NMTOKEN, String.class);
        map.put(W3CConstants.NT_SCHEMA_NMTOKENS, String[].class);
        map.put(W3CConstants.NT_SCHEMA_NAME, String.class);
        map.put(W3CConstants.NT_SCHEMA_NCNAME, String.class);
        map.put(W3CConstants.NT_SCHEMA_ID, String.class);
        map.put(W3CConstants.NT_SCHEMA_GYEAR, String.class);
        map.put(W3CConstants.NT_SCHEMA_GYMON, String.class);
        map.put(W3CConstants.NT_SCHEMA_GMONTH, String.class);
        map.put(W3CConstants.NT_SCHEMA_GMDAY, String.class);
        map.put(W3CConstants.NT_SCHEMA_GDAY, String.class);
        JAVA_PRIMITIVE_MAP = Collections.unmodifiableMap(map);
    }

    private TypeUtils() {
    }

    public static boolean isPrimitiveType(QName qname) {
        return JAVA_PRIMITIVE_MAP.containsKey(qname);
    }

    /**
     * The Java class of a built-in type, or null for any other type.
     */
    public static Class getJavaPrimitiveType(QName qname) {
        return (Class) JAVA_PRIMITIVE_MAP.get(qname);
    }

    public static TypeHandler getTypeHandler(Class javaClass, TypeNode node, SchemaTypeFactory factory) {
        return getTypeHandler(javaClass, node, false, factory);
    }

    /**
     * The handler that binds a schema node to a Java class: an element by its occurrence
     * (list, optional, substitution group, nillable, else its type), a built-in type, a complex
     * type by its content model and a simple type by its kind. Message parts (isPart) get the same
     * handlers as members.
     */
    public static TypeHandler getTypeHandler(Class javaClass, TypeNode node, boolean isPart,
                                             SchemaTypeFactory factory) {
        SchemaType type = (SchemaType) node;
        switch (type.getType()) {
            case SchemaType.ELEMENT:
                Element element = (Element) type;
                if (!"1".equals(element.getMaxOccurs())) {
                    return new ElementListHandler(javaClass, element, factory);
                } else if ("0".equals(element.getMinOccurs())) {
                    return new SingleElementListHandler(javaClass, element, factory);
                } else if (element.hasSubstituteElements()) {
                    return new SubstitutionGroupHandler(javaClass, element, factory);
                } else if (element.isNullable()) {
                    return new NillableHandler(javaClass, element.getDef(),
                                               element.isQualified() ? element.getQName() : element.getUnQualifiedQName(), factory);
                }
                return getTypeHandler(javaClass, element.getDef(), isPart, factory);
            case SchemaType.PRIMITIVE:
                if (W3CConstants.NT_SCHEMA_ANYTYPE.equals(type.getQName())) {
                    return new AnyTypeHandler(javaClass, type, factory);
                }
                return new PrimitiveTypeHandler(javaClass, type, factory);
            case SchemaType.COMPLEX_TYPE:
                return getComplexTypeHandler(javaClass, (ComplexType) type, factory);
            case SchemaType.SIMPLE_TYPE:
                SimpleType simpleType = (SimpleType) type;
                if (simpleType.getKind() == SimpleType.LIST_KIND) {
                    return new SimpleTypeListHandler(javaClass, simpleType, factory);
                } else if (simpleType.getKind() == SimpleType.UNION_KIND) {
                    return new SimpleTypeUnionHandler(javaClass, simpleType, factory);
                }
                return new SimpleTypeHandler(javaClass, null, simpleType, factory);
            default:
                return null;
        }
    }

    private static TypeHandler getComplexTypeHandler(Class javaClass, ComplexType type, SchemaTypeFactory factory) {
        SchemaType kind = type.getKind();
        if (kind == null) {
            return new EmptyComplexTypeHandler(javaClass, type, factory);
        }
        switch (kind.getType()) {
            case SchemaType.SEQUENCE:
                if (type.getKindAsContainer().getNumberOfSchemaTypes() == 0) {
                    return new EmptyComplexTypeHandler(javaClass, type, factory);
                }
                return new SequenceTypeHandler(javaClass, type, factory);
            case SchemaType.CHOICE:
                return new ChoiceTypeHandler(javaClass, type, factory);
            case SchemaType.ALL:
                return new AllTypeHandler(javaClass, type, factory);
            case SchemaType.COMPLEX_CONTENT:
                if (type.isSoapEncodedArray()) {
                    return new ArrayTypeHandler(javaClass, type, factory);
                }
                return new ComplexContentTypeHandler(javaClass, type, factory);
            case SchemaType.SIMPLE_CONTENT:
                return new SimpleContentTypeHandler(javaClass, type, factory);
            case SchemaType.GROUP:
                return new GroupInComplexTypeHandler(javaClass, type, factory);
            default:
                return null;
        }
    }

    /**
     * The bean accessor of a schema member, by its XML name: the getter (getX, or isX for a
     * boolean) or the one-argument setter setX. Null when the class has none.
     */
    public static Method getMethod(Class javaClass, String xmlName, boolean setter, SchemaTypeFactory factory) {
        String property = MANGLER.toPropertyName(xmlName);
        Method[] methods = javaClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            String name = methods[i].getName();
            int params = methods[i].getParameterTypes().length;
            if (setter ? params == 1 && name.equals("set" + property)
                       : params == 0 && (name.equals("get" + property) || name.equals("is" + property))) {
                return methods[i];
            }
        }
        return null;
    }

    /**
     * The accessor of an anonymous model group member, found through the class description of the
     * type that holds it.
     */
    public static Method getMethod(Class javaClass, ClassDescription description, SchemaType member,
                                   boolean setter, SchemaTypeFactory factory) {
        String getter = getterFor(description, member);
        if (getter == null) {
            return null;
        }
        String name = setter ? "set" + getter.substring(getter.startsWith("is") ? 2 : 3) : getter;
        Method[] methods = javaClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == (setter ? 1 : 0)) {
                return methods[i];
            }
        }
        return null;
    }

    public static Method getMethod(Class javaClass, SchemaType owner, SchemaType member, boolean setter,
                                   SchemaTypeFactory factory) {
        return getMethod(javaClass, getClassDescription(owner, factory), member, setter, factory);
    }

    /**
     * The indexed getter (its name holds "_get", its one argument is the index) of a repeated
     * model group.
     */
    public static Method getMethodOfMinMaxSeq(Class javaClass, ClassDescription description,
                                              ContainerType group, boolean setter) {
        String getter = getterFor(description, group);
        Method[] methods = javaClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] params = methods[i].getParameterTypes();
            String name = methods[i].getName();
            if ((getter == null ? name.indexOf("_get") >= 0 : name.equals(getter))
                    && params.length == 1 && params[0] == int.class) {
                return methods[i];
            }
        }
        return null;
    }

    private static String getterFor(ClassDescription description, SchemaType member) {
        if (description == null) {
            return null;
        }
        MethodDescription[] methods = description.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i] instanceof ComplexTypeMethodDescription && !methods[i].getName().startsWith("set")
                    && !methods[i].getName().startsWith("isSet")) {
                SchemaFieldDescription field =
                    (SchemaFieldDescription) ((ComplexTypeMethodDescription) methods[i]).getRelatedField();
                if (field != null && field.getSchemaType() == member) {
                    return methods[i].getName();
                }
            }
        }
        return null;
    }

    /**
     * The description of the Java class bound to a schema type.
     */
    public static ClassDescription getClassDescription(SchemaType type, SchemaTypeFactory factory) {
        return factory.getClassDescription(type);
    }

    /**
     * The attributes of a complex type: its own, or those of its simple or complex content
     * derivation. Null when the type cannot carry attributes.
     */
    public static Iterator getAttributeList(SchemaType type) {
        if (type == null || type.getType() != SchemaType.COMPLEX_TYPE) {
            return null;
        }
        ComplexType ct = (ComplexType) type;
        SchemaType kind = ct.getKind();
        SchemaType derivation = null;
        if (kind != null && kind.getType() == SchemaType.COMPLEX_CONTENT) {
            derivation = ct.getKindAsComplexContent().getKind();
        } else if (kind != null && kind.getType() == SchemaType.SIMPLE_CONTENT) {
            derivation = ct.getKindAsSimpleContent().getKind();
        }
        if (derivation != null && derivation.getType() == SchemaType.EXTENSION) {
            return ((ExtensionType) derivation).getAttributeList();
        } else if (derivation != null && derivation.getType() == SchemaType.RESTRICTION) {
            return ((TypeRestriction) derivation).getAttributeList();
        }
        return ct.getAttributeList();
    }

    /**
     * The Java class of a named complex type: a registered type factory's, else the class the
     * naming convention gives.
     */
    public static Class getClassForSchemaType(ComplexType type) {
        Class javaClass = FACTORY.getJavaClass(type);
        if (javaClass == null) {
            throw new IllegalArgumentException("No Java class for schema type " + type.getQName());
        }
        return javaClass;
    }

    /**
     * The schema type named by a QName, or the schema type of a data object's class, in the model
     * of the factory. Null when there is none.
     */
    public static SchemaType getSchemaType(Object object, SchemaTypeFactory factory) {
        if (object instanceof QName) {
            return factory.getSchemaType((QName) object);
        }
        return factory.getSchemaType(object.getClass());
    }

    /**
     * True when value is an instance of a proper subclass of javaClass that declares its own
     * schema type, so it must be written as that derived type.
     */
    public static boolean isDerivedObject(Object value, Class javaClass) {
        return value != null && javaClass != null && value.getClass() != javaClass
            && javaClass.isAssignableFrom(value.getClass()) && declaresSchemaType(value.getClass());
    }

    /**
     * A data class names its schema type in its own static QNAME field.
     */
    private static boolean declaresSchemaType(Class javaClass) {
        try {
            return javaClass.getDeclaredField("QNAME") != null;
        } catch (NoSuchFieldException ex) {
            return false;
        }
    }
}
