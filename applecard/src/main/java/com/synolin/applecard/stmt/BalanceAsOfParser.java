package com.synolin.applecard.stmt;

import com.synolin.applecard.utils.AmountUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parse and return the balance and as of.
 * 
 *
 */
public class BalanceAsOfParser extends AbstractTextParser {
  private static final Logger logger = LoggerFactory.getLogger(BalanceAsOfParser.class);

  private Pattern pattern;

  private int balanceLineNumber = -1;

  private String balanceDate = null;
  private BigDecimal balance;

  /**
   * Default constructor.
   */
  public BalanceAsOfParser() {
    // Group 2 is the text between "as of " and " Payment due"; for example, "X as of D Payment Due
    // Y" gives "D". Because the first group is greedy, the last "as of" on the line is used.
    final String patternString = "(.*)as of (.*) Payment [Dd]ue (.*)";
    this.pattern = Pattern.compile(patternString);
  }

  @Override
  public void parseLine(String line) {
    final Matcher matcher = pattern.matcher(line);
    if (matcher.matches()) {
      if (matcher.groupCount() != 3) {
        logger.error("Bad BalanceAsOf line={}", line);
        return;
      }
      // the balance amount is on the line following the "as of" line
      this.balanceLineNumber = (getLineNumber() + 1);
      this.balanceDate = matcher.group(2);

    }

    // On the line after a match, the first space-separated token becomes the balance. A later
    // matching line moves both the date and the target line.
    if (this.balanceLineNumber == getLineNumber()) {
      if (logger.isDebugEnabled()) {
        logger.debug("balanceLine={}", line);
      }
      final String[] tokens = line.split(" ");

      this.balance = AmountUtils.convertToBigDecimal(tokens[0]);
    }
  }

  /**
   * Get the balance date. This value is derived from the "as of " line. It appears right after
   * "as of" and before the word "Payment".
   * 
   * @return The balance date.
   */
  public String getBalanceDate() {
    return this.balanceDate;
  }

  /**
   * Set the balance date.
   * 
   * @param balanceDate The balance date.
   */
  public void setBalanceDate(String balanceDate) {
    this.balanceDate = balanceDate;
  }

  /**
   * Get the balance as of the balance date. This value is the first number in the line following
   * the "as of " line.
   * 
   * @return The balance as of the balance date.
   */
  public BigDecimal getBalance() {
    return balance;
  }

  /**
   * Set the balance as of the balance date.
   * 
   * @param balance The balance as of the balance date.
   */
  public void setBalance(BigDecimal balance) {
    this.balance = balance;
  }

  /**
   * Parse the balance as of values based on the specified lines.
   * 
   * @param parser The BalanceAsOfParser to use for parsing.
   * @param lines  The specified lines.
   * @return The BalanceAsOfParser.
   */
  static final BalanceAsOfParser parseLines(final BalanceAsOfParser parser,
      final List<String> lines) {
    // Line numbers are set here, not by parse(), so they run from 1 to n over the given list and
    // line up with balanceLineNumber.
    parser.setLineNumber(0);
    for (String line : lines) {
      parser.setLineNumber(parser.getLineNumber() + 1);
      parser.parseLine(line);
    }
    return parser;
  }

}
