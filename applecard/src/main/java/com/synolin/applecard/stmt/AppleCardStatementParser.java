package com.synolin.applecard.stmt;

import com.synolin.applecard.pdf.PdfLinesParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A statement parser -- derived from the generic PdfLinesParser. Only need to implement parse each
 * line for indices. The rest probably can be generic.
 * 
 *
 */
public class AppleCardStatementParser extends PdfLinesParser implements AppleCardStatementModel {
  private Logger logger = LoggerFactory.getLogger(AppleCardStatementParser.class);

  /**
   * These are indexes into getLines(), with -1 meaning the marker was not seen. A start holds the
   * index of its own line, and an end holds one past its line, so the sublist includes both marker
   * lines.
   */
  private int startOfPayments = -1;
  private int endOfPayments = -1;

  private int startOfTransactions = -1;
  private int endOfTransactions = -1;

  private int startOfInterestCharged = -1;
  private int endOfInterestCharged = -1;

  private PaymentsTableParser paymentsTableParser;
  private TransactionsTableParser transactionsTableParser;
  private InterestChargedTableParser interestChargedTableParser;

  private BalanceAsOfParser balanceAsOfParser;

  private StatementDateParser statementDateParser;
  private TemporalAccessor statementDate;

  /**
   * Default constructor.
   */
  public AppleCardStatementParser() {
    super();
  }

  @Override
  protected void parseDocument(PDDocument doc) throws IOException {
    // The indexes are reset before parsing so a reused parser does not carry ranges over from an
    // earlier document.
    initIndexes();
    // With a null document the sub-parsers are still created below, over an empty line list.
    if (doc != null) {
      super.parseDocument(doc);
    }
    // This has to run after every line has been collected, because the ranges and the statement
    // date come from the full list.
    initParsers();
    logSummary();
  }

  private void logSummary() {
    final List<PaymentRow> payments = getPayments();
    logger.info("payments={}", payments.size());
    logger.info("paymentsTotal={}", getPaymentsTotal());

    final List<TransactionRow> transactions = getTransactions();
    logger.info("transactions={}", transactions.size());
    logger.info("transactionsTotal={}", getTransactionsTotal());

    final List<InterestChargedRow> interests = getInterests();
    logger.info("interests={}", interests.size());
    logger.info("interestsTotal={}", getInterestsTotal());
  }

  private void initParsers() {
    // The statement date is parsed first because each factory chooses its parser from it.
    statementDateParser = createStatementDateParser(getLines());
    statementDate = statementDateParser.getDate();

    paymentsTableParser = createPaymentsTableParser(getPaymentLines(), statementDate);

    transactionsTableParser = createTransactionsTableParser(getTransactionLines(), statementDate);

    interestChargedTableParser = createInterestChargedTableParser(getInterestLines(), statementDate);

    balanceAsOfParser = createBalanceAsOfParser(getLines(), statementDate);
  }

  /**
   * Factory method: Create the StatementDateParser.
   * 
   * @param lines The lines.
   * @return The StatementDateParser.
   */
  protected StatementDateParser createStatementDateParser(final List<String> lines) {
    return new StatementDateParser(lines);
  }

  /**
   * Factory method: Create the PaymentsTableParser.
   * 
   * @param lines         The statement lines.
   * @param statementDate The statement date.
   * @return The PaymentsTableParser.
   */
  protected PaymentsTableParser createPaymentsTableParser(final List<String> lines,
      TemporalAccessor statementDate) {
    final PaymentsTableParser parser = PaymentsTableParserFactory.getParser(statementDate);
    PaymentsTableParser.parseLines(parser, lines);
    return parser;
  }

  /**
   * Factory method: Create the TransactionsTableParser.
   * 
   * @param lines         The statement lines.
   * @param statementDate The statement date.
   * @return The TransactionsTableParser.
   */
  protected TransactionsTableParser createTransactionsTableParser(final List<String> lines,
      TemporalAccessor statementDate) {
    final TransactionsTableParser parser = TransactionsTableParserFactory.getParser(statementDate);
    TransactionsTableParser.parseLines(parser, lines);
    return parser;
  }

  /**
   * Factory method: Create the InterestChargedTableParser.
   * 
   * @param lines         The statement lines.
   * @param statementDate The statement date.
   * @return The InterestChargedTableParser.
   */
  protected InterestChargedTableParser createInterestChargedTableParser(final List<String> lines,
      TemporalAccessor statementDate) {
    final InterestChargedTableParser parser =
        InterestChargedTableParserFactory.getParser(statementDate);
    InterestChargedTableParser.parseLines(parser, lines);
    return parser;
  }

  /**
   * Factory method: Create the BalanceAsOfParser.
   * 
   * @param lines         The statement lines.
   * @param statementDate The statement date.
   * @return The BalanceAsOfParser.
   */
  protected BalanceAsOfParser createBalanceAsOfParser(final List<String> lines,
      TemporalAccessor statementDate) {
    final BalanceAsOfParser parser = BalanceAsOfParserFactory.getParser(statementDate);
    BalanceAsOfParser.parseLines(parser, lines);
    return parser;
  }

  private void initIndexes() {
    this.startOfPayments = -1;
    this.endOfPayments = -1;

    this.startOfTransactions = -1;
    this.endOfTransactions = -1;

    this.startOfInterestCharged = -1;
    this.endOfInterestCharged = -1;
  }

  @Override
  protected void parseLine(String line) {
    // super.parseLine appends the line first, so getLines().size() - 1 is the index of this line.
    super.parseLine(line);

    // Fresh parsers are built per line and used only for their marker tests; nothing they hold
    // survives past this call.
    final PaymentsTableParser paymentsTableParser = new PaymentsTableParser();
    final TransactionsTableParser transactionsTableParser = new TransactionsTableParser();
    final InterestChargedTableParser interestChargedTableParser = new InterestChargedTableParser();

    //
    // payments
    //
    if (paymentsTableParser.isStartOfTable(line)) {
      // Only the first start marker is kept, so a table repeated across pages keeps its earliest
      // start.
      if (this.startOfPayments < 0) {
        this.startOfPayments = (getLines().size() - 1);
      }
      if (logger.isDebugEnabled()) {
        logger.debug("startOfPayments={}, line={}", this.startOfPayments, line);
      }
    }

    if (paymentsTableParser.isEndOfTable(line)) {
      // Each later end marker overwrites this one, so the last end line wins. For example, an end
      // line at index 40 gives 41, so subList still includes it.
      this.endOfPayments = getLines().size();
      if (logger.isDebugEnabled()) {
        logger.debug("endOfPayments={}, line={}", this.endOfPayments, line);
      }
    }

    //
    // transactions
    //
    if (transactionsTableParser.isStartOfTable(line)) {
      if (this.startOfTransactions < 0) {
        this.startOfTransactions = (getLines().size() - 1);
      }
      if (logger.isDebugEnabled()) {
        logger.debug("startOfTransactions={}, line={}", this.startOfTransactions, line);
      }
    }

    if (transactionsTableParser.isEndOfTable(line)) {
      this.endOfTransactions = getLines().size();
      if (logger.isDebugEnabled()) {
        logger.debug("endOfTransactions={}, line={}", this.endOfTransactions, line);
      }
    }

    //
    // interest charged
    //
    if (interestChargedTableParser.isStartOfTable(line)) {
      if (this.startOfInterestCharged < 0) {
        this.startOfInterestCharged = (getLines().size() - 1);
      }
      if (logger.isDebugEnabled()) {
        logger.debug("startOfInterestCharged={}, line={}", this.startOfInterestCharged, line);
      }
    }

    if (interestChargedTableParser.isEndOfTable(line)) {
      this.endOfInterestCharged = getLines().size();
      if (logger.isDebugEnabled()) {
        logger.debug("endOfInterestCharged={}, line={}", this.endOfInterestCharged, line);
      }
    }
  }

  /**
   * Get the payment lines -- part of the statement lines that pertain to payments.
   * 
   * @return The payment lines -- part of the statement lines that pertain to payments.
   */
  public List<String> getPaymentLines() {
    final String label = "PAYMENTS";
    final int fromIndex = this.startOfPayments;
    final int toIndex = this.endOfPayments;
    return getSubList(label, fromIndex, toIndex);
  }

  /**
   * Get the transaction lines -- part of the statement lines that pertain to transaction.
   * 
   * @return The transaction lines -- part of the statement lines that pertain to transaction.
   */
  public List<String> getTransactionLines() {
    final String label = "TRANSACTIONS";

    final int fromIndex = this.startOfTransactions;
    final int toIndex = this.endOfTransactions;
    return getSubList(label, fromIndex, toIndex);
  }

  /**
   * Get the interest lines -- part of the statement lines that pertain to interest charged.
   * 
   * @return The interest lines -- part of the statement lines that pertain to interest charged.
   */
  public List<String> getInterestLines() {
    final String label = "INTERESTS";

    final int fromIndex = this.startOfInterestCharged;
    final int toIndex = this.endOfInterestCharged;
    return getSubList(label, fromIndex, toIndex);
  }

  /**
   * An invalid range yields a new empty list rather than an exception; a valid one returns a view
   * backed by getLines().
   */
  private List<String> getSubList(final String label, final int fromIndex, final int toIndex) {
    final List<String> lines = getLines();
    if (!isValidRange(fromIndex, toIndex, lines.size())) {
      logger.warn(label + " - Invalid fromIndex={}, toIndex={}", fromIndex, toIndex);
      return new ArrayList<>();
    }

    return lines.subList(fromIndex, toIndex);
  }

  /**
   * Verifies the specified range values.
   * 
   * @param fromIndex The specified range fromIndex value.
   * @param toIndex   The specified range toIndex value.
   * @param maxSize   The maximum size.
   * @return <code>true</code> if the range is valid, otherwise <code>false</code>.
   */
  private static final boolean isValidRange(final int fromIndex, final int toIndex,
      final int maxSize) {
    if (fromIndex >= 0 && toIndex > 0 && fromIndex < maxSize && toIndex <= maxSize
        && fromIndex <= toIndex) {
      return true;
    }
    return false;
  }

  /**
   * These getters need parseDocument to have run first, since the table parsers are only assigned
   * in initParsers.
   */
  @Override
  public List<PaymentRow> getPayments() {
    return paymentsTableParser.getPayments();
  }

  @Override
  public List<TransactionRow> getTransactions() {
    return transactionsTableParser.getTransactions();
  }

  @Override
  public List<InterestChargedRow> getInterests() {
    return interestChargedTableParser.getInterests();
  }

  /**
   * Get the total amount of all payment rows. This value comes from the total line within the
   * payment table.
   * 
   * @return The total amount of all payment rows.
   */
  public BigDecimal getPaymentsTotal() {
    return paymentsTableParser.getTotal();
  }

  /**
   * Get the total amount of all transaction rows. This value comes from the total line within the
   * table.
   * 
   * @return The total amount of all transaction rows.
   */
  public BigDecimal getTransactionsTotal() {
    return transactionsTableParser.getTotal();
  }

  /**
   * Get the total amount of all interest charged rows. This value comes from the total line within
   * the table.
   * 
   * @return The total amount of all interest charged rows.
   */
  public BigDecimal getInterestsTotal() {
    return interestChargedTableParser.getTotal();
  }

  /**
   * Get the balance date -- the date after "as of", just before the word "Payment".
   * 
   * @return The balance date.
   */
  public String getBalanceDate() {
    // The date is returned as the raw matched text and is never parsed.
    return balanceAsOfParser.getBalanceDate();
  }

  /**
   * Get the balance at the balance date.
   * 
   * @return The balance at the balance date.
   */
  @Override
  public BigDecimal getBalance() {
    return balanceAsOfParser.getBalance();
  }
}
