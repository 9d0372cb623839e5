package com.synolin.applecard.stmt;

import java.time.temporal.TemporalAccessor;

/**
 * A factory for creating the appropriate BalanceAsOfParser implementation.
 * 
 *
 */
public class BalanceAsOfParserFactory {

  /**
   * Inhibits creation.
   */
  private BalanceAsOfParserFactory() {
  }

  /**
   * Gets a BalanceAsOfParser depending on the specified statementDate value.
   * 
   * @param statementDate The statement date. This value is used to create the correct
   *        BalanceAsOfParser implementation.
   * @return A BalanceAsOfParser depending on the specified statementDate value.
   */
  public static BalanceAsOfParser getParser(final TemporalAccessor statementDate) {
    // The statement date is ignored, and every date gets the same plain BalanceAsOfParser.
    return new BalanceAsOfParser();
  }
}
