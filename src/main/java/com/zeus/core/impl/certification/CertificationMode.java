/*
 * The two certification modes; reportCertification sends ONLINE as type 1 and OFFLINE as type 0.
 */
package com.zeus.core.impl.certification;

public enum CertificationMode {
    ONLINE, OFFLINE
}
