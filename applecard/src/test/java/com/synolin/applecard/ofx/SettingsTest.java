/*
 * Points user.home at a temporary folder before any settings class reads it, and writes a settings
 * JSON there before each test. The tests then check that a CSV conversion uses every configured
 * value, that a truncated file leaves the default date pattern, and that a templates folder in the
 * working directory supplies extra FreeMarker templates.
 */
package com.synolin.applecard.ofx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synolin.applecard.license.FileLicenseChecker;
import com.synolin.applecard.license.UserHomeLicenseChecker;
import com.synolin.applecard.template.TemplateConfiguration;
import com.synolin.applecard.utils.ConverterUtils;
import com.synolin.applecard.utils.OutputType;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings file in the user-home folder, and the templates folder in the working directory.
 * Both are read when their classes load, so this class runs in a JVM of its own.
 */
class SettingsTest {
    @TempDir
    static File home;

    private static File settings;

    /**
     * Must run before getTopDir is first called, so that the settings path resolves under the
     * temporary home and not the real one.
     */
    @BeforeAll
    static void useTemporaryHome() {
        System.setProperty("user.home", home.getPath());
        settings = new File(UserHomeLicenseChecker.getTopDir(), "ac2ofxConfiguration.json");
    }

    @BeforeEach
    void writeSettings() throws IOException {
        // Rewritten before every test because the damaged-file test overwrites it. The pattern
        // uuuu-MM-dd matches the ISO date in the CSV below, which the default M/d/uu would not
        // read.
        Files.writeString(settings.toPath(), "{\"language\":\"FRA\",\"fiOrg\":\"Bank\",\"fiFid\":\"42\",\"currency\":\"CAD\","
                + "\"acctId\":\"555\",\"csvDateTimePattern\":\"uuuu-MM-dd\"}");
    }

    @Test
    void settingsFileIsUsedByConversions() throws IOException {
        File csv = new File(home, "export.csv");
        // Has only the four columns AppleCardCsvRow binds, in an order of their own. This works
        // because binding is by column name, not position.
        Files.writeString(csv.toPath(), "Transaction Date,Description,Type,Amount (USD)\n2023-06-03,Lunch,Purchase,12.50\n");
        File ofxFile = new File(home, "export.ofx");

        ConverterUtils.generateOutputsFromCsv(csv, ofxFile, List.of(OutputType.OFX),
                new FileLicenseChecker(new File(home, "license.txt")));

        String ofx = Files.readString(ofxFile.toPath());
        // Each tag is checked together with its trailing newline, so a value like 555 cannot pass
        // as the start of a longer one. DTPOSTED 20230603 shows that the configured date pattern
        // read the CSV date.
        for (String tag : List.of("<LANGUAGE>FRA\n", "<ORG>Bank\n<FID>42\n", "<CURDEF>CAD\n", "<ACCTID>555\n",
                "<DTPOSTED>20230603\n")) {
            assertTrue(ofx.contains(tag), ofx);
        }
    }

    @Test
    void damagedSettingsFileLeavesTheDefaults() throws IOException {
        Files.writeString(settings.toPath(), "{\"acctId\":");

        // The current configuration is the user-home instance, and the default CSV pattern is
        // still M/d/uu, whatever the truncated file now holds.
        assertSame(OfxContextConfiguration.getInstance(), OfxContextConfiguration.getUserHomeInstance());
        assertEquals("M/d/uu", OfxContextConfiguration.getDefaultCsvDateTimePattern());
    }

    @Test
    void templatesFolderAddsTemplateFiles() throws Exception {
        File templates = new File("templates");
        File template = new File(templates, "summary.ftlh");
        // mkdir returns false when the folder already exists. The finally block removes only a
        // folder made here, so an existing templates folder is left in place.
        boolean made = templates.mkdir();
        try {
            Files.writeString(template.toPath(), "ACCTID=${ACCTID}");
            StringWriter writer = new StringWriter();

            TemplateConfiguration.getTemplate("summary.ftlh").process(Map.of("ACCTID", "555"), writer);

            assertEquals("ACCTID=555", writer.toString());
        } finally {
            template.delete();
            if (made) {
                templates.delete();
            }
        }
    }
}
