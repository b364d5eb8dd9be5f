package com.gallerel.jbus.types;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.jbus.runtime.UnknownElementException;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.ContainerType;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.Group;
import com.gallerel.webservices.wsdl.schema.ModelGroupHolderType;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.util.ModelGroupHolderCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * Handler class for complex data types based on the use of sequences.
 *
 */
public class SequenceTypeHandler 
       extends ComplexTypeHandler {
	
	/**
	 * The visitor object, if there is one.
	 */
	private ParentVisitor theVisitor = null;
	
	/**
	 * If true, do not use minimum/maximum occurs information. 
	 */
	protected boolean ignoreMinMax = false;

    public SequenceTypeHandler() {
        // otherwise everything is null so no need to explicitly initialise
    }

	public SequenceTypeHandler(Class type, SchemaType sType, SchemaTypeFactory fact) {
		super(type, sType, fact);
	}
	
	public SequenceTypeHandler(Class type, SchemaType sType, ClassDescription cd, SchemaTypeFactory fact) {
		super(type, sType, cd, fact);
	}
	
	/**
	 * Constructor for handling the complex sequence types used as elements in
	 * java collections.
	 */
	public SequenceTypeHandler(Class type, SchemaType sType, ClassDescription cd, boolean ignoreMinMax, SchemaTypeFactory fact) {
		super(type, sType, cd, fact);
		// When true, read and write skip both list branches and handle exactly one occurrence.
		// SequenceTypeListHandler relies on this for each item, so it does not recurse into
		// another list handler.
		this.ignoreMinMax = ignoreMinMax;
	}

	/**
	 * Read handler to use for reading data from a message.
	 * @param reader a message reader.
	 */
	public void read(MessageReader reader) throws ReadException {		
		ComplexType type = (ComplexType )getSchemaType();
		
		try {
			// An existing target object is reused, so properties not present in the message keep
			// their earlier values.
			if (null == targetObject) {
				targetObject = targetClass.newInstance();
			}
			
			ContainerType seq = type.getKindAsContainer();
			// maxOccurs is compared as a string: any value other than exactly "1", such as
			// "unbounded" or "5", takes the list path. This test comes before the minOccurs test,
			// so minOccurs "0" with maxOccurs "unbounded" is read as a list.
			if (!seq.getMaxOccurs().equals("1") && !ignoreMinMax) {
                final SequenceTypeListHandler handler = new SequenceTypeListHandler(targetClass, type, factory);
				try {
					// The handler fills the current object. A WriteException is converted to a
					// ReadException that carries only its message.
					handler.setObject(targetObject);
				} catch (WriteException e) {
					throw new ReadException(e.getMessage());
				}
				reader.read(handler);
				// The handler may have created or replaced the object, so its result becomes the
				// target.
				targetObject = handler.getObject();
			} else if (seq.getMinOccurs().equals("0") && !ignoreMinMax) {
                final SingleSequenceTypeListHandler handler = new SingleSequenceTypeListHandler(targetClass, type, factory);
				try {
					handler.setObject(targetObject);
				} catch (WriteException e) {
					throw new ReadException(e.getMessage());
				}
				reader.read(handler);
				targetObject = handler.getObject();
			} else {
				Iterator iter = seq.getSchemaTypes();
				
				if (iter.hasNext()) {
					// We don't do this if there's nothing to set!
					initMethodMap();
				}
				
				/* Here, we loop over all the elements declared in the Schema and try to find
				 * a setter method for each element in turn. If we find the setter, we 
				 * can read the Java value we require. We then invoke the setter method
				 * to store our derived Java value in the current object.
				 */
				while (iter.hasNext()) {
					Method m;
					SchemaType elem = (SchemaType )iter.next();
					Object returnValue = null;
					
					boolean hasSubElements = false;
					
					if ((elem.getType() == SchemaType.ELEMENT)
							&& (((Element )elem).hasSubstituteElements())) {
						hasSubElements = true;
					}
					
					if (!hasSubElements) {
						m = getSchemaTypeSetterMethod(elem);
						
						// A schema child with no matching setter is an error; it is not skipped.
						if (m == null) {
							throw new UnknownElementException("The element "
									+ elem.getQName() + " is not a member of the type "
									+ type.getQName());
						}
						
						// Read in the xml qname type
						QName qn = getSchemaTypeQName(elem);
						
						if ((elem.getType() == SchemaType.SEQUENCE)
							|| (elem.getType() == SchemaType.CHOICE)) {
							/*
							 * Anonymous sequence or choice: wrap the container in a
							 * ModelGroupHolderType and read it with a handler for that type.
							 */
							ModelGroupHolderType mt = ModelGroupHolderCache.getModelGroupHolder(elem);
							
							// The nested handler is built for the setter's single parameter type.
							TypeHandler handler = TypeUtils.getTypeHandler(m.getParameterTypes()[0], mt, factory);
							reader.read(handler);
							returnValue = handler.getObject();
						} else if (elem.getType() == SchemaType.GROUP) {
                            // Group reference: get the complex type behind the reference
							ModelGroupHolderType mt = ModelGroupHolderCache.getModelGroupHolder(((Group )elem).getKind());

                            // Create a temporary handler to handle reading the sequence/choice
							TypeHandler handler = TypeUtils.getTypeHandler(m.getParameterTypes()[0], mt, factory);

                            // Read it
							reader.read(handler);
							
                            // Get the built object
							returnValue = handler.getObject();
						} else {
							// Read the value.
							returnValue = reader.read(qn, m.getParameterTypes()[0], elem);
						}
					} else {
						// Element with substitution group members.
						SubstitutionGroupHandler handler = (SubstitutionGroupHandler )TypeUtils.getTypeHandler(null, elem, factory);
						reader.read(handler);
						returnValue = handler.getObject();
						
						// The setter is resolved from the substitute actually read, not from the
						// declared head element.
						m = this.getSchemaTypeSetterMethod(handler.getSubstitutionElement());
						
						if (m == null) {
							throw new UnknownElementException("The element "
									+ elem.getQName() + " is not a substitution element member of the type "
									+ type.getQName());
						}
					}
                    
                    // Setters run once per schema child, in schema declaration order.
                    m.invoke(targetObject, new Object[]{ returnValue });
				}
			}
		} catch (IllegalAccessException e) {
			throw new ReadException(e);
		} catch (InstantiationException e) {
			throw new ReadException(e);
		} catch (InvocationTargetException e) {
            // A ReadException thrown inside a setter is rethrown unchanged; any other cause is
            // wrapped.
            if(e.getCause() instanceof ReadException) {
                throw (ReadException )e.getCause();
            } else {
                throw new ReadException(e.getCause());
            }
		}
	}

	/**
	 * Write this object as a delegate.
	 * @param writer the writer to be used when creating the delegate.
	 */
	public void write(MessageWriter writer) throws WriteException {
		ComplexType type = (ComplexType )getSchemaType();
		
		ContainerType seq = type.getKindAsContainer();
		
		// We need to write this as a list
		if (!seq.getMaxOccurs().equals("1") && !ignoreMinMax) {
            final SequenceTypeListHandler handler = new SequenceTypeListHandler(targetClass, type, factory);
			handler.setObject(targetObject);
			writer.write(handler);
		} else if (seq.getMinOccurs().equals("0") && !ignoreMinMax) {
            final SingleSequenceTypeListHandler handler = new SingleSequenceTypeListHandler(targetClass, type, factory);
			handler.setObject(targetObject);
			writer.write(handler);
		} else {
			Iterator iter = seq.getSchemaTypes();
			
			if (iter.hasNext()) {
				// We don't do this if there's nothing to set!
				initMethodMap();
			}
			
			try {
				/* Here, we loop over all the elements declared in the Schema and try to find
				 * a getter method for each element in turn. If we find the getter, we 
				 * invoke it to get the Java value of the element from the current object
				 * and write that value to the message.
				 */
				while (iter.hasNext()) {
					SchemaType elem = (SchemaType )iter.next();
					Method m = null;
					
					if (elem.getType() == SchemaType.ELEMENT)	{
						// The first substitute for which foundElement is true wins. Its local name
						// picks the getter, and elem becomes that substitute, so its QName is the
						// one written. If none matches, m stays null and the head element's getter
						// is used.
						if (((Element)elem).hasSubstituteElements()) {
							boolean foundOne = false;
							Iterator it = ((Element)elem).getSubstituteElements();
							while(it.hasNext() && !foundOne) {
								final Element e = (Element) it.next();
								final String name = e.getQName().getLocalPart();
								final boolean found = foundElement(e);
								if (found) {
									foundOne = true;
									elem = e;
									m = TypeUtils.getMethod(targetClass, name, false, this.getSchemaTypeFactory());
									break;
								}
							}
						}
					} 

					if (m == null) {
						m = getSchemaTypeGetterMethod(elem);
					}

					final QName qn = getSchemaTypeQName(elem);
					
					if (m == null) {
						throw new WriteException("Getter method for the type "
								+ qn + " not found in class "
								+ targetClass.getName());
					}

                    // A null argument array means the getter is called with no arguments.
                    Object o = m.invoke(targetObject, (Object[] )null);

					if ((elem.getType() == SchemaType.SEQUENCE)
							|| (elem.getType() == SchemaType.CHOICE)) {
						/*
						 * Anonymous sequence or choice: wrap the container in a
						 * ModelGroupHolderType and write it with a handler for that type.
						 */
						ModelGroupHolderType mt = ModelGroupHolderCache.getModelGroupHolder(elem);

						// The nested handler is built from the getter's declared return type, not
						// the runtime class of o.
						TypeHandler handler = TypeUtils.getTypeHandler(m.getReturnType(), mt, factory);
						handler.setObject(o);
						writer.write(handler);
					} else if (elem.getType() == SchemaType.GROUP) {
                        // Group reference: get the complex type behind the reference
                        ModelGroupHolderType mt = ModelGroupHolderCache
                                .getModelGroupHolder(((Group) elem).getKind());

                        // Create a temporary handler to handle writing the
                        // sequence/choice
                        TypeHandler handler = TypeUtils.getTypeHandler(m.getReturnType(), mt, factory);

                        // Write it
                        handler.setObject(o);
                        writer.write(handler);
                    } else {
						// Write the value.
						writer.write(qn, m.getReturnType(), o, elem);
					}
				}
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
	}

	/**
	 * Get the part type of this handler.
	 * @return the sequence part type.
	 */
	public Integer getHandlerType() {
		return PartTypes.SEQUENCE;
	}

    protected boolean shouldCreateObject() {
        return super.shouldCreateObject() || isEmptyModel((ComplexType)getSchemaType());
    }

}
