/*
 * Returns a new parser built with the no-argument constructor; statementDate is ignored.
 */
package com.synolin.applecard.stmt;

import java.time.temporal.TemporalAccessor;

public class InterestChargedTableParserFactory
{
    private InterestChargedTableParserFactory()
    {
    }

    public static InterestChargedTableParser getParser(TemporalAccessor statementDate)
    {
        return new InterestChargedTableParser();
    }
}
