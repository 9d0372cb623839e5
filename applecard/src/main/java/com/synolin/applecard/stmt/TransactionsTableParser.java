/*
 * Gathers Transactions table rows from statement lines fed one by one to the inherited parseLine.
 * It supplies exact-match tests for the title and header and a prefix test for the closing total
 * line. readRow passes the growing transactions list into TransactionRow.deserialize, so each
 * adjustment row can copy the date of the row accepted just before it.
 */
package com.synolin.applecard.stmt;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionsTableParser extends AbstractTableParser
{
    private Logger logger = LoggerFactory.getLogger(TransactionsTableParser.class);

    private static final String START_OF_TABLE = "Transactions";
    private static final String HEADER = "Date Description Daily Cash Amount";
    private static final String END_OF_TABLE = "Total charges, credits and returns";

    private final List<TransactionRow> transactions = new ArrayList<>();

    public TransactionsTableParser(String dateTimePattern)
    {
        super(dateTimePattern);
    }

    public TransactionsTableParser()
    {
        super();
    }

    @Override
    protected boolean isStartOfTable(String line)
    {
        return line.compareTo(START_OF_TABLE) == 0;
    }

    @Override
    protected boolean isHeader(String line)
    {
        return line.compareTo(HEADER) == 0;
    }

    @Override
    public boolean isEndOfTable(String line)
    {
        // This is a prefix match, so the totals that follow on the same line do not matter.
        return line.startsWith(END_OF_TABLE);
    }

    public List<TransactionRow> getTransactions()
    {
        return transactions;
    }

    @Override
    protected void readRow(String row)
    {
        try
        {
            // The row is added only after deserialize returns, so an adjustment line borrows the
            // date of the previous accepted row, not its own.
            TransactionRow transaction = TransactionRow.deserialize(row, transactions, getDateFormatter());
            logger.info("GOOD transaction row={}", row);
            transactions.add(transaction);
        }
        catch (Exception e)
        {
            // Rejected rows, including an adjustment row with no earlier row, are logged and left
            // out.
            logger.info("BAD transaction row={}", row);
            if (logger.isDebugEnabled())
            {
                logger.warn(e.getMessage(), e);
            }
            else
            {
                logger.warn(e.getMessage());
            }
        }
    }

    /**
     * Feeds the lines in order into the given parser and returns it.
     */
    static final TransactionsTableParser parseLines(TransactionsTableParser parser, List<String> lines)
    {
        for (String line : lines)
        {
            parser.parseLine(line);
        }

        return parser;
    }
}
