/*
 * Collects the rows of the Interest Charged table from statement lines that are fed one at a time
 * to the inherited parseLine. It supplies AbstractTableParser with its start, header and end tests
 * and a readRow handler that deserializes each data row into the interests list. That list grows
 * across calls and is never cleared. The table has no header line, so stateTransition moves
 * straight from the start state to the header state.
 */
package com.synolin.applecard.stmt;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InterestChargedTableParser extends AbstractTableParser
{
    private Logger logger = LoggerFactory.getLogger(InterestChargedTableParser.class);

    private static final String START_OF_TABLE = "Interest Charged";
    private static final String END_OF_TABLE = "Total interest for this month";

    private final List<InterestChargedRow> interests = new ArrayList<>();

    public InterestChargedTableParser(String dateTimePattern)
    {
        super(dateTimePattern);
    }

    public InterestChargedTableParser()
    {
        super();
    }

    @Override
    public boolean isStartOfTable(String line)
    {
        // Needs an exact, whole-line match, so a title with trailing spaces is not recognised.
        return line.compareTo(START_OF_TABLE) == 0;
    }

    @Override
    protected boolean isHeader(String line)
    {
        // This is always false because there is no header line to match; the header state is
        // reached through stateTransition instead.
        return false;
    }

    @Override
    public boolean isEndOfTable(String line)
    {
        // This is a prefix match, so a closing line followed by the total amount, such as "Total
        // interest for this month 3.63", still ends the table.
        return line.startsWith(END_OF_TABLE);
    }

    public List<InterestChargedRow> getInterests()
    {
        return interests;
    }

    @Override
    protected void readRow(String row)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("row={}", row);
        }

        String tokens[] = row.split(" ");
        // Lines with fewer than three tokens are dropped with a warning before deserialize would
        // throw on them.
        if (tokens.length < 3)
        {
            logger.warn("Invalid interest row={}", row);
            return;
        }

        // Any failure, including a date that will not parse, is logged and the row is skipped; the
        // stack trace is logged only when debug is on.
        try
        {
            InterestChargedRow interest = InterestChargedRow.deserialize(row, getDateFormatter());
            interests.add(interest);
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

    @Override
    protected void stateTransition(State fromState, State toState, String line)
    {
        // The base class handles the transition first, and only then is the state overridden.
        super.stateTransition(fromState, toState, line);

        // this table has no header line, so go straight past it
        if (toState == State.START_OF_TABLE)
        {
            setState(State.HEADER);
        }
    }

    /**
     * Feeds the lines in order to the given parser and returns that same parser, with its rows
     * added to whatever it held before.
     */
    static final InterestChargedTableParser parseLines(InterestChargedTableParser parser, List<String> lines)
    {
        for (String line : lines)
        {
            parser.parseLine(line);
        }

        return parser;
    }
}
