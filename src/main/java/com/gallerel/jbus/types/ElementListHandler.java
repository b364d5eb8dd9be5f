package com.gallerel.jbus.types;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.SchemaType;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles a repeated element as a list that grows on demand. The list is exposed as an array of
 * targetClass's component type.
 */
public class ElementListHandler implements TypeHandler, ParentVisitorContainer
{

    // used to pass the updated list back up to the parent
    private ParentVisitor theVisitor;
    protected final Class targetClass;
    protected Element type;
    protected QName partQName;
    protected List targetObject = new ArrayList();
    protected boolean mustNotBeNull = false;
    protected SchemaType parentType;
    protected TypeHandler parentHandler;
    protected SchemaTypeFactory factory;

    /**
     * An instance built this way has no target class. getObject and the element read and write
     * methods need one.
     */
    public ElementListHandler()
    {
        targetClass = null;
    }


    public ElementListHandler(Class targetClass,
                              Element type,
                              SchemaTypeFactory f)
    {
        this.targetClass = targetClass;
        // A null element leaves type and partQName unset until setElement is called.
        if (type != null)
        {
            setElement(type);
        }
        factory = f;
    }


    /**
     *  set the parent visitor - visitors are used to pass objects back up
     * to the main caller
     * @param v the parent visitor
     */
    public void setParentVisitor(ParentVisitor v)
    {
        theVisitor = v;
    }


    public ParentVisitor getParentVisitor()
    {
        return theVisitor;
    }


    public SchemaType getSchemaType()
    {
        return type;
    }


    public SchemaTypeFactory getSchemaTypeFactory()
    {
        return factory;
    }


    protected void setElement(Element type)
    {
        this.type = type;
        partQName = this.type.getQName();

        if (!this.type.isQualified())
        {
            // unqualified elements carry no namespace
            partQName = new QName("", partQName.getLocalPart());
        }
    }


    public void setMustNotBeNull()
    {
        mustNotBeNull = true;
    }


    public QName getQName()
    {
        return getItemName();
    }


    /**
     * Builds a new array on every call, so changes to the returned array do not reach the stored
     * list. For example, the list [a, null, b] gives a length-3 array with null at index 1.
     * Array.set throws for a null entry when the component type is primitive.
     */
    public Object getObject()
            throws ReadException
    {

        int size = targetObject.size();
        Object ret = Array.newInstance(targetClass.getComponentType(), size);
        for(int i = 0; i < size; i++)
        {
            Array.set (ret, i, targetObject.get(i));
        }
        return ret;
    }


    /**
     * Replaces the list rather than clearing it, so a list returned earlier is no longer the
     * stored one.
     */
    public Object createModifiableObject()
            throws Exception
    {
        targetObject = new ArrayList();
        return targetObject;
    }


    /**
     * A null array is accepted only when minOccurs is 0 or the element is nillable, and never
     * after setMustNotBeNull. A null entry is accepted only when the element is nillable. The list
     * is replaced before the entries are checked, so a rejected entry leaves the entries before it
     * stored.
     */
    public void setObject(Object toBusify)
            throws WriteException
    {
        // the object to be Busified is an array
        if (toBusify == null &&
                ((getMinOccurs() != 0 && !type.isNullable()) || mustNotBeNull))
        {
            throw new WriteException(type.getQName() + " cannot be null.");
        }

        targetObject = new ArrayList();
        if (toBusify != null)
        {
            int size = Array.getLength(toBusify);
            for(int i = 0; i < size; i++)
            {
                Object ob = Array.get(toBusify, i);
                if (ob == null && !type.isNullable())
                {
                    throw new WriteException(type.getQName() +
                                             " cannot be null.");
                }
                targetObject.add(ob);
            }
        }
    }


    /**
     * Expects a numeric minOccurs string; parseInt throws on anything else.
     */
    public int getMinOccurs()
    {
        return Integer.parseInt(type.getMinOccurs());
    }


    /**
     * -1 stands for unbounded. Any other value must parse as an integer.
     */
    public int getMaxOccurs()
    {
        if ("unbounded".equals(this.type.getMaxOccurs()))
        {
            return -1;
        }
        return Integer.parseInt(this.type.getMaxOccurs());
    }


    /**
     * @return the size of stored object
     */
    public int getSize()
    {
        return targetObject.size();
    }


    /**
     *  Grows or shrinks the stored list to the given size
     */
    public void setSize(int newSize)
    {

        // Pads the end with nulls or drops the tail. Growing from size 2 to 5 adds three nulls;
        // shrinking from 5 to 2 removes indices 2 to 4.
        while(targetObject.size() < newSize)
        {
            targetObject.add(null);
        }

        while(targetObject.size() > newSize)
        {
            // Removing at newSize each time trims the tail without shifting the entries that are
            // kept.
            targetObject.remove(newSize);
        }
    }


    public QName getItemName()
    {
        return partQName;
    }


    /**
     * Reads the element at the given position
     * @param position the nth element
     * @param r the message reader
     */
    public void readElement(int position,
                            MessageReader r)
            throws ReadException
    {
        Object elementValue = null;
        if (type.isNullable())
        {
            elementValue = r.readNillable(partQName, targetClass.getComponentType(), type.getDef());
        }
        else
        {
            elementValue = r.read(partQName, targetClass.getComponentType(), type.getDef());
        }


        // Positions may arrive out of order, and any gap before position is filled with null.
        if (targetObject.size() < position + 1)
        {
            setSize(position + 1);
        }

        targetObject.set(position, elementValue);
    }


    /**
     * Writes the element at the given position
     * @param position the nth element
     * @param w the message writer
     */
    public void writeElement(int position, MessageWriter w)
            throws WriteException
    {
        // position must already be inside the list, because get throws otherwise. Unlike
        // readElement, this method does not grow the list.
        Object o = targetObject.get(position);

        if (type.isNullable())
        {
            w.writeNillable(partQName, targetClass.getComponentType(), o, type.getDef());
        }
        else
        {
            w.write(partQName, targetClass.getComponentType(), o, type.getDef());
        }
    }


    /**
     * @exclude from doc
     * not supported for element lists
     */
    public void read(MessageReader in)
            throws ReadException
    {
        throw new ReadException(
                "This method should never be Called For Element Lists");
    }


    /**
     * @exclude from doc
     * not supported for element lists
     */
    public void read(QName qn,
                     MessageReader in)
            throws ReadException
    {
        throw new ReadException(
                "This method should never be Called For Element Lists");
    }


    /**
     * @exclude from doc
     * not supported for element lists
     */
    public void write(MessageWriter o)
            throws WriteException
    {
        throw new WriteException(
                "This method should never be Called For Element Lists");
    }


    /**
     * @exclude from doc
     * not supported for element lists
     */
    public void write(QName qn,
                      MessageWriter o)
            throws WriteException
    {
        throw new WriteException(
                "This method should never be Called For Element Lists");
    }


    /**
     * @return The handler type
     */
    public Integer getHandlerType()
    {
        return PartTypes.ELEMENT_LIST;
    }


    /**
     * Stores an object at the given position, growing the list as needed
     * @param position the position
     * @param value the busified object
     */
    public void setObject(int position, Object value)
            throws Exception
    {
        // Grows the list like readElement, so a value can be stored past the current end.
        if (targetObject.size() < position + 1)
        {
            setSize(position + 1);
        }

        targetObject.set(position, value);

    }

    /**
     * Returns a handler for the item at position, growing the list to reach it. The
     * ElementListParentVisitor lets the item handler store its result back at that index.
     */
    private TypeHandler getInternalTypeHandler(int position)
            throws Exception
    {
        if (targetObject.size() < position + 1)
        {
            setSize(position + 1);
        }

        TypeHandler th =
                TypeUtils.getTypeHandler(targetClass.getComponentType(),
                                         type.getDef(),
                                         factory);

        Object value = targetObject.get(position);
        // An empty slot leaves the item handler without an object.
        if (value != null)
        {
            th.setObject(value);
        }

        ParentVisitor childVisitor = new ElementListParentVisitor(this, position);
        ((ParentVisitorContainer)th).setParentVisitor(childVisitor);
        return th;
    }


}
