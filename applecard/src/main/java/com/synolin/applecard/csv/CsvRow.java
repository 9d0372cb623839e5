/*
 * Flattens payment, purchase and interest statement rows into a simple date, description, amount
 * and type record, and writes a list of them as a CSV file. The create overloads copy the shared
 * StmtRow fields and tag the row kind. write then emits a quoted header followed by one quoted
 * line per row, in list order. Dates use the default date pattern from OfxContextConfiguration and
 * amounts go through AmountUtils.format.
 */
package com.synolin.applecard.csv;

import com.synolin.applecard.ofx.OfxContextConfiguration;
import com.synolin.applecard.stmt.InterestChargedRow;
import com.synolin.applecard.stmt.PaymentRow;
import com.synolin.applecard.stmt.StmtRow;
import com.synolin.applecard.utils.AmountUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * This class generates simple CSV file from {@link StmtRow}s.
 */
public class CsvRow {

    private static final String CSV_SEPARATOR = ",";

    private LocalDate date;
    private String description;
    private BigDecimal amount;
    private CsvRowType type;

    enum CsvRowType {
        PAYMENT, TRANSACTION, INTEREST,
    }

    /**
     * Uses the general date pattern, not the CSV input pattern that AppleCardCsvModel reads with.
     */
    private static final DateTimeFormatter DATETIME_FORMATTER = //
            DateTimeFormatter.ofPattern(OfxContextConfiguration.getDefaultDateTimePattern());

    private static void setFields(StmtRow stmtRow, CsvRow csvRow) {
        csvRow.setDate(stmtRow.getDate());
        csvRow.setDescription(stmtRow.getDescription());
        csvRow.setAmount(stmtRow.getAmount());
    }

    public static CsvRow create(PaymentRow payment) {
        CsvRow row = new CsvRow();
        row.setType(CsvRowType.PAYMENT);
        setFields(payment, row);
        return row;
    }

    /**
     * Overloads are picked from the argument's static type at compile time, so a PaymentRow or
     * InterestChargedRow passed through a StmtRow variable lands here and is tagged TRANSACTION.
     */
    public static CsvRow create(StmtRow transaction) {
        CsvRow row = new CsvRow();
        row.setType(CsvRowType.TRANSACTION);
        setFields(transaction, row);
        return row;
    }

    public static CsvRow create(InterestChargedRow interest) {
        CsvRow row = new CsvRow();
        row.setType(CsvRowType.INTEREST);
        setFields(interest, row);
        return row;
    }

    public static void write(List<CsvRow> csvRows, File destFile) throws IOException {
        // PrintWriter(File) creates the file or truncates an existing one, and println ends each
        // line with the platform line separator.
        try (PrintWriter writer = new PrintWriter(destFile);) {
            writeHeader(writer);
            for (CsvRow csvRow : csvRows) {
                writeRow(csvRow, writer);
            }
        }
    }

    private static void writeHeader(PrintWriter writer) {
        writer.print(wrapQuote("date"));
        writer.print(CSV_SEPARATOR);
        writer.print(wrapQuote("description"));
        writer.print(CSV_SEPARATOR);
        writer.print(wrapQuote("amount"));
        writer.print(CSV_SEPARATOR);
        writer.print(wrapQuote("type"));
        writer.println();
    }

    private static String wrapQuote(String string) {
        string = escapeQuote(string);
        return "\"" + string + "\"";
    }

    /**
     * Doubles every double quote, the usual CSV escape: a value of say "x" becomes say ""x"", and
     * wrapQuote then surrounds it with quotes.
     */
    private static String escapeQuote(String string) {
        StringBuilder sb = new StringBuilder();
        char[] chars = string.toCharArray();
        for (char c : chars) {
            if (c == '"') {
                sb.append('"');
            }
            sb.append(c);
        }
        return sb.toString();

    }

    /**
     * Every field is quoted whatever its content, so commas in a description need no special
     * handling. A null date, description or type fails here with a NullPointerException.
     */
    private static void writeRow(CsvRow csvRow, PrintWriter writer) {
        writer.print(wrapQuote(formatDate(csvRow.getDate())));
        writer.print(CSV_SEPARATOR);
        writer.print(wrapQuote(csvRow.getDescription()));
        writer.print(CSV_SEPARATOR);
        writer.print(wrapQuote(formatAmount(csvRow.getAmount())));
        writer.print(CSV_SEPARATOR);
        writer.print(wrapQuote(csvRow.getType().toString()));
        writer.println();
    }

    private static String formatDate(LocalDate date) {
        return DATETIME_FORMATTER.format(date);
    }

    private static String formatAmount(BigDecimal amount) {
        return AmountUtils.format(amount);
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public CsvRowType getType() {
        return type;
    }

    public void setType(CsvRowType type) {
        this.type = type;
    }
}
