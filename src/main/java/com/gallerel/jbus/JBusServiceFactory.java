/*
 * Creates JAX-RPC Service objects by reflection. The constructor loads one implementation class,
 * using the bus class-loader environment's loader when BusCEManager returns one and the factory's
 * own loader otherwise. The class is kept in serviceClazz and reused by every createService(URL,
 * QName) call. That call invokes the class's public (QName, URL) constructor and turns any failure
 * into a ServiceException.
 */
package com.gallerel.jbus;

import com.gallerel.common.classloading.ClassLoaderEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;

/**
 * JBus private implementation of ServiceFactory.
 */
 
public class JBusServiceFactory extends ServiceFactory
{
        /** Reference to bus implementation Service class. */
    private Class serviceClazz = null; 

        /** Construct the factory. */
    public JBusServiceFactory()
        throws ServiceException
    {
        try {              
            // Default loader is the one that loaded this factory; it is replaced only when getCE
            // returns a non-null environment.
            ClassLoader cl = getClass().getClassLoader();
            ClassLoaderEnvironment ce = BusCEManager.getCE();
            if( ce != null ) {
                cl = ce.getClassLoader();
            }
            // The class is resolved once per factory. If it is absent, the constructor fails with
            // a ServiceException that wraps the ClassNotFoundException.
            serviceClazz = Class.forName("com.gallerel.jbus.jaxrpc.JBusService",
                    true, cl );
        } catch (ClassNotFoundException cne) {
            throw new ServiceException(cne);
        }
    }

    /* ServiceFactory API */

    public Service createService(URL url, QName name)
        throws ServiceException
    {
        Service service = null;
        try {
            // The parameter types are (QName, URL), the reverse of this method's parameter order.
            // ctorArgs below must use the same order, or getConstructor or newInstance will not
            // match.
            Class [] clazzes = new Class [] {
                QName.class,
                URL.class };
            // getConstructor sees only public constructors. If no public constructor matches, the
            // NoSuchMethodException reaches the generic catch below.
            Constructor cons =  
                serviceClazz.getConstructor(clazzes);
            Object [] ctorArgs = new Object [] {
                name,
                url };
            service = (Service) cons.newInstance(ctorArgs);
        }
        catch (InvocationTargetException ite) {
            // Unwrapping makes the exception thrown inside the target constructor the cause, not
            // the reflection wrapper. This catch must stay before the broader Exception catch.
            throw new ServiceException(ite.getCause());
        }
        catch (Exception ex) {
            // Also covers a ClassCastException if the loaded class is not a Service.
            throw new ServiceException(ex);
        }
        return service;
    }
    
    public Service createService(QName name)
        throws ServiceException
    {
        throw new UnsupportedOperationException("createService not yet supported");
    }
    
    public Service loadService (Class serviceInterface)
        throws ServiceException
    {
        throw new UnsupportedOperationException("loadService not yet supported");
    }
    
    public Service loadService(URL wsdlDocumentLocation, 
                               Class serviceInterface,
                               Properties properties)
        throws ServiceException
    {
        throw new UnsupportedOperationException("loadService not yet supported");
    }

    public Service loadService(URL wsdlDocumentLocation, 
                               QName serviceName, 
                               Properties properties)
        throws ServiceException
    {
        throw new UnsupportedOperationException("loadService not yet supported");
    }

}
