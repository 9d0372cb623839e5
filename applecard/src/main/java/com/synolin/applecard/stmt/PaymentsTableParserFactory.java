/*
 * Returns a new parser from its no-argument constructor; statementDate is ignored.
 */
package com.synolin.applecard.stmt;

import java.time.temporal.TemporalAccessor;

public class PaymentsTableParserFactory
{
	private PaymentsTableParserFactory()
	{
	}

	public static PaymentsTableParser getParser(TemporalAccessor statementDate)
	{
		return new PaymentsTableParser();
	}
}
