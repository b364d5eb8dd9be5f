package com.gallerel.jbus.types;

import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.ContainerType;
import com.gallerel.webservices.wsdl.schema.ModelGroupHolderType;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.util.ModelGroupHolderCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handler to read and write a repeated sequence or choice, one occurrence at a time.
 *
 */
public class SequenceTypeListHandler 
       extends ComplexTypeHandler {
	
	protected ComplexType type;
	protected ContainerType seq;
	protected TypeHandler seqhandler;
	protected Class seqClass;

	/**
	 * Constructor.
	 * @param type the class type to be handled.
	 * @param sType the complex schema type.
	 * @param fact the schema type factory.
	 */
	public SequenceTypeListHandler(Class type,
								   SchemaType sType,
								   SchemaTypeFactory fact) {
		super(type, sType, fact);
		
		// sType must be a ComplexType, or construction fails with ClassCastException.
		this.type = (ComplexType )sType;
		this.seq = this.type.getKindAsContainer();
	}

	public void readType(int index, MessageReader reader) throws ReadException {
		try {
			if (targetObject == null) {
				targetObject = targetClass.newInstance();
			}
			
			// Storage only grows and index is zero based: index 3 needs size 4.
			if (getSize() < index+1) {
				// Grow the object's storage so that it can hold this index.
				setSize(index+1);
			}
			
			ClassDescription cd = TypeUtils.getClassDescription(type, factory);
			// readType and writeType use the same lookup, so both address the same property. Its
			// name must contain "_get" for the setter derivation below.
			Method m = TypeUtils.getMethodOfMinMaxSeq(targetClass, cd , seq, false);
			
			seqClass = m.getReturnType();
			ModelGroupHolderType mt = ModelGroupHolderCache.getModelGroupHolder(seq);
			
			if (seq.getType() == SchemaType.SEQUENCE) {
				// Item handlers pass ignoreMinMax true so each reads one occurrence.
				seqhandler = new SequenceTypeHandler(seqClass, mt, cd.getDeclaredClasses()[0], true, factory);
			} else if (seq.getType() == SchemaType.CHOICE) {
				seqhandler = new ChoiceTypeHandler(seqClass, mt, cd.getDeclaredClasses()[0], true, factory);
			}

			reader.read(seqhandler);

			Object value = seqhandler.getObject();
			
			Class[] params = new Class[] {m.getReturnType(), int.class};
			
			String name = m.getName();
			
			// The setter takes the item type and an int index, for example "_getFoo" becomes
			// "_setFoo".
			name = name.replaceFirst("_get", "_set");
			
			m = targetClass.getMethod(name, params);
			
			m.invoke(targetObject, new Object[] {value, new Integer(index)});
			
		} catch (IllegalAccessException e) {
			throw new ReadException(e);
		} catch (InstantiationException e) {
			throw new ReadException(e);
		} catch (NoSuchMethodException e) {
			throw new ReadException(e);
		} catch (InvocationTargetException e) {
			if(e.getCause() instanceof ReadException) {
				throw (ReadException )e.getCause();
			} else {
				throw new ReadException(e.getCause());
			}
		}
	}
	
	public void writeType(int index, MessageWriter writer) throws WriteException {
		try {
			ClassDescription cd = TypeUtils.getClassDescription(type, factory);
			Method m = TypeUtils.getMethodOfMinMaxSeq(targetClass, cd , seq, false);
			
			Object value = m.invoke(targetObject, new Object[] {new Integer(index)});
			
			// Every item at index must be non-null, because its runtime class selects the handler.
			Class valClass = value.getClass();
			
			ModelGroupHolderType mt = ModelGroupHolderCache.getModelGroupHolder(seq);
			
			if (seq.getType() == SchemaType.SEQUENCE) {
				seqhandler = new SequenceTypeHandler(valClass, mt, cd.getDeclaredClasses()[0], true, factory);
			} else if (seq.getType() == SchemaType.CHOICE) {
				seqhandler = new ChoiceTypeHandler(valClass, mt, cd.getDeclaredClasses()[0], true, factory);
			}
			
			seqhandler.setObject(value);
			writer.write(seqhandler);
		} catch (IllegalAccessException e) {
			throw new WriteException(e);
		} catch (InvocationTargetException e) {
			if(e.getCause() instanceof WriteException) {
				throw (WriteException )e.getCause();
			} else {
				throw new WriteException(e.getCause());
			}
		}
	}

	/**
	 * Find out the lowest number of repetitions in a list of objects.
	 * @return the lower limit for the number of simple objects in a list.
	 */
	public int getMinOccurs() {
		// minOccurs must be a decimal integer string, or NumberFormatException is thrown.
		return Integer.parseInt(seq.getMinOccurs());
	}

	/**
	 * Get the maximum number of occurrences of this object.
	 * @return the upper limit for the number of simple objects in a list, or -1 if unbounded.
	 */
	public int getMaxOccurs() {
		// "unbounded" maps to -1; any other value must parse as an integer.
		if ("unbounded".equals(seq.getMaxOccurs())) {
			return -1;
		}
		return Integer.parseInt(seq.getMaxOccurs());
	}

	/**
	 * Get the number of elements in the collection class.
	 * @return the size of the current collection class.
	 */
	public int getSize() {
        try {
            // Any failure, including a class without _getSize, prints the trace and reports 0.
            // readType then calls setSize to grow the storage.
            Method m = targetClass.getMethod("_getSize", new Class[0]);

            if (m == null) {
                return 0;
            }

            Integer size = (Integer)m.invoke(targetObject, new Object[0]);

            return size.intValue();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Set the size of a collection object.
	 * @param size the final size of the array.
	 */
	public void setSize(int size) {
		try {
            // Failures here are printed and otherwise ignored, so readType still goes on to set
            // the item.
            Method m = targetClass.getMethod("_setSize", new Class[]{ int.class });

            if (m != null) {
                m.invoke(targetObject, new Object[] {new Integer(size)});
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get the part type of this handler.
	 * @return the sequence type list part type.
	 */
	public Integer getHandlerType() {
		return PartTypes.SEQUENCE_TYPE_LIST;
	}

}
