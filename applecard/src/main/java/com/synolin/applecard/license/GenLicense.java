/*
 * Command-line tool that writes a license for one email given as the sole argument. It serialises
 * a license holding the email, a comment and a random UUID id to JSON, and encrypts that JSON with
 * EncryptionUtils into the key. It then writes the keyed license to licenses/<email>/<id>.json and
 * copies it to license.txt beside it. EncryptionUtils.validate later decrypts the key and requires
 * its email to equal the outer one.
 */
package com.synolin.applecard.license;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.synolin.applecard.license.model.SoftwareLicense;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenLicense {
    private static final Logger logger = LoggerFactory.getLogger(GenLicense.class);

    public static void main(String[] args) {
        String email = null;
        if (args.length == 1) {
            email = args[0];
        } else {
            Class<GenLicense> clz = GenLicense.class;
            System.out.println("Usage: java " + clz.getName() + " email@abc.com");
            System.exit(1);
        }

        try {
            ObjectMapper objectMapper = new ObjectMapper();

            SoftwareLicense softwareLicense = new SoftwareLicense();
            softwareLicense.setEmail(email);
            softwareLicense.setComment("Generated on " + new Date() + " for email=" + email);
            softwareLicense.setId(UUID.randomUUID().toString());

            try (StringWriter writer = new StringWriter();) {
                objectMapper.writeValue(writer, softwareLicense);
                String plaintext = writer.toString();
                // The key is computed before setKey, so the encrypted JSON is taken while the key
                // field is still unset.
                String key = EncryptionUtils.encrypt(plaintext);
                softwareLicense.setKey(key);
            }

            File dir = new File("licenses");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            dir = new File(dir, softwareLicense.getEmail());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String fileName = softwareLicense.getId() + ".json";
            File file = new File(dir, fileName);
            objectMapper.writeValue(file, softwareLicense);

            logger.info("file={}", file.getAbsolutePath());
            File dest = new File(dir, "license.txt");
            // Files.copy refuses to overwrite, so if license.txt already exists for this email the
            // copy fails and is only logged, after the new JSON file was written.
            Files.copy(file.toPath(), dest.toPath());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}
