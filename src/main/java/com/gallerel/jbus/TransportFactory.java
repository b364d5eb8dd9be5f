package com.gallerel.jbus;

/**
 * Interface which abstracts the provisioning of transport objects. This 
 * interface must be implemented by any transport supporting Java endpoints.
 *
 * Server and client transports can be managed separately. Server transports
 * are often heavyweight objects, representing connections to an app server
 * or listeners in LDAP. The threading requirements of such transports are
 * often governed by federated policy, such as in MQ Direct or the CICS
 * Gateway. Client transport objects are much simpler and their API is
 * treated individually.
 */
public interface TransportFactory
{
    /***** Client Interface *****/
    /**
     * Create an instance of a client transport.
     * @return transport instance.
     */
    ClientTransport createClientTransport()
        throws TransportException;

    /**
     * Dispose of a specific client transport previously created.
     */
    void destroyClientTransport(ClientTransport transport)
        throws TransportException;

    /**
     * @return the client transport's threading model requirements.
     */
    ThreadingModel getClientThreadingModel();


    /***** Server Interface *****/
    /**
     * Create an instance of a server transport.
     * @return transport instance.
     */
    ServerTransport createServerTransport()
        throws TransportException;

    /**
     * Dispose of a specific server transport previously created.
     */
    void destroyServerTransport(ServerTransport transport)
        throws TransportException;

    /**
     * @return a query interface which answers queries about threading and
     * concurrency policies.
     */
    ServerTransportPolicies getServerTransportPolicies();
}
