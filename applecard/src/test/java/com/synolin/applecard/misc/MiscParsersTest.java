/*
 * Checks the misc-package parsers on PDFs generated with TestStatements. Both transaction-table
 * parsers must write the same CSV from the shared statement, the regex parser must accept a
 * decimal daily percentage, and BalanceAsOfParser0 must read the balance from an older statement
 * layout.
 */
package com.synolin.applecard.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.synolin.applecard.TestStatements;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MiscParsersTest {
    @TempDir
    File dir;

    /**
     * Opens and closes the PDF around parse, so the parser only reads a stream that the caller
     * owns.
     */
    private static void parse(AbstractTransactionsParser parser, File pdf) throws IOException {
        try (InputStream stream = new FileInputStream(pdf)) {
            parser.parse(stream);
        }
    }

    @Test
    void transactionsTableIsWrittenAsCsvByBothParsers() throws IOException {
        File pdf = TestStatements.pdf(new File(dir, "june.pdf"), TestStatements.STATEMENT);
        // Both parsers are held to the same expected lines, so a change to one must keep the two
        // in step. The same june.csv is overwritten on each pass.
        for (AbstractTransactionsParser parser : List.of(new RegexTransactionsParserParser(),
                new TokensTransactionsParserParser())) {
            parse(parser, pdf);
            File csv = new File(dir, "june.csv");
            CsvUtils.writeAsCsvToFile(parser, csv);

            List<String> lines = Files.readAllLines(csv.toPath());
            // Column names are upper-cased, and dates are ISO. The percentage loses its % sign and
            // the amounts lose their $, so "2% $0.10 $5.00" becomes "2","0.10","5.00".
            assertEquals("\"DATE\",\"DESCRIPTION\",\"DAILYPERCENTAGE\",\"DAILYAMOUNT\",\"AMOUNT\"", lines.get(0));
            assertEquals("\"2023-06-02\",\"Coffee & Tea\",\"2\",\"0.10\",\"5.00\"", lines.get(1));
            assertEquals("\"2023-06-20\",\"Hardware Store\",\"1\",\"0.25\",\"25.00\"", lines.get(lines.size() - 1));
        }
    }

    @Test
    void regexParserReadsADailyPercentageWithDecimals() throws IOException {
        File pdf = TestStatements.pdf(new File(dir, "may.pdf"), List.of("Transactions", "Date Description Daily Cash Amount",
                "05/01/2023 Coffee 1.5% $0.06 $4.00", "Total charges, credits and returns $4.00"));
        RegexTransactionsParserParser parser = new RegexTransactionsParserParser();
        parse(parser, pdf);

        // BigDecimal.equals also compares scale, so the parser must give 1.5 exactly, not 1.50.
        assertEquals(new BigDecimal("1.5"), parser.getTransactions().get(0).getDailyPercentage());
    }

    @Test
    void balanceOfTheOlderLayoutIsReadFromTheLineAfterBalanceAsOf() throws IOException {
        File pdf = TestStatements.pdf(new File(dir, "old.pdf"), List.of("Statement",
                "Your Balance as of May 31, 2019 Payment due date Jun 30, 2019", "$1,234.56 $35.00", "Thank you"));
        BalanceAsOfParser0 parser = new BalanceAsOfParser0();
        try (InputStream stream = new FileInputStream(pdf)) {
            parser.parse(stream);
        }

        assertEquals("May 31, 2019", parser.getBalanceDate());
        assertEquals(new BigDecimal("1234.56"), parser.getBalance());
    }
}
