package com.gallerel.jbus;

/**
 * Class indicating whether a transport intends to give control of threads
 * to the service represented by a MessagingEndpoint, or to maintain control
 * and call the service's methods from within it's threads (via dispatch).
 */
public final class ServerTransportThreadingResourcesPolicy
{
    /** 
     * Artix provides managed execution resources to service impls created
     * against this transport.
     */
    public static final ServerTransportThreadingResourcesPolicy ARTIX_DRIVEN =
         new ServerTransportThreadingResourcesPolicy(0);

    /**
     * The transport uses a work queue.
     */
    public static final ServerTransportThreadingResourcesPolicy USES_WORKQUEUE =
         new ServerTransportThreadingResourcesPolicy(1);

    /** 
     * Service impls created against this transport drive their own execution
     * resources. MessagingEndpoint implementations should avoid blocking calls
     * when dispatching as the thread for the service impl implementation is
     * not managed by bus infrastructure.
     */
    public static final ServerTransportThreadingResourcesPolicy TRANSPORT_DRIVEN =
         new ServerTransportThreadingResourcesPolicy(2);

    /**
     * Values are 0, 1 and 2 for the three constants in declaration order, and each is distinct.
     */
    public int value()
    {
        return value;
    }

    /**
     * The private constructor means the three constants are the only instances. Identity
     * comparison with == is therefore enough.
     */
    private ServerTransportThreadingResourcesPolicy(int v)
    {
        value = v;
    }

    private int value;
}
