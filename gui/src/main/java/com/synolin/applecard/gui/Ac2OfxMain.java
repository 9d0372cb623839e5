/*
 * The main application window. Its constructor registers the frame on a process-wide Guava
 * EventBus, sets the title from the current license status, builds the File and Help menus and
 * embeds a ConverterView. Choosing an Accounts item posts an AccountIdChangeEvent carrying the
 * number parsed from the item's label. Saving a license posts a LicenceChangeEvent. Both
 * subscriber methods hand their work to the Swing event thread with invokeLater before touching
 * the title or the shared OFX configuration. The account handler sets the current account id to
 * the base id plus the chosen number minus one.
 */
package com.synolin.applecard.gui;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.synolin.applecard.license.LicenseChecker;
import com.synolin.applecard.license.UserHomeLicenseChecker;
import com.synolin.applecard.ofx.AccountIdChangeEvent;
import com.synolin.applecard.ofx.OfxContext;
import com.synolin.applecard.ofx.OfxContextConfiguration;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URISyntaxException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ac2OfxMain extends JFrame {
    private Logger logger = LoggerFactory.getLogger(Ac2OfxMain.class);

    private static final String DEFAULT_TITLE = "Statement Converter";

    /**
     * One bus shared by the whole process through getEventBus. ConverterView posts
     * LicenceChangeEvent to it and the Accounts menu posts AccountIdChangeEvent, so publishers
     * need no reference to the frame.
     */
    private static final EventBus EVENT_BUS = new EventBus();

    public Ac2OfxMain() throws HeadlessException {
        super(DEFAULT_TITLE);

        // Registering makes the @Subscribe methods below receive events. Guava delivers them on
        // whatever thread calls post, which is why each subscriber defers its work with
        // invokeLater.
        getEventBus().register(this);

        // Refreshes the license state and puts the status text in the title before the window is
        // shown; if reading it throws IOException, the default title stays.
        licenseChangedEventHandler();

        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        this.addMainMenu();

        JPanel mainView = new JPanel();
        mainView.setLayout(new BorderLayout());
        mainView.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        getContentPane().add(mainView);

        // If ConverterView throws IOException, the error is only logged and the frame shows an
        // empty bordered panel.
        try {
            ConverterView contentPane = new ConverterView();
            mainView.add(contentPane, BorderLayout.CENTER);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }

    private void addMainMenu() {
        this.setJMenuBar(new JMenuBar());
        JMenu menu = null;
        JMenuItem menuItem = null;

        menu = new JMenu("File");
        this.addAccountsMenu(menu);
        menu.addSeparator();
        menuItem = new JMenuItem(new AbstractAction("Exit") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Ends the JVM at once, skipping any window-closing listeners.
                System.exit(0);
            }
        });
        menu.add(menuItem);
        getJMenuBar().add(menu);

        // The glue takes up the free width, pushing the Help menu to the right end of the menu
        // bar.
        getJMenuBar().add(Box.createHorizontalGlue());

        menu = new JMenu("Help");
        menuItem = new JMenuItem(new AbstractAction("About") {
            @Override
            public void actionPerformed(ActionEvent e) {
                JPanel panel = new JPanel();
                panel.setLayout(new BorderLayout());
                String type = "text/html";
                StringBuilder sb = new StringBuilder();
                sb.append("<html>");
                sb.append("<head>");
                sb.append("</head>");
                sb.append("<body>");
                sb.append("<h3>" + LicenseChecker.getApplicationName() + "</h3>");
                sb.append("<p>URL: <a href='" + LicenseChecker.getApplicationUrl() + "'>"
                        + LicenseChecker.getApplicationUrl() + "</a></p>");
                sb.append("<p>Email: support@converter.example</p>");
                sb.append("</body>");
                sb.append("</html>");
                String text = sb.toString();
                // Giving the pane the text/html type makes it render the anchor as a link. It must
                // be non-editable, because an editable JEditorPane does not fire hyperlink
                // activation events.
                JEditorPane jEditorPane = new JEditorPane(type, text);
                jEditorPane.setEditable(false);
                JScrollPane scrollPane = new JScrollPane(jEditorPane);
                panel.add(scrollPane, BorderLayout.CENTER);

                jEditorPane.addHyperlinkListener(new HyperlinkListener() {
                    @Override
                    public void hyperlinkUpdate(HyperlinkEvent e) {
                        // Only a click (ACTIVATED) opens the browser; hover ENTERED/EXITED events
                        // are ignored, and where Desktop is unsupported a click does nothing.
                        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                            if (Desktop.isDesktopSupported()) {
                                try {
                                    Desktop.getDesktop().browse(e.getURL().toURI());
                                } catch (IOException | URISyntaxException e1) {
                                    logger.error(e1.getMessage(), e1);
                                }
                            }
                        }
                    }
                });

                JOptionPane.showMessageDialog(Ac2OfxMain.this, panel, "About", JOptionPane.PLAIN_MESSAGE);
            }
        });
        menu.add(menuItem);
        getJMenuBar().add(menu);
    }

    private void addAccountsMenu(JMenu parentMenu) {
        JMenu menu = new JMenu("Accounts");
        parentMenu.add(menu);
        ButtonGroup group = new ButtonGroup();
        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The action command defaults to the item's label. For "Account 3", splitting on
                // spaces and taking the last token gives "3", which parses to 3; a non-numeric
                // last token would throw NumberFormatException here.
                String actionCommand = e.getActionCommand();
                String[] tokens = actionCommand.split(" ");
                String index = tokens[tokens.length - 1];
                if (index != null) {
                    index = index.trim();
                }
                int value = Integer.valueOf(index);

                AccountIdChangeEvent event = new AccountIdChangeEvent();
                event.setValue(value);

                logger.info("EventBus.post, event={}", event);
                // Post runs the subscriber synchronously on this thread;
                // subscribeAccountIdChangeEvent then queues the real change.
                getEventBus().post(event);
            }
        };

        JRadioButtonMenuItem menuItem = null;
        // Builds items "Account 1" to "Account 4" in one ButtonGroup, so exactly one stays
        // selected. The initial selection of Account 1 is set directly and posts no event.
        final int max = 4;
        for (int i = 1; i <= max; i++) {
            menuItem = new JRadioButtonMenuItem("Account " + i);
            if (i == 1) {
                menuItem.setSelected(true);
            } else {
                menuItem.setSelected(false);
            }
            menu.add(menuItem);
            group.add(menuItem);
            menuItem.addActionListener(listener);
        }
    }

    /**
     * Being final, a subclass cannot override this method, which the constructor calls. The title
     * takes the form "Statement Converter. " followed by the status string; on IOException the
     * title is left as it was.
     */
    final void licenseChangedEventHandler() {
        try {
            UserHomeLicenseChecker.licenseChanged();

            String licenceStatusString = UserHomeLicenseChecker.getLicenceStatusString();
            logger.info(licenceStatusString);

            this.setTitle(DEFAULT_TITLE + ". " + licenceStatusString);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }

    public static void main(String[] args) {
        Ac2OfxMain main = new Ac2OfxMain();
        main.showMainFrame();
    }

    private void showMainFrame() {
        this.setLocation(100, 100);
        // pack sizes the frame to its components' preferred sizes before it becomes visible at the
        // fixed position.
        this.pack();
        this.setVisible(true);
    }

    /**
     * @return the eventBus
     */
    public static final EventBus getEventBus() {
        return EVENT_BUS;
    }

    /**
     * ConverterView posts this from its worker thread after copying a license file; invokeLater
     * moves the title refresh onto the Swing event thread.
     */
    @Subscribe
    public void subscribeLicenceChangeEvent(LicenceChangeEvent e) {
        Runnable doRun = new Runnable() {
            @Override
            public void run() {
                licenseChangedEventHandler();
            }
        };
        SwingUtilities.invokeLater(doRun);
    }

    @Subscribe
    public void subscribeAccountIdChangeEvent(AccountIdChangeEvent e) {
        Runnable doRun = new Runnable() {
            @Override
            public void run() {
                accountIdChangeEventHandler(e);
            }

        };
        SwingUtilities.invokeLater(doRun);
    }

    /**
     * Runs on the event thread. Example: base acctId "1000" and Account 3 give index 2, so the
     * current id becomes "1002"; Account 1 makes it equal to the base. BigInteger keeps ids of any
     * length, and a non-numeric base id throws NumberFormatException. A value of 0 or below leaves
     * the current id unchanged.
     */
    protected void accountIdChangeEventHandler(AccountIdChangeEvent e) {
        OfxContextConfiguration configuration = OfxContext.getConfiguration();
        int value = e.getValue();

        BigInteger baseId = new BigInteger(configuration.getAcctId());
        int index = (value - 1);
        if (index >= 0) {
            configuration.setCurrentAcctId(baseId.add(BigInteger.valueOf(index)).toString());
        }

        logger.info("Set acctId={}", configuration.getCurrentAcctId());
    }
}
