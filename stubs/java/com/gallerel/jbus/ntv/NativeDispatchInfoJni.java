/*
 * Stand-in for the bus's C++ runtime: the natives of NativeDispatchInfo, over
 * the record of the request being dispatched.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.BusException;

class NativeDispatchInfoJni {

    static long getIncomingContextContainer(NativeDispatchInfo self, long info) throws BusException {
        return NativeServerOperationJni.request(info).requestContexts;
    }

    static long getOutgoingContextContainer(NativeDispatchInfo self, long info) throws BusException {
        return NativeServerOperationJni.request(info).replyContexts;
    }

    static long getCorrelationID(NativeDispatchInfo self, long info) throws BusException {
        return NativeServerOperationJni.request(info).correlationID;
    }

    static boolean isOneWay(NativeDispatchInfo self, long info) throws BusException {
        return NativeServerOperationJni.request(info).oneWay;
    }
}
