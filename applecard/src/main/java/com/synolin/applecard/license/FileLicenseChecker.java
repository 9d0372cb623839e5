/*
 * Keeps the LicenseValidation for one license file and answers validity and email from it, with
 * the status text inherited from DefaultLicenseChecker. A process-wide instance is built at class
 * load with no file, so it starts invalid with the no-license-file message. It stays that way
 * until licenseChanged validates a real file into it. The actual checking is delegated to
 * EncryptionUtils.validate.
 */
package com.synolin.applecard.license;

import com.synolin.applecard.license.model.LicenseValidation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileLicenseChecker extends DefaultLicenseChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileLicenseChecker.class);

    /**
     * Created during static initialisation after LOGGER, which the no-argument constructor's catch
     * block relies on. NO_LICENSE_FILE is a compile-time constant, so it is usable even though it
     * is declared below.
     */
    private static final FileLicenseChecker INSTANCE = new FileLicenseChecker();

    private static final String NO_LICENSE_FILE = "No license file.";

    private LicenseValidation licenseValidation;

    public FileLicenseChecker(File file) throws IOException {
        setLicenseValidation(validate(file));
    }

    public FileLicenseChecker() {
        try {
            File file = null;
            setLicenseValidation(validate(file));
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    private static LicenseValidation validate(File file) throws IOException {
        LicenseValidation licenseValidation = null;
        // A missing file is a normal outcome, not an error: it yields an invalid result instead of
        // an exception.
        if ((file == null) || (!file.exists())) {
            licenseValidation = new LicenseValidation();
            licenseValidation.setValid(false);
            licenseValidation.setMessage(NO_LICENSE_FILE);
            return licenseValidation;
        }

        try (InputStream stream = new BufferedInputStream(new FileInputStream(file));) {
            licenseValidation = validate(stream);
        }
        return licenseValidation;
    }

    private static LicenseValidation validate(InputStream stream) {
        LicenseValidation licenseValidation = null;
        if (stream == null) {
            licenseValidation = new LicenseValidation();
            licenseValidation.setValid(false);
            licenseValidation.setMessage(NO_LICENSE_FILE);
            return licenseValidation;
        }

        licenseValidation = EncryptionUtils.validate(stream);
        return licenseValidation;
    }

    @Override
    public boolean isValid() {
        return licenseValidation.isValid();
    }

    @Override
    public String getEmail() {
        // Only a successful validation attaches a license, and getStatus asks for the email only
        // after isValid is true.
        return licenseValidation.getSoftwareLicense().getEmail();
    }

    /* Event */
    public static void licenseChanged(File file) throws IOException {
        FileLicenseChecker instance = getInstance();
        try {
            // If opening or reading the file fails, the previous validation object is marked
            // invalid with the error message before the exception is rethrown, so the status
            // reflects the failure.
            instance.setLicenseValidation(validate(file));
        } catch (IOException e) {
            instance.getLicenseValidation().setValid(false);
            instance.getLicenseValidation().setMessage(e.getMessage());
            throw e;
        }
    }

    public LicenseValidation getLicenseValidation() {
        return licenseValidation;
    }

    public void setLicenseValidation(LicenseValidation licenseValidation) {
        this.licenseValidation = licenseValidation;
    }

    protected static String getLicenceStatusString() {
        FileLicenseChecker instance = getInstance();
        return instance.getStatus();
    }

    public static FileLicenseChecker getInstance() {
        return INSTANCE;
    }
}
