/*
 * Command-line tool that reads one PDF file through PdfLinesParser and prints its extracted,
 * trimmed text lines in page order to standard output.
 */
package com.synolin.applecard.pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Convert a PDF file into a list of lines.
 *
 */
public class PdfLinesParserToText {
  /** A logger. */
  private static final Logger logger = LoggerFactory.getLogger(PdfLinesParserToText.class);

  /**
   * The entry point.
   * 
   * @param args The command line arguments.
   */
  public static void main(String[] args) {
    // Exactly one argument, the PDF path, is accepted; anything else prints usage and exits with
    // status 1.
    if (args.length != 1) {
      final Class<PdfLinesParserToText> clz = PdfLinesParserToText.class;
      System.out.println("Usage: java " + clz.getName() + " file.pdf");
      System.exit(1);
    }

    String fileName;

    fileName = args[0];
    // A missing file, or a PDF that forbids text extraction, raises IOException, which is only
    // logged.
    try (InputStream stream = new FileInputStream(new File(fileName))) {
      final PdfLinesParser parser = new PdfLinesParser();
      parser.parse(stream);
      for (String line : parser.getLines()) {
        System.out.println(line);
      }
    } catch (IOException e1) {
      logger.error(e1.getMessage(), e1);
    }
  }
}
