package com.gallerel.jbus;

/**
 * TransactionalServerTransport extends basic ServerTransport with more
 * specific API requirements for use with Artix Java Bus Transactions. This
 * interface is also an indicator to the bus that the underlying transport
 * supports transactional invocations.
 */
public interface TransactionalServerTransport 
    extends ServerTransport
{
    
}
