/*
 * Forwards a value set on a child handler to the NillableHandler it was built with.
 */
package com.gallerel.jbus.types;

public class NillableParentVisitor implements ParentVisitor {

	private final NillableHandler theParent;
	
	public NillableParentVisitor(NillableHandler theParent) {
		this.theParent = theParent;
	}
	
	public void setObject(Object obj) throws Exception {
		theParent.setObject(obj);
	}
}
