package com.gallerel.jbus.types;

import java.lang.reflect.Method;

/**
 * @exclude from doc
 */

public class ContainerParentVisitor implements ParentVisitor
{
    private final ComplexTypeHandler theParent;
    private final Method setter;

    /**
     * Class to allow handlers to pass modified objects back up
     * the parsing chain
     * @param parent the parent handler
     * @param m the setter invoked on the parent's object
     */
    public ContainerParentVisitor(ComplexTypeHandler parent,
                                  Method m)
    {
        theParent = parent;
        setter = m;
    }


    /**
     * used by the child handler to set the modified object in the parent
     * @param o the modified object
     */
    public void setObject(Object o) throws Exception
    {
        // If the parent has no object yet, one is created and pushed to the grandparent first.
        // That way every level up the chain holds the new object before the setter stores o in it.
        Object targetObject = theParent.getObject();
        if (targetObject == null)
        {
            targetObject = theParent.createModifiableObject();
            ParentVisitor parentsParent = theParent.getParentVisitor();
            if (parentsParent != null)
            {
                parentsParent.setObject(targetObject);
            }
        }
        setter.invoke(targetObject, new Object[]{o});
    }
}
