/*
 * Encrypts and decrypts license keys with AES in CBC mode with PKCS5 padding, carrying the cipher
 * text as Base64, and validates license JSON against its own key. Both the key and the
 * initialisation vector come from the first 16 bytes of the bundled logo.svg resource, read afresh
 * on each call. validate deserialises the outer license, decrypts its key into a second license,
 * and accepts only when both carry the same non-empty email. GenLicense produces keys with
 * encrypt; FileLicenseChecker consumes validate.
 */
package com.synolin.applecard.license;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.synolin.applecard.license.model.LicenseValidation;
import com.synolin.applecard.license.model.SoftwareLicense;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EncryptionUtils {
    private EncryptionUtils() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(EncryptionUtils.class);

    private static final String AES_CBC_PKCS5PADDING = "AES/CBC/PKCS5PADDING";
    private static final String AES = "AES";
    private static final String DEFAULT_CHARSET_NAME = "UTF-8";
    private static final String LOGO_SVG = "logo.svg";

    final static String encrypt(String plaintext) throws Exception {
        return encrypt(getInitVector(), getKey(), plaintext.getBytes(DEFAULT_CHARSET_NAME));
    }

    /**
     * The resource name is relative, so Class.getResourceAsStream looks it up in this class's
     * package; a missing resource raises an IOException. Sixteen bytes give an AES-128 key.
     */
    private final static byte[] getKey() throws IOException {
        byte[] bytes = null;
        String resourceName = LOGO_SVG;
        try (InputStream stream = EncryptionUtils.class.getResourceAsStream(resourceName)) {
            if (stream == null) {
                throw new IOException("Cannot find file=" + resourceName);
            }
            bytes = IOUtils.toByteArray(stream);
        }
        return Arrays.copyOfRange(bytes, 0, 16);
    }

    /**
     * Reads the same resource and returns the same leading bytes as getKey, so encrypt and decrypt
     * must both use this pair for a key to round-trip.
     */
    private final static byte[] getInitVector() throws IOException {
        byte[] bytes = null;
        String resourceName = LOGO_SVG;
        try (InputStream stream = EncryptionUtils.class.getResourceAsStream(resourceName)) {
            if (stream == null) {
                throw new IOException("Cannot find file=" + resourceName);
            }
            bytes = IOUtils.toByteArray(stream);
        }
        return Arrays.copyOfRange(bytes, 0, 16);
    }

    private final static String encrypt(byte[] initVector, byte[] key, byte[] plaintext) throws Exception {
        IvParameterSpec iv = new IvParameterSpec(initVector);
        SecretKeySpec skeySpec = new SecretKeySpec(key, AES);

        Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

        byte[] encrypted = cipher.doFinal(plaintext);

        return Base64.getEncoder().encodeToString(encrypted);
    }

    final static String decrypt(String encrypted) throws Exception {
        byte[] bytes = decrypt(getInitVector(), getKey(), encrypted);
        return new String(bytes, DEFAULT_CHARSET_NAME);
    }

    /**
     * Malformed Base64 raises IllegalArgumentException, and a wrong key or altered cipher text
     * usually fails padding removal in doFinal. Callers in this class treat any such exception as
     * a decrypt failure.
     */
    private final static byte[] decrypt(byte[] initVector, byte[] key, String encrypted) throws Exception {
        IvParameterSpec iv = new IvParameterSpec(initVector);
        SecretKeySpec skeySpec = new SecretKeySpec(key, AES);

        Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5PADDING);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

        byte[] plaintext = cipher.doFinal(Base64.getDecoder().decode(encrypted));
        return plaintext;
    }

    private static final String MESSAGE_KEY_IS_VALID = "Key is valid.";
    private static final String MESSAGE_INVALID_LICENSE_ERROR = "Invalid license error=";
    private static final String MESSAGE_FAILED_TO_DECODE = "Failed to decode license file content.";
    private static final String MESSAGE_FAILED_TO_DECRYPT = "Failed to decrypt.";
    private static final String MESSAGE_KEY_IS_EMPTY = "Key is empty.";
    private static final String MESSAGE_FAILED_TO_READ = "Failed to read license file content.";
    private static final String MESSAGE_UNKNOWN_ERROR = "Unknown error.";

    /**
     * Numeric codes appended to the invalid-license message: 1 means the outer license has no
     * email, 2 means the decrypted one has none, and 3 means the two differ.
     */
    private static final Long ERROR_NO_EMAIL = 1L;
    private static final Long ERROR_NO_EMAIL2 = 2L;
    private static final Long ERROR_NOT_MATCHED = 3L;

    /**
     * Never throws: each failed step records its message and throws InvalidLicenseException, which
     * the outer catch turns back into an invalid result carrying the same message. Steps run in
     * order, so the first failure decides the message.
     */
    public static LicenseValidation validate(InputStream stream) {
        LicenseValidation validation = new LicenseValidation();
        validation.setValid(false);
        validation.setMessage(MESSAGE_UNKNOWN_ERROR);

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            SoftwareLicense softwareLicense = SoftwareLicense.deserialize(objectMapper, stream);
            if (softwareLicense == null) {
                validation.setValid(false);
                validation.setMessage(MESSAGE_FAILED_TO_READ);
                throw new InvalidLicenseException(MESSAGE_FAILED_TO_READ);
            }

            String key = softwareLicense.getKey();
            if (isEmpty(key)) {
                validation.setValid(false);
                validation.setMessage(MESSAGE_KEY_IS_EMPTY);
                throw new InvalidLicenseException(MESSAGE_KEY_IS_EMPTY);
            }

            String plaintext = null;
            try {
                // Decrypt errors are only logged at debug level and leave plaintext null, which
                // the following check reports as a decrypt failure.
                plaintext = decrypt(key);
            } catch (Exception e) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(e.getMessage(), e);
                }
            }
            if (isEmpty(plaintext)) {
                validation.setValid(false);
                validation.setMessage(MESSAGE_FAILED_TO_DECRYPT);
                throw new InvalidLicenseException(MESSAGE_FAILED_TO_DECRYPT);
            }

            SoftwareLicense decodedSoftwareLicense = SoftwareLicense.deserialize(objectMapper, plaintext);
            if (decodedSoftwareLicense == null) {
                validation.setValid(false);
                validation.setMessage(MESSAGE_FAILED_TO_DECODE);
                throw new InvalidLicenseException(MESSAGE_FAILED_TO_DECODE);
            }

            String email = softwareLicense.getEmail();
            if (isEmpty(email)) {
                validation.setValid(false);
                validation.setMessage(MESSAGE_INVALID_LICENSE_ERROR + ERROR_NO_EMAIL);
                throw new InvalidLicenseException(MESSAGE_INVALID_LICENSE_ERROR + ERROR_NO_EMAIL);
            }

            String email2 = decodedSoftwareLicense.getEmail();
            if (isEmpty(email2)) {
                validation.setValid(false);
                validation.setMessage(MESSAGE_INVALID_LICENSE_ERROR + ERROR_NO_EMAIL2);
                throw new InvalidLicenseException(MESSAGE_INVALID_LICENSE_ERROR + ERROR_NO_EMAIL2);
            }

            // Compared exactly, so emails that differ only in letter case fail with code 3.
            if (email.compareTo(email2) != 0) {
                validation.setValid(false);
                validation.setMessage(MESSAGE_INVALID_LICENSE_ERROR + ERROR_NOT_MATCHED);
                throw new InvalidLicenseException(MESSAGE_INVALID_LICENSE_ERROR + ERROR_NOT_MATCHED);
            }

            validation.setValid(true);
            validation.setMessage(MESSAGE_KEY_IS_VALID);
            // The outer license is the one attached, not the decrypted copy.
            validation.setSoftwareLicense(softwareLicense);
        } catch (Exception e) {
            validation.setValid(false);
            // Any exception, including those from deserialising or reading the stream, ends here;
            // one without a message leaves the message null.
            validation.setMessage(e.getMessage());
        }

        return validation;
    }

    private static boolean isEmpty(String str) {
        // A string of spaces counts as non-empty.
        return str == null || str.length() <= 0;
    }

}
