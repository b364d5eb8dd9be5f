/*
 * Contract for a handler that ties a schema type and QName to a Java value, which is moved into or
 * out of a message through a MessageReader or MessageWriter and exchanged with callers through
 * getObject and setObject.
 */
package com.gallerel.jbus.types;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.SchemaType;

public interface TypeHandler {
  public SchemaType getSchemaType();
  public SchemaTypeFactory getSchemaTypeFactory();

  public QName getQName();
  public Object getObject() throws ReadException ;
  /**
   * Returns a modifiable object for the type of this handler.
   */
  public Object createModifiableObject() throws Exception ;


  public void setObject(Object obj) throws WriteException ;

  /**
   * Both read and write come in two forms: one takes the element name the value sits under, and
   * one does not.
   */
  public void read(QName elementName, MessageReader msgreader) throws ReadException;

  public void read(MessageReader msgreader) throws ReadException ;

  public void write(QName elementName, MessageWriter msgwriter) throws WriteException ;

  public void write(MessageWriter msgwriter) throws WriteException;

  public Integer getHandlerType();



}
