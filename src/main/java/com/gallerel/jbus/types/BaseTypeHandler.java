package com.gallerel.jbus.types;

import com.gallerel.common.map.WeakIdentityHashMap;
import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.SchemaType;

/**
 * Base for type handlers. Every read and write form throws by default, so a subclass must override
 * each form it supports. Only getHandlerType is abstract.
 */
public abstract class BaseTypeHandler implements TypeHandler, ParentVisitorContainer {
   
    /**
     * Element Map. 
     * This is used to cache the cloned elements to avoid duplication
     */
    private static final WeakIdentityHashMap CLONED_ELEMENT_MAP = new WeakIdentityHashMap();
    
    private ParentVisitor theVisitor;
    
    /** 
     * A typecode representing the SchemaType interface for this handler
     */
    private final SchemaType type;

    /**
     * The java object class of this SchemaType
     */
    protected Class targetClass;
    
    protected Object targetObject;
    
    /**
     * The schema type representing a wrapper element of the super class
     */
    protected SchemaType parentType;
    
    protected TypeHandler parentHandler;
    
    protected SchemaTypeFactory factory;
    
    /**
     * Creates a handler without a SchemaType
     */
    public BaseTypeHandler() {
    	// The type field is final, so a handler built this way keeps a null SchemaType for its
    	// whole life.
    	this.type = null;
    }
    
    /**
     * Constructor
     * 
     * @param targetClass the java object class of this SchemaType
     * @param type the typecode 
     * @param factory A shorthand way to pass in type information into
     * the SchemaTypeFactory instance.
     */
    public BaseTypeHandler(Class targetClass, SchemaType type, SchemaTypeFactory factory) {
        this.targetClass = targetClass;
        this.type = type;
        this.factory = factory;
    }

    /**
     * Set a ParentVisitor implementation on this type
     */
    public void setParentVisitor(ParentVisitor visitor) {
        theVisitor = visitor;
    }
    
    /**
     * Get the ParentVisitor for this SchemaType 
     * 
     * @return the ParentVisitor instance
     */
    public ParentVisitor getParentVisitor() {
        return theVisitor;
    }

    /**
     * Get the SchemaType associated with this instance
     */
    public SchemaType getSchemaType() {
        return type;
    }

    /**
     * Get the SchemaTypeFactory
     * 
     * @return A SchemeTypeFactory instance 
     */
    public SchemaTypeFactory getSchemaTypeFactory() {
        return factory;
    }

    /**
     * Get the QName of the wrapping element
     * 
     * @return the actual <code>QName</code> of the wrapping element
     */
    public QName getQName() {
        if (type.getType() == SchemaType.ELEMENT) {
            // Only an element that is not qualified loses its namespace. For
            // example, {urn:x}item becomes ("", "item"). Qualified elements and all other types
            // keep their QName.
            Element el = (Element)type;
            if (!el.isQualified()) {
                return new QName("", el.getQName().getLocalPart());
            }
        }
        return type.getQName();
    }

    /**
     * Creates the Object instance representing this SchemaType
     *
     * @return the created Object dependent on subclass implementation
     */
    public Object createModifiableObject() throws Exception {
        // This needs targetClass to have an accessible no-argument constructor. Each call replaces
        // the previous targetObject.
        targetObject = targetClass.newInstance();
        return targetObject;
    }

    /**
     * Get the Object instance associated with this SchemaType
     * 
     * @return Object the object to be read
     * @throws ReadException if problem occurred when getting the object 
     */
    public Object getObject() throws ReadException {
        return targetObject;
    }

    /**
     * Set the Object instance associated with this SchemaType
     * 
     * @param object the Object instance 
     * @throws WriteException if problem occurred when setting the object 
     */
    public void setObject(Object object) throws WriteException {
        // A null argument is rejected before assignment, so the previous targetObject stays in
        // place.
        if (object == null) {
            throw new WriteException("null object not allowed for type : " + type.getQName());
        } 
        
        this.targetObject = object;
    }
    
    public void read(QName qname, MessageReader reader) throws ReadException {
        // The qualified read is not supported here and must be overridden.
        throw new ReadException( "read(QName qname, MessageReader reader) should not be called for type: "  + type);
    }
    
    /**
     * Read the content from the MessageReader
     * 
     * @param reader the MessageReader instance from which the Object data will be set
     * @throws ReadException if problem occurs whilst reading
     */    
    public void read(MessageReader reader) throws ReadException {
        throw new ReadException("read(MessageReader reader) should not be called for type: " + type);
    }
    
    public void write(QName qname, MessageWriter writer) throws WriteException {
        throw new WriteException("write(QName qname, MessageWriter writer) should not be called for type: " + type);
    }
    
    /**
     * Write out information to the MessageWriter from SchemaType
     * 
     * @param writer the MessageWriter instance to write to
     * @throws WriteException if problem occurs whilst writing
     */
     public void write(MessageWriter writer) throws WriteException {
        // The plain write is not supported here and must be overridden.
        throw new WriteException("write(MessageWriter writer) should not be called for type: " + type);
    }

    
    /**
     * get the handlerType
     * @return the handler type
     */
    public abstract Integer getHandlerType();

    
    protected Element cloneElement(Element element) {
		// The lookup and the put share one lock, so concurrent calls for the same element never
		// build two clones.
		synchronized (CLONED_ELEMENT_MAP) {
			Element clonedElement = (Element) CLONED_ELEMENT_MAP.get(element);
			if (clonedElement == null) {
				// Only the fields copied below carry over to the clone.
				clonedElement = new Element(element.getQName());
				clonedElement.setTypeName(element.getTypeName(), true);
				clonedElement.setDef(element.getDef());
				clonedElement.setFixedValue(element.getFixedValue());
				clonedElement.setDefaultValue(element.getDefaultValue());
				clonedElement.setNullable(element.isNullable());
				clonedElement.setAbstract(element.isAbstract());
				clonedElement.setFinal(element.getFinal());
				clonedElement.setSubstitutionGroup(element.getSubstitutionGroup());
				clonedElement.setMinOccurs(element.getMinOccurs());
				clonedElement.setMaxOccurs(element.getMaxOccurs());
				// The map is keyed by the source element's identity, so later calls with the same
				// element return this same clone. Changes made to the source afterwards are not
				// reflected in it.
				CLONED_ELEMENT_MAP.put(element, clonedElement);
			}
			return clonedElement;
		}
	}

}
