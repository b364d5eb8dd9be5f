package com.gallerel.jbus.servants;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.Servant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class represents the implementation of the 'PerInvocation' servant
 * thread model.  Internally it creates multiple target objects and invokes
 * the method on the per-invocation instances.
 * <p>
 * If the target object implements the Clonable marker interface then it is used
 * otherwise the target type is created using the default constructor.
 */
public class PerInvocationServant extends Servant
{
    private final Object targetObj;

    /**
     * Create the servant for a specific object and instance.
     * 
     * @param targetObj The target object
     * @param address The servant address.
     * @param bus The bus instance.
     */
    public PerInvocationServant(Object targetObj, String address, Bus bus)
    {
        super(address, bus);
        this.targetObj = targetObj;
    }

    public Object getTargetObject() throws BusException
    {
        Object tObj = null;
        try {
            // getMethod finds only public methods, and Object.clone is protected, so a Cloneable
            // target must override clone as public. Otherwise the NoSuchMethodException is
            // rethrown as a BusException.
            if (targetObj instanceof Cloneable) {
                Class clz = targetObj.getClass();
                Method cloneMethod = clz.getMethod("clone");
                tObj = cloneMethod.invoke(targetObj);
            }
            else {
                // A target that is not Cloneable needs an accessible no-argument constructor. Each
                // call builds a new instance, so state is never shared between invocations.
                tObj = targetObj.getClass().newInstance();
            }
        }
        catch(Exception ex) {
            // rethrow as a BusExc
            throw new BusException(ex);
        }
        return tObj;
    }

    public Object invoke(Object tObj, Method reflectMethod, Object[] args) throws BusException
    {
        Object result = null;
        try {
            result = reflectMethod.invoke(tObj, args);
            // Method.invoke returns null for a void method. The void.class marker tells callers
            // there was no return value, as distinct from a non-void method returning null.
            if (result == null && reflectMethod.getReturnType().equals(void.class)) {
                result = void.class;
            }
        }
        catch (InvocationTargetException ex) {
            // Unwrap the reflection wrapper so the BusException carries the exception the target
            // method threw.
            Throwable targetExc = ex.getCause(); // get the 'real' exception
            throw new BusException(targetExc); // declared to throw this
        }
        catch(Exception exc) {
            throw new BusException(exc); // declared to throw this
        }
        return result;
    }
}
