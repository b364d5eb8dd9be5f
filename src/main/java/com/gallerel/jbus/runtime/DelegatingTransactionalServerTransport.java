/*
 * Lets a wrapped transactional transport still satisfy TransactionalServerTransport checks, while
 * the parent does all the forwarding.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.jbus.TransactionalServerTransport;

public class DelegatingTransactionalServerTransport extends
        DelegatingServerTransport implements TransactionalServerTransport {
    public DelegatingTransactionalServerTransport(TransactionalServerTransport transport) {
        super(transport);
    }
}
