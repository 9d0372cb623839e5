/*
 * Builds a statement model from Apple Card CSV rows by sorting each row into payments, purchases
 * or interest charges according to its type column. Each row is converted with the matching row
 * class's deserialize method and the model's date formatter. Sorting happens once, inside the
 * constructor, so the lists are complete as soon as the object exists. The static parse entry
 * points read a file or reader through AppleCardCsvRowUtils.parse and hand the resulting rows to
 * the constructor.
 */
package com.synolin.applecard.csv;

import com.synolin.applecard.ofx.OfxContextConfiguration;
import com.synolin.applecard.stmt.AppleCardStatementModel;
import com.synolin.applecard.stmt.InterestChargedRow;
import com.synolin.applecard.stmt.PaymentRow;
import com.synolin.applecard.stmt.TransactionRow;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppleCardCsvModel implements AppleCardStatementModel {
    private Logger logger = LoggerFactory.getLogger(AppleCardCsvModel.class);

    private final List<AppleCardCsvRow> rows;
    private final List<PaymentRow> payments = new ArrayList<>();
    private final List<TransactionRow> transactions = new ArrayList<>();
    private final List<InterestChargedRow> interests = new ArrayList<>();

    private final String dateTimePattern = OfxContextConfiguration.getDefaultCsvDateTimePattern();
    /**
     * Initialised after dateTimePattern because field initialisers run in declaration order; the
     * constructor may replace it.
     */
    private DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(dateTimePattern);

    public AppleCardCsvModel(List<AppleCardCsvRow> rows, DateTimeFormatter dateTimeFormatter) throws IOException {
        this.rows = rows;
        // A null formatter keeps the default built from the configured CSV pattern. The formatter
        // must be settled before parse runs, since every row is converted with it.
        if (dateTimeFormatter != null) {
            this.dateTimeFormatter = dateTimeFormatter;
        }
        parse(this.rows);
    }

    public AppleCardCsvModel(List<AppleCardCsvRow> rows) throws IOException {
        this(rows, null);
    }

    private void parse(List<AppleCardCsvRow> rows) throws IOException {
        for (AppleCardCsvRow row : rows) {
            String type = row.getType();
            if (AppleCardCsvRowUtils.isPaymentType(type)) {
                PaymentRow paymentRow = PaymentRow.deserialize(row, dateTimeFormatter);
                payments.add(paymentRow);
            } else if (AppleCardCsvRowUtils.isTransactionType(type)) {
                TransactionRow transactionRow = TransactionRow.deserialize(row, dateTimeFormatter);
                transactions.add(transactionRow);
            } else if (AppleCardCsvRowUtils.isInterestType(type)) {
                InterestChargedRow interestRow = InterestChargedRow.deserialize(row, dateTimeFormatter);
                interests.add(interestRow);
            } else {
                // Rows whose type matches none of the three checks are logged and dropped; a null
                // type fails in the type checks with a NullPointerException.
                logger.warn("Invalid type={}", type);
            }
        }
    }

    @Override
    public List<PaymentRow> getPayments() {
        // Returns the internal list itself, so changes made by a caller show up in this model.
        return payments;
    }

    @Override
    public List<TransactionRow> getTransactions() {
        return transactions;
    }

    @Override
    public List<InterestChargedRow> getInterests() {
        return interests;
    }

    @Override
    public BigDecimal getBalance() {
        return null;
    }

    public static AppleCardCsvModel parse(File csvFile) throws IOException {
        try (FileReader reader = new FileReader(csvFile)) {
            return parse(reader);
        }
    }

    static AppleCardCsvModel parse(Reader reader) throws IOException {
        List<AppleCardCsvRow> rows = AppleCardCsvRowUtils.parse(reader);
        return new AppleCardCsvModel(rows);
    }

}
