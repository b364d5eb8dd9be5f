/*
 * Turns a Java value and its schema type into calls on abstract, format-specific write hooks that
 * subclasses implement. The public four-argument write inspects the schema type's category
 * (element, primitive, any, complex type, simple type or bare model group) and forwards to exactly
 * one hook. Primitive values go through writePrimitive, which picks a scalar hook by the value's
 * runtime class and, where one class serves several schema types, also by the schema type's
 * qualified name. A value whose class is a subtype of the declared class is first re-typed through
 * getDerivedSchemaType. Bare model groups are wrapped in a holder and passed back through write.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.types.TypeHandler;
import com.gallerel.jbus.types.TypeUtils;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.ModelGroupHolderType;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.schema.SimpleType;
import com.gallerel.webservices.wsdl.util.ModelGroupHolderCache;
import com.gallerel.webservices.wsdl.util.W3CConstants;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds no fields, so each dispatch depends only on its arguments and on what subclasses return
 * from getDerivedSchemaType.
 */
public abstract class MessageWriter {
    /**
     * Each scalar hook receives the element name and a value already cast to the boxed type shown;
     * writePrimitive decides which hook is called.
     */
    public abstract void writeBoolean(QName qName, Boolean value) throws WriteException;

    public abstract void writeString(QName qName, String value) throws WriteException;

    public abstract void writeFloat(QName qName, Float value) throws WriteException;

    public abstract void writeDouble(QName qName, Double value) throws WriteException;

    public abstract void writeLong(QName qName, Long value) throws WriteException;

    public abstract void writeInt(QName qName, Integer value) throws WriteException;

    public abstract void writeShort(QName qName, Short value) throws WriteException;

    public abstract void writeByte(QName qName, Byte value) throws WriteException;

    public abstract void writeDecimal(QName qName, BigDecimal value) throws WriteException;

    public abstract void writeInteger(QName qName, BigInteger value) throws WriteException;

    /**
     * The four signed-range BigInteger hooks share one Java type and are told apart only by the
     * schema type's qualified name in writePrimitive.
     */
    public abstract void writePositiveInteger(QName qName, BigInteger value) throws WriteException;

    public abstract void writeNonPositiveInteger(QName qName, BigInteger value) throws WriteException;

    public abstract void writeNegativeInteger(QName qName, BigInteger value) throws WriteException;

    public abstract void writeNonNegativeInteger(QName qName, BigInteger value) throws WriteException;

    /**
     * The unsigned hooks carry their values in a wider Java type: ulong in BigInteger, uint in
     * Long, ushort in Integer and ubyte in Short.
     */
    public abstract void writeULong(QName qName, BigInteger value) throws WriteException;

    public abstract void writeUInt(QName qName, Long value) throws WriteException;

    public abstract void writeUShort(QName qName, Integer value) throws WriteException;

    public abstract void writeUByte(QName qName, Short value) throws WriteException;

    public abstract void writeBase64Binary(QName qName, byte[] value) throws WriteException;

    public abstract void writeHexBinary(QName qName, byte[] value) throws WriteException;

    public abstract void writeQName(QName qName, javax.xml.namespace.QName value) throws WriteException;

    public abstract void writeAnyURI(QName qName, URI value) throws WriteException;

    public abstract void writeNormalizedString(QName qName, String value) throws WriteException;

    public abstract void writeToken(QName qName, String value) throws WriteException;

    public abstract void writeLanguage(QName qName, String value) throws WriteException;

    public abstract void writeNMToken(QName qName, String value) throws WriteException;

    /**
     * writePrimitive calls this only with a String[] whose declared class is String[] and whose
     * schema type is NMTOKENS.
     */
    public abstract void writeNMTokens(QName qName, Object value) throws WriteException;

    public abstract void writeName(QName qName, String value) throws WriteException;

    public abstract void writeNCName(QName qName, String value) throws WriteException;

    public abstract void writeID(QName qName, String value) throws WriteException;

    /**
     * The only scalar hook also given the schema type's name, because writePrimitive sends every
     * Calendar or Date value here, whatever its primitive schema type.
     */
    public abstract void writeDateTime(QName qName, Object value, QName schemaTypeQName) throws WriteException;

    /**
     * Structured hooks get the declared or derived Java class together with the schema node, cast
     * to the subtype the dispatcher checked.
     */
    public abstract void writeSequence(QName qName, Class javaClass, Object value, ComplexType schemaType) throws WriteException;

    public abstract void writeAll(QName qName, Class javaClass, Object value, ComplexType schemaType) throws WriteException;

    public abstract void writeElement(QName qName, Class javaClass, Object value, Element schemaType) throws WriteException;

    public abstract void writeNillable(QName qName, Class javaClass, Object value, SchemaType schemaType) throws WriteException;

    public abstract void writeChoice(QName qName, Class javaClass, Object value, ComplexType schemaType) throws WriteException;

    public abstract void writeSoapEncArray(QName qName, Class javaClass, Object value, ComplexType schemaType) throws WriteException;

    public abstract void writeComplexContent(QName qName, Class javaClass, Object value, ComplexType schemaType) throws WriteException;

    public abstract void writeSimpleContent(QName qName, Class javaClass, Object value, ComplexType schemaType) throws WriteException;

    public abstract void writeSimple(QName qName, Class javaClass, Object value, SimpleType schemaType) throws WriteException;

    public abstract void writeSimpleList(QName qName, Class javaClass, Object value, SimpleType schemaType) throws WriteException;

    public abstract void writeSimpleUnion(QName qName, Class javaClass, Object value, SimpleType schemaType) throws WriteException;

    public abstract void writeAnyType(QName qName, Class javaClass, Object value, SchemaType schemaType) throws WriteException;

    public abstract void writeAny(QName qName, Class javaClass, Object value, SchemaType schemaType) throws WriteException;

    public abstract void write(TypeHandler typeHandler) throws WriteException;

    /**
     * Called by write only when TypeUtils.isDerivedObject reports the value as derived; the result
     * then replaces the declared schema type for the whole dispatch.
     */
    public abstract SchemaType getDerivedSchemaType(Object object) throws WriteException;

    /**
     * Chooses one hook from the schema type's category; complex and simple types are split again
     * by their kind, and any category or kind not listed ends in a WriteException naming the
     * schema type.
     */
    public void write(QName qName, Class javaClass, Object value, SchemaType schemaType) throws WriteException {
        // Records whether the schema type was swapped, because a derived value keeps the caller's
        // qName even for an unqualified element.
        boolean isDerivedType = false;
        if (TypeUtils.isDerivedObject(value, javaClass)) {

            // The derived schema type and the value's runtime class are used together from here
            // on, so the hook sees both the subclass and its own schema.
            schemaType = getDerivedSchemaType(value);
            javaClass = value.getClass();
            isDerivedType = true;
        }
        if (schemaType.getType() == SchemaType.ELEMENT) {
            Element schemaElement = (Element) schemaType;
            // For a declared unqualified element, the caller's name is replaced with the element's
            // unqualified QName before writing.
            if (!isDerivedType && !schemaElement.isQualified()) {
                qName = schemaElement.getUnQualifiedQName();
            }
            writeElement(qName, javaClass, value, schemaElement);
        } else if (schemaType.getType() == SchemaType.PRIMITIVE) {
            writePrimitive(qName, javaClass, value, schemaType);
        } else if (schemaType.getType() == SchemaType.ANY) {
            writeAny(qName, javaClass, value, schemaType);
        } else if (schemaType.getType() == SchemaType.COMPLEX_TYPE) {
            ComplexType complexType = (ComplexType) schemaType;
            // The complex type's kind, not the complex type itself, selects the content-model
            // hook.
            switch (complexType.getKind().getType()) {
                case SchemaType.CHOICE:
                    writeChoice(qName, javaClass, value, complexType);
                    break;
                case SchemaType.SEQUENCE:
                    writeSequence(qName, javaClass, value, complexType);
                    break;
                case SchemaType.ALL:
                    writeAll(qName, javaClass, value, complexType);
                    break;
                case SchemaType.SIMPLE_CONTENT:
                    writeSimpleContent(qName, javaClass, value, complexType);
                    break;
                case SchemaType.COMPLEX_CONTENT:
                    // Complex content is split once more: SOAP-encoded arrays go to their own
                    // hook, everything else goes to writeComplexContent.
                    if (complexType.isSoapEncodedArray()) {
                        writeSoapEncArray(qName, javaClass, value, complexType);
                    } else {
                        writeComplexContent(qName, javaClass, value, complexType);
                    }
                    break;
                default:
                    throw new WriteException("Cannot write type: " + schemaType.getQName());
            }
        } else if (schemaType.getType() == SchemaType.SIMPLE_TYPE) {
            SimpleType simpleType = (SimpleType) schemaType;
            // Simple types are split by derivation kind: restriction, list or union.
            switch (simpleType.getKind()) {
                case SimpleType.RESTRICTION_KIND:
                    writeSimple(qName, javaClass, value, simpleType);
                    break;
                case SimpleType.LIST_KIND:
                    writeSimpleList(qName, javaClass, value, simpleType);
                    break;
                case SimpleType.UNION_KIND:
                    writeSimpleUnion(qName, javaClass, value, simpleType);
                    break;
                default:
                    throw new WriteException("Cannot write type: " + schemaType.getQName());
            }
        } else if (schemaType.getType() == SchemaType.ALL || schemaType.getType() == SchemaType.SEQUENCE
                || schemaType.getType() == SchemaType.CHOICE) {
            ModelGroupHolderType modelGroupHolderType;
            // Model groups are wrapped in a holder from ModelGroupHolderCache and written
            // again through this method. With an empty local part the holder is looked up by
            // schema type alone; otherwise the qName is passed to the lookup too.
            if ("".equals(qName.getLocalPart())) modelGroupHolderType = ModelGroupHolderCache.getModelGroupHolder(schemaType);
            else modelGroupHolderType = ModelGroupHolderCache.getModelGroupHolder(schemaType, qName);
            // The holder is written through this same method, so its own schema category now
            // decides the hook.
            write(qName, javaClass, value, modelGroupHolderType);
        } else {
            throw new WriteException("Cannot write type: " + schemaType.getQName());
        }
    }

    /**
     * Branch order matters: the first match wins, and most branches require both a value class and
     * a schema type name.
     */
    private void writePrimitive(QName qName, Class javaClass, Object value, SchemaType schemaType) throws WriteException {
        QName schemaTypeQName = schemaType.getQName();
        // The value must not be null, since getClass on null throws NullPointerException before
        // any hook is reached.
        Class valueClass = value.getClass();

        // Float, Double, Boolean, Byte, BigDecimal, QName, URI and date values are matched by
        // class alone, whatever the primitive schema name. For example, a Float is written with
        // writeFloat even if the schema names another numeric type.
        if (Float.class.isAssignableFrom(valueClass)) {
            writeFloat(qName, (Float) value);
        } else if (Double.class.isAssignableFrom(valueClass)) {
            writeDouble(qName, (Double) value);
        } else if (Boolean.class.isAssignableFrom(valueClass)) {
            writeBoolean(qName, (Boolean) value);
        } else if (Long.class.isAssignableFrom(valueClass) &&
                W3CConstants.NT_SCHEMA_LONG.equals(schemaTypeQName)) {
            writeLong(qName, (Long) value);
        } else if (Long.class.isAssignableFrom(valueClass) && W3CConstants.NT_SCHEMA_UINT.equals(schemaTypeQName)) {
            writeUInt(qName, (Long) value);
        } else if (Integer.class.isAssignableFrom(valueClass) && W3CConstants.NT_SCHEMA_INT.equals(schemaTypeQName)) {
            writeInt(qName, (Integer) value);
        } else if (Integer.class.isAssignableFrom(valueClass) && W3CConstants.NT_SCHEMA_USHORT.equals(schemaTypeQName)) {
            writeUShort(qName, (Integer) value);
        } else if (Short.class.isAssignableFrom(valueClass) && W3CConstants.NT_SCHEMA_SHORT.equals(schemaTypeQName)) {
            writeShort(qName, (Short) value);
        } else if (Short.class.isAssignableFrom(valueClass) && W3CConstants.NT_SCHEMA_UBYTE.equals(schemaTypeQName)) {
            writeUByte(qName, (Short) value);
        } else if (Byte.class.isAssignableFrom(valueClass)) {
            writeByte(qName, (Byte) value);
        } else if (byte[].class.isAssignableFrom(valueClass) && W3CConstants.NT_SCHEMA_BASE64.equals(schemaTypeQName)) {
            writeBase64Binary(qName, (byte[]) value);
        } else if (byte[].class.isAssignableFrom(valueClass) && W3CConstants.NT_SCHEMA_HBIN.equals(schemaTypeQName)) {
            writeHexBinary(qName, (byte[]) value);
        } else if (BigInteger.class.isAssignableFrom(valueClass) && W3CConstants.NT_SCHEMA_ULONG.equals(schemaTypeQName)) {
            writeULong(qName, (BigInteger) value);
        } else if (BigInteger.class.isAssignableFrom(valueClass) && W3CConstants.NT_SCHEMA_INTEGER.equals(schemaTypeQName)) {
            writeInteger(qName, (BigInteger) value);
        } else if (BigInteger.class.isAssignableFrom(valueClass) && W3CConstants.NT_SCHEMA_PINT.equals(schemaTypeQName)) {
            writePositiveInteger(qName, (BigInteger) value);
        } else if (BigInteger.class.isAssignableFrom(valueClass) && W3CConstants.NT_SCHEMA_NPINT.equals(schemaTypeQName)) {
            writeNonPositiveInteger(qName, (BigInteger) value);
        } else if (BigInteger.class.isAssignableFrom(valueClass) && W3CConstants.NT_SCHEMA_NINT.equals(schemaTypeQName)) {
            writeNegativeInteger(qName, (BigInteger) value);
        } else if (BigInteger.class.isAssignableFrom(valueClass) && W3CConstants.NT_SCHEMA_NNINT.equals(schemaTypeQName)) {
            writeNonNegativeInteger(qName, (BigInteger) value);
        } else if (BigDecimal.class.isAssignableFrom(valueClass)) {
            writeDecimal(qName, (BigDecimal) value);
        } else if (javax.xml.namespace.QName.class.isAssignableFrom(valueClass)) {
            writeQName(qName, (javax.xml.namespace.QName) value);
        } else if (URI.class.isAssignableFrom(valueClass)) {
            writeAnyURI(qName, (URI) value);
        } else if (Calendar.class.isAssignableFrom(valueClass) || Date.class.isAssignableFrom(valueClass)) {
            writeDateTime(qName, value, schemaTypeQName);
        } else if (String.class.equals(javaClass) && W3CConstants.NT_SCHEMA_NSTRING.equals(schemaTypeQName)) {
            writeNormalizedString(qName, (String) value);
        } else if (String.class.equals(javaClass) && W3CConstants.NT_SCHEMA_TOKEN.equals(schemaTypeQName)) {
            writeToken(qName, (String) value);
        } else if (String.class.equals(javaClass) && W3CConstants.NT_SCHEMA_LANG.equals(schemaTypeQName)) {
            writeLanguage(qName, (String) value);
        } else if (String.class.equals(javaClass) && W3CConstants.NT_SCHEMA_NMTOKEN.equals(schemaTypeQName)) {
            writeNMToken(qName, (String) value);
        } else if (String[].class.equals(javaClass) && W3CConstants.NT_SCHEMA_NMTOKENS.equals(schemaTypeQName)) {
            writeNMTokens(qName, (String[]) value);
        } else if (String.class.equals(javaClass) && W3CConstants.NT_SCHEMA_NAME.equals(schemaTypeQName)) {
            writeName(qName, (String) value);
        } else if (String.class.equals(javaClass) && W3CConstants.NT_SCHEMA_NCNAME.equals(schemaTypeQName)) {
            writeNCName(qName, (String) value);
        } else if (String.class.equals(javaClass) && W3CConstants.NT_SCHEMA_ID.equals(schemaTypeQName)) {
            writeID(qName, (String) value);
        } else if (String.class.equals(javaClass)) {
            writeString(qName, (String) value);
        } else if (W3CConstants.NT_SCHEMA_ANYTYPE.equals(schemaTypeQName)) {
            writeAnyType(qName, javaClass, value, schemaType);
        } else {
            throw new WriteException("Cannot write type: " + schemaType.getQName() +
                    " . Object class: " + javaClass);
        }
    }

}
