/*
 * Carries an exception for a fault message part, together with its part name and schema type. Each
 * constructor ends in updateSchemaType, which wraps a primitive or simple type in an anonymous
 * complex type with a one-element sequence and sets directCall. When directCall is set, read and
 * write get a handler for the wrapped type from TypeUtils, hand it the class description, and let
 * it do the work. Otherwise they call the reader or writer directly with qname. The constructors
 * that take a Class leave exception null, so read or setObject must supply one before write runs.
 */
package com.gallerel.jbus.types;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaExceptionClassDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.schema.SequenceType;

public class ExceptionHandler implements TypeHandler {

	QName qname;
	QName messagePartQname;
	Exception exception;
	Class exClass;
	SchemaType excType;
	/**
	 * Set only by updateSchemaType when excType was wrapped; it chooses the handler-delegating
	 * branch in read and write.
	 */
	boolean directCall = false;
	SchemaTypeFactory factory;
	/**
	 * Stays null unless a constructor taking a description is used; it is passed to
	 * ComplexTypeHandler.setInnerClass in both read and write.
	 */
	ClassDescription exClassDescription = null;

	public ExceptionHandler(QName qname, QName messagePartQname,
			Exception exception, SchemaType excType, SchemaTypeFactory factory) {
		this.qname = qname;
		this.messagePartQname = messagePartQname;
		this.exception = exception;
		this.exClass = exception.getClass();
		this.excType = excType;
		this.factory = factory;
		updateSchemaType();
	}

	public ExceptionHandler(QName qname, QName messagePartQname,
			Exception exception, SchemaType excType, SchemaTypeFactory factory,
			ClassDescription exClassDescription) {
		this.qname = qname;
		this.messagePartQname = messagePartQname;
		this.exception = exception;
		this.exClass = exception.getClass();
		this.excType = excType;
		this.factory = factory;
		this.exClassDescription = exClassDescription;
		updateSchemaType();
	}

	/**
	 * exception stays null here; exClass is the only source of the class until read fills in an
	 * instance.
	 */
	public ExceptionHandler(QName qname, QName messagePartQname, Class exClass,
			SchemaType excType, SchemaTypeFactory factory) {
		this.qname = qname;
		this.messagePartQname = messagePartQname;
		this.excType = excType;
		this.exClass = exClass;
		this.factory = factory;
		updateSchemaType();
	}

	public ExceptionHandler(QName qname, QName messagePartQname, Class exClass,
			SchemaType excType, SchemaTypeFactory factory,
			ClassDescription exClassDescription) {
		this.qname = qname;
		this.messagePartQname = messagePartQname;
		this.excType = excType;
		this.exClass = exClass;
		this.factory = factory;
		this.exClassDescription = exClassDescription;
		updateSchemaType();
	}

	public SchemaType getSchemaType() {
		return excType;
	}

	public SchemaTypeFactory getSchemaTypeFactory() {
		return factory;
	}

	public SchemaExceptionClassDescription getClassDescription() {
		// Any other kind of description, or null, is reported as null.
		if (this.exClassDescription instanceof SchemaExceptionClassDescription) {
			return (SchemaExceptionClassDescription) this.exClassDescription;
		}
		return null;
	}

	/**
	 * Two cases are wrapped. A simple type T with part name p becomes complex(sequence(element p :
	 * T)). An element E whose definition is simple becomes complex(sequence(E)). Complex types,
	 * and elements with complex definitions, keep their original excType and leave directCall
	 * false.
	 */
	private void updateSchemaType() {
		if (excType.getType() == SchemaType.PRIMITIVE
				|| excType.getType() == SchemaType.SIMPLE_TYPE) {
			// wrap the type in an element inside a sequence
			ComplexType ct = new ComplexType(null);
			SequenceType seq = new SequenceType();
			Element elt = new Element(messagePartQname);
			elt.setDef(excType);
			seq.addSchemaType(elt);
			ct.setKind(seq);
			excType = ct;
			directCall = true;
		} else if (excType.getType() == SchemaType.ELEMENT) {
			// The cast holds because the type tag was checked to be ELEMENT.
			SchemaType et = ((Element) excType).getDef();
			if (et.getType() == SchemaType.PRIMITIVE
					|| et.getType() == SchemaType.SIMPLE_TYPE) {
				// wrap the element in a sequence
				ComplexType ct = new ComplexType(null);
				SequenceType seq = new SequenceType();
				seq.addSchemaType(excType);
				ct.setKind(seq);
				excType = ct;
				directCall = true;
			}
		}
	}

	public void setQName(QName name) {
		this.qname = name;
	}

	public QName getQName() {
		return this.qname;
	}

	public Object getObject() throws ReadException {
		return exception;
	}

	/**
	 * ExceptionHandler does not support createModifiableObject().
	 */
	public Object createModifiableObject() throws Exception {
		throw new Exception("createModifieableObject() not implemented for ExceptionHandler.");
	}

	public void setObject(Object obj) throws WriteException {
		exception = (Exception) obj;
	}

	public QName getMessagePartQName() {
		return messagePartQname;
	}

	public Class getExceptionClass() {
		return exClass;
	}

	public void read(MessageReader rd) throws ReadException {
		if (directCall) {
			// The handler is built against the wrapped complex type, so it reads the sequence
			// around the simple value.
			TypeHandler handler = TypeUtils.getTypeHandler(exClass, excType,
					factory);
			if (handler instanceof ComplexTypeHandler) {
				((ComplexTypeHandler) handler).setInnerClass(this.exClassDescription);
			}
			handler.read(rd);
			exception = (Exception) handler.getObject();
		} else {
			// The reader decodes the part named qname straight into an instance of exClass.
			exception = (Exception) rd.read(qname, exClass, excType);
		}
	}

	public void write(MessageWriter wt) throws WriteException {
		if (directCall) {
			TypeHandler handler = TypeUtils.getTypeHandler(exClass, excType,
					factory);
			if (handler instanceof ComplexTypeHandler) {
				((ComplexTypeHandler) handler).setInnerClass(this.exClassDescription);
			}
			// The exception is handed to the fresh handler before writing, because the handler
			// starts with no value of its own.
			handler.setObject(exception);
			handler.write(wt);
		} else {
			// The exception's runtime class is passed instead of exClass, so exception must be
			// non-null here.
			wt.write(qname, exception.getClass(), exception, excType);
		}
	}

	public void write(QName qName, MessageWriter mw) throws WriteException {
		// not implemented
	}

	public void read(QName qName, MessageReader mr) throws ReadException {
		// not implemented
	}

	/**
	 * Return the type of the handler
	 */
	public Integer getHandlerType() {
		return PartTypes.EXCEPTION;
	}
}
