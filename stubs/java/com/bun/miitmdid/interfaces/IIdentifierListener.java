// Stand-in for the MIIT device id SDK (MSA "miit_mdid"), which is not served from a public repository: the listener
// the SDK calls back with the id supplier.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
