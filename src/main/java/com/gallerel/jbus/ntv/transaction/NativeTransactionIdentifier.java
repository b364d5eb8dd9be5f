package com.gallerel.jbus.ntv.transaction;

import com.gallerel.jbus.transaction.TransactionIdentifier;

/** Java Wrapper to c-level Transaction Identifier */
public class NativeTransactionIdentifier implements TransactionIdentifier {

  /** native tx identifier ptr */
  private final long ntvPtr;

  /**
   * Constructs a TransactionIdentifier with a reference to a native pointer
   * @param ntvPtr
   */
  public NativeTransactionIdentifier(final long ntvPtr) {
    // The pointer is only stored, never checked or freed by this class; the native layer owns its
    // lifetime.
    this.ntvPtr = ntvPtr;
  }

  /**
   * {@inheritDoc}
   */
  public String getTransactionType() {
    return getTransactionType(ntvPtr);
  }

  /**
   * return the underlying native pointer
   * @return long native pointer
   */
  public long getNativeTransactionIdentifier() {
    return ntvPtr;
  }

  /**
   * Calls into native code for the type, so printing needs the native pointer to still refer to a
   * live identifier.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("[type:");
    sb.append(getTransactionType());
    sb.append(", ntvptr:");
    sb.append(ntvPtr);
    sb.append("]");
    return sb.toString();
  }

  /**
   * get the transaction type
   *
   * @param ntvPtr - native pointer reference to the transaction identifier
   * @return transaction type
   */
  private native String getTransactionType(long ntvPtr);
}
