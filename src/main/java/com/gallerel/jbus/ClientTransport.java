package com.gallerel.jbus;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.MessageContext;

/**
 * Generic interface for a client bus transport. This allows bindings to build transport dispatch logic around the following communication pattern.
 *
 * Initialize a connection - connect - getOutputStream - invoke/invokeOneway - disconnect
 */
public interface ClientTransport {

    /**
     * Method called by JBUS when initializing a client transport.
     *
     * @param address Transport Address
     * @param portName Qualified Port Name
     * @param bindingID Binding ID
     * @throws TransportException thrown if transport is not successfully created
     * @see TransportException
     */
    public void initialize(String address,
                           QName portName,
                           String bindingID) throws TransportException;

    /**
     * Method called by JBUS prior to sending any data to the destination.
     *
     * @throws TransportException thrown if connection attempt is unsuccessful
     * @see TransportException
     */
    public void connect() throws TransportException;

    /**
     * Method called by JBUS after last invocation on transport.
     *
     * @throws TransportException thrown if exception during disconnect
     * @see TransportException
     */
    public void disconnect() throws TransportException;

    /**
     * Method called by JBUS when retrieving default output stream used for sending data.
     *
     * @param ctx Protocol-Specific Message Context.
     * @throws TransportException thrown if the output stream cannot be obtained
     * @see TransportException
     */
    public OutputStream getOutputStream(MessageContext ctx) throws TransportException;

    /**
     * Method called by JBUS to make an invocation on the transport.
     *
     * @param data OutputStream
     * @param ctx Protocol-Specific Message Context
     * @throws TransportException thrown if error during invoke
     * @see TransportException
     */
    public InputStream invoke(OutputStream data,
                              MessageContext ctx) throws TransportException;

    /**
     * Method called by JBUS when sending oneway transport data.
     *
     * @param data OutputStream
     * @param ctx Protocol-Specific Message Context.
     * @throws TransportException thrown if error during invoke
     * @see TransportException
     */
    public void invokeOneway(OutputStream data,
                             MessageContext ctx) throws TransportException;
}
