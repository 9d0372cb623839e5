/*
 * Passes each transactions-table row, together with the list built so far and the date formatter,
 * to TransactionRow.deserialize and adds the result to that list. Any exception is logged and the
 * row is dropped.
 */
package com.synolin.applecard.misc;

import com.synolin.applecard.stmt.TransactionRow;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokensTransactionsParserParser extends AbstractTransactionsParser {
    private Logger logger = LoggerFactory.getLogger(RegexTransactionsParserParser.class);

    public TokensTransactionsParserParser() throws IOException {
        super();
    }

    @Override
    protected void parseTransactionsTableRow(String row) {
        try {
            TransactionRow transaction = TransactionRow.deserialize(row, this.getTransactions(), this.getDateFormatter());
            this.getTransactions().add(transaction);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
    }

}
