/*
 * Maps a complex schema type with simple content onto a Java class by moving the content value
 * through one property, whose name is the factory's simple-type field name and whose setter and
 * getter come from TypeUtils.getMethod. Each method first takes the base type from the extension
 * or restriction the simple content uses. A complex base is handed to a nested handler from
 * TypeUtils.getTypeHandler; a simple base goes straight through the reader or writer under the
 * base's QName. The attribute methods run the superclass version first. readAttributes and read
 * both seed the nested handler with the value already stored, so attributes read first are kept
 * when the content is read afterwards.
 */
package com.gallerel.jbus.types;

import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.schema.SimpleContentType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handler for simple content types.
 *
 */
public class SimpleContentTypeHandler extends ComplexTypeHandler
{
    /**
     * Simple content view of the schema type, taken once in the constructor; every read and write
     * method derives the base type from its kind.
     */
    protected final SimpleContentType sctype;

    public SimpleContentTypeHandler (Class             targetClass,
                                     SchemaType        schemaType,
                                     SchemaTypeFactory factory)
    {
        super (targetClass, schemaType, factory);
        // The cast requires schemaType to be a ComplexType, otherwise construction fails with
        // ClassCastException.
        sctype = ((ComplexType)schemaType).getKindAsSimpleContent ();
    }

    /**
     * Ensures a target object exists, obtains the content value either from a nested handler or
     * from the reader, then stores it on the target through the setter.
     */
    public void read (MessageReader reader) throws ReadException
    {
        Object objectToRead;

        try
        {
            // An object already present, such as one made by readAttributes through
            // createModifiableObject, is reused so that attribute values set on it earlier are not
            // lost.
            if (null == targetObject)
                targetObject = targetClass.newInstance ();
         
            SchemaType base = null;            
            if (sctype.getKind ().getType () == SchemaType.EXTENSION)
                base = sctype.getKindAsExtension ().getBase ();
            else if (sctype.getKind ().getType () == SchemaType.RESTRICTION)
                base = sctype.getKindAsRestriction ().getBase ();
            
            // Find the method            
            String simpleFieldName  = factory.getSimpleTypeFieldName ();
            Method getMethod = null;
            // The true flag asks TypeUtils.getMethod for the setter; both branches need it because
            // the value read is stored through it at the end.
            Method setMethod = TypeUtils.getMethod (targetClass,
                                                    simpleFieldName,
                                                    true,
                                                    getSchemaTypeFactory ());
            if (setMethod == null)
            {
                throw new ReadException ("Set method not defined for "
                                         + simpleFieldName + " in type "
                                         + targetClass.getName ());
            }           

            TypeHandler typeHandler    = null;
            Object 	    elemContainer  = null; 

            // A complex base is read through its own handler. That handler is first given
            // whatever the getter returns, so a value already stored, for example by
            // readAttributes, is carried into the read.
            if (base.getType () == SchemaType.COMPLEX_TYPE)
            {
                // Is there an element container for possible holders?
                getMethod = TypeUtils.getMethod (targetClass, simpleFieldName, false, getSchemaTypeFactory());
                if (getMethod == null)
                {
                    throw new ReadException ("Get method not defined for "
                                             + simpleFieldName + " in type "
                                             + targetClass.getName ());
                }
            
                // The nested handler targets the setter's parameter type, so the object it builds
                // can be passed to the setter without conversion.
                typeHandler = TypeUtils.getTypeHandler (setMethod.getParameterTypes ()[0], 
                        base, factory);  
                
                // Get the element container.
                elemContainer  =  getMethod.invoke (targetObject);
                
                // If an element container already exists, then copy it over to the type handler
                if (elemContainer != null) 
                    try { typeHandler.setObject (elemContainer); } catch (WriteException e) { /* do nothing */ }
                typeHandler.read (reader);
                objectToRead = typeHandler.getObject();              
            }
            else
            {
                // For a simple base the setter's parameter type tells the reader which Java type
                // to produce, and the base schema type drives the conversion.
                objectToRead = reader.read (base.getQName (),
                                            setMethod.getParameterTypes () [0],
                                            base);
            }
                        
            // Invoke takes its arguments as an array; the single element is the value read.
            setMethod.invoke (targetObject, new Object[] {objectToRead});
        }
        catch (IllegalAccessException ex)
        {
            throw new ReadException (ex);
        }
        catch (InstantiationException ex)
        {
            throw new ReadException (ex);
        }
        catch (InvocationTargetException e)
        {
                // A ReadException thrown inside an invoked accessor is rethrown as it is, keeping
                // its message; any other cause is wrapped in a new ReadException.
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
     * Reads the superclass attributes first. For a complex base it also reads the base's own
     * attributes into the simple content value and stores that value back through the setter.
     */
    public void readAttributes (MessageReader reader) throws ReadException
    {
       super.readAttributes(reader);
       
       try
       {
           SchemaType base = null;
           if (sctype.getKind ().getType () == SchemaType.EXTENSION)
               base = sctype.getKindAsExtension ().getBase ();
           else if (sctype.getKind ().getType () == SchemaType.RESTRICTION)
               base = sctype.getKindAsRestriction ().getBase ();
       
           // A simple base needs nothing further here; its value is read later by read.
           if (base.getType () == SchemaType.COMPLEX_TYPE)
           {
               String simpleFieldName  = factory.getSimpleTypeFieldName ();
               Method setMethod = TypeUtils.getMethod (targetClass,
                                                       simpleFieldName,
                                                       true,
                                                       getSchemaTypeFactory ());
               if (setMethod == null)
               {
                   throw new ReadException ("Set method not defined for "
                                            + simpleFieldName + " in type "
                                            + targetClass.getName ());
               }   
       
               Method getMethod = TypeUtils.getMethod (targetClass, simpleFieldName, false, getSchemaTypeFactory());
               if (getMethod == null)
               {
                   throw new ReadException ("Get method not defined for "
                                            + simpleFieldName + " in type "
                                            + targetClass.getName ());
               }
          
               // When attributes arrive before the content, the target is created here; read then
               // sees a non-null targetObject and skips its own instantiation.
               if (null == targetObject)
               {
                   try
                   {
                       createModifiableObject();
                   }
                   catch (Exception e)
                   {
                       throw new ReadException(e);
                   }
               } 
           
               // The handler made for a complex base must be a ComplexTypeHandler, or the cast
               // before readAttributes throws ClassCastException.
               TypeHandler typeHandler = 
                   TypeUtils.getTypeHandler (setMethod.getParameterTypes ()[0], 
                                             base, factory);

               // Get the element container.
               Object elemContainer = getMethod.invoke(targetObject);
          
               // If an element container already exists, then copy it over to the type handler
               if (elemContainer != null)
                   try { typeHandler.setObject (elemContainer); } catch (WriteException ex) { /* do nothing*/ }
               
               ((ComplexTypeHandler)typeHandler).readAttributes(reader);
               
               // The nested handler's object now carries the base attributes; storing it back lets
               // read fetch it through the getter and fill in the content.
               Object  objectToRead = typeHandler.getObject ();
               setMethod.invoke (targetObject, new Object[] {objectToRead});
           }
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
     * Fetches the content value through the getter and writes it out; unlike read, it creates no
     * target, so targetObject is expected to be set before the call.
     */
    public void write (MessageWriter writer) throws WriteException
    {

        try
        {
            SchemaType base = null;
            if (sctype.getKind ().getType () == SchemaType.EXTENSION)
                base = sctype.getKindAsExtension ().getBase ();
            else if (sctype.getKind ().getType () == SchemaType.RESTRICTION)
                base = sctype.getKindAsRestriction ().getBase ();

            String simpleFieldName  = factory.getSimpleTypeFieldName ();

            Method method = TypeUtils.getMethod (targetClass, simpleFieldName, false, getSchemaTypeFactory());
            if (method == null)
            {
                throw new WriteException ("Get method not defined for "
                                          + simpleFieldName + " in type "
                                          + targetClass.getName ());
            }

            // The getter's declared return type, not the runtime class of the value, picks the
            // nested handler or the writer's conversion.
            Class returnType = method.getReturnType ();
            Object returnObject = method.invoke(targetObject);

            if (base.getType () == SchemaType.COMPLEX_TYPE)
            {
                TypeHandler typeHandler =
                    TypeUtils.getTypeHandler (returnType, base, factory);
                typeHandler.setObject (returnObject);
                typeHandler.write (writer);
            }
            else
            {
                writer.write (base.getQName (), returnType, returnObject, base);
            }
        }
        catch (IllegalAccessException ex)
        {
            throw new WriteException (ex);
        }
        catch (InvocationTargetException e)
        {
                // A WriteException raised inside the getter is rethrown unchanged; other causes
                // are wrapped.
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
     * Writes the superclass attributes first. For a complex base it then writes the attributes
     * held by the simple content value.
     */
    public void writeAttributes (MessageWriter writer) throws WriteException
    {
        super.writeAttributes(writer);

        try
        {
            SchemaType base = null;
            if (sctype.getKind ().getType () == SchemaType.EXTENSION)
                base = sctype.getKindAsExtension ().getBase ();
            else if (sctype.getKind ().getType () == SchemaType.RESTRICTION)
                base = sctype.getKindAsRestriction ().getBase ();

            if (base.getType () == SchemaType.COMPLEX_TYPE)
            {
              
                String simpleFieldName  = factory.getSimpleTypeFieldName ();
         
                Method method = TypeUtils.getMethod (targetClass, simpleFieldName, false, getSchemaTypeFactory());
                if (method == null)
                {
                    throw new WriteException ("Get method not defined for "
                                              + simpleFieldName + " in type "
                                              + targetClass.getName ());
                }
                Object returnObject = method.invoke(targetObject);

                // A null content value writes no base attributes, whereas write passes a null
                // value on to the handler or writer.
                if (returnObject != null)
                {
                    TypeHandler typeHandler =
                        TypeUtils.getTypeHandler (method.getReturnType (), base, factory);
                    
                    typeHandler.setObject (returnObject);
                    ((ComplexTypeHandler)typeHandler).writeAttributes (writer);                        
                }
            }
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
     * Reports this handler as the simple-content kind.
     */
    public Integer getHandlerType()
    {
        return PartTypes.SIMPLECONTENT;
    }
}
