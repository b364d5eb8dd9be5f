/*
 * Stand-in for the bus's C++ transaction service: the native of
 * NativeTransactionIdentifier. The identifier's handle is the transaction's.
 */
package com.gallerel.jbus.ntv.transaction;

import com.gallerel.jbus.ntv.transaction.NativeTransactionSystemJni.Tx;

final class NativeTransactionIdentifierJni {

    private NativeTransactionIdentifierJni() {}

    /** The type of a transaction; null once it has ended. */
    static String getTransactionType(NativeTransactionIdentifier self, long ntvPtr) {
        Tx tx = NativeTransactionSystemJni.transaction(ntvPtr);
        return tx == null ? null : tx.type;
    }
}
