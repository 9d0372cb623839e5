package com.synolin.applecard.stmt;

import java.math.BigDecimal;
import java.util.List;

/**
 * Our data model.
 * 
 *
 */
public interface AppleCardStatementModel {

  /**
   * Get the payment rows.
   * 
   * @return The payment rows.
   */
  List<PaymentRow> getPayments();

  /**
   * Get the transaction rows.
   * 
   * @return The transaction rows.
   */
  List<TransactionRow> getTransactions();

  /**
   * Get the interest charged rows.
   * 
   * @return The interest charged rows.
   */
  List<InterestChargedRow> getInterests();

  /**
   * Get the balance.
   * 
   * @return The balance.
   */
  BigDecimal getBalance();
}
