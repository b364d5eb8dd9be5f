package com.gallerel.jbus.runtime;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.types.ComplexTypeHandler;
import com.gallerel.jbus.types.ElementListHandler;
import com.gallerel.jbus.types.MimeHandler;
import com.gallerel.jbus.types.NillableHandler;
import com.gallerel.jbus.types.SingleElementListHandler;
import com.gallerel.jbus.types.TypeHandler;
import com.gallerel.jbus.types.TypeUtils;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.service.MessagePartNode;
import com.gallerel.webservices.wsdl.service.TypeNode;
import com.gallerel.webservices.wsdl.util.W3CConstants;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Base for a message's parts. The five lists partNames, partTypes, partSchemaTypes, partValues and
 * partClasses run in parallel: index i in each describes the same part. Every add method appends
 * exactly one entry to all five, and any new add method must do the same, or lookups by index
 * drift apart.
 */
public abstract class Message implements PartTypes {

    /**
     * List of parameters/return values, etc.
     */
    protected ArrayList partNames = new ArrayList();

    /** primitive type of the passers */
    protected ArrayList partTypes = new ArrayList();

    /** TypeNodes of the passers. */
    protected ArrayList partSchemaTypes = new ArrayList();

    /**
     * this is where object values are stored
     */
    protected ArrayList partValues = new ArrayList();

    /**
     * This stores the Java class for this part.
     */
    protected ArrayList partClasses = new ArrayList();

    /**
     * Supplied for wrapped documentLiteral parts.
     */
    protected MessagePartNode wrapperNode = null;

    /**
     * returns true if the operation contains this part
     */
    public boolean hasPart(QName name) {
        // Compares with QName.equals. No add method rejects duplicate names, so this is true if
        // any part has the name.
        return partNames.contains(name);
    }

    /**
     * returns the number of distinct parts in the operation
     * defn message.
     *
     * @return The number of parts in the message.
     */
    public int size() {
        // Counts every added part, duplicates included.
        return partNames.size();
    }

    /**
     * Set the wrapper.
     *
     * @param partNode The wrapper part node.
     */
    public void addWrapper(MessagePartNode partNode) {
        // Only the static addPart reads the wrapper, and only to rename unqualified elements.
        // Setting it after parts are added does not change their names.
        wrapperNode = partNode;
    }

    /**
     * Retrieve the wrapper.
     *
     * @return the MessagePartNode representing the wrapper.
     */
    public MessagePartNode getWrapper() {
        return wrapperNode;
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addStringPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(STRING);
        partSchemaTypes.add(node);
        partValues.add(null);

        partClasses.add(String.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addIntPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(INT);
        partSchemaTypes.add(node);
        partValues.add(null);

        partClasses.add(Integer.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addBooleanPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(BOOLEAN);
        partSchemaTypes.add(node);
        partValues.add(null);

        partClasses.add(Boolean.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addFloatPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(FLOAT);
        partSchemaTypes.add(node);
        partValues.add(null);

        partClasses.add(Float.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addShortPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(SHORT);
        partSchemaTypes.add(node);
        partValues.add(null);

        partClasses.add(Short.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addLongPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(LONG);
        partSchemaTypes.add(node);
        partValues.add(null);

        partClasses.add(Long.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addDoublePart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(DOUBLE);
        partSchemaTypes.add(node);
        partValues.add(null);

        partClasses.add(Double.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addBytePart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(BYTE);
        partSchemaTypes.add(node);
        partValues.add(null);

        partClasses.add(Byte.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addDecimalPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(DECIMAL);
        partSchemaTypes.add(node);
        partValues.add(null);

        partClasses.add(BigDecimal.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addHBinPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(HBIN);
        partSchemaTypes.add(node);
        partValues.add(null);
        partClasses.add(byte[].class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addBase64Part(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(BASE64);
        partSchemaTypes.add(node);
        partValues.add(null);
        partClasses.add(byte[].class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addUBytePart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(UBYTE);
        partSchemaTypes.add(node);
        partValues.add(null);
        // unsignedByte goes up to 255, past Byte's maximum of 127, so the next wider type, Short,
        // is used.
        partClasses.add(Short.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addUShortPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(USHORT);
        partSchemaTypes.add(node);
        partValues.add(null);
        // unsignedShort goes up to 65535, past Short's maximum of 32767, so Integer is used.
        partClasses.add(Integer.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addUIntPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(UINT);
        partSchemaTypes.add(node);
        partValues.add(null);
        // unsignedInt goes up to 4294967295, past Integer's maximum of 2147483647, so Long is
        // used.
        partClasses.add(Long.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addULongPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(ULONG);
        partSchemaTypes.add(node);
        partValues.add(null);
        // unsignedLong can exceed Long's maximum, so BigInteger is used.
        partClasses.add(BigInteger.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addQNamePart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(QNAME);
        partSchemaTypes.add(node);
        partValues.add(null);
        // The value class is javax.xml.namespace.QName, which is not the
        // com.gallerel.common.util.QName used for part names.
        partClasses.add(javax.xml.namespace.QName.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addDateTimePart(QName name, Class theClass, TypeNode node) {
        partNames.add(name);
        partClasses.add(theClass);
        // The type code depends on whether the supplied class is exactly java.util.Calendar,
        // because equals is used. Any other class, including a Calendar subclass, gets DATETIME2.
        // A null theClass throws NullPointerException here, after the name and class have already
        // been appended.
        if (theClass.equals(Calendar.class)) {
            partTypes.add(DATETIME);
        } else {
            partTypes.add(DATETIME2);
        }
        partSchemaTypes.add(node);
        partValues.add(null);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addDatePart(QName name, Class theClass, TypeNode node) {
        partNames.add(name);
        partClasses.add(theClass);
        // Same rule as addDateTimePart: exactly Calendar gives DATE, anything else gives DATE2.
        if (theClass.equals(Calendar.class)) {
            partTypes.add(DATE);
        } else {
            partTypes.add(DATE2);
        }
        partSchemaTypes.add(node);
        partValues.add(null);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addTimePart(QName name, Class theClass, TypeNode node) {
        partNames.add(name);
        partClasses.add(theClass);
        // Same rule as addDateTimePart: exactly Calendar gives TIME, anything else gives TIME2.
        if (theClass.equals(Calendar.class)) {
            partTypes.add(TIME);
        } else {
            partTypes.add(TIME2);
        }
        partSchemaTypes.add(node);
        partValues.add(null);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addGYearPart(QName name, TypeNode node) {
        partNames.add(name);
        partClasses.add(String.class);
        partTypes.add(GYEAR);
        partSchemaTypes.add(node);
        partValues.add(null);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addGYearMonthPart(QName name, TypeNode node) {
        partNames.add(name);
        partClasses.add(String.class);
        partTypes.add(GYMON);
        partSchemaTypes.add(node);
        partValues.add(null);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addGMonthPart(QName name, TypeNode node) {
        partNames.add(name);
        partClasses.add(String.class);
        partTypes.add(GMONTH);
        partSchemaTypes.add(node);
        partValues.add(null);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addGMonthDayPart(QName name, TypeNode node) {
        partNames.add(name);
        partClasses.add(String.class);
        partTypes.add(GMDAY);
        partSchemaTypes.add(node);
        partValues.add(null);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addGDayPart(QName name, TypeNode node) {
        partNames.add(name);
        partClasses.add(String.class);
        partTypes.add(GDAY);
        partSchemaTypes.add(node);
        partValues.add(null);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addAnyURIPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(ANYURI);
        partSchemaTypes.add(node);
        partValues.add(null);
        partClasses.add(URI.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addNormalizedStringPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(NSTRING);
        partSchemaTypes.add(node);
        partValues.add(null);
        partClasses.add(String.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addTokenPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(TOKEN);
        partSchemaTypes.add(node);
        partValues.add(null);
        partClasses.add(String.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addLanguagePart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(LANG);
        partSchemaTypes.add(node);
        partValues.add(null);
        partClasses.add(String.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addNMTokenPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(NMTOKEN);
        partSchemaTypes.add(node);
        partValues.add(null);
        partClasses.add(String.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addNMTokensPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(NMTOKENS);
        partSchemaTypes.add(node);
        partValues.add(null);
        // "[Ljava.lang.String;" is the JVM binary name for String[]. Each NMTOKENS value is held
        // as an array of tokens.
        partClasses.add(String[].class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addNamePart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(NAME);
        partSchemaTypes.add(node);
        partValues.add(null);
        partClasses.add(String.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addNCNamePart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(NCNAME);
        partSchemaTypes.add(node);
        partValues.add(null);
        partClasses.add(String.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addIDPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(ID);
        partSchemaTypes.add(node);
        partValues.add(null);
        partClasses.add(String.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addIntegerPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(INTEGER);
        partSchemaTypes.add(node);
        partValues.add(null);
        partClasses.add(BigInteger.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addPositiveIntegerPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(PINT);
        partSchemaTypes.add(node);
        partValues.add(null);
        partClasses.add(BigInteger.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addNonPositiveIntegerPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(NPINT);
        partSchemaTypes.add(node);
        partValues.add(null);
        partClasses.add(BigInteger.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addNonNegativeIntegerPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(NNINT);
        partSchemaTypes.add(node);
        partValues.add(null);
        partClasses.add(BigInteger.class);
    }

    /**
     * Add a part
     *
     * @param name The part name.
     * @param node The part schemaType
     */
    public void addNegativeIntegerPart(QName name, TypeNode node) {
        partNames.add(name);
        partTypes.add(NINT);
        partSchemaTypes.add(node);
        partValues.add(null);
        partClasses.add(BigInteger.class);
    }

    /**
     * Add an <xsd:any> type part.
     *
     * @param name The part name.
     * @param node The schema type encoded in this part.
     */
    public void addAny(QName name, Class theClass, TypeNode node) {
        // The Java class is supplied by the caller, not fixed by the part kind.
        partNames.add(name);
        partTypes.add(ANY);
        partSchemaTypes.add(node);
        partValues.add(null);
        partClasses.add(theClass);
    }

    /**
     * Add an object part that will be populated on demand.
     *
     * @param name The part name.
     * @param theClass The class used to represent this part.
     * @param handler The TypeHandler that can pop the value.
     */
    public void addPart(QName name, Class theClass, TypeHandler handler) {
        // The schema type comes from the handler, not from a separate node. The handler itself is
        // stored as the value, so setPartValue later routes values to it.
        partNames.add(name);
        partTypes.add(handler.getHandlerType());
        partSchemaTypes.add(handler.getSchemaType());
        partValues.add(handler);
        partClasses.add(theClass);
    }

    /**
     * Returns an array of the PartNames as QNames.
     *
     * @return An array of the part names.
     */
    public QName[] getPartNames() {
        // toArray returns a new array on each call, so changing the array does not affect the
        // message. The QName elements themselves are shared.
        return (QName[])partNames.toArray(new QName[partNames.size()]);
    }

    /**
     * Returns an array of the PartTypes as The
     * primitive type codes
     *
     * @see PartTypes
     * @return An array of the part types expressed as an int.
     */
    public int[] getPartTypes() {
        // Sized from partNames, which only works while all parallel lists have the same length.
        int[] ptypes = new int[partNames.size()];
        for (int i = 0; i < ptypes.length; ++i) {
            // Each partTypes entry must be an Integer or this cast throws ClassCastException. That
            // includes the code returned by a handler's getHandlerType.
            ptypes[i] = ((Integer)partTypes.get(i)).intValue();
        }

        return ptypes;
    }

    /**
     * Returns an array of the PartTypes as
     * primitive TypeNodes
     *
     * @return An array of the schema types
     */
    public TypeNode[] getPartSchemaTypes() {
        return (TypeNode[])partSchemaTypes.toArray(new TypeNode[partSchemaTypes.size()]);
    }

    /**
     * Returns an array of the PartValues as
     * Objects
     *
     * @return An array of the part values.
     */
    public Object[] getPartValues() {
        // Entries for handler-backed parts are the TypeHandler objects themselves, not decoded
        // values. Entries never set are null.
        return partValues.toArray(new Object[partValues.size()]);
    }

    /**
     * Returns an array of the PartClasses as
     * Java Classes
     *
     * @return An array of the Java classes used to represent the parts.
     */
    public Class[] getPartClasses() {
        return (Class[])partClasses.toArray(new Class[partClasses.size()]);
    }

    /**
     * set a single part value
     *
     * @param index the index of a passer
     * @param type the correct type of the passer
     * @param value the value of the passer
     * @exception WriteException if a null value is given for a part without a TypeHandler.
     */
    public void setPartValue(int index, int type, Object value) throws WriteException {
        // The value slot holds null until set, or a TypeHandler for parts added through
        // addPart(QName, Class, TypeHandler). An index outside 0..size()-1 throws
        // IndexOutOfBoundsException from the list.
        Object existingValue = partValues.get(index);
        // Without a handler, the value replaces the slot directly. With a handler, the slot keeps
        // the handler and the value is passed to it, so later calls keep going through the same
        // handler.
        if ((existingValue == null) || (!(existingValue instanceof TypeHandler))) {
            // Null is rejected only for parts without a handler. A handler-backed part passes null
            // on to setObject.
            if (value == null) {
                throw new WriteException("null object not allowed for part : " + partNames.get(index));
            }
            partValues.set(index, value);
        } else {
            ((TypeHandler)existingValue).setObject(value);
        }
    }

    /**
     * Convenience method of adding a Mime part
     *
     * @param name QName of the part
     * @param node TypeNode representing the part
     * @param theClass Java class to map the part to
     * @param mimeType Mime Type of the part
     */
    public static void addMimePart(Message message, QName name, TypeNode node, Class theClass, String mimeType) {
        // The mime type and node go only to the MimeHandler, and the part's schema type is
        // whatever that handler reports.
        message.addPart(name, theClass, new MimeHandler(theClass, node, mimeType));
    }

    /**
     * Convenience method of adding a part
     *
     * @param name Name of the part
     * @param node TypeNode representing the part
     * @param theClass Java class to map the part to
     */
    public static void addPart(Message message, QName name, TypeNode node, Class theClass, SchemaTypeFactory stFactory) {
        if (node.getType() == SchemaType.ELEMENT) {
            // Relies on an ELEMENT node always being an Element, or the cast throws
            // ClassCastException.
            Element element = (Element) node;

            // Unqualified elements take their unqualified QName only when a wrapper is set.
            // addWrapper must be called before parts are added for this renaming to happen.
            if (!element.isQualified()) {
                if (message.getWrapper() != null) {
                    name = element.getUnQualifiedQName();
                }
            }

            // Repetition is checked before optionality. Any maxOccurs other than the string "1",
            // including null or "unbounded", gives a list handler. An element with minOccurs "0"
            // and maxOccurs "5" therefore lands here, not in the single-element branch.
            if (!"1".equals(element.getMaxOccurs())) {
                message.addPart(name, theClass, new ElementListHandler(theClass, element, stFactory));
                return;
            } else if ("0".equals(element.getMinOccurs())) {
                // Reached only when maxOccurs is "1", so this is an optional single element.
                message.addPart(name, theClass, new SingleElementListHandler(theClass, element, stFactory));
                return;
            } else {
                // A required single element. If nillable, the handler gets the element's type
                // definition and the possibly renamed part name.
                if (element.isNullable()) {
                    message.addPart(name, theClass, new NillableHandler(theClass, element.getDef(), name, stFactory));
                    return;
                } else {
                    // A plain required element is replaced by its type definition. The built-in
                    // type checks below then match on that type's QName rather than the element's.
                    node = element.getDef();
                }
            }
        }

        // The checks are tried in order and the first QName match wins. A node that matches none
        // of them falls through to a handler chosen by TypeUtils.
        if (W3CConstants.NT_SCHEMA_INT.equals(node.getQName())) {
            message.addIntPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_STRING.equals(node.getQName())) {
            message.addStringPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_BOOLEAN.equals(node.getQName())) {
            message.addBooleanPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_FLOAT.equals(node.getQName())) {
            message.addFloatPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_SHORT.equals(node.getQName())) {
            message.addShortPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_LONG.equals(node.getQName())) {
            message.addLongPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_DOUBLE.equals(node.getQName())) {
            message.addDoublePart(name, node);
        } else if (W3CConstants.NT_SCHEMA_BYTE.equals(node.getQName())) {
            message.addBytePart(name, node);
        } else if (W3CConstants.NT_SCHEMA_DECIMAL.equals(node.getQName())) {
            message.addDecimalPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_HBIN.equals(node.getQName())) {
            message.addHBinPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_BASE64.equals(node.getQName())) {
            message.addBase64Part(name, node);
        } else if (W3CConstants.NT_SCHEMA_UBYTE.equals(node.getQName())) {
            message.addUBytePart(name, node);
        } else if (W3CConstants.NT_SCHEMA_USHORT.equals(node.getQName())) {
            message.addUShortPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_UINT.equals(node.getQName())) {
            message.addUIntPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_ULONG.equals(node.getQName())) {
            message.addULongPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_QNAME.equals(node.getQName())) {
            message.addQNamePart(name, node);
        } else if (W3CConstants.NT_SCHEMA_DATETIME.equals(node.getQName())) {
            message.addDateTimePart(name, theClass, node);
        } else if (W3CConstants.NT_SCHEMA_DATE.equals(node.getQName())) {
            message.addDatePart(name, theClass, node);
        } else if (W3CConstants.NT_SCHEMA_TIME.equals(node.getQName())) {
            message.addTimePart(name, theClass, node);
        } else if (W3CConstants.NT_SCHEMA_GYEAR.equals(node.getQName())) {
            message.addGYearPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_GYMON.equals(node.getQName())) {
            message.addGYearMonthPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_GMONTH.equals(node.getQName())) {
            message.addGMonthPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_GMDAY.equals(node.getQName())) {
            message.addGMonthDayPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_GDAY.equals(node.getQName())) {
            message.addGDayPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_AURI.equals(node.getQName())) {
            message.addAnyURIPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_NSTRING.equals(node.getQName())) {
            message.addNormalizedStringPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_TOKEN.equals(node.getQName())) {
            message.addTokenPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_LANG.equals(node.getQName())) {
            message.addLanguagePart(name, node);
        } else if (W3CConstants.NT_SCHEMA_NMTOKEN.equals(node.getQName())) {
            message.addNMTokenPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_NMTOKENS.equals(node.getQName())) {
            message.addNMTokensPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_NAME.equals(node.getQName())) {
            message.addNamePart(name, node);
        } else if (W3CConstants.NT_SCHEMA_NCNAME.equals(node.getQName())) {
            message.addNCNamePart(name, node);
        } else if (W3CConstants.NT_SCHEMA_ID.equals(node.getQName())) {
            message.addIDPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_INTEGER.equals(node.getQName())) {
            message.addIntegerPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_PINT.equals(node.getQName())) {
            message.addPositiveIntegerPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_NPINT.equals(node.getQName())) {
            message.addNonPositiveIntegerPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_NINT.equals(node.getQName())) {
            message.addNegativeIntegerPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_NNINT.equals(node.getQName())) {
            message.addNonNegativeIntegerPart(name, node);
        } else if (W3CConstants.NT_SCHEMA_ANY.equals(node.getQName())) {
            message.addAny(name, theClass, node);
        } else {
            TypeHandler handler = TypeUtils.getTypeHandler(theClass, node, true, stFactory);
            // Complex-type handlers for top-level parts are told to always create an object.
            if (handler instanceof ComplexTypeHandler) {
                ((ComplexTypeHandler)handler).setAlwaysCreateObject(true);
            }

            message.addPart(name, theClass, handler);
        }
    }
}
