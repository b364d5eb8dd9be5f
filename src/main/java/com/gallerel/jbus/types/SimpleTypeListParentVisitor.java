/*
 * Forwards a value set on an item handler into its slot in the owning list handler, then passes
 * the rebuilt array to that list's parent visitor, if one is set.
 */
package com.gallerel.jbus.types;

public class SimpleTypeListParentVisitor implements ParentVisitor {
    private final SimpleTypeListHandler theParent;
    private final int position;

    public SimpleTypeListParentVisitor(SimpleTypeListHandler parent, int pos) {
        theParent = parent;
        position = pos;
    }

    public void setObject(Object obj) throws Exception {
        theParent.setObject (position, obj);
        ParentVisitor parentVisitor = theParent.getParentVisitor();
        if (parentVisitor != null) {
            parentVisitor.setObject(theParent.getObject());
        }
    }
}
