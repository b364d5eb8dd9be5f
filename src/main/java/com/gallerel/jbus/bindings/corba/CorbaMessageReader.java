/*
 * Reads a CORBA CDR input stream and turns its values into the Java values the jbus runtime
 * expects for XML schema types. A TypeCodeTracker, started from the streamable's type code,
 * travels alongside the stream. Each primitive reader first asks isEnum(): if the current type
 * code is an enum, it reads the ordinal, maps it to a member label and parses that label.
 * Otherwise it reads the CDR primitive and then calls track. Compound readers (all, sequence,
 * choice, element lists) save the tracker, install one for the nested type code, let a type
 * handler call back into this reader for each member, then restore the outer tracker and track it
 * once. read(TypeHandler) dispatches on the handler's type, and MARSHAL and other failures are
 * rethrown as ReadException.
 */
package com.gallerel.jbus.bindings.corba;

import com.gallerel.common.util.QName;
import com.gallerel.corba.art.cdr.InStreamImpl;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.runtime.MessageReader;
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
import com.gallerel.jbus.types.SubstitutionGroupHandler;
import com.gallerel.jbus.types.TypeHandler;
import com.gallerel.jbus.util.DateTimeConverter;
import com.gallerel.jbus.util.Utils;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.schema.SimpleType;
import com.gallerel.webservices.wsdl.util.W3CConstants;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.portable.InputStream;
import org.omg.TimeBase.UtcT;

/**
 * Holds its read position in mutable fields: stream, plus tcTracker, which nested reads swap out
 * and put back. One instance therefore follows one stream through one top-level read at a time.
 */
public class CorbaMessageReader extends MessageReader
{

    /**
     * The tracker starts at the streamable's own _type() type code, so the first value read is
     * checked against the top-level CORBA type, while model and factory come from the same
     * streamable.
     */
    public CorbaMessageReader(CorbaWSDLStreamable streamable, InputStream istream)
    {
        model = streamable.getModel();
        stream = istream;
        factory = streamable.getSchemaTypeFactory();
        tcTracker = new TypeCodeTracker(streamable._type());
    }

    /**
     * Boolean.valueOf on an enum label gives true only for "true" in any case; every other label
     * gives false. The non-enum path hands the value to track, as readInt, readULong and
     * readUShort do, while most other readers call track() with no argument.
     */
    public Boolean readBoolean(QName name)
        throws ReadException
    {
        try
        {
            Boolean value = null;
            if(isEnum())
                value = Boolean.valueOf(readEnumLabel());
            else
            {
                value = stream.read_boolean();
                tcTracker.track(value);
            }
            return value;
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    /**
     * Reads a CDR long, which is 32 bits and matches xs:int. An enum label is parsed with
     * Integer.valueOf, and the NumberFormatException from a non-numeric label is not a MARSHAL, so
     * it passes out of this method unwrapped.
     */
    public Integer readInt(QName name)
        throws ReadException
    {
        try
        {
            Integer value = null;
            if(isEnum())
                value = Integer.valueOf(readEnumLabel());
            else
            {
                value = new Integer(stream.read_long());
                tcTracker.track(value);
            }
            return value;
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    /**
     * An enum label is returned as the string itself, with no parsing, so any enum can be read as
     * a string.
     */
    public String readString(QName name)
        throws ReadException
    {
        try
        {
            String value;
            if(isEnum())
            {
                value = readEnumLabel();
            } else
            {
                value = stream.read_string();
                tcTracker.track();
            }
            return value;
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    public Float readFloat(QName name)
        throws ReadException
    {
        try
        {
            Float value = null;
            if(isEnum())
                value = Float.valueOf(readEnumLabel());
            else
            {
                value = new Float(stream.read_float());
                tcTracker.track();
            }
            return value;
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    public Double readDouble(QName name)
        throws ReadException
    {
        try
        {
            Double value = null;
            if(isEnum())
                value = Double.valueOf(readEnumLabel());
            else
            {
                value = new Double(stream.read_double());
                tcTracker.track();
            }
            return value;
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    /**
     * xs:long maps to CDR longlong, a signed 64-bit value.
     */
    public Long readLong(QName name)
        throws ReadException
    {
        try
        {
            Long value = null;
            if(isEnum())
                value = Long.valueOf(readEnumLabel());
            else
            {
                value = new Long(stream.read_longlong());
                tcTracker.track();
            }
            return value;
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    public Short readShort(QName name)
        throws ReadException
    {
        try
        {
            Short value = null;
            if(isEnum())
                value = Short.valueOf(readEnumLabel());
            else
            {
                value = new Short(stream.read_short());
                tcTracker.track();
            }
            return value;
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    public Byte readByte(QName name)
        throws ReadException
    {
        try
        {
            Byte value = null;
            if(isEnum())
                value = Byte.valueOf(readEnumLabel());
            else
            {
                value = new Byte((byte)stream.read_char());
                tcTracker.track();
            }
            return value;
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    public byte[] readBase64Binary(QName name)
        throws ReadException
    {
        return readOctetSequence(name);
    }

    public byte[] readHexBinary(QName name)
        throws ReadException
    {
        return readOctetSequence(name);
    }

    /**
     * Both base64Binary and hexBinary arrive as a CDR octet sequence: a ulong length followed by
     * that many octets. An enum label is turned into bytes with the platform default charset.
     */
    public byte[] readOctetSequence(QName name)
        throws ReadException
    {
        try
        {
            byte contents[] = null;
            if(isEnum())
                contents = readEnumLabel().getBytes();
            else
            {
                int len = stream.read_ulong();
                // read_ulong returns a Java int, so lengths above 2147483647 come back negative
                // and are rejected here. The message shows the unsigned value, e.g. 0xFFFFFFFF
                // prints as 4294967295.
                if(len < 0)
                    throw new ReadException("Invalid octet sequence length: " + (len & 0xffffffffL));
                // The initial buffer is capped at 8192 bytes, so a large declared length does not
                // allocate its full size before any octet is actually read; the buffer grows as
                // bytes arrive one by one.
                ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
                for(int i = 0; i < len; i++)
                    out.write(stream.read_octet());

                contents = out.toByteArray();
                tcTracker.track();
            }
            return contents;
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    /**
     * The value comes from a signed 64-bit longlong, so it stays within the range of long even
     * though BigInteger could hold more.
     */
    public BigInteger readInteger(QName name)
        throws ReadException
    {
        try
        {
            BigInteger value = null;
            if(isEnum())
                value = new BigInteger(readEnumLabel());
            else
            {
                value = BigInteger.valueOf(stream.read_longlong());
                tcTracker.track();
            }
            return value;
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    /**
     * read_ulonglong returns a signed long. Long.toUnsignedString reinterprets its bits, so -1
     * becomes 18446744073709551615 before the BigInteger is built.
     */
    public BigInteger readPositiveInteger(QName name)
        throws ReadException
    {
        try
        {
            BigInteger value = null;
            if(isEnum())
                value = new BigInteger(readEnumLabel());
            else
            {
                value = new BigInteger(Long.toUnsignedString(stream.read_ulonglong()));
                tcTracker.track();
            }
            return value;
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    /**
     * Reads a signed longlong, the same way as readInteger; the sign the schema type names is not
     * checked here.
     */
    public BigInteger readNonPositiveInteger(QName name)
        throws ReadException
    {
        try
        {
            BigInteger value = null;
            if(isEnum())
                value = new BigInteger(readEnumLabel());
            else
            {
                value = BigInteger.valueOf(stream.read_longlong());
                tcTracker.track();
            }
            return value;
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    /**
     * Reads a signed longlong, as readInteger does, and returns whatever sign the wire value has.
     */
    public BigInteger readNegativeInteger(QName name)
        throws ReadException
    {
        try
        {
            BigInteger value = null;
            if(isEnum())
                value = new BigInteger(readEnumLabel());
            else
            {
                value = BigInteger.valueOf(stream.read_longlong());
                tcTracker.track();
            }
            return value;
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    /**
     * Unsigned 64-bit read, converted the same way as in readPositiveInteger.
     */
    public BigInteger readNonNegativeInteger(QName name)
        throws ReadException
    {
        try
        {
            BigInteger value = null;
            if(isEnum())
                value = new BigInteger(readEnumLabel());
            else
            {
                value = new BigInteger(Long.toUnsignedString(stream.read_ulonglong()));
                tcTracker.track();
            }
            return value;
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    /**
     * xs:unsignedLong arrives as a CDR ulonglong and goes through the same unsigned conversion;
     * the resulting BigInteger is handed to track.
     */
    public BigInteger readULong(QName qname)
        throws ReadException
    {
        try
        {
            BigInteger value = null;
            if(isEnum())
                value = new BigInteger(readEnumLabel());
            else
            {
                value = new BigInteger(Long.toUnsignedString(stream.read_ulonglong()));
                tcTracker.track(value);
            }
            return value;
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    public Long readUInt(QName qname)
        throws ReadException
    {
        try
        {
            Long value = null;
            if(isEnum())
                value = Long.valueOf(readEnumLabel());
            else
            {
                // The mask widens the signed int without sign extension, e.g. -1 becomes
                // 4294967295L.
                value = new Long(stream.read_ulong() & 0xffffffffL);
                tcTracker.track();
            }
            return value;
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    public Integer readUShort(QName qname)
        throws ReadException
    {
        try
        {
            Integer value = null;
            if(isEnum())
                value = Integer.valueOf(readEnumLabel());
            else
            {
                // Masking with 0xffff undoes sign extension of the short, e.g. (short) -1 becomes
                // 65535.
                value = new Integer(stream.read_ushort() & 0xffff);
                tcTracker.track(value);
            }
            return value;
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    public Short readUByte(QName name)
        throws ReadException
    {
        try
        {
            Short value = null;
            if(isEnum())
                value = Short.valueOf(readEnumLabel());
            else
            {
                // Masking with 0xff turns the signed octet into 0 to 255, e.g. (byte) -56 becomes
                // 200, which fits in a Short.
                value = new Short((short)(stream.read_octet() & 0xff));
                tcTracker.track();
            }
            return value;
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    /**
     * Every Exception is caught here, not just MARSHAL, so a ClassCastException from the stream
     * cast or an error from read_fixed also comes out as ReadException.
     */
    public BigDecimal readDecimal(QName name)
        throws ReadException
    {
        try
        {
            BigDecimal value = null;
            if(isEnum())
                value = new BigDecimal(readEnumLabel());
            else
            {
                // the ART stream can read a fixed value against its type code
                value = ((InStreamImpl)stream).read_fixed(tcTracker.getTypeCode());
                tcTracker.track();
            }
            return value;
        }
        catch(Exception e)
        {
            throw new ReadException(e);
        }
    }

    /**
     * The string is split at its last colon, and the part before it becomes the first QName
     * constructor argument, the namespace URI. For example "a:b:c" gives namespace "a:b" and local
     * part "c", while "c" alone gives an empty namespace.
     */
    public javax.xml.namespace.QName readQName(QName name)
        throws ReadException
    {
        String value = readString(name);
        int sep = value.lastIndexOf(":");
        return sep != -1 ? new javax.xml.namespace.QName(value.substring(0, sep), value.substring(sep + 1)) : new javax.xml.namespace.QName("", value);
    }

    /**
     * A URISyntaxException from the string is rethrown as ReadException; stream errors are already
     * wrapped by readString.
     */
    public URI readAnyURI(QName name)
        throws ReadException
    {
        try
        {
            return new URI(readString(name));
        }
        catch(URISyntaxException e)
        {
            throw new ReadException(e);
        }
    }

    /**
     * This and the other string-derived schema types below are read as plain CDR strings, with no
     * whitespace or lexical checks applied.
     */
    public String readNormalizedString(QName name)
        throws ReadException
    {
        return readString(name);
    }

    public String readToken(QName name)
        throws ReadException
    {
        return readString(name);
    }

    public String readLanguage(QName name)
        throws ReadException
    {
        return readString(name);
    }

    public String readNMToken(QName name)
        throws ReadException
    {
        return readString(name);
    }

    /**
     * No CDR mapping is provided for NMTOKENS, so this method throws ReadException every time it
     * is called.
     */
    public Object readNMTokens(QName name)
        throws ReadException
    {
        throw new ReadException("Not yet implemented");
    }

    public String readName(QName name)
        throws ReadException
    {
        return readString(name);
    }

    public String readNCName(QName name)
        throws ReadException
    {
        return readString(name);
    }

    public String readID(QName name)
        throws ReadException
    {
        return readString(name);
    }

    /**
     * xs:date and xs:time travel as strings. The constant chosen depends on whether suggestedClass
     * is a Calendar type, e.g. GregorianCalendar gives DATE or TIME, and java.util.Date gives
     * DATE2 or TIME2. Every other typeName is read as a TimeBase UtcT structure.
     */
    public Object readDateTime(QName name, Class suggestedClass, QName typeName)
        throws ReadException
    {
        boolean isCalendarClass = Calendar.class.isAssignableFrom(suggestedClass);
        int dateType = -1;
        if(typeName.equals(W3CConstants.NT_SCHEMA_DATE))
        {
            if(isCalendarClass)
                dateType = PartTypes.DATE;
            else
                dateType = PartTypes.DATE2;
        } else
        if(typeName.equals(W3CConstants.NT_SCHEMA_TIME))
            if(isCalendarClass)
                dateType = PartTypes.TIME;
            else
                dateType = PartTypes.TIME2;
        // For xs:date and xs:time, control returns from this block; only other type names go on to
        // the enum or UtcT reads below.
        if(dateType != -1)
        {
            String s = readString(name);
            if(isCalendarClass)
                return DateTimeConverter.calendarFromString(s, dateType);
            else
                return DateTimeConverter.dateFromString(s, dateType);
        }
        Object result = null;
        if(isEnum())
        {
            String value = readEnumLabel();
            if(isCalendarClass)
                result = DateTimeConverter.calendarFromString(value, dateType);
            else
                result = DateTimeConverter.dateFromString(value, dateType);
        } else
        {
            // The four UtcT fields are read in the order the struct declares them (time, inacclo,
            // inacchi, tdf). Each one is tracked, so the tracker advances member by member through
            // the struct.
            UtcT utcTime = new UtcT();
            utcTime.time = stream.read_ulonglong();
            tcTracker.track();
            utcTime.inacclo = stream.read_ulong();
            tcTracker.track();
            utcTime.inacchi = stream.read_ushort();
            tcTracker.track();
            utcTime.tdf = stream.read_short();
            tcTracker.track();
            result = CorbaUtils.convertTimeBaseUtcToDateTime(utcTime, suggestedClass);
        }
        return result;
    }

    /**
     * The handler reads its content through callbacks into this reader; only afterwards is the
     * enclosing value tracked, once.
     */
    public Object readAnyType(QName name, Class suggestedClass, SchemaType type)
        throws ReadException
    {
        AnyTypeHandler handler = new AnyTypeHandler(suggestedClass, type, factory);
        handler.read(name, this);
        tcTracker.track();
        return handler.getObject();
    }

    /**
     * Throws ReadException every time, as readSoapEncArray and getXSIType also do.
     */
    public Object readAny(QName name, Class suggestedClass, SchemaType type)
        throws ReadException
    {
        throw new ReadException("Not yet implemented");
    }

    public Object readSimple(QName name, Class suggestedClass, SimpleType type)
        throws ReadException
    {
        return readSimple(new SimpleTypeHandler(suggestedClass, name, type, factory));
    }

    /**
     * Every primitive reader calls this first, so an enum type code on the wire takes precedence
     * over the schema type being read. Any failure in looking up the type code or its kind becomes
     * a ReadException.
     */
    public boolean isEnum()
        throws ReadException
    {
        try
        {
            return tcTracker.getTypeCode().kind().value() == TCKind._tk_enum;
        }
        catch(Exception e)
        {
            throw new ReadException(e);
        }
    }

    /**
     * CDR sends an enum as its ulong ordinal, and member_name maps that ordinal to the label;
     * ordinal 2 in {RED, GREEN, BLUE} gives "BLUE". An ordinal out of range makes member_name
     * throw Bounds, which is wrapped here.
     */
    public String readEnumLabel()
        throws ReadException
    {
        try
        {
            int value = stream.read_ulong();
            String label = tcTracker.getTypeCode().member_name(value);
            tcTracker.track();
            return label;
        }
        catch(Exception e)
        {
            throw new ReadException(e);
        }
    }

    public Object readSimple(SimpleTypeHandler handler)
        throws ReadException
    {
        handler.read(this);
        return handler.getObject();
    }

    /**
     * track is called here, before readSimpleList(handler) reads the length and the items.
     */
    public Object readSimpleList(QName name, Class suggestedClass, SimpleType simpleType)
        throws ReadException
    {
        SimpleTypeListHandler handler = new SimpleTypeListHandler(suggestedClass, simpleType, factory);
        tcTracker.track();
        return readSimpleList(handler);
    }

    public Object readSimpleUnion(QName name, Class suggestedClass, SimpleType simpleType)
        throws ReadException
    {
        return readSimpleUnion(new SimpleTypeUnionHandler(suggestedClass, simpleType, factory));
    }

    /**
     * The union handler reads its value through callbacks, and the tracker is advanced once after
     * it finishes.
     */
    public Object readSimpleUnion(SimpleTypeUnionHandler handler)
        throws ReadException
    {
        handler.read(this);
        tcTracker.track();
        return handler.getObject();
    }

    public Object readAll(QName name, Class suggestedClass, ComplexType ct)
        throws ReadException
    {
        return readAll(new AllTypeHandler(suggestedClass, ct, factory));
    }

    /**
     * A CORBA struct is read with a fresh tracker for its own type code, marked as inside a
     * struct. The outer tracker is restored and tracked once afterwards, so the outer reader moves
     * past the whole struct. If a step throws, tcTracker keeps the nested tracker.
     */
    public Object readAll(AllTypeHandler handler)
        throws ReadException
    {
        try
        {
            TypeCodeTracker oldTC = tcTracker;
            TypeCode resolvedTC = tcTracker.getTypeCode();
            tcTracker = new TypeCodeTracker(resolvedTC);
            tcTracker.setInsideStruct(true);
            handler.readAttributes(this);
            int memberCount = resolvedTC.member_count();
            // Only the last getMemberCount() struct members go to the handler by name. For
            // example, with 5 struct members and a handler count of 3, members 2, 3 and 4 are
            // read, after readAttributes has had the chance to consume the ones before them.
            int index = memberCount - handler.getMemberCount();
            for(int i = index; i < memberCount; i++)
                handler.read(new QName("", resolvedTC.member_name(i)), this);

            tcTracker = oldTC;
            tcTracker.track();
            return handler.getObject();
        }
        catch(Exception e)
        {
            throw new ReadException(e);
        }
    }

    public Object readSequence(QName name, Class suggestedClass, ComplexType ct)
        throws ReadException
    {
        return readSequence(new SequenceTypeHandler(suggestedClass, ct, factory));
    }

    /**
     * Follows the same save, replace and restore pattern as readAll, but the handler decides which
     * members to read instead of member names coming from the type code.
     */
    public Object readSequence(SequenceTypeHandler handler)
        throws ReadException
    {
        try
        {
            TypeCodeTracker oldTC = tcTracker;
            TypeCode resolvedTC = tcTracker.getTypeCode();
            tcTracker = new TypeCodeTracker(resolvedTC);
            // Only struct, void and exception type codes get the inside-struct flag; any other
            // kind, such as a sequence type code, leaves it unset on the new tracker.
            if(resolvedTC.kind().value() == TCKind._tk_struct || resolvedTC.kind().value() == TCKind._tk_void || resolvedTC.kind().value() == TCKind._tk_except)
            {
                tcTracker.setInsideStruct(true);
            }
            handler.readAttributes(this);
            handler.read(this);
            tcTracker = oldTC;
            tcTracker.track();
            return handler.getObject();
        }
        catch(Exception e)
        {
            throw new ReadException(e);
        }
    }

    public Object readChoice(QName name, Class suggestedClass, ComplexType choice)
        throws ReadException
    {
        return readChoice(new ChoiceTypeHandler(suggestedClass, choice, factory));
    }

    /**
     * A schema choice is read as a CORBA union: first the discriminator, then the one member it
     * selects. Each gets its own tracker, and the outer tracker is restored and tracked once at
     * the end.
     */
    public Object readChoice(ChoiceTypeHandler handler)
        throws ReadException
    {
        try
        {
            TypeCodeTracker oldTC = tcTracker;
            tcTracker = new TypeCodeTracker(tcTracker.getTypeCode());
            tcTracker.setInsideUnion(true);
            handler.readAttributes(this);
            // the discriminator names the member that follows it
            TypeCode disTC = tcTracker.getTypeCode();
            Object discriminator = getDiscriminatorValue(disTC);
            tcTracker.track(discriminator);
            // For an enum discriminator, getDiscriminatorValue returns a Long ordinal, which is
            // turned into the member label; ordinal 1 of {A, B} gives "B". Any other kind uses
            // toString, so Integer 3 gives "3" and Boolean true gives "true".
            String label = disTC.kind().value() == TCKind._tk_enum ? disTC.member_name(((Long) discriminator).intValue()) : discriminator.toString();
            // The union type code is taken from the tracker's tc field and used both to find the
            // member matching the label and to get that member's name and type.
            TypeCode union = tcTracker.tc;
            int member = CorbaUtils.getUnionMember(union, label);
            // the member is read against its own type
            tcTracker = new TypeCodeTracker(union.member_type(member));
            handler.read(new QName("", union.member_name(member)), this);
            tcTracker = oldTC;
            tcTracker.track();
            return handler.getObject();
        }
        catch(Exception e)
        {
            throw new ReadException(e);
        }
    }

    public Object readSoapEncArray(QName name, Class suggestedClass, ComplexType complexType)
        throws ReadException
    {
        throw new ReadException("Not yet implemented");
    }

    public Object readComplexContent(QName name, Class suggestedClass, ComplexType type)
        throws ReadException
    {
        return readComplexContent(new ComplexContentTypeHandler(suggestedClass, type, factory));
    }

    /**
     * All attributes are read before the content, and the tracker is advanced once for the whole
     * value.
     */
    public Object readComplexContent(ComplexContentTypeHandler handler)
        throws ReadException
    {
        handler.readAllAttributes(this);
        handler.read(this);
        tcTracker.track();
        return handler.getObject();
    }

    public Object readNillable(QName name, Class suggestedClass, SchemaType schemaType)
        throws ReadException
    {
        return readNillable(new NillableHandler(suggestedClass, schemaType, name, factory));
    }

    /**
     * A nillable value travels as a union with a boolean discriminator. On true, the value follows
     * and is read under the handler's QName; on false, null is returned and nothing more is read.
     * A discriminator of another kind fails the Boolean cast, and that failure is wrapped.
     */
    public Object readNillable(NillableHandler handler)
        throws ReadException
    {
        try
        {
            boolean isSet = ((Boolean)getDiscriminatorValue(tcTracker.getTypeCode().discriminator_type())).booleanValue();
            Object value = null;
            if(isSet)
            {
                handler.read(handler.getQName(), this);
                value = handler.getObject();
            }
            return value;
        }
        catch(Exception e)
        {
            throw new ReadException(e);
        }
    }

    /**
     * Maps each allowed discriminator kind to a boxed value, widening unsigned kinds so they never
     * appear negative: ushort gives Integer, ulong and enum give Long, and ulonglong gives
     * BigInteger. Any other kind throws with the type code's repository id, and a BadKind from
     * id() or kind() is wrapped.
     */
    private Object getDiscriminatorValue(TypeCode disTC)
        throws ReadException
    {
        try
        {
            switch(disTC.kind().value())
            {
            case TCKind._tk_short:
                return new Short(stream.read_short());

            case TCKind._tk_long:
                return new Integer(stream.read_long());

            case TCKind._tk_ushort:
                return new Integer(stream.read_ushort() & 0xffff);

            case TCKind._tk_enum:
            case TCKind._tk_ulong:
                return new Long(stream.read_ulong() & 0xffffffffL);

            case TCKind._tk_boolean:
                return new Boolean(stream.read_boolean());

            case TCKind._tk_char:
                return new Character(stream.read_char());

            case TCKind._tk_longlong:
                return new Long(stream.read_longlong());

            case TCKind._tk_ulonglong:
                return new BigInteger(Long.toUnsignedString(stream.read_ulonglong()));
            }
            throw new ReadException("Couldn't read discriminator with id :" + disTC.id());
        }
        catch(BadKind e)
        {
            throw new ReadException(e);
        }
    }

    /**
     * The handler is asked for its substitutable member at index 0, and the tracker is advanced
     * once afterwards.
     */
    public Object readSubstitution(QName name, Class suggestedClass, SchemaType schemaType)
        throws ReadException
    {
        SubstitutionGroupHandler handler = new SubstitutionGroupHandler(suggestedClass, (Element)schemaType, factory);
        handler.readSubstitutableMember(0, name, this);
        tcTracker.track();
        return handler.getObject();
    }

    /**
     * The element's occurs strings pick how it is read. A maxOccurs other than "1" (for example
     * "unbounded") gives a list. maxOccurs "1" with minOccurs other than "0" is read once, as a
     * substitution, a nillable or a plain value. minOccurs "0" with maxOccurs "1" is read as a
     * list of zero or one item.
     */
    public Object readElement(QName name, Class suggestedClass, Element element)
        throws ReadException
    {
        ElementListHandler elh;
        if(!element.getMaxOccurs().equals("1"))
            elh = new ElementListHandler(suggestedClass, element, factory);
        else
        if(!element.getMinOccurs().equals("0"))
        {
            if(element.hasSubstituteElements())
                return readSubstitution(name, suggestedClass, element);
            if(element.isNullable())
                return readNillable(name, suggestedClass, element.getDef());
            else
                return read(name, suggestedClass, element.getDef());
        } else
        {
            elh = new SingleElementListHandler(suggestedClass, element, factory);
        }
        return readElementList(elh);
    }

    /**
     * The inside-simple-content flag is set on the current tracker; unlike readAll, no new tracker
     * is created.
     */
    public Object readSimpleContent(QName name, Class suggestedClass, ComplexType type)
        throws ReadException
    {
        SimpleContentTypeHandler handler = new SimpleContentTypeHandler(suggestedClass, type, factory);
        tcTracker.setInsideSimpleContent(true);
        return readSimpleContent(handler);
    }

    public Object readSimpleContent(SimpleContentTypeHandler handler)
        throws ReadException
    {
        handler.readAttributes(this);
        handler.read(this);
        tcTracker.track();
        return handler.getObject();
    }

    public QName getXSIType()
        throws ReadException
    {
        throw new ReadException("Not yet implemented");
    }

    /**
     * The list is length-prefixed like a CDR sequence, and each item is read against the
     * sequence's content type code. A ReadException from an item passes through as is, while
     * anything else is wrapped. A length read as negative runs no items.
     */
    public Object readElementList(TypeHandler handler)
        throws ReadException
    {
        try
        {
            ElementListHandler listHandler = (ElementListHandler)handler;
            int len = stream.read_ulong();
            // the items are read against the element type of the sequence
            TypeCodeTracker oldTC = tcTracker;
            tcTracker = new TypeCodeTracker(CorbaUtils.getContentTypeCode(oldTC.getTypeCode()));
            for(int i = 0; i < len; i++)
                listHandler.readElement(i, this);
            tcTracker = oldTC;
            tcTracker.track();
            return listHandler.getObject();
        }
        catch(ReadException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new ReadException(e);
        }
    }

    /**
     * Unlike readElementList, this neither swaps nor advances the tracker: items are read against
     * the current tracker, and only MARSHAL is wrapped.
     */
    public Object readSequenceList(TypeHandler handler)
        throws ReadException
    {
        try
        {
            SequenceTypeListHandler listHandler = (SequenceTypeListHandler)handler;
            int len = stream.read_ulong();
            for(int i = 0; i < len; i++)
                listHandler.readType(i, this);

            return listHandler.getObject();
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    /**
     * Reads a length-prefixed list of simple items against the current tracker; the tracking is
     * done by the caller in readSimpleList(QName, ...).
     */
    public Object readSimpleList(TypeHandler handler)
        throws ReadException
    {
        try
        {
            SimpleTypeListHandler listHandler = (SimpleTypeListHandler)handler;
            int len = stream.read_ulong();
            for(int i = 0; i < len; i++)
                listHandler.readItem(i, this);

            return listHandler.getObject();
        }
        catch(MARSHAL e)
        {
            throw new ReadException(e);
        }
    }

    /**
     * Dispatches on the handler type. Most kinds return from their own reader, while ANYTYPE and
     * SUBSTITUTION_GROUP read in place and fall through to getObject. Any kind not listed, other
     * than EXCEPTION, throws ReadException.
     */
    public Object read(TypeHandler handler)
        throws ReadException
    {
        if(handler.getHandlerType() == PartTypes.SEQUENCE)
            return readSequence((SequenceTypeHandler)handler);
        if(handler.getHandlerType() == PartTypes.ELEMENT_LIST)
            return readElementList(handler);
        if(handler.getHandlerType() == PartTypes.ALL)
            return readAll((AllTypeHandler)handler);
        if(handler.getHandlerType() == PartTypes.SEQUENCE_TYPE_LIST)
            return readSequenceList(handler);
        if(handler.getHandlerType() == PartTypes.CHOICE)
            return readChoice((ChoiceTypeHandler)handler);
        if(handler.getHandlerType() == PartTypes.SIMPLECONTENT)
            return readSimpleContent((SimpleContentTypeHandler)handler);
        if(handler.getHandlerType() == PartTypes.COMPLEXCONTENT)
            return readComplexContent((ComplexContentTypeHandler)handler);
        if(handler.getHandlerType() == PartTypes.ANYTYPE)
        {
            handler.read(Utils.EMPTY_QNAME, this);
        } else
        {
            if(handler.getHandlerType() == PartTypes.SIMPLE)
                return readSimple((SimpleTypeHandler)handler);
            if(handler.getHandlerType() == PartTypes.SIMPLETYPE_LIST)
                return readSimpleList(handler);
            if(handler.getHandlerType() == PartTypes.SIMPLETYPE_UNION)
                return readSimpleUnion((SimpleTypeUnionHandler)handler);
            if(handler.getHandlerType() == PartTypes.SUBSTITUTION_GROUP)
            {
                ((SubstitutionGroupHandler)handler).readSubstitutableMember(0, Utils.EMPTY_QNAME, this);
            } else
            {
                if(handler.getHandlerType() == PartTypes.NILLABLE)
                    return readNillable((NillableHandler)handler);
                if(handler.getHandlerType() != PartTypes.EXCEPTION)
                    throw new ReadException("Not yet implemented");
                // A CORBA user exception body begins with its repository id string, which is read
                // and discarded here before the handler reads the members.
                readString(Utils.EMPTY_QNAME);
                handler.read(this);
            }
        }
        return handler.getObject();
    }

    public Object readPart(QName name, Class suggestedClass, SchemaType type, Object part)
        throws ReadException
    {
        // An existing TypeHandler passed as part is reused through the dispatcher; null or any
        // other object falls back to the inherited schema-type read.
        return part != null && (part instanceof TypeHandler) ? read((TypeHandler)part) : read(name, suggestedClass, type);
    }

    /**
     * CDR input that every read method consumes in order; it is shared across nested reads and
     * never replaced.
     */
    InputStream stream;
    Model model;
    SchemaTypeFactory factory;
    /**
     * Tracks the type code for the value being read. Compound reads replace it for nested values
     * and put the saved tracker back when they finish.
     */
    TypeCodeTracker tcTracker;
}
