/*
 * Gathers Payments table rows from statement lines passed one by one to the inherited parseLine.
 * It gives AbstractTableParser exact-match tests for the table title and the header, a prefix test
 * for the closing total line, and a readRow that appends each deserialized row to the payments
 * list.
 */
package com.synolin.applecard.stmt;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaymentsTableParser extends AbstractTableParser
{
	private Logger logger = LoggerFactory.getLogger(PaymentsTableParser.class);

	private static final String START_OF_TABLE = "Payments";
	private static final String HEADER = "Date Description Amount";
	private static final String END_OF_TABLE = "Total payments for this ";

	private final List<PaymentRow> payments = new ArrayList<>();

	public PaymentsTableParser(String dateTimePattern)
	{
		super(dateTimePattern);
	}

	public PaymentsTableParser()
	{
		super();
	}

	@Override
	public boolean isStartOfTable(String line)
	{
		return line.compareTo(START_OF_TABLE) == 0;
	}

	@Override
	protected boolean isHeader(String line)
	{
		// The header must match exactly, with single spaces.
		return line.compareTo(HEADER) == 0;
	}

	@Override
	public boolean isEndOfTable(String line)
	{
		// The prefix includes its trailing space, so only lines continuing past "this " end the
		// table.
		return line.startsWith(END_OF_TABLE);
	}

	public List<PaymentRow> getPayments()
	{
		return payments;
	}

	@Override
	protected void readRow(String row)
	{
		// Rows that fail to parse are logged and left out of the list.
		try
		{
			PaymentRow payment = PaymentRow.deserialize(row, getDateFormatter());
			payments.add(payment);
		}
		catch (Exception e)
		{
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
	 * Parses the lines in order into the given parser and returns it.
	 */
	static final PaymentsTableParser parseLines(PaymentsTableParser parser, List<String> lines)
	{
		for (String line : lines)
		{
			parser.parseLine(line);
		}

		return parser;
	}
}
