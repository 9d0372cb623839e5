/*
 * Runs the converters end to end on the shared statement PDF and CSV export, then reads back the
 * OFX text written. STMTTRN breaks each transaction block into type, date, amount, FITID and name.
 * The tests cover the outputs chosen and their file names, the transaction list, FITIDs, how names
 * are cut, and the helpers for amounts and output names.
 */
package com.synolin.applecard.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synolin.applecard.TestStatements;
import com.synolin.applecard.license.FileLicenseChecker;
import com.synolin.applecard.ofx.OfxStatementTransaction;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConverterUtilsTest {
    /**
     * Relies on each field being on its own line in this fixed order. The FITID group is matched
     * but left out of the summaries, so amounts can be compared without the hashes.
     */
    private static final Pattern STMTTRN = Pattern
            .compile("<STMTTRN>\n<TRNTYPE>(\\w+)\n<DTPOSTED>(\\d+)\n<TRNAMT>(\\S+)\n<FITID>(\\S+)\n<NAME>(.*)\n");

    @TempDir
    File dir;

    /**
     * Gives one "TYPE DATE AMOUNT NAME" string per block, for example "DEBIT 20230602 -5.00 Coffee
     * &amp; Tea". The name keeps its XML escaping.
     */
    static List<String> transactions(String ofx) {
        List<String> list = new ArrayList<>();
        Matcher matcher = STMTTRN.matcher(ofx);
        while (matcher.find()) {
            list.add(String.join(" ", matcher.group(1), matcher.group(2), matcher.group(3), matcher.group(5)));
        }
        return list;
    }

    /**
     * Builds a checker for a file that does not exist, so every conversion here runs without a
     * valid licence.
     */
    private static FileLicenseChecker noLicence(File dir) throws IOException {
        return new FileLicenseChecker(new File(dir, "license.txt"));
    }

    @Test
    void pdfStatementGivesOfxQfxAndQboWithTheEarliestFiveTransactions() throws IOException {
        File pdf = TestStatements.pdf(new File(dir, "june.pdf"), TestStatements.STATEMENT);
        File ofxFile = new File(dir, "june.ofx");

        List<File> outputs = ConverterUtils.generateOutputsFromPdf(pdf, ofxFile,
                List.of(OutputType.OFX, OutputType.QFX, OutputType.QBO), noLicence(dir));

        // Outputs come back in the order requested, and each is named by replacing the PDF's
        // extension.
        assertEquals(List.of(ofxFile, new File(dir, "june.qfx"), new File(dir, "june.qbo")), outputs);
        String ofx = Files.readString(ofxFile.toPath());
        // With these inputs the QBO content is the same as the OFX content.
        assertEquals(ofx, Files.readString(new File(dir, "june.qbo").toPath()));
        // Sorted by date and cut to 5; the adjustment row takes the date of the row before it.
        assertEquals(List.of("DEBIT 20230602 -5.00 Coffee &amp; Tea", "CREDIT 20230602 5.00 Daily Cash Adjustment",
                "DEBIT 20230605 -10.00 Parking", "DEBIT 20230605 -10.00 Parking", "DEBIT 20230605 -10.00 Parking"),
                transactions(ofx));
        // The counts in the comments are taken before the cut.
        assertTrue(ofx.contains("<!-- Number of transactions=6 -->"), ofx);
        // DTSTART is 20230602, the earliest transaction, not Jun 1, the first day of the period.
        assertTrue(ofx.contains("<DTSTART>20230602\n<DTEND>20230630\n"), ofx);
        // The $1,234.56 balance is written negated, as -1234.56.
        assertTrue(ofx.contains("<BALAMT>-1234.56\n<DTASOF>20230630\n"), ofx);
        // The three identical Parking lines hash to the same upper-cased MD5 of the raw statement
        // line. The second and third get -1 and -2 added, so each FITID stays distinct.
        String fitId = DigestUtils.md5Hex("06/05/2023 Parking 2% $0.20 $10.00").toUpperCase();
        assertTrue(ofx.contains("<FITID>" + fitId + "\n"), ofx);
        assertTrue(ofx.contains("<FITID>" + fitId + "-1\n"), ofx);
        assertTrue(ofx.contains("<FITID>" + fitId + "-2\n"), ofx);
    }

    @Test
    void csvExportGivesOfxOfItsPurchasePaymentAndInterest() throws IOException {
        File csv = new File(dir, "export.csv");
        Files.writeString(csv.toPath(), TestStatements.CSV);
        File ofxFile = new File(dir, "export.ofx");

        ConverterUtils.generateOutputsFromCsv(csv, ofxFile, List.of(OutputType.OFX), noLicence(dir));

        String ofx = Files.readString(ofxFile.toPath());
        // The purchase becomes a negative DEBIT, the payment a positive CREDIT and the interest a
        // negative INT, while the row of type Credit yields no transaction. The comma inside the
        // quoted description survives.
        assertEquals(List.of("DEBIT 20230603 -12.50 Salt, Pepper &amp; Co", "CREDIT 20230610 100.00 ACH Deposit",
                "INT 20230630 -3.63 Monthly interest"), transactions(ofx));
    }

    @Test
    void longNamesAreCutBeforeAnEntityThatWouldNotFit() throws IOException {
        File csv = new File(dir, "export.csv");
        Files.writeString(csv.toPath(), TestStatements.CSV.substring(0, TestStatements.CSV.indexOf('\n') + 1)
                + "6/3/23,6/4/23,Farmers Market Stand Number 12 & Sons,Farmers,Groceries,Purchase,12.50,Jane\r\n");
        File ofxFile = new File(dir, "export.ofx");

        ConverterUtils.generateOutputsFromCsv(csv, ofxFile, List.of(OutputType.OFX), noLicence(dir));

        // The name is cut just before the ampersand, keeping 31 characters and the trailing space,
        // because its five-character escape &amp; would not fit.
        assertEquals(List.of("DEBIT 20230603 -12.50 Farmers Market Stand Number 12 "),
                transactions(Files.readString(ofxFile.toPath())));
        // formatDate itself gives a 14-digit yyyyMMddHHmmss value, while DTPOSTED in the output
        // holds only eight digits.
        assertEquals("20230603000000", new OfxStatementTransaction().formatDate(LocalDate.of(2023, 6, 3)));
    }

    @Test
    void qfxAloneLeavesNoOfxFile() throws IOException {
        File pdf = TestStatements.pdf(new File(dir, "june.pdf"), TestStatements.STATEMENT);
        File ofxFile = new File(dir, "june.ofx");

        List<File> outputs = ConverterUtils.generateOutputsFromPdf(pdf, ofxFile, List.of(OutputType.QFX),
                noLicence(dir));

        assertEquals(List.of(new File(dir, "june.qfx")), outputs);
        assertTrue(outputs.get(0).exists());
        // With QFX as the only output, no file is left at the OFX path passed in.
        assertFalse(ofxFile.exists());
    }

    @Test
    void outNameReplacesTheLastExtensionOnly() {
        // Only the text after the last dot is replaced, and a name with no dot simply gets the
        // suffix added.
        assertEquals("stmt.2020.ofx", ConverterUtils.toOutName("stmt.2020.pdf", ".ofx"));
        assertEquals("stmt.ofx", ConverterUtils.toOutName("stmt", ".ofx"));
    }

    @Test
    void amountsKeepDigitsSignAndDecimalSeparator() {
        assertEquals(new BigDecimal("1234.56"), AmountUtils.convertToBigDecimal("$1,234.56"));
        assertEquals(new BigDecimal("-5.00"), AmountUtils.convertToBigDecimal("-$5.00"));
        // Text with no digits gives BigDecimal.ZERO instead of throwing. Because equals compares
        // scale, "-$5.00" must come out as -5.00, not -5.
        assertEquals(BigDecimal.ZERO, AmountUtils.convertToBigDecimal("n/a"));
    }
}
