/*
 * Builds a payment row either from one text line of the Payments table or from one CSV row. The
 * text path splits on single spaces: the first token is the date, the last is the amount, and the
 * tokens between them are rejoined as the description. The CSV path reads the date and description
 * fields and takes one value from the amounts map. The date is parsed with the caller's formatter
 * and the amount through AmountUtils.
 */
package com.synolin.applecard.stmt;

import com.synolin.applecard.csv.AppleCardCsvRow;
import com.synolin.applecard.utils.AmountUtils;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collection;

import org.apache.commons.collections4.MultiValuedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A row of the Payments table: date, description and amount.
 */
public class PaymentRow extends StmtRow
{
    private static final Logger logger = LoggerFactory.getLogger(PaymentRow.class);

    @Override
    public String toString()
    {
        return "PaymentRow [date=" + date + ", description=" + description + ", amount=" + amount + "]";
    }

    /**
     * For example, "d Payment received 50.00" splits into date "d", description "Payment received"
     * and amount "50.00". Fewer than three tokens throws IOException, and a bad date throws an
     * unchecked DateTimeParseException.
     */
    static PaymentRow deserialize(String row, DateTimeFormatter dateFormatter) throws IOException
    {

        if (logger.isDebugEnabled())
        {
            logger.debug("row={}", row);
        }

        String tokens[] = row.split(" ");
        if (tokens.length < 3)
        {
            throw new IOException("Invalid payment row=" + row);
        }

        int len = tokens.length;
        String date = tokens[0].trim();
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < len - 1; i++)
        {
            if (i > 1)
            {
                sb.append(" ");
            }

            sb.append(tokens[i].trim());
        }
        String description = sb.toString();
        String amount = tokens[len - 1].trim();

        if (logger.isDebugEnabled())
        {
            logger.debug("date={}", date);
            logger.debug("description={}", description);
            logger.debug("amount={}", amount);
        }

        PaymentRow payment = new PaymentRow();
        payment.setRow(row);
        payment.setDate(LocalDate.parse(date, dateFormatter));
        payment.setDescription(description);
        payment.setAmount(AmountUtils.convertToBigDecimal(amount));
        return payment;
    }

    public static PaymentRow deserialize(AppleCardCsvRow row, DateTimeFormatter dateFormatter) throws IOException
    {
        PaymentRow payment = new PaymentRow();

        String date = row.getTransactionDate();
        String description = row.getDescription();
        MultiValuedMap<String, String> amounts = row.getAmounts();
        String amount = null;
        // The amount is the last value under the first key that has one. If the map is empty, null
        // is passed to convertToBigDecimal.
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
        // The stored source text is the CSV row's toString, not the raw input line.
        payment.setRow(row.toString());
        payment.setDate(LocalDate.parse(date, dateFormatter));
        payment.setDescription(description);
        payment.setAmount(AmountUtils.convertToBigDecimal(amount));
        return payment;
    }
}
