/*
 * Holds one OFX transaction: its type, posted date, amount, id, name and memo. The setters return
 * the object so that calls can be chained. The string helpers give the date and amount in the
 * forms the OFX output uses.
 */
package com.synolin.applecard.ofx;

import com.synolin.applecard.utils.AmountUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfxStatementTransaction {
	private static final Logger logger = LoggerFactory.getLogger(OfxStatementTransaction.class);

	private OfxTransactionType trnType;
	private LocalDate dtPosted;
	private BigDecimal trnAmount;
	private String fitId;
	private String name;
	private String memo;

	/**
	 * Each instance keeps its own formatter with a time part. DateTimeFormatter is immutable, so
	 * it can be shared safely.
	 */
	private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	public OfxTransactionType getTrnType() {
		return trnType;
	}

	public OfxStatementTransaction setTrnType(OfxTransactionType trnType) {
		this.trnType = trnType;
		return this;
	}

	public LocalDate getDtPosted() {
		return dtPosted;
	}

	public OfxStatementTransaction setDtPosted(LocalDate dtPosted) {
		this.dtPosted = dtPosted;
		return this;
	}

	public BigDecimal getTrnAmount() {
		return trnAmount;
	}

	public OfxStatementTransaction setTrnAmount(BigDecimal trnAmount) {
		this.trnAmount = trnAmount;
		return this;
	}

	public String getFitId() {
		return fitId;
	}

	public OfxStatementTransaction setFitId(String fitId) {
		this.fitId = fitId;
		return this;
	}

	public String getName() {
		return name;
	}

	public OfxStatementTransaction setName(String name) {
		this.name = name;
		return this;
	}

	public String getMemo() {
		return memo;
	}

	public OfxStatementTransaction setMemo(String memo) {
		this.memo = memo;
		return this;
	}

	/**
	 * Formats the date at midnight, so the time part is always six zeros.
	 */
	public String formatDate(LocalDate date) {
		return formatter.format(date.atStartOfDay());
	}

	/**
	 * Gives only the eight-digit year, month and day, without the time part used by formatDate.
	 */
	public String getDtPostedString() {
		DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd");
		return dateFormatter.format(getDtPosted());
	}

	/**
	 * Formatting is delegated to AmountUtils, the same helper used for the statement balance.
	 */
	public String getTrnAmountString() {
		return AmountUtils.format(getTrnAmount());
	}
}
