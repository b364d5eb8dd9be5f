/*
 * Unchecked exception that carries an optional category, source and completion status beside its
 * message. Only the message is set by construction; the three attributes start null and are filled
 * through setters, and toString appends whichever of them are non-null.
 */
package com.gallerel.jbus;

public class FaultException extends RuntimeException {

    /**
     * Package-private and also reachable through the getters; null means the attribute was never
     * set.
     */
    FaultCategory category;

    FaultSource source;

    FaultCompletionStatus completionStatus;

    public FaultException(java.lang.String message) {
        super(message);
    }

    @Override
    public java.lang.String toString() {
        // Appends only the parts that are set. For example, with a null source:
        // "com.gallerel.jbus.FaultException: msg,Category:TIMEOUT,Status:NO".
        StringBuffer result = new java.lang.StringBuffer(super.toString());
        // Each part is read through its getter, so its text comes from that type's toString.
        if (null != getCategory()) {
            result.append(",Category:" + getCategory());
        }
        if (null != getSource()) {
            result.append(",Source:" + getSource());
        }
        if (null != getCompletionStatus()) {
            result.append(",Status:" + getCompletionStatus());
        }
        return result.toString();
    }

    /**
     * Passing null here removes the category from toString's output.
     */
    public void setCategory(com.gallerel.jbus.FaultCategory category) {
        this.category = category;
    }

    public com.gallerel.jbus.FaultCategory getCategory() {
        return category;
    }

    public void setCompletionStatus(com.gallerel.jbus.FaultCompletionStatus completionStatus) {
        this.completionStatus = completionStatus;
    }

    public com.gallerel.jbus.FaultCompletionStatus getCompletionStatus() {
        return completionStatus;
    }

    public void setSource(com.gallerel.jbus.FaultSource source) {
        this.source = source;
    }

    public com.gallerel.jbus.FaultSource getSource() {
        return source;
    }
}
