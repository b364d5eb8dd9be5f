package com.gallerel.jbus;

/**
 * A work queue implemented by the bus.
 *
 */

public interface WorkQueue
{
    /**
     * Enqueue work item. If work item is a two-way request this method blocks
     * until work item has finished.
     * @param workItem unit of work
     * @return TRUE if enqueue was successful, FALSE if not.
     */
    Boolean enqueueImmediate(WorkItem workItem);

    /**
     * Enqueue delayed work item.
     * @param workItem unit of work
     * @param delay number of milliseconds before the work item shall be run.
     * @return TRUE if enqueue was successful, FALSE if not.
     */
    Boolean enqueue(WorkItem workItem,
                    long delay);
}
