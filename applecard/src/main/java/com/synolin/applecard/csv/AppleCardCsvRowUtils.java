/*
 * Turns CSV text into AppleCardCsvRow beans with opencsv and classifies the row type strings.
 * parse strips carriage returns before opencsv reads the input, so Windows line endings reach the
 * parser as plain line feeds. parseWithFilter does no carriage-return removal but drops lines with
 * one field or fewer.
 */
package com.synolin.applecard.csv;

import com.opencsv.bean.CsvToBean;
import com.opencsv.bean.CsvToBeanBuilder;
import com.opencsv.bean.CsvToBeanFilter;

import java.io.Reader;
import java.util.List;

public class AppleCardCsvRowUtils {

    private AppleCardCsvRowUtils() {
    }

    /**
     * Parses rows, skipping lines that have at most one column.
     */
    final static List<AppleCardCsvRow> parseWithFilter(Reader reader) {
        CsvToBean<AppleCardCsvRow> csvToBean = buildCsvToBean(reader);
        List<AppleCardCsvRow> rows = csvToBean.parse();
        return rows;
    }

    private final static CsvToBean<AppleCardCsvRow> buildCsvToBean(Reader reader) {
        CsvToBeanFilter filter = new CsvToBeanFilter() {

            @Override
            public boolean allowLine(String[] line) {
                if (line == null) {
                    return false;
                }
                // Skips lines with zero or one field, so they never reach bean mapping.
                if (line.length <= 1) {
                    return false;
                }
                return true;
            }

        };

        CsvToBeanBuilder<AppleCardCsvRow> builder = new CsvToBeanBuilder<AppleCardCsvRow>(reader);
        CsvToBean<AppleCardCsvRow> csvToBean = //
                builder //
                        .withType(AppleCardCsvRow.class)
                        .withFilter(filter)
                        .build();
        return csvToBean;
    }

    public static List<AppleCardCsvRow> parse(Reader reader) {
        reader = new RemoveCharsReader(reader, '\r');
        CsvToBeanBuilder<AppleCardCsvRow> builder = new CsvToBeanBuilder<AppleCardCsvRow>(reader);
        CsvToBean<AppleCardCsvRow> csvToBean = builder //
                .withType(AppleCardCsvRow.class).build();
        return csvToBean.parse();
    }

    public final static boolean isInterestType(String type) {
        // Equality ignoring case only: "INTEREST" matches, but a value with surrounding spaces
        // does not; a null type throws a NullPointerException.
        return type.compareToIgnoreCase("Interest") == 0;
    }

    public final static boolean isTransactionType(String type) {
        return type.compareToIgnoreCase("Purchase") == 0;
    }

    public final static boolean isPaymentType(String type) {
        return type.compareToIgnoreCase("Payment") == 0;
    }

}
