/*
 * Checks the sign of each parsed row amount and only logs warnings, never throwing or changing the
 * model. Payments should be negative, while transactions and interest charges should be positive.
 * Zero amounts pass every check.
 */
package com.synolin.applecard.stmt;

import com.synolin.applecard.utils.AmountUtils;

import java.math.BigDecimal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities for checking our data model.
 * 
 *
 */
public class AppleCardStatementModelUtils {
  /** A logger. */
  private static final Logger LOGGER = LoggerFactory.getLogger(AppleCardStatementModelUtils.class);

  /**
   * Inhibit instantiation.
   */
  private AppleCardStatementModelUtils() {
  }

  /**
   * Check the consistency rules of the specified data model.
   * 
   * @param model The specified data model.
   */
  public static void check(final AppleCardStatementModel model) {
    final List<PaymentRow> payments = model.getPayments();
    for (PaymentRow payment : payments) {
      final BigDecimal amount = payment.getAmount();
      // Zero is skipped first because it is neither negative nor positive and would otherwise
      // warn; a payment of -25.00 passes, while 25.00 warns.
      if (!AmountUtils.isZero(amount)) {
        if (!AmountUtils.isNegative(amount)) {
          LOGGER.warn("Payment entry MUST have negative amount, found={}",
              AmountUtils.format(amount));
        }
      }
    }

    final List<TransactionRow> transactions = model.getTransactions();
    for (TransactionRow transaction : transactions) {
      final BigDecimal amount = transaction.getAmount();
      // Transactions invert the payment rule: 12.50 passes, while -12.50 warns.
      if (!AmountUtils.isZero(amount)) {
        if (!AmountUtils.isPositive(amount)) {
          LOGGER.warn("Transaction entry MUST have positive amount, found={}",
              AmountUtils.format(amount));
        }
      }
    }

    final List<InterestChargedRow> interests = model.getInterests();
    for (InterestChargedRow interest : interests) {
      final BigDecimal amount = interest.getAmount();
      // Interest rows follow the same positive-amount rule as transactions.
      if (!AmountUtils.isZero(amount)) {
        if (!AmountUtils.isPositive(amount)) {
          LOGGER.warn("Interest entry MUST have positive amount, found={}",
              AmountUtils.format(amount));
        }
      }
    }
  }

}
