/*
 * Reads and writes a nested model group (an XML Schema sequence or choice) that the target class
 * holds as one property, so the list holds at most one entry. Each read or write finds that
 * property's getter through TypeUtils. It then builds a SequenceTypeHandler or ChoiceTypeHandler
 * for the group and hands that handler to the MessageReader or MessageWriter. On read, the result
 * is stored back through the matching setter. getSize, setSize and setObject replace the list
 * behaviour of the parent class with this single-value view.
 */
package com.gallerel.jbus.types;

import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.ModelGroupHolderType;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.util.ModelGroupHolderCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SingleSequenceTypeListHandler extends SequenceTypeListHandler {

	
	/**
	 * The same schema type as type, cast at construction; the constructor throws
	 * ClassCastException for any schema type that is not a ComplexType.
	 */
	ComplexType ctype;
	public SingleSequenceTypeListHandler(Class targetClass, SchemaType type,
			SchemaTypeFactory fact) {
		super(targetClass, type, fact);
		ctype = (ComplexType)type;
	}
    public void readType(int pos, MessageReader reader)
            throws ReadException {
	    try {
	    	// The holder is created lazily with the no-argument constructor, so the group value
	    	// read below has an object to be set on.
	    	if (targetObject == null) {
	    		targetObject = targetClass.newInstance();
	    	}
	    	ClassDescription cd = TypeUtils.getClassDescription(type, factory);
	    	Method getter = TypeUtils.getMethod(targetClass,
	    			cd, this.seq, false, this.getSchemaTypeFactory());
	    	
	    	seqClass = getter.getReturnType();
	    	
	    	ModelGroupHolderType sequence = ModelGroupHolderCache.getModelGroupHolder(seq);
	    	// The group's schema kind picks the nested handler: a sequence gets
	    	// SequenceTypeHandler and a choice gets ChoiceTypeHandler; both receive the first
	    	// class declared in the class description.
	    	if(seq.getType() == SchemaType.SEQUENCE){
	    		seqhandler = new SequenceTypeHandler(this.seqClass, sequence, cd.getDeclaredClasses()[0], true, factory);  
	    	}else if(seq.getType() == SchemaType.CHOICE){
	    		seqhandler = new ChoiceTypeHandler(this.seqClass, sequence, cd.getDeclaredClasses()[0], true, factory);
	    	}
	    	
	    	reader.read(seqhandler);
	    	Object obj = seqhandler.getObject();
	    	
	    	Class[] paramTypes = new Class[1];
	    	paramTypes[0] = getter.getReturnType();
	    	// The setter name comes from the getter by replacing its first "get", so getItems
	    	// becomes setItems, and its parameter type is the getter's return type.
	    	String sname = getter.getName().replaceFirst("get","set");
	    	Method setter =  this.targetClass.getMethod(sname, paramTypes);
	    	setter.invoke(this.targetObject, new Object[] {obj});
	    	
		}  catch (IllegalAccessException e) {
			throw new ReadException(e);
		} catch (InstantiationException e) {
			throw new ReadException(e);
		} catch (NoSuchMethodException e) {
			throw new ReadException(e);
		} catch (InvocationTargetException e) {
			// A ReadException thrown inside the setter is rethrown unwrapped, so callers see the
			// original error.
			if (e.getCause() instanceof ReadException) {
				throw (ReadException) e.getCause();
			} else {
				throw new ReadException(e.getCause());
			}
		}
    }
    
    public void writeType(int pos, MessageWriter writer)
            throws WriteException {
	    
    	try{
    		ClassDescription cd = TypeUtils.getClassDescription(type, factory);
	    	Method getter = TypeUtils.getMethod(targetClass,
	    			cd, this.seq, false, this.getSchemaTypeFactory());
	    	
	    	Object seqObj = getter.invoke(targetObject);
	    	
	    	// An absent group writes nothing.
	    	if(seqObj == null) return ;
	    	// The nested handler is given the value's runtime class, not the getter's declared
	    	// return type.
	    	Class seqObjClass = seqObj.getClass();
	    	
	    	ModelGroupHolderType sequence = ModelGroupHolderCache.getModelGroupHolder(seq);
	    	if(seq.getType() == SchemaType.SEQUENCE){
	    		seqhandler = new SequenceTypeHandler(seqObjClass, sequence, cd.getDeclaredClasses()[0], true, factory);  
	    	}else if(seq.getType() == SchemaType.CHOICE){
	    		seqhandler = new ChoiceTypeHandler(seqObjClass, sequence, cd.getDeclaredClasses()[0], true, factory);
	    	}
	    	seqhandler.setObject(seqObj);
	    	writer.write(this.seqhandler);
	    	
    	}catch(IllegalAccessException e){
        	throw new WriteException(e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof WriteException) {
                throw (WriteException) e.getCause();
            } else {
                throw new WriteException(e.getCause());
            }
        }
    }

	/**
	 * Reports at most one occurrence: 1 when the getter returns a value, and 0 when it returns
	 * null or any exception occurs, in which case the stack trace is printed.
	 */
	public int getSize() {
		try {
	        Method getter = TypeUtils.getMethod(targetClass,
					type, this.seq, false, this.factory);
	        Object obj = getter.invoke(this.targetObject);
	        if(obj == null) return 0;
	        else return 1;
		}catch(Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	/**
	 * The size follows from the getter's value, so resizing has no effect.
	 */
	public void setSize(int size) {}
	public void setObject(Object obj) throws WriteException {
		// A null value for a group whose minOccurs is "0" is replaced by a new instance, so
		// writing sees an empty group; in every other case the value is stored as given.
		if(obj == null && this.type.getKindAsSequence().getMinOccurs().equals("0")){	
			try {
			    obj = targetClass.newInstance();
			} catch (Exception e) {
				throw new WriteException(e.getMessage());
			} 
	    } 
		targetObject = obj;
	}

}
