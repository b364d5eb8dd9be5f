/*
 * Lets a handler hold a ParentVisitor and return it later.
 */
package com.gallerel.jbus.types;

public interface ParentVisitorContainer {

	public void setParentVisitor(ParentVisitor visitor);
	public ParentVisitor getParentVisitor();
}
