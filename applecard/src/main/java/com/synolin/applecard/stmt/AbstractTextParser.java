package com.synolin.applecard.stmt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A text parser -- parses a line at a time.
 * 
 *
 */
public abstract class AbstractTextParser {
  /** A logger. */
  private Logger logger = LoggerFactory.getLogger(AbstractTextParser.class);

  /** Then number of lines read so far. */
  private int lineNumber;

  /**
   * Parse the specified input stream.
   * 
   * @param stream The specified input stream.
   * @throws IOException Thrown if there is an error during parsing.
   */
  public void parse(final InputStream stream) throws IOException {
    String line = null;

    // InputStreamReader uses the platform default charset here, and closing the reader also closes
    // the caller's stream.
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
      // The counter resets on each parse call and counts every line from 1, blank lines included.
      lineNumber = 0;
      while ((line = reader.readLine()) != null) {
        lineNumber++;
        line = line.trim();
        parseLine(line);
      }
    }
  }

  /**
   * Parse the specified line.
   * 
   * @param line The specified line.
   */
  public abstract void parseLine(final String line);

  int getLineNumber() {
    return lineNumber;
  }

  void setLineNumber(int lineNumber) {
    this.lineNumber = lineNumber;
  }
}
