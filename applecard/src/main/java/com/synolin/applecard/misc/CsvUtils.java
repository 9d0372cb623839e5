package com.synolin.applecard.misc;

import com.synolin.applecard.stmt.StmtRow;
import com.synolin.applecard.stmt.TransactionRow;
import com.opencsv.bean.HeaderColumnNameMappingStrategy;
import com.opencsv.bean.StatefulBeanToCsv;
import com.opencsv.bean.StatefulBeanToCsvBuilder;
import com.opencsv.exceptions.CsvDataTypeMismatchException;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.comparators.ComparableComparator;
import org.apache.commons.collections4.comparators.ComparatorChain;
import org.apache.commons.collections4.comparators.FixedOrderComparator;
import org.apache.commons.collections4.comparators.NullComparator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers only; not meant to be instantiated.
 */
public class CsvUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(CsvUtils.class);

    private CsvUtils() {
    }

    /**
     * Converts a list of TransactionRow objects to a CSV file.
     *
     * @param parser the parser containing the list of TransactionRow objects
     * @param file   the output CSV file
     * @throws IOException if there is an error writing to the file
     */
    public static final void writeAsCsvToFile(AbstractTransactionsParser parser, File file) throws IOException {
        LOGGER.info("Writing as CSV to file={}", file);
        // Columns are written as DATE, DESCRIPTION, DAILYPERCENTAGE, DAILYAMOUNT, AMOUNT. A header
        // name that does not match one of these exactly goes after them.
        Comparator<String> headersComparator = createDefaultHeaderComparator();

        // FileWriter replaces any existing file and uses the platform default charset.
        try (Writer writer = new FileWriter(file)) {
            HeaderColumnNameMappingStrategy<TransactionRow> strategy = new HeaderColumnNameMappingStrategy<>();
            strategy.setType(TransactionRow.class);
            strategy.setColumnOrderOnWrite(headersComparator);
            StatefulBeanToCsv<TransactionRow> beanToCsv = new StatefulBeanToCsvBuilder<TransactionRow>(writer)
                    .withMappingStrategy(strategy).build();
            // Bean conversion errors are logged and not rethrown, so the caller gets no exception
            // and the file may hold only part of the rows. IOExceptions still propagate.
            try {
                beanToCsv.write(parser.getTransactions());
            } catch (CsvDataTypeMismatchException e) {
                LOGGER.error(e.getMessage(), e);
            } catch (CsvRequiredFieldEmptyException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Creates a {@link Comparator<String>} that compares strings based on the
     * predefined order.
     *
     * @return a {@link Comparator<String>} that compares strings based on the
     *         predefined order
     */
    private static final Comparator<String> createDefaultHeaderComparator() {
        String[] headers = { "DATE", "DESCRIPTION", "DAILYPERCENTAGE", "DAILYAMOUNT", "AMOUNT" };
        return createComparator(headers);
    }

    /**
     * Creates a {@link Comparator<String>} that compares strings based on the
     * predefined order.
     * The comparator uses a {@link FixedOrderComparator<String>} with the given
     * predefined order,
     * and sets the UnknownObjectBehavior to AFTER, meaning that strings not in the
     * predefined order
     * are considered to be greater than strings in the predefined order.
     * The comparator also uses a {@link ComparatorChain<String>} with a null
     * comparator and a natural-order comparator to handle ties.
     *
     * @param predefinedOrder the predefined order of the headers in the object.
     * @return a {@link Comparator<String>} that compares strings based on the
     *         predefined order
     */
    private static final Comparator<String> createComparator(String[] predefinedOrder) {
        // Create a FixedOrderComparator with the predefined order
        List<String> predefinedList = Arrays.asList(predefinedOrder);
        FixedOrderComparator<String> fixedComparator = new FixedOrderComparator<>(predefinedList);
        // AFTER places names missing from the list after all listed ones, instead of throwing on
        // them.
        fixedComparator.setUnknownObjectBehavior(FixedOrderComparator.UnknownObjectBehavior.AFTER);

        // Add other comparators to handle ties
        Comparator<String> c = new ComparatorChain<>(
                Arrays.asList(fixedComparator, new NullComparator<>(false), new ComparableComparator<>() // For Comparable
                                                                                                         // objects
                ));
        // Names not in the list all compare equal in the fixed comparator. The chain then orders
        // them with nulls first and the rest in natural string order, so extra columns come out
        // alphabetically.
        return c;
    }

    /**
     * Writes the AppleCard Zero statement transactions to a CSV file.
     *
     * @param inFile  the input AppleCard Zero statement file
     * @param outFile the output CSV file to write the transactions to
     * @throws IOException if there is an error reading or writing a file
     */
    private static final void writeAsCsvToFile(File inFile, File outFile) throws IOException {
        // Each parser reads the file through its own stream, because parse consumes the stream it
        // is given. The balance is only logged and is not written to the CSV.
        AbstractTransactionsParser transactionsParser = new TokensTransactionsParserParser();
        try (InputStream stream = new FileInputStream(inFile);) {
            transactionsParser.parse(stream);
            for (StmtRow transaction : transactionsParser.getTransactions()) {
                LOGGER.info("transaction={}", transaction);
            }
        }
        BalanceAsOfParser0 balanceParser = new BalanceAsOfParser0();
        try (InputStream stream = new FileInputStream(inFile);) {
            balanceParser.parse(stream);
            LOGGER.info("balanceDate={}, balance={}", balanceParser.getBalanceDate(), balanceParser.getBalance());
        }

        writeAsCsvToFile(transactionsParser, outFile);
        LOGGER.info("outFile={}", outFile.getAbsolutePath());
    }

}
