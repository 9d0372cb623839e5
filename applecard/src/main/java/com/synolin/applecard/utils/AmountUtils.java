/*
 * Parses statement amount strings into BigDecimal using the US decimal separator, and rounds,
 * formats and sign-tests those amounts.
 */
package com.synolin.applecard.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmountUtils {
	private static final Logger LOGGER = LoggerFactory.getLogger(AmountUtils.class);

	private AmountUtils() {
	}

	/**
	 * Keeps only digits, '+', '-' and the statements' decimal separator, the US one, whatever the
	 * default locale. "$1,234.56" becomes "1234.56".
	 */
	private static String cleanupForBigDecimal(String str) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.info("> cleanupForBigDecimal, str={}", str);
		}

		StringBuilder clean = new StringBuilder();

		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);

			if (Character.isDigit(ch)) {
				clean.append(ch);
				continue;
			}

			if (ch == '+') {
				clean.append(ch);
				continue;
			}

			if (ch == '-') {
				clean.append(ch);
				continue;
			}

			if (ch == decimalSeparator) {
				clean.append(ch);
				continue;
			}

			// other chars are stripped out

		}

		String cleanString = clean.toString();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.info("< cleanupForBigDecimal, cleanString={}", cleanString);
		}

		return cleanString;
	}

	/*
	 * TODO: check the locale
	 */

	private static char decimalSeparator;

	static {
		// The statements' amounts use the US separator, which is also the one BigDecimal reads.
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
		// Runs once at class load, so the separator is set before cleanupForBigDecimal can first
		// be called.
		DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
		decimalSeparator = dfs.getDecimalSeparator();
	}

	/**
	 * Rounds to cents with banker's rounding, so 2.345 becomes 2.34 and 2.355 becomes 2.36.
	 */
	public static final BigDecimal setScale(BigDecimal big) {
		return big.setScale(2, BigDecimal.ROUND_HALF_EVEN);
	}

	/**
	 * Always prints two decimals and no grouping, so 1234.5 prints as 1234.50; the separator
	 * symbol comes from the default locale.
	 */
	public static String format(BigDecimal big) {
		DecimalFormat df = new DecimalFormat("0.00");
		df.setGroupingUsed(false);
		return df.format(big);
	}

	/**
	 * Bad text never throws: a blank cleanup result, or one BigDecimal rejects such as "1.2.3" or
	 * "1-2", yields ZERO after a warning. "-$1,234.56" cleans to "-1234.56". str must be non-null,
	 * since the cleanup runs outside the try.
	 */
	public static BigDecimal convertToBigDecimal(String str) {
		String cleanStr = cleanupForBigDecimal(str);
		BigDecimal amt = BigDecimal.ZERO;
		try {
			if (!StringUtils.isAllBlank(cleanStr)) {
				amt = new BigDecimal(cleanStr);
			}
		} catch (Exception e) {
			LOGGER.warn("str={}, cleanStr={}", str, cleanStr);
			LOGGER.warn(e.getMessage(), e);
		}
		return amt;
	}

	/**
	 * signum ignores scale, so 0.00 counts as zero.
	 */
	public static boolean isZero(BigDecimal amt) {
		return amt.signum() == 0;
	}

	public static boolean isNegative(BigDecimal amt) {
		return amt.signum() < 0;
	}

	public static boolean isPositive(BigDecimal amt) {
		return amt.signum() > 0;
	}
}
