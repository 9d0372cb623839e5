package com.synolin.applecard.csv;

import com.opencsv.bean.CsvBindAndJoinByName;
import com.opencsv.bean.CsvBindByName;

import org.apache.commons.collections4.MultiValuedMap;

/**
 * One row of the card's CSV export, whose header is: Transaction Date,Clearing Date,Description,
 * Merchant,Category,Type,Amount (USD),Purchased By. Only the columns read are bound; the amount
 * column is bound by pattern, since its name carries the currency.
 */
public class AppleCardCsvRow {
    @CsvBindByName(column = "Transaction Date")
    private String transactionDate;

    @CsvBindByName(column = "Description")
    private String description;

    @CsvBindByName(column = "Type")
    private String type;

    @CsvBindAndJoinByName(column = "Amount.*", elementType = String.class)
    private MultiValuedMap<String, String> amounts;

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public MultiValuedMap<String, String> getAmounts() {
        return amounts;
    }

    /**
     * The row classes hash this text into the FITID, so it names every bound field.
     */
    @Override
    public String toString() {
        return "AppleCardCsvRow [transactionDate=" + transactionDate + ", description=" + description + ", type="
                + type + ", amounts=" + amounts + "]";
    }
}
