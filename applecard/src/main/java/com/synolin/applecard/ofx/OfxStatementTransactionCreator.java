/*
 * Turns a parsed card statement into OFX transactions, in this order: payments, then purchases,
 * then interest charges. Each row's amount is negated, and its transaction type comes from the
 * resulting sign, except interest, which is always typed as interest. Each row's id is a hash of
 * its raw text, with a numbered suffix added when the same text repeats. The name and memo come
 * from the row's description, escaped for XML and cut to length.
 */
package com.synolin.applecard.ofx;

import com.synolin.applecard.stmt.AppleCardStatementModel;
import com.synolin.applecard.stmt.InterestChargedRow;
import com.synolin.applecard.stmt.PaymentRow;
import com.synolin.applecard.stmt.StmtRow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfxStatementTransactionCreator {
	private static final Logger LOGGER = LoggerFactory.getLogger(OfxStatementTransactionCreator.class);

	/**
	 * Maps each hash to the raw rows that produced it, so a creator tracks duplicates over all
	 * rows it has seen; a fresh creator starts with no history.
	 */
	private final Map<String, List<String>> fitIdMap = new HashMap<>();

	public List<OfxStatementTransaction> create(AppleCardStatementModel model) {
		return createOfxStatementTransactions(model);
	}

	/**
	 * The order of the loops matters for ids: when a payment and a later row share the same text,
	 * the payment keeps the plain hash.
	 */
	private final List<OfxStatementTransaction> createOfxStatementTransactions(AppleCardStatementModel model) {
		List<OfxStatementTransaction> transactions = new ArrayList<>();

		for (PaymentRow payment : model.getPayments()) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("payment={}", payment);
			}
			OfxStatementTransaction ofx = from(payment);
			if (ofx != null) {
				transactions.add(ofx);
			}
		}

		for (StmtRow transaction : model.getTransactions()) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("transaction={}", transaction);
			}
			OfxStatementTransaction ofx = from(transaction);
			if (ofx != null) {
				transactions.add(ofx);
			}
		}

		for (InterestChargedRow interest : model.getInterests()) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("interest={}", interest);
			}
			OfxStatementTransaction ofx = from(interest);
			if (ofx != null) {
				transactions.add(ofx);
			}
		}

		return transactions;
	}

	/**
	 * The id is the upper-case MD5 hex of the raw row text, so the same row gets the same id on
	 * every run.
	 */
	private final String generateFitId(StmtRow row) {
		String data = row.getRow();
		String md5Hex = DigestUtils.md5Hex(data).toUpperCase();

		List<String> list = fitIdMap.get(md5Hex);
		if (list == null) {
			list = new ArrayList<String>();
			fitIdMap.put(md5Hex, list);
			list.add(data);
		} else {
			String fromMd5Hex = md5Hex;
			// The list size before the add gives the suffix: the second identical row gets "-1",
			// the third "-2".
			int index = list.size();
			md5Hex = fromMd5Hex + "-" + index;
			LOGGER.warn("Found DUPLICATE FITID, convert from={} to={}", fromMd5Hex, md5Hex);
			list.add(data);
		}
		return md5Hex;
	}

	/**
	 * Payments are signed like purchases: the displayed amount is negated, then its sign picks the
	 * type.
	 */
	private final OfxStatementTransaction from(PaymentRow payment) {
		OfxStatementTransaction ofx = new OfxStatementTransaction();
		ofx.setDtPosted(payment.getDate());
		BigDecimal amount = payment.getAmount();
		// The sign is the number displayed on the statement is negated
		amount = amount.negate();
		ofx.setTrnAmount(amount);
		// For example, a displayed 25.00 becomes -25.00 and is typed DEBIT; a displayed -25.00
		// becomes 25.00 and is typed CREDIT.
		if (amount.signum() < 0) {
			ofx.setTrnType(OfxTransactionType.DEBIT);
		} else if (amount.signum() > 0) {
			ofx.setTrnType(OfxTransactionType.CREDIT);
		} else {
			// A zero amount is treated as a credit.
			ofx.setTrnType(OfxTransactionType.CREDIT);
		}
		String description = payment.getDescription();
		setName(description, ofx);
		setMemo(description, ofx);
		ofx.setFitId(generateFitId(payment));

		return ofx;
	}

	/**
	 * Handles purchase rows; the loop over the statement's transactions calls this overload
	 * because those rows are typed as StmtRow.
	 */
	private final OfxStatementTransaction from(StmtRow transaction) {
		OfxStatementTransaction ofx = new OfxStatementTransaction();
		ofx.setDtPosted(transaction.getDate());
		BigDecimal amount = transaction.getAmount();
		// The sign is the number displayed on the statement is negated
		amount = amount.negate();
		ofx.setTrnAmount(amount);
		if (amount.signum() < 0) {
			ofx.setTrnType(OfxTransactionType.DEBIT);
		} else if (amount.signum() > 0) {
			ofx.setTrnType(OfxTransactionType.CREDIT);
		} else {
			ofx.setTrnType(OfxTransactionType.CREDIT);
		}
		String description = transaction.getDescription();
		setName(description, ofx);
		setMemo(description, ofx);
		ofx.setFitId(generateFitId(transaction));

		return ofx;
	}

	private final OfxStatementTransaction from(InterestChargedRow interest) {
		OfxStatementTransaction ofx = new OfxStatementTransaction();
		ofx.setDtPosted(interest.getDate());
		BigDecimal amount = interest.getAmount();
		// The sign is the number displayed on the statement is negated
		amount = amount.negate();
		ofx.setTrnAmount(amount);
		// Interest is typed as interest whatever its sign, though its amount is still negated.
		ofx.setTrnType(OfxTransactionType.INT);
		String description = interest.getDescription();
		setName(description, ofx);
		setMemo(description, ofx);
		ofx.setFitId(generateFitId(interest));

		return ofx;
	}

	/**
	 * The 255-character limit is tested against the escaped text, and an entity that the cut
	 * would split is dropped whole. For example, a 300-character description keeps at most the
	 * first 255 escaped characters.
	 */
	private void setMemo(String description, OfxStatementTransaction ofx) {
		String memo = description;
		memo = StringEscapeUtils.escapeXml10(memo);
		final int max = 255;
		if (memo.length() > max) {
			memo = memo.substring(0, max);
			if (memo.lastIndexOf('&') > memo.lastIndexOf(';')) {
				memo = memo.substring(0, memo.lastIndexOf('&'));
			}
		}
		ofx.setMemo(memo);
	}

	/**
	 * Same rule as the memo, with a 32-character limit.
	 */
	private void setName(String description, OfxStatementTransaction ofx) {
		String name = description;
		name = StringEscapeUtils.escapeXml10(name);
		final int max = 32;
		if (name.length() > max) {
			name = name.substring(0, max);
			// For example, if "&amp;" starts at index 30, the cut leaves "&a" at the end, so the
			// text is cut back to the first 30 characters.
			if (name.lastIndexOf('&') > name.lastIndexOf(';')) {
				name = name.substring(0, name.lastIndexOf('&'));
			}
		}
		ofx.setName(name);
	}
}
