/*
 * Runs PdfLinesParserToText and GenLicense as child Java processes, each with a temporary working
 * directory and with user.home pointed at that directory. Each test then checks the exit code and
 * standard output as one string. Standard error is discarded, so only what a tool prints on stdout
 * can pass or fail a test.
 */
package com.synolin.applecard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synolin.applecard.license.GenLicense;
import com.synolin.applecard.pdf.PdfLinesParserToText;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line entry points, each run as its own process, as a user runs it.
 */
class CommandLineTest {
    @TempDir
    File dir;

    /** Runs the class in dir and returns its exit code followed by what it printed on standard output. */
    private String run(Class<?> main, String... args) throws IOException, InterruptedException {
        // Uses the running JVM's own java binary and classpath, so the child process loads the
        // same compiled classes as the tests. Setting user.home to the temporary directory keeps
        // the tools away from the real home folder.
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + dir, "-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(dir).redirectError(Redirect.DISCARD).start();
        // Standard output is read to the end before waitFor, so a child that fills the pipe cannot
        // block. The exit code is then put in front, giving text such as "0\n..." or "1\nUsage:
        // ...".
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return process.waitFor() + "\n" + output;
    }

    @Test
    void pdfLinesParserToTextPrintsTheLinesOrItsUsage() throws Exception {
        File pdf = TestStatements.pdf(new File(dir, "june.pdf"), TestStatements.STATEMENT);

        String output = run(PdfLinesParserToText.class, pdf.getPath());

        // startsWith leaves room for anything the tool prints after the last statement line, while
        // the exact line order must still match.
        assertTrue(output.startsWith("0\n" + String.join("\n", TestStatements.STATEMENT) + "\n"), output);
        assertEquals("1\nUsage: java " + PdfLinesParserToText.class.getName() + " file.pdf\n",
                run(PdfLinesParserToText.class));
    }

    @Test
    void genLicenseNeedsAnEmailAndTheKeyResourceThatIsNotShipped() throws Exception {
        assertEquals("1\nUsage: java " + GenLicense.class.getName() + " email@abc.com\n", run(GenLicense.class));

        String output = run(GenLicense.class, "user@example.com");

        // The tool still exits with 0 after printing the missing-file message, so the check on the
        // absent licenses folder is what shows that nothing was generated.
        assertTrue(output.startsWith("0\n") && output.contains("Cannot find file=logo.svg"), output);
        assertFalse(new File(dir, "licenses").exists());
    }
}
