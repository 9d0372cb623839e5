/*
 * Builds a Transactions table row, which adds a daily cash percentage and amount to the base
 * fields. The text path needs at least five space-separated tokens: the date first, the last three
 * as percentage, daily amount and amount, and everything between as the description. A line
 * starting with the adjustment label has no date of its own and borrows the date of the last
 * transaction already in the list the caller passes. The CSV path fills only date, description and
 * amount, leaving both daily fields null.
 */
package com.synolin.applecard.stmt;

import com.synolin.applecard.csv.AppleCardCsvRow;
import com.synolin.applecard.utils.AmountUtils;
import com.opencsv.bean.CsvBindByName;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.MultiValuedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionRow extends StmtRow
{
    private static final Logger LOGGER = LoggerFactory.getLogger(TransactionRow.class);
    private static final String DAILY_CASH_ADJUSTMENT = "Daily Cash Adjustment";

    /**
     * Both daily columns are optional when binding from CSV.
     */
    @CsvBindByName(column = "dailyPercentage", required = false)
    private BigDecimal dailyPercentage;

    @CsvBindByName(column = "dailyAmount", required = false)
    private BigDecimal dailyAmount;

    public BigDecimal getDailyPercentage()
    {
        return dailyPercentage;
    }

    public void setDailyPercentage(BigDecimal dailyPercentage)
    {
        this.dailyPercentage = dailyPercentage;
    }

    public BigDecimal getDailyAmount()
    {
        return dailyAmount;
    }

    public void setDailyAmount(BigDecimal dailyAmount)
    {
        this.dailyAmount = dailyAmount;
    }

    @Override
    public String toString()
    {
        return "StatementTransaction [localDate=" + date + ", description=" + description + ", dailyPercentage="
                + dailyPercentage + ", dailyAmount=" + dailyAmount + ", amount=" + amount + "]";
    }

    public static TransactionRow deserialize(String row, List<TransactionRow> transactions, DateTimeFormatter dateFormatter)
            throws IOException
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("row={}", row);
        }

        String tokens[] = row.split(" ");
        // For example, "d Coffee Shop p c a" gives description "Coffee Shop", daily percentage
        // "p", daily amount "c" and amount "a". Exactly five tokens leaves a one-word description.
        if (tokens.length < 5)
        {
            throw new IOException("Invalid transaction row=" + row);
        }

        int len = tokens.length;
        String date = tokens[0].trim();
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < len - 3; i++)
        {
            if (i > 1)
            {
                sb.append(" ");
            }
            sb.append(tokens[i].trim());
        }
        String description = sb.toString();
        String dailyPercentage = tokens[len - 3].trim();
        String dailyAmount = tokens[len - 2].trim();
        String amount = tokens[len - 1].trim();

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("date={}", date);
            LOGGER.debug("description={}", description);
            LOGGER.debug("dailyPercentage={}", dailyPercentage);
            LOGGER.debug("dailyAmount={}", dailyAmount);
            LOGGER.debug("amount={}", amount);
        }

        LocalDate localDate = null;
        // A date parse failure is only logged, so that adjustment rows, whose first token is not a
        // date, can still take the path below.
        try
        {
            localDate = LocalDate.parse(date, dateFormatter);
        }
        catch (RuntimeException e)
        {
            LOGGER.warn(e.getMessage());
        }

        // an adjustment row has no date of its own; it takes the previous transaction's date
        if (localDate == null)
        {
            // The list must hold earlier rows in statement order. When the list is empty, get(-1)
            // throws IndexOutOfBoundsException, not IOException. The description is replaced
            // because tokens 1 onward would leave out the label's first word.
            if (row.startsWith(DAILY_CASH_ADJUSTMENT))
            {
                StmtRow lastTransaction = transactions.get(transactions.size() - 1);
                localDate = lastTransaction.getDate();
                description = DAILY_CASH_ADJUSTMENT;
            }
        }

        // Any other row without a parseable date is rejected.
        if (localDate == null)
        {
            throw new IOException("Invalid transaction row=" + row);
        }
        TransactionRow transaction = new TransactionRow();
        transaction.setRow(row);
        transaction.setDate(localDate);
        transaction.setDescription(description);
        transaction.setDailyPercentage(AmountUtils.convertToBigDecimal(dailyPercentage));
        transaction.setDailyAmount(AmountUtils.convertToBigDecimal(dailyAmount));
        transaction.setAmount(AmountUtils.convertToBigDecimal(amount));
        return transaction;
    }

    public static TransactionRow deserialize(AppleCardCsvRow row, DateTimeFormatter dateFormatter)
            throws IOException
    {
        TransactionRow transaction = new TransactionRow();

        String date = row.getTransactionDate();
        String description = row.getDescription();
        MultiValuedMap<String, String> amounts = row.getAmounts();
        // The amount is the last value under the first key that has one; an empty map leaves it
        // null.
        String amount = null;
        for (String key : amounts.keys())
        {
            if (amount == null)
            {
                Collection<String> collection = amounts.get(key);
                for (String item : collection)
                {
                    amount = item;
                }
            }
        }

        transaction.setRow(row.toString());
        transaction.setDate(LocalDate.parse(date, dateFormatter));
        transaction.setDescription(description);
        transaction.setAmount(AmountUtils.convertToBigDecimal(amount));

        return transaction;
    }
}
