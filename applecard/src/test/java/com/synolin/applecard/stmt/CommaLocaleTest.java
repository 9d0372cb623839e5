/*
 * Sets the German locale, whose decimal separator is a comma, and checks that the statement's
 * dollar amounts are still read with the point as the decimal mark.
 */
package com.synolin.applecard.stmt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.synolin.applecard.TestStatements;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test class runs in a JVM of its own (see the pom), so the parsers load under this locale.
 */
class CommaLocaleTest {
    @TempDir
    File dir;

    @Test
    void statementIsReadTheSameUnderALocaleWithADecimalComma() throws IOException {
        // Set before any parser is built. Under this locale, $1,234.56 must still give 1234.56 and
        // $5.00 must give 5.00, as the assertions below require.
        Locale.setDefault(Locale.GERMANY);
        File pdf = TestStatements.pdf(new File(dir, "june.pdf"), TestStatements.STATEMENT);
        AppleCardStatementParser parser = new AppleCardStatementParser();
        try (InputStream stream = new FileInputStream(pdf)) {
            parser.parse(stream);
        }

        assertEquals(new BigDecimal("1234.56"), parser.getBalance());
        assertEquals(new BigDecimal("5.00"), parser.getTransactions().get(0).getAmount());
    }
}
