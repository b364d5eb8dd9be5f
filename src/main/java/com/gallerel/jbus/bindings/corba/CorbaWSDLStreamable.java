/*
 * Wraps one message part as a CORBA Streamable so the ORB can marshal it. _read and _write pass
 * the part's name, class, schema type and value to a CorbaMessageReader or CorbaMessageWriter
 * built around this object, and _type derives the TypeCode from the part's IDL type. After a read,
 * the reader's result replaces the held value, and mode records whether the part is an in, out or
 * inout argument.
 */
package com.gallerel.jbus.bindings.corba;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.types.TypeHandler;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.schema.SchemaType;

import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_INOUT;
import org.omg.CORBA.ARG_OUT;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * This class is a WSDL Streamable that can be passed to the
 * stream SPI. Actual streaming in and out is done by
 * CorbaMessageReader and CorbaMessageWriter
 */
public class CorbaWSDLStreamable implements Streamable {

  ORB orb;
  Model model;
  QName idltype;
  QName partName;
  SchemaType type;
  Class cls;
  Object value;
  /**
   * Stays out until setMode is called.
   */
  int mode = ARG_OUT.value;
  SchemaTypeFactory factory;

  public CorbaWSDLStreamable(ORB orb, Model model, QName partName, SchemaType type, Class cls, Object value, QName idltype, SchemaTypeFactory factory) {
    this.orb = orb;
    this.model = model;
    this.partName = partName;
    this.type = type;
    this.cls = cls;
    this.value = value;
    this.idltype = idltype;
    this.factory = factory;
  }
  
  public Model getModel() {
    return model;
  }
  
  public SchemaTypeFactory getSchemaTypeFactory() {
    return factory;
  }

  public void _read(InputStream in) {
    try {
      CorbaMessageReader reader = new CorbaMessageReader(this, in);
      // The current value goes into the reader, and its result replaces the value.
      value = reader.readPart(partName, cls, type, value);
    } catch (Throwable t) {
      // Streamable methods declare no checked exceptions, so every failure is wrapped unchecked.
      throw new RuntimeException(t);
    }
  }

  public void _write(OutputStream out) {
    try {
      CorbaMessageWriter writer = new CorbaMessageWriter(this, out);
      writer.writePart(partName, cls, type, value);
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }

  public String getName() {
    return partName.getLocalPart();
  }

  public int getMode() {
    return mode;
  }

  public TypeCode _type() {
    // Rebuilt from the model on each call, and null when idltype is unknown there.
    return CorbaUtils.getTypeCode(orb,model,idltype);
  }

  public Object getObject() {
    return value;
  }

  public void setObject(Object value) throws WriteException {
    // A held TypeHandler is updated in place, never replaced. Otherwise the new value replaces the
    // old one, and null is refused.
    if (this.value == null || !(this.value instanceof TypeHandler)) {
      if (value == null) {
        throw new WriteException("null object not allowed for part : "+partName);
      }
      this.value = value;
    } else {
      ((TypeHandler)this.value).setObject(value);
    }
  }
  
  public void setMode(String modeType) {
    // Any string other than "in" or "inout", "out" or a misspelling alike, gives out.
    if (modeType.equals("in")) {
      mode = ARG_IN.value;
    } else if (modeType.equals("inout")) {
      mode = ARG_INOUT.value;
    } else {
      mode = ARG_OUT.value;
    }
  }
}
