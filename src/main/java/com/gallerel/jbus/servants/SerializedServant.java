package com.gallerel.jbus.servants;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.Servant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class represents the implementation of the 'SERIALIZEd' servant
 * thread model.  Internally it ensures that only one invocation is executed
 * concurrently.
 */
public class SerializedServant extends Servant
{
    private final Object targetObj;

    /**
     * Create the servant for a specific object and instance.
     * 
     * @param targetObj The target object
     * @param address The servant address.
     * @param bus The bus instance.
     */
    public SerializedServant(Object targetObj, String address, Bus bus)
    {
        super(address, bus);
        this.targetObj = targetObj;
    }

    public Object getTargetObject() throws BusException
    {
        return targetObj;
    }

    public Object invoke(Object tObj, Method reflectMethod, Object[] args) throws BusException
    {
        // The lock is this servant, not tObj, so every invocation through this servant is
        // serialized, whichever target object is passed.
        return internalInvoke(tObj, reflectMethod, args);
    }

    // Synchronized on the servant so only one invocation runs at a time.
    private synchronized Object internalInvoke(Object tObj, Method reflectMethod, Object[] args) throws BusException
    {
        Object result = null;
        try {
            result = reflectMethod.invoke(tObj, args);
            // void.class marks a void method, as distinct from a null result of a non-void method.
            if (result == null && reflectMethod.getReturnType().equals(void.class)) {
                result = void.class;
            }
        }
        catch (InvocationTargetException ex) {
            // Unwrap so the BusException carries the target's own exception. The lock is still
            // released when it is thrown.
            Throwable targetExc = ex.getCause(); // get the 'real' exception
            throw new BusException(targetExc); // declared to throw this
        }
        catch(Exception exc) {
            throw new BusException(exc); // declared to throw this
        }
        return result;
    }
}
