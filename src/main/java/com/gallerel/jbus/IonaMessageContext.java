package com.gallerel.jbus;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.MessageContext;

/**
 * Extended IONA Message Context with access to request and reply context fields.
 *
 * @see MessageContext
 */
public interface IonaMessageContext extends MessageContext {

    /**
     * This method returns the request context field associated with the
     * propertyName(key).
     *
     * @param propertyName The request context field name.
     * @return The associated value for the field if present else null.
     */
    public java.lang.Object getRequestContext(QName propertyName) throws ContextException;

    /**
     * This method returns the request context field associated with the
     * propertyName(key).
     *
     * @param propertyName The request context field name.
     * @param useDefault The flag states whether method needs to include default settings also.
     * @return The associated value for the field if present else null.
     */
    public java.lang.Object getRequestContext(QName propertyName,
                                              boolean useDefault) throws ContextException;

    /**
     * Indicates whether the invocation is one-way.
     *
     * @return <code>true</code> if one-way
     * or <code>false</code> otherwise.
     */
    public boolean isOneWay();

    /**
     * This method returns the reply context field associated with the propertyName(key).
     *
     * @param propertyName The reply context field name.
     * @return The associated value for the field if present else null.
     */
    public java.lang.Object getReplyContext(QName propertyName) throws ContextException;

    /**
     * This method returns the reply context field associated with
     * the propertyName(key).
     *
     * @param propertyName The reply context field name.
     * @param useDefault The flag states whether method needs to include default settings also.
     * @return The associated value for the field if present else null.
     */
    public java.lang.Object getReplyContext(QName propertyName,
                                            boolean useDefault) throws ContextException;

    /**
     * This method adds a property and an associated value to the set of request
     * context fields.
     *
     * @param propertyName The request context field name.
     * @param propertyValue The request context field value.
     */
    public void setRequestContext(QName propertyName,
                                  Object propertyValue) throws ContextException;

    /**
     * This method adds a property and an associated value to the set of reply
     * context fields.
     *
     * @param propertyName The reply context field name.
     * @param propertyValue The reply context field value.
     */
    public void setReplyContext(QName propertyName,
                                Object propertyValue) throws ContextException;

    /**
     * This method removes a property and an associated value from the set
     * of request context fields.
     *
     * @param propertyName The request context field name.
     * @return The associated value for the field, if present, else null.
     */
    public java.lang.Object removeRequestContext(QName propertyName) throws ContextException;

    /**
     * This method removes a property and an associated value from the set
     * of reply context fields.
     *
     * @param propertyName The reply context field name.
     * @return The associated value for the field, if present, else null.
     */
    public java.lang.Object removeReplyContext(QName propertyName) throws ContextException;

    /**
     * This method returns the correlation ID associated with the invocation.
     *
     * @return The correlation ID.
     */
    public long getCorrelationID();

}
