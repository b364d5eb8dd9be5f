package com.gallerel.jbus.types;

import java.lang.reflect.Method;

/**
 * Informs the parent a value has been set.
 * 
 */
public class SimpleTypeUnionParentVisitor implements ParentVisitor {
    private final SimpleTypeUnionHandler theParent;

    private final Method setter;

    public SimpleTypeUnionParentVisitor(SimpleTypeUnionHandler p, Method m) {
        theParent = p;
        setter = m;
    }

    /**
     * A missing union object is created and first handed to the union's own parent, so the chain
     * above exists before the member value is stored.
     */
    public void setObject(Object to) throws Exception {
        Object parent = theParent.getObject();
        if (parent == null) {
            parent = theParent.createModifiableObject();

            // if theParents parent exists, need to pass this down the line
            ParentVisitor pv = theParent.getParentVisitor();
            if (pv != null) {
                pv.setObject(parent);
            }
        }
        setter.invoke(parent, new Object[] { to });
    }
}
