/*
 * Turns each transactions-table row into a TransactionRow by matching it against one regular
 * expression whose five groups feed the inherited deserialize helper. Rows that do not match are
 * logged and skipped. Failures while deserializing are logged and drop only that row, so parsing
 * continues with the rest of the table.
 */
package com.synolin.applecard.misc;

import com.synolin.applecard.ofx.OfxContextConfiguration;
import com.synolin.applecard.stmt.TransactionRow;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegexTransactionsParserParser extends AbstractTransactionsParser {
    private Logger logger = LoggerFactory.getLogger(RegexTransactionsParserParser.class);

    /**
     * Because matches() must cover the whole row, the last three space-separated tokens have to
     * fit groups 3 to 5, and the greedy description group takes everything between the date and
     * those tokens. Group 3 allows only digits, dots and percent signs, while groups 4 and 5 also
     * allow dollar signs and commas.
     */
    private final Pattern pattern;

    public RegexTransactionsParserParser(String dateTimePattern) throws IOException {
        super(dateTimePattern);
        /*
         * Example line:
         *
         * 05/01/2023 STATE OF TEXAS 0.0001874% $12.74 $2,550.00 $0.48
         *
         */
        // group(1): date field
        // group(2): description field
        // group(3): dailyPercentage field
        // group(4): dailyAmount field
        // group(5): amount field
        pattern = Pattern
                // format: MM/dd/yyyy
                // e.g. '05/01/2023'
                .compile("^(\\p{Digit}+/\\p{Digit}+/\\p{Digit}+) (.*) ([\\p{Digit}.%]+) ([\\p{Digit}$.,]+) ([\\p{Digit}$.,]+)");
    }

    public RegexTransactionsParserParser() throws IOException {
        this(OfxContextConfiguration.getDefaultDateTimePattern());
    }

    @Override
    protected void parseTransactionsTableRow(String row) {
        if (logger.isDebugEnabled()) {
            logger.debug("row={}", row);
        }
        // add the matched transaction to the transactions list
        Matcher matcher = pattern.matcher(row);
        // matches() needs the entire row to fit the pattern, not just a leading part of it.
        if (!matcher.matches()) {
            logger.warn("Invalid transaction row={}", row);
            return;
        }
        int groupCount = matcher.groupCount();
        if (logger.isDebugEnabled()) {
            logger.debug("groupCount={}", groupCount);
        }
        if (groupCount != 5) {
            logger.warn("Invalid transaction row={}", row);
            return;
        }
        // A date that does not fit the formatter makes deserialize throw a DateTimeParseException.
        // It is caught here, so that row is left out of the list and the next row is still parsed.
        try {
            TransactionRow transaction = deserialize(matcher, this.getDateFormatter());
            this.getTransactions().add(transaction);
        } catch (RuntimeException e) {
            logger.warn(e.getMessage(), e);
        }
    }

}
