/*
 * Serializes schema-typed message data into a CORBA CDR output stream, steering each write by a
 * TypeCodeTracker that follows the position in the message's TypeCode. Schema type handlers call
 * back into the write methods. Each primitive writer first asks whether the current type code is
 * an enum and, if so, writes the value's text as an enum member index instead of its raw form.
 * Sequence, all and choice writes swap in a new tracker for the nested type code, let the handler
 * write attributes and content, then restore the outer tracker and advance it once. Lists are
 * written as a ulong count followed by their items, and nillable values as a boolean presence flag
 * followed by the value.
 */
package com.gallerel.jbus.bindings.corba;

import com.gallerel.common.util.QName;
import com.gallerel.corba.art.cdr.OutStreamImpl;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.jbus.types.AllTypeHandler;
import com.gallerel.jbus.types.AnyTypeHandler;
import com.gallerel.jbus.types.ChoiceTypeHandler;
import com.gallerel.jbus.types.ComplexContentTypeHandler;
import com.gallerel.jbus.types.ElementListHandler;
import com.gallerel.jbus.types.NillableHandler;
import com.gallerel.jbus.types.SequenceTypeHandler;
import com.gallerel.jbus.types.SequenceTypeListHandler;
import com.gallerel.jbus.types.SimpleContentTypeHandler;
import com.gallerel.jbus.types.SimpleTypeHandler;
import com.gallerel.jbus.types.SimpleTypeListHandler;
import com.gallerel.jbus.types.SimpleTypeUnionHandler;
import com.gallerel.jbus.types.SingleElementListHandler;
import com.gallerel.jbus.types.TypeHandler;
import com.gallerel.jbus.types.TypeUtils;
import com.gallerel.jbus.util.DateTimeConverter;
import com.gallerel.jbus.util.Utils;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.schema.SimpleType;
import com.gallerel.webservices.wsdl.util.W3CConstants;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.Calendar;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.OutputStream;
import org.omg.TimeBase.UtcT;

/**
 * The stream and the current tracker are mutable fields that nested writes replace without
 * locking, so calls on one instance must come from one thread, in the order the handlers make
 * them.
 */
public class CorbaMessageWriter extends MessageWriter {

    /**
     * CDR stream that every value is appended to; writeDecimal casts it to OutStreamImpl, so
     * fixed-point values need that implementation.
     */
    OutputStream stream;
    Model model;
    SchemaTypeFactory factory;
    /**
     * Current position in the expected TypeCode. Nested writes replace it with a tracker for the
     * inner type and put the saved one back afterwards, so at any call its type code tells the
     * writers what is expected next.
     */
    TypeCodeTracker tcTracker;

    public CorbaMessageWriter(CorbaWSDLStreamable streamable,
                              OutputStream stream) {
        this.model = streamable.getModel();
        this.stream = stream;
        this.factory = streamable.getSchemaTypeFactory();
        // The tracker starts at the streamable's own TypeCode, the type of the whole value being
        // written.
        this.tcTracker = new TypeCodeTracker(streamable._type());
    }

    public void writeBoolean(QName qname, Boolean val) throws WriteException {
        
        // Every primitive writer follows this pattern: if the type code at the tracker is an enum,
        // the value's text form is matched against the enum member names, so Boolean true is
        // looked up as the label "true".
        if (isEnum()) {
            writeEnumLabel(val.toString());
        } else {
            stream.write_boolean(val.booleanValue());        
            // The boolean, int, long, byte, integer, unsigned-long and unsigned-int writers hand
            // their value to the tracker; the other writers call track with no argument.
            tcTracker.track(val.booleanValue());
        }
    }

    public void writeInt(QName qname, Integer val) throws WriteException {

        if (isEnum()) {
            writeEnumLabel(val.toString());
        } else {
            // A schema int maps to the 32-bit CORBA long; Long values use write_longlong instead.
            stream.write_long(val.intValue());
            tcTracker.track(val.intValue());
        }
    }

    public void writeString(QName qname, String val) throws WriteException {

        if (isEnum()) {
            writeEnumLabel(val);
        } else {
            stream.write_string(val);
            tcTracker.track();
        }
    }
    
    public void writeFloat(QName qname, Float val) throws WriteException {

        if (isEnum()) {
            writeEnumLabel(val.toString());
        } else {
            stream.write_float(val.floatValue());
            tcTracker.track();
        }
    }

    public void writeDouble(QName qname, Double val) throws WriteException {

        if (isEnum()) {
            writeEnumLabel(val.toString());
        } else {
            stream.write_double(val.doubleValue());
            tcTracker.track();
        }
    }

    public void writeLong(QName qname, Long val) throws WriteException {

        if (isEnum()) {
            writeEnumLabel(val.toString());
        } else {
            stream.write_longlong(val.longValue());
            tcTracker.track(val.longValue());
        }
    }

    public void writeShort(QName qname, Short val) throws WriteException {

        if (isEnum()) {
            writeEnumLabel(val.toString());
        } else {
            stream.write_short(val.shortValue());
            tcTracker.track();
        }
    }

    public void writeByte(QName qname, Byte val) throws WriteException {
        
        if (isEnum()) {
            writeEnumLabel(val.toString());
        } else {
            // A signed byte goes out through write_char as the char of its bit pattern; unsigned
            // bytes use write_octet in writeUByte.
            stream.write_char((char)(val.byteValue() & 0xff));
            tcTracker.track(val.byteValue());
        }
    }
    
    public void writeBase64Binary(QName qname, 
                                  byte[] bytes) throws WriteException {
        // Both binary forms send the raw bytes as an octet sequence; no base64 or hex text is
        // produced.
        writeOctetSequence(qname, bytes);
    }

    public void writeHexBinary(QName qname, 
                               byte[] bytes) throws WriteException {
        writeOctetSequence(qname, bytes);
    }

    public void writeOctetSequence(QName qname, 
                                   byte[] bytes) throws WriteException {
        
        if (isEnum()) {
            // In the enum case the bytes are decoded with the platform default charset to form the
            // label.
            writeEnumLabel(new String(bytes));
        } else {        
            // The octet sequence is a ulong length, then one octet per byte; an empty array writes
            // only a length of 0. The whole sequence advances the tracker once.
            stream.write_ulong(bytes.length);
            for (int i=0; i<bytes.length; i++) {
                stream.write_octet(bytes[i]);
            }
            tcTracker.track();
        }
    }
    
    public void writeInteger(QName qname, 
                             BigInteger bigInt) throws WriteException {
        
        if (isEnum()) {
            writeEnumLabel(bigInt.toString());
        } else {
            stream.write_longlong(bigInt.longValue());
            tcTracker.track(bigInt);
        }
    }

    public void writePositiveInteger(QName qname, 
                                     BigInteger bigInt) throws WriteException {
        
        if (isEnum()) {
            writeEnumLabel(bigInt.toString());
        } else {
            // The unsigned long long is sent as the bit pattern of longValue; for example
            // 18446744073709551615 gives -1 in Java, which CDR writes as the all-ones unsigned
            // value.
            stream.write_ulonglong(bigInt.longValue());
            tcTracker.track();        
        }
    }

    public void writeNonPositiveInteger(QName qname, 
                                        BigInteger bigInt) throws WriteException {
        
        if (isEnum()) {
            writeEnumLabel(bigInt.toString());
        } else {
            stream.write_longlong(bigInt.longValue());
            tcTracker.track();
        }
    }

    public void writeNegativeInteger(QName qname, 
                                     BigInteger bigInt) throws WriteException {
        
        if (isEnum()) {
            writeEnumLabel(bigInt.toString());
        } else {
            stream.write_longlong(bigInt.longValue());
            tcTracker.track();
        }
    }

    public void writeNonNegativeInteger(QName qname, 
                                        BigInteger bigInt) throws WriteException {
        
        if (isEnum()) {
            writeEnumLabel(bigInt.toString());
        } else {
            stream.write_ulonglong(bigInt.longValue());
            tcTracker.track();
        }
    }

    public void writeULong(QName qname, 
                           BigInteger val) throws WriteException {
        
        if (isEnum()) {
            writeEnumLabel(val.toString());
        } else {
            stream.write_ulonglong(val.longValue());
            tcTracker.track(val);
        }
    }

    public void writeUInt(QName qname, Long val) throws WriteException {
        
        if (isEnum()) {
            writeEnumLabel(val.toString());
        } else {
            // intValue keeps the low 32 bits, which write_ulong sends unsigned: 4294967295L
            // becomes int -1 and arrives as 0xFFFFFFFF.
            stream.write_ulong(val.intValue());        
            tcTracker.track(val);
        }
    }

    public void writeUShort(QName qname, Integer val) throws WriteException {
        
        if (isEnum()) {
            writeEnumLabel(val.toString());
        } else {
            // The same bit-pattern mapping for 16 bits: 65535 gives short -1, written as ushort
            // 0xFFFF.
            stream.write_ushort(val.shortValue());
            tcTracker.track();        
        }
    }

    public void writeUByte(QName qname, Short val) throws WriteException {
        
        if (isEnum()) {
            writeEnumLabel(val.toString());
        } else {
            // The same for 8 bits: Short 255 gives byte -1, written as octet 0xFF.
            stream.write_octet(val.byteValue());
            tcTracker.track();
        }
    }
    
    public void writeDecimal(QName qname, 
                             BigDecimal bigDec) throws WriteException {

        // The try wraps any failure, including a WriteException from isEnum, a failed stream cast
        // or a type code that is not fixed, in a new WriteException.
        try {
        if (isEnum()) {
            writeEnumLabel(bigDec.toString());            
        } else {
            // A fixed-point value needs the digit count and scale of the fixed type code at the
            // tracker; for fixed<5,2> the value 123.45 is written with 5 digits and scale 2.
            TypeCode tc = tcTracker.getTypeCode();
            ((OutStreamImpl)stream).write_fixed(bigDec, 
                                       tc.fixed_digits(), 
                                       tc.fixed_scale());
            tcTracker.track();
        }
        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    public void writeQName(QName qname, 
                           javax.xml.namespace.QName val)
        throws WriteException {
        // The result is the namespace URI and the local part joined by a colon, with no braces:
        // namespace urn:x and local part a give urn:x:a, and a null or empty namespace gives just
        // a.
        String qNameStr = "";
        String namespaceURI = val.getNamespaceURI();
        if (namespaceURI != null && !namespaceURI.equals("")) {
            qNameStr += namespaceURI + ":";
        }
        qNameStr += val.getLocalPart();
        // Going through writeString keeps the enum check, so a QName can also match an enum label.
        writeString(qname, qNameStr);
    }
    
    public void writeAnyURI(QName qname, 
                            URI val) throws WriteException {
        writeString(qname, val.toString());    
    }
        
    public void writeNormalizedString(QName qname, 
                                      String val) 
        throws WriteException {
        writeString(qname, val);    
    }
    
    public void writeToken(QName qname, 
                           String val) throws WriteException {
        writeString(qname, val);
    }

    public void writeLanguage(QName qname, 
                              String val) 
        throws WriteException {
        writeString(qname, val);
    }
        
    public void writeNMToken(QName qname, 
                             String val) 
        throws WriteException {
        writeString(qname, val);
    }
    
    public void writeNMTokens(QName qname, 
                              Object val) 
        throws WriteException {
        throw new WriteException("Not yet implemented");
    }

    public void writeName(QName qname, 
                          String val) 
        throws WriteException {
        
        writeString(qname, val);
    } 
    
    public void writeNCName(QName qname, 
                            String val) 
        throws WriteException {
        writeString(qname, val);
    } 

    public void writeID(QName qname, 
                        String val) 
        throws WriteException {
        writeString(qname, val);    
    } 
    
    /**
     * A schema date or time is written as a string; DATE or DATE2 (TIME or TIME2) picks the
     * converter format depending on whether the value is a Calendar. Any other type is written as a
     * TimeBase UtcT.
     */
    public void writeDateTime(QName qname, Object date, QName type) throws WriteException {
        // -1 marks a type that is neither xs:date nor xs:time; such values are written as a
        // TimeBase UtcT below.
        int dateType = -1;
        // date must be non-null, since getClass is called on it.
        boolean isCalendar = Calendar.class.isAssignableFrom(date.getClass());
	if (type.equals(W3CConstants.NT_SCHEMA_DATE)) {
	    if (!isCalendar) {
		dateType = PartTypes.DATE2;
	    } else {
		dateType = PartTypes.DATE;
	    }
	} else if (type.equals(W3CConstants.NT_SCHEMA_TIME)) {
	    if (!isCalendar) {
		dateType = PartTypes.TIME2;
	    } else {
		dateType = PartTypes.TIME;
	    }
	}
	if (dateType != -1) {
	    // The date or time string goes through writeString, so the enum check also happens there.
	    String dateStr = DateTimeConverter.toString(date, dateType);
	    writeString(qname, dateStr);
	} else {
	    if (isEnum()) {
		writeEnumLabel(DateTimeConverter.toString(date, dateType));
	    } else {
		// The UtcT fields are written in struct order (time, inacclo, inacchi, tdf), with a
		// tracker step after each field.
		UtcT timeBaseUtc = CorbaUtils.convertDateTimeToTimeBaseUtc(date);
		stream.write_ulonglong(timeBaseUtc.time);
		tcTracker.track();
		stream.write_ulong(timeBaseUtc.inacclo);
		tcTracker.track();
		stream.write_ushort(timeBaseUtc.inacchi);
		tcTracker.track();
		stream.write_short(timeBaseUtc.tdf);
		tcTracker.track();
	    }
	}
    }


    public void writeSimple(QName qname, 
                            Class nativeClass, 
                            Object val,
                            SimpleType st)
        throws WriteException {
	// Builds a handler around the value and its simple type, then dispatches to the handler-based
	// overload, where the handler calls back into the matching primitive writer.
	SimpleTypeHandler helper = new SimpleTypeHandler(nativeClass,
							 qname,
							 st,
							 factory);
	helper.setObject(val);
	writeSimple(helper);
    }

    public void writeSimple(SimpleTypeHandler handler)
        throws WriteException {
        handler.write(this);
    }


    /**
     * Only reports the kind of the current type code and does not advance the tracker; any failure
     * reading it becomes a WriteException.
     */
    public boolean isEnum() throws WriteException {
        boolean isEnum = false;
        try {
            if (tcTracker.getTypeCode().kind().value() == 
                TCKind._tk_enum) {
                isEnum = true;
            } 
        } catch (Exception e) {
            throw new WriteException(e);
        }
        return isEnum;
    }

    /**
     * Finds the label's position among the enum's member names and writes that index as a ulong,
     * the CDR form of an enum. The match is exact and case-sensitive, and the first match wins:
     * for members RED, GREEN, BLUE the label GREEN writes 1. An unknown label throws before
     * anything is written.
     */
    public void writeEnumLabel(String label) throws WriteException {
        int labelIdx = -1;

        try {        
            TypeCode tc = tcTracker.getTypeCode();
            for (int i=0; i<tc.member_count(); i++) {
                if (label.equals(tc.member_name(i))) {
                    labelIdx = i;
                    break;
                }
            }
        } catch (Exception e) {
            throw new WriteException(e);
        }

        if (labelIdx == -1) {
            throw new WriteException("Could not find enum label " + label);
        }

        stream.write_ulong(labelIdx);
        tcTracker.track();
    }

    public void writeSimpleList(QName qname, 
				Class cls, 
				Object val, 
				SimpleType st) throws WriteException {
	// The handler-based overload writes the count and the items; the tracker step afterwards
	// advances past the whole list.
	SimpleTypeListHandler helper = new SimpleTypeListHandler(cls, st, factory);
	helper.setObject(val);

	writeSimpleList(helper);
	tcTracker.track();
    }

    public void writeSimpleUnion(QName qname, 
				 Class cls, 
				 Object val, 
				 SimpleType st) throws WriteException {
	SimpleTypeUnionHandler helper = new SimpleTypeUnionHandler(cls, st, factory);
	helper.setObject(val);
	writeSimpleUnion(helper);
    }

    /**
     * The handler writes the union's content, and the tracker is advanced once afterwards.
     */
    public void writeSimpleUnion(SimpleTypeUnionHandler helper) throws WriteException {
	helper.write(this);
	tcTracker.track();
    }

    public void writeSequence(QName qname, 
			      Class cls, 
			      Object val, 
			      ComplexType st) throws WriteException {
	SequenceTypeHandler helper = new SequenceTypeHandler(cls,
							     st,
							     factory);
	helper.setObject(val);
	writeSequence(helper);
    }

    /**
     * Nests the tracker: the current type code becomes the root of a new tracker for the members.
     * After the content, the saved outer tracker is restored and advanced once, so the outer
     * position moves past the whole sequence. Any exception, including a WriteException from the
     * handler, is rethrown wrapped in a new WriteException.
     */
    public void writeSequence(SequenceTypeHandler helper) throws WriteException {
        try {

            TypeCodeTracker oldTCTracker = tcTracker;
            TypeCode tc = tcTracker.getTypeCode();
            tcTracker = new TypeCodeTracker(tc);
            // Struct, exception and void type codes mark the new tracker as inside a struct; other
            // kinds leave it unmarked.
            if (tc.kind().value() == TCKind._tk_struct 
                || tc.kind().value()== TCKind._tk_void
                || tc.kind().value() == TCKind._tk_except) {
                tcTracker.setInsideStruct(true);
            }

            // Attributes are written before the content, so they take the first positions in the
            // member order.
            helper.writeAttributes(this);
            helper.write(this);

            tcTracker = oldTCTracker;
            tcTracker.track();

        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    public void writeAll(QName qname, 
			 Class cls, 
			 Object val, 
			 ComplexType st) throws WriteException {
	AllTypeHandler helper = new AllTypeHandler(cls,
						   st,
						   factory);
	helper.setObject(val);	
	writeAll(helper);
    }

    /**
     * Uses the same nesting as writeSequence, but the new tracker is always marked inside a
     * struct, whatever the kind of the type code.
     */
    public void writeAll(AllTypeHandler helper) throws WriteException {
        try {

            TypeCodeTracker oldTCTracker = tcTracker;
            TypeCode tc = tcTracker.getTypeCode();

            tcTracker = new TypeCodeTracker(tc);
            tcTracker.setInsideStruct(true);

            helper.writeAttributes(this);
            helper.write(this);

            tcTracker = oldTCTracker;
            tcTracker.track();

        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    public void writeChoice(QName qname, 
			    Class cls, 
			    Object val, 
			    ComplexType st) throws WriteException {
	ChoiceTypeHandler helper = new ChoiceTypeHandler(cls,
							 st,
							 factory);
	helper.setObject(val);	
	writeChoice(helper);
    }

    /**
     * The union is encoded as the discriminator followed by the chosen member, as CDR requires. A
     * tracker for the union type writes the attributes and the discriminator. The member then gets
     * its own tracker for its type, and finally the outer tracker is restored and advanced once.
     */
    public void writeChoice(ChoiceTypeHandler helper) throws WriteException {
        try {

            TypeCodeTracker oldTCTracker = tcTracker;
            tcTracker = new TypeCodeTracker(tcTracker.getTypeCode());
            tcTracker.setInsideUnion(true);

            helper.writeAttributes(this);
            // The tracker's root union type code is kept before the tracker is replaced for the
            // member.
            TypeCode union = tcTracker.tc;
            // the member is written against its own type
            tcTracker = new TypeCodeTracker(union.member_type(CorbaUtils.getUnionMember(union, writeDiscriminator(helper))));
            helper.write(this);

            tcTracker = oldTCTracker;
            tcTracker.track();

        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    /**
     * Writes the label of the union member that the choice has set, as a value of the union's
     * discriminator type, and returns the label.
     */
    private String writeDiscriminator(ChoiceTypeHandler helper) throws Exception {
        // The choice's discriminator is the index of the set member among the choice's schema
        // types, and skipping that many entries reaches it: index 2 skips two and reads the third.
        java.util.Iterator members = ((ComplexType) helper.getSchemaType()).getKindAsContainer().getSchemaTypes();
        for (int i = helper.getDiscriminator(); i > 0; i--) {
            members.next();
        }
        String name = ((SchemaType) members.next()).getQName().getLocalPart();
        // The member's local name is mapped to its case label in the union type code. The label
        // text must parse as the discriminator's type below, or a NumberFormatException reaches
        // writeChoice, which wraps it.
        String label = CorbaUtils.getUnionLabel(tcTracker.tc, name);
        // written by the writer of the discriminator's type; an enum label is written as an enum
        switch (tcTracker.getTypeCode().kind().value()) {
        case TCKind._tk_short:
            writeShort(Utils.EMPTY_QNAME, Short.valueOf(label));
            break;
        case TCKind._tk_ushort:
            writeUShort(Utils.EMPTY_QNAME, Integer.valueOf(label));
            break;
        case TCKind._tk_ulong:
            writeUInt(Utils.EMPTY_QNAME, Long.valueOf(label));
            break;
        case TCKind._tk_boolean:
            // Boolean.valueOf gives true only for the text true, ignoring case; any other label
            // writes false.
            writeBoolean(Utils.EMPTY_QNAME, Boolean.valueOf(label));
            break;
        case TCKind._tk_char:
            // No char writer exists here, so the first character of the label is written and the
            // tracker advanced directly.
            stream.write_char(label.charAt(0));
            tcTracker.track();
            break;
        case TCKind._tk_longlong:
            writeLong(Utils.EMPTY_QNAME, Long.valueOf(label));
            break;
        case TCKind._tk_ulonglong:
            writeULong(Utils.EMPTY_QNAME, new BigInteger(label));
            break;
        case TCKind._tk_enum:
            // writeString sees the enum type code and writes the label as its enum index.
            writeString(Utils.EMPTY_QNAME, label);
            break;
        default:
            // Any other kind, such as a CORBA long, is written as a 32-bit int.
            writeInt(Utils.EMPTY_QNAME, Integer.valueOf(label));
        }
        return label;
    }

    public void writeSoapEncArray(QName qname, 
				  Class cls, 
				  Object val, 
				  ComplexType st) throws WriteException {
        throw new WriteException("Not yet implemented");
    }

    public void writeComplexContent(QName qname, 
				    Class cls, 
				    Object val, 
				    ComplexType st) throws WriteException {
	ComplexContentTypeHandler helper = new ComplexContentTypeHandler(cls,
									 st,
									 factory);
	helper.setObject(val);	
	writeComplexContent(helper);	
    }

    /**
     * Writes every attribute, then the content, then advances the current tracker once; no nested
     * tracker is made here.
     */
    public void writeComplexContent(ComplexContentTypeHandler helper) throws WriteException {
	helper.writeAllAttributes(this);
	helper.write(this);
	tcTracker.track();
    }

    public void writeNillable(QName qname, 
			      Class cls, 
			      Object val, 
			      SchemaType st) throws WriteException {
	NillableHandler handler = new NillableHandler(cls,
						st,
						qname,
						factory);
	handler.setObject(val);
	writeNillable(handler);
    }

    /**
     * The flag is written straight to the stream with no tracker step; the value, if any, follows
     * through the handler.
     */
    public void writeNillable(NillableHandler handler) throws WriteException {
        Object val = null;
        try {
            val = handler.getObject();
        } catch (ReadException e) {
            // A ReadException from the handler is reported with the element's QName.
            throw new WriteException("Could not get the object for the nillable type: " + handler.getQName());
        }

        // presence flag precedes the value
        if (val == null) {
            stream.write_boolean(false);
        } else {
            stream.write_boolean(true);
        }

        if (val != null) {
            handler.write(handler.getQName(), this);
        }
    }


    public void writeElement(QName qname, 
			     Class cls, 
			     Object val, 
			     Element element) throws WriteException {

	ElementListHandler helper = null;
	// maxOccurs is compared as text: anything other than "1", such as "unbounded" or "3", takes
	// the repeated path.
	if (!element.getMaxOccurs().equals("1")) {
	    helper = new ElementListHandler(cls,
					    element,
					    factory);
	} else if (!element.getMinOccurs().equals("0")) { 
	    if (element.isNullable()) {
		writeNillable(qname,cls,val,element.getDef());
		return;
	    } else {
		if (val == null) {
		    throw new WriteException("No data to write for the element " +
					     element.getQName() + "(minOccurs != 0)");
		}
		write(qname,cls,val,element.getDef());
		return;
	    }
	} else {
	    // Reached for minOccurs "0" with maxOccurs "1": the optional element goes through the
	    // element-list path like repeated ones, so a count precedes it.
	    helper = new SingleElementListHandler(cls,
						  element,
						  factory);
	}
	helper.setObject(val);
	writeElementList(helper);	
    }

    public void writeSimpleContent(QName qname, 
				   Class cls, 
				   Object val, 
				   ComplexType st) throws WriteException {
	SimpleContentTypeHandler helper = new SimpleContentTypeHandler(cls,
								       st,
								       factory);
	helper.setObject(val);	
	writeSimpleContent(helper);
    }

    /**
     * Attributes first, then the content, then one tracker step for the whole value.
     */
    public void writeSimpleContent(SimpleContentTypeHandler helper) throws WriteException {
	helper.writeAttributes(this);
	helper.write(this);
	tcTracker.track();
    }

    public void writeAnyType(QName qname, 
			     Class cls, 
			     Object val, 
			     SchemaType st) throws WriteException {
	AnyTypeHandler helper = new AnyTypeHandler(cls,
						   st,
						   factory);
	helper.setObject(val);
	// The any-type handler writes under the element's QName, and the tracker is advanced once
	// after it.
	helper.write(qname,this);
	tcTracker.track();
    }

    public void writeAny(QName qname, 
			 Class cls, 
			 Object val, 
			 SchemaType st) throws WriteException {
        throw new WriteException("Not yet implemented");
    }

    public SchemaType getDerivedSchemaType(Object val) throws WriteException {
	// Finds the schema type for the runtime value through the shared factory.
	return TypeUtils.getSchemaType(val, factory);
    }

    public void writeElementList(TypeHandler handler) throws WriteException {
        ElementListHandler listHandler = (ElementListHandler)handler;
        int size = listHandler.getSize();
        // The count goes through writeUInt, so it is checked for enum and advances the tracker, once
        // for the whole list. writeSequenceList and writeSimpleList write their counts straight to
        // the stream without a tracker step.
        TypeCodeTracker oldTCTracker = tcTracker;
        try {
            // Read before writeUInt advances the tracker, so tc is the sequence type itself.
            TypeCode tc = tcTracker.getTypeCode();
            writeUInt(listHandler.getQName(),new Long(size));
            // the items are written against the element type of the sequence
            tcTracker = new TypeCodeTracker(CorbaUtils.getContentTypeCode(tc));
        } catch (WriteException e) {
            // A WriteException from writeUInt passes through unchanged; only other exceptions are
            // wrapped.
            throw e;
        } catch (Exception e) {
            throw new WriteException(e);
        }
        for ( int i = 0 ; i < size ; i++ ) {
            listHandler.writeElement(i,this);
        }
        // The outer tracker comes back as it was after the count; the items do not move it.
        tcTracker = oldTCTracker;
    }

    /**
     * The ulong count goes straight to the stream, then each item is written through the handler's
     * writeType.
     */
    public void writeSequenceList(TypeHandler handler) throws WriteException {
	SequenceTypeListHandler listHandler = (SequenceTypeListHandler)handler;
	int size = listHandler.getSize();
	stream.write_ulong(size);
	for (int i=0; i<size; i++) {
	    listHandler.writeType(i,this);
	}	
    }

    /**
     * Same layout: a ulong count, then each item through writeItem.
     */
    public void writeSimpleList(TypeHandler handler) throws WriteException {
	SimpleTypeListHandler listHandler = (SimpleTypeListHandler)handler;
	int size = listHandler.getSize();
	stream.write_ulong(size);
	for (int i=0; i<size; i++) {
	    listHandler.writeItem(i,this);
	}
    }

    /**
     * Routes a handler to its writer by handler type. The any-type and simple-union handlers write
     * themselves directly here, without the extra tracker step that writeAnyType and
     * writeSimpleUnion add.
     */
    public void write(TypeHandler helper) throws WriteException {
	if (helper.getHandlerType() == PartTypes.SEQUENCE) {
	    writeSequence((SequenceTypeHandler)helper);
	} else if (helper.getHandlerType() == PartTypes.ELEMENT_LIST) {
	    writeElementList(helper);
	} else if (helper.getHandlerType() == PartTypes.ALL) {
	    writeAll((AllTypeHandler)helper);
	} else if (helper.getHandlerType() == PartTypes.SEQUENCE_TYPE_LIST) {
	    writeSequenceList(helper);
	} else if (helper.getHandlerType() == PartTypes.CHOICE) {
	    writeChoice((ChoiceTypeHandler)helper);
	} else if (helper.getHandlerType() == PartTypes.SIMPLECONTENT) {
	    writeSimpleContent((SimpleContentTypeHandler)helper);
        } else if (helper.getHandlerType() == PartTypes.COMPLEXCONTENT) {
	    writeComplexContent((ComplexContentTypeHandler)helper);
        } else if (helper.getHandlerType() == PartTypes.ANYTYPE) {
	    helper.write(Utils.EMPTY_QNAME,this);
        } else if (helper.getHandlerType() == PartTypes.SIMPLE) {
            writeSimple((SimpleTypeHandler)helper);
        } else if (helper.getHandlerType() == PartTypes.SIMPLETYPE_LIST) {
            writeSimpleList(helper);
        } else if (helper.getHandlerType() == PartTypes.SIMPLETYPE_UNION) {
            helper.write(this);
        } else if (helper.getHandlerType() == PartTypes.NILLABLE) {
            writeNillable((NillableHandler)helper);
        } else if (helper.getHandlerType() == PartTypes.EXCEPTION) {
            // An exception value starts with the repository id of its type code, written as a
            // string, before the handler writes its members.
            try {
                writeString(Utils.EMPTY_QNAME,tcTracker.getTypeCode().id());
            } catch (Exception e) {
                throw new WriteException(e);
            }
            helper.write(this);
        }
        else {
            // Any handler type not listed here ends with a WriteException.
            throw new WriteException("Not yet implemented");
	}
    }

    public void writePart(QName partQName,
            Class partType,
            SchemaType partSchemaType,
            Object part) throws WriteException {

        // A part that is already a TypeHandler is dispatched by handler type. Anything else,
        // including null, goes through the inherited write with the part's class and schema type.
        if (part != null && part instanceof TypeHandler) {
            write((TypeHandler)part);
        } else {
            write(partQName,partType,part,partSchemaType);
        }
    }
}
