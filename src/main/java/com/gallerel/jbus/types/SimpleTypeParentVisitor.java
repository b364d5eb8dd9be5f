/*
 * Carries a value from a base-type handler back into its SimpleTypeHandler: a non-null setter, the
 * static fromValue, converts it first, the result becomes the parent's object, and the parent's
 * own visitor then receives it.
 */
package com.gallerel.jbus.types;

import java.lang.reflect.Method;

public class SimpleTypeParentVisitor implements ParentVisitor {
    private final SimpleTypeHandler theParent;
    private final Method  setter;

    public SimpleTypeParentVisitor (SimpleTypeHandler parent, Method setter) {
        theParent = parent;
        this.setter = setter;
    }

    public void setObject (Object obj) throws Exception {
        ParentVisitor parentVisitor = theParent.getParentVisitor();
        
        Object objToSet = null;
        if(setter != null)
          objToSet = setter.invoke (null, new Object[] {obj});
        else
          objToSet = obj;
               
        theParent.setObject (objToSet);
        if (parentVisitor != null)
        {
            parentVisitor.setObject(theParent.getObject());
        }
    }
}
