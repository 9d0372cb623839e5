package com.synolin.applecard.pdf;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parse PDF file and return a list of lines.
 * 
 *
 */
public class PdfLinesParser extends AbstractPdfParser {
  private static final Logger logger = LoggerFactory.getLogger(PdfLinesParser.class);

  /** The list of lines. */
  private final List<String> lines;

  /**
   * Constructor.
   */
  public PdfLinesParser() {
    this.lines = new ArrayList<>();
  }

  @Override
  protected void parseLine(final String line) {
    // Every trimmed line is kept, blank ones included, in page order across the whole document.
    this.lines.add(line);
  }

  /**
   * Get the cached lines.
   * 
   * @return The cached lines.
   */
  public List<String> getLines() {
    // This returns the live list rather than a copy, and subclasses locate table sections by index
    // into it.
    return this.lines;
  }
}
