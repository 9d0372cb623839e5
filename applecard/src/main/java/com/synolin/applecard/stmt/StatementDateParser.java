/*
 * Finds the statement closing date on the third line of a statement. Each call to parseLine reads
 * the line number that parseLines or the caller set beforehand. A line of the form "start — end"
 * is split, and its end part is parsed into date; any other line leaves date unchanged.
 */
package com.synolin.applecard.stmt;

import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatementDateParser extends AbstractTextParser
{
	private static final Logger logger = LoggerFactory.getLogger(StatementDateParser.class);

	/**
	 * Splits around a space, an em dash and a space; both sides are greedy captures.
	 */
	private Pattern pattern = Pattern.compile("(.*) — (.*)");

	private TemporalAccessor date;

	public StatementDateParser()
	{

	}

	public StatementDateParser(List<String> lines)
	{
		this();

		// Parses the lines immediately, numbering them from 1, so getDate is ready once
		// construction ends.
		parseLines(this, lines);
	}

	@Override
	public void parseLine(String line)
	{
		int lineNumber = getLineNumber();
		if (logger.isDebugEnabled())
		{
			logger.debug("{} {}", lineNumber, line);
		}

		// Look at line#3 for date such as:
		// Mar 21 — Apr 20, 2019
		if (lineNumber == 3)
		{
			logger.info("line={}", line);
			Matcher matcher = pattern.matcher(line);
			if (matcher.matches())
			{
				if (matcher.groupCount() != 2)
				{
					logger.error("Bad StatementDateParser line={}", line);
					return;
				}
				String dateStr = matcher.group(2);
				logger.info("date={}", dateStr);

				// For "Mar 21 — Apr 20, 2019", group 2 is "Apr 20, 2019", which fits "MMM dd,
				// yyyy" with US month names.
				DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);
				// A non-matching end part throws an unchecked DateTimeParseException. The result
				// is a TemporalAccessor, not a LocalDate.
				date = dateFormatter.parse(dateStr);
			}
		}
	}

	/**
	 * @return the statement date, or null if no statement date line has been parsed
	 */
	public TemporalAccessor getDate()
	{
		return date;
	}

	public void setDate(TemporalAccessor date)
	{
		this.date = date;
	}

	private static final StatementDateParser parseLines(StatementDateParser parser, List<String> lines)
	{
		int lineNumber = 0;
		for (String line : lines)
		{
			lineNumber++;
			parser.setLineNumber(lineNumber);
			parser.parseLine(line);
		}

		return parser;
	}
}
