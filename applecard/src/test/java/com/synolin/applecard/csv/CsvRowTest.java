/*
 * Writes one payment row, one transaction row and one interest row with CsvRow.write and reads the
 * file back. The expected output has a lower-case header, every field quoted, dates as MM/dd/uuuu,
 * amounts at two decimals, a type taken from the row class, and an embedded quote doubled.
 */
package com.synolin.applecard.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.synolin.applecard.stmt.InterestChargedRow;
import com.synolin.applecard.stmt.PaymentRow;
import com.synolin.applecard.stmt.StmtRow;
import com.synolin.applecard.stmt.TransactionRow;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvRowTest {
    @TempDir
    File dir;

    /**
     * Fills the fields shared by any StmtRow subclass and returns the row with its own type. This
     * lets a row of each kind be built inside one expression; every row gets 2 June 2023.
     */
    private static <T extends StmtRow> T row(T row, String description, String amount) {
        row.setDate(LocalDate.of(2023, 6, 2));
        row.setDescription(description);
        row.setAmount(new BigDecimal(amount));
        return row;
    }

    @Test
    void statementRowsAreWrittenUnderAHeaderWithQuotesDoubled() throws IOException {
        File file = new File(dir, "rows.csv");

        CsvRow.write(List.of(CsvRow.create(row(new PaymentRow(), "ACH Deposit", "-100")),
                CsvRow.create(row(new TransactionRow(), "12\" Pizza", "5.5")),
                CsvRow.create(row(new InterestChargedRow(), "Interest", "3.63"))), file);

        // "-100" is written as "-100.00" and "5.5" as "5.50", so the scale is fixed on output. The
        // quote in 12" Pizza comes out as "" inside the quoted field.
        assertEquals(List.of("\"date\",\"description\",\"amount\",\"type\"",
                "\"06/02/2023\",\"ACH Deposit\",\"-100.00\",\"PAYMENT\"",
                "\"06/02/2023\",\"12\"\" Pizza\",\"5.50\",\"TRANSACTION\"",
                "\"06/02/2023\",\"Interest\",\"3.63\",\"INTEREST\""), Files.readAllLines(file.toPath()));
    }
}
