// Stand-in for the MIIT device id SDK (MSA "miit_mdid"), which is not served from a public repository: the supplier
// of the device ids, with only the member OaidManager calls.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
