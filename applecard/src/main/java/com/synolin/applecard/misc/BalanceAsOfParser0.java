/*
 * Reads the statement balance and the date of that balance from PDF text lines. A line that
 * matches the "Balance as of ... Payment due date ..." pattern supplies the date from its second
 * group and marks the following line number as the balance line. When that line arrives, its first
 * space-separated token is converted to the balance. parsePage clears the marker at the start of
 * each page, so a marker set on one page is dropped before the next page is read.
 */
package com.synolin.applecard.misc;

import com.synolin.applecard.pdf.AbstractPdfParser;
import com.synolin.applecard.utils.AmountUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BalanceAsOfParser0 extends AbstractPdfParser {
    private static final Logger logger = LoggerFactory.getLogger(BalanceAsOfParser0.class);

    private Pattern pattern;

    /**
     * -1 means no balance line is expected.
     */
    private int balanceLineNumber = -1;

    private String balanceDate = null;

    private BigDecimal balance;

    public BalanceAsOfParser0() {
        pattern = Pattern.compile("(.*) Balance as of (.*) Payment due date (.*)");
    }

    @Override
    protected void parsePage(PDDocument doc, int pageNumber, PDFTextStripper stripper) throws IOException {
        this.balanceLineNumber = -1;
        super.parsePage(doc, pageNumber, stripper);
    }

    @Override
    public void parseLine(String line) {
        Matcher matcher = pattern.matcher(line);
        if (matcher.matches()) {
            if (matcher.groupCount() != 3) {
                logger.error("Bad BalanceAsOf line={}", line);
                return;
            }
            this.balanceLineNumber = this.getLineNumber() + 1;
            this.balanceDate = matcher.group(2);
        }
        // Runs for every line, but the header line itself never qualifies, because the marker
        // always points one line past it.
        if (this.balanceLineNumber == this.getLineNumber()) {
            if (logger.isDebugEnabled()) {
                logger.debug("balanceLine={}", line);
            }

            // Only the first token is used, so the amount must come first on the balance line.
            String[] tokens = line.split(" ");
            this.balance = AmountUtils.convertToBigDecimal(tokens[0]);
        }
    }

    public String getBalanceDate() {
        return balanceDate;
    }

    public void setBalanceDate(String balanceDate) {
        this.balanceDate = balanceDate;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

}
