/*
 * Holds an XML list of simple values as a growable ArrayList and exposes it as a Java array of
 * targetClass's component type. Items are read and written one index at a time using the list's
 * item type and an empty QName; reading past the end first pads the list with nulls. getObject
 * copies the items into a new array, and setObject copies an incoming array in, rejecting null
 * items. getInternalTypeHandler gives a handler for one item whose changes return through
 * SimpleTypeListParentVisitor into setObject(int, Object) and then on to this handler's own parent
 * visitor.
 */
package com.gallerel.jbus.types;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.SimpleType;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Handler for simple type arrays.
 *
 */
public class SimpleTypeListHandler extends BaseTypeHandler
{
    private ParentVisitor theVisitor;

    /**
     * Item store; createModifiableObject and setObject replace it with a new list rather than
     * clearing it, so a list handed out earlier no longer reflects later changes.
     */
    protected List targetObject = new ArrayList ();
    
    public SimpleTypeListHandler (Class targetClass, SimpleType schemaType, SchemaTypeFactory factory)
    {
        super (targetClass, schemaType, factory);
    }

    public void setParentVisitor (ParentVisitor parent)
    {
        this.theVisitor = parent;
    }

    public ParentVisitor getParentVisitor ()
    {
        return theVisitor;
    }

    public Object getObject () throws ReadException {
        // Convert to an array.
        int numObjects   = targetObject.size();
        // targetClass must be an array type. With three Integer items and targetClass int[], an
        // int[3] is built and Array.set unboxes each element; a null item in that case makes
        // Array.set throw IllegalArgumentException.
        Object toReturn = Array.newInstance (targetClass.getComponentType (), numObjects);
        
        for (int i = 0; i < numObjects; i++)
        {
            Array.set(toReturn, i, targetObject.get(i));
        }
        return toReturn;
    }
    
    public Object createModifiableObject () throws Exception {
        targetObject = new ArrayList ();
        return targetObject;
    }
    
    public void setObject (Object obj) throws WriteException {
        targetObject = new ArrayList ();
        
        if (obj != null)
        {
            // Array.getLength throws IllegalArgumentException when obj is not an array.
            int numObjects   = Array.getLength(obj);
           
            for (int i = 0; i < numObjects; i++)
            {
                Object item = Array.get(obj, i);
                
                if (item == null)
                {
                    throw new WriteException (getSchemaType ().getQName () + " cannot be null.");
                }
                targetObject.add (item);
            }
        }
    }

    public int getSize () {
        return targetObject.size ();
    }

    /**
     * Growing from 2 to 4 appends two nulls; shrinking from 4 to 1 removes index 1 three times,
     * each removal shifting the tail down until only one item is left.
     */
    public void setSize (int size) {
        while (targetObject.size () < size)
        {
            targetObject.add (null);
        }
        while (targetObject.size () > size)
        {
            targetObject.remove (size);
        }
    }
    
    public void readItem(int index, MessageReader reader) throws ReadException
    {
        Object obj = reader.read (new QName ("", ""),
                                  targetClass.getComponentType(),
                                  ((SimpleType)getSchemaType ()).getListType ());         
       
        // Reading index 3 into an empty list first pads it to four entries, leaving nulls at 0 to
        // 2.
        if (targetObject.size () < index + 1)
        {
            setSize (index + 1);
        }
        targetObject.set (index, obj);
    }
    
    public void writeItem(int index, MessageWriter writer) throws WriteException
    {
        QName qn =  new QName ("", ""); 
        // The index must be below getSize, or List.get throws IndexOutOfBoundsException.
        Object obj = targetObject.get(index);
        writer.write (qn, targetClass.getComponentType(), obj, ((SimpleType)getSchemaType ()).getListType ()); 
    }

    public Integer getHandlerType () {
        return PartTypes.SIMPLETYPE_LIST;
    }

    // Called by SimpleTypeListParentVisitor. Sets the object represented by this handler.
    public void setObject (int index, Object obj) throws Exception {
        // Grows the list with nulls the same way readItem does, so an item handler may set a slot
        // beyond the current end.
        if (targetObject.size () < index + 1) {
            setSize (index + 1);
        }
        targetObject.set (index, obj);
    }

    private TypeHandler getInternalTypeHandler (int index) throws Exception {     
        if (targetObject.size () < index + 1) {
            setSize (index + 1);
        }
        
        TypeHandler typeHandler = TypeUtils.getTypeHandler(targetClass.getComponentType(),
                                                           ((SimpleType)getSchemaType ()).getListType (), 
                                                           factory);
       
        Object value = targetObject.get (index);
        // An empty slot leaves the new item handler without a value.
        if (value != null)
        {
           typeHandler.setObject (value); 
        }
       
        ((ParentVisitorContainer)typeHandler).setParentVisitor (new SimpleTypeListParentVisitor(this, index));
        return typeHandler;
    }
}
