/*
 * Contract for license checkers: validity, a status text and the licensed email, plus static
 * accessors returning the fixed application name and URL constants.
 */
package com.synolin.applecard.license;

public interface LicenseChecker {
    public static final String DEFAULT_APPLICATION_URL = "https://ac2ofx.example/ac2ofx/";
    public static final String DEFAULT_APPLICATION_NAME = "ac2ofx: AppleCard statement to OFX/QFX converter";

    boolean isValid();

    String getStatus();

    String getEmail();

    static String getApplicationName() {
        return DEFAULT_APPLICATION_NAME;
    }

    static String getApplicationUrl() {
        return DEFAULT_APPLICATION_URL;
    }    
}
