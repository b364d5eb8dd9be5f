/*
 * Reads typed values from a message held by native code, implementing the jbus runtime
 * MessageReader contract. Each public read splits the caller's QName into namespace URI and local
 * part and forwards it to a private native method. Every such call also receives the opaque handle
 * cppMr and the reader's flags, so all calls on one instance share the same native state. Scalar
 * reads either box the native primitive or return the native object as is. Structured reads build
 * a handler from com.gallerel.jbus.types, let the native call fill it, and return
 * handler.getObject(). The all, sequence, choice and complex-content reads first check getXSIType
 * and may switch to readDerived.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.common.util.QName;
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
import com.gallerel.jbus.types.SubstitutionGroupHandler;
import com.gallerel.jbus.types.TypeHandler;
import com.gallerel.jbus.types.TypeUtils;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.schema.SimpleType;

import java.util.StringTokenizer;

/**
 * All flags are final and set only by the constructors, so one instance always reads in one mode
 * (attribute or element, simple-only or not, complete message or not). A different combination
 * needs a different instance.
 */
public class NativeMessageReader extends com.gallerel.jbus.runtime.MessageReader
{
    /**
     * Sentinel with an empty namespace and an empty local part. isDerivedRead treats an xsi:type
     * equal to it as no xsi:type at all, so the declared type is read as usual.
     */
    static final QName EMPTY_QNAME =
        new QName("", "");
    
    /**
     * Opaque native reader handle, passed unchanged as the first argument of every native call.
     * Nothing in this class alters or releases it.
     */
    final long cppMr;

    /**
     * When true, readAnyType, readAny, readAll, readSequence, readChoice, readSoapEncArray,
     * readComplexContent, readElement and readSimpleContent throw ReadException before any native
     * call. The scalar reads, readDateTime, readSimple, readSimpleList, readSimpleUnion and
     * readNillable instead forward it to native code.
     */
    final boolean isAttribute;

    /**
     * Forwarded to the scalar natives, and passed as simpleOnly to the list and union natives. In
     * readSimple it also decides whether the handler reads through this reader or native
     * readSimple is called.
     */
    final boolean isSimpleType;

    /**
     * Passed as the last argument of every native call. The four-argument constructor fixes it to
     * true.
     */
    final boolean isCompleteMsg;

    /**
     * Shared with every handler built here, and with TypeUtils.getSchemaType when readDerived
     * resolves an xsi:type.
     */
    final SchemaTypeFactory factory;

    /**
     * Builds a reader over a complete message: isCompleteMsg is set to true and the other flags
     * come from the arguments. The flag order differs from the five-argument constructor, where
     * isCompleteMsg comes first.
     */
    public NativeMessageReader(
        final long cppMr,
        final boolean isAttribute,
        final boolean isSimpleType,
        final SchemaTypeFactory factory)
    {
        this.cppMr = cppMr;
        this.isAttribute = isAttribute;
        this.isSimpleType = isSimpleType;
        this.isCompleteMsg = true;
        this.factory = factory;
    }

    /**
     * Same as the four-argument form, except that isCompleteMsg is supplied by the caller. All
     * three flags are booleans, so swapping two of them still compiles. Callers must keep the
     * order isCompleteMsg, isAttribute, isSimpleType.
     */
    public NativeMessageReader(
        final long cppMr,
        final boolean isCompleteMsg,
        final boolean isAttribute,
        final boolean isSimpleType,
        final SchemaTypeFactory factory)
    {
        this.cppMr = cppMr;
        this.isAttribute = isAttribute;
        this.isSimpleType = isSimpleType;
        this.isCompleteMsg = isCompleteMsg;
        this.factory = factory;
    }

    /**
     * Boxes the native boolean. Like every scalar read below, it passes all three flags unchanged.
     * A null name throws NullPointerException at getNamespaceURI, before any native call is made.
     */
    public Boolean readBoolean(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return new Boolean(readBoolean(cppMr,
                                       this.isAttribute,
                                       name.getNamespaceURI(),
                                       name.getLocalPart(),
                                       this.isSimpleType,
                                       this.isCompleteMsg));
    }

    public Integer readInt(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return new Integer(readInt(cppMr,
                                   this.isAttribute,
                                   name.getNamespaceURI(),
                                   name.getLocalPart(),
                                   this.isSimpleType,
                                   this.isCompleteMsg));
    }

    /**
     * Strings need no boxing, so the native result is returned directly.
     */
    public java.lang.String readString(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readString(cppMr,
                          this.isAttribute,
                          name.getNamespaceURI(),
                          name.getLocalPart(),
                          this.isSimpleType,
                          this.isCompleteMsg);
    }

    public Float readFloat(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return new Float(readFloat(cppMr,
                                   this.isAttribute,
                                   name.getNamespaceURI(),
                                   name.getLocalPart(),
                                   this.isSimpleType,
                                   this.isCompleteMsg));
    }

    public Double readDouble(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return new Double(readDouble(cppMr,
                                     this.isAttribute,
                                     name.getNamespaceURI(),
                                     name.getLocalPart(),
                                     this.isSimpleType,
                                     this.isCompleteMsg));
    }

    public Long readLong(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return new Long(readLong(cppMr,
                                 this.isAttribute,
                                 name.getNamespaceURI(),
                                 name.getLocalPart(),
                                 this.isSimpleType,
                                 this.isCompleteMsg));
    }

    public Short readShort(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return new Short(readShort(cppMr,
                                   this.isAttribute,
                                   name.getNamespaceURI(),
                                   name.getLocalPart(),
                                   this.isSimpleType,
                                   this.isCompleteMsg));
    }

    public Byte readByte(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return new Byte(readByte(cppMr,
                                 this.isAttribute,
                                 name.getNamespaceURI(),
                                 name.getLocalPart(),
                                 this.isSimpleType,
                                 this.isCompleteMsg));
    }

    /**
     * Returns the byte array produced by the native call as is. Nothing here inspects or copies
     * it.
     */
    public byte[] readBase64Binary(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readBase64Binary(cppMr,
                                this.isAttribute,
                                name.getNamespaceURI(),
                                name.getLocalPart(),
                                this.isSimpleType,
                                this.isCompleteMsg);
    }

    public byte[] readHexBinary(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readHexBinary(cppMr,
                             this.isAttribute,
                             name.getNamespaceURI(),
                             name.getLocalPart(),
                             this.isSimpleType,
                             this.isCompleteMsg);
    }

    /**
     * The BigInteger reads, readInteger through readULong, return the native object directly. This
     * class makes no sign or range check for the positive, negative and non-negative variants.
     */
    public java.math.BigInteger readInteger(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readInteger(cppMr,
                           this.isAttribute,
                           name.getNamespaceURI(),
                           name.getLocalPart(),
                           this.isSimpleType,
                           this.isCompleteMsg);
    }

    public java.math.BigInteger readPositiveInteger(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readPositiveInteger(cppMr,
                                   this.isAttribute,
                                   name.getNamespaceURI(),
                                   name.getLocalPart(),
                                   this.isSimpleType,
                                   this.isCompleteMsg);
    }

    public java.math.BigInteger readNonPositiveInteger(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readNonPositiveInteger(cppMr,
                                      this.isAttribute,
                                      name.getNamespaceURI(),
                                      name.getLocalPart(),
                                      this.isSimpleType,
                                      this.isCompleteMsg);
    }

    public java.math.BigInteger readNegativeInteger(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readNegativeInteger(cppMr,
                                   this.isAttribute,
                                   name.getNamespaceURI(),
                                   name.getLocalPart(),
                                   this.isSimpleType,
                                   this.isCompleteMsg);
    }

    public java.math.BigInteger readNonNegativeInteger(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readNonNegativeInteger(cppMr,
                                      this.isAttribute,
                                      name.getNamespaceURI(),
                                      name.getLocalPart(),
                                      this.isSimpleType,
                                      this.isCompleteMsg);
    }

    /**
     * xs:unsignedLong can reach 18446744073709551615, which is above Long.MAX_VALUE
     * (9223372036854775807). That is why the result is a BigInteger rather than a Long.
     */
    public java.math.BigInteger readULong(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readULong(cppMr,
                         this.isAttribute,
                         name.getNamespaceURI(),
                         name.getLocalPart(),
                         this.isSimpleType,
                         this.isCompleteMsg);
    }

    /**
     * Unsigned values are widened one Java size up so the full range fits. xs:unsignedInt goes up
     * to 4294967295, which is past Integer.MAX_VALUE (2147483647), so the native long is boxed as
     * Long.
     */
    public Long readUInt(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return new Long(readUInt(cppMr,
                                 this.isAttribute,
                                 name.getNamespaceURI(),
                                 name.getLocalPart(),
                                 this.isSimpleType,
                                 this.isCompleteMsg));
    }

    /**
     * xs:unsignedShort goes up to 65535, which is past Short.MAX_VALUE (32767), so the native int
     * is boxed as Integer.
     */
    public Integer readUShort(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return new Integer(readUShort(cppMr,
                                      this.isAttribute,
                                      name.getNamespaceURI(),
                                      name.getLocalPart(),
                                      this.isSimpleType,
                                      this.isCompleteMsg));
    }

    /**
     * xs:unsignedByte goes up to 255, which is past Byte.MAX_VALUE (127), so the native short is
     * boxed as Short.
     */
    public Short readUByte(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return new Short(readUByte(cppMr,
                                   this.isAttribute,
                                   name.getNamespaceURI(),
                                   name.getLocalPart(),
                                   this.isSimpleType,
                                   this.isCompleteMsg));
    }

    public java.math.BigDecimal readDecimal(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readDecimal(cppMr,
                           this.isAttribute,
                           name.getNamespaceURI(),
                           name.getLocalPart(),
                           this.isSimpleType,
                           this.isCompleteMsg);
    }

    /**
     * The result is a javax.xml.namespace.QName, a different class from the
     * com.gallerel.common.util.QName taken as the name argument.
     */
    public javax.xml.namespace.QName readQName(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readQName(cppMr,
                         this.isAttribute,
                         name.getNamespaceURI(),
                         name.getLocalPart(),
                         this.isSimpleType,
                         this.isCompleteMsg);
    }

    public java.net.URI readAnyURI(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readAnyURI(cppMr,
                          this.isAttribute,
                          name.getNamespaceURI(),
                          name.getLocalPart(),
                          this.isSimpleType,
                          this.isCompleteMsg);
    }

    public java.lang.String readNormalizedString(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readNormalizedString(cppMr,
                                    this.isAttribute,
                                    name.getNamespaceURI(),
                                    name.getLocalPart(),
                                    this.isSimpleType,
                                    this.isCompleteMsg);
    }

    public java.lang.String readToken(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readToken(cppMr,
                         this.isAttribute,
                         name.getNamespaceURI(),
                         name.getLocalPart(),
                         this.isSimpleType,
                         this.isCompleteMsg);
    }

    public java.lang.String readLanguage(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readLanguage(cppMr,
                            this.isAttribute,
                            name.getNamespaceURI(),
                            name.getLocalPart(),
                            this.isSimpleType,
                            this.isCompleteMsg);
    }

    public java.lang.String readNMToken(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readNMToken(cppMr,
                           this.isAttribute,
                           name.getNamespaceURI(),
                           name.getLocalPart(),
                           this.isSimpleType,
                           this.isCompleteMsg);
    }

    /**
     * Returns whatever object the native side builds for the token list; it is typed only as
     * Object here.
     */
    public Object readNMTokens(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readNMTokens(cppMr,
                            this.isAttribute,
                            name.getNamespaceURI(),
                            name.getLocalPart(),
                            this.isSimpleType,
                            this.isCompleteMsg);
    }

    public java.lang.String readName(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readName(cppMr,
                        this.isAttribute,
                        name.getNamespaceURI(),
                        name.getLocalPart(),
                        this.isSimpleType,
                        this.isCompleteMsg);
    }

    public java.lang.String readNCName(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readNCName(cppMr,
                          this.isAttribute,
                          name.getNamespaceURI(),
                          name.getLocalPart(),
                          this.isSimpleType,
                          this.isCompleteMsg);
    }

    public java.lang.String readID(
        QName name)
    throws com.gallerel.jbus.ReadException
    {
        return readID(cppMr,
                      this.isAttribute,
                      name.getNamespaceURI(),
                      name.getLocalPart(),
                      this.isSimpleType,
                      this.isCompleteMsg);
    }

    /**
     * Unlike the other scalar reads, this one also takes the target class and the schema type's
     * QName. Both are dereferenced, so neither may be null.
     */
    public Object readDateTime(
        QName name,
        Class clazz,
        QName type)
    throws com.gallerel.jbus.ReadException
    {
        // isCalendar is true only when clazz is exactly java.util.Calendar. A subclass such as
        // GregorianCalendar compares unequal and gives false. The schema type's QName is passed as
        // well, so the native side knows which date/time type it is reading.
        return readDateTime(cppMr,
                            this.isAttribute,
                            name.getNamespaceURI(),
                            name.getLocalPart(),
                            clazz.equals(java.util.Calendar.class),
                            this.isSimpleType,
                            type.getNamespaceURI(),
                            type.getLocalPart(),
                            this.isCompleteMsg);
    }

    /**
     * Builds an AnyTypeHandler from the target class, the schema type and the factory. The native
     * call fills the handler, and the handler's object is the result.
     */
    public Object readAnyType(
        QName name,
        Class clazz,
        SchemaType type)
    throws com.gallerel.jbus.ReadException
    {
        // Structured reads refuse attribute readers and throw before any native call, so native
        // state is left unchanged.
        if (isAttribute)
        {
            throw new com.gallerel.jbus.ReadException("Method should not be called for attributes");
        }

        AnyTypeHandler handler = new AnyTypeHandler(clazz, type, this.factory);
        
        readAnyType(cppMr,
                    name.getNamespaceURI(),
                    name.getLocalPart(),
                    handler,
                    isCompleteMsg);
        
        return handler.getObject();
    }

    /**
     * Reads wildcard content. The schema type is cast to the schema Any without a check, so any
     * other SchemaType throws ClassCastException here.
     */
    public Object readAny(
        QName name,
        Class clazz,
        SchemaType type)
    throws com.gallerel.jbus.ReadException
    {
        if (isAttribute)
        {
            throw new com.gallerel.jbus.ReadException("Method should not be called for attributes");
        }

        final com.gallerel.webservices.wsdl.schema.Any sType =
            (com.gallerel.webservices.wsdl.schema.Any) type;

        // Both bounds follow the same rule: the literal "unbounded" maps to Integer.MAX_VALUE, and
        // any other value goes through Integer.parseInt. For example, "0" gives 0, "5" gives 5,
        // and a non-numeric value throws NumberFormatException.
        final int minOccurs =
            "unbounded".equals(sType.getMinOccurs())
                ? Integer.MAX_VALUE : Integer.parseInt(sType.getMinOccurs());
        final int maxOccurs =
            "unbounded".equals(sType.getMaxOccurs())
                ? Integer.MAX_VALUE : Integer.parseInt(sType.getMaxOccurs());
            
        // nsarray stays null when the schema Any has no namespace list, and it reaches the native
        // call as a null array. Otherwise the list is split on whitespace: "urn:a urn:b" becomes a
        // two-element array, and an empty string gives a zero-length array.
        String[] nsarray = null;
        if (sType.getNamespaces() != null)
        {
            StringTokenizer st = new StringTokenizer(sType.getNamespaces());
            // countTokens is called before any token is consumed, so the array has exactly one
            // slot per token and pos ends at its length.
            nsarray = new String[st.countTokens()];
            int pos = 0;
            while (st.hasMoreTokens())
            {
                nsarray[pos] = st.nextToken();
                pos++;
            }
        }

        // Unlike the handler-based reads, this native returns the object itself. processContents
        // and targetNamespace come straight from the schema Any.
        return readAny(cppMr,
                       name.getNamespaceURI(),
                       name.getLocalPart(),
                       minOccurs,
                       maxOccurs,
                       sType.getProcessContents(),
                       nsarray,
                       sType.getTargetNamespace(),
                       isCompleteMsg);
    }

    /**
     * Unlike the other handlers, SimpleTypeHandler is also given the element name.
     */
    public Object readSimple(
        QName name,
        Class clazz,
        SimpleType type)
    throws com.gallerel.jbus.ReadException
    {
        SimpleTypeHandler handler = new SimpleTypeHandler(clazz,
                                                          name,
                                                          type,
                                                          this.factory);

        // For a simple-only reader, the handler is given this reader and reads through it.
        // Otherwise native code reads the named item and feeds the handler. Either way, the result
        // is taken from the handler afterwards.
        if (isSimpleType)
        {
            handler.read(this);
        }
        else
        {
            readSimple(cppMr,
                       isAttribute,
                       name.getNamespaceURI(),
                       name.getLocalPart(),
                       handler,
                       isCompleteMsg);
        }

        return handler.getObject();
    }

    /**
     * List and union reads pass isSimpleType to native code as simpleOnly, rather than branching
     * on it in Java as readSimple does.
     */
    public Object readSimpleList(
        QName name,
        Class clazz,
        SimpleType type)
    throws com.gallerel.jbus.ReadException
    {
        SimpleTypeListHandler handler = new SimpleTypeListHandler(clazz,
                                                                  type,
                                                                  this.factory);
        
        readSimpleList(cppMr,
                       isAttribute,
                       isSimpleType,
                       name.getNamespaceURI(),
                       name.getLocalPart(),
                       handler,
                       isCompleteMsg);

        return handler.getObject();
    }

    public Object readSimpleUnion(
        QName name,
        Class clazz,
        SimpleType type)
    throws com.gallerel.jbus.ReadException
    {
        // Same pattern as readSimpleList, with a SimpleTypeUnionHandler built from the class, type
        // and factory.
        SimpleTypeUnionHandler handler =
            new SimpleTypeUnionHandler(clazz,
                                       type,
                                       this.factory);
        
        readSimpleUnion(cppMr,
                        isAttribute,
                        isSimpleType,
                        name.getNamespaceURI(),
                        name.getLocalPart(),
                        handler,
                        isCompleteMsg);

        return handler.getObject();
    }

    public Object readAll(
        QName name,
        Class clazz,
        ComplexType type)
    throws com.gallerel.jbus.ReadException
    {
        if (isAttribute)
        {
            throw new com.gallerel.jbus.ReadException("Method should not be called for attributes");
        }

        // The xsi:type is fetched before any handler is built. If one is present and differs from
        // the declared type's QName, the whole read goes to readDerived and native readAll is
        // never called.
        QName qname = getXSIType();
        if (isDerivedRead(type.getQName(), qname))
        {
            return readDerived(name, qname);
        }
        
        AllTypeHandler handler = new AllTypeHandler(clazz, type, this.factory);
        
        readAll(cppMr,
                name.getNamespaceURI(),
                name.getLocalPart(),
                handler,
                isCompleteMsg);
        
        return handler.getObject();
    }

    public Object readSequence(
        QName name,
        Class clazz,
        ComplexType type)
    throws com.gallerel.jbus.ReadException
    {
        if (isAttribute)
        {
            throw new com.gallerel.jbus.ReadException("Method should not be called for attributes");
        }

        // Same derived-type check as readAll. The declared type is read through a
        // SequenceTypeHandler only when no differing xsi:type is present.
        QName qname = getXSIType();
        if (isDerivedRead(type.getQName(), qname))
        {
            return readDerived(name, qname);
        }
        
        SequenceTypeHandler handler = new SequenceTypeHandler(clazz, type, this.factory);
        
        readSequence(cppMr,
                     name.getNamespaceURI(),
                     name.getLocalPart(),
                     handler,
                     isCompleteMsg);
        
        return handler.getObject();
    }

    public Object readChoice(
        QName name,
        Class clazz,
        ComplexType type)
    throws com.gallerel.jbus.ReadException
    {
        if (isAttribute)
        {
            throw new com.gallerel.jbus.ReadException("Method should not be called for attributes");
        }

        // Same derived-type check as readAll, followed by a ChoiceTypeHandler read.
        QName qname = getXSIType();
        if (isDerivedRead(type.getQName(), qname))
        {
            return readDerived(name, qname);
        }
        
        ChoiceTypeHandler handler = new ChoiceTypeHandler(clazz, type, this.factory);
        
        readChoice(cppMr,
                   name.getNamespaceURI(),
                   name.getLocalPart(),
                   handler,
                   isCompleteMsg);
        
        return handler.getObject();
    }

    public Object readSoapEncArray(
        QName name,
        Class clazz,
        ComplexType type)
    throws com.gallerel.jbus.ReadException
    {
        if (isAttribute)
        {
            throw new com.gallerel.jbus.ReadException("Method should not be called for attributes");
        }
        
        // SOAP-encoded arrays skip the xsi:type check that readAll, readSequence and readChoice
        // make, and read straight into an ArrayTypeHandler.
        ArrayTypeHandler handler =
            new com.gallerel.jbus.types.ArrayTypeHandler(clazz, type, this.factory);
        
        readSoapEncArray(cppMr,
                         name.getNamespaceURI(),
                         name.getLocalPart(),
                         handler,
                         isCompleteMsg);
        
        return handler.getObject();
    }

    /**
     * Public entry point that keeps the derived-type check enabled. readDerived calls the
     * four-argument form with false instead.
     */
    public Object readComplexContent(
        QName name,
        Class clazz,
        ComplexType type)
    throws com.gallerel.jbus.ReadException
    {
        return readComplexContent(name, clazz, type, true);
    }
    
    /**
     * checkDerived false skips the xsi:type lookup. readDerived passes false because it has
     * already resolved the xsi:type into the type it hands over and wants that type read as given.
     */
    public Object readComplexContent(
        QName name,
        Class clazz,
        ComplexType type,
        boolean checkDerived)
    throws com.gallerel.jbus.ReadException
    {
        if (isAttribute)
        {
            throw new com.gallerel.jbus.ReadException("Method should not be called for attributes");
        }

        if (checkDerived)
        {
            QName qname = getXSIType();
            if (isDerivedRead(type.getQName(), qname))
            {
                return readDerived(name, qname);
            }
        }
        
        ComplexContentTypeHandler handler =
            new ComplexContentTypeHandler(clazz, type, this.factory);
        
        readComplexContent(cppMr,
                           name.getNamespaceURI(),
                           name.getLocalPart(),
                           handler,
                           isCompleteMsg);
        
        return handler.getObject();
    }

    public Object readNillable(
        QName name,
        Class clazz,
        SchemaType type)
    throws com.gallerel.jbus.ReadException
    {
        // The handler is given the element name along with the class and type. isAttribute is
        // forwarded to native code, so unlike the complex reads, this one also runs for attribute
        // readers.
        NillableHandler handler =
            new NillableHandler(clazz, type, name, this.factory);

        readNillable(cppMr,
                     isAttribute,
                     name.getNamespaceURI(),
                     name.getLocalPart(),
                     handler,
                     isCompleteMsg);

        return handler.getObject();
    }

    public Object readSubstitution(
        QName name,
        Class clazz,
        SchemaType type)
    throws com.gallerel.jbus.ReadException
    {
        // type must be an Element, because it is cast without a check. readSubstitution makes no
        // isAttribute check and does not forward the flag.
        SubstitutionGroupHandler handler =
            new SubstitutionGroupHandler(clazz, (Element) type, this.factory);

        // The native int parameter is named unused, and this call always passes 0 for it.
        readSubstitution(cppMr,
                         name.getNamespaceURI(),
                         name.getLocalPart(),
                         handler,
                         0,
                         isCompleteMsg);

        return handler.getObject();
    }

    public Object readElement(
        QName name,
        Class clazz,
        Element element)
    throws com.gallerel.jbus.ReadException
    {
        if (isAttribute)
        {
            throw new com.gallerel.jbus.ReadException("Method should not be called for attributes");
        }

        ElementListHandler handler;
        // Occurrence bounds are compared as strings. A maxOccurs other than "1", such as
        // "unbounded" or "3", reads a repeated element into an ElementListHandler.
        if (!element.getMaxOccurs().equals("1"))
        {
            handler = new ElementListHandler(clazz, element, this.factory);
        }
        else if (!element.getMinOccurs().equals("0"))
        {
            // Substitution is checked before nillability, so an element that is both goes through
            // readSubstitution. That call receives the Element itself, while the nillable and
            // plain reads receive element.getDef().
            if (element.hasSubstituteElements())
            {
                return readSubstitution(name, clazz, element);
            }
            if (element.isNullable())
            {
                return readNillable(name, clazz, element.getDef());
            }
            // Plain required element: the read overload taking a name, class and definition comes
            // from MessageReader, not from this class.
            return read(name, clazz, element.getDef());
        }
        else
        {
            // minOccurs "0" with maxOccurs "1" is an optional single element. It is read through
            // SingleElementListHandler, which must be a subtype of ElementListHandler to fit the
            // handler variable.
            handler = new SingleElementListHandler(clazz, element, this.factory);
        }

        // Only the repeated and optional cases reach this native call. The required case has
        // already returned.
        readElementList(cppMr,
                        name.getNamespaceURI(),
                        name.getLocalPart(),
                        handler,
                        isCompleteMsg);

        return handler.getObject();
    }

    public Object readSimpleContent(
        QName name,
        Class clazz,
        ComplexType type)
    throws com.gallerel.jbus.ReadException
    {
        if (isAttribute)
        {
            throw new com.gallerel.jbus.ReadException("Method should not be called for attributes");
        }
        
        // Reads simple content through a SimpleContentTypeHandler, without the xsi:type check that
        // readComplexContent makes.
        SimpleContentTypeHandler handler =
            new SimpleContentTypeHandler(clazz, type, this.factory);

        readSimpleContent(cppMr,
                          name.getNamespaceURI(),
                          name.getLocalPart(),
                          handler,
                          isCompleteMsg);

        return handler.getObject();
    }

    /**
     * Generic path for a handler the caller has already built. The native read fills that same
     * object, so afterwards the caller's handler also holds the result that is returned.
     */
    public Object read(
        TypeHandler typeHandler)
    throws com.gallerel.jbus.ReadException
    {
        read(cppMr,
             typeHandler,
             isCompleteMsg);
        
        return typeHandler.getObject();
    }

    /**
     * Asks the native reader for the xsi:type QName. readAll, readSequence, readChoice and
     * readComplexContent compare this value with the declared type.
     */
    public QName getXSIType()
    throws com.gallerel.jbus.ReadException
    {
        return getXSIType(cppMr,
                          isCompleteMsg);
    }

    /**
     * Worked cases with declared type {urn:a}Base: an xsi:type of {urn:a}Ext returns true;
     * {urn:a}Base returns false; an xsi:type equal to EMPTY_QNAME returns false. A null xsitype
     * throws NullPointerException at the first equals call.
     */
    protected boolean isDerivedRead(
        QName type,
        QName xsitype) throws com.gallerel.jbus.ReadException
    {
        if (xsitype.equals(EMPTY_QNAME))
        {
            return false;
        }
        if (!xsitype.equals(type))
        {
            return true;
        }

        return false;
    }

    /**
     * Resolves the xsi:type to a schema type through the factory. Only a complex type with complex
     * content is accepted; anything else ends in a ReadException that names the type.
     */
    protected Object readDerived(
        QName name,
        QName xsitype)
    throws com.gallerel.jbus.ReadException
    {
        SchemaType stype = TypeUtils.getSchemaType(xsitype, factory);
        if (stype.getType() != SchemaType.COMPLEX_TYPE)
        {
            throw new com.gallerel.jbus.ReadException("derived type is not ComplexType " + stype.getQName());
        }
        
        ComplexType ctype = (ComplexType) stype;
        if (ctype.getKind().getType() != SchemaType.COMPLEX_CONTENT)
        {
            throw new com.gallerel.jbus.ReadException("derived type is not ComplexContent ComplexType " + ctype.getQName());
        }

        // The caller's target class is not used for a derived read. The class mapped to the
        // derived schema type is used instead.
        Class clazz = TypeUtils.getClassForSchemaType(ctype);

        // false keeps readComplexContent from fetching the xsi:type again for the type that was
        // just resolved.
        return readComplexContent(name, clazz, ctype, false);
    }

    /**************************************************************************
     * Native methods section.
     *************************************************************************/

    private native boolean readBoolean(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    /**
     * Each native takes the handle first and isCompleteMsg last. All of them are private, so the
     * wrappers above are their only callers.
     */
    private native int readInt(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native String readString(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native float readFloat(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native double readDouble(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native long readLong(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native short readShort(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native byte readByte(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native byte [] readBase64Binary(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native byte [] readHexBinary(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native java.math.BigInteger readInteger(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native java.math.BigInteger readPositiveInteger(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native java.math.BigInteger readNonPositiveInteger(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native java.math.BigInteger readNegativeInteger(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native java.math.BigInteger readNonNegativeInteger(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native java.math.BigInteger readULong(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native long readUInt(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native int readUShort(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native short readUByte(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native java.math.BigDecimal readDecimal(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native javax.xml.namespace.QName readQName(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native java.net.URI readAnyURI(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native String readNormalizedString(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native String readToken(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native String readLanguage(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native String readNMToken(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native Object readNMTokens(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native String readName(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native String readNCName(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native String readID(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isSimpleType, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    /**
     * isCalendar comes before isSimpleType, and the schema type's namespace and local part come
     * after it. The argument order in the public readDateTime must match this signature exactly.
     */
    private native Object readDateTime(long cppMr, boolean isAttribute, String namespaceURI, String localPart, boolean isCalendar, boolean isSimpleType, String typeNamespace, String typeLocalPart, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    /**
     * The handler-based natives return void. The result is left in the handler, which is passed as
     * a plain Object.
     */
    private native void readSimple(long cppMr, boolean isAttribute, String namespaceURI, String localPart, Object typeHandler, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    /**
     * simpleOnly receives the reader's isSimpleType; the union native below takes it the same way.
     */
    private native void readSimpleList(long cppMr, boolean isAttribute, boolean simpleOnly, String namespaceURI, String localPart, Object typeHandler, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native void readSimpleUnion(long cppMr, boolean isAttribute, boolean simpleOnly, String namespaceURI, String localPart, Object typeHandler, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    /**
     * The complex-content natives take no isAttribute or isSimpleType. Their wrappers reject
     * attribute readers before calling them.
     */
    private native void readSequence(long cppMr, String namespaceURI, String localPart, Object typeHandler, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native void readAll(long cppMr, String namespaceURI, String localPart, Object typeHandler, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native void readElementList(long cppMr, String namespaceURI, String localPart, Object typeHandler, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native void readChoice(long cppMr, String namespaceURI, String localPart, Object typeHandler, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native void readSoapEncArray(long cppMr, String namespaceURI, String localPart, Object typeHandler, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native void readComplexContent(long cppMr, String namespaceURI, String localPart, Object typeHandler, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native void readNillable(long cppMr, boolean isAttribute, String namespaceURI, String localPart, Object typeHandler, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    private native void readSubstitution(long cppMr, String namespaceURI, String localPart, Object typeHandler, int unused, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;

    private native void readSimpleContent(long cppMr, String namespaceURI, String localPart, Object typeHandler, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;

    private native void readAnyType(long cppMr, String namespaceURI, String localPart, Object typeHandler, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;

    /**
     * Returns the wildcard content directly. namespaces may be null when the schema Any has no
     * namespace list.
     */
    private native Object readAny(long cppMr, String namespaceURI, String localPart, int minOccurs, int maxOccurs, String processContents, String[] namespaces, String targetNamespace, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    
    /**
     * Used by the public read overload; it fills whatever handler it is given.
     */
    private native void read(long cppMr, Object typeHandler, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
    /**
     * The result is compared with EMPTY_QNAME to decide whether an xsi:type was present.
     */
    private native QName getXSIType(long cppMr, boolean isCompleteMsg) throws com.gallerel.jbus.ReadException;
}
