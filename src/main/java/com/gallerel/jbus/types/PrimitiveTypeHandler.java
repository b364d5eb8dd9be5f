package com.gallerel.jbus.types;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.util.W3CConstants;

import java.util.Date;
import java.util.HashMap;

/**
 * Handler class for primitive data types.
 */
public class PrimitiveTypeHandler extends BaseTypeHandler {
	
	private ParentVisitor theVisitor = null;
	
	/**
	 * Link between XML primitive types and JBUS types. 
	 */
	static HashMap typeMap = new HashMap();
	static {
		// Keys are schema type QNames, looked up by getHandlerType with the QName of this
		// handler's schema type. Values are the PartTypes constants themselves, so getHandlerType
		// can compare them by identity.
		typeMap.put(W3CConstants.NT_SCHEMA_STRING, PartTypes.STRING);
		
		// Integer types
		typeMap.put(W3CConstants.NT_SCHEMA_INT, PartTypes.INT);
		typeMap.put(W3CConstants.NT_SCHEMA_SHORT, PartTypes.SHORT);
		
		typeMap.put(W3CConstants.NT_SCHEMA_LONG, PartTypes.LONG);
		
		typeMap.put(W3CConstants.NT_SCHEMA_BYTE, PartTypes.BYTE);
		
		// Floating point types
		typeMap.put(W3CConstants.NT_SCHEMA_FLOAT, PartTypes.FLOAT);
		
		typeMap.put(W3CConstants.NT_SCHEMA_BOOLEAN, PartTypes.BOOLEAN);
		typeMap.put(W3CConstants.NT_SCHEMA_DOUBLE, PartTypes.DOUBLE);
		
		typeMap.put(W3CConstants.NT_SCHEMA_DECIMAL, PartTypes.DECIMAL);
		
		typeMap.put(W3CConstants.NT_SCHEMA_HBIN, PartTypes.HBIN);
		typeMap.put(W3CConstants.NT_SCHEMA_BASE64, PartTypes.BASE64);
		
		typeMap.put(W3CConstants.NT_SCHEMA_ULONG, PartTypes.ULONG);
		typeMap.put(W3CConstants.NT_SCHEMA_USHORT, PartTypes.USHORT);
		typeMap.put(W3CConstants.NT_SCHEMA_UINT, PartTypes.UINT);
		typeMap.put(W3CConstants.NT_SCHEMA_UBYTE, PartTypes.UBYTE);
		
		// Date and time types
		typeMap.put(W3CConstants.NT_SCHEMA_DATETIME, PartTypes.DATETIME);
		typeMap.put(W3CConstants.NT_SCHEMA_QNAME, PartTypes.QNAME);
		typeMap.put(W3CConstants.NT_SCHEMA_DATE, PartTypes.DATE);
		typeMap.put(W3CConstants.NT_SCHEMA_TIME, PartTypes.TIME);
		typeMap.put(W3CConstants.NT_SCHEMA_GYEAR, PartTypes.GYEAR);
		typeMap.put(W3CConstants.NT_SCHEMA_GYMON, PartTypes.GYMON);
		typeMap.put(W3CConstants.NT_SCHEMA_GMONTH, PartTypes.GMONTH);
		typeMap.put(W3CConstants.NT_SCHEMA_GMDAY, PartTypes.GMDAY);
		typeMap.put(W3CConstants.NT_SCHEMA_GDAY, PartTypes.GDAY);
		
		typeMap.put(W3CConstants.NT_SCHEMA_ID, PartTypes.ID);
		
		typeMap.put(W3CConstants.NT_SCHEMA_AURI, PartTypes.ANYURI);
		
		// These will be Integer
		typeMap.put(W3CConstants.NT_SCHEMA_INTEGER, PartTypes.INTEGER);
		typeMap.put(W3CConstants.NT_SCHEMA_PINT, PartTypes.PINT);
		typeMap.put(W3CConstants.NT_SCHEMA_NPINT, PartTypes.NPINT);
		typeMap.put(W3CConstants.NT_SCHEMA_NINT, PartTypes.NINT);
		typeMap.put(W3CConstants.NT_SCHEMA_NNINT, PartTypes.NNINT);
		
		// The rest should be strings
		typeMap.put(W3CConstants.NT_SCHEMA_NSTRING, PartTypes.NSTRING);
		typeMap.put(W3CConstants.NT_SCHEMA_TOKEN, PartTypes.TOKEN);
		typeMap.put(W3CConstants.NT_SCHEMA_LANG, PartTypes.LANG);
		typeMap.put(W3CConstants.NT_SCHEMA_NMTOKEN, PartTypes.NMTOKEN);
		typeMap.put(W3CConstants.NT_SCHEMA_NMTOKENS, PartTypes.NMTOKENS);
		typeMap.put(W3CConstants.NT_SCHEMA_NAME, PartTypes.NAME);
		typeMap.put(W3CConstants.NT_SCHEMA_NCNAME, PartTypes.NCNAME);
	}

	/**
	 * Constructor.
	 * @param type the class type to be handled.
	 */
	public PrimitiveTypeHandler(Class type, SchemaType sType, SchemaTypeFactory fact) {
		super(type, sType, fact);
	}
	
	/**
	 * With no visitor set, setObject only stores the value.
	 */
	public void setParentVisitor(ParentVisitor vis) {
		theVisitor = vis; 
	}
	
	/**
	 * The visitor is told first. If it throws, the exception is wrapped and targetObject keeps its
	 * old value.
	 */
	public void setObject(Object o) throws WriteException{
        try {
            if (theVisitor != null) {
                theVisitor.setObject(o);
            }
        } catch(Exception e) {
            throw new WriteException(e);
        }

		targetObject = o;
	}
	
	/**
	 * The read methods do nothing, so this only ever returns what setObject last stored.
	 */
	public Object getObject() throws ReadException {
		return targetObject;
	}

	/**
	 * Does nothing for primitive types.
	 * @param reader a message reader.
	 */
	public void read(QName name, MessageReader reader) throws ReadException {
	}

	/**
	 * Does nothing for primitive types.
	 * @param reader a message reader.
	 */
	public void read(MessageReader reader) throws ReadException {
	}

	/**
	 * Does nothing for primitive types.
	 * @param writer a message writer.
	 */
	public void write(QName name, MessageWriter writer) throws WriteException {
	}
	
	/**
	 * Does nothing for primitive types.
	 * @param writer a message writer.
	 */
	public void write(MessageWriter writer) throws WriteException {
	}

	/**
	 * Get the part type for the schema type of this handler.
	 * @return the part type, using the java.util.Date variants for date and time types bound to Date.
	 */
	public Integer getHandlerType() {
		QName q = getSchemaType().getQName();
		// This is null for a schema type not listed in typeMap; none of the branches below match,
		// so null is returned.
		Integer type = (Integer )typeMap.get(q);
		// Identity comparison holds because the map returns the same constant instances that were
		// put in it.
		if (type == PartTypes.DATETIME) {
			// Only the exact class java.util.Date selects the variant, because equals is used
			// rather than isAssignableFrom; subclasses keep DATETIME.
			if (targetClass.equals(Date.class)) {
				type = PartTypes.DATETIME2;
			}
		} else if (type == PartTypes.DATE) {
			if (targetClass.equals(Date.class)) {
				type = PartTypes.DATE2;
			}
		} else if (type == PartTypes.TIME) {
			if (targetClass.equals(Date.class)) {
				type = PartTypes.TIME2;
			}
		}
		return type;
	}

    public Object createModifiableObject() throws Exception {
        return null;
    }
}
