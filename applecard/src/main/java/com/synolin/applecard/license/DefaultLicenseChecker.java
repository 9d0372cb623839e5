/*
 * Baseline checker that never reports a valid license. getStatus calls isValid through dynamic
 * dispatch, so a subclass that overrides isValid and getEmail also changes the status text.
 */
package com.synolin.applecard.license;

public class DefaultLicenseChecker implements LicenseChecker {

    private static final String NO_VALID_KEY = "No valid key";

    public DefaultLicenseChecker() {
        super();
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getStatus() {
        if (isValid()) {
            String email = getEmail();
            return "Valid key for " + email;
        }
        return NO_VALID_KEY;
    }

    @Override
    public String getEmail() {
        return null;
    }
}
