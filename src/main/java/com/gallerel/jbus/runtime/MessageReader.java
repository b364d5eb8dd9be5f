/*
 * Maps a schema description to one call on the subclass's typed read methods. read first branches
 * on the schema type's category, then on a complex type's kind or a simple type's kind. Primitives
 * go to readPrimitive, which compares the type's QName with the built-in names in turn and stops
 * at the first match. Model groups are looked up in ModelGroupHolderCache, and their holder is
 * sent back through read.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.types.TypeHandler;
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

/**
 * Base class for message readers, the counterpart of MessageWriter. Subclasses supply one method
 * per XML Schema built-in type and per structure kind, and read(QName, Class, SchemaType) picks
 * which one to call.
 */
public abstract class MessageReader {
    /**
     * The typed readers return boxed or object values, and read hands each result back to its
     * caller unchanged.
     */
    public abstract Boolean readBoolean(QName name) throws ReadException;

    public abstract String readString(QName name) throws ReadException;

    public abstract Float readFloat(QName name) throws ReadException;

    public abstract Double readDouble(QName name) throws ReadException;

    public abstract Long readLong(QName name) throws ReadException;

    public abstract Integer readInt(QName name) throws ReadException;

    public abstract Short readShort(QName name) throws ReadException;

    public abstract Byte readByte(QName name) throws ReadException;

    /**
     * decimal comes back as BigDecimal and the unbounded integer types as BigInteger, so no value
     * of those types is cut to a fixed width.
     */
    public abstract BigDecimal readDecimal(QName name) throws ReadException;

    public abstract BigInteger readInteger(QName name) throws ReadException;

    public abstract BigInteger readPositiveInteger(QName name) throws ReadException;

    public abstract BigInteger readNonPositiveInteger(QName name) throws ReadException;

    public abstract BigInteger readNegativeInteger(QName name) throws ReadException;

    public abstract BigInteger readNonNegativeInteger(QName name) throws ReadException;

    /**
     * Unsigned types come back in a wider Java type than their bit size: unsignedLong as
     * BigInteger, unsignedInt as Long, unsignedShort as Integer and unsignedByte as Short. For
     * instance, 4294967295, the largest unsignedInt, exceeds Integer.MAX_VALUE of 2147483647, so
     * only a Long can hold it.
     */
    public abstract BigInteger readULong(QName name) throws ReadException;

    public abstract Long readUInt(QName name) throws ReadException;

    public abstract Integer readUShort(QName name) throws ReadException;

    public abstract Short readUByte(QName name) throws ReadException;

    public abstract byte[] readBase64Binary(QName name) throws ReadException;

    public abstract byte[] readHexBinary(QName name) throws ReadException;

    /**
     * The result here is a javax.xml.namespace.QName, while the name argument, as everywhere in
     * this class, is the common.util QName.
     */
    public abstract javax.xml.namespace.QName readQName(QName name) throws ReadException;

    public abstract URI readAnyURI(QName name) throws ReadException;

    public abstract String readNormalizedString(QName name) throws ReadException;

    public abstract String readToken(QName name) throws ReadException;

    public abstract String readLanguage(QName name) throws ReadException;

    public abstract String readNMToken(QName name) throws ReadException;

    public abstract Object readNMTokens(QName name) throws ReadException;

    public abstract String readName(QName name) throws ReadException;

    public abstract String readNCName(QName name) throws ReadException;

    public abstract String readID(QName name) throws ReadException;

    /**
     * One date and time reader serves dateTime, date and time; readPrimitive passes the schema
     * type's QName so that the reader can tell them apart.
     */
    public abstract Object readDateTime(QName name, Class javaClass, QName schemaTypeQName) throws ReadException;

    /**
     * The structure readers take the Java class and the schema type besides the name; read passes
     * these on unchanged, and changes only an unqualified element's name.
     */
    public abstract Object readSequence(QName name, Class javaClass, ComplexType schemaType) throws ReadException;

    public abstract Object readAll(QName name, Class javaClass, ComplexType schemaType) throws ReadException;

    public abstract Object readElement(QName name, Class javaClass, Element schemaType) throws ReadException;

    public abstract Object readNillable(QName name, Class javaClass, SchemaType schemaType) throws ReadException;

    public abstract Object readChoice(QName name, Class javaClass, ComplexType schemaType) throws ReadException;

    public abstract Object readSoapEncArray(QName name, Class javaClass, ComplexType schemaType) throws ReadException;

    public abstract Object readComplexContent(QName name, Class javaClass, ComplexType schemaType) throws ReadException;

    public abstract Object readSimpleContent(QName name, Class javaClass, ComplexType schemaType) throws ReadException;

    public abstract Object readSimple(QName name, Class javaClass, SimpleType schemaType) throws ReadException;

    public abstract Object readSimpleList(QName name, Class javaClass, SimpleType schemaType) throws ReadException;

    public abstract Object readSimpleUnion(QName name, Class javaClass, SimpleType schemaType) throws ReadException;

    public abstract Object readSubstitution(QName name, Class javaClass, SchemaType schemaType) throws ReadException;

    public abstract Object readAnyType(QName name, Class javaClass, SchemaType schemaType) throws ReadException;

    public abstract Object readAny(QName name, Class javaClass, SchemaType schemaType) throws ReadException;

    public abstract Object read(TypeHandler typeHandler) throws ReadException;

    /**
     * The xsi:type of the value about to be read, or an empty QName when it has none.
     */
    public abstract QName getXSIType() throws ReadException;

    /**
     * Reads one value. Dispatch is on schemaType.getType(), and for complex and simple types also
     * on their kind, as in MessageWriter.write. Any code not handled here ends in a ReadException
     * naming the schema type.
     */
    public Object read(QName qName, Class javaClass, SchemaType schemaType) throws ReadException {
        // getType() is compared against each category in turn. Each matching branch returns, so
        // exactly one reader runs, and a category that no branch covers falls through to the
        // ReadException at the end.
        if (schemaType.getType() == SchemaType.ELEMENT) {
            Element schemaElement = (Element) schemaType;
            // An unqualified element is read under its unqualified name.
            if (!schemaElement.isQualified()) {
                // The caller's qName is dropped here: an element that is not qualified is read
                // under its unqualified QName, while a qualified one keeps the name it was given.
                qName = schemaElement.getUnQualifiedQName();
            }
            return readElement(qName, javaClass, schemaElement);
        } else if (schemaType.getType() == SchemaType.PRIMITIVE) {
            // Built-in types are resolved by name in readPrimitive, not by a further type code.
            return readPrimitive(qName, javaClass, schemaType);
        } else if (schemaType.getType() == SchemaType.ANY) {
            return readAny(qName, javaClass, schemaType);
        } else if (schemaType.getType() == SchemaType.COMPLEX_TYPE) {
            ComplexType complexType = (ComplexType) schemaType;
            // The kind is itself a schema type, and its type code picks among five content models
            // using the same SchemaType constants as the categories.
            switch (complexType.getKind().getType()) {
                case SchemaType.CHOICE:
                    return readChoice(qName, javaClass, complexType);
                case SchemaType.SEQUENCE:
                    return readSequence(qName, javaClass, complexType);
                case SchemaType.ALL:
                    return readAll(qName, javaClass, complexType);
                case SchemaType.SIMPLE_CONTENT:
                    return readSimpleContent(qName, javaClass, complexType);
                case SchemaType.COMPLEX_CONTENT:
                    // Complex content is tested for a SOAP-encoded array first, so such a type
                    // goes to readSoapEncArray and never to readComplexContent.
                    if (complexType.isSoapEncodedArray()) {
                        return readSoapEncArray(qName, javaClass, complexType);
                    }
                    return readComplexContent(qName, javaClass, complexType);
                // Any other kind code, for example one equal to SchemaType.ELEMENT, ends here with
                // the schema type's QName in the message.
                default:
                    throw new ReadException("Cannot read type: " + schemaType.getQName());
            }
        } else if (schemaType.getType() == SchemaType.SIMPLE_TYPE) {
            SimpleType simpleType = (SimpleType) schemaType;
            // getKind() here returns an int constant of SimpleType, unlike the complex case, where
            // it returns a schema type.
            switch (simpleType.getKind()) {
                case SimpleType.RESTRICTION_KIND:
                    return readSimple(qName, javaClass, simpleType);
                case SimpleType.LIST_KIND:
                    return readSimpleList(qName, javaClass, simpleType);
                case SimpleType.UNION_KIND:
                    return readSimpleUnion(qName, javaClass, simpleType);
                // A kind outside restriction, list and union is rejected in the same way as an
                // unknown complex kind.
                default:
                    throw new ReadException("Cannot read type: " + schemaType.getQName());
            }
        } else if (schemaType.getType() == SchemaType.ALL || schemaType.getType() == SchemaType.SEQUENCE
                || schemaType.getType() == SchemaType.CHOICE) {
            // Model groups are read through their holder, looked up as MessageWriter.write does.
            ModelGroupHolderType modelGroupHolderType;
            // A model group has no reader of its own. When qName has an empty local part, the
            // holder is looked up by the group alone; otherwise it is looked up by group and name.
            if ("".equals(qName.getLocalPart())) modelGroupHolderType = ModelGroupHolderCache.getModelGroupHolder(schemaType);
            else modelGroupHolderType = ModelGroupHolderCache.getModelGroupHolder(schemaType, qName);
            // read dispatches the holder again on the holder's own category, with the same qName
            // and javaClass.
            return read(qName, javaClass, modelGroupHolderType);
        }
        // Reached when the category is none of element, primitive, any, complex type, simple type
        // or a model group.
        throw new ReadException("Cannot read type: " + schemaType.getQName());
    }

    /**
     * Picks the reader from the schema type name. Date and time types also pass the Java class,
     * which says whether a Calendar or a Date is wanted. Any other type is read as a string when a
     * String is wanted, and through the anyType reader for anyType.
     */
    private Object readPrimitive(QName qName, Class javaClass, SchemaType schemaType) throws ReadException {
        // The QName is compared with equals against each built-in name in order, so the first
        // equal constant decides the reader.
        QName schemaTypeQName = schemaType.getQName();
        // readString serves only the exact string name; derived string types such as token have
        // their own readers below.
        if (W3CConstants.NT_SCHEMA_STRING.equals(schemaTypeQName)) {
            return readString(qName);
        } else if (W3CConstants.NT_SCHEMA_INT.equals(schemaTypeQName)) {
            return readInt(qName);
        } else if (W3CConstants.NT_SCHEMA_BOOLEAN.equals(schemaTypeQName)) {
            return readBoolean(qName);
        } else if (W3CConstants.NT_SCHEMA_FLOAT.equals(schemaTypeQName)) {
            return readFloat(qName);
        } else if (W3CConstants.NT_SCHEMA_DOUBLE.equals(schemaTypeQName)) {
            return readDouble(qName);
        } else if (W3CConstants.NT_SCHEMA_LONG.equals(schemaTypeQName)) {
            return readLong(qName);
        } else if (W3CConstants.NT_SCHEMA_SHORT.equals(schemaTypeQName)) {
            return readShort(qName);
        } else if (W3CConstants.NT_SCHEMA_BYTE.equals(schemaTypeQName)) {
            return readByte(qName);
        } else if (W3CConstants.NT_SCHEMA_DECIMAL.equals(schemaTypeQName)) {
            return readDecimal(qName);
        } else if (W3CConstants.NT_SCHEMA_INTEGER.equals(schemaTypeQName)) {
            return readInteger(qName);
        } else if (W3CConstants.NT_SCHEMA_PINT.equals(schemaTypeQName)) {
            return readPositiveInteger(qName);
        } else if (W3CConstants.NT_SCHEMA_NPINT.equals(schemaTypeQName)) {
            return readNonPositiveInteger(qName);
        } else if (W3CConstants.NT_SCHEMA_NINT.equals(schemaTypeQName)) {
            return readNegativeInteger(qName);
        } else if (W3CConstants.NT_SCHEMA_NNINT.equals(schemaTypeQName)) {
            return readNonNegativeInteger(qName);
        } else if (W3CConstants.NT_SCHEMA_ULONG.equals(schemaTypeQName)) {
            return readULong(qName);
        } else if (W3CConstants.NT_SCHEMA_UINT.equals(schemaTypeQName)) {
            return readUInt(qName);
        } else if (W3CConstants.NT_SCHEMA_USHORT.equals(schemaTypeQName)) {
            return readUShort(qName);
        } else if (W3CConstants.NT_SCHEMA_UBYTE.equals(schemaTypeQName)) {
            return readUByte(qName);
        } else if (W3CConstants.NT_SCHEMA_BASE64.equals(schemaTypeQName)) {
            return readBase64Binary(qName);
        } else if (W3CConstants.NT_SCHEMA_HBIN.equals(schemaTypeQName)) {
            return readHexBinary(qName);
        } else if (W3CConstants.NT_SCHEMA_QNAME.equals(schemaTypeQName)) {
            return readQName(qName);
        } else if (W3CConstants.NT_SCHEMA_AURI.equals(schemaTypeQName)) {
            return readAnyURI(qName);
        } else if (W3CConstants.NT_SCHEMA_DATETIME.equals(schemaTypeQName)
                || W3CConstants.NT_SCHEMA_DATE.equals(schemaTypeQName)
                || W3CConstants.NT_SCHEMA_TIME.equals(schemaTypeQName)) {
            return readDateTime(qName, javaClass, schemaTypeQName);
        } else if (W3CConstants.NT_SCHEMA_NSTRING.equals(schemaTypeQName)) {
            return readNormalizedString(qName);
        } else if (W3CConstants.NT_SCHEMA_TOKEN.equals(schemaTypeQName)) {
            return readToken(qName);
        } else if (W3CConstants.NT_SCHEMA_LANG.equals(schemaTypeQName)) {
            return readLanguage(qName);
        } else if (W3CConstants.NT_SCHEMA_NMTOKEN.equals(schemaTypeQName)) {
            return readNMToken(qName);
        } else if (W3CConstants.NT_SCHEMA_NMTOKENS.equals(schemaTypeQName)) {
            // NMTOKENS is the only built-in read from the name alone whose reader returns a plain
            // Object.
            return readNMTokens(qName);
        } else if (W3CConstants.NT_SCHEMA_NAME.equals(schemaTypeQName)) {
            return readName(qName);
        } else if (W3CConstants.NT_SCHEMA_NCNAME.equals(schemaTypeQName)) {
            return readNCName(qName);
        } else if (W3CConstants.NT_SCHEMA_ID.equals(schemaTypeQName)) {
            return readID(qName);
        } else if (W3CConstants.NT_SCHEMA_ANYTYPE.equals(schemaTypeQName)) {
            // Besides the three date and time names, which pass the type's QName, anyType is the
            // only name here whose reader gets the Java class, and it also gets the whole schema
            // type.
            return readAnyType(qName, javaClass, schemaType);
        } else if (String.class.equals(javaClass)) {
            // The g* date parts and any other built-in type bound to String.
            return readString(qName);
        }
        // Reached only when the name is not listed above and the wanted class is not String. The
        // String fallback comes last, so a listed type such as int still goes to readInt even when
        // String is wanted, while gYear with Integer wanted ends here.
        throw new ReadException("Cannot read type: " + schemaTypeQName + " . Object class: " + javaClass);
    }
}
