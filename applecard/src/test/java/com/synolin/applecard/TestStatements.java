/*
 * Builds the inputs that the parser, converter and GUI tests share. pdf writes any list of lines
 * onto one PDFBox page, and STATEMENT and CSV are fixed contents whose parsed results the other
 * tests assert.
 */
package com.synolin.applecard;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Statement files for the tests: a PDF written with PDFBox from text lines, and a CSV export.
 */
public final class TestStatements {
    /** Line 3 is the period; 8 rows in all, the earliest 5 being coffee, its adjustment and parking. */
    public static final List<String> STATEMENT = List.of(
            "Apple Card",
            "Statement",
            "Jun 1 — Jun 30, 2023",
            "Total Balance as of Jun 30, 2023 Payment Due Jul 31, 2023",
            "$1,234.56 $35.00",
            "Payments",
            "Date Description Amount",
            "06/10/2023 ACH Deposit Internet transfer -$100.00",
            "Total payments for this period -$100.00",
            "Transactions",
            "Date Description Daily Cash Amount",
            "06/02/2023 Coffee & Tea 2% $0.10 $5.00",
            "Daily Cash Adjustment 1% -$0.05 -$5.00",
            "06/05/2023 Parking 2% $0.20 $10.00",
            "06/05/2023 Parking 2% $0.20 $10.00",
            "06/05/2023 Parking 2% $0.20 $10.00",
            "06/20/2023 Hardware Store 1% $0.25 $25.00",
            "Total charges, credits and returns $55.00",
            "Interest Charged",
            "06/30/2023 Interest on purchases $3.63",
            "Total interest for this month $3.63",
            "Thank you");

    /** The card's CSV export: a purchase, a payment, an interest row and a row of another type. */
    public static final String CSV = "Transaction Date,Clearing Date,Description,Merchant,Category,Type,Amount (USD),Purchased By\r\n"
            + "6/3/23,6/4/23,\"Salt, Pepper & Co\",Salt Pepper,Restaurants,Purchase,12.50,Jane\r\n"
            + "6/10/23,6/10/23,ACH Deposit,Bank,Payment,Payment,-100.00,Jane\r\n"
            + "6/30/23,6/30/23,Monthly interest,Apple Card,Interest,Interest,3.63,Jane\r\n"
            + "6/12/23,6/12/23,Refund note,Store,Other,Credit,-4.00,Jane\r\n";

    /**
     * There are only static members, so no instance is ever needed.
     */
    private TestStatements() {
    }

    /**
     * Draws the lines top-down from (40, 750), 14 points apart, on a single page. Line n sits at
     * 750 − 14n, so only about 54 lines stay on the page; longer lists run below its bottom
     * instead of onto a new page.
     */
    public static File pdf(File file, List<String> lines) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                content.beginText();
                // Standard Type1 Helvetica encodes text with WinAnsiEncoding, so showText throws
                // on characters outside it. The em dash in STATEMENT lies within that encoding.
                content.setFont(PDType1Font.HELVETICA, 10);
                content.setLeading(14);
                content.newLineAtOffset(40, 750);
                for (String line : lines) {
                    content.showText(line);
                    // newLine moves down by the leading set above. Without setLeading the leading
                    // would be zero, and every line would print over the first.
                    content.newLine();
                }
                content.endText();
            }
            // Saves and closes the document through try-with-resources. The same File is returned,
            // so a caller can write and use the PDF in one expression.
            doc.save(file);
        }
        return file;
    }
}
