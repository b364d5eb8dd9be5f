/*
 * Collects qualified names and string keys that identify context entries on the bus: transport,
 * binding, security, i18n and attachment contexts as QNames grouped by namespace, and plain string
 * property keys. QName equality compares namespace URI and local part, so a lookup matches only
 * when both strings are identical.
 */
package com.gallerel.jbus;

import javax.xml.namespace.QName;

/**
 * @use Can be used by all the classes that need to use some
 * Constant values for the fields used by the classes.
 */
public class ContextConstants {
    /**
     * The four HTTP context names share one namespace and differ only by side, client or server,
     * and by direction, incoming or outgoing.
     */
    public static final QName HTTP_CLIENT_OUTGOING_CONTEXTS = new QName("http://schemas.gallerel.com/transports/http/configuration",
            "HTTPClientOutgoingContexts");

    public static final QName HTTP_CLIENT_INCOMING_CONTEXTS = new QName("http://schemas.gallerel.com/transports/http/configuration",
            "HTTPClientIncomingContexts");

    public static final QName HTTP_SERVER_OUTGOING_CONTEXTS = new QName("http://schemas.gallerel.com/transports/http/configuration",
            "HTTPServerOutgoingContexts");

    public static final QName HTTP_SERVER_INCOMING_CONTEXTS = new QName("http://schemas.gallerel.com/transports/http/configuration",
            "HTTPServerIncomingContexts");

    /**
     * Same namespace as the HTTP contexts, but the local part is a dotted property-style name
     * rather than a type-like name.
     */
    public static final QName HTTP_ENDPOINT_URL = new QName("http://schemas.gallerel.com/transports/http/configuration",
        "service.endpoint.address");

    public static final QName CORBA_CONTEXT_ATTRIBUTES = new QName("http://schemas.gallerel.com/bindings/corba/contexts",
            "corba_input_attributes");

    public static final QName SECURITY_SERVER_CONTEXT = new QName("http://schemas.gallerel.com/bus/security_context",
            "bus-security");

    /**
     * The three MQ names share the MQ context namespace: one for connection attributes and one for
     * each message direction.
     */
    public static final QName MQ_CONNECTION_ATTRIBUTES = new QName("http://schemas.gallerel.com/transports/mq/context",
            "MQConnectionAttributes");

    public static final QName MQ_OUTGOING_MESSAGE_ATTRIBUTES = new QName("http://schemas.gallerel.com/transports/mq/context",
            "MQOutgoingMessageAttributes");

    public static final QName MQ_INCOMING_MESSAGE_ATTRIBUTES = new QName("http://schemas.gallerel.com/transports/mq/context",
            "MQIncomingMessageAttributes");

    /**
     * Built with an empty namespace URI, so it matches only a QName that has no namespace and this
     * local part.
     */
    public static final QName PRINCIPAL_CONTEXT_ATTRIBUTE = new QName("",
        "PrincipalContextAttribute");

    /**
     * Context related to the i18n interceptor.
     */
    // Interceptor ids for i18n client/server side
    public static final String I18N_INTERCEPTOR_WSDL_NAMESPACE =
        "http://schemas.gallerel.com/bus/i18n/context";

    /**
     * Both i18n names reuse I18N_INTERCEPTOR_WSDL_NAMESPACE, so editing that string moves both;
     * they differ only by the local part, server or client.
     */
    public static final QName I18N_INTERCEPTOR_SERVER_QNAME =
        new QName(I18N_INTERCEPTOR_WSDL_NAMESPACE, "server");

    public static final QName I18N_INTERCEPTOR_CLIENT_QNAME =
        new QName(I18N_INTERCEPTOR_WSDL_NAMESPACE, "client");

    public static final QName ATTACHMENT_CONTEXT_NAME =
        new QName("http://schemas.gallerel.com/soap/attachments", "SOAPAttachment");

    // Input context for client address information
    public static final QName CLIENT_ADDRESS_CONTEXT =
        new QName("http://schemas.gallerel.com/transports/client-address", "ClientAddressContext");

    public static final QName TIBRV_TRANSPORT_CONTEXT =
        new QName("http://schemas.gallerel.com/transports/tibrv/context", "TibrvContext");

    /**
     * The JMS names come in pairs in one namespace: a headers type name and a context name for
     * each of client and server.
     */
    public static final QName JMS_CLIENT_TRANSPORT_CONTEXT_TYPE =
        new QName("http://schemas.gallerel.com/transports/jms/context", "JMSClientHeadersType");

    public static final QName JMS_CLIENT_CONTEXT =
        new QName("http://schemas.gallerel.com/transports/jms/context", "JMSClientContext");

    public static final QName JMS_SERVER_TRANSPORT_CONTEXT_TYPE =
        new QName("http://schemas.gallerel.com/transports/jms/context", "JMSServerHeadersType");

    public static final QName JMS_SERVER_CONTEXT =
        new QName("http://schemas.gallerel.com/transports/jms/context", "JMSServerContext");

    /**
     * The connection security info follows the same pairing of a type name and a context name.
     */
    public static final QName JMS_CONNECTION_SECURITY_INFO_TYPE =
        new QName("http://schemas.gallerel.com/transports/jms/context", "JMSConnectionSecurityInfoType");

    public static final QName JMS_CONNECTION_SECURITY_INFO =
        new QName("http://schemas.gallerel.com/transports/jms/context", "JMSConnectionSecurityInfo");

    /**
     * The three SWA names share one namespace and cover the content type and its boundary and
     * start parameters.
     */
    public static final QName SWA_TRANSPORT_CONTENT_TYPE = new QName("http://schemas.gallerel.com/swa", "content_type");
    public static final QName SWA_TRANSPORT_BOUNDARY_PARAM = new QName("http://schemas.gallerel.com/swa", "boundary_param");
    public static final QName SWA_TRANSPORT_START_PARAM = new QName("http://schemas.gallerel.com/swa", "start_param");

    // Message context property names for operation values and classes
    public static final String OPERATION_NAME = "operation.name";
    /**
     * These keys pair up by side, client or server, by phase, request or response, and by kind,
     * values or classes.
     */
    public static final String CLIENT_REQUEST_VALUES = "client.request.values";
    public static final String CLIENT_REQUEST_CLASSES = "client.request.classes";
    public static final String CLIENT_RESPONSE_VALUES = "client.response.values";
    public static final String CLIENT_RESPONSE_CLASSES = "client.response.classes";
    public static final String SERVER_REQUEST_VALUES = "server.request.values";
    public static final String SERVER_REQUEST_CLASSES = "server.request.classes";
    public static final String SERVER_RESPONSE_VALUES = "server.response.values";
    public static final String SERVER_RESPONSE_CLASSES = "server.response.classes";
    /**
     * Only the server response has an exception key alongside its values and classes.
     */
    public static final String SERVER_RESPONSE_EXCEPTION = "server.response.exception";

}
