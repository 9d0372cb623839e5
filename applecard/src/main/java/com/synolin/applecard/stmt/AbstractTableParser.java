package com.synolin.applecard.stmt;

import com.synolin.applecard.ofx.OfxContextConfiguration;
import com.synolin.applecard.utils.AmountUtils;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A table parser. Derived class should provide implementation for methods isStartOfTable(line),
 * isHeader(line), readRow(line), isEndOfTable(line)
 * 
 *
 */
public abstract class AbstractTableParser extends AbstractTextParser {
  /** A logger. */
  private Logger logger = LoggerFactory.getLogger(AbstractTableParser.class);

  /**
   * Possible states.
   *
   */
  enum State {
    /** The initial state we are not sure where we are :) */
    UNKNOWN,

    /** Start of the table. */
    START_OF_TABLE,

    /** Table header -- column labels. */
    HEADER,

    /** The row content. */
    ROWS,

    /** End of the table. */
    END_OF_TABLE
  };

  /** Our current state. */
  private State state = State.UNKNOWN;

  /**
   * The pattern is kept so getDateTimePattern can return it; the formatter is built from it once,
   * in the constructor.
   */
  private final String dateTimePattern;
  private final DateTimeFormatter dateFormatter;

  private BigDecimal total;

  /**
   * Configured constructor.
   * 
   * @param dateTimePattern The date time pattern.
   */
  public AbstractTableParser(final String dateTimePattern) {
    super();
    this.dateTimePattern = dateTimePattern;
    // DateTimeFormatter.ofPattern rejects an invalid pattern with IllegalArgumentException, so a
    // bad pattern fails at construction.
    this.dateFormatter = DateTimeFormatter.ofPattern(getDateTimePattern());
  }

  /**
   * Default constructor.
   */
  public AbstractTableParser() {
    this(OfxContextConfiguration.getDefaultDateTimePattern());
  }

  /**
   * Get the date time pattern.
   * 
   * @return The data time pattern.
   */
  protected String getDateTimePattern() {
    return this.dateTimePattern;
  }

  /**
   * Get the date time formatter.
   * 
   * @return The date time formatter.
   */
  protected DateTimeFormatter getDateFormatter() {
    return this.dateFormatter;
  }

  /**
   * Get the current state.
   * 
   * @return The current state.
   */
  protected State getState() {
    return this.state;
  }

  /**
   * Set the current state.
   * 
   * @param state The current state.
   */
  protected void setState(State state) {
    this.state = state;
  }

  /**
   * State transition.
   * 
   * @param fromState From the specified state.
   * @param toState   To the specified state.
   * @param line      The line being parsed.
   */
  protected void stateTransition(final State fromState, final State toState, final String line) {
    if (logger.isDebugEnabled()) {
      logger.info("STATE - from={}, to={}, line={}", fromState, toState, line);
    }
    // This runs after every line, so a second end line while already in END_OF_TABLE re-reads the
    // total; the last end line seen wins.
    switch (toState) {
      case END_OF_TABLE:
        //
        // end of the table
        // hack to extract the total: the last token of the total line
        //
        final String[] tokens = line.split(" ");
        final String amountStr = tokens[tokens.length - 1];
        if (logger.isDebugEnabled()) {
          logger.debug("amountStr={}", amountStr);
        }
        // An empty last token, as from an empty line, leaves the previously read total unchanged.
        if (!StringUtils.isEmpty(amountStr)) {
          setTotal(AmountUtils.convertToBigDecimal(amountStr));
          if (logger.isDebugEnabled()) {
            logger.debug("total={}", getTotal());
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * From UNKNOWN only a start line is the expected step; header or end lines are accepted but
   * logged as out of order, and any other line is ignored.
   */
  protected void stateUnknown(final String line) {
    // Markers are tested in the order start, header, end, so a line matching several takes the
    // first match.
    if (isStartOfTable(line)) {
      setState(State.START_OF_TABLE);
      return;
    }
    if (isHeader(line)) {
      warnBadState(getState(), line);
      setState(State.HEADER);
      return;
    }

    if (isEndOfTable(line)) {
      warnBadState(getState(), line);
      setState(State.END_OF_TABLE);
      return;
    }
  }

  /**
   * Warn about the bad state.
   * 
   * @param state The state value.
   * @param line  The line being parsed.
   */
  protected void warnBadState(final State state, final String line) {
    logger.warn("BAD_STATE, From state={}, see line={}", state, line);
  }

  /**
   * From START_OF_TABLE only a header is expected; lines that match no marker are ignored and the
   * state stays put.
   */
  protected void stateStartOfTable(final String line) {
    if (isStartOfTable(line)) {
      warnBadState(getState(), line);
      setState(State.START_OF_TABLE);
      return;
    }

    if (isHeader(line)) {
      setState(State.HEADER);
      return;
    }

    if (isEndOfTable(line)) {
      warnBadState(getState(), line);
      setState(State.END_OF_TABLE);
      return;
    }
  }

  protected void stateHeader(final String line) {
    if (isStartOfTable(line)) {
      warnBadState(getState(), line);
      setState(State.START_OF_TABLE);
      return;
    }
    if (isHeader(line)) {
      warnBadState(getState(), line);
      setState(State.HEADER);
      return;
    }

    if (isEndOfTable(line)) {
      warnBadState(getState(), line);
      setState(State.END_OF_TABLE);
      return;
    }

    //
    // the rest are considered rows
    //
    setState(State.ROWS);
    // The first unmarked line after the header both enters ROWS and is read as a row, so it is not
    // dropped.
    readRow(line);
  }

  protected void stateRows(final String line) {
    if (isStartOfTable(line)) {
      warnBadState(getState(), line);
      setState(State.START_OF_TABLE);
      return;
    }
    if (isHeader(line)) {
      warnBadState(getState(), line);
      setState(State.HEADER);
      return;
    }

    // Reaching the end from ROWS is the normal exit and is the only end transition without a
    // warning.
    final boolean endOfTable = isEndOfTable(line);
    if (endOfTable) {
      setState(State.END_OF_TABLE);
      return;
    }
    readRow(line);
  }

  /**
   * Read a row (the specified line) -- derived class should provide an implementation.
   * 
   * @param line The specified line.
   */
  protected abstract void readRow(final String line);

  protected void stateEndOfTable(final String line) {
    if (isStartOfTable(line)) {
      warnBadState(getState(), line);
      setState(State.START_OF_TABLE);
      return;
    }
    if (isHeader(line)) {
      warnBadState(getState(), line);
      setState(State.HEADER);
      return;
    }

    if (isEndOfTable(line)) {
      setState(State.END_OF_TABLE);
      return;
    }

    // Any unmarked line after the end returns to UNKNOWN, so later rows are not read until a new
    // start or header line appears.
    setState(State.UNKNOWN);
  }

  /**
   * Determines if the specified line indicates the end of the table.
   * 
   * @param line The specified line.
   * @return <code>true</code> if it is end of table, otherwise <code>false</code>.
   */
  protected abstract boolean isEndOfTable(final String line);

  protected abstract boolean isHeader(final String line);

  /**
   * Determines if the specified line indicates the start of the table.
   * 
   * @param line The specified line.
   * @return <code>true</code> if it is start of table, otherwise <code>false</code>.
   */
  protected abstract boolean isStartOfTable(final String line);

  public BigDecimal getTotal() {
    return total;
  }

  void setTotal(BigDecimal total) {
    this.total = total;
  }

  @Override
  public void parseLine(String line) {
    if (logger.isDebugEnabled()) {
      logger.debug("line={}", line);
    }

    // The state before dispatch is captured so stateTransition sees both sides of the change.
    final State fromState = getState();

    switch (getState()) {
      case END_OF_TABLE:
        stateEndOfTable(line);
        break;
      case UNKNOWN:
        stateUnknown(line);
        break;
      case START_OF_TABLE:
        stateStartOfTable(line);
        break;
      case HEADER:
        stateHeader(line);
        break;
      case ROWS:
        stateRows(line);
        break;
      default:
        break;
    }

    final State toState = getState();
    stateTransition(fromState, toState, line);
  }

}
