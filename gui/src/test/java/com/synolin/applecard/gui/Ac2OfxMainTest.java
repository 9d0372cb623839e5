/*
 * Builds the main window once on the event thread and drives it as a user would. Files are dropped
 * through the view's TransferHandler, menu items are found by their text and clicked, and result
 * dialogs are waited for, closed and identified by their title. The window and view are static and
 * shared, so a menu choice such as the selected account stays in effect for the tests that follow
 * it.
 */
package com.synolin.applecard.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.synolin.applecard.TestStatements;
import com.synolin.applecard.license.InvalidLicenseException;
import com.synolin.applecard.license.UserHomeLicenseChecker;
import com.synolin.applecard.ofx.OfxContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler.TransferSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The window as the program builds it; needs a display (xvfb-run).
 */
class Ac2OfxMainTest {
    private static Ac2OfxMain main;

    private static ConverterView view;

    @TempDir
    File dir;

    @BeforeAll
    static void openWindow() throws Exception {
        // Created inside invokeAndWait so the Swing components are built on the event thread.
        SwingUtilities.invokeAndWait(() -> main = new Ac2OfxMain());
        // The view is the first ConverterView found anywhere in the window's component tree.
        view = find(main, ConverterView.class).get(0);
    }

    /**
     * Searches the component tree depth-first and returns matches in container order, nested ones
     * included. It returns an empty list when nothing matches.
     */
    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }

    private static void drop(File file) throws Exception {
        // Offers only the Java file-list flavour, which is all FileDropHandler.canImport checks
        // for.
        Transferable files = new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) {
                return List.of(file);
            }
        };
        // importData runs on the event thread and must return true. FileDropHandler logs an
        // IOException from handleFile, so a drop still returns true when the file itself is
        // refused.
        SwingUtilities.invokeAndWait(() -> assertTrue(view.getTransferHandler().importData(new TransferSupport(view, files))));
    }

    /** Waits for a dialog, closes it and returns its title. */
    private static String closeDialog() throws Exception {
        // Polls every 100 ms, up to 300 times or about 30 seconds, so a dialog that appears after
        // the drop call returns is still caught. The first showing JDialog is taken.
        for (int i = 0; i < 300; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    SwingUtilities.invokeAndWait(window::dispose);
                    return ((JDialog) window).getTitle();
                }
            }
            Thread.sleep(100);
        }
        // fail always throws, and its generic return type lets it stand as this method's return
        // value.
        return fail("No dialog");
    }

    private static void click(String... path) {
        // Uses invokeLater rather than invokeAndWait because a clicked item may open a modal
        // dialog that blocks until it is closed. closeDialog then finds that dialog from the test
        // thread.
        SwingUtilities.invokeLater(() -> {
            Container menu = main.getJMenuBar();
            AbstractButton item = null;
            for (String text : path) {
                item = find(menu, AbstractButton.class).stream().filter(button -> text.equals(button.getText()))
                        .findFirst().get();
                if (item instanceof JMenu) {
                    // A JMenu's items sit in its popup, not among its own children, so the next
                    // step of the path searches the popup.
                    menu = ((JMenu) item).getPopupMenu();
                }
            }
            item.doClick();
        });
    }

    @Test
    void windowShowsLicenceStatusDropAreaAndOutputBoxes() {
        // The title ends with the licence status, which here is that no valid key is present.
        assertEquals("Statement Converter. No valid key", main.getTitle());
        List<String> labels = find(view, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList());
        assertTrue(labels.contains("Drop here"), labels.toString());
        // By default OFX and QFX are selected and QBO is not.
        assertEquals(List.of("OFX true", "QFX true", "QBO false"), find(view, JCheckBox.class).stream()
                .map(box -> box.getText() + " " + box.isSelected()).collect(Collectors.toList()));
    }

    @Test
    void droppedStatementPdfAndCsvAreConverted() throws Exception {
        drop(TestStatements.pdf(new File(dir, "june.pdf"), TestStatements.STATEMENT));
        // The dialog title carries the result followed by the licence status. The outputs are
        // written next to the dropped file, inside dir.
        assertEquals("Converted successfully. No valid key", closeDialog());
        File csv = new File(dir, "export.csv");
        Files.writeString(csv.toPath(), TestStatements.CSV);
        drop(csv);
        assertEquals("Converted successfully. No valid key", closeDialog());

        for (String name : List.of("june.ofx", "june.qfx", "export.ofx", "export.qfx")) {
            assertTrue(new File(dir, name).exists(), name);
        }
        // QBO is not selected, so no QBO file is written.
        assertFalse(new File(dir, "june.qbo").exists());
    }

    @Test
    void droppedLicenceIsRefusedAndNotSaved() throws Exception {
        File licence = new File(dir, "license.txt");
        Files.writeString(licence.toPath(), "{\"email\":\"user@example.com\",\"key\":\"c2VjcmV0c2VjcmV0MTIzNA==\"}");

        FileDropHandler handler = (FileDropHandler) view.getTransferHandler();
        // A direct call throws. Through a drop, the exception is logged instead and the view shows
        // the refusal label checked below.
        assertThrows(InvalidLicenseException.class, () -> handler.handleFile(licence));
        drop(licence);

        SwingUtilities.invokeAndWait(() -> assertTrue(find(view, JLabel.class).stream()
                .anyMatch(label -> label.getText().equals("> Invalid license file=license.txt"))));
        // The refused licence is not copied to the licence file in the user-home folder.
        assertFalse(UserHomeLicenseChecker.getUserHomeLicenseFile().exists());
    }

    @Test
    void otherFilesShowInvalidSuffix() throws Exception {
        File notes = new File(dir, "notes.txt");
        Files.writeString(notes.toPath(), "notes");

        drop(notes);

        // notes.txt has the same .txt suffix as license.txt, yet it gets "Invalid suffix", so a
        // licence is not recognised by its suffix alone.
        assertEquals("Invalid suffix", closeDialog());
    }

    @Test
    void damagedPdfShowsCompletedWithError() throws Exception {
        File pdf = new File(dir, "damaged.pdf");
        // Starts with a PDF header but cannot be read as a statement. The failure appears as a
        // dialog title instead of escaping from the drop.
        Files.writeString(pdf.toPath(), "%PDF-1.4 not a statement");

        drop(pdf);

        assertEquals("Completed with error. No valid key", closeDialog());
    }

    @Test
    void thirdAccountAddsTwoToTheConfiguredAcctId() throws Exception {
        // BigInteger keeps the addition exact for an acctId longer than a long can hold. Account 3
        // selects acctId + 2, for example 555 becoming 557.
        String acctId = new BigInteger(OfxContext.getConfiguration().getAcctId()).add(BigInteger.TWO).toString();

        click("File", "Accounts", "Account 3");
        // The two empty invokeAndWait calls drain the event queue. The first returns after the
        // click posted by invokeLater has run, and the second after anything that click queued in
        // turn.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(acctId, OfxContext.getConfiguration().getCurrentAcctId());

        drop(TestStatements.pdf(new File(dir, "june.pdf"), TestStatements.STATEMENT));
        closeDialog();
        // The account chosen from the menu is written into the next conversion's ACCTID.
        assertTrue(Files.readString(new File(dir, "june.ofx").toPath()).contains("<ACCTID>" + acctId + "\n"));
    }

    @Test
    void helpAboutOpensTheAboutDialog() throws Exception {
        click("Help", "About");

        // The About dialog is recognised only by its title.
        assertEquals("About", closeDialog());
    }
}
