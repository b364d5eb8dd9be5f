package com.gallerel.jbus.servants;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.Servant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class represents the implementation of the 'SingleInstance' servant
 * thread model.  Internally it delegates method invocations to a single instance
 * of the target object.
 */
public class SingleInstanceServant extends Servant
{
    private final Object targetObj;

    /**
     * Create the servant for a specific object and instance.
     * 
     * @param targetObj The target object
     * @param address The servant address.
     * @param bus The bus instance.
     */
    public SingleInstanceServant(Object targetObj, String address, Bus bus)
    {
        super(address, bus);
        this.targetObj = targetObj;
    }

    public Object getTargetObject() throws BusException
    {
        // Every call gets the same instance, and invoke takes no lock, so concurrent invocations
        // run on it at the same time.
        return targetObj;
    }

    public Object invoke(Object tObj, Method reflectMethod, Object[] args) throws BusException
    {
        Object result = null;
        try {
            result = reflectMethod.invoke(tObj, args);
            // void.class marks a void method, as distinct from a null result.
            if (result == null && reflectMethod.getReturnType().equals(void.class)) {
                result = void.class;
            }
        }
        catch (InvocationTargetException ex) {
            // Unwrap so the BusException carries the target's own exception.
            Throwable targetExc = ex.getCause(); // get the 'real' exception
            throw new BusException(targetExc); // declared to throw this
        }
        catch(Exception exc) {
            throw new BusException(exc); // declared to throw this
        }
        return result;
    }
}
