/*
 * Returns a new parser built with the no-argument constructor; the statementDate argument is not
 * used.
 */
package com.synolin.applecard.stmt;

import java.time.temporal.TemporalAccessor;

public class TransactionsTableParserFactory
{
    private TransactionsTableParserFactory()
    {
    }

    public static TransactionsTableParser getParser(TemporalAccessor statementDate)
    {
        return new TransactionsTableParser();
    }
}
