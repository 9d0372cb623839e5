/*
 * Checks the paths on which a licence is refused, each with its own message. FileLicenseChecker is
 * given an absent file, and EncryptionUtils.validate is given JSON with and without a key.
 */
package com.synolin.applecard.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.synolin.applecard.license.model.LicenseValidation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseTest {
    @TempDir
    File dir;

    /**
     * Turns the JSON text into UTF-8 bytes, because validate reads a stream.
     */
    private static LicenseValidation validate(String json) {
        return EncryptionUtils.validate(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void missingLicenceFileGivesNoValidKey() throws IOException {
        FileLicenseChecker checker = new FileLicenseChecker(new File(dir, "license.txt"));

        assertFalse(checker.isValid());
        // The checker reports "No valid key" as its status, while the validation it holds keeps
        // the more detailed reason.
        assertEquals("No valid key", checker.getStatus());
        assertEquals("No license file.", checker.getLicenseValidation().getMessage());
    }

    @Test
    void everyLicenceFileIsRefusedWithoutTheKeyResource() {
        // A non-empty key gets as far as decryption and fails there. A missing key stops earlier
        // with "Key is empty.", so the two messages show how far validation got.
        LicenseValidation withKey = validate("{\"email\":\"user@example.com\",\"key\":\"c2VjcmV0c2VjcmV0MTIzNA==\"}");
        LicenseValidation withoutKey = validate("{\"email\":\"user@example.com\"}");

        assertFalse(withKey.isValid());
        assertEquals("Failed to decrypt.", withKey.getMessage());
        assertFalse(withoutKey.isValid());
        assertEquals("Key is empty.", withoutKey.getMessage());
    }
}
