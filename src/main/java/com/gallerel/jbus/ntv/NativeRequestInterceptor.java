/*
 * Pairs a bus with a JAX-RPC handler and declares native accessors that read and write part values
 * through parallel arrays of part pointers and qname handles.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.util.Utils;

import javax.xml.rpc.handler.Handler;

public abstract class NativeRequestInterceptor {
    final Bus bus;
    final Handler handler;
    
    public NativeRequestInterceptor(Bus bus, Handler handler) {
        this.bus = bus;
        this.handler = handler;
    }
        
    /**
     * calls the JAX-RPC destroy method on the handler
     */
    public void destroy() {
        // The handler's destroy runs with the context class loader switched for the handler. When
        // the loader returned here is not null, finally puts it back, even if destroy throws.
        ClassLoader cl = Utils.setCurrentClassLoader(handler);
        try {
            handler.destroy(); 
        } finally {
            if (null != cl) {
                Thread.currentThread().setContextClassLoader(cl);
            }
        }
    }


    protected native Object[] getPartValues(long[] parts, int[] qnameHandles);

    protected native void setPartValues(long[] parts, int[] qnameHandles, Object[] values);
    
}
