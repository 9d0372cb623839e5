/*
 * Builds the key/value map from which an OFX statement is rendered, combining one parsed card
 * statement with bank settings loaded from the user's home directory. It turns the statement rows
 * into OFX transactions, sorts them by posted date, and uses the first and last dates as the
 * statement range. It then fills in server time, bank and account fields, the balance and a header
 * of comment lines. Without a valid license, only the earliest few transactions are kept.
 */
package com.synolin.applecard.ofx;

import com.synolin.applecard.license.LicenseChecker;
import com.synolin.applecard.stmt.AppleCardStatementModel;
import com.synolin.applecard.stmt.InterestChargedRow;
import com.synolin.applecard.stmt.PaymentRow;
import com.synolin.applecard.stmt.TransactionRow;
import com.synolin.applecard.utils.AmountUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfxContext {
	private static final Logger LOGGER = LoggerFactory.getLogger(OfxContext.class);

	/**
	 * Number of transactions kept when the license is not valid; the comment header reports the
	 * same number.
	 */
	private static final int EVAL_MAX_TRANSACTIONS = 5;

	/**
	 * Loaded once, when the class is first used, so changes to the settings file are seen only
	 * after a restart.
	 */
	private static final OfxContextConfiguration configuration = OfxContextConfiguration.getUserHomeInstance();

	private static final String DTSERVER = "DTSERVER";

	private static final String DTSTART = "DTSTART";

	private static final String DTEND = "DTEND";

	private static final String BALAMT = "BALAMT";

	private static final String DTASOF = "DTASOF";

	private static final String ACCTID = "ACCTID";

	private static final String CURDEF = "CURDEF";

	private static final String INTU_BID = "INTU_BID";

	private static final String FI_FID = "FI_FID";

	private static final String FI_ORG = "FI_ORG";

	private static final String LANGUAGE = "LANGUAGE";

	private static final String COMMENTS = "comments";

	private static final String TRANSACTIONS = "transactions";

	/**
	 * Returns a new map on each call, keyed by the constant strings above; its values are strings,
	 * except the comment lines and transactions, which are lists.
	 */
	public static final Map<String, Object> createRoot(AppleCardStatementModel model,
			LicenseChecker licenseChecker) {
		Map<String, Object> root = new HashMap<>();

		List<String> comments = createComments(model, licenseChecker);
		root.put(COMMENTS, comments);

		LocalDate minDate = null;
		LocalDate maxDate = null;

		OfxStatementTransactionCreator ofxStatementTransactionCreator = new OfxStatementTransactionCreator();
		List<OfxStatementTransaction> transactions = ofxStatementTransactionCreator.create(model);

		Comparator<OfxStatementTransaction> comparator = new Comparator<OfxStatementTransaction>() {

			@Override
			public int compare(OfxStatementTransaction o1, OfxStatementTransaction o2) {
				return o1.getDtPosted().compareTo(o2.getDtPosted());
			}
		};
		// Sorts in place, earliest first; the sort is stable, so rows posted on the same day keep
		// creation order: payments, then purchases, then interest.
		Collections.sort(transactions, comparator);

		// After sorting, the two ends of the list give the statement's date range.
		if (transactions.size() > 0) {
			minDate = transactions.get(0).getDtPosted();
			maxDate = transactions.get(transactions.size() - 1).getDtPosted();
		}

		// An empty statement gets today as both start and end date, so the range fields are never
		// empty.
		if (minDate == null) {
			minDate = LocalDate.now();
		}

		if (maxDate == null) {
			maxDate = LocalDate.now();
		}

		DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
		DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd");

		LocalDateTime dtServer = LocalDateTime.now();
		root.put(DTSERVER, dtServer.format(dateTimeFormatter));

		root.put(LANGUAGE, configuration.getLanguage());
		root.put(FI_ORG, configuration.getFiOrg());
		root.put(FI_FID, configuration.getFiFid());
		root.put(INTU_BID, configuration.getFiFid());

		root.put(CURDEF, configuration.getCurrency());

		// Uses the current account id, which is copied from the configured one when the settings
		// file is read.
		root.put(ACCTID, configuration.getCurrentAcctId());

		root.put(DTSTART, dateFormatter.format(minDate));
		root.put(DTEND, dateFormatter.format(maxDate));

		// The sub-list is a view over the sorted list, so it holds the earliest entries: 12 rows
		// give 5, 3 rows give all 3.
		if (!licenseChecker.isValid()) {
			int toIndex = Math.min(transactions.size(), EVAL_MAX_TRANSACTIONS);
			LOGGER.warn("Limit the number of transactions to {}", toIndex);

			List<OfxStatementTransaction> subList = transactions.subList(0, toIndex);
			root.put(TRANSACTIONS, subList);
		} else {
			root.put(TRANSACTIONS, transactions);
		}

		BigDecimal balance = model.getBalance();
		if (balance == null) {
			balance = BigDecimal.ZERO;
		}
		// The sign is the number displayed on the statement is negated
		balance = balance.negate();
		// For example, a statement balance of 150.00 becomes -150.00 here; a missing balance is
		// written as zero.
		root.put(BALAMT, AmountUtils.format(balance));
		// The balance is dated to the last posted transaction, or today when there are none.
		root.put(DTASOF, dateFormatter.format(maxDate));

		return root;
	}

	/**
	 * Gives human-readable header lines: the application, the license status and either the
	 * licensed email or the transaction cap, then a row count for each kind.
	 */
	private static List<String> createComments(AppleCardStatementModel model, LicenseChecker licenseChecker) {
		List<String> comments = new ArrayList<>();

		comments.add("Generated by " + LicenseChecker.getApplicationName());
		comments.add("URL: " + LicenseChecker.getApplicationUrl());
		comments.add("License: " + licenseChecker.getStatus());
		if (licenseChecker.isValid()) {
			comments.add("  for email: " + licenseChecker.getEmail());
		} else {
			comments.add("Limit number of transactions to: " + EVAL_MAX_TRANSACTIONS);
		}

		List<PaymentRow> payments = model.getPayments();
		List<TransactionRow> transactions = model.getTransactions();
		List<InterestChargedRow> interests = model.getInterests();

		// An empty line separates the license lines from the counts.
		comments.add("");
		comments.add("Number of payments=" + payments.size());
		comments.add("Number of transactions=" + transactions.size());
		comments.add("Number of interests=" + interests.size());

		return comments;
	}

	public static OfxContextConfiguration getConfiguration() {
		return configuration;
	}

}
