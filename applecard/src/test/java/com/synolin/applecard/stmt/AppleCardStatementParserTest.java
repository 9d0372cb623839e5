/*
 * Parses the shared statement PDF with AppleCardStatementParser and checks each table's rows and
 * total, plus the balance and its date. A second test checks that tables are still found when the
 * payments title is the first line of text and the interest total the last. A third feeds lines
 * straight to PaymentsTableParser to show which lines count as rows.
 */
package com.synolin.applecard.stmt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.synolin.applecard.TestStatements;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppleCardStatementParserTest {
    @TempDir
    File dir;

    @Test
    void parsesTablesTotalsAndBalanceOfAStatement() throws IOException {
        File pdf = TestStatements.pdf(new File(dir, "june.pdf"), TestStatements.STATEMENT);
        AppleCardStatementParser parser = new AppleCardStatementParser();
        try (InputStream stream = new FileInputStream(pdf)) {
            parser.parse(stream);
        }

        // The description keeps every word between the date and the amount.
        assertEquals("ACH Deposit Internet transfer", parser.getPayments().get(0).getDescription());
        assertEquals(new BigDecimal("-100.00"), parser.getPaymentsTotal());
        List<TransactionRow> transactions = parser.getTransactions();
        assertEquals(List.of("Coffee & Tea", "Daily Cash Adjustment", "Parking", "Parking", "Parking", "Hardware Store"),
                transactions.stream().map(StmtRow::getDescription).collect(Collectors.toList()));
        // The Daily Cash Adjustment line has no date, so it takes 06/02 from the row above it; its
        // negative amount is kept.
        assertEquals(LocalDate.of(2023, 6, 2), transactions.get(1).getDate());
        assertEquals(new BigDecimal("-5.00"), transactions.get(1).getAmount());
        // Equals the "Total charges" line, and the rows sum to the same figure: 5.00 − 5.00 + 3 ×
        // 10.00 + 25.00 = 55.00.
        assertEquals(new BigDecimal("55.00"), parser.getTransactionsTotal());
        assertEquals(new BigDecimal("3.63"), parser.getInterests().get(0).getAmount());
        assertEquals(new BigDecimal("3.63"), parser.getInterestsTotal());
        assertEquals(new BigDecimal("1234.56"), parser.getBalance());
        assertEquals("Jun 30, 2023", parser.getBalanceDate());
    }

    @Test
    void tablesOnTheFirstAndLastLinesAreRead() throws IOException {
        // subList(5, size − 1) drops the first five lines and "Thank you". That leaves "Payments"
        // as the first line and "Total interest for this month $3.63" as the last.
        List<String> lines = TestStatements.STATEMENT.subList(5, TestStatements.STATEMENT.size() - 1);
        File pdf = TestStatements.pdf(new File(dir, "tables.pdf"), lines);
        AppleCardStatementParser parser = new AppleCardStatementParser();
        try (InputStream stream = new FileInputStream(pdf)) {
            parser.parse(stream);
        }

        assertEquals(1, parser.getPayments().size());
        assertEquals(new BigDecimal("3.63"), parser.getInterests().get(0).getAmount());
    }

    @Test
    void tableRowsAreReadBetweenHeaderAndEndLineOnly() {
        // Lines before the title, between the title and the header, and after the end line are
        // ignored. Inside the table, "Bad" and the impossible date 13/45 are skipped, and the
        // total comes from the end line.
        PaymentsTableParser parser = PaymentsTableParser.parseLines(new PaymentsTableParser("MM/dd/uuuu"), List.of(
                "06/01/2023 Before the table $1.00",
                "Payments",
                "06/01/2023 Before the header $1.00",
                "Date Description Amount",
                "06/02/2023 First $2.00",
                "Bad",
                "13/45/2023 Bad date $9.00",
                "06/03/2023 Second $3.00",
                "Total payments for this period $5.00",
                "06/04/2023 After the table $4.00"));

        assertEquals(List.of("First", "Second"),
                parser.getPayments().stream().map(StmtRow::getDescription).collect(Collectors.toList()));
        assertEquals(new BigDecimal("5.00"), parser.getTotal());
    }
}
