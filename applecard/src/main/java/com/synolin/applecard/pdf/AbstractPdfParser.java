package com.synolin.applecard.pdf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.text.PDFTextStripper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A PDF parser -- parses a line at a time.
 * 
 *
 */
public abstract class AbstractPdfParser {
  /** A logger. */
  private static final Logger logger = LoggerFactory.getLogger(AbstractPdfParser.class);

  /** The current page index. */
  private int pageNumber;

  /** The current line index. */
  private int lineNumber;

  /**
   * Parse the specified PDF file.
   * 
   * @param stream The specified PDF file.
   * @throws IOException Thrown if there is an error during parsing.
   */
  public void parse(InputStream stream) throws IOException {
    // The page number is reset before the null check, so a null stream leaves it at zero and
    // parses nothing.
    setPageNumber(0);
    if (stream != null) {
      // try-with-resources closes the loaded document even when parseDocument throws.
      try (final PDDocument doc = PDDocument.load(stream)) {
        parseDocument(doc);
      }
    }
  }

  /**
   * Parse the specified PDF document. Each page will be converted to text lines. Then each line
   * will be parsed.
   * 
   * @param doc The specified PDF document.
   * @throws IOException Thrown if there is an error during parsing.
   */
  protected void parseDocument(final PDDocument doc) throws IOException {
    final AccessPermission ap = doc.getCurrentAccessPermission();
    // Documents whose permissions forbid text extraction fail here with an IOException instead of
    // producing empty text.
    if (!ap.canExtractContent()) {
      throw new IOException("You do not have permission to extract text");
    }

    final PDFTextStripper stripper = new PDFTextStripper();

    // This will attempt to keep text together
    // but slower
    final boolean sort = true;
    stripper.setSortByPosition(sort);

    final boolean separateBeads = true;
    stripper.setShouldSeparateByBeads(separateBeads);

    // PDFBox page numbers are 1-based and inclusive, so the loop runs from 1 through the page
    // count.
    for (int i = 1; i <= doc.getNumberOfPages(); i++) {
      setPageNumber(i);
      parsePage(doc, i, stripper);
    }
  }

  /**
   * Parse the specified page. The page will be converted to text lines. Then each line will be
   * parsed.
   * 
   * @param doc   The PDF document.
   * @param page  The specified page.
   * @param stripper The PDFTextStripper.
   * @throws IOException Thrown if there is an error during parsing.
   */
  protected void parsePage(final PDDocument doc, int page, final PDFTextStripper stripper)
      throws IOException {
    if (logger.isDebugEnabled()) {
      logger.debug("page={}", page);
    }

    // Line numbers restart on every page, so getLineNumber counts lines within the current page
    // only.
    setLineNumber(0);

    // Start and end are the same page, so the shared stripper extracts just this page while
    // keeping its sort and bead settings.
    stripper.setStartPage(page);
    stripper.setEndPage(page);

    final String pageText = stripper.getText(doc);
    parsePageText(pageText);
  }

  /**
   * Parse the specified page text. The page text will be converted to text lines. Then each line
   * will be parsed.
   * 
   * @param pageText The specified page text.
   * @throws IOException Thrown if there is an error during parsing.
   */
  protected void parsePageText(final String pageText) throws IOException {
    String line = null;
    try (BufferedReader reader = new BufferedReader(new StringReader(pageText))) {
      // The counter is bumped before parseLine runs, so the first line of a page is line 1.
      while ((line = reader.readLine()) != null) {
        setLineNumber(getLineNumber() + 1);
        if (logger.isDebugEnabled()) {
          logger.debug("line={}", line);
        }
        // parseLine always receives trimmed text; blank lines still arrive, as empty strings.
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
  protected abstract void parseLine(String line);

  int getPageNumber() {
    return pageNumber;
  }

  void setPageNumber(int pageNumber) {
    this.pageNumber = pageNumber;
  }

  /**
   * Get the current line number.
   * 
   * @return The current line number.
   */
  public int getLineNumber() {
    return lineNumber;
  }

  /**
   * Set the current line number.
   * 
   * @param lineNumber The current line number.
   */
  public void setLineNumber(int lineNumber) {
    this.lineNumber = lineNumber;
  }
}
