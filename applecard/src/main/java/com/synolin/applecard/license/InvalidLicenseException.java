/*
 * IOException subtype that EncryptionUtils.validate throws internally to stop at the first failed
 * check.
 */
package com.synolin.applecard.license;

import java.io.IOException;

@SuppressWarnings("serial")
public class InvalidLicenseException extends IOException {
    public InvalidLicenseException(Throwable cause) {
        super(cause);
    }

    public InvalidLicenseException(String string) {
        super(string);
    }
}
