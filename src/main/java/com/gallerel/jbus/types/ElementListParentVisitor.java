package com.gallerel.jbus.types;

/**
 * @exclude from doc
 */

public class ElementListParentVisitor implements ParentVisitor
{
    private final ElementListHandler theParent;
    private final int position;

    public ElementListParentVisitor(ElementListHandler parent,
                                    int position)
    {
        this.theParent = parent;
        this.position = position;
    }


    /**
     * used by the child to set the modified object up the parent chain
     * @param o the child object
     */
    public void setObject(Object o) throws Exception
    {
        // Stores the child's object at its index. The whole list is then passed upward as a fresh
        // array, since getObject only exposes it that way.
        theParent.setObject(position, o);
        ParentVisitor pVisitor = theParent.getParentVisitor();
        if (pVisitor != null)
        {
            pVisitor.setObject(theParent.getObject());
        }
    }
}
