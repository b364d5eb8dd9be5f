/*
 * Handles a nillable value under a fixed element name, delegating read and write to the message
 * reader and writer with the given qName. setObject stores the value and also forwards it to the
 * parent visitor, when one is set, so an enclosing handler sees the same value.
 */
package com.gallerel.jbus.types;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.SchemaType;

public class NillableHandler extends BaseTypeHandler {

    protected final QName qname;

    public NillableHandler(Class targetClass, SchemaType schemaType, QName qname, SchemaTypeFactory factory) {
        super(targetClass, schemaType, factory);
        this.qname = qname;
    }

    public QName getQName() {
        return this.qname;
    }

    /**
     * Any failure from the visitor is wrapped in a WriteException, after targetObject has already
     * been updated.
     */
    public void setObject(Object obj) throws WriteException {
        targetObject = obj;
        ParentVisitor visitor = getParentVisitor();
        if (visitor != null) {
            try {
                visitor.setObject(obj);
            } catch (Exception e) {
                throw new WriteException(e);
            }
        }
    }

    /**
     * The qName argument is used here, not the stored qname.
     */
    public void read(QName qName, MessageReader mr) throws ReadException {
    	SchemaType schemaType = getSchemaType();
    	targetObject = mr.read(qName, targetClass, schemaType);
    }

    public void write(QName qName, MessageWriter mw) throws WriteException {
    	SchemaType schemaType = getSchemaType();
    	mw.write(qName, targetClass, targetObject, schemaType);
    }

    private TypeHandler getInternalTypeHandler() throws Exception {
    	SchemaType schemaType = getSchemaType();
    	TypeHandler handler = TypeUtils.getTypeHandler(targetClass, schemaType, factory);
    	if (targetObject != null) {
    		handler.setObject(targetObject);
    	}
    	NillableParentVisitor parentVisitor = new NillableParentVisitor(this);
    	((ParentVisitorContainer)handler).setParentVisitor(parentVisitor);
    	return handler;
    }

	/**
	 * Returns null rather than creating a modifiable object.
	 */
	public Object createModifiableObject() throws Exception {
		return null;
	}

    /**
     * Return the type of the handler
     */
    public Integer getHandlerType() {
        return PartTypes.NILLABLE;
    }
}
