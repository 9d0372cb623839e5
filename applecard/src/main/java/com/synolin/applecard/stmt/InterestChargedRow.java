/*
 * Builds an interest row (date, description, amount) either from one text line of the Interest
 * Charged table or from one CSV row. The text path splits the line on single spaces, takes the
 * first token as the date and the last as the amount, and joins the tokens between them into the
 * description. The CSV path reads the date and description fields directly and picks one amount
 * out of the row's multi-valued amounts map. Both paths parse the date with the caller's formatter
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
 * <pre>
 * |Interest Charged
 * |Feb 20 Interest at 28.24% variable Purchase APR
 * |--------------------------------------------------
 * |Total interest for this month             3.63
 *
 * </pre>
 *
 */
public class InterestChargedRow extends StmtRow
{
    private static final Logger logger = LoggerFactory.getLogger(InterestChargedRow.class);

    @Override
    public String toString()
    {
        return "PaymentRow [date=" + date + ", description=" + description + ", amount=" + amount + "]";
    }

    /**
     * For example, the tokens of "d Interest charge 3.63" give date "d", description "Interest
     * charge" and amount "3.63". Runs of spaces produce empty tokens, which count toward the
     * three-token minimum and add extra spaces to the description.
     */
    static InterestChargedRow deserialize(String row, DateTimeFormatter dateFormatter) throws IOException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("row={}", row);
        }

        String tokens[] = row.split(" ");
        if (tokens.length < 3)
        {
            throw new IOException("Invalid interest row=" + row);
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

        InterestChargedRow interest = new InterestChargedRow();
        interest.setRow(row);
        // LocalDate.parse throws an unchecked DateTimeParseException when the first token does not
        // fit the formatter, so that failure does not become an IOException.
        interest.setDate(LocalDate.parse(date, dateFormatter));
        interest.setDescription(description);
        interest.setAmount(AmountUtils.convertToBigDecimal(amount));
        return interest;
    }

    public static InterestChargedRow deserialize(AppleCardCsvRow row, DateTimeFormatter dateFormatter) throws IOException
    {
        InterestChargedRow interest = new InterestChargedRow();

        String date = row.getTransactionDate();
        String description = row.getDescription();
        MultiValuedMap<String, String> amounts = row.getAmounts();
        String amount = null;
        // Takes the last value under the first key that has any value, and skips later keys once
        // amount is set. With an empty map, amount stays null and is passed to convertToBigDecimal
        // as is.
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
        interest.setRow(row.toString());
        interest.setDate(LocalDate.parse(date, dateFormatter));
        interest.setDescription(description);
        interest.setAmount(AmountUtils.convertToBigDecimal(amount));
        return interest;
    }
}
