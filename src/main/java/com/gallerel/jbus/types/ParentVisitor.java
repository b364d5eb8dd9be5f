/*
 * Receives a value pushed up from a handler; may throw any Exception.
 */
package com.gallerel.jbus.types;

public interface ParentVisitor {

	public void setObject(Object obj) throws Exception;
}
