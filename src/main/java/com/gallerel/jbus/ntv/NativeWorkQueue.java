/*
 * Forwards work items to a native work queue identified by a pointer. enqueue also passes a delay
 * in milliseconds, and both methods return the Boolean the native side reports.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.WorkItem;
import com.gallerel.jbus.WorkQueue;

public class NativeWorkQueue implements WorkQueue
{
    private final long workQueuePtr;

    public NativeWorkQueue(long wkQPtr)
    {
        workQueuePtr = wkQPtr;
    }

    public Boolean enqueueImmediate(WorkItem work)
    {
        return(enqueueImmediate(workQueuePtr, work));
    }

    public Boolean enqueue(WorkItem work, long msecs)
    {
        return(enqueue(workQueuePtr, work, msecs));
    }

    private static native Boolean enqueueImmediate(long workQueuePtr, WorkItem work);
    private static native Boolean enqueue(long workQueuePtr, WorkItem work, long msecs);

}
