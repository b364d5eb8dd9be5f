/*
 * Stand-in for the bus's C++ runtime: the work queue it gives a Java server
 * transport (the natives of NativeWorkQueue). A work item runs on a pool
 * thread, after its delay, and is destroyed after it ran; the queue of a
 * transport that was shut down takes no more work.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.WorkItem;
import com.gallerel.jbus.util.JBusLogging;
import com.gallerel.jbus.util.LogTraceLevel;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class NativeWorkQueueJni {

    private static final ScheduledExecutorService POOL = Executors.newScheduledThreadPool(4, task -> {
        Thread t = new Thread(task, "bus-work");
        t.setDaemon(true);
        return t;
    });

    static Boolean enqueueImmediate(long queue, WorkItem work) {
        return enqueue(queue, work, 0);
    }

    static Boolean enqueue(long queue, WorkItem work, long msecs) {
        try {
            Handles.get(queue);
        } catch (BusException e) {
            return Boolean.FALSE;
        }
        POOL.schedule(() -> {
            try {
                work.execute();
            } catch (BusException e) {
                JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR, e);
            } finally {
                try {
                    work.destroy();
                } catch (BusException e) {
                    JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR, e);
                }
            }
        }, msecs, TimeUnit.MILLISECONDS);
        return Boolean.TRUE;
    }
}
