package com.gallerel.jbus;

/**
 * A work item representing either a secure client request or some
 * other invocation.
 */
public interface WorkItem 
{
    /**
     * Perform work as required.
     * <p>
     * Note on queued execution. If work items are queued, by the framework
     * for example, implementations *must* release locks which pertain to the
     * queue before invoking any part of the work item (else deadlock 
     * scenarios may arise). 
     *
     * @return void but might throw bus exception
     */
    void execute()
        throws BusException;

    /**
     * Destroy the work item.
     * @return void but might throw bus exception
     */
    void destroy()
        throws BusException;
}
