/*
 * Turns calls on generated stub interfaces, and dynamic JAX-RPC Call requests, into WSDL
 * operations sent through a bus port. A handler is built from a WSDL model, either by finding the
 * service and endpoint there or by building them from a Reference, and opens a NativePort for that
 * endpoint. For each call it looks up a WSDLMethodDescription, creates an Operation and adds
 * message parts for the return value and the parameters. It then copies the stored credentials and
 * endpoint address into the thread's current context, invokes the operation, and copies the
 * results into the return value and the holder or Call parameters. Stub property setters and the
 * method-description cache are per-handler state, so they are shared by every call made through
 * the same proxy or Call objects.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ContextConstants;
import com.gallerel.jbus.FaultException;
import com.gallerel.jbus.IonaMessageContext;
import com.gallerel.jbus.jaxrpc.JBusCall;
import com.gallerel.jbus.jaxrpc.ParameterInfo;
import com.gallerel.jbus.ntv.NativeBus;
import com.gallerel.jbus.ntv.NativePort;
import com.gallerel.jbus.types.TypeUtils;
import com.gallerel.jbus.util.JBusLogging;
import com.gallerel.jbus.util.LogTraceLevel;
import com.gallerel.schemas.references.Reference;
import com.gallerel.schemas.transports.http.configuration.context.ClientType;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.reflect.MethodDescription;
import com.gallerel.webservices.reflect.ParameterDescription;
import com.gallerel.webservices.reflect.types.TypeFactory;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.reflect.wsdl.WSDLClassDescription;
import com.gallerel.webservices.reflect.wsdl.WSDLMethodDescription;
import com.gallerel.webservices.reflect.wsdl.WSDLParameterDescription;
import com.gallerel.webservices.wsdl.model.BindingImpl;
import com.gallerel.webservices.wsdl.model.EndpointImpl;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.model.ModelCache;
import com.gallerel.webservices.wsdl.model.ServiceImpl;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.service.EndpointNode;
import com.gallerel.webservices.wsdl.service.InterfaceNode;
import com.gallerel.webservices.wsdl.service.MessageNode;
import com.gallerel.webservices.wsdl.service.Node;
import com.gallerel.webservices.wsdl.service.OperationNode;
import com.gallerel.webservices.wsdl.service.ServiceNode;
import com.gallerel.webservices.wsdl.service.TypeNode;
import com.gallerel.webservices.wsdl.util.HTTPBindingConstants;
import com.gallerel.webservices.wsdl.util.WSDLConstants;
import com.gallerel.webservices.wsdl.util.WSDLUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.Stub;

/*
 * Decide how to create an operation to invoke based on a wsdl model. Most
 * method calls are simply routed to the bus port.
 */
public class ServiceInvokeHandler implements InvocationHandler {
	
  /**
   * Model that supplies the services, endpoints, bindings and method descriptions; null only for
   * instances made by the package-private no-argument constructor.
   */
  private final Model wsdlModel;

  /**
   * Operation name to MethodDescription, keyed by name alone, so when two declared methods share a
   * name the later put wins. Filled by updateMethodCache and getMethodDescriptionList, and emptied
   * whenever those rebuild or setPortTypeName switches endpoints.
   */
  private final HashMap methodMap = new HashMap();

  /**
   * Port on which every operation is created; setPortTypeName replaces it with a port for the
   * newly chosen endpoint.
   */
  private Port port;

  /**
   * Bus that supplies the current message context and the type-factory registry used to resolve
   * DII Java types.
   */
  private final NativeBus bus;

  /**
   * Found by local name in the model, or built from the Reference's service QName; setPortTypeName
   * searches its endpoints.
   */
  private ServiceNode serviceNode = null;

  /**
   * Endpoint the handler talks to. It is the source of the method descriptions and of the default
   * endpoint address.
   */
  private EndpointNode endpointNode = null;

  /**
   * Interface whose methods the cache was last built for; a call declared on any other class,
   * compared by identity, causes a rebuild.
   */
  private Class lastClass = null;

  /**
   * Description built lazily from the model, endpoint and service; null until the first lookup and
   * again after setPortTypeName.
   */
  private WSDLClassDescription wsdlClass = null;
  
  /**
   * Taken from wsdlClass whenever that is built, and passed to Message.addPart for every non-MIME
   * part; null before the first build.
   */
  private SchemaTypeFactory schemaFactory = null;

  /**
   * Set through _setProperty; when non-null it is written into the HTTP client request context
   * before every invocation.
   */
  private String userName = null;

  /**
   * Set through _setProperty and applied alongside userName in setupHTTPContexts.
   */
  private String passWord = null;
  
  /**
   * Overrides the WSDL address both when read back through _getProperty and when sent as the HTTP
   * endpoint URL context.
   */
  private String endpointUrl = null;


  /**
   * Finds the service by local name only, then the endpoint named portName, or the first endpoint
   * when portName is null, and opens a NativePort on it. Throws JAXRPCException if the service is
   * absent, has no endpoints, or has no endpoint with that name.
   */
  public ServiceInvokeHandler(QName wsdlSvcQName, String portName, Model model,
      NativeBus bus) throws Exception {
    super();
    this.wsdlModel = model;
    this.bus = bus;
    Iterator itrNode = wsdlModel.query(Node.SERVICE_NODE);
    ServiceNode serviceNodeL = null;
    // The loop ends at the first match because serviceNode becomes non-null; since namespaces are
    // ignored, two services named Svc in different namespaces both match "Svc", and the first one
    // in query order is taken.
    while (itrNode.hasNext() && serviceNode == null) {
      serviceNodeL = (ServiceNode)itrNode.next();
      if (serviceNodeL.getQName().getLocalPart().equals(wsdlSvcQName.getLocalPart()))
        serviceNode = serviceNodeL;
    }
    if (serviceNode == null)
      throw new JAXRPCException("Service description corresponding to qname: "
          + wsdlSvcQName + " does not exist in wsdl: " + wsdlModel.getLocation());

    Iterator itrEndpoint = serviceNode.getEndpoints();
    EndpointNode endp = null;
    if (!itrEndpoint.hasNext()) {
      throw new JAXRPCException("Service description corresponding to qname: "
          + wsdlSvcQName + " does not have any endpoint.");
    } else if (portName != null) {
      while (itrEndpoint.hasNext()) {
        endp = (EndpointNode)itrEndpoint.next();
        if (endp.getQName().getLocalPart().equals(portName))  {
          endpointNode = endp;
          break;
        }
      }
    } else {
      // With no port name, the first endpoint is used and its local name becomes portName, so the
      // NativePort below names the same endpoint.
      portName = (endp = (EndpointNode)itrEndpoint.next())
        .getQName().getLocalPart();
      endpointNode = endp;
    }

    if (null == endpointNode) {
    throw new JAXRPCException("Service description correspoiding to qname: "
        + wsdlSvcQName + " does not contain any endpoint associated with port "
        + portName);
    }

    // The port is addressed by model location, service QName and the resolved port name.
    this.port = new NativePort(wsdlModel.getLocation(), wsdlSvcQName,
        portName, bus, true);
  }
  
  /**
   * Builds the service node from the Reference instead of searching the model. Each endpoint is a
   * new EndpointImpl tied to the model binding whose QName equals the reference port's binding
   * QName.
   */
  public ServiceInvokeHandler(Reference reference, String portName, Model model,
	      NativeBus bus) throws Exception {
	  
	    super();
	    this.wsdlModel = model;
	    this.bus = bus;
	    
	    serviceNode = new ServiceImpl(
	    		new com.gallerel.common.util.QName(
	    				reference.getService().getNamespaceURI(), 
	    				reference.getService().getLocalPart()));
	    
	    if(portName == null) {
		    for(int i = 0; i < reference.getPort().length; i++) {
		        //lookup binding in the model
			    Iterator itrNode = wsdlModel.query(Node.BINDING_NODE);
		    	// bind stays null when no binding in the model has this QName, and the endpoint is
		    	// then created with a null binding.
		    	BindingImpl bind = null;
			    com.gallerel.common.util.QName bindQName = new com.gallerel.common.util.QName(
			    		reference.getPort()[0].getBinding().getNamespaceURI(), 
			    		reference.getPort()[0].getBinding().getLocalPart());
			    
			    // Bindings are matched on full QName equality, unlike the local-name-only service
			    // match in the other constructor.
			    while (itrNode.hasNext() && bind == null) {
			    	bind = (BindingImpl)itrNode.next();
			    	if(!bind.getQName().equals(bindQName)) {
			    		bind=null;
			    	}
			    }
		    	endpointNode = new EndpointImpl(new com.gallerel.common.util.QName( 
		    			bindQName.getNamespaceURI(), reference.getPort()[0].getName()), bind);
		    	serviceNode.addEndpoint(endpointNode);
		    }
	    } else {
	    	//lookup port in the reference
	        int i = 0;
	        // Linear search of the reference's ports by name; i ends equal to the array length
	        // when none matches.
	        while(i < reference.getPort().length)
	       	if (portName.equals(reference.getPort()[i].getName()))
	       		break;
	        else  //checking if the user specified portName matches any of the Reference's QNames.
	       		i++;   
	        // An unknown port name fails here, before any endpoint is added to the service node.
	        if (i == reference.getPort().length)
	            throw new JAXRPCException("Reference to service " + reference.getService()
	                + " has no port " + portName);

	        //lookup binding in the model
		    Iterator itrNode = wsdlModel.query(Node.BINDING_NODE);
	    	BindingImpl bind = null;
		    com.gallerel.common.util.QName bindQName = new com.gallerel.common.util.QName(
		    		reference.getPort()[i].getBinding().getNamespaceURI(), 
		    		reference.getPort()[i].getBinding().getLocalPart());
		    
		    while (itrNode.hasNext() && bind == null) {
		    	bind = (BindingImpl)itrNode.next();
		    	if(!bind.getQName().equals(bindQName)) {
		    		bind=null;
		    	}
		    }	
		    
	    	// The endpoint QName combines the binding's namespace with the user's port name.
	    	endpointNode = new EndpointImpl(new com.gallerel.common.util.QName( 
	    			bindQName.getNamespaceURI(), portName), bind);
	    	serviceNode.addEndpoint(endpointNode);		    
	    }
	    	    
	    // The port is built from the Reference itself, with portName possibly null when none was
	    // given.
	    this.port = new NativePort(reference, portName, bus);
	  }
  
  /**
   * Leaves the model, port and bus null and sets no service or endpoint, so any method that
   * reaches them cannot be used on this instance.
   */
  ServiceInvokeHandler() {
    this.wsdlModel = null;
    this.port = null;
    this.bus = null;
  }

  /*
   * Also hands back the endpoint node found for the port.
   */
  private ServiceInvokeHandler(QName wsdlSvcQName, String portName,
      Model model, NativeBus bus, EndpointNode[] endpointNodeRef)
      throws Exception {
    // Runs the public constructor first, then writes the chosen endpoint into slot 0 of the
    // caller's array, which must have at least one element; getCalls passes a one-element array.
    this(wsdlSvcQName, portName, model, bus);
    endpointNodeRef[0] = this.endpointNode;
  }
  
 
  private static InvocationHandler createInvocationHandler(QName wsdlSvcQName,
      String portName, URL wsdlURL, NativeBus bus) throws BusException {
    InvocationHandler handler = null;
    try {
    	// The model comes from ModelCache; any failure, including the constructor's
    	// JAXRPCException, is logged at error level and rethrown as BusException.
    	Model model = ModelCache.get(wsdlURL, true);
        handler = new ServiceInvokeHandler(wsdlSvcQName, portName, model, bus);
    } catch (Exception e) {
    	JBusLogging.traceLogWithLevel(
                LogTraceLevel.IT_TRACE_ERROR,
                "Error trying to load WSDL:", e);
    	
    	throw new BusException(e);
    }
    return handler;
  }

  private static InvocationHandler createInvocationHandler(Reference reference,
	      String portName, NativeBus bus) throws BusException {
	    InvocationHandler handler = null;
	    try {
			// The interned location is written back into the reference and is the same String then
			// used to fetch the model.
			String wsdlLocation = (reference.getWsdlLocation()).intern();
			reference.setWsdlLocation(wsdlLocation);
	    	Model model = ModelCache.get(wsdlLocation, true);
	        handler = new ServiceInvokeHandler(reference, portName, model, bus);
	    } catch (Exception e) {
	    	JBusLogging.traceLogWithLevel(
	                LogTraceLevel.IT_TRACE_ERROR,
	                "Error trying to load WSDL:", e);
	    	
	    	throw new BusException(e);
	    }
	    return handler;
	  }  
  
  /*
   * Returns a dynamic proxy implementing the given stub interface together
   * with java.rmi.Remote and javax.xml.rpc.Stub.
   */
  
  public static
  Remote createProxy(Class stubClazz, QName svcQName,
      String portName, URL wsdlURL, NativeBus bus) throws BusException {

	// Stays null only if an exception leaves the method, since the try either assigns it or
	// throws.
	Remote proxy = null;

    // Change the contextClassLoader - restore it again later
    ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
    // This class's loader is the thread's context loader while the model is loaded and the proxy
    // is made; the finally block restores the caller's loader even when loading fails.
    ClassLoader newClassLoader = ServiceInvokeHandler.class.getClassLoader();
    Thread.currentThread().setContextClassLoader(newClassLoader);

    try {

    	  InvocationHandler handler =
    	      createInvocationHandler(svcQName, portName, wsdlURL, bus);
    	  // The proxy is defined in the stub interface's loader and implements that interface plus
    	  // Remote and Stub, so invoke also receives the Stub property methods.
    	  proxy = (Remote) Proxy.newProxyInstance(stubClazz.getClassLoader(),
    	      new Class[] {stubClazz, Remote.class, Stub.class},
    	      handler);

    } finally {
        // restore the original context class loader
        Thread.currentThread().setContextClassLoader(oldClassLoader);
    }
    return proxy;
  }
  
  public static
  Remote createProxy(Class stubClazz, Reference reference,
	  String portName, NativeBus bus) throws BusException {
	
	  // Same sequence as the URL variant, but the handler is built from a Reference and its WSDL
	  // location.
	  Remote proxy = null;
	
	    // Change the contextClassLoader - restore it again later
	    ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
	    ClassLoader newClassLoader = ServiceInvokeHandler.class.getClassLoader();
	    Thread.currentThread().setContextClassLoader(newClassLoader);
	
	    try {
	
	  	  InvocationHandler handler =
	  	      createInvocationHandler(reference, portName, bus);
	  	  // Same interface set as the other createProxy, so both kinds of proxy answer the Stub
	  	  // property methods.
	  	  proxy = (Remote) Proxy.newProxyInstance(stubClazz.getClassLoader(),
	  	      new Class[] {stubClazz, Remote.class, Stub.class},
	  	      handler);
	
	    } finally {
	        // restore the original context class loader
	        Thread.currentThread().setContextClassLoader(oldClassLoader);
	    }
	    return proxy;
	  }

  
  /**
   * Synchronized so a rebuild and a lookup on this handler cannot interleave. The rebuild is keyed
   * only on the declaring class: a first call from interface A builds the map, further A calls
   * reuse it, and a call declared on interface B rebuilds it. The descriptions come from the
   * model, endpoint and service alone, with the system class loader, and an unknown name yields
   * null.
   */
  protected synchronized WSDLMethodDescription updateMethodCache(Class current,
      String name) {
      if (current != lastClass) {
        this.methodMap.clear();
        this.wsdlClass = new WSDLClassDescription(this.wsdlModel,
            this.endpointNode, this.serviceNode, "", ClassLoader.getSystemClassLoader(), true);
        this.schemaFactory = wsdlClass.getSchemaTypeFactory();
        MethodDescription[] methods = wsdlClass.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
          methodMap.put(methods[i].getName(),
              methods[i]);
        }
        // Recorded after the map is filled, so a failing build leaves lastClass unchanged and the
        // next call tries again.
        this.lastClass = current;
      }
    return (WSDLMethodDescription)this.methodMap.get(name);
  }

  /**
   * Serves Stub's three property methods from handler fields. An unknown property name reads as
   * null and is ignored on set; every other method name returns null.
   */
  public Object doStubMethod(Object proxy, Method method, Object[] args)
  throws Exception {
    String name = method.getName();
    if ("_getProperty".equals(name)) {
      String prop = (String)args[0];
      if ("javax.xml.rpc.security.auth.username".equals(prop)) {
        return this.userName;
      } else if ("javax.xml.rpc.security.auth.password".equals(prop)) {
        return this.passWord;
      } else if ("javax.xml.rpc.service.endpoint.address".equals(prop)) {
    	// Reads the override if one is set, otherwise the address declared on the endpoint.
    	return getEndpointUrl();
      } else if ("artix.java.type.factory".equals(prop)){
    	// Returns the bus-wide registry, not per-handler state, so every handler sharing the bus
    	// sees the same factories.
    	return bus.getTypeFactoryMap();
      }
    } else if ("_getPropertyNames".equals(name)) {
      // A fresh list on each call, holding the four property names handled here.
      List list = new ArrayList();
      list.add("artix.java.type.factory");
      list.add("javax.xml.rpc.security.auth.username");
      list.add("javax.xml.rpc.security.auth.password");
      list.add("javax.xml.rpc.service.endpoint.address");
      return list.iterator();
    } else if ("_setProperty".equals(name)) {
      String prop = (String)args[0];
      if ("javax.xml.rpc.security.auth.username".equals(prop)) {
        this.userName = (String)args[1];
      } else if ("javax.xml.rpc.security.auth.password".equals(prop)) {
        this.passWord = (String)args[1];
      } else if ("javax.xml.rpc.service.endpoint.address".equals(prop)) {
    	this.endpointUrl = (String) args[1];
      } else if ("artix.java.type.factory".equals(prop)){
          // The value must be a TypeFactory array or the cast fails with ClassCastException; each
          // factory is registered on the bus, where getJavaType and getJavaException look it up.
          TypeFactory[] factories = (TypeFactory[])args[1];
          for (int i = 0; i < factories.length; i++){
  	  	    bus.registerTypeFactory(factories[i]);
          }
      }
    }
    return null;
  }
  
  /**
   * The set override wins. Otherwise the location of the SOAP address extensor is used, then that
   * of the HTTP address extensor; the result is null if the endpoint has neither.
   */
  private String getEndpointUrl(){
	if(endpointUrl == null){
	if(endpointNode.getExtensor(WSDLConstants.NE_SOAP_ADDRESS)!=null){
		return endpointNode.getExtensorValue(WSDLConstants.NE_SOAP_ADDRESS,"location");
	} else if(endpointNode.getExtensor(HTTPBindingConstants.NE_HTTP_ADDRESS)!=null){
		return endpointNode.getExtensorValue(HTTPBindingConstants.NE_HTTP_ADDRESS,"location");  
	} else {
		return null;
	}
	} else {
		return endpointUrl;
	}
  }

  /**
   * Object methods such as toString, hashCode and equals run reflectively on the handler itself,
   * so proxy.equals(proxy) compares the argument against the handler, not the proxy. Reflection
   * errors are unwrapped by invoke's catch block.
   */
  protected Object doObjectMethod(Object proxy, Method method, Object[] args)
  throws InvocationTargetException, IllegalAccessException {
    return method.invoke(this, args);
  }


  /**
   * Holder classes expose their payload in a field named value, and that field's type is the
   * part's Java type; for example an int holder yields int. getDeclaredField finds only a field
   * declared on the holder class itself.
   */
  static Class getHolderValueType(Class holderType) throws Exception {
    Field value = holderType.getDeclaredField("value");
    return value.getType();
  }

  /**
   * Reads the holder's value field reflectively; the field must be accessible or an access
   * exception is thrown.
   */
  static Object getHolderValue(Object object) throws Exception {
    Field value = object.getClass().getDeclaredField("value");
    return value.get(object);
  }

  /**
   * Writes a result into the caller's holder, so OUT and INOUT values reach the caller through the
   * argument objects.
   */
  static void setHolderValue(Object holder, Object holderValue)
  throws Exception {
    Field value = holder.getClass().getDeclaredField("value");
    value.set(holder, holderValue);
  }



  private WSDLMethodDescription getWSDLMethodDescription(Object proxy,
      Method method, Object[] args)
  throws Exception {
    // Lookup is by declaring class and method name only, so overloaded Java methods share one
    // description.
    WSDLMethodDescription wsdlMethod
      = updateMethodCache(method.getDeclaringClass(), method.getName());
    // An unknown name fails with JAXRPCException before any operation is created on the port.
    if (wsdlMethod == null)
        throw new JAXRPCException("Method description corresponding to name:" 
                + method.getName() + " does not exist in wsdl");
    return wsdlMethod;
  }

  /**
   * Adds parts in a fixed order: wrappers first, then the return part, then parameters in
   * declaration order. Example: int f(String a, IntHolder b OUT, StringHolder c INOUT) gives
   * writable parts a and c, readable parts return, b and c, and inputArgs [a, c.value]. The invoke
   * call then receives results as [return, b, c] and relies on this order.
   */
  private List getInputArguments(WSDLMethodDescription wsdlMethod, Method method,
      Operation operation,
      Object[] args) throws Exception {

    Class[] methodParamTypes = method.getParameterTypes();
    ParameterDescription[] params = wsdlMethod.getParameterDescriptions();

    // For wrapped document style the wrapper elements are added before any part.
    if (wsdlMethod.isWrappedDocStyle()) {
      operation.getWritableMessage().addWrapper(wsdlMethod.getWrappedInputMessagePartNode());
      operation.getReadableMessage().addWrapper(wsdlMethod.getWrappedOutputMessagePartNode());
    }

    // The return part is added to the readable message before any parameter, which puts the return
    // value in result slot 0.
    if (!Void.TYPE.equals(method.getReturnType())) {
      com.gallerel.common.util.QName returnQName = wsdlMethod.getReturnQName();
      // Without a return QName an unqualified name is built from the return name's local part.
      if (returnQName == null) {
        returnQName = new com.gallerel.common.util.QName("", wsdlMethod.getReturnName().getLocalPart());
      }
      String mimeType = null;
      // A MIME type is looked up only when the method has MIME parts; a null result means an
      // ordinary part built with schemaFactory.
      if (wsdlMethod.getHasMimeParts()) {
          mimeType = WSDLUtils.getMimeType(wsdlMethod.getReturnName().getLocalPart(), wsdlMethod.getOperation().getOutput());
      }
      if (mimeType != null) {
          Message.addMimePart(
              operation.getReadableMessage(),
               returnQName,
               wsdlMethod.getReturnTypeNode(),
               method.getReturnType(), mimeType);
      } else {
          Message.addPart(
              operation.getReadableMessage(),
               returnQName,
               wsdlMethod.getReturnTypeNode(),
               method.getReturnType(), schemaFactory);
      }
    }
    List inputArgs = new ArrayList();
    for (int i = 0; i < params.length; i++) {
      WSDLParameterDescription param = (WSDLParameterDescription)params[i];
      com.gallerel.common.util.QName name = param.getQName();
      // A parameter declared without an element gets a name with an empty namespace.
      if (param.getElement() == null)
        name = new com.gallerel.common.util.QName("", name.getLocalPart());
      String mimeType = null;
      // Any parameter kind other than IN, OUT and INOUT aborts the call before anything is sent.
      switch (param.getType()) {
        case WSDLParameterDescription.IN:
          if (wsdlMethod.getHasMimeParts()) {
              mimeType = WSDLUtils.getMimeType(param.getQName().getLocalPart(), wsdlMethod.getOperation().getInput());
          }
          if (mimeType != null) {
              Message.addMimePart(
                  operation.getWritableMessage(),
                  name,
                  param.getTypeNode(),
                   methodParamTypes[i], mimeType);
          } else {
              Message.addPart(
                  operation.getWritableMessage(),
                  name,
                  param.getTypeNode(),
                   methodParamTypes[i], schemaFactory);
          }
          // args[i] lines up with params[i] only when the Java method has the same parameters, in
          // the same order, as the WSDL description.
          inputArgs.add(args[i]);
          break;
        // An OUT parameter adds only a readable part, typed by the holder's value field, and sends
        // no argument.
        case WSDLParameterDescription.OUT:
          if (wsdlMethod.getHasMimeParts()) {
              mimeType = WSDLUtils.getMimeType(param.getQName().getLocalPart(), wsdlMethod.getOperation().getOutput());
          }
          if (mimeType != null) {
              Message.addMimePart(
                   operation.getReadableMessage(),
                   name,
                   param.getTypeNode(),
                   getHolderValueType
                   (methodParamTypes[i]),
                   mimeType);
          } else {
              Message.addPart(
                   operation.getReadableMessage(),
                   name,
                   param.getTypeNode(),
                   getHolderValueType(methodParamTypes[i]), schemaFactory);
          }
          break;
        case WSDLParameterDescription.INOUT:
          // An INOUT parameter gets a part in both messages, each with its own MIME lookup against
          // the input and output message respectively.
          Class paramType = getHolderValueType(methodParamTypes[i]);
          if (wsdlMethod.getHasMimeParts()) {
              mimeType = WSDLUtils.getMimeType(param.getQName().getLocalPart(), wsdlMethod.getOperation().getInput());
          }
          if (mimeType != null) {
              Message.addMimePart(
                  operation.getWritableMessage(),
                  name,
                  param.getTypeNode(),
                  paramType, mimeType);
          } else {
              Message.addPart(
                  operation.getWritableMessage(),
                  name,
                  param.getTypeNode(),
                  paramType, schemaFactory);
          }
          // Reset so that the output side's part kind comes only from the output-message lookup.
          mimeType = null;
          if (wsdlMethod.getHasMimeParts()) {
              mimeType = WSDLUtils.getMimeType(param.getQName().getLocalPart(), wsdlMethod.getOperation().getOutput());
          }
          if (mimeType != null) {
              Message.addMimePart(
                   operation.getReadableMessage(),
                   name,
                   param.getTypeNode(),
                   paramType, mimeType);
          } else {
              Message.addPart(
                   operation.getReadableMessage(),
                   name,
                   param.getTypeNode(),
                   paramType, schemaFactory);
          }
          // The holder's current value is sent, not the holder itself.
          inputArgs.add(getHolderValue(args[i]));
          break;
        default:
          throw new RuntimeException("Internal error : Invalid parameter type when invoking operation " + wsdlMethod.getOperation().getQName().getLocalPart());
        }
      }
    return inputArgs;
  }

  /**
   * Runs only with credentials or an endpoint override stored on the handler. Each is written into
   * the bus's current message context for this thread: username and password into the HTTP client
   * outgoing context, the address as the HTTP endpoint URL. They stay on the handler, so each
   * later call applies them again.
   */
  private void setupHTTPContexts() throws Exception {
      if (userName != null || passWord != null) {
          IonaMessageContext context
              = (IonaMessageContext)bus.getContextRegistry().getCurrent();
          ClientType clientType
              = (ClientType)context.getRequestContext(
                                                      ContextConstants.HTTP_CLIENT_OUTGOING_CONTEXTS,
                                                      true);
          // Each credential is set only when present, so setting just a password leaves the
          // context's username untouched.
          if (userName != null) {
              clientType.setUserName(userName);
          }
          if (passWord != null) {
              clientType.setPassword(passWord);
          }
      }
      if (this.endpointUrl != null){
    	  IonaMessageContext context
          = (IonaMessageContext)bus.getContextRegistry().getCurrent();
    	  context.setRequestContext(ContextConstants.HTTP_ENDPOINT_URL, endpointUrl);
      }
  }

  // Stub and Object methods are handled locally; every other method is
  // invoked as the matching WSDL operation on the port, and OUT/INOUT
  // results are written back into the holder arguments.
  public Object invoke(Object proxy, Method method, Object[] args)
      throws Exception {
      try {

    	// Every call is traced, including Stub and Object methods, before dispatch.
    	JBusLogging.traceLog("Invoking on Client Operation:" + method.getName());
        Class methodClass = method.getDeclaringClass();

      // Stub and Object methods are answered before any WSDL lookup, so property access works even
      // when the description cannot be built; their exceptions still pass through the mapping in
      // the catch block.
      if (Stub.class.equals(methodClass)) {
        return doStubMethod(proxy, method, args);
      } else if (Object.class.equals(methodClass)) {
        return doObjectMethod(proxy, method, args);
      }
      
      WSDLMethodDescription wsdlMethod = getWSDLMethodDescription(proxy, method, args);
      // Not read anywhere below; the per-call HTTP settings travel through the bus context
      // instead.
      Map context = new HashMap();

      // The operation is created by local name and given the WSDL style before any part is added.
      Operation operation
          = this.port.createOperation(
              wsdlMethod.getOperation().getQName().getLocalPart());
      operation.setOperationType(wsdlMethod.getOperation().getStyle());
      List inputArgs = getInputArguments(wsdlMethod, method, operation, args);
      // Credentials and the endpoint override go on the thread's current context, so this must run
      // before the operation is invoked on the port, and after anything that may fail first.
      setupHTTPContexts();
      // Arguments are sent in the order getInputArguments gathered them, and the result array
      // follows the order of the readable message parts.
      Object[] returnVals = ((ClientOperation) operation).invoke(inputArgs.toArray(new Object[inputArgs.size()]),
              new ExceptionCallBack(method, wsdlMethod));

      Object returnVal = null;
      int i =0;
      // i counts the result slots consumed; a non-void method takes slot 0.
      if (!Void.TYPE.equals(method.getReturnType())) {
        returnVal = returnVals[i++];
      }

      ParameterDescription[] params = wsdlMethod.getParameterDescriptions();
      // Continuing the example, b receives slot 1 and c slot 2, matching the order of the readable
      // parts.
      for (int j = 0; j < params.length; j++) {
        WSDLParameterDescription param = (WSDLParameterDescription)params[j];
        switch (param.getType()) {
          case WSDLParameterDescription.IN:
              break;
          case WSDLParameterDescription.OUT:
          case WSDLParameterDescription.INOUT:
            setHolderValue(args[j], returnVals[i++]);
            break;
          default:
            throw new RuntimeException("Internal error : Invalid parameter type when invoking operation " + wsdlMethod.getOperation().getQName().getLocalPart());
        }
      }
      return returnVal;
    } catch (Exception e) {
    	// Exceptions raised while preparing or sending the call, or by reflective Object methods,
    	// are all mapped here.
    	Exception ex = e;	
      // Unwrap the exception thrown by a reflective invocation
      if (e instanceof InvocationTargetException) {
        // The target of a reflective call is mapped instead of the wrapper, but only when it is an
        // Exception; an Error target leaves the wrapper in ex.
        Throwable targetEx = ((InvocationTargetException) e).getTargetException();
        if (targetEx instanceof Exception) {
          ex = (Exception) targetEx;
        }
      }
      // If it is runtime exception, then just rethrow the exception
      if (ex instanceof RuntimeException) {
        // A FaultException is always turned into RemoteException, whatever the method declares;
        // any other unchecked exception is rethrown unchanged.
        if(ex instanceof FaultException)
          throw new RemoteException(ex.getMessage(), ex);
        else 
          throw (RuntimeException)ex;
      } else { // check the exception against the exceptions the method declares
	  Class[] excps = method.getExceptionTypes();
	  int excpsLen = excps.length;
	  // With no declared exceptions, a checked one is wrapped in RuntimeException, because a proxy
	  // throwing an undeclared checked exception would surface as UndeclaredThrowableException.
	  if (excps.length == 0) {
	    throw new RuntimeException(ex.getMessage(), ex);
	  }
	  RemoteException remoteException = new RemoteException(ex.getMessage(), ex);
	  // check RemoteException
	  boolean throwRE = false;
	  // The first declared type that ex is an instance of wins at once. RemoteException is used
	  // only when no declared type matches ex and one of them, such as RemoteException or
	  // IOException, accepts a RemoteException. Example: a method declaring RemoteException and
	  // MyFault that fails with MyFault rethrows MyFault.
	  for (int i = 0; i < excpsLen; i++) {
	    Class excpType = excps[i];
		if (excpType.isInstance(ex)) {
                  throw ex;
		}
		// Check if it is RemoteException
		else if (excpType.isInstance(remoteException)) {
                  throwRE = true;
		}
	  }
	  // When neither matches, the checked exception is wrapped in RuntimeException as in the
	  // no-declaration case.
	  if (throwRE) {
            throw remoteException;
          } else {
	    throw new RuntimeException(ex.getMessage(), ex);
	  }
	}
     }
   }

  public static Call createCall(QName svcQName, QName portName,
      String operation, URL wsdlURL, NativeBus bus) throws BusException {
      // A null portName, or one with a null local part, leaves port null, so the constructor picks
      // the service's first endpoint.
      String port = null;
      if(portName != null && portName.getLocalPart()!=null) {
          port = portName.getLocalPart();
      }
      ServiceInvokeHandler iH = (ServiceInvokeHandler)
          ServiceInvokeHandler.createInvocationHandler(svcQName, port, wsdlURL, bus);
      QName oper = null;
      if(operation != null) {
          // The operation QName has an empty namespace; the Call resolves the operation by local
          // name.
          oper = new QName("", operation);
      }
      // The Call keeps the handler, so a later DII invoke runs through this handler's port and
      // caches.
      return new JBusCall(wsdlURL.toString(), svcQName, portName, oper, iH);
  }

  public static Call[] getCalls(QName svcQName, QName portTypeQName, URL wsdlURL, NativeBus bus)
  throws BusException {
    // One-element slot that the private constructor fills with the endpoint it resolved.
    EndpointNode[] descriptor = new EndpointNode[1];
    ServiceInvokeHandler iH = (ServiceInvokeHandler)
             ServiceInvokeHandler.createInvocationHandler(svcQName, portTypeQName.getLocalPart(), wsdlURL, bus, descriptor);
    List calls = new ArrayList();
    if (descriptor[0] == null)
      throw new JAXRPCException("can not getCalls for service: " + svcQName);

    // Operations come from the interface of the resolved endpoint's binding.
    Iterator itrOper
        = descriptor[0].getBinding().getInterface().getOperations();
    while(itrOper.hasNext()) {
      OperationNode on = (OperationNode)itrOper.next();
      // Unlike createCall, each operation QName keeps its namespace.
      QName oper = new QName(on.getQName().getNamespaceURI(),
          on.getQName().getLocalPart());
      // Every Call shares the one handler, so property settings and the method cache are shared
      // across them.
      calls.add(new JBusCall(wsdlURL.toString(), svcQName, portTypeQName, oper, iH));
    }
    return (Call[]) calls.toArray(new Call[calls.size()]);
  }

  /**
   * Creates a new ServiceInvokeHandler. The EndpointNode corresponding to the
   * portName in wsdl is handed back in endpointNodeRef.
   */
  private static InvocationHandler createInvocationHandler(QName wsdlSvcQName,
      String portName, URL wsdlURL, NativeBus bus, EndpointNode[] endpointNodeRef) throws BusException {
    InvocationHandler handler = null;
    try{
    	// Same model loading and error wrapping as the two-argument factory above.
    	Model model = ModelCache.get(wsdlURL, true);
      handler
          = new ServiceInvokeHandler(wsdlSvcQName, portName, model, bus, endpointNodeRef);
    } catch (Exception e) {
    	JBusLogging.traceLogWithLevel(
                LogTraceLevel.IT_TRACE_ERROR,
                "Error trying to load WSDL:", e);
    	
    	throw new BusException(e);    	
    }
    
    return handler;
  }

  /**
   * For DII, add the message parts and get a list of input parameter Objects.
   */
  private List getDIIInputArguments (WSDLMethodDescription wsdlMethod,
    String operName, Class[] inputParamJavaTypes,
    Operation operation, Object[] args) throws Exception {

    // Only IN and INOUT parameters take an argument, consumed in order, so args[inputArgs.size()]
    // is the next unused object. Example: parameters (IN a, OUT b, INOUT c) with inObjects [x, y]
    // send x for a, nothing for b and y for c. The Java types, however, are indexed by parameter
    // position, OUT included.
    List inputArgs = new ArrayList();
    ParameterDescription[] params = wsdlMethod.getParameterDescriptions();

    for (int i = 0; i < params.length; i++) {
      WSDLParameterDescription param = (WSDLParameterDescription)params[i];
      com.gallerel.common.util.QName name = param.getQName();
      if (param.getElement() == null) {
        name = new com.gallerel.common.util.QName("", name.getLocalPart());
      }
      String mimeType = null;

      switch (param.getType()) {
        case WSDLParameterDescription.IN:
          if (wsdlMethod.getHasMimeParts()) {
              mimeType = WSDLUtils.getMimeType(param.getQName().getLocalPart(), wsdlMethod.getOperation().getInput());
          }
          if (mimeType != null) {
              Message.addMimePart(
                  operation.getWritableMessage(),
                  name,
                  param.getTypeNode(),
                  inputParamJavaTypes[i], mimeType);
          } else {
              Message.addPart(
                  operation.getWritableMessage(),
                  name,
                  param.getTypeNode(),
                  inputParamJavaTypes[i], schemaFactory);
          }
          // Takes the next argument in order, not args[i], since OUT parameters consume none.
          inputArgs.add(args[inputArgs.size()]);
          break;
        case WSDLParameterDescription.OUT:
          if (wsdlMethod.getHasMimeParts()) {
              mimeType = WSDLUtils.getMimeType(param.getQName().getLocalPart(), wsdlMethod.getOperation().getOutput());
          }
          if (mimeType != null) {
              Message.addMimePart(
                  operation.getReadableMessage(),
                  name,
                  param.getTypeNode(),
                   inputParamJavaTypes[i], mimeType);
          } else {
              Message.addPart(
                  operation.getReadableMessage(),
                  name,
                  param.getTypeNode(),
                   inputParamJavaTypes[i], schemaFactory);
          }
          break;
        case WSDLParameterDescription.INOUT:
          // DII arguments are plain values, so the INOUT type is used as resolved, with no holder
          // unwrapping as in the proxy path.
          Class paramType = inputParamJavaTypes[i];
          if (wsdlMethod.getHasMimeParts()) {
              mimeType = WSDLUtils.getMimeType(param.getQName().getLocalPart(), wsdlMethod.getOperation().getInput());
          }
          if (mimeType != null) {
              Message.addMimePart(
                  operation.getWritableMessage(),
                  name,
                  param.getTypeNode(),
                  paramType, mimeType);
          } else {
              Message.addPart(
                  operation.getWritableMessage(),
                  name,
                  param.getTypeNode(),
                  paramType, schemaFactory);
          }
          mimeType = null;
          if (wsdlMethod.getHasMimeParts()) {
              mimeType = WSDLUtils.getMimeType(param.getQName().getLocalPart(), wsdlMethod.getOperation().getOutput());
          }
          if (mimeType != null) {
              Message.addMimePart(
                   operation.getReadableMessage(),
                   name,
                   param.getTypeNode(),
                   paramType, mimeType);
          } else {
              Message.addPart(
                   operation.getReadableMessage(),
                   name,
                   param.getTypeNode(),
                   paramType, schemaFactory);
          }
          // Same sequential consumption as for IN; the INOUT value goes out unchanged.
          inputArgs.add(args[inputArgs.size()]);
          break;
        default:
          throw new RuntimeException("Internal error : Invalid parameter type when invoking operation " + operName);
        }
      }
    return inputArgs;
  }

  /**
   * One resolved class per parameter description, OUT included; an unresolved type fails the whole
   * call, and getJavaType may itself throw JAXRPCException.
   */
  private Class[] getInputParameterClasses(
     ParameterDescription[] params
  ) throws Exception {
     List classlist = new ArrayList();
     for (int i = 0; i < params.length; i++) {
       WSDLParameterDescription param = (WSDLParameterDescription)params[i];
       TypeNode typeNode = param.getTypeNode();
       Class javaType = this.getJavaType(typeNode);
       if (javaType == null) {
         throw new Exception("java type for Input Parameters can NOT be found: " + typeNode.getQName());
       } else {
         classlist.add(javaType);
       }
     }
     return (Class[])classlist.toArray(new Class[classlist.size()]);
  }

  /**
   * One class per fault message, in the same order; an empty input gives an empty array.
   */
  private Class[] getExceptionClasses(
     MessageNode[] excpNodes
  ) throws Exception {
     List classlist = new ArrayList();
     for (int i = 0; i < excpNodes.length; i++) {
       Class exceptionClass = this.getJavaException(excpNodes[i]);
       if (exceptionClass == null) {
         throw new Exception("java exception type for fault can NOT be found. " + excpNodes[i].getQName());
       } else {
         classlist.add(exceptionClass);
       }
     }
     return (Class[])classlist.toArray(new Class[classlist.size()]);
  }

  /**
   * For DII, get the class of the return object.
   */
  private Class getOutputParameterClass(
     TypeNode typeNode,
     ClassDescription clazzDesc
  ) throws Exception {
     // An unresolved type is accepted only when the return description is named "void", giving
     // Void.TYPE; any other unresolved return type fails.
     Class returnClass = this.getJavaType(typeNode);
     if (returnClass == null) {
       if (!"void".equals(clazzDesc.getName())) {
        throw new Exception("return type can NOT be found. " + typeNode.getQName());
       } else {
         returnClass=Void.TYPE;
       }
     }
     return returnClass;
  }


  /**
   * For DII Invoke.
   */
  public Object invoke(JBusCall call, Object[] inObjects)
      throws RemoteException {
    // Declared outside the try so it stays in scope for the rest of the method.
    WSDLMethodDescription wsdlMethod = null;
    try {
        JBusLogging.traceLog("Invoking on DII Client Call Operation:" + call.getOperationName());
        String operName = call.getOperationName().getLocalPart();

        // Decides how the description is found. Without a parameter spec, the description cached
        // under the operation name is used, which requires methodMap to have been filled earlier
        // on this handler. With a spec, the candidates are matched by the XML types set on the
        // Call.
        boolean paramSpecRequired = call.isParameterAndReturnSpecRequired(call.getOperationName());

        ParameterDescription[] params;
        TypeNode outputTypeNode;
        ClassDescription returnDesc;
        MessageNode[] excpNodes;
        Class[] inputParameterClasses;
        Class[] exceptionClasses;
        Class outputParameterClass;
        if (!paramSpecRequired) {
          wsdlMethod = (WSDLMethodDescription)this.methodMap.get(operName);
        } else {
          wsdlMethod = getWSDLMethodDescription(call, operName, inObjects);
        }
        // Raised as RuntimeException, so the catch below rethrows it unchanged.
        if (wsdlMethod == null)
            throw new RuntimeException("Method description corresponding to name:"
                + operName + " does not exist in wsdl");

       /*
        * create operation
        */
        Operation operation
           = this.port.createOperation(operName);
        operation.setOperationType(wsdlMethod.getOperation().getStyle());

        // Parameters, return type node, return description and fault messages all come from the
        // one matched description.
        params = wsdlMethod.getParameterDescriptions();
        outputTypeNode = wsdlMethod.getReturnTypeNode();
        returnDesc = wsdlMethod.getReturnType();
        excpNodes = wsdlMethod.getExceptionMessages();

        // One Java class per parameter, OUT included, in parameter order, so these indexes line up
        // with the parameter descriptions in getDIIInputArguments.
        inputParameterClasses = getInputParameterClasses(params);
        exceptionClasses = getExceptionClasses(excpNodes);
        // Resolved before any part is added, so an unmapped type fails before the message is
        // built.
        outputParameterClass = getOutputParameterClass(outputTypeNode, returnDesc);

       /*
        * add parts to input / output message
        */
        if (wsdlMethod.isWrappedDocStyle()) {
          operation.getWritableMessage().addWrapper(wsdlMethod.getWrappedInputMessagePartNode());
          operation.getReadableMessage().addWrapper(wsdlMethod.getWrappedOutputMessagePartNode());
        }

        // The return part is added first, so the return value again fills result slot 0.
        if (!Void.TYPE.equals(outputParameterClass)) { // if void, no return.
          com.gallerel.common.util.QName returnQName = wsdlMethod.getReturnQName();
          if (returnQName == null) {
            returnQName = new com.gallerel.common.util.QName("", wsdlMethod.getReturnName().getLocalPart());
          }
          String mimeType = null;
          if (wsdlMethod.getHasMimeParts()) {
              mimeType = WSDLUtils.getMimeType(wsdlMethod.getReturnName().getLocalPart(), wsdlMethod.getOperation().getOutput());
          }
          if (mimeType != null) {
              Message.addMimePart(
                  operation.getReadableMessage(),
                  returnQName,
                  wsdlMethod.getReturnTypeNode(),
                  outputParameterClass, mimeType);
          } else {
              Message.addPart(
                  operation.getReadableMessage(),
                  returnQName,
                  wsdlMethod.getReturnTypeNode(),
                  outputParameterClass, schemaFactory);
          }
        }

        // get input argument
        List inputArgs
            = getDIIInputArguments(wsdlMethod, operName,
                inputParameterClasses, operation, inObjects);

        // Applied after every step that can fail while building the call and before the
        // invocation.
        setupHTTPContexts();
        Object[] returnVals = ((ClientOperation) operation).invoke(inputArgs.toArray(new Object[inputArgs.size()]),
                new ExceptionCallBack(exceptionClasses, wsdlMethod));

        // Without a spec the Call's parameters are cleared, and the loop below adds back only OUT
        // and INOUT entries holding the results.
        if (!paramSpecRequired) {
          call.removeAllParameters();
        }

        Object returnVal = null;
        int i =0;
        if (!Void.TYPE.equals(outputParameterClass)) {
          returnVal = returnVals[i++];
          // returnVals[0] is the same object as returnVal; it is stored on the Call under the
          // return type node's local name.
          call.setReturnValue(outputTypeNode.getQName().getLocalPart(), returnVals[0]);
        }

        // i continues after the return slot. With a spec, an existing ParameterInfo of the same
        // name is updated in place; otherwise a new OUT or INOUT entry is added.
        for (int j = 0; j < params.length; j++) {
          WSDLParameterDescription param = (WSDLParameterDescription)params[j];
          switch (param.getType()) {
            case WSDLParameterDescription.IN:
                break;
            case WSDLParameterDescription.OUT:
                if (!paramSpecRequired) {
                    call.addParameter(new ParameterInfo(param.getName(), ParameterMode.OUT, returnVals[i++]));
                } else {
                    ParameterInfo pInfo = call.getParameter(param.getName());
                    if (pInfo != null) {
                        pInfo.setValue(returnVals[i++]);
                    } else {
                        call.addParameter(new ParameterInfo(param.getName(), ParameterMode.OUT, returnVals[i++]));
                    }
                }
                break;
            case WSDLParameterDescription.INOUT:
                if (!paramSpecRequired) {
                    call.addParameter(new ParameterInfo(param.getName(), ParameterMode.INOUT, returnVals[i++]));
                } else {
                    ParameterInfo pInfo = call.getParameter(param.getName());
                    if (pInfo != null) {
                        pInfo.setValue(returnVals[i++]);
                    } else {
                        call.addParameter(new ParameterInfo(param.getName(), ParameterMode.INOUT, returnVals[i++]));
                    }
                }
              break;
            default:
              throw new RuntimeException("Internal error : Invalid parameter type when invoking operation " + operName);
          }
        }
        return returnVal;
      } catch (Exception e) {
        // Unlike the proxy path, declared exceptions are not consulted: a FaultException becomes
        // RemoteException, other unchecked exceptions pass unchanged, and any checked exception
        // that is not already a RemoteException is wrapped in one.
        Exception ex = e;
        // Unwrap the exception thrown by a reflective invocation
        if (e instanceof InvocationTargetException) {
          // Only an Exception target replaces the wrapper; an Error target leaves the
          // InvocationTargetException to be wrapped below.
          Throwable targetEx = ((InvocationTargetException) e).getTargetException();
          if (targetEx instanceof Exception) {
            ex = (Exception) targetEx;
          }
        }
        // If it is runtime exception, then just rethrow the exception
        if (ex instanceof RuntimeException) {
            if(ex instanceof FaultException)
              throw new RemoteException(ex.getMessage(), ex);
            else
              throw (RuntimeException) ex;
        } else if (ex instanceof RemoteException) {
            throw (RemoteException) ex;
        } else {
            throw new RemoteException(ex.getMessage(), ex);
        }
    }

  }

     /**
     * For DII to get java type corresponding to input parameter and output return
     */
        private Class getJavaType(TypeNode typeNode) {
            // Primitive schema types resolve through TypeUtils. Other types go to the factories
            // registered on the bus under the type's namespace, tried in list order, and the first
            // non-null answer wins. No factories for the namespace throws JAXRPCException; if
            // every factory returns null the result is null.
            Class javaType = null;

            // A missing type node yields null. getOutputParameterClass turns that into void only
            // when the return description is named "void".
            if (typeNode == null) {
                return javaType;
            } else if (typeNode.getType() == SchemaType.PRIMITIVE) {
                javaType = TypeUtils.getJavaPrimitiveType(typeNode.getQName());
                return javaType;
            } else {
                // The registry is keyed by namespace URI and must hold an ArrayList, or the cast
                // fails.
                List typeFactories = (ArrayList)bus.getTypeFactoryMap().get(typeNode.getQName().getNamespaceURI());
                if(typeFactories==null){
                    throw new JAXRPCException("java class can NOT be found for type: "
                        + typeNode.getQName() + " " +
                        "Please either call Bus.registerTypeFactory() " +
                        "or Call.addParameter() " +
                        "to specify java class for input Parameters");
                }
                Iterator factoryIter = typeFactories.iterator();
                while(factoryIter.hasNext()){
                    TypeFactory typeFactory = (TypeFactory)factoryIter.next();
                    // The internal QName is converted to a javax.xml.namespace.QName for the
                    // factory call.
                    QName qname = new QName(typeNode.getQName().getNamespaceURI(), typeNode.getQName().getLocalPart());
                    // An element is resolved through the element lookup; every other kind goes
                    // through the type lookup.
                    if (typeNode.getType() == SchemaType.ELEMENT){
                        try{
                            javaType =typeFactory.getJavaTypeForElement(qname);
                        } catch(Exception e){
                            // A factory failure stops the search instead of moving on to the next
                            // factory.
                            throw new JAXRPCException("error in TypeFactory.getJavaTypeForElement(): " + qname, e);
                        }
                    } else {
                        try{
                            javaType =typeFactory.getJavaType(qname);
                        } catch(Exception e){
                            throw new JAXRPCException("error in TypeFactory.getJavaType(): " + qname, e);
                        }
                    }
                    if(javaType != null){
                        break;
                    }
                }
                return javaType;
            }
        }

        /**
         * Same search as getJavaType, keyed by the fault message's namespace and asking each
         * factory for an exception class; null when every factory returns null.
         */
        private Class getJavaException(MessageNode messageNode){
            Class javaType = null;
            List jbusTypeFactory = (ArrayList)bus.getTypeFactoryMap().get(messageNode.getQName().getNamespaceURI());
            if(jbusTypeFactory==null){
                    throw new JAXRPCException("java class can NOT be found for type: "
                        + messageNode.getQName() + " " +
                        "Please either call Bus.registerTypeFactory() " +
                        "or Call.addParameter() " +
                        "to specify java class for input Parameters");
            }
            Iterator factoryIter = jbusTypeFactory.iterator();
            while(factoryIter.hasNext()){
                    TypeFactory typeFactory = (TypeFactory)factoryIter.next();
                    QName qname = new QName(messageNode.getQName().getNamespaceURI(), messageNode.getQName().getLocalPart());
                    try{
                            javaType =typeFactory.getJavaException(qname);
                    } catch(Exception e){
                            // As in getJavaType, one failing factory ends the search with
                            // JAXRPCException.
                            throw new JAXRPCException("error in TypeFactory.getJavaException(): " + qname, e);
                    }
                    if(javaType != null){
                        break;
                    }
            }
            return javaType;
    }

    /**
   *
   * Returns a list of MethodDescriptions with the same method name in WSDL doc.
   * @param methodName
   * @return List
   */
  public List getMethodDescriptionList(String methodName) {
    // Unlike methodMap, the list keeps every declared method with the name, so overloads survive.
    List mList = new ArrayList();
    // Builds the description and fills methodMap as updateMethodCache does, but leaves lastClass
    // alone, so the next proxy call still rebuilds.
    if (this.wsdlClass == null) {
        this.methodMap.clear();
      this.wsdlClass = new WSDLClassDescription(this.wsdlModel,
          this.endpointNode, this.serviceNode, "", ClassLoader.getSystemClassLoader(), true);
      this.schemaFactory = wsdlClass.getSchemaTypeFactory();
      MethodDescription[] methods = this.wsdlClass.getDeclaredMethods();
      for (int i = 0; i < methods.length; i++) {
        methodMap.put(methods[i].getName(), methods[i]);
        if (methodName.equals(methods[i].getName())) {
          mList.add(methods[i]);
        }
      }
    } else {
      // With a description already built, the declared methods are scanned again without touching
      // methodMap.
      MethodDescription[] methods = this.wsdlClass.getDeclaredMethods();
      for (int i = 0; i < methods.length; i++) {
        if (methodName.equals(methods[i].getName())) {
          mList.add(methods[i]);
        }
      }
    }
    return mList;
  }

  /**
   * Return the WSDLMethodDescription that matches the input parameter types and the return type.
   * The out parameters are not checked.
   */
  protected WSDLMethodDescription getWSDLMethodDescription(JBusCall call, String operName, Object[] objArgs) {
    WSDLMethodDescription wsdlMethod = null;
    // The XML types set on the Call for its input parameters, in order.
    List list = call.getInputParams();

    // check input parameter number is right
    if (list.size() != objArgs.length) {
        String msg = "the input parameter type number "
            + list.size() + "does NOT equal the input pararmter object number "
                + objArgs.length + " for operation " + call.getOperationName();
        throw new JAXRPCException(msg);
    }

    // Candidates are every WSDL method sharing the operation's local name, tried in declaration
    // order; the first to pass all three checks wins, and null means none did.
    List mList = getMethodDescriptionList(call.getOperationName().getLocalPart());
    for (Iterator mIter = mList.iterator(); mIter.hasNext();) {
          WSDLMethodDescription wMethod = (WSDLMethodDescription) mIter.next();
          WSDLParameterDescription[] pDs = (WSDLParameterDescription[]) wMethod.getParameterDescriptions();

          // First check the in and inout parameters number
          int num = 0;
          for (int i = 0; i < pDs.length; i++) {
            int type = pDs[i].getType();
            // Only IN and INOUT parameters take an argument object.
            if (type == WSDLParameterDescription.IN || type == WSDLParameterDescription.INOUT)
              num++;
          }
          // Example: with two argument objects, a candidate with (IN, OUT, INOUT) counts 2 and
          // goes on, while (IN, IN, IN) counts 3 and is skipped.
          if (num != objArgs.length)
              continue;

          // Second check the input parameters, assume the name is right; OUT parameters have no
          // input parameter info, so k counts the IN and INOUT ones
          boolean isMatched = true;
          for (int j = 0, k = 0; j < pDs.length; j++) {
            if (pDs[j].getType() == WSDLParameterDescription.OUT)
              continue;
            TypeNode tNode = pDs[j].getTypeNode();
            com.gallerel.common.util.QName qName = tNode.getQName();
            QName argEType = ((ParameterInfo)list.get(k++)).getXMLType();
            // Each IN or INOUT type node must equal the Call's XML type at position k; a null XML
            // type on the Call rejects the candidate.
            if (argEType != null && argEType.equals(new QName(qName.getNamespaceURI(), qName.getLocalPart()))) {
                continue;
            } else {
                isMatched = false;
                break;
            }
          }
          if (!isMatched) {
                continue;
          }

          // Third check the output parameters
          com.gallerel.common.util.QName eName = wMethod.getReturnQName();
          QName retType = call.getReturnType();
          // The method's return QName must equal the Call's return type, so a Call with no return
          // type set matches no candidate.
          if (retType != null && retType.equals(new QName(eName.getNamespaceURI(), eName.getLocalPart()))) {
            wsdlMethod = wMethod;
            break;
          }

      }
    return wsdlMethod;
  }

  /**
   * Selects the endpoint whose interface matches the given port type and
   * creates a new port for it.
   */
  public void setPortTypeName(QName portTypeQName) {
    // Picks the first endpoint whose binding interface has the given namespace and local part. If
    // none matches, JAXRPCException is thrown and the handler's endpoint, caches and port are left
    // unchanged.
    Iterator endpointIter = this.serviceNode.getEndpoints();
    String portName = null;
    InterfaceNode iNode = null;

    while(endpointIter.hasNext() && iNode==null){
        EndpointNode endpointNode = (EndpointNode)endpointIter.next();
        iNode = endpointNode.getBinding().getInterface();
        if(!iNode.getQName().getNamespaceURI().equals(portTypeQName.getNamespaceURI())
            || !iNode.getQName().getLocalPart().equals(portTypeQName.getLocalPart())) {
          // keep searching the remaining endpoints
          iNode = null;
          continue;
        }

        // portName stays null unless a match is found, and that is what the check below tests.
        portName = endpointNode.getQName().getLocalPart();
        // Replaces both the endpoint and the port, so later calls go through the endpoint chosen
        // here. The descriptions of the old port type are dropped, to be built again for this one.
        this.endpointNode = endpointNode;
        this.wsdlClass = null;
        this.lastClass = null;
        this.methodMap.clear();
        break;
    }
    if (null == portName) {
        throw new JAXRPCException("can not create NativePort for portType: "
            + portTypeQName);
    }
    QName svcQName = null;
    try {
        // The new port is addressed by model location, service QName and the matched endpoint's
        // name, like the port opened by the first constructor.
        svcQName = new QName(this.serviceNode.getQName().getNamespaceURI(), this.serviceNode.getQName().getLocalPart());
        this.port = new NativePort(this.wsdlModel.getLocation(), svcQName, portName, this.bus, true);
    } catch (BusException e) {
        // A BusException from creating the port is rethrown as JAXRPCException. By then the
        // endpoint and caches have already been switched, but the old port is still in place.
        throw new JAXRPCException("can not create NativePort for portType: "
            + portTypeQName, e);
    }
  }
}
