/*
 * A Swing panel that converts dropped statement files. It shows a status label on top, a drop
 * target in the middle and output-format checkboxes at the bottom. Dropped files are routed by
 * name. PDF and CSV files are converted into the checked formats, and a file named license.txt is
 * validated and copied to the per-user license location. Conversions, license copies and file-open
 * calls all go to one single-thread executor, so they run one at a time in the order they were
 * submitted. Every status, result and error update is queued back onto the Swing event thread. A
 * saved license posts LicenceChangeEvent on the main frame's bus so the window title is refreshed.
 */
package com.synolin.applecard.gui;

import com.synolin.applecard.license.EncryptionUtils;
import com.synolin.applecard.license.FileLicenseChecker;
import com.synolin.applecard.license.InvalidLicenseException;
import com.synolin.applecard.license.LicenseChecker;
import com.synolin.applecard.license.UserHomeLicenseChecker;
import com.synolin.applecard.license.model.LicenseValidation;
import com.synolin.applecard.utils.ConverterUtils;
import com.synolin.applecard.utils.OutputType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConverterView extends JPanel {
    public static final Logger LOGGER = LogManager.getLogger(ConverterView.class);

    private static final String OPEN_FILE_LABEL = "Open file";

    private static final int OPEN_FILE_OPTION = 0;

    private static final String OPEN_FOLDER_LABEL = "Open folder";

    private static final int OPEN_FOLDER_OPTION = 1;

    private static final String CLOSE_LABEL = "Close";

    private static final String STATUS_INITIAL_MESSAGE = "Drop a monthly statement PDF onto the panel below ...";

    /**
     * Prepended to status messages; because it is empty, messages appear exactly as written.
     */
    private static final String STATUS_MESSAGE_PREFIX = "";

    /**
     * Assigned in createStatusView during construction; setStatus tolerates it being unset.
     */
    private JLabel status;

    /**
     * A single worker thread, so a second dropped file waits until the first file's work has
     * finished.
     */
    private ExecutorService threadPool = Executors.newSingleThreadExecutor();

    private JCheckBox ofxCheckBox;

    private JCheckBox qfxCheckBox;

    private JCheckBox qboCheckBox;

    /**
     * Supplies the per-file logic through handleFile for the drop handler installed on this panel.
     */
    private final class MyFileDropHandler extends FileDropHandler {
        private final Component parentComponent;

        public MyFileDropHandler(Component parentComponent) {
            this.parentComponent = parentComponent;
        }

        @Override
        public void handleFile(File inFile) throws IOException {
            // setStatus queues the label change onto the event thread, so this works whichever
            // thread calls handleFile.
            setStatus(STATUS_MESSAGE_PREFIX + "> Received file=" + inFile.getName());

            String name = inFile.getName();
            // Lower-casing makes the checks case-insensitive. "Statement.PDF" goes to the PDF
            // branch and "LICENSE.TXT" to the license branch, while "my-license.txt" needs an
            // exact match and so falls through to the error dialog.
            String lowerCase = name.toLowerCase();
            if (lowerCase.endsWith(".pdf")) {
                handlePdfFile(inFile);
            } else if (lowerCase.compareTo("license.txt") == 0) {
                handleLicenseFile(inFile);
            } else if (lowerCase.endsWith(".csv")) {
                handleCsvFile(inFile);
            } else {
                // Unsupported names produce an error dialog queued on the event thread rather than
                // an exception.
                Runnable doRun = new Runnable() {
                    @Override
                    public void run() {
                        JOptionPane.showMessageDialog(MyFileDropHandler.this.parentComponent,
                                "Don't know how to read file=" + inFile.getAbsolutePath(), "Invalid suffix",
                                JOptionPane.ERROR_MESSAGE);
                    }
                };
                SwingUtilities.invokeLater(doRun);
            }
        }
    }

    public ConverterView() throws IOException {
        setLayout(new BorderLayout());

        JPanel topView = createTopView();
        add(topView, BorderLayout.NORTH);

        JPanel targetView = createTargetView();
        add(targetView, BorderLayout.CENTER);

        JPanel bottomView = createBottomView();
        add(bottomView, BorderLayout.SOUTH);

        // Register drag and drop
        TransferHandler transferHandler = new MyFileDropHandler(this);
        // Replacing this panel's TransferHandler makes the whole panel, including all three
        // sub-views, the drop target.
        setTransferHandler(transferHandler);
    }

    private JPanel createTopView() {
        JPanel view = new JPanel();
        view.setLayout(new BoxLayout(view, BoxLayout.PAGE_AXIS));

        JPanel statusView = createStatusView();
        view.add(statusView);

        return view;
    }

    private JPanel createStatusView() {
        JPanel view = new JPanel();
        view.setBorder(BorderFactory.createTitledBorder("Message"));
        view.setLayout(new BorderLayout());

        status = new JLabel(STATUS_INITIAL_MESSAGE);

        view.add(status);

        return view;
    }

    private JPanel createTargetView() {
        JPanel view = new JPanel();
        view.setLayout(new BoxLayout(view, BoxLayout.LINE_AXIS));

        // Glue on both sides of the label centres it horizontally.
        view.add(Box.createHorizontalGlue());

        JLabel label = new JLabel();
        ImageIcon icon = getTargetIcon();
        if (icon != null) {
            label.setIcon(icon);
        } else {
            // Fallback when background.png is not found on the classpath.
            label.setText("Drop here");
        }
        view.add(label);

        view.add(Box.createHorizontalGlue());

        return view;
    }

    private JPanel createBottomView() {
        JPanel view = new JPanel();
        view.setLayout(new BoxLayout(view, BoxLayout.Y_AXIS));

        JPanel contentPane = createOutputView();
        view.add(contentPane);

        return view;
    }

    private JPanel createOutputView() {
        JPanel view = new JPanel();
        view.setLayout(new BoxLayout(view, BoxLayout.X_AXIS));

        JLabel label = new JLabel("Output:");
        view.add(label);

        ofxCheckBox = new JCheckBox("OFX");
        view.add(ofxCheckBox);
        ofxCheckBox.setSelected(true);

        qfxCheckBox = new JCheckBox("QFX");
        view.add(qfxCheckBox);
        qfxCheckBox.setSelected(true);

        qboCheckBox = new JCheckBox("QBO");
        view.add(qboCheckBox);
        qboCheckBox.setSelected(false);

        view.add(Box.createHorizontalGlue());

        return view;
    }

    private JPanel createAccountView() {
        JPanel view = new JPanel();
        view.setLayout(new BoxLayout(view, BoxLayout.X_AXIS));

        JLabel label = new JLabel("Account:");
        view.add(label);

        view.add(Box.createHorizontalGlue());

        return view;
    }

    private ImageIcon getTargetIcon() {
        ImageIcon icon = null;
        String resourceName = "background.png";
        // A relative name resolves against this class's package, so the image must sit beside
        // ConverterView in the same package directory; getResource returns null if it is absent.
        URL location = getClass().getResource(resourceName);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("location=" + location);
        }
        if (location != null) {
            icon = new ImageIcon(location);
        }

        return icon;
    }

    /**
     * Callable from worker threads, since the label change runs later on the event thread. It
     * returns quietly if the label has not been built.
     */
    private void setStatus(String string) {
        Runnable doRun = new Runnable() {
            @Override
            public void run() {
                if (status == null) {
                    return;
                }

                status.setText(STATUS_MESSAGE_PREFIX + string);
            }
        };
        SwingUtilities.invokeLater(doRun);
    }

    /**
     * Validation runs synchronously on the caller's thread. An invalid file updates the status and
     * throws out of handleFile. A valid one only schedules the copy, which later reads the file by
     * path after this stream has been closed.
     */
    private void handleLicenseFile(final File inFile) throws IOException {
        try (InputStream inputStream = new FileInputStream(inFile)) {
            LicenseValidation response = EncryptionUtils.validate(inputStream);
            boolean valid = response.isValid();
            if (!valid) {
                setStatus(STATUS_MESSAGE_PREFIX + "> Invalid license file=" + inFile.getName());
                throw new InvalidLicenseException(response.getMessage());
            }

            setStatus(STATUS_MESSAGE_PREFIX + "> Valid license file=" + inFile.getName());
            saveLicenseFile(inFile);
        }
    }

    /**
     * Copies the file over any existing per-user license file on the worker thread.
     * LicenceChangeEvent is posted only after the copy succeeds; on failure the status names the
     * target directory instead.
     */
    private void saveLicenseFile(final File inFile) {
        Runnable command = new Runnable() {
            @Override
            public void run() {
                File dest = UserHomeLicenseChecker.getUserHomeLicenseFile();
                try {
                    Files.copy(inFile.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    LOGGER.info("Saved license file={}", dest.getAbsolutePath());

                    LicenceChangeEvent event = new LicenceChangeEvent();
                    Ac2OfxMain.getEventBus().post(event);
                } catch (IOException e) {
                    File dir = dest.getParentFile();
                    setStatus("Cannot save license file to dir=" + dir.getAbsolutePath());
                    LOGGER.error(e.getMessage(), e);
                }
            }
        };
        threadPool.execute(command);
    }

    /**
     * Called from the worker; the dialog runs on the event thread. Because showOptionDialog is
     * modal, the status is reset to the initial prompt only after the user closes it.
     */
    private void handleSuccess(final List<File> outputFiles) {
        Runnable doRun = new Runnable() {
            @Override
            public void run() {
                doYesNoCancel(outputFiles);

                setStatus(STATUS_MESSAGE_PREFIX + STATUS_INITIAL_MESSAGE);
            }

            private void doYesNoCancel(final List<File> outputFiles) {
                // A null or empty result shows no dialog; only the status reset happens.
                if (outputFiles == null) {
                    return;
                }

                if (outputFiles.size() <= 0) {
                    return;
                }

                // Only the first returned file is described, even when several formats were
                // produced.
                File outputFile = outputFiles.get(0);

                Object[] options = { OPEN_FILE_LABEL, OPEN_FOLDER_LABEL, CLOSE_LABEL };
                Component parentComponent = ConverterView.this;
                String title = "Converted successfully";
                String licenceStatusString = UserHomeLicenseChecker.getLicenceStatusString();
                title += (". " + licenceStatusString);
                String message = "Folder: " + outputFile.getParentFile().getAbsolutePath() + "." + "\nFile: "
                        + outputFile.getName() + "." + "\nDo you want to open the folder?";
                // Returns the chosen option's index: 0 opens the file, 1 the folder, 2 closes.
                // Dismissing the window returns -1, which takes the cancel branch. "Open folder"
                // is the preselected button.
                int input = JOptionPane.showOptionDialog(parentComponent, message, title,
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
                        options[OPEN_FOLDER_OPTION]);
                if (input == OPEN_FILE_OPTION) {
                    LOGGER.info(OPEN_FILE_LABEL);
                    openFile(outputFile);
                } else if (input == OPEN_FOLDER_OPTION) {
                    LOGGER.info(OPEN_FOLDER_LABEL);
                    openFile(outputFile.getParentFile().getAbsoluteFile());
                } else {
                    LOGGER.info("CANCEL, Converted file is " + outputFile.getAbsolutePath());
                }
            }

            // Desktop.open can block while the system application starts, so it runs on the worker
            // thread, queued behind any pending conversion.
            private void openFile(final File file) {
                Runnable command = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Desktop desktop = Desktop.getDesktop();

                            LOGGER.info("OPEN file=" + file.getAbsolutePath());
                            desktop.open(file);
                        } catch (IOException e) {
                            LOGGER.error(e, e);
                        }
                    }
                };

                threadPool.execute(command);
            }
        };
        SwingUtilities.invokeLater(doRun);
    }

    private void handleError(final Exception exception) {
        Runnable doRun = new Runnable() {
            @Override
            public void run() {
                Component parentComponent = ConverterView.this;
                String title = "Completed with error";
                String licenceStatusString = UserHomeLicenseChecker.getLicenceStatusString();
                title += (". " + licenceStatusString);
                // The exception's own message is the whole dialog body, with the license status
                // appended to the title.
                String message = exception.getMessage();
                JOptionPane.showMessageDialog(parentComponent, message, title, JOptionPane.ERROR_MESSAGE);
            }
        };
        SwingUtilities.invokeLater(doRun);
    }

    private void handlePdfFile(final File pdfFile) {
        // The .ofx-suffixed file derived from the input is handed to the converter together with
        // the selected output types.
        final File outFile = ConverterUtils.toOutFile(pdfFile, ConverterUtils.SUFFIX_DOT_OFX);
        Runnable command = new Runnable() {
            @Override
            public void run() {
                try {
                    // A new checker is built from the per-user license file for each conversion,
                    // so a license saved earlier on the same queue applies to later drops.
                    final File licenseFile = UserHomeLicenseChecker.getUserHomeLicenseFile();
                    LicenseChecker licenseChecker = new FileLicenseChecker(licenseFile);
                    // The checkboxes are read when the task runs, not when the file was dropped;
                    // if none are checked, the list is empty.
                    List<OutputType> outputTypes = getOutputTypes();
                    List<File> outputFiles = ConverterUtils.generateOutputsFromPdf(pdfFile, outFile, outputTypes,
                            licenseChecker);
                    handleSuccess(outputFiles);
                } catch (Exception e) {
                    handleError(e);
                }
            }
        };
        threadPool.execute(command);
    }

    /**
     * Follows the same queued license-check, convert and report flow as handlePdfFile, but uses
     * the CSV converter.
     */
    public void handleCsvFile(final File csvFile) {
        final File outFile = ConverterUtils.toOutFile(csvFile, ConverterUtils.SUFFIX_DOT_OFX);
        Runnable command = new Runnable() {
            @Override
            public void run() {
                try {
                    final File licenseFile = UserHomeLicenseChecker.getUserHomeLicenseFile();
                    LicenseChecker licenseChecker = new FileLicenseChecker(licenseFile);
                    List<OutputType> outputTypes = getOutputTypes();
                    List<File> outputFiles = ConverterUtils.generateOutputsFromCsv(csvFile, outFile, outputTypes,
                            licenseChecker);
                    handleSuccess(outputFiles);
                } catch (Exception e) {
                    handleError(e);
                }
            }
        };
        threadPool.execute(command);
    }

    /**
     * Types are added in the order OFX, QFX, QBO; the default checkbox states give [OFX, QFX].
     */
    private List<OutputType> getOutputTypes() {
        List<OutputType> list = new ArrayList<OutputType>();

        if (ofxCheckBox.isSelected()) {
            list.add(OutputType.OFX);
        }

        if (qfxCheckBox.isSelected()) {
            list.add(OutputType.QFX);
        }

        if (qboCheckBox.isSelected()) {
            list.add(OutputType.QBO);
        }

        return list;
    }
}
