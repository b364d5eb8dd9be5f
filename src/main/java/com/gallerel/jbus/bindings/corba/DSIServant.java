/*
 * Dispatches dynamic CORBA requests to a Java target object, using a WSDL description of the port
 * to decide how each operation's parts are read and written. Construction fills a map from
 * operation local name to WSDL method description, and builds the repository ID list from the
 * binding's CORBA extensor. For each request, invoke refreshes a per-class cache of public Java
 * methods, describes the return, in, out and inout parts, reads the inputs, builds arguments with
 * holders, calls the target through the Servant and writes back the results. Exceptions from the
 * call are matched to WSDL faults by getExceptionHandler and set on the operation; unmatched ones
 * propagate as RuntimeExceptions.
 */
package com.gallerel.jbus.bindings.corba;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.Servant;
import com.gallerel.jbus.Skeleton;
import com.gallerel.jbus.runtime.Message;
import com.gallerel.jbus.runtime.ReadableMessage;
import com.gallerel.jbus.runtime.WritableMessage;
import com.gallerel.jbus.types.ExceptionHandler;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.reflect.MethodDescription;
import com.gallerel.webservices.reflect.ParameterDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaExceptionClassDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.reflect.wsdl.WSDLClassDescription;
import com.gallerel.webservices.reflect.wsdl.WSDLMethodDescription;
import com.gallerel.webservices.reflect.wsdl.WSDLParameterDescription;
import com.gallerel.webservices.wsdl.ext.corba.CORBABinding;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.util.CORBAConstants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.omg.CORBA.ORB;
import org.omg.CORBA.ServerRequest;
import org.omg.PortableServer.DynamicImplementation;
import org.omg.PortableServer.POA;

/**
 * Base servant implementation class for CORBA.
 *
 */

public class DSIServant extends DynamicImplementation
{
    private final ORB theOrb;
    private final Model wsdlModel;
    /**
     * Maps an operation's local name to its WSDLMethodDescription; filled once by
     * populateWSDLMethodMap and read under its own lock.
     */
    private final HashMap methodMap = new HashMap();
    /**
     * Maps a Java method name to a public Method of lastClass; overloads share a key, so the one
     * met last in getMethods order wins.
     */
    private final HashMap jMethodMap = new HashMap();
    private final Servant theServant;
    private final CorbaPort thePort;
    private WSDLClassDescription wsdlClass;
    /**
     * Identity of the class jMethodMap currently describes; null at start, so the first invoke
     * always fills the cache.
     */
    private Class lastClass = null;  // used for introspection caching.
    /**
     * Repository IDs answered by _all_interfaces; built in init and not changed afterwards.
     */
    private List interfaces;

    public DSIServant(ORB orb, Servant servant, CorbaPort port) throws BusException
    {
        theOrb = orb;
        theServant = servant;
        thePort = port;
        // wsdlModel and thePort must both be assigned before init runs, because
        // populateWSDLMethodMap reads them.
        wsdlModel = port.getModel();
        
        try
        {
            init();
        }
        catch(BusException ex)
        {
            // BusException passes through unchanged; any other failure is wrapped so the
            // constructor only declares BusException.
            throw ex;
        }
        catch(Exception ex)
        {
            throw new BusException(ex);
        }
    }

    /**
     * Handle client invocation.
     */
    public void invoke(ServerRequest request)
    {
        // Saved so the finally block can restore the caller's context class loader whatever path
        // invoke takes.
        ClassLoader ccl = Thread.currentThread().getContextClassLoader();
        // Declared outside the try so the exception handlers can pass them on; they stay null if
        // the failure happens before the lookups, and getExceptionHandler then relies on the
        // exception's QNAME field alone.
        WSDLMethodDescription methodDesc = null;
        Method jMethod = null;

        // A new operation object is created for each request, keyed by the CORBA operation name.
        CorbaServerOperation operation = (CorbaServerOperation) thePort.createOperation(request.operation());
        
        operation.setServerRequest(request);
        operation.setSchemaTypeFactory(wsdlClass.getSchemaTypeFactory());

        try
        {
            // Reflection and schema type loading during dispatch resolve through this class's
            // loader until the finally block restores the old one.
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
            
            // look up the target object
            Object targetObject = theServant.getTargetObject();
    		// Must run before getJMethod, since the method cache is rebuilt whenever the target
    		// object's class differs from the cached one.
    		updateMethodCache(targetObject.getClass());
    		// Null when the request names an operation missing from the WSDL; the next line then
    		// throws a RuntimeException with no cause, which the outer handler rethrows unchanged.
    		methodDesc = getWSDLMethodDescription(request.operation());
    		// The Java method is found by the WSDL method name, not the CORBA operation name.
    		jMethod = getJMethod(methodDesc.getName());
            
            // A Skeleton target reads and writes its own data: for an operation named op, the
            // method dispatch_op is called with the operation, and none of the part handling below
            // runs.
            if(targetObject instanceof Skeleton)
            {
    		    // support dispatch classes
    		    Method skel = getJMethod("dispatch_" + methodDesc.getName());
                skel.invoke(targetObject, new Object[] { operation });
    		    return;
    		}

            // get the method parameter data and create holders as required
            Class[] jTypes = jMethod.getParameterTypes();
            ParameterDescription[] methodParams = methodDesc.getParameterDescriptions();
            
            ReadableMessage inMessage = operation.getReadableMessage();
            WritableMessage outMessage = operation.getWritableMessage();

            // describe the message parts
            if(!Void.TYPE.equals(jMethod.getReturnType()))
            {
                // Falls back to an unqualified QName made from the return name's local part when
                // the description has no return QName.
                QName returnQName = methodDesc.getReturnQName();
                if(returnQName == null)
                {
                    returnQName = new QName("", methodDesc.getReturnName().getLocalPart());
                }

                // Any MIME part on the operation rejects the whole request, and the
                // RuntimeException is rethrown by the outer handler since it has no cause.
                if(methodDesc.getHasMimeParts())
                {
                    throw new RuntimeException("Mime parts not supported in corba - " + returnQName);
                }

                // Added before the out and inout parts, which matches the write order later:
                // return value first, then holder values.
                Message.addPart(outMessage, returnQName, methodDesc.getReturnTypeNode(), jMethod.getReturnType(), wsdlClass.getSchemaTypeFactory());

            }

            // In parts use the declared Java type; out and inout parts use the type of the holder's
            // "value" field.
            for(int i = 0; i < methodParams.length; i++)
            {
                WSDLParameterDescription parameterDesc = (WSDLParameterDescription )methodParams[i];

                QName paramName = parameterDesc.getQName();
                // Parameters without a schema element get an unqualified part name from the local
                // part of their QName.
                if(parameterDesc.getElement() == null)
                {
                    paramName = new QName("", parameterDesc.getQName().getLocalPart());
                }

                if(methodDesc.getHasMimeParts())
                {
                    throw new RuntimeException("Mime parts not supported in corba - " + paramName);
                }

                // Parts are registered in declared parameter order; an inout part is added to both
                // the input and output messages.
                switch(parameterDesc.getType())
                {
                case WSDLParameterDescription.IN:
                    Message.addPart(inMessage, paramName, parameterDesc.getTypeNode(), jTypes[i], wsdlClass.getSchemaTypeFactory());
                    break;
                case WSDLParameterDescription.OUT:
                    Message.addPart(outMessage, paramName, parameterDesc.getTypeNode(), getHolderValueType(jTypes[i]), wsdlClass.getSchemaTypeFactory());
                    break;
                case WSDLParameterDescription.INOUT:
                    // Out and inout Java parameters are holder classes, so the part's type is the
                    // type of the holder's value field.
                    Class cls = getHolderValueType(jTypes[i]);
                    Message.addPart(inMessage, paramName, parameterDesc.getTypeNode(), cls, wsdlClass.getSchemaTypeFactory());
                    Message.addPart(outMessage, paramName, parameterDesc.getTypeNode(), cls, wsdlClass.getSchemaTypeFactory());
                    break;
                }
            }

            // Reused after the call to collect the output values in write order.
            ArrayList arguments = new ArrayList();
            Object[] curParam;

            // read the data parts.
            curParam = operation.read();
            // Indexes the values returned by read, which hold only in and inout parts. Example:
            // for (in a, out b, inout c), curParam has two entries; a takes curParam[0], b gets a
            // new empty holder and c's holder is filled from curParam[1].
            int counter = 0;

            // build the argument list
            for(int i = 0; i < methodParams.length; i++)
            {
                switch(((WSDLParameterDescription) methodParams[i]).getType())
                {
                case WSDLParameterDescription.IN:
                    arguments.add(curParam[counter++]);
                    break;
                case WSDLParameterDescription.OUT:
                    // create holders as necessary
                    arguments.add(jTypes[i].newInstance());
                    break;
                case WSDLParameterDescription.INOUT:
                    // Holder classes need an accessible no-argument constructor for newInstance.
                    Object holder = jTypes[i].newInstance();
                    setHolderValue(holder, curParam[counter++]);
                    arguments.add(holder);
                    break;
                }
            }
                
            // Each parameter adds exactly one argument, so args[i] lines up with methodParams[i];
            // the holder loop below depends on this.
            Object[] args = arguments.toArray(new Object[arguments.size()]); 

            try
            {
                // The Servant performs the actual call; failures from the target reach the catch
                // below as a BusException.
                Object returnValue = theServant.invoke(targetObject, jMethod, args);
                
                // collect the return data
                arguments.clear();
                
                // The return value leads the output list so it lines up with the return part added
                // first to outMessage.
                if(!Void.TYPE.equals(jMethod.getReturnType()))
                {
                    arguments.add(returnValue);
                }
                
                // get the out / inout holder values
                for(int i = 0; i < methodParams.length; i++)
                {
                    switch(((WSDLParameterDescription) methodParams[i]).getType())
                    {
                    case WSDLParameterDescription.OUT:
                    case WSDLParameterDescription.INOUT:
                        // Out and inout results are read back from the holders the target filled
                        // in, in parameter order.
                        arguments.add(getHolderValue(args[i]));
                        break;
                    }
                }
                
                // write back the response
                operation.write(arguments.toArray(new Object[arguments.size()]));
            }
            catch(BusException ex)
            {
                // The target's exception is usually wrapped in an InvocationTargetException inside
                // the BusException; one level is unwrapped to reach it.
                Throwable e = ex.getCause();

                if(e instanceof InvocationTargetException)
                {
                    e = ((InvocationTargetException) e).getCause();
                }

                if(e != null)
                {
                    // A non-null handler means the exception maps to a declared WSDL fault, which
                    // is set on the operation as the reply.
                    ExceptionHandler exhandler = getExceptionHandler(e, wsdlClass, jMethod, methodDesc);

                    if(exhandler != null)
                    {
                        operation.setException(exhandler);
                        return;
                    }
                }

                // An unmatched Exception cause is rethrown itself, ending in the RuntimeException
                // handler or being wrapped in the general one; an Error cause or no cause rethrows
                // the BusException, which also gets wrapped.
                if(e instanceof Exception)
                {
                    throw (Exception) e;
                }
                throw ex;
            }
        }
        catch(RuntimeException ex)
        {
            // A RuntimeException may wrap a fault exception, so its cause is offered to the fault
            // mapping before the exception is rethrown.
            Throwable e = ex.getCause();
            
            if(e != null)
            {
                try
                {
                    ExceptionHandler exhandler = getExceptionHandler(e, wsdlClass, jMethod, methodDesc);

                    if(exhandler != null)
                    {
                        operation.setException(exhandler);
                        return;
                    }
                }
                catch(Exception ex1)
                {
                    // A failure during fault mapping is wrapped because invoke cannot declare
                    // checked exceptions.
                    throw new RuntimeException(ex1);
                }
            }

            throw ex;
        }
        catch(Exception ex)
        {
            // Checked exceptions, including an unmapped BusException, are wrapped because invoke
            // cannot declare them.
            throw new RuntimeException(ex);
        }
        finally
        {
            // Restores the caller's loader on every path, including the early returns for Skeleton
            // dispatch and mapped faults.
            Thread.currentThread().setContextClassLoader(ccl);
        }
     }

    /**
     * Returns the same list for every POA and object ID; the array is empty when the binding had
     * no CORBA extensor.
     */
    public String[] _all_interfaces(POA poa, byte[] objectId)
    {
        return (String[]) interfaces.toArray(new String[interfaces.size()]);
    }
    
    /**
     * Holders follow a convention: a field named value declared directly in the holder class,
     * since getDeclaredField does not search superclasses; a missing field throws
     * NoSuchFieldException.
     */
    static Class getHolderValueType(Class holderType) throws Exception
    {
        return holderType.getDeclaredField("value").getType();
    }
    
    static Object getHolderValue(Object holder) throws Exception
    {
        return holder.getClass().getDeclaredField("value").get(holder);
    }
    
    static void setHolderValue(Object holder, Object value) throws Exception
    {
        holder.getClass().getDeclaredField("value").set(holder, value);
    }
    
    private void init() throws BusException
    {
        // Runs first so the WSDL descriptions exist before any request arrives.
        populateWSDLMethodMap();
        
        CORBABinding corbaBinding = (CORBABinding)
            thePort.getEndpointNode().getBinding().getExtensor(CORBAConstants.NE_CORBA_BINDING);
        interfaces = new ArrayList();

        if(corbaBinding != null)
        {
            // The binding's own repository ID comes first, followed by its base interfaces when
            // any are declared.
            interfaces.add(corbaBinding.getRepositoryID());

            String[] bases = corbaBinding.getBases();
            
            if(bases != null)
            {
                interfaces.addAll(Arrays.asList(bases));
            }
        }
    }

    /*
     * update the class introspection caches.
     */
    protected void updateMethodCache(Class clazz)
    {
        // Compared by identity; a different target class clears and refills the whole cache.
        if(clazz != lastClass)
        {
            synchronized(jMethodMap)
            {
                // clear the caches
                jMethodMap.clear();

                // look up the java methods.
                Method[] methods = clazz.getMethods();

                for(int i = 0; i < methods.length; i++)
                {
                    // exclude methods in object
                    if(!methods[i].getDeclaringClass().getName().equals("java.lang.Object"))
                    {    
                        jMethodMap.put(methods[i].getName(), methods[i]);
                    }
                }
                    
                lastClass = clazz; 
            }
        }
    }    
    
    protected Method getJMethod(String opName)
    {
        synchronized(jMethodMap)
        {
            return (Method) jMethodMap.get(opName);            
        }
    }

    protected WSDLMethodDescription getWSDLMethodDescription(String opName)
    {
        synchronized(methodMap)
        {
            return (WSDLMethodDescription) methodMap.get(opName);
        }
    }

    // build up the wsdl introspection caches.
    private void populateWSDLMethodMap() throws BusException
    {
        synchronized(methodMap)
        {
            // Makes repeated calls do nothing once wsdlClass has been built.
            if(wsdlClass != null)
            {
                return;
            }

            ClassLoader ccl = Thread.currentThread().getContextClassLoader();

            try
            {
                Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

                // Built while the context loader is switched to this class's loader, and restored
                // in the finally block even if construction fails.
                wsdlClass = new WSDLClassDescription(wsdlModel, thePort.getEndpointNode(), thePort.getServiceNode(), "", ClassLoader.getSystemClassLoader(), true);

                MethodDescription[] methodDescs = wsdlClass.getDeclaredMethods();

                for(int i = 0; i < methodDescs.length; i++)
                {
                    WSDLMethodDescription methodDesc = (WSDLMethodDescription) methodDescs[i];

                    // Keyed by the operation's local name, which is what invoke looks up with
                    // request.operation().
                    methodMap.put(methodDesc.getOperation().getQName().getLocalPart(), methodDesc);
                }   
            }
            finally
            {
                Thread.currentThread().setContextClassLoader(ccl);
            }
        }
    }
    
    /**
     * Tries three steps: a throws type of the Java method that the exception is an instance of,
     * matched to a fault description by class name suffix; otherwise a QNAME field matched against
     * the schema factory's exception map; otherwise, for a RuntimeException, the same search on
     * its cause. Returns null when nothing matches.
     */
    static ExceptionHandler getExceptionHandler(Throwable e, WSDLClassDescription wsdlClass, Method jMethod, WSDLMethodDescription methodDesc) throws Exception
    {
        Class[] exceptions = null;
     
        if(jMethod != null)
        {
            exceptions = jMethod.getExceptionTypes();
        }
        else
        {
            // Without a Java method there are no declared throws, so only the QNAME path and cause
            // unwrapping can match.
            exceptions = new Class[0];
        }
            
        Class realException = null;
            
        // see if the exception is one included in the operation throws
        for(int j = 0; j < exceptions.length && realException == null;  j++)
        {
            // The first declared type the exception is an instance of is taken, so a subclass of a
            // declared exception matches too.
            if(exceptions[j].isInstance(e))
            {
                realException = exceptions[j];
            }
        }
            
        if(realException == null)
        {
            try
            {
                // Reads a field named QNAME by reflection; any failure here, such as no such field
                // or a value of another type, is caught below and leaves the search to continue.
                javax.xml.namespace.QName qname = (javax.xml.namespace.QName) e.getClass().getDeclaredField("QNAME").get(e);
                    
                if(qname != null)
                {
                    SchemaTypeFactory stf = wsdlClass.getSchemaTypeFactory();

                    // see if it maps onto an exception part.
                    Collection derivedExceptions = stf.getExceptionMap().values();

                    Iterator it = derivedExceptions.iterator();

                    while(it.hasNext())
                    {
                        Object next = it.next();
                                
                        if(next instanceof SchemaExceptionClassDescription)
                        {                         
                            SchemaExceptionClassDescription exceptionClass = (SchemaExceptionClassDescription) next;
                                    
                            QName exQName = exceptionClass.getFaultPart().getType().getQName();

                            // Both the local part and the namespace URI must equal the fault
                            // part's type QName.
                            if(qname.getLocalPart().equals(exQName.getLocalPart()) &&
                               qname.getNamespaceURI().equals(exQName.getNamespaceURI()))
                            {    
                                return new ExceptionHandler(exceptionClass.getFaultMessageName(), 
                                                            exceptionClass.getFaultPartName(), 
                                                            (Exception) e, 
                                                            (SchemaType) exceptionClass.getFaultPart().getType(), 
                                                            stf, 
                                                            exceptionClass);
                            }
                        }
                    }   
                }
            }
            catch(Throwable ex)
            {
                // ignore since this may not be a wsdl fault with a QNAME field
            }
        }
        else
        {
            String realClassName = realException.getName();

            ClassDescription[] exceptionDescs = methodDesc.getExceptionTypes();
                
            for(int i = 0; i < exceptionDescs.length; i++)
            {
                // Takes the first exception description whose local name ends the matched class
                // name and that is a schema exception description; if none qualifies, the search
                // falls through to cause unwrapping.
                if(realClassName.endsWith(exceptionDescs[i].getLocalName()) &&
                   exceptionDescs[i] instanceof SchemaExceptionClassDescription)
                {        
                    SchemaExceptionClassDescription exceptionDesc = (SchemaExceptionClassDescription) exceptionDescs[i];                         
                        
                    return new ExceptionHandler(exceptionDesc.getFaultMessageName(), 
                                                exceptionDesc.getFaultPartName(), 
                                                (Exception) e, 
                                                (SchemaType) exceptionDesc.getFaultPart().getType(), 
                                                wsdlClass.getSchemaTypeFactory(), 
                                                exceptionDesc);
                }
            }
        }

        // Reached when nothing matched; a RuntimeException wrapping a fault exception is unwrapped
        // one level per recursive call until a match or a null cause.
        if(e instanceof RuntimeException)
        {
            Throwable cause = e.getCause();
        
            if(cause != null)
            {
                return getExceptionHandler(cause, wsdlClass, jMethod, methodDesc);
            }
        }

        return null; 
    }
}
