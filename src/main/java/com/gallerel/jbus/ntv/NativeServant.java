/*
 * Dispatches operations arriving from the native bus to a Java servant, using a WSDL contract to
 * describe each operation's parts. The constructor loads the WSDL model and maps operation names
 * to WSDL method descriptions once. Each dispatch refreshes a name-to-Method cache from the
 * servant's target class, then registers message parts for the return value and each in, out and
 * inout parameter, reads the arguments, calls the servant, and writes the result and holder values
 * back. An exception that maps to a WSDL fault, either a declared checked exception or one
 * carrying a QNAME field, becomes an ExceptionHandler returned to the caller rather than a thrown
 * exception. The two caches are guarded by locking on their own maps, and the thread's context
 * class loader is switched to this class's loader during loading and dispatch, then restored.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ContextContainer;
import com.gallerel.jbus.DispatchLocals;
import com.gallerel.jbus.FaultException;
import com.gallerel.jbus.Servant;
import com.gallerel.jbus.Skeleton;
import com.gallerel.jbus.runtime.IonaCurrentMessageContext;
import com.gallerel.jbus.runtime.IonaMessageContextBase;
import com.gallerel.jbus.runtime.IonaMessageContextImpl;
import com.gallerel.jbus.runtime.Message;
import com.gallerel.jbus.runtime.ServerOperation;
import com.gallerel.jbus.types.ExceptionHandler;
import com.gallerel.jbus.types.TypeHandler;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.reflect.MethodDescription;
import com.gallerel.webservices.reflect.ParameterDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaExceptionClassDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.reflect.wsdl.WSDLClassDescription;
import com.gallerel.webservices.reflect.wsdl.WSDLMethodDescription;
import com.gallerel.webservices.reflect.wsdl.WSDLParameterDescription;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.model.ModelCache;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.service.EndpointNode;
import com.gallerel.webservices.wsdl.service.InterfaceNode;
import com.gallerel.webservices.wsdl.service.Node;
import com.gallerel.webservices.wsdl.service.ServiceNode;
import com.gallerel.webservices.wsdl.util.WSDLUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

public class NativeServant {

    /**
     * Parsed WSDL contract from ModelCache. Its service nodes are searched by
     * populateWSDLMethodMap.
     */
    private final Model wsdlModel;
    /**
     * Operation local name to WSDLMethodDescription. It is filled once by populateWSDLMethodMap,
     * then only read, always under a lock on itself.
     */
    private final HashMap methodMap = new HashMap();
    /**
     * Java method name to Method for the class held in lastClass. Keys are bare names, so for
     * overloaded names the method put last by getMethods order stays. Guarded by locking on
     * itself.
     */
    private final HashMap jMethodMap = new HashMap();
    private final Servant theServant;
    private final NativeBus theBus;
    private QName serviceName;
    private String portName;        
    /**
     * Built once from the chosen endpoint. A non-null value marks populateWSDLMethodMap as done,
     * and its schema type factory is passed to every non-MIME part added during dispatch.
     */
    private WSDLClassDescription wsdlClass;
    /**
     * Class that jMethodMap was last built for, compared by reference identity.
     */
    private Class lastClass = null;

    /**
     * Native handle kept for the bus; this class only stores and returns it.
     */
    private long ntvServant;
    
    /**
     * Creates a servant.
     * @param bus The bus the servant is dispatched on.
     * @param servant The servant to dispatch requests to.
     * @param serviceName The name of the service in the WSDL contract.
     * @param port The name of the port in the service, or null for the first one.
     * @throws BusException If the WSDL contract could not be loaded or does not contain the service.
     */
    public NativeServant(NativeBus bus, Servant servant, QName serviceName, String port)
        throws BusException {        
        this.theBus = bus;
        this.theServant = servant;
        this.serviceName = serviceName;
        this.portName = port;
        // The WSDL location comes from the servant. While the model is loaded and the method map
        // built, the context class loader is this class's loader; finally restores the caller's
        // loader on success and failure alike.
        String wsdlLocation = theServant.getWSDLLocation();
        ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(
                getClass().getClassLoader());
            wsdlModel = ModelCache.get(wsdlLocation, true);
            populateWSDLMethodMap(serviceName.getLocalPart(), port);
        } catch (BusException e) {
            // A BusException passes through unchanged; any other exception is wrapped in a new
            // BusException.
            throw e;
        } catch (Exception e) {
            throw new BusException(e);
        } finally {
            Thread.currentThread().setContextClassLoader(currentClassLoader);
        }
        
    }
    
    public void setServiceName(QName serviceName) {
        this.serviceName = serviceName;
    }

    public QName getServiceName() {
        return serviceName;
    }

    /**
     * Rebuilds jMethodMap only when the class differs from the one seen last. It keeps every
     * public method from getMethods, inherited ones included, except those declared by
     * java.lang.Object. dispatch calls this while already holding the jMethodMap lock; Java
     * monitors are reentrant, so the inner synchronized block does not block.
     */
    protected void updateMethodCache(Class servantClass) {
        if (servantClass != lastClass) {
            synchronized (jMethodMap) {
                jMethodMap.clear();
                Method[] methods = servantClass.getMethods();
                for (int i = 0; i < methods.length; i++) {
                    if (!methods[i].getDeclaringClass().getName().equals("java.lang.Object")) { 
                        jMethodMap.put(methods[i].getName(), methods[i]);
                    }
                }
                lastClass = servantClass;
            }
        }
    }
    
    /**
     * Holder types are handled by reflection on a field named value declared in the holder's own
     * class. getDeclaredField ignores superclasses, and a missing field throws
     * NoSuchFieldException out to the caller.
     */
    static Class getHolderValueType(Class holderClass) throws Exception {
        Field f = holderClass.getDeclaredField("value");
        return f.getType();
    }

    static Object getHolderValue(Object holderInstance) throws Exception {
        Field f = holderInstance.getClass().getDeclaredField("value");
        return f.get(holderInstance);
    }

    static void setHolderValue(Object holderInstance, Object value)
        throws Exception {
        Field f = holderInstance.getClass().getDeclaredField("value");
        f.set(holderInstance, value);
    }    
    
    /**
     * Returns null after a normal or skeleton dispatch, or an ExceptionHandler when the servant's
     * exception maps to a WSDL fault. Any exception that maps to no fault propagates.
     */
    public TypeHandler dispatch(ServerOperation operation)
        throws Exception {

        TypeHandler exceptionHandler = null;
        ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
        WSDLMethodDescription method = null;
        Method serviceMethod = null;
        IonaMessageContextBase messageContext = null;
        try {
            Thread.currentThread().setContextClassLoader(
                getClass().getClassLoader());

            // The target object is fetched on every call, so its class can change between
            // dispatches; the method cache is checked against it each time.
            Object targetServantObject = theServant.getTargetObject();             
            // The cache is updated and read under one lock, so a dispatch to an object of another
            // class cannot rebuild it in between.
            synchronized (jMethodMap) {
                updateMethodCache(targetServantObject.getClass());                

                method = getWSDLMethodDescription(operation.getOperationName());
                // The Java method is found by the WSDL method description's name, not by the
                // operation name used for the description lookup.
                serviceMethod = getJMethod(method.getName());
            }
            
            // A skeleton gets the operation itself through its dispatch_<operation> method, so
            // none of the part setup below is done; it reads and writes under its own message
            // context, which the finally block cleans up.
            if (targetServantObject instanceof Skeleton) { // dispatch skeleton has been passed as the servant.          
                messageContext = new IonaMessageContextImpl(operation);
                DispatchLocals.setCurrentMessageContext(messageContext);
                // For example, an operation whose description is named getQuote calls
                // dispatch_getQuote(operation) on the skeleton.
                getJMethod("dispatch_" + method.getName())
                    .invoke(targetServantObject, new Object[] {operation});                    
                return null;
            } 
            
            Class[] serviceMethodParamTypes = serviceMethod.getParameterTypes();
            
            ParameterDescription[] methodParameterDescriptions = method.getParameterDescriptions();
                        
            // Wrapped document-style operations get their wrapper element nodes added to both
            // messages before any part is added.
            if (method.isWrappedDocStyle()) {
                operation.getReadableMessage().addWrapper(method.getWrappedInputMessagePartNode());
                operation.getWritableMessage().addWrapper(method.getWrappedOutputMessagePartNode());
            }
                    
            // The return part is added to the writable message before any out or inout part,
            // matching the order of values written after the call.
            if (!void.class.equals(serviceMethod.getReturnType())) {
                
                com.gallerel.common.util.QName name = method.getReturnQName();
                
                // if this is an rpc/encoded method, we want to reflect that the qname of parameters are empty
                if (name == null) {
                    name = new com.gallerel.common.util.QName("", method.getReturnName().getLocalPart());
                }
                
                String mimeType = null;
                // Only operations with MIME parts ask the output binding for a MIME type. A
                // non-null type makes the return a MIME part instead of a schema-typed part.
                if (method.getHasMimeParts()) {                    
                    mimeType = WSDLUtils.getMimeType(method.getReturnName().getLocalPart(), method.getOperation().getOutput());
                }
                    
                // Add parts.
                if (mimeType != null) {
                    Message.addMimePart(operation.getWritableMessage(), name, method.getReturnTypeNode(), 
                                        serviceMethod.getReturnType(), mimeType);
                } else {
                    Message.addPart(operation.getWritableMessage(), name, method.getReturnTypeNode(), 
                                    serviceMethod.getReturnType(), wsdlClass.getSchemaTypeFactory());
                    
                }
            }
            
            // Index i addresses both the WSDL descriptions and the Java parameter types, so the two
            // must line up one to one.
            for (int i = 0; i < methodParameterDescriptions.length; i++) {
                WSDLParameterDescription methodParam = (WSDLParameterDescription) methodParameterDescriptions[i];                                                
                com.gallerel.common.util.QName name = methodParam.getQName();
                
                // if this is an rpc/encoded method, we want to reflect that the qname of parameters are empty
                if (methodParam.getElement() == null) {
                    name = new com.gallerel.common.util.QName("", name.getLocalPart());
                }
                
                String mimeType = null;
                
                // IN parts go to the readable message with the Java parameter type, and OUT parts
                // go to the writable message with the holder's value type. INOUT parts go to both,
                // with the MIME type looked up separately against the input and the output.
                switch (methodParam.getType()) {
                case WSDLParameterDescription.IN:
                    if (method.getHasMimeParts()) {                    
                        mimeType = WSDLUtils.getMimeType(methodParam.getQName().getLocalPart(), method.getOperation().getInput());
                    }
                    if (mimeType != null) {
                            Message.addMimePart(operation.getReadableMessage(), name, methodParam.getTypeNode(), 
                                                serviceMethodParamTypes[i], mimeType);
                    } else {
                        Message.addPart(operation.getReadableMessage(), name, methodParam.getTypeNode(), 
                                        serviceMethodParamTypes[i], wsdlClass.getSchemaTypeFactory());
                    }
                    break;
                case WSDLParameterDescription.OUT:
                    if (method.getHasMimeParts()) {                    
                        mimeType = WSDLUtils.getMimeType(methodParam.getQName().getLocalPart(), method.getOperation().getOutput());
                    }
                    if (mimeType != null) {
                            Message.addMimePart(operation.getWritableMessage(), name, methodParam.getTypeNode(), 
                                                getHolderValueType(serviceMethodParamTypes[i]), mimeType);
                    } else {
                        Message.addPart(operation.getWritableMessage(), name, methodParam.getTypeNode(), 
                                        getHolderValueType(serviceMethodParamTypes[i]), wsdlClass.getSchemaTypeFactory());
                    }
                    break;
                case WSDLParameterDescription.INOUT:
                    Class elem = getHolderValueType(serviceMethodParamTypes[i]);
                    if (method.getHasMimeParts()) {                    
                        mimeType = WSDLUtils.getMimeType(methodParam.getQName().getLocalPart(), method.getOperation().getInput());
                    }
                    if (mimeType != null) {
                            Message.addMimePart(operation.getReadableMessage(), name, methodParam.getTypeNode(), 
                                                elem, mimeType);
                    } else {
                        Message.addPart(operation.getReadableMessage(), name, methodParam.getTypeNode(), 
                                        elem, wsdlClass.getSchemaTypeFactory());
                    }
                    
                    // Cleared so that a MIME type found on the input side is not reused for the
                    // output side.
                    mimeType = null;
                    if (method.getHasMimeParts()) {                    
                        mimeType = WSDLUtils.getMimeType(methodParam.getQName().getLocalPart(), method.getOperation().getOutput());
                    }
                    if (mimeType != null) {
                            Message.addMimePart(operation.getWritableMessage(), name, methodParam.getTypeNode(), 
                                                elem, mimeType);
                    } else {
                        Message.addPart(operation.getWritableMessage(), name, methodParam.getTypeNode(), 
                                        elem, wsdlClass.getSchemaTypeFactory());
                    }
                    break;
                }
            }

            // Read the message.
            ArrayList params = new ArrayList();
            
            // lets read things into the Message Context.
            IonaMessageContextImpl mctx = new IonaMessageContextImpl(operation);
                                
            ContextContainer cc = mctx.getRequestContainer();
            // The WSDL class, method description and Java method are stored on the context only
            // when the request container is a NativeContextContainer. The static
            // getExceptionHandler(cause, messageContext) reads them back under these same keys.
            if (cc != null && cc instanceof NativeContextContainer) {
                mctx.setProperty("MESSAGE_CONTEXT_WCD", wsdlClass);
                mctx.setProperty("MESSAGE_CONTEXT_WMD", method);
                mctx.setProperty("MESSAGE_CONTEXT_METHOD", serviceMethod);
            }
            // make sure to finally clean up the context
            messageContext = mctx;
            
            DispatchLocals.setCurrentMessageContext(mctx);
            DispatchLocals.setCurrentBus(theBus);
                        
            // read returns one value per part added to the readable message, in the order added:
            // one per IN and INOUT parameter. argi walks that array while i walks every parameter.
            // For example, parameters (IN a, OUT b, INOUT c) give args [a, c]: b gets an empty
            // holder, and c gets a holder set to args[1].
            Object[] args = operation.read();
            int argi = 0;
            
            // Build arguments to method call.
            for (int i = 0; i < methodParameterDescriptions.length; i++) {
                                    
                WSDLParameterDescription paramDesc = (WSDLParameterDescription)methodParameterDescriptions[i];
                
                switch (paramDesc.getType()) {
                    case WSDLParameterDescription.IN: {
                        params.add(args[argi++]);
                        break;
                    }
                    case WSDLParameterDescription.OUT: {
                        // Just add an empty instance of the holder class;
                        // its value is read back after the call.
                        params.add(serviceMethodParamTypes[i].newInstance());
                        break;
                    }
                    case WSDLParameterDescription.INOUT: {                        
                        // Holder classes need an accessible no-argument constructor for
                        // newInstance; otherwise the reflection exception leaves dispatch.
                        Object param = serviceMethodParamTypes[i].newInstance();
                        setHolderValue(param, args[argi++]);
                        params.add(param);
                        break;
                    }
                }
            
            }

            Object[] methodParams = params.toArray(new Object[params.size()]);

            try {
                // make the current context available to the servant during the call
                NativeContextRegistry ntvContexts = (NativeContextRegistry) theBus.getContextRegistry();  
                // For the call itself, the thread's context is replaced by one built over the
                // native context current and the one-way flag. The context made for reading is
                // still held in messageContext for cleanup in finally.
                DispatchLocals.setCurrentMessageContext(new IonaCurrentMessageContext(ntvContexts.getContextCurrent(), operation.isOneWay()));
                Object result = theServant.invoke(targetServantObject, serviceMethod, methodParams);

                // params is reused for the reply: the return value if the method is not void, then
                // each OUT and INOUT holder value in parameter order. This is the same order the
                // writable parts were added.
                params.clear();

                if (!void.class.equals(serviceMethod.getReturnType())) {
                    params.add(result);
                }

                // Extract 'holder' values from any 'holder' arguments and add
                // them to the result list.
                for (int i = 0; i < methodParameterDescriptions.length; i++) {
                    WSDLParameterDescription paramDesc =
                        (WSDLParameterDescription)methodParameterDescriptions[i];

                    if (paramDesc.getType() == WSDLParameterDescription.OUT
                        || paramDesc.getType() == WSDLParameterDescription.INOUT) {
                        // methodParams[i] lines up with parameter i because exactly one argument
                        // was built per parameter.
                        params.add(getHolderValue(methodParams[i]));
                    }
                }
                
                operation.write(params.toArray(new Object[params.size()]));
                
            } catch (BusException e) {
                // this could be a fault; try to unwrap this exception.
                Throwable cause = e.getCause();
                // A FaultException cause is rethrown as a NativeFaultException with no handler
                // lookup. An InvocationTargetException cause is unwrapped one level to reach the
                // servant's own exception.
                if (cause instanceof FaultException) {
                    throw new NativeFaultException((FaultException) cause);
                }
                // is it a reflection invocation target exception?
                else if (cause instanceof InvocationTargetException) {
                    // this is a simple java wrapper... unwrap...
                    cause = cause.getCause();
                }

                // we have a cause. it could be a java application exception. 
                if (null != cause) {
                    // A handler found here makes the exception the operation's reply, so nothing
                    // is written and the handler is returned after finally runs.
                    ExceptionHandler handler = 
                        getExceptionHandler(cause, wsdlClass, serviceMethod, method);
                    
                    // an exception has been thrown; which acts as the return
                    if (null != handler) {
                        exceptionHandler = handler;
                    }
                }

                // or if it is no handled here...
                if (null == exceptionHandler) {
                    // With no handler, an Exception cause is thrown in place of the BusException.
                    // A null cause or an Error cause rethrows the BusException itself.
                    if (cause instanceof java.lang.Exception) {
                        throw (Exception) cause;
                    } else {
                        throw e;
                    }
                }
            } 
            
        } catch (RuntimeException e) {
            // we have a cause. it could be a java application exception. 
            Throwable cause = e.getCause();
            // A RuntimeException from any step of the dispatch is mapped through its cause. If
            // there is no cause, or the cause maps to no fault, the RuntimeException is rethrown.
            // method and serviceMethod may still be null here if the failure came early.
            if (null != cause) {
                ExceptionHandler handler = 
                    getExceptionHandler(cause, wsdlClass, serviceMethod, method);
                
                // an exception has been thrown; which acts as the return
                if (null != handler) {
                    exceptionHandler = handler;
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
            

        } finally {
            // Runs on every exit path: it restores the caller's context class loader, cleans up
            // the message context if one was made, and clears the thread's dispatch context and
            // bus.
            Thread.currentThread().setContextClassLoader(currentClassLoader);
            if (null != messageContext) {
                messageContext.cleanUp();
            }
            DispatchLocals.setCurrentMessageContext(null);
            DispatchLocals.setCurrentBus(null);
        }
       
        return exceptionHandler;
    }
    
    /**
     * Recovers the WSDL class, method description and Java method stored on the context during
     * dispatch, then does the same fault lookup as dispatch.
     */
    static TypeHandler getExceptionHandler(Throwable cause, IonaMessageContextImpl messageContext) throws Throwable {

        WSDLClassDescription pwcd = (WSDLClassDescription) messageContext.getProperty("MESSAGE_CONTEXT_WCD");
        WSDLMethodDescription pwmd = (WSDLMethodDescription) messageContext.getProperty("MESSAGE_CONTEXT_WMD");
        Method pmethod = (Method) messageContext.getProperty("MESSAGE_CONTEXT_METHOD");
        
        return getExceptionHandler(cause, pwcd, pmethod, pwmd);
        
    }
    
    /**
     * Tries two mappings in turn. If the cause is an instance of a checked exception declared by
     * the service method, a WSDL fault is matched by class name. Otherwise the cause's QNAME field
     * is matched against the fault part types in the schema type factory's exception map. If
     * neither matches and the cause is a RuntimeException, the search repeats on its cause.
     */
    static ExceptionHandler getExceptionHandler(Throwable cause, WSDLClassDescription wcd,
        Method serviceMethod, WSDLMethodDescription method) throws Exception {

        ExceptionHandler exceptionHandler = null;

        // check for checked exceptions - these map to faults

        Class[] exceptions = null;
        // A null service method is treated as declaring no exceptions, so only the QNAME mapping
        // can apply.
        if (null != serviceMethod) {
            exceptions = serviceMethod.getExceptionTypes();
        } else {
            exceptions = new Class[0];
        }
        
        boolean foundException = false;
        Class exceptionClass = null;
        // The first declared exception type, in declaration order, that the cause is an instance
        // of is chosen.
        for (int i = 0; i < exceptions.length && !foundException; i++) {
            // test to see if is a checked exception
            if (exceptions[i].isInstance(cause)) {
                // it is. store it up so that it can be marshalled for faults
                foundException = true;
                exceptionClass = exceptions[i];
            }
        }
        
        if (!foundException) {
            // Check for a qname in the exception. we will be unmarshalling something that
            // we do not have on the client side.
            try {
            
                // The QNAME field is looked up on the cause's own class. A missing or inaccessible
                // field, a value that is not a QName, or a null class description all end in the
                // catch below with no handler.
                Field f = cause.getClass().getDeclaredField("QNAME");
                QName qname = (QName) f.get(cause);
                
                if (null != qname) {
                    
                    SchemaTypeFactory stf = wcd.getSchemaTypeFactory();
                    Map exceptionMap = stf.getExceptionMap();
                
                
                    // loop through the elements that we are expecting and check it that it has been thrown
                    for (Iterator iter = exceptionMap.values().iterator(); iter.hasNext(); ) {
                        ClassDescription ecd = (ClassDescription) iter.next();
                                            
                        if (ecd instanceof SchemaExceptionClassDescription) {
                            SchemaExceptionClassDescription secd = (SchemaExceptionClassDescription) ecd;
                            
                            com.gallerel.common.util.QName cname = 
                                secd.getFaultPart().getType().getQName();
                        
                            if (qname.getLocalPart().equals(cname.getLocalPart()) && 
                                qname.getNamespaceURI().equals(cname.getNamespaceURI())) {
                           
                                exceptionHandler = 
                                    new ExceptionHandler(secd.getFaultMessageName(), 
                                                         secd.getFaultPartName(), 
                                                         (Exception) cause, 
                                                         (SchemaType) secd.getFaultPart().getType(),
                                                         stf,
                                                         secd);
                                break;
                                }
                            }
                    
                        }
                }
            } catch (Throwable t) {
                // ignored - no fault mapping for this exception
            }
        } else {            
            // determine the exception name

            String expectedClassname = exceptionClass.getName();

            // It is a checked exception.
            // Find the matching wsdl:fault definition.
            ClassDescription[] wsdlExceptions =
                method.getExceptionTypes();

            // loop through the fault exceptions defined in the wsdl
            for (int i = 0; i < wsdlExceptions.length; i++) {
                // The fault's class name must end the exception's class name at a package or
                // nesting boundary, so a.b.BadInputFault does not match a fault named InputFault.
                // The first such fault in WSDL order is used.
                if (("." + expectedClassname.replace('$', '.'))
                        .endsWith("." + wsdlExceptions[i].getLocalName().replace('$', '.'))
                    && wsdlExceptions[i]
                        instanceof SchemaExceptionClassDescription) {
                    // The fault is built from the same fault message, part name and schema type as
                    // in the QNAME branch, but with the factory from wcd.
                    SchemaExceptionClassDescription secd =
                        (SchemaExceptionClassDescription) wsdlExceptions[i];
                    exceptionHandler =
                        new ExceptionHandler(secd.getFaultMessageName(),
                            secd.getFaultPartName(),
                            (Exception) cause,
                            (SchemaType) secd.getFaultPart().getType(),
                            wcd.getSchemaTypeFactory(),
                            secd);
                    break;
                }
            }            
        }

        
        // A RuntimeException that maps to nothing by itself is searched through its cause chain,
        // one level per recursion, until a handler is found or a cause is null.
        if (null == exceptionHandler && cause instanceof RuntimeException) {
            cause = cause.getCause();
            if (null != cause) {
                exceptionHandler = 
                    getExceptionHandler(cause, wcd, serviceMethod, method);
            }
        }

        return exceptionHandler;
    }

    /** a caching look up for java class methods */
    protected Method getJMethod(String methodName) {
        // Reads only the map built by updateMethodCache, with no lookup on the class here, so a
        // name absent from the map gives null.
        Method m;
        synchronized (jMethodMap) {
            m = (Method) jMethodMap.get(methodName);
        }
        return m;
    }   
    
    /** a caching look up for wsdl method descriptions */
    protected WSDLMethodDescription getWSDLMethodDescription(String methodName) {
        // An operation name not present in the WSDL contract gives null.
        WSDLMethodDescription m;
        synchronized (methodMap) {
            m = (WSDLMethodDescription) methodMap.get(methodName);
        }
        return m;
    }    
    
    /**
     * Builds a map of WSDL methods from the WSDL contract.
     */
    private void populateWSDLMethodMap(String serviceName, String portName) throws BusException {
        
        // Runs its body once. A non-null wsdlClass means the map is already built, so later calls
        // return at once.
        synchronized (methodMap) {
            if (wsdlClass != null) {
                return;
            }
            
            ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
            try {
                Thread.currentThread().setContextClassLoader(
                    getClass().getClassLoader());
            
                ServiceNode servicenode = null;
                // Services are matched by local part only. The first match in query order is used,
                // and no namespace is compared.
                for (Iterator si = wsdlModel.query(Node.SERVICE_NODE); si.hasNext() && servicenode == null; ) {
                    ServiceNode sn = (ServiceNode) si.next();      
                    
                    if (sn.getQName().getLocalPart().equals(serviceName)) {
                        servicenode = sn;
                    }
                }
                
                if (servicenode == null) {
                    throw new BusException("A service corresponding to Service name " 
                                               + serviceName 
                                               + " does not exist in the wsdl contract " 
                                               + wsdlModel.getLocation());
                }
                    
                Iterator iter = servicenode.getEndpoints();
                InterfaceNode intfnode = null;
                EndpointNode endpointNode = null;
                // With a port name, the first endpoint whose local name matches is used; with
                // null, the first endpoint is used. If nothing matches, endpointNode stays null
                // when the class description is built.
                while (iter.hasNext() && intfnode == null) {
                    EndpointNode pn = (EndpointNode) iter.next();
                    if (portName != null) {
                        if (pn.getQName().getLocalPart().equals(portName)) {                        
                            intfnode = pn.getBinding().getInterface();
                            endpointNode = pn;
                        }
                    } else {
                        intfnode = pn.getBinding().getInterface();
                        endpointNode = pn;
                    }
                }
                
                wsdlClass =
                    new WSDLClassDescription(wsdlModel,
                                             endpointNode,
                                             servicenode,
                                             "",
                                             ClassLoader.getSystemClassLoader(),
                                             true);
    
                // Each declared method is keyed by its operation's local name; a later method with
                // the same operation name replaces an earlier one.
                MethodDescription[] methods = wsdlClass.getDeclaredMethods();
    
                for (int i = 0; i < methods.length; i++) {
                    WSDLMethodDescription wmd = (WSDLMethodDescription) methods[i];
                    String name = wmd.getOperation().getQName().getLocalPart();
                    methodMap.put(name, wmd);            
                }
            } finally {
                Thread.currentThread().setContextClassLoader(currentClassLoader);
            }
        }
    }
    
    /**
     * Stores the native servant handle; within this class it is read only by getNativeServant.
     */
    void setNativeServant(long servant) {
        this.ntvServant = servant;
    }
    
    long getNativeServant() {
        return ntvServant;
    }
}
