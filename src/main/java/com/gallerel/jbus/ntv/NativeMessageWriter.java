/*
 * Serializes schema-typed values by handing every write request to native methods, keyed by a long
 * handle fixed at construction. Scalar XSD writes unbox the value and split the target QName into
 * namespace URI and local part, then pass the writer's attribute, simple-type and completeness
 * flags along. Structured writes (sequence, all, choice, SOAP array, complex and simple content,
 * lists, unions, nillables, element lists, anyType) first wrap the value in a type handler built
 * with the shared SchemaTypeFactory and loaded with setObject, then pass that handler to native
 * code. writeElement picks a list, single-optional, nillable or direct write from the element's
 * occurrence bounds, and writeAny turns the wildcard's bounds and namespace list into plain ints
 * and a string array. All state is final and set once by a constructor.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.types.AllTypeHandler;
import com.gallerel.jbus.types.AnyTypeHandler;
import com.gallerel.jbus.types.ArrayTypeHandler;
import com.gallerel.jbus.types.ChoiceTypeHandler;
import com.gallerel.jbus.types.ComplexContentTypeHandler;
import com.gallerel.jbus.types.ElementListHandler;
import com.gallerel.jbus.types.NillableHandler;
import com.gallerel.jbus.types.SequenceTypeHandler;
import com.gallerel.jbus.types.SimpleContentTypeHandler;
import com.gallerel.jbus.types.SimpleTypeHandler;
import com.gallerel.jbus.types.SimpleTypeListHandler;
import com.gallerel.jbus.types.SimpleTypeUnionHandler;
import com.gallerel.jbus.types.SingleElementListHandler;
import com.gallerel.jbus.types.TypeHandler;
import com.gallerel.jbus.types.TypeUtils;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.Any;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.schema.SimpleType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.StringTokenizer;

public class NativeMessageWriter extends MessageWriter {

    /**
     * Opaque long handle passed unchanged as the first argument of every native call; the Java
     * side never reads or alters it.
     */
    final long cppMr;

    /**
     * When true, each structured entry point (sequence, all, choice, array, complex content,
     * simple content, element, any, anyType) throws WriteException before building anything.
     * Scalar, simple, list, union and nillable writes do not check it and pass it to native code
     * instead.
     */
    final boolean isAttribute;

    /**
     * Steers writeSimple: when true, the handler is given this writer and the native writeSimple
     * is skipped. Scalar, list and union writes forward it to native code, while the structural
     * writes never use it.
     */
    final boolean isSimpleType;

    /**
     * Shared by every handler this writer creates and by getDerivedSchemaType, so all type lookups
     * for one writer go through the same factory.
     */
    final SchemaTypeFactory factory;
    
    /**
     * Sent as the last argument of every native call. The five-argument constructor takes it from
     * the caller, and the four-argument one always sets true.
     */
    final boolean isCompleteMsg;

    /**
     * Shorthand for a writer whose message is complete. The booleans are ordered differently from
     * the other constructor, which takes the completeness flag second, before isAttribute, so
     * switching constructors needs care with positional arguments.
     */
    public NativeMessageWriter(long cppMr, boolean isAttribute, boolean isSimpleType, SchemaTypeFactory factory) {
        this.cppMr = cppMr;
        this.isAttribute = isAttribute;
        this.isSimpleType = isSimpleType;
        isCompleteMsg = true;
        this.factory = factory;
    }
    
    /**
     * Takes the completeness flag explicitly. Every field is final, so a writer's handle, flags
     * and factory cannot change once this returns.
     */
    public NativeMessageWriter(long cppMr, boolean isComplete, boolean isAttribute, boolean isSimpleType, SchemaTypeFactory factory) {
        this.cppMr = cppMr;
        this.isAttribute = isAttribute;
        this.isSimpleType = isSimpleType;
        isCompleteMsg = isComplete;
        this.factory = factory;
    }

    /**
     * Like each scalar writer below, splits the target QName, unboxes the value and calls the
     * same-named native method with the three flags. A null Boolean or a null qname throws
     * NullPointerException here, before any native code runs.
     */
    public void writeBoolean(QName qname, Boolean data) throws WriteException {
        writeBoolean(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data.booleanValue(),
                     isSimpleType, isCompleteMsg);
    }

    public void writeInt(QName qname, Integer data) throws WriteException {
        writeInt(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data.intValue(), isSimpleType,
                 isCompleteMsg);
    }

    public void writeString(QName qname, String data) throws WriteException {
        writeString(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType,
                    isCompleteMsg);
    }

    public void writeFloat(QName qname, Float data) throws WriteException {
        writeFloat(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data.floatValue(), isSimpleType,
                   isCompleteMsg);
    }

    public void writeDouble(QName qname, Double data) throws WriteException {
        writeDouble(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data.doubleValue(), isSimpleType,
                    isCompleteMsg);
    }

    public void writeLong(QName qname, Long data) throws WriteException {
        writeLong(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data.longValue(), isSimpleType,
                  isCompleteMsg);
    }

    public void writeShort(QName qname, Short data) throws WriteException {
        writeShort(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data.shortValue(), isSimpleType,
                   isCompleteMsg);
    }

    public void writeByte(QName qname, Byte data) throws WriteException {
        writeByte(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data.byteValue(), isSimpleType,
                  isCompleteMsg);
    }

    /**
     * The byte array is passed as it is and Java does no encoding; the same holds for
     * writeHexBinary below.
     */
    public void writeBase64Binary(QName qname, byte data[]) throws WriteException {
        writeBase64Binary(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType,
                          isCompleteMsg);
    }

    public void writeHexBinary(QName qname, byte data[]) throws WriteException {
        writeHexBinary(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType,
                       isCompleteMsg);
    }

    /**
     * The BigInteger writers (integer, the four sign-restricted kinds and ULong) pass the object
     * through without unboxing. Java does no null or range check on them, so a positive-integer
     * write of zero reaches native code unchanged.
     */
    public void writeInteger(QName qname, BigInteger data) throws WriteException {
        writeInteger(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType,
                     isCompleteMsg);
    }

    public void writePositiveInteger(QName qname, BigInteger data) throws WriteException {
        writePositiveInteger(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType,
                             isCompleteMsg);
    }

    public void writeNonPositiveInteger(QName qname, BigInteger data) throws WriteException {
        writeNonPositiveInteger(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType,
                                isCompleteMsg);
    }

    public void writeNegativeInteger(QName qname, BigInteger data) throws WriteException {
        writeNegativeInteger(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType,
                             isCompleteMsg);
    }

    public void writeNonNegativeInteger(QName qname, BigInteger data) throws WriteException {
        writeNonNegativeInteger(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType,
                                isCompleteMsg);
    }

    public void writeULong(QName qname, BigInteger data) throws WriteException {
        writeULong(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType, isCompleteMsg);
    }

    /**
     * Unsigned types are carried in the next wider Java type so their full range fits. unsignedInt
     * goes up to 4294967295 and needs a long, unsignedShort goes up to 65535 and needs an int,
     * unsignedByte goes up to 255 and needs a short, and ULong uses BigInteger.
     */
    public void writeUInt(QName qname, Long data) throws WriteException {
        writeUInt(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data.longValue(), isSimpleType,
                  isCompleteMsg);
    }

    public void writeUShort(QName qname, Integer data) throws WriteException {
        writeUShort(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data.intValue(), isSimpleType,
                    isCompleteMsg);
    }

    public void writeUByte(QName qname, Short data) throws WriteException {
        writeUByte(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data.shortValue(), isSimpleType,
                   isCompleteMsg);
    }

    public void writeDecimal(QName qname, BigDecimal data) throws WriteException {
        writeDecimal(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType,
                     isCompleteMsg);
    }

    /**
     * The value is a javax.xml.namespace.QName, while the target name is the project's own QName
     * class; only the target name is split here.
     */
    public void writeQName(QName qname, javax.xml.namespace.QName data) throws WriteException {
        writeQName(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType, isCompleteMsg);
    }

    public void writeAnyURI(QName qname, URI data) throws WriteException {
        writeAnyURI(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType, isCompleteMsg);
    }

    public void writeNormalizedString(QName qname, String data) throws WriteException {
        writeNormalizedString(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType,
                              isCompleteMsg);
    }

    public void writeToken(QName qname, String data) throws WriteException {
        writeToken(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType, isCompleteMsg);
    }

    public void writeLanguage(QName qname, String data) throws WriteException {
        writeLanguage(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType,
                      isCompleteMsg);
    }

    public void writeNMToken(QName qname, String data) throws WriteException {
        writeNMToken(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType, isCompleteMsg);
    }

    /**
     * NMTOKENS data is typed Object and passed untouched, so its shape is not checked in Java.
     */
    public void writeNMTokens(QName qname, Object data) throws WriteException {
        writeNMTokens(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType,
                      isCompleteMsg);
    }

    public void writeName(QName qname, String data) throws WriteException {
        writeName(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType, isCompleteMsg);
    }

    public void writeNCName(QName qname, String data) throws WriteException {
        writeNCName(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType, isCompleteMsg);
    }

    public void writeID(QName qname, String data) throws WriteException {
        writeID(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType, isCompleteMsg);
    }

    /**
     * Both the target name and the alias are split into namespace URI and local part. A null alias
     * throws NullPointerException before the native call.
     */
    public void writeDateTime(QName qname, Object data, QName alias) throws WriteException {
        writeDateTime(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), data, isSimpleType,
                      alias.getNamespaceURI(), alias.getLocalPart(), isCompleteMsg);
    }

    // Final writer method for all simple types (int, double, boolean, dateTime..)
    public void writeSimple(QName qname, Class clazz, Object data, SimpleType simpleType) throws WriteException {
        // The handler gets the Java class, target name, simple type and factory, and setObject
        // then loads the value. With isSimpleType set, the handler's own write is called with this
        // writer; otherwise the loaded handler goes to the native writeSimple.
        SimpleTypeHandler sth = new SimpleTypeHandler(clazz, qname, simpleType, factory);
        sth.setObject(data);
        if (isSimpleType) {
            sth.write(this);
        } else {
            writeSimple(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), sth, isCompleteMsg);
        }
    }

    public void writeSimpleList(QName qname, Class clazz, Object object, SimpleType simpleType) throws WriteException {
        // Unlike writeSimple, list writes never branch in Java. The handler is built without the
        // target name, the name goes to native code separately, and isSimpleType is forwarded
        // instead of being acted on.
        SimpleTypeListHandler sth = new SimpleTypeListHandler(clazz, simpleType, factory);
        sth.setObject(object);
        writeSimpleList(cppMr, isAttribute, isSimpleType, qname.getNamespaceURI(), qname.getLocalPart(), sth,
                        isCompleteMsg);
    }

    public void writeSimpleUnion(QName qname, Class clazz, Object object, SimpleType simpleType) throws WriteException {
        // Same flow as writeSimpleList, with a union handler in place of the list handler.
        SimpleTypeUnionHandler stth = new SimpleTypeUnionHandler(clazz, simpleType, factory);
        stth.setObject(object);
        writeSimpleUnion(cppMr, isAttribute, isSimpleType, qname.getNamespaceURI(), qname.getLocalPart(), stth,
                         isCompleteMsg);
    }

    public SchemaType getDerivedSchemaType(Object data) throws WriteException {
        // Resolves the schema type of a runtime value through TypeUtils, using this writer's
        // factory so the lookup matches the handlers it builds.
        return TypeUtils.getSchemaType(data, factory);
    }

    public void writeSequence(QName qname, Class clazz, Object data, ComplexType complexType) throws WriteException {
        // The guard runs before any handler is built, so an attribute writer fails without
        // creating one. The native sequence call takes neither isAttribute nor isSimpleType.
        if (isAttribute) {
            throw new WriteException("Method should not be called for attributes");
        }
        SequenceTypeHandler handler = new SequenceTypeHandler(clazz, complexType, factory);
        // setObject must run before the native call, since the native signature has no data
        // parameter and the handler is the only thing that carries the value.
        handler.setObject(data);
        writeSequence(cppMr, qname.getNamespaceURI(), qname.getLocalPart(), handler, isCompleteMsg);
    }

    public void writeAll(QName qname, Class clazz, Object data, ComplexType complexType) throws WriteException {
        // Same guard, build, load and forward steps as writeSequence, with an all-group handler.
        if (isAttribute) {
            throw new WriteException("Method should not be called for attributes");
        }
        AllTypeHandler handler = new AllTypeHandler(clazz, complexType, factory);
        handler.setObject(data);
        writeAll(cppMr, qname.getNamespaceURI(), qname.getLocalPart(), handler, isCompleteMsg);
    }

    public void writeChoice(QName qname, Class clazz, Object data, ComplexType complexType) throws WriteException {
        // Same steps as writeSequence, with a choice handler.
        if (isAttribute) {
            throw new WriteException("Method should not be called for attributes");
        }
        ChoiceTypeHandler handler = new ChoiceTypeHandler(clazz, complexType, factory);
        handler.setObject(data);
        writeChoice(cppMr, qname.getNamespaceURI(), qname.getLocalPart(), handler, isCompleteMsg);
    }

    public void writeSoapEncArray(QName qname, Class clazz, Object data, ComplexType complexType) throws WriteException {
        // Same steps for SOAP-encoded arrays; the data reaches native code only inside the array
        // handler.
        if (isAttribute) {
            throw new WriteException("Method should not be called for attributes");
        }
        ArrayTypeHandler handler = new ArrayTypeHandler(clazz, complexType, factory);
        handler.setObject(data);
        writeSoapEncArray(cppMr, qname.getNamespaceURI(), qname.getLocalPart(), handler, isCompleteMsg);
    }

    public void writeComplexContent(QName qname, Class clazz, Object data, ComplexType complexType)
        throws WriteException {
        // Same steps as writeSequence, with a complex-content handler.
        if (isAttribute) {
            throw new WriteException("Method should not be called for attributes");
        }
        ComplexContentTypeHandler handler = new ComplexContentTypeHandler(clazz, complexType, factory);
        handler.setObject(data);
        writeComplexContent(cppMr, qname.getNamespaceURI(), qname.getLocalPart(), handler, isCompleteMsg);
    }

    public void writeNillable(QName qname, Class clazz, Object data, SchemaType schemaType) throws WriteException {
        // There is no isAttribute guard, so nillable values can target either an element or an
        // attribute. The handler is loaded even when data is null; for null data the native call
        // gets writeNil true and the handler holds null.
        NillableHandler nh = new NillableHandler(clazz, schemaType, qname, factory);
        nh.setObject(data);
        writeNillable(cppMr, isAttribute, qname.getNamespaceURI(), qname.getLocalPart(), nh, data == null, isCompleteMsg);
    }

    public void writeElement(QName name, Class clazz, Object data, Element element) throws WriteException {
        // Attribute writers are rejected first. The checks below compare occurrence strings as
        // text, so a null maxOccurs or minOccurs throws NullPointerException.
        if (isAttribute) {
            throw new WriteException("Method should not be called for attributes");
        }
        ElementListHandler elh;
        // Any maxOccurs other than "1", such as "unbounded" or "3", uses a list handler. A value
        // like "01" also takes this path, because the comparison is on text.
        if (!element.getMaxOccurs().equals("1")) {
            elh = new ElementListHandler(clazz, element, factory);
        } else {
            // maxOccurs "1" with minOccurs "0" uses a single-element list handler, and both list
            // paths then reach writeElementList below.
            if (element.getMinOccurs().equals("0")) {
                elh = new SingleElementListHandler(clazz, element, factory);
            } else {
                // Handle nillable
                if (element.isNullable()) {
                    // A required nullable element goes through writeNillable with the element's
                    // type definition rather than the Element itself.
                    writeNillable(name, clazz, data, element.getDef());
                    // Returning here keeps writeElementList from running, since elh is never
                    // assigned on this path.
                    return;
                } else if (data == null) {
                    // MinOccurs != 0 && data == null not allowed
                    throw new WriteException("No data to write for the element " + element.getQName() + "(minOccurs != 0)");
                } else {
                    // Single required element, written directly by its type
                    write(name, clazz, data, element.getDef());
                    // A single required non-null element is dispatched by its type definition;
                    // returning skips the list write.
                    return;
                }
            }
        }
        // Only the two list paths reach this line, and both assign elh.
        elh.setObject(data);
        writeElementList(cppMr, name.getNamespaceURI(), name.getLocalPart(), elh, isCompleteMsg);
    }

    public void writeSimpleContent(QName qname, Class clazz, Object data, ComplexType complexType) throws WriteException {
        // Same guard, build, load and forward steps as writeSequence, with a simple-content
        // handler.
        if (isAttribute) {
            throw new WriteException("Method should not be called for attributes");
        }
        SimpleContentTypeHandler handler = new SimpleContentTypeHandler(clazz, complexType, factory);
        handler.setObject(data);
        writeSimpleContent(cppMr, qname.getNamespaceURI(), qname.getLocalPart(), handler, isCompleteMsg);
    }

    public void writeAnyType(QName name, Class clazz, Object data, SchemaType type) throws WriteException {
        // Attribute writers are rejected here too.
        if (isAttribute) {
            throw new WriteException("Method should not be called for attributes");
        }
        AnyTypeHandler handler = new AnyTypeHandler(clazz, type, factory);
        handler.setObject(data);
        // The native parameter is named data, but it receives the loaded handler, not the raw
        // value.
        writeAnyType(cppMr, name.getNamespaceURI(), name.getLocalPart(), handler, isCompleteMsg);
    }

    public void writeAny(QName name, Class clazz, Object data, SchemaType schemaType) throws WriteException {
        if (isAttribute) {
            throw new WriteException("Method should not be called for attributes");
        }
        // A schemaType that is not an Any throws ClassCastException.
        Any any = (Any) schemaType;

        // Each occurrence string becomes an int. "unbounded" maps to Integer.MAX_VALUE and
        // anything else goes through Integer.parseInt, so "2" gives 2, while a null or non-numeric
        // string throws NumberFormatException. minOccurs follows the same rule as maxOccurs.
        int minOcc, maxOcc;
        if ("unbounded".equals(any.getMinOccurs())) {
            minOcc = Integer.MAX_VALUE;
        } else {
            minOcc = Integer.parseInt(any.getMinOccurs());
        }
        if ("unbounded".equals(any.getMaxOccurs())) {
            maxOcc = Integer.MAX_VALUE;
        } else {
            maxOcc = Integer.parseInt(any.getMaxOccurs());
        }

        // Without a namespace list, null is passed on. Otherwise the list is split on
        // StringTokenizer's default whitespace delimiters, so "urn:a urn:b" becomes {"urn:a",
        // "urn:b"}, and countTokens sizes the array so the loop fills it exactly.
        String namespaces[] = null;
        if (any.getNamespaces() != null) {
            StringTokenizer st = new StringTokenizer(any.getNamespaces());
            namespaces = new String[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                namespaces[i] = st.nextToken();
                i++;
            }
        }

        // Unlike the other structured writes, no handler is built here. The raw data goes to
        // native code with the parsed bounds, processContents, the namespace array and the target
        // namespace.
        writeAny(cppMr, name.getNamespaceURI(), name.getLocalPart(), data, minOcc, maxOcc, any.getProcessContents(),
                 namespaces, any.getTargetNamespace(), isCompleteMsg);
    }

    public void write(TypeHandler handler) throws WriteException {
        // Writes a handler the caller has already built and loaded, with no target name, no
        // attribute guard and no isSimpleType flag.
        write(cppMr, handler, isCompleteMsg);
    }

    // Native write methods
    private native void writeBoolean(long mr, boolean isAttribute, String nsURI, String localName, boolean value,
                                     boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    /**
     * Each native method takes the handle first and the completeness flag last, and declares
     * WriteException.
     */
    private native void writeInt(long mr, boolean isAttribute, String nsURI, String localName, int value,
                                 boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeString(long mr, boolean isAttribute, String nsURI, String localName, String value,
                                    boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeFloat(long mr, boolean isAttribute, String nsURI, String localName, float value,
                                   boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeDouble(long mr, boolean isAttribute, String nsURI, String localName, double value,
                                    boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeLong(long mr, boolean isAttribute, String nsURI, String localName, long value,
                                  boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeShort(long mr, boolean isAttribute, String nsURI, String localName, short value,
                                   boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeByte(long mr, boolean isAttribute, String nsURI, String localName, byte value,
                                  boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeInteger(long mr, boolean isAttribute, String nsURI, String localName, BigInteger value,
                                     boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writePositiveInteger(long mr, boolean isAttribute, String nsURI, String localName,
                                             BigInteger value, boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeNonPositiveInteger(long mr, boolean isAttribute, String nsURI, String localName,
                                                BigInteger value, boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeNegativeInteger(long mr, boolean isAttribute, String nsURI, String localName,
                                             BigInteger value, boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeNonNegativeInteger(long mr, boolean isAttribute, String nsURI, String localName,
                                                BigInteger value, boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeULong(long mr, boolean isAttribute, String nsURI, String localName, BigInteger value,
                                   boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeUInt(long mr, boolean isAttribute, String nsURI, String localName, long value,
                                  boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeUShort(long mr, boolean isAttribute, String nsURI, String localName, int value,
                                    boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeUByte(long mr, boolean isAttribute, String nsURI, String localName, short value,
                                   boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    /**
     * The binary natives receive the caller's byte array, and Java applies no encoding before the
     * call.
     */
    private native void writeBase64Binary(long mr, boolean isAttribute, String nsURI, String localName, byte value[],
                                          boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeHexBinary(long mr, boolean isAttribute, String nsURI, String localName, byte value[],
                                       boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeDecimal(long mr, boolean isAttribute, String nsURI, String localName, BigDecimal value,
                                     boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeQName(long mr, boolean isAttribute, String nsURI, String localName,
                                   javax.xml.namespace.QName value, boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeAnyURI(long mr, boolean isAttribute, String nsURI, String localName, URI value,
                                    boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeNormalizedString(long mr, boolean isAttribute, String nsURI, String localName,
                                              String value, boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeToken(long mr, boolean isAttribute, String nsURI, String localName, String value,
                                   boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeLanguage(long mr, boolean isAttribute, String nsURI, String localName, String value,
                                      boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeNMToken(long mr, boolean isAttribute, String nsURI, String localName, String value,
                                     boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeNMTokens(long mr, boolean isAttribute, String nsURI, String localName, Object value,
                                      boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeName(long mr, boolean isAttribute, String nsURI, String localName, String value,
                                  boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeNCName(long mr, boolean isAttribute, String nsURI, String localName, String value,
                                    boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    private native void writeID(long mr, boolean isAttribute, String nsURI, String localName, String value,
                                boolean isSimpleType, boolean isCompleted) 
        throws WriteException;

    /**
     * The alias name parts sit between isSimpleType and isCompleted, so the argument order differs
     * from the other scalar natives.
     */
    private native void writeDateTime(long mr, boolean isAttribute, String nsURI, String localName, Object value,
                                      boolean isSimpleType, String aliasNSURI, String aliasLocalName,
                                      boolean isCompleted) 
        throws WriteException;

    /**
     * Receives the loaded SimpleTypeHandler typed as Object and has no isSimpleType parameter,
     * because writeSimple only calls it when that flag is false.
     */
    private native void writeSimple(long mr, boolean isAttribute, String nsURI, String localName, Object handler,
                                    boolean isCompleted) 
        throws WriteException;

    /**
     * The list and union natives, unlike writeSimple, take isSimpleType before the namespace URI.
     */
    private native void writeSimpleList(long mr, boolean isAttribute, boolean isSimpleType, String nsURI,
                                        String localName, Object handler, boolean isCompleted) 
        throws WriteException;

    private native void writeSimpleUnion(long mr, boolean isAttribute, boolean isSimpleType, String nsURI,
                                         String localName, Object handler, boolean isCompleted) 
        throws WriteException;

    /**
     * The structural natives take only the handle, the split name, the handler and the
     * completeness flag, because their Java callers reject attribute writers first.
     */
    private native void writeSequence(long mr, String nsURI, String localName, Object handler, boolean isCompleted)
        throws WriteException;

    private native void writeAll(long mr, String nsURI, String localName, Object handler, boolean isCompleted)
        throws WriteException;

    private native void writeElementList(long mr, String nsURI, String localName, Object handler, boolean isCompleted)
        throws WriteException;

    private native void writeChoice(long mr, String nsURI, String localName, Object handler, boolean isCompleted)
        throws WriteException;

    private native void writeSoapEncArray(long mr, String nsURI, String localName, Object handler, boolean isCompleted)
        throws WriteException;

    private native void writeComplexContent(long mr, String nsURI, String localName, Object handler, boolean isCompleted)
        throws WriteException;

    /**
     * writeNil is true exactly when the caller's data was null; the handler is passed in either
     * case.
     */
    private native void writeNillable(long mr, boolean isAttribute, String nsURI, String localName, Object handler,
                                      boolean writeNil, boolean isCompleted) 
        throws WriteException;

    private native void writeSimpleContent(long mr, String nsURI, String localName, Object handler, boolean isCompleted)
        throws WriteException;

    private native void writeAnyType(long mr, String nsURI, String localName, Object data, boolean isCompleted)
        throws WriteException;

    /**
     * minOcc and maxOcc may be Integer.MAX_VALUE for "unbounded", and namespaces may be null when
     * the wildcard lists none.
     */
    private native void writeAny(long mr, String nsURI, String localName, Object data, int minOcc, int maxOcc,
                                 String processContents, String[] namespaces, String targetNamespace,
                                 boolean isCompleted) 
        throws WriteException;

    /**
     * Used by write(TypeHandler), which passes a handler that is already loaded and no name.
     */
    private native void write(long mr, Object handler, boolean isCompleted) throws WriteException;
}
