package com.synolin.applecard.license.model;

/**
 * The outcome of checking a licence file: whether it is valid, why, and the licence read.
 */
public class LicenseValidation {
    private boolean valid;

    private String message;

    private SoftwareLicense softwareLicense;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public SoftwareLicense getSoftwareLicense() {
        return softwareLicense;
    }

    public void setSoftwareLicense(SoftwareLicense softwareLicense) {
        this.softwareLicense = softwareLicense;
    }
}
