// Stand-in for the Xiaomi MiMo ad mediation SDK (com.xiaomi.ad.mediation), which is not served:
// the error an ad load or show reports.
package com.xiaomi.ad.mediation;

public class MMAdError {
    public int errorCode;
    public String errorMessage;

    public MMAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
