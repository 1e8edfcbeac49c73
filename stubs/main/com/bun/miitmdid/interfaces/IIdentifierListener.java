/*
 * Stand-in for the MSA identifier SDK, which no registry serves here: it answers with ids made
 * from this device's Android id.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
