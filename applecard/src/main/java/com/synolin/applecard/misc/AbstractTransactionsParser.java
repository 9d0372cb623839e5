/*
 * Collects statement transactions from PDF text by tracking whether the current line lies inside
 * the transactions table. parse starts a fresh transaction list and hands off to the base PDF
 * parser, and parseDocument clears the in-table flag for each document. For each line, parseLine
 * turns the flag on at a line that begins with the table header text and off at the totals line.
 * Every line seen while the flag is on, other than the header line itself, goes to
 * parseTransactionsTableRow, which subclasses implement by appending to the list from
 * getTransactions. The static deserialize helper turns a five-group regex match into a
 * TransactionRow using the formatter built in the constructor.
 */
package com.synolin.applecard.misc;

import com.synolin.applecard.ofx.OfxContextConfiguration;
import com.synolin.applecard.pdf.AbstractPdfParser;
import com.synolin.applecard.stmt.TransactionRow;
import com.synolin.applecard.utils.AmountUtils;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTransactionsParser extends AbstractPdfParser {
    private static final Logger logger = LoggerFactory.getLogger(AbstractTransactionsParser.class);

    private static final String START_OF_TABLE_PREFIX = "Date Description Daily Cash Amount";

    private static final String END_OF_TABLE_PREFIX = "Total charges, credits and returns";

    /**
     * True between a header line and the next footer line; rows are handed to subclasses only
     * while it is set.
     */
    private boolean inTransactionsTable;

    /**
     * Holds the most recent header line seen; it is replaced each time the table header appears
     * again.
     */
    private String header;

    private List<TransactionRow> transactions;

    /**
     * The constructor always overwrites this default with its argument before the formatter is
     * built.
     */
    private String dateTimePattern = OfxContextConfiguration.getDefaultDateTimePattern();

    private final DateTimeFormatter dateFormatter;

    public AbstractTransactionsParser(String dateTimePattern) throws IOException {
        super();
        setDateTimePattern(dateTimePattern);
        // The formatter is built once here, so calling setDateTimePattern later does not change
        // how row dates are parsed.
        this.dateFormatter = DateTimeFormatter.ofPattern(getDateTimePattern());
    }

    public AbstractTransactionsParser() throws IOException {
        this(OfxContextConfiguration.getDefaultDateTimePattern());
    }

    @Override
    public void parse(InputStream stream) throws IOException {
        // A new list per parse call keeps rows from an earlier stream out of the result; before
        // the first parse, getTransactions returns null.
        setTransactions(new ArrayList<>());
        super.parse(stream);
    }

    @Override
    protected void parseDocument(PDDocument doc) throws IOException {
        // reset the table state at the start of each document
        this.setInTransactionsTable(false);
        super.parseDocument(doc);
    }

    @Override
    protected void parseLine(String line) {
        // FIXME better to have a state machine using token
        if (isTransactionsTableHeader(line)) {
            this.setInTransactionsTable(true);
        } else if (isTransactionsTableFooter(line)) {
            this.setInTransactionsTable(false);
        }

        if (this.isInTransactionsTable()) {
            // The header line is stored rather than parsed, because the flag was just set by this
            // same line.
            if (isTransactionsTableHeader(line)) {
                this.header = line;
            } else {
                parseTransactionsTableRow(line);
            }
        }
    }

    protected abstract void parseTransactionsTableRow(String row);

    private boolean isTransactionsTableFooter(String line) {
        return line.startsWith(END_OF_TABLE_PREFIX);
    }

    private boolean isTransactionsTableHeader(String line) {
        return line.startsWith(START_OF_TABLE_PREFIX);
    }

    public List<TransactionRow> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<TransactionRow> transactions) {
        this.transactions = transactions;
    }

    protected DateTimeFormatter getDateFormatter() {
        return dateFormatter;
    }

    String getDateTimePattern() {
        return dateTimePattern;
    }

    void setDateTimePattern(String dateTimePattern) {
        this.dateTimePattern = dateTimePattern;
    }

    /**
     * Expects the match groups in the order date, description, daily percentage, daily amount and
     * amount. LocalDate.parse throws a DateTimeParseException when the date text does not fit the
     * formatter, and the exception is not caught here.
     */
    final static TransactionRow deserialize(Matcher matcher, DateTimeFormatter dateFormatter) {
        String date = matcher.group(1);
        String description = matcher.group(2);
        String dailyPercentage = matcher.group(3);
        String dailyAmount = matcher.group(4);
        String amount = matcher.group(5);
        if (logger.isDebugEnabled()) {
            logger.debug("date={}", date);
            logger.debug("description={}", description);
            logger.debug("dailyPercentage={}", dailyPercentage);
            logger.debug("dailyAmount={}", dailyAmount);
            logger.debug("amount={}", amount);
        }

        TransactionRow transaction = new TransactionRow();
        transaction.setDate(LocalDate.parse(date, dateFormatter));
        transaction.setDescription(description);
        transaction.setDailyPercentage(AmountUtils.convertToBigDecimal(dailyPercentage));
        transaction.setDailyAmount(AmountUtils.convertToBigDecimal(dailyAmount));
        transaction.setAmount(AmountUtils.convertToBigDecimal(amount));
        return transaction;
    }

    private static ZonedDateTime toOfxDate(String date, DateTimeFormatter dateFormatter) {
        LocalDate localDate = LocalDate.parse(date, dateFormatter);
        ZonedDateTime zonedDateTime = localDate.atStartOfDay(ZoneId.of("UTC"));
        zonedDateTime = zonedDateTime.withHour(12).withMinute(0);
        return zonedDateTime;
    }

    boolean isInTransactionsTable() {
        return inTransactionsTable;
    }

    void setInTransactionsTable(boolean inTransactionsTable) {
        this.inTransactionsTable = inTransactionsTable;
    }

}
