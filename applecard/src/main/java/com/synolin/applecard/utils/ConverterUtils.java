/*
 * Turns an Apple Card PDF statement or CSV export into OFX, QFX and QBO files. Either entry method
 * parses the input into a statement model, renders it through the default FreeMarker template into
 * the given OFX file, sanity-checks the model, then copies that OFX file to a .qfx or .qbo name
 * for each requested type. The OFX file is the source for every copy, so it is written first and
 * deleted at the end when OFX itself was not requested. Copies go to a local "out" directory if
 * one exists, otherwise next to the OFX file.
 */
package com.synolin.applecard.utils;

import com.synolin.applecard.csv.AppleCardCsvModel;
import com.synolin.applecard.csv.CsvRow;
import com.synolin.applecard.license.LicenseChecker;
import com.synolin.applecard.ofx.OfxContext;
import com.synolin.applecard.stmt.AppleCardStatementModel;
import com.synolin.applecard.stmt.AppleCardStatementModelUtils;
import com.synolin.applecard.stmt.AppleCardStatementParser;
import com.synolin.applecard.stmt.InterestChargedRow;
import com.synolin.applecard.stmt.PaymentRow;
import com.synolin.applecard.stmt.StmtRow;
import com.synolin.applecard.template.TemplateConfiguration;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Convert Apple Card PDF statements to OFX, QFX, QBO format.
 */
public class ConverterUtils {
	public static final Logger LOGGER = LogManager.getLogger(ConverterUtils.class);

	public static final String SUFFIX_OFX = "ofx";
	public static final String SUFFIX_DOT_OFX = "." + SUFFIX_OFX;

	public static final String SUFFIX_QFX = "qfx";
	public static final String SUFFIX_DOT_QFX = "." + SUFFIX_QFX;

	public static final String SUFFIX_QBO = "qbo";
	public static final String SUFFIX_DOT_QBO = "." + SUFFIX_QBO;

	public static final String SUFFIX_CSV = "csv";
	public static final String SUFFIX_DOT_CSV = "." + SUFFIX_CSV;

	public static final String SUFFIX_PDF = "pdf";

	private static final String DEFAULT_OUTPUT_DIRECTORY = "out";

	/**
	 * The relative "out" path resolves against the process working directory; if that directory
	 * exists it overrides defaultDir for every file built by toOutFile.
	 */
	private static final File getOutputDir(File defaultDir) {
		// if an "out" directory exists in the current directory, use that as
		// output dir; otherwise use the given default
		File dir = new File(DEFAULT_OUTPUT_DIRECTORY);
		if (dir.exists() && dir.isDirectory()) {
			LOGGER.warn("Using local default output dir={}", dir);
		} else {
			dir = defaultDir;
		}

		return dir;
	}

	/**
	 * For a bare file name getParentFile is null, and new File(null, outName) then gives a path
	 * relative to the working directory.
	 */
	public static final File toOutFile(File file, String suffix) {
		String name = file.getName();
		String outName = toOutName(name, suffix);
		LOGGER.info("outName=" + outName);

		File outputDir = getOutputDir(file.getParentFile());
		return new File(outputDir, outName);
	}

	/**
	 * Only the last extension is replaced: ("jan.stmt.pdf", ".ofx") gives "jan.stmt.ofx", and a
	 * name with no dot just gets the suffix appended, "stmt" to "stmt.ofx". suffix must carry its
	 * own dot.
	 */
	public static String toOutName(String name, String suffix) {
		String prefix;
		int index = name.lastIndexOf(".");
		if (index < 0) {
			prefix = name;
		} else {
			prefix = name.substring(0, index);
		}
		return prefix + suffix;
	}

	/**
	 * Create the OFX file from the FreeMarker Template file.
	 */
	private static File createOfxFile(AppleCardStatementModel model, LicenseChecker licenseChecker, File outFile)
			throws IOException {
		/*-
		 * <OFX>
		<SIGNONMSGSRSV1>
		<SONRS>
		<STATUS>
		<CODE>0
		<SEVERITY>INFO
		</STATUS>
		<DTSERVER>20011004000000.000(-5:EST)
		<LANGUAGE>ENG
		<DTACCTUP>20011004000000.000(-5:EST)
		<FI>
		<ORG>NCH
		<FID>1001
		</FI>
		</SONRS>
		</SIGNONMSGSRSV1>
		<CREDITCARDMSGSRSV1>
		<CCSTMTTRNRS>
		<TRNUID>1001
		<STATUS>
		<CODE>0
		<SEVERITY>INFO
		</STATUS>
		<CCSTMTRS>
		<CURDEF>USD
		<CCACCTFROM>
		<ACCTID>1234567890
		</CCACCTFROM>
		<BANKTRANLIST>
		<DTSTART>20011015
		<DTEND>20011015
		<STMTTRN>
		<TRNTYPE>DEBIT
		<DTPOSTED>20011015
		<TRNAMT>-25.42
		<FITID>20011015021
		<NAME>ON-LINE TRANSFER TO 87654321
		</STMTTRN>
		<LEDGERBAL>
		<BALAMT>1107.41
		<DTASOF>20011015
		</LEDGERBAL>
		</CCSTMTRS>
		</CCSTMTTRNRS>
		</CREDITCARDMSGSRSV1>
		</OFX>
		 */
		Map<String, Object> root = OfxContext.createRoot(model, licenseChecker);
		// Loads download.ftlh from the classpath root or the templates directory.
		Template template = TemplateConfiguration.getTemplate();
		// FileWriter uses the platform default charset and truncates outFile; if processing fails
		// the writer is still closed, leaving a partial file.
		try (Writer writer = new BufferedWriter(new FileWriter(outFile))) {
			try {
				template.process(root, writer);
			} catch (TemplateException e) {
				// Wrapping lets callers handle template errors through the same IOException path
				// as file errors.
				throw new IOException(e);
			}
		}
		return outFile;
	}

	/**
	 * Create the QFX file from the OFX file. The file contents are pretty much the
	 * same. We just have to change the extension.
	 */
	private static final File createQfxFile(File file) throws IOException {
		// The name comes from the OFX file, so "a.ofx" yields "a.qfx" in the output directory; an
		// existing file there is overwritten.
		File out = toOutFile(file, SUFFIX_DOT_QFX);
		Files.copy(file.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		LOGGER.info("OUTPUT, file={}", out);
		return out;
	}

	/**
	 * Create the QBO file.
	 */
	private static File createQboFile(File file) throws IOException {
		// Same byte-for-byte copy as the QFX case; only the extension differs.
		File out = toOutFile(file, SUFFIX_DOT_QBO);
		Files.copy(file.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		LOGGER.info("OUTPUT, file={}", out);
		return out;
	}

	private static File createCsvFile(AppleCardStatementParser model, File file, LicenseChecker licenseChecker)
			throws IOException {
		File out = toOutFile(file, SUFFIX_DOT_CSV);

		// Rows are grouped as payments, then transactions, then interest charges; entries for
		// which CsvRow.create returns null are left out.
		List<CsvRow> rows = new ArrayList<>();
		CsvRow row = null;
		for (PaymentRow pRow : model.getPayments()) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("payment={}", pRow);
			}
			row = CsvRow.create(pRow);
			if (row != null) {
				rows.add(row);
			}
		}

		for (StmtRow tRow : model.getTransactions()) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("transaction={}", tRow);
			}
			row = CsvRow.create(tRow);
			if (row != null) {
				rows.add(row);
			}
		}

		for (InterestChargedRow iRow : model.getInterests()) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("interest={}", iRow);
			}
			row = CsvRow.create(iRow);
			if (row != null) {
				rows.add(row);
			}
		}

		CsvRow.write(rows, out);
		LOGGER.info("OUTPUT, file={}", out);
		return out;

	}

	/**
	 * Parse the PDF document passed in.
	 */
	private static final AppleCardStatementParser parsePdf(File file, File outFile, LicenseChecker licenseChecker)
			throws IOException {
		LOGGER.info("doc={}", file.getAbsolutePath());

		AppleCardStatementParser parser = null;
		// The stream is closed only after parsing and after the OFX file is written.
		try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {
			parser = parsePdf(is, outFile, licenseChecker);
		}
		return parser;
	}

	static AppleCardStatementParser parsePdf(InputStream is, File outFile, LicenseChecker licenseChecker)
			throws IOException {
		// The parser itself serves as the statement model handed to the template.
		AppleCardStatementParser parser = new AppleCardStatementParser();
		parser.parse(is);

		// Runs before rendering, so the raw lines are logged even when rendering fails.
		logLines(parser);
		createOfxFile(parser, licenseChecker, outFile);
		return parser;
	}

	private static AppleCardCsvModel parseCsv(File file, File outFile, LicenseChecker licenseChecker)
			throws IOException {
		// Unlike the PDF path, the model comes from a static factory and no raw lines are logged.
		AppleCardCsvModel parser = AppleCardCsvModel.parse(file);
		createOfxFile(parser, licenseChecker, outFile);
		return parser;
	}

	/**
	 * Logs only at debug level, in payment, transaction, interest order.
	 */
	private static void logLines(AppleCardStatementParser parser) {
		List<String> list = parser.getPaymentLines();
		for (String lines : list) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("PAYMENT - lines={}", lines);
			}
		}

		list = parser.getTransactionLines();
		for (String lines : list) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("TRANSACTION - lines={}", lines);
			}
		}

		list = parser.getInterestLines();
		for (String lines : list) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("INTEREST - lines={}", lines);
			}
		}
	}

	/**
	 * Top entry function to generate OFX, QFX, and QBO files (as requested) from a
	 * PDF file.
	 */
	public static final List<File> generateOutputsFromPdf(File file, File outFile, List<OutputType> outputTypes,
			LicenseChecker licenseChecker) throws IOException {
		List<File> outList = new ArrayList<>();
		boolean keepOfx = false;
		// Writes the OFX file as a side effect; the QFX and QBO cases below copy it, so this must
		// come first.
		AppleCardStatementModel model = parsePdf(file, outFile, licenseChecker);
		AppleCardStatementModelUtils.check(model); // sanity check
		File out = null;
		// Results follow the order of outputTypes; a repeated type adds its file again, and a type
		// with no case below adds nothing.
		for (OutputType outputType : outputTypes) {
			out = null;
			switch (outputType) {
			case OFX: {
				keepOfx = true;
				out = outFile;
				break;
			}
			case QFX: {
				out = createQfxFile(outFile);
				break;
			}
			case QBO: {
				out = createQboFile(outFile);
				break;
			}
			default:
				// do nothing
				break;

			}
			if (out != null) {
				outList.add(out);
			}
		}
		// Deletion waits until after the loop because the copies need the OFX file; with an empty
		// outputTypes list the OFX is rendered, then deleted, and an empty list is returned.
		if (!keepOfx) {
			outFile.delete();
		} else {
			LOGGER.info("OUTPUT, file={}", outFile);
		}
		return outList;
	}

	public static List<File> generateOutputsFromCsv(File file, File outFile, List<OutputType> outputTypes,
			LicenseChecker licenseChecker) throws IOException {
		List<File> outList = new ArrayList<>();
		boolean keepOfx = false;
		// Same flow as generateOutputsFromPdf, but the input is parsed as a CSV export before the
		// OFX file is written.
		AppleCardStatementModel model = parseCsv(file, outFile, licenseChecker);
		AppleCardStatementModelUtils.check(model); // sanity check
		File out = null;
		for (OutputType outputType : outputTypes) {
			out = null;
			switch (outputType) {
			case OFX: {
				keepOfx = true;
				out = outFile;
				break;
			}
			case QFX: {
				out = createQfxFile(outFile);
				break;
			}
			case QBO: {
				out = createQboFile(outFile);
				break;
			}
			default:
				// do nothing
				break;

			}
			if (out != null) {
				outList.add(out);
			}
		}
		// As in the PDF path, the OFX file survives only if OFX was among the requested types.
		if (!keepOfx) {
			outFile.delete();
		} else {
			LOGGER.info("OUTPUT, file={}", outFile);
		}
		return outList;
	}
}
