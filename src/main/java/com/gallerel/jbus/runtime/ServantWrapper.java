package com.gallerel.jbus.runtime;

import com.gallerel.jbus.Servant;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.service.EndpointNode;
import com.gallerel.webservices.wsdl.service.ServiceNode;

import javax.xml.namespace.QName;

/**
 * <code>ServantWrapper</code> is a wrapper around the <code>Servant</code>. It contains runtime specific
 * information and a reference to the servant user implementation. It also exposes information known
 * by c-bus runtime to the <code>Servant</code> implementation.
 * <p>
 * Runtime dispatches messages to a <code>ServantWrapper</code> that calls the dispatch method in the
 * user's<code>Servant</code> implementation.
 *
 * @see Servant
 */

public class ServantWrapper {
    /**
     * These fields are package-private and are set only in the constructor.
     */
    Servant servant;

    ServiceImpl service;

    EndpointNode endpoint;

    String namespace;

    public ServantWrapper(Servant servant, ServiceImpl service, EndpointNode endpoint, String namespace) {
        this.servant = servant;
        this.service = service;
        this.endpoint = endpoint;
        this.namespace = namespace;
    }

    public Servant getServant() {
        return this.servant;
    }

    public EndpointNode getEndpointNode() {
        return endpoint;
    }

    /**
     * endpoint must not be null. Its local name serves as the endpoint name.
     */
    public String getEndpointName() {
        return endpoint.getQName().getLocalPart();
    }

    public QName getServiceName() {
        return service.getName();
    }

    /**
     * The port is recorded in the service under the endpoint's local name.
     */
    public void addActivatedPort(Port port) {
        service.addActivatedPort(getEndpointName(), port);
    }

    public Model getModel() {
        return service.getModel();
    }

    public ServiceNode getServiceNode() {
        return service.getServiceNode();
    }

    public String getNamespace() {
        return this.namespace;
    }
}
