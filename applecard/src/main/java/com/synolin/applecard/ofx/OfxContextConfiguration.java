/*
 * Holds the bank and format settings used when building OFX output, each with a built-in default.
 * The settings can be overridden by a JSON file in the application's top directory under the
 * user's home. Each read of that file makes a new object filled from the JSON; when the file is
 * absent or cannot be read, the shared default instance is returned. Unknown JSON keys are
 * ignored, and keys that are left out keep their defaults.
 */
package com.synolin.applecard.ofx;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.synolin.applecard.license.UserHomeLicenseChecker;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OfxContextConfiguration {
	private static final Logger LOGGER = LoggerFactory.getLogger(OfxContextConfiguration.class);
	private static final String AC2OFX_CONFIGURATION_JSON = "ac2ofxConfiguration.json";

	/**
	 * Shared fallback returned when no settings file is present or the file fails to parse; its
	 * setters change it for every caller.
	 */
	private static final OfxContextConfiguration INSTANCE = new OfxContextConfiguration();

	private static final String DEFAULT_LANGUAGE = "ENG";
	private static final String DEFAULT_FI_ORG = "Goldman Sachs Bank USA";
	private static final String DEFAULT_FI_FID = "10308";
	private static final String DEFAULT_CURRENCY = "USD";

	// DUMMY FOR NOW
	private static final String DEFAULT_ACCTID = "12345678901234567890";

	private String language = DEFAULT_LANGUAGE;

	private String fiOrg = DEFAULT_FI_ORG;

	private String fiFid = DEFAULT_FI_FID;

	private String currency = DEFAULT_CURRENCY;

	/* This is what we will be configured with */
	private String acctId = DEFAULT_ACCTID;
	/* This is what we actually use */
	private String currentAcctId = DEFAULT_ACCTID;

	/**
	 * Two-digit month and day with a four-digit year, used for dates printed on the statement.
	 */
	private static final String DEFAULT_DATETIME_PATTERN = "MM/dd/uuuu";

	private String statementDateTimePattern = DEFAULT_DATETIME_PATTERN;

	/**
	 * Month and day may have one or two digits and the year has two, used for dates in CSV input.
	 */
	private static final String DEFAULT_CSV_DATETIME_PATTERN = "M/d/uu";

	private String csvDateTimePattern = DEFAULT_CSV_DATETIME_PATTERN;

	public OfxContextConfiguration() {
		super();
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getFiOrg() {
		return fiOrg;
	}

	public void setFiOrg(String fiOrg) {
		this.fiOrg = fiOrg;
	}

	public String getFiFid() {
		return fiFid;
	}

	public void setFiFid(String fiFid) {
		this.fiFid = fiFid;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getAcctId() {
		return acctId;
	}

	public void setAcctId(String acctid) {
		this.acctId = acctid;
	}

	public String getCurrentAcctId() {
		return currentAcctId;
	}

	public void setCurrentAcctId(String currentAcctId) {
		this.currentAcctId = currentAcctId;
	}

	public String getStatementDateTimePattern() {
		return statementDateTimePattern;
	}

	public void setStatementDateTimePattern(String statementDateTimePattern) {
		this.statementDateTimePattern = statementDateTimePattern;
	}

	/**
	 * Reads the settings file again on each call instead of using a cached instance.
	 */
	public static String getDefaultDateTimePattern() {
		OfxContextConfiguration configuration = getUserHomeInstance();
		return configuration.getStatementDateTimePattern();
	}

	public static String getDefaultCsvDateTimePattern() {
		OfxContextConfiguration configuration = getUserHomeInstance();
		return configuration.getCsvDateTimePattern();
	}

	public String getCsvDateTimePattern() {
		return csvDateTimePattern;
	}

	public void setCsvDateTimePattern(String csvDateTimePattern) {
		this.csvDateTimePattern = csvDateTimePattern;
	}

	public static final OfxContextConfiguration getInstance() {
		return INSTANCE;
	}

	/**
	 * Looks for the JSON file in the same top directory that the license checker uses.
	 */
	static final OfxContextConfiguration getUserHomeInstance() {
		File topDir = UserHomeLicenseChecker.getTopDir();
		File file = new File(topDir, AC2OFX_CONFIGURATION_JSON);
		return getInstance(file);
	}

	/**
	 * Returns the default instance unless the file exists and parses; on success it returns a new
	 * object.
	 */
	private static OfxContextConfiguration getInstance(File file) {
		OfxContextConfiguration configuration = getInstance();
		if (file.exists()) {
			LOGGER.info("Reading configuration file={}", file.getAbsolutePath());
			ObjectMapper mapper = new ObjectMapper();
			try {
				// Jackson builds the object with the no-argument constructor and the setters, so
				// any field missing from the JSON keeps its default.
				configuration = mapper.readValue(file, OfxContextConfiguration.class);
				// The current account id always follows the configured one after a read, even if
				// the JSON sets it separately.
				configuration.setCurrentAcctId(configuration.getAcctId());
			} catch (IOException e) {
				// A parse or read error is logged, and the defaults are used.
				LOGGER.warn(e.getMessage());
			}
		}
		if (configuration == null) {
			configuration = getInstance();
		}
		return configuration;
	}
}
