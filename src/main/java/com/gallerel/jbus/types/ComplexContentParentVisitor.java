/*
 * Passes a child object to its ComplexContentTypeHandler parent, then to that parent's own parent
 * visitor when one is set.
 */
package com.gallerel.jbus.types;

public class ComplexContentParentVisitor implements ParentVisitor {
    private final ComplexContentTypeHandler theParent;
    
    public ComplexContentParentVisitor(ComplexContentTypeHandler parent) {
        theParent = parent;
    }
    
    public void setObject(Object child) throws Exception {
        theParent.setObject(child);
        ParentVisitor ppv = theParent.getParentVisitor();
        if (ppv != null) {
            ppv.setObject(child);
        }
    }
}
