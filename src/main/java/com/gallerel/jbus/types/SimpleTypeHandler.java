/*
 * Maps an XML simple type onto a Java class; only restriction-kind types are handled, and any
 * other kind makes read and write throw. A plain restriction reads or writes targetObject directly
 * as the restriction base, under qname or an empty QName when qname is null. An enumeration class
 * is handled through its "Value" getter and a public static fromValue method taking the getter's
 * return type: reading turns the raw value into the enum object with fromValue, writing takes the
 * raw value from the getter. getInternalTypeHandler builds a handler for the restriction base and
 * links it back through a SimpleTypeParentVisitor, so values set on that handler return here after
 * conversion by fromValue.
 */
package com.gallerel.jbus.types;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.schema.SimpleType;
import com.gallerel.webservices.wsdl.schema.TypeRestriction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handler for simple types.
 *
 */
public class SimpleTypeHandler extends BaseTypeHandler {
    /**
     * Element name used for reading and writing; plain restrictions replace null with an empty
     * QName, while the enumeration paths pass it on unchanged.
     */
    protected final QName qname;

    public SimpleTypeHandler (Class targetClass, QName qname, SchemaType schemaType, SchemaTypeFactory factory) {
        super (targetClass, schemaType, factory);
        this.qname = qname;
    }

    public void read (MessageReader reader) throws ReadException {
        // The schema type must be a SimpleType for this cast to succeed.
        SimpleType type = (SimpleType) getSchemaType ();
            
        if (type.getKind () == SimpleType.RESTRICTION_KIND)
        {           
            TypeRestriction tr = type.getRestriction ();
            if (type.isEnumeration ())
            {
               readEnum (reader, tr);
            }
            else 
            {
                // The value produced by the reader replaces targetObject outright; nothing from an
                // earlier object is kept.
                targetObject = reader.read ((qname == null) ?  new QName ("", "") : qname,
                                             targetClass,
                                             tr.getBase());
            }
        }
        else
        {
            // TODO: implement read/write methods for SimpleType
            throw new ReadException ("Non atomic simpleType not yet supported");
        }
    }
    
    /**
     * Reads the raw value as the getter's return type and converts it with fromValue; for
     * instance, with a String getter the reader yields a String, and fromValue(String) returns the
     * enum constant that becomes targetObject.
     */
    public void readEnum(MessageReader reader, TypeRestriction tr) throws ReadException {
        try
        {
            Method getterMethod = TypeUtils.getMethod (targetClass, "Value", false, getSchemaTypeFactory ());
            if (getterMethod == null)
            {
                throw new ReadException ("Getter method for the type " + 
                                          qname.getLocalPart () +  " not found in class " + targetClass.getName ()); 
            }
            
            Method setMethod =  this.getSetterMethod ();
            if (setMethod == null)
            {
                throw new ReadException ("Setter Method for the type " + 
                                         qname.getLocalPart () + " not found in class " + targetClass.getName ());  
            }
           
            Class  returnType = getterMethod.getReturnType ();
            Object obj = reader.read (qname, returnType, tr.getBase());
            // The receiver is null because fromValue is looked up as a static method.
            targetObject = setMethod.invoke (null, new Object[]{obj});
        }
        catch (IllegalAccessException ex)
        {
            throw new ReadException (ex);
        }
        catch (InvocationTargetException e)
        {
                if (e.getCause() instanceof ReadException)
                {
                    // we want to catch the original exception here if possible
                    throw (ReadException)e.getCause();
                }
                else
                {
                    throw new ReadException (e.getCause());
                }
        }
    }

  
    /**
     * Writes targetObject as the restriction base, or for enumerations delegates to writeEnum so
     * the raw value is written.
     */
    public void write (MessageWriter writer) throws WriteException {
        SimpleType type = (SimpleType) getSchemaType ();
            
        if (type.getKind () == SimpleType.RESTRICTION_KIND)
        {
           TypeRestriction tr = type.getRestriction ();
           if (type.isEnumeration ())
           {
              writeEnum(writer, tr);
           }
           else 
           {
               writer.write ((qname == null) ? new QName ("", "") : qname,
                             targetClass,
                             targetObject,
                             tr.getBase());
           }
        }
        else
        {
            // TODO: implement read/write methods for SimpleType
            throw new WriteException ("Non atomic simpleType not yet supported");
        }
    }
    
    /**
     * Writes the raw getter value, not the enum object, which is the same form readEnum later
     * passes to fromValue.
     */
    public void writeEnum(MessageWriter writer, TypeRestriction tr) throws WriteException {
        try
        {
            Method getterMethod = TypeUtils.getMethod (targetClass, "Value", false, getSchemaTypeFactory ());
            if (getterMethod == null)
            {
                throw new WriteException ("Getter method for the type " + 
                                           qname.getLocalPart () + " not found in class " + targetClass.getName ());  
            }
            Object obj = getterMethod.invoke (targetObject);
            Class returnType = getterMethod.getReturnType();
	       
            writer.write (qname, returnType, obj, tr.getBase());
        }
        catch (IllegalAccessException ex)
        {
            throw new WriteException (ex);
        }
        catch (InvocationTargetException e)
        {
                if (e.getCause() instanceof WriteException)
                {
                    // we want to catch the original exception here if possible
                    throw (WriteException)e.getCause();
                }
                else
                {
                    throw new WriteException (e.getCause());
                }
        }
    }

    /**
     * Returns null for non-restriction kinds. For an enumeration the base handler is seeded with
     * the raw getter value and the visitor carries fromValue; for a plain restriction it is seeded
     * with targetObject itself and the visitor gets a null setter, so values pass through
     * unconverted.
     */
    private TypeHandler getInternalTypeHandler () throws Exception {     
        SimpleType type = (SimpleType) getSchemaType ();
        TypeHandler typeHandler = null;
        if (type.getKind () == SimpleType.RESTRICTION_KIND)
        {
            TypeRestriction tr = type.getRestriction ();
            SchemaType base = tr.getBase();
            typeHandler = TypeUtils.getTypeHandler (targetClass, base, factory);
            
            Method setMethod = null;
            if (type.isEnumeration ())
            {
               setMethod =  this.getSetterMethod (); 
               if (targetObject != null)
               {
                   Method getter = TypeUtils.getMethod(targetClass,  "Value", false, getSchemaTypeFactory());
                   typeHandler.setObject (getter.invoke(targetObject));
               }
            }
            else 
            {
               if (targetObject != null)
                   typeHandler.setObject (targetObject);
            }
            
            // The handler from TypeUtils must implement ParentVisitorContainer, otherwise the cast
            // throws ClassCastException.
            ParentVisitor pv = new SimpleTypeParentVisitor (this, setMethod);
            ((ParentVisitorContainer)typeHandler).setParentVisitor (pv);
        }
        return typeHandler;
    }
    
    public Integer getHandlerType () {
        return PartTypes.SIMPLE;
    }
    
    /**
     * Returns null when the type is not an enumeration, when no Value getter is found, or when
     * targetClass has no public fromValue accepting the getter's return type.
     */
    private Method getSetterMethod() 
    {
       SimpleType type = (SimpleType) getSchemaType ();
       Method setMethod = null;
       
       if (type.isEnumeration ())
       {
           Method getterMethod = TypeUtils.getMethod (targetClass, "Value", false, getSchemaTypeFactory ());
           if (getterMethod != null)
           {
               // Call the fromValue method
               try
               {
                   setMethod = targetClass.getMethod ("fromValue", new Class[] {getterMethod.getReturnType()}); 
               }
               catch (NoSuchMethodException nsme) { /* Do nothing; method is null */ }
           }
       }
       return setMethod;
    }
}
