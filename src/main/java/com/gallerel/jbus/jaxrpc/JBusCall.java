package com.gallerel.jbus.jaxrpc;

import com.gallerel.jbus.runtime.ServiceInvokeHandler;
import com.gallerel.jbus.util.JBusLogging;
import com.gallerel.jbus.util.LogTraceLevel;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;

/**
 * This class represents a single dynamic invocation of a
 * specific remote operation. The dynamic invocation is also
 * referred to as DII in this documentation.
 */
public class JBusCall implements Call
{
	/**
	 * Package code may read these fields directly; apart from error text, only the getters and
	 * setters here read or write them.
	 */
	protected String endpointAddress;
	protected QName opName;
	protected QName portTypeName;
	protected QName serviceName;
	
	/**
	 * Parameters stay in the order they were added, and the same name may be added twice. Lookups
	 * by name return the first entry with that name.
	 */
	protected ArrayList params = new ArrayList();
	/**
	 * Stays null until setReturnType or setReturnValue is called, so getReturnType can return
	 * null.
	 */
	protected ParameterInfo retParam;
	/**
	 * Properties is a Hashtable, so a null name or value throws NullPointerException in put, get
	 * and remove.
	 */
	protected Properties prop = new Properties();
	
	/**
	 * Stays null after the default constructor. isParameterAndReturnSpecRequired, setPortTypeName
	 * and invoke need it, so call setServiceInvokeHandler first.
	 */
	protected ServiceInvokeHandler invocationHandler;
	
	// Cached answer for the current operation; null until determined.
	// True when more than one operation has the same name.
	protected Boolean isParameterAndReturnSpecRequired;
	
	/**
	 * Default constructor of the call. Note that the parameters will have
	 * to be set to use the DII call on the server side.
	 *
	 */
	public JBusCall()
	{
	}
 
	
	/**
     * Constructs a new <code>Call</code> instance with the
     * specified endpoint address and service name.
     * <p />
     * Note that the additional meta data regarding the
     * interface and operation contracts are not set to the
     * returned <code>Call</code> instance. These information
     * should be explicitly set on the <code>Call</code> instance
     * before the operation invocation is requested.
     *
     * @param endpointAddress  the value for
     *                         the new instance.
     *                         Must be a valid end point
     * @param serviceName      the value for the service name
     *                         property of the new
     *                         <code>Call</code> instance
     * @param portTypeName      the value for the port type name
     *                         property of the new
     *                         <code>Call</code> instance                       
     * @param opName the operation Name
     * @param invocationHandler the handler performing the invocations
     *                         
     */
    public JBusCall(
        String endpointAddress,
        QName serviceName,
        QName portTypeName,
        QName opName,
        ServiceInvokeHandler invocationHandler)
    {
        this.endpointAddress = endpointAddress;
        this.serviceName = serviceName;
        this.portTypeName = portTypeName;
        this.opName = opName;
        this.invocationHandler = invocationHandler;
    }
 
    /**
     * Identifies if parameter and return type specification are
     * required for the operation that is represented by
     * the given qualified name.
     * <p />
     * The specification is reported as required when more than one
     * operation with the given local name exists at the end point.
     *
     * @param operationName -
     *                      qualified name of the operation
     *                      being considered
     * @return <code>true</code> if the meta
     *         data related to the parameter
     *         and return type specification
     *         is required; <code>false</code>
     *         otherwise
     * @throws javax.xml.rpc.JAXRPCException if the
     *                                       operation with the given
     *                                       qualified name does not
     *                                       exist at this end point.
     */
    public boolean isParameterAndReturnSpecRequired(QName operationName)
    {
        // The cached answer is used only when the whole QName, namespace included, equals the
        // current operation. Any other name asks the handler again.
        if (operationName != null && operationName.equals(opName) && isParameterAndReturnSpecRequired != null)
        {
            return isParameterAndReturnSpecRequired.booleanValue();
        }
        // A null operationName gets past the cache check and throws NullPointerException here. The
        // handler is asked by local name only, so namespaces are not told apart.
        List methDescList = this.invocationHandler.getMethodDescriptionList(
            operationName.getLocalPart());
        if (methDescList.size() == 0)
        {
            throw new JAXRPCException(
                "operation " + operationName + " NOT found in " + endpointAddress);
        }
        // One description means the local name picks a single operation. Two or more mean
        // overloads, and the caller must declare parameter and return types to choose one. Only
        // the current operation's answer is cached.
        Boolean required;
        if (methDescList.size() == 1)
            required = new Boolean("false");
        else
            required = new Boolean("true");
        if (operationName.equals(opName))
            isParameterAndReturnSpecRequired = required;
        return required.booleanValue();
    }
 
    /**
     * Adds the specified type information for the specified
     * parameter.
     * <p />
     * This method can be used to add parameter
     * type information. It is required to use this method if
     * the operation is overloaded. This is also required to
     * be called for the OUT and INOUT parameters if the
     * operation is being called in RPC style. The return type information
     * is declared using the <code>setReturnType</code> method.
     *
     * @param paramName    - name of the parameter for which the
     *                       type information is being set.
     * @param xmlType      - XML data type of parameter for which
     *                       the type information is being set.
     * @param parameterMode - indicates if the parameter is used
     *                        for input, output, or input as well
     *                        as output.
     *
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#addParameter(java.lang.String, javax.xml.namespace.QName, javax.xml.rpc.ParameterMode)
     */
    public void addParameter(String paramName, QName xmlType, ParameterMode parameterMode)
    {
        // No Java type is recorded; the parameter is described by its XML type alone.
        addParameter(paramName, xmlType, null, parameterMode);
    }
 
    /**
     * Adds the specified type information for the specified
     * parameter.
     * <p />
     * This method can be used to add parameter
     * type information. It is required to use this method if
     * the operation is overloaded. This is also required to
     * be called for the OUT and INOUT parameters if the
     * operation is being called in RPC style. The return type information
     * is declared using the <code>setReturnType</code> method.
     *
     * @param paramName    - name of the parameter for which the
     *                       type information is being set.
     * @param xmlType      - XML data type of parameter for which
     *                       the type information is being set.
     * @param javaType     - The fully qualified java class name of the parameter.
     * @param parameterMode - indicates if the parameter is used
     *                        for input, output, or input as well
     *                        as output.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#addParameter(java.lang.String, javax.xml.namespace.QName, java.lang.Class, javax.xml.rpc.ParameterMode)
     */
    public void addParameter(
        String paramName,
        QName xmlType,
        Class javaType,
        ParameterMode parameterMode)
    {
        // The value starts null, so getOutputParams and getOutputValues report null for this entry
        // until something sets it.
        ParameterInfo pinfo =
            new ParameterInfo(paramName, xmlType, javaType, parameterMode, null);
        params.add(pinfo);
    }
 
    /**
     * Return the XML type information for the parameter corresponding to
     * the given name.
     * @param paramName - name of the parameter for which type information is required
     * @return the XML type information for the parameter if available, null otherwise
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#getParameterTypeByName(java.lang.String)
     */
    public QName getParameterTypeByName(String paramName)
    {
        // A null name returns null; it never matches a parameter whose name is null.
        if (paramName == null)
            return null;
        for (Iterator it = params.iterator(); it.hasNext();)
        {
            ParameterInfo param = (ParameterInfo) it.next();
            // If a name was added more than once, the first entry's type is returned.
            if (paramName.equals(param.getName()))
            {
                return param.getXMLType();
            }
        }
        return null;
    }
 
    /**
     * Sets the XML type information for the return type.
     *
     * @param type -XML type of the return type specified.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#setReturnType(javax.xml.namespace.QName)
     */
    public void setReturnType(QName type)
    {
        setReturnType(type, null);
    }
 
    /**
     * Sets the XML type information for the return type.
     *
     * @param type -XML type of the return type specified.
     * @param javaType -The fully qualified java class name of the parameter.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#setReturnType(javax.xml.namespace.QName, java.lang.Class)
     */
    public void setReturnType(QName type, Class javaType)
    {
        // The return entry has a null name and mode OUT. Any value held by an earlier return entry
        // is discarded.
        retParam = new ParameterInfo(null, type, javaType, ParameterMode.OUT, null);
    }
 
    /**
     * Returns the XML type for the return type.
     * @return Qualified name of the XML type if it is specified,
     * null otherwise.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#getReturnType()
     */
    public QName getReturnType()
    {
        if (retParam != null)
            return retParam.getXMLType();
        return null;
    }
 
    /**
     * Removes all the parameter information.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#removeAllParameters()
     */
    public void removeAllParameters()
    {
        // The list is replaced rather than cleared. The return type, properties and cached flag
        // are kept.
        params = new ArrayList();
    }
 
    /**
     * Returns the qualified name of the operation.
     * @return qualified name of the operation.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#getOperationName()
     */
    public QName getOperationName()
    {
        return opName;
    }
 
    /**
     * Sets the qualified name of the operation.
     * @param operationName -qualified name of the operation.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#setOperationName(javax.xml.namespace.QName)
     */
    public void setOperationName(QName operationName)
    {
        this.opName = operationName;
        // The cached answer belonged to the old operation.
        this.isParameterAndReturnSpecRequired = null;
    }
 
    /**
     * Gets the qualified name of the port type.
     * @return qualified name of the port type
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#getPortTypeName()
     */
    public QName getPortTypeName()
    {
        return portTypeName;
    }
 
    /**
     * Sets the qualified name of the port type.
     * @param portType - qualified name of the port that is being set.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#setPortTypeName(javax.xml.namespace.QName)
     */
    public void setPortTypeName(QName portType)
    {
        this.portTypeName = portType;
        // The handler is given the same port type as the call. This throws NullPointerException if
        // no handler has been set. The cached answer belonged to the old port type.
        this.invocationHandler.setPortTypeName(portType);
        this.isParameterAndReturnSpecRequired = null;
    }
 
    /**
     * Sets the end point address of the target service port.
     *
     * @param address -URL address of target service.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#setTargetEndpointAddress(java.lang.String)
     */
    public void setTargetEndpointAddress(String address)
    {
        this.endpointAddress = address;
    }
 
    /**
     * Gets the target end point address.
     * @return target end point address
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#getTargetEndpointAddress()
     */
    public String getTargetEndpointAddress()
    {
        return endpointAddress;
    }
 
    /**
     * Sets the property identified by the specified name with
     * the specified value.
     * @param name -name of property being set.
     * @param value -value of property being set.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#setProperty(java.lang.String, java.lang.Object)
     */
    public void setProperty(String name, Object value)
    {
        // Hashtable rejects null, so a null name or value throws NullPointerException.
        prop.put(name, value);
    }
 
    /**
     * Gets the value of the property identified by the
     * specified name.
     * @param name -name of property being requested.
     * @return the value of the property.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#getProperty(java.lang.String)
     */
    public Object getProperty(String name)
    {
        return prop.get(name);
    }
 
    /**
     * Removes the property identified by the specified name.
     * @param name -name of property to be removed.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#removeProperty(java.lang.String)
     */
    public void removeProperty(String name)
    {
        prop.remove(name);
    }
 
    /**
     * Returns an <code>Iterator</code> object
     * which contains the name(s) of all properties that are
     * currently set on this call.
     * @return the names of all set properties.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#getPropertyNames()
     */
    public Iterator getPropertyNames()
    {
        // This iterates the live key set. If a property is set or removed during the iteration,
        // the iterator throws ConcurrentModificationException.
        return prop.keySet().iterator();
    }
 
    /**
     * Invokes the remote procedure specified by the operation name
     * with
     * the specified input
     * parameters and returns the return value of the invoked
     * method.
     *
     * @param inputParams - input parameters for the
     *               operation that is being
     *               invoked.
     * @return The Object return type of the
     *         return value will be as per the
     *         JAX-RPC service end point interface.
     * @exception java.rmi.RemoteException - If there is a communication
     *                                    error or remote service end
     *                                    point exception.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#invoke(java.lang.Object[])
     */
    public Object invoke(Object[] inputParams) throws RemoteException
    {
        // The handler is given this call itself, so whatever operation name, parameters and return
        // entry are set at this moment are what it sees.
        return this.invocationHandler.invoke(this, inputParams);
    }
 
    /**
     * Invokes the remote procedure specified by the parameter operation name
     * with the specified input parameters and returns the return value of the invoked
     * method.
     *
     * @param operationName - the operation being invoked
     * @param inputParams - the input parameter values required to invoke the method.
     * @return The Object return type of the return value will be as per the
     *         JAX-RPC service end point interface.
     * @exception java.rmi.RemoteException - If there is a communication
     *                                    error or remote service end
     *                                    point exception.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#invoke(javax.xml.namespace.QName, java.lang.Object[])
     */
    public Object invoke(QName operationName, Object[] inputParams) throws RemoteException
    {
        // Set the operation name on the call object
        this.opName = operationName;
        // The new operation name stays set after the call returns, so a later invoke(Object[])
        // uses it too.
        return invoke(inputParams);
    }
 
    /**
     * Invokes the remote procedure specified by the operation name
     * with
     * the specified input
     * parameters in a <code>OneWay</code> mode on a separate thread.
     * This implies that the service end point will not return anything.
     * A communication error, if any, is logged; the client application
     * will continue without receiving any communication exception.
     *
     * @param inputParams - input parameters that may be required to
     *               invoke a one way  operation of a service port.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#invokeOneWay(java.lang.Object[])
     */
    public void invokeOneWay(final Object[] inputParams)
    {
        // Only RemoteException is caught. A runtime exception ends the thread without reaching the
        // log call.
        Runnable invokeMethod = new Runnable()
        {
            public void run()
            {
                try
                {
                    // This reads the call's fields and the caller's array on the new thread.
                    // Changing either after invokeOneWay returns can change what is sent.
                    invoke(inputParams);
                }
                catch (RemoteException e)
                {
                    // Logging is the only record of the failure; the caller never learns of it.
                    JBusLogging.traceLogWithLevel(
                        LogTraceLevel.IT_TRACE_ERROR,
                        "Error in Call.invokeOneWay():",
                        e);
                }
            }
        };
        // The thread inherits the daemon status of the calling thread, so a non-daemon caller
        // keeps the JVM alive until the invocation ends.
        Thread invokeThread = new Thread(invokeMethod);
        invokeThread.start();
    }
 
    /**
     * Returns a Map of name/value pairs of parameters that were marked
     * as INOUT or OUT in the operation's parameter list.
     *
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#getOutputParams()
     */
    public Map getOutputParams()
    {
        // Entries are keyed by name. Repeated names keep the last value, and a null name becomes a
        // null key.
        Map outputParams = new HashMap();
        for (Iterator it = params.iterator(); it.hasNext();)
        {
            ParameterInfo info = (ParameterInfo) it.next();
            if (info.getParameterMode() == ParameterMode.OUT
                || info.getParameterMode() == ParameterMode.INOUT)
            {
                outputParams.put(info.getName(), info.getValue());
            }
        }
        return outputParams;
    }
 
    /**
     * Returns a List of the values of parameters that were marked
     * as INOUT or OUT in the operation's parameter list; the list is
     * empty if there are none.
     */

    /* (non-Javadoc)
     * @see javax.xml.rpc.Call#getOutputValues()
     */
    public List getOutputValues()
    {
        // Values follow the order in which the parameters were added, so the position of each
        // entry matches the parameter list.
        List outputValues = new ArrayList();
        for (Iterator it = params.iterator(); it.hasNext();)
        {
            ParameterInfo info = (ParameterInfo) it.next();
            if (info.getParameterMode() == ParameterMode.OUT
                || info.getParameterMode() == ParameterMode.INOUT)
            {
                outputValues.add(info.getValue());
            }
        }
        return outputValues;
    }
    
    
    /**
     * Method to get the list of Input Parameters
     */
    public List getInputParams(){
    	// These are the ParameterInfo objects themselves, not copies, so changes to them show up
    	// in this call. INOUT parameters appear here and in the output results.
    	List inputParams = new ArrayList();
	    for (Iterator it = params.iterator(); it.hasNext();)
	    {
	        ParameterInfo info = (ParameterInfo) it.next();
	        if (info.getParameterMode() == ParameterMode.IN
	            || info.getParameterMode() == ParameterMode.INOUT)
	        {
	        	inputParams.add(info);
	        }
	    }
	    return inputParams;    	
    }

    
    /**
     * Method to get the ParameterInfo using the parameter Name 
     */
    public ParameterInfo getParameter(String name){
        if (name == null)
            return null;
        for (Iterator it = params.iterator(); it.hasNext();)
        {
            ParameterInfo param = (ParameterInfo) it.next();
            if (name.equals(param.getName()))
            {
                return param;
            }
        }
        return null;	
    }
 
    /*
     * This method is used to set the output value.
     */
    public void setReturnValue(String name, Object value)
    {
        // Once a return entry exists, a null name throws NullPointerException. Only a matching
        // name updates the entry in place and keeps its types.
        if (retParam != null && name.equals(retParam.getName()))
        {
            retParam.setValue(value);
        }
        else
        {
             // A new entry without XML or Java type replaces any earlier return entry.
             retParam = new ParameterInfo(name, ParameterMode.OUT, value);
        }
    }
 
    /*
     * Method used to add the parameter information to the
     * input parameter list.
     */
    public void addParameter(ParameterInfo info)
    {
        // No duplicate check is made, so an entry with an existing name is added again.
        params.add(info);
    }
 
    /**
     * Sets the cached flag if the given name matches the current operation.
     * @param operationName local name of the operation
     * @param required whether the parameter and return specification is required
     */
    public void setIsParameterAndReturnSpecRequired(String operationName, boolean required)
    {
        // Only the local part is compared. While no operation is set, the flag is left unchanged.
        if (this.opName != null && this.opName.getLocalPart().equals(operationName))
            this.isParameterAndReturnSpecRequired = new Boolean(required);
    }
 
    /**
     * @param invokeHandler the handler performing the invocations
     */
    public void setServiceInvokeHandler(ServiceInvokeHandler invokeHandler)
    {
        // Replaces the handler used by later invocations; the cached flag is not recomputed.
        invocationHandler = invokeHandler;
    }
 
}
