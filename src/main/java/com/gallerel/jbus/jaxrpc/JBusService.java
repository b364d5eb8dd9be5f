package com.gallerel.jbus.jaxrpc;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ntv.NativeBus;

import java.net.URL;
import java.rmi.Remote;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

/**
 * This class represents a service factory class for a given
 * WSDL service. It provides methods for creating dynamic proxies
 * and dynamic invocation <code>Call</code>s.
 */
public class JBusService implements Service
{	
	/**
	 * Both fields are set only by the constructor and passed unchanged to every bus request.
	 */
	QName serviceName;
	URL wsdlLocation;
	
	/**
	 * Constructor (not JAXRPC defined)
	 * @param serviceName
	 * @param wsdlLocation
	 */
	public JBusService(QName serviceName, URL wsdlLocation){
		this.serviceName = serviceName;
		this.wsdlLocation = wsdlLocation;
	}

	/**
	 *  Returns a dynamic proxy for the specified
     *  <code>portName</code> that implements
     *  the service endpoint interface <code>serviceEndpointInterface</code>.
     *  <p />
     *  The returned dynamic proxy implements all the service
     *  endpoint interfaces implemented by the requested port.
     *  <code>serviceEndpointInterface</code> must be among them.
     *
     *
     * @param portName                  name of the port for which a dynamic proxy
     *                                  must be created.
     * @param serviceEndpointInterface  service endpoint interface that must be
     *                                  implemented by the dynamic proxy.
     * @return                          java.lang.reflect.Proxy instance exposing
     *                                  requested interfaces.
     * @throws ServiceException         if there is an error in creating the
     *                                  dynamic proxy.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Service#getPort(javax.xml.namespace.QName, java.lang.Class)
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface)
        throws ServiceException
    {
    	
        Remote proxy;
        try {
        	// The bus is fetched from NativeBus.getLastBus() on every request rather than stored,
        	// so each request uses whichever bus that returns at the time.
        	NativeBus bus =  NativeBus.getLastBus();
            // Only the local part of the port name is passed, so its namespace is ignored. A null
            // portName throws NullPointerException.
            proxy = bus.createClient(wsdlLocation, serviceName,  portName.getLocalPart(), serviceEndpointInterface);
        }
        catch (BusException ex) {
            // BusException is wrapped with its cause kept. Runtime exceptions pass through
            // unwrapped.
            throw new ServiceException("Could not create Dynamic Proxy, reason:" + ex, ex);
        }

        return proxy;
    }

    /**
     * Not supported; always throws <code>UnsupportedOperationException</code>.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Service#getPort(java.lang.Class)
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException{
    	// The interface alone is not used to pick a port.
    	throw new UnsupportedOperationException("getPort not yet supported");
    }

    /**
     * Returns an array of <code>javax.xml.rpc.Call</code>.
     * This is used as an optimization for cases where
     * the <code>Call</code>instances are going to be used for the same
     * operation. The <code>portName</code> must map to a
     * valid port available in this service.
     *
     * @param portName    name of the port
     * @return Call[]     array of Calls targeting the specified port
     * @throws ServiceException   If there is an error in creating the
     *                            Calls
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Service#getCalls(javax.xml.namespace.QName)
     */
    public Call[] getCalls(QName portName) throws ServiceException
    {
    	Call [] calls;
        try{
			NativeBus bus =  NativeBus.getLastBus();
			// Unlike getPort, the full port QName is passed here, namespace included.
			calls = bus.getCalls(wsdlLocation, serviceName, portName);
        }
        catch (BusException ex){
            throw new ServiceException("Could not create DII Call, reason:" + ex, ex);
        }
        return calls;
    }

    /**
     *
     * Creates a <code>Call</code> instance for the given port and the
     * local name of the given operation.
     *
     * @return - <code>Call</code> instance
     * @exception javax.xml.rpc.ServiceException - if there is an error in
     *                                           Call creation.
     *
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Service#createCall(javax.xml.namespace.QName, javax.xml.namespace.QName)
     */
    public Call createCall(QName portName, QName operationName) throws ServiceException
    {
    	// The operation namespace is dropped. A null operationName throws NullPointerException
    	// instead of creating a call without an operation.
    	return createCall(portName, operationName.getLocalPart());
    }
    
    
    /* (non-Javadoc)
     * @see javax.xml.rpc.Service#createCall(javax.xml.namespace.QName)
     */
    public Call createCall(QName portName) throws ServiceException
    {
    	Call call = null;
        try{
			NativeBus bus =  NativeBus.getLastBus();
			// A null operation name gives a call whose operation must be set before it is invoked.
			call = bus.createCall(wsdlLocation, serviceName, portName, null);
        }
        catch (BusException ex){
            throw new ServiceException("Could not create DII Call, reason:" + ex, ex);
        }
        return call;
    }
    
    /**
     *
     * Creates a <code>Call</code> instance. It creates
     * an instance with the operation name, list of parameters or
     * return type intialized. They will have to be added later to make a successful
     * remote invocation.
     *
     * @return - <code>Call</code> instance
     * @exception javax.xml.rpc.ServiceException - if there is an error in
     *                                           Call creation.
     *
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Service#createCall(javax.xml.namespace.QName, java.lang.String)
     */
    public Call createCall(QName portName, String operationName) throws ServiceException
    {
    	Call call = null;
        try{
			NativeBus bus =  NativeBus.getLastBus();
			call = bus.createCall(wsdlLocation, serviceName, portName, operationName);
        }
        catch (BusException ex){
            throw new ServiceException("Could not create DII Call, reason:" + ex, ex);
        }
        return call;
    }
    
    /**
     *
     * Creates a <code>Call</code> instance. It creates
     * an instance without the operation name, list of parameters or
     * return type. They will have to be added later to make a successful
     * remote invocation.
     *
     * @return - <code>Call</code> instance
     * @exception javax.xml.rpc.ServiceException - if there is an error in
     *                                           Call creation.
     *
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Service#createCall()
     */
    public Call createCall() throws ServiceException
    {
       // The cast picks the String overload. Two bare nulls would be ambiguous between the QName
       // and String forms.
       return createCall(null, (String)null);
    }

    /**
     * Returns the qualified name of the service.
     *
     * @return Qualified name of the service
     *          represented by this <code>Service</code>
     *          instance.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Service#getServiceName()
     */
    public QName getServiceName()
    {
        return serviceName;
    }

    /**
     * Not supported; always throws <code>UnsupportedOperationException</code>.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Service#getPorts()
     */
    public Iterator getPorts() throws ServiceException
    {
    	throw new UnsupportedOperationException("getPorts not yet supported");
    }

    /**
     * Gets the location of the WSDL document for this <code>Service</code>.
     *
     * @return URL for the location of the WSDL document
     * for this service.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Service#getWSDLDocumentLocation()
     */
    public URL getWSDLDocumentLocation()
    {
    	return wsdlLocation;
    }


    /**
     * Not supported; always throws <code>UnsupportedOperationException</code>.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Service#getTypeMappingRegistry()
     */
    public TypeMappingRegistry getTypeMappingRegistry()
    {
    	throw new UnsupportedOperationException("getTypeMappingRegistry not yet supported");
    }
    
	/**
	 * Not supported; always throws UnsupportedOperationException.
	 */
	public HandlerRegistry getHandlerRegistry()
	{
		throw new UnsupportedOperationException("getHandlerRegistry not yet supported");
	}


}
