/*
 * Holds the four string fields of a licence, read from JSON by a Jackson ObjectMapper that the
 * caller supplies, either from a stream or from a string. The setters let Jackson bind each JSON
 * property by name.
 */
package com.synolin.applecard.license.model;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * A licence file as JSON. The key holds the encrypted JSON of the same licence.
 */
public class SoftwareLicense {
    private String email;

    private String comment;

    private String id;

    /**
     * LicenseTest expects a licence without this value to be refused with "Key is empty.", and one
     * that has it to go on to decryption.
     */
    private String key;

    /**
     * Both overloads throw IOException on malformed JSON instead of returning null. How unknown
     * properties are treated depends on the settings of the mapper passed in.
     */
    public static SoftwareLicense deserialize(ObjectMapper objectMapper, InputStream stream) throws IOException {
        return objectMapper.readValue(stream, SoftwareLicense.class);
    }

    public static SoftwareLicense deserialize(ObjectMapper objectMapper, String json) throws IOException {
        return objectMapper.readValue(json, SoftwareLicense.class);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
