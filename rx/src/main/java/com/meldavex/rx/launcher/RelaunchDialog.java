/*
 * Shows a non-modal restart-progress dialog with an indeterminate progress bar and a message
 * naming the requested version, while the exit button stays disabled. showDialog builds and shows
 * it on the Event Dispatch Thread and returns it. Once the dialog becomes displayable, a 10-second
 * timer starts; if the dialog is still up when it fires, it swaps in a failure message naming the
 * current version and enables the exit button. An optional second timer, configured by a JVM
 * property, then clicks the exit button automatically. The exit button and closing the window both
 * lead to the same exit listener.
 */
package com.meldavex.rx.launcher;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

/**
 * RelaunchDialog is shown by the launcher until either:
 * <ul>
 *     <li>The restart is successful - the dialog is killed by the restart process</li>
 *     <li>The restart has failed - this dialog remains, offering the user a chance
 *         to exit manually and investigate.</li>
 * </ul>
 */
class RelaunchDialog extends JDialog {
    /**
     * Delay from when the dialog becomes displayable until the failure message is shown; Swing
     * timers fire on the Event Dispatch Thread.
     */
    private static final int RESTART_TIMEOUT_MS = 10000;
    /**
     * JVM property holding the auto-exit delay in milliseconds, read once per dialog in
     * buildExitTimer; for example -Drx.version.timeout=5000 clicks exit 5 seconds after the
     * failure message appears.
     */
    private static final String VERSION_TIMEOUT_JVM_PROPERTY = "rx.version.timeout";

    private JPanel contentPane;
    private JButton exitButton;
    private JLabel message;
    /**
     * Failure timer, started by addNotify and stopped by removeNotify.
     */
    private final Timer timer;
    /**
     * Auto-exit timer, or null when the property is absent, not an integer, or negative.
     */
    private final Timer exitTimer;

    /**
     * Callable from any thread; blocks until the dialog is shown and returns it. Off the Event
     * Dispatch Thread it re-enters itself through invokeAndWait, so the construction branch always
     * runs on that thread.
     */
    public static RelaunchDialog showDialog(final String currentVersion, final String requestedVersion, final ActionListener exitListener) {
        if (SwingUtilities.isEventDispatchThread()) {
            return AccessController.doPrivileged(new PrivilegedAction<RelaunchDialog>() {
                @Override
                public RelaunchDialog run() {
                    RelaunchDialog dialog = new RelaunchDialog(currentVersion, requestedVersion, exitListener);
                    // pack makes the dialog displayable, which triggers addNotify and starts the
                    // failure timer before the dialog is even visible.
                    dialog.pack();
                    // Pins the minimum to the packed size so the user cannot shrink the window
                    // below its content.
                    dialog.updateMinimumSize();
                    dialog.setLocationRelativeTo(dialog.getParent());
                    dialog.setVisible(true);
                    return dialog;
                }
            });
        }
        // Create and show the dialog on the Event Dispatch Thread
        final AtomicReference<RelaunchDialog> ref = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    //noinspection Convert2MethodRef
                    ref.set(showDialog(currentVersion, requestedVersion, exitListener));
                }
            });
            return ref.get();
        } catch (InterruptedException | InvocationTargetException e) {
            // An interrupt while waiting, or an exception thrown during construction on the Event
            // Dispatch Thread, surfaces as an unchecked exception wrapping the cause.
            throw new RuntimeException(e);
        }
    }

    private RelaunchDialog(final String currentVersion, final String requestedVersion, final ActionListener exitListener) {
        // setupUi has to come first: it creates contentPane, message and exitButton, which
        // everything below dereferences.
        setupUi();

        final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.launcher.Launcher");
        String title = resources.getString("LABEL_Title");
        setTitle(title);
        setContentPane(contentPane);
        setModal(false);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Closing the window disposes it, and windowClosed then calls the exit listener with a
        // null event, so that listener must not rely on its event argument.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                exitListener.actionPerformed(null);
            }
        });

        // forMessageFormat doubles lone apostrophes so the translated text survives MessageFormat;
        // {0} receives the requested version.
        String restarting = MessageFormat.format(ResourceUtils.forMessageFormat(resources.getString("MSG_Restarting")), requestedVersion);
        message.setText(restarting);
        // Disabled until the failure timer fires, so the user cannot exit while the restart is
        // still expected to succeed.
        exitButton.setEnabled(false);
        exitButton.addActionListener(exitListener);
        timer = new Timer(RESTART_TIMEOUT_MS, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String failing = MessageFormat.format(ResourceUtils.forMessageFormat(resources.getString("ERROR_FailingToRestart")), currentVersion);
                message.setText(failing);
                exitButton.setEnabled(true);
                // Making exit the default button lets Enter trigger it once the restart is judged
                // to have failed.
                contentPane.getRootPane().setDefaultButton(exitButton);
                // The failure text can be larger than the restarting text, so the window is grown
                // to fit it.
                updateMinimumSize();
                // Null when no auto-exit delay is configured; the failure message then stays until
                // the user acts.
                if (exitTimer != null) {
                    exitTimer.start();
                }
            }
        });

        // Assigned after timer, but the failure listener only runs once the dialog is displayable,
        // which happens after the constructor has returned.
        exitTimer = buildExitTimer();
    }

    private Timer buildExitTimer() {
        Timer result = null;
        String exitTimeout = System.getProperty(VERSION_TIMEOUT_JVM_PROPERTY);
        // Example: "5000" yields a 5000 ms timer; "0" fires almost at once; "-1" yields null, and
        // "abc" throws a NumberFormatException that is swallowed, also yielding null.
        if (exitTimeout != null) {
            try {
                int exitTimeoutMs = Integer.parseInt(exitTimeout);
                if (exitTimeoutMs >= 0)  {
                    result = new Timer(exitTimeoutMs, new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // doClick runs the exit button's action listeners, the same path as a
                            // user click; the button is already enabled when this timer is
                            // started.
                            exitButton.doClick();
                        }
                    });
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Tying the timer to displayability means the countdown starts when pack or setVisible
        // creates the native window.
        timer.start();
    }

    @Override
    public void removeNotify() {
        // Stopping before the native window goes away keeps the failure message from being applied
        // to a disposed dialog.
        timer.stop();
        super.removeNotify();
    }

    @Override
    public void dispose() {
        // dispose may be called from any thread; off the Event Dispatch Thread it is queued with
        // invokeLater and the caller returns without waiting.
        if (SwingUtilities.isEventDispatchThread()) {
            super.dispose();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    //noinspection Convert2MethodRef
                    dispose();
                }
            });
        }
    }

    /**
     * Grows the window if it is smaller than preferred in either dimension but never shrinks it,
     * then sets the minimum to the preferred size. Example: size 400x120 with preferred 460x100
     * becomes 460x120, with a minimum of 460x100.
     */
    protected void updateMinimumSize() {
        Dimension preferred = getPreferredSize();
        Dimension size = getSize();
        if (size.width < preferred.width || size.height < preferred.height) {
            size.width = Math.max(preferred.width, size.width);
            size.height = Math.max(preferred.height, size.height);
            setSize(size);
        }
        setMinimumSize(preferred);
    }

    private void setupUi() {
        JPanel newContentPane = new JPanel();
        contentPane = newContentPane;
        // One column at least 400px wide that grows; the rows are the progress bar, a 4dlu gap,
        // the message, a growing 8dlu gap, and the button panel.
        newContentPane.setLayout(new FormLayout("fill:max(d;400px):grow",
                "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:8dlu:grow,center:max(d;4px):noGrow"));
        newContentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        newContentPane.add(progressBar, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JLabel newMessage = new JLabel();
        message = newMessage;
        // Placeholder text; the constructor replaces it with the formatted message that names the
        // version.
        loadLabelText(message, ResourceBundle.getBundle("com/meldavex/rx/launcher/Launcher").getString("MSG_Restarting"));
        newContentPane.add(newMessage, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JPanel curPanel = new JPanel();
        curPanel.setLayout(new FormLayout("fill:d:noGrow", "center:d:noGrow"));
        // The button panel sits right-aligned in the last row.
        newContentPane.add(curPanel, new CellConstraints(1, 5, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JButton newExitButton = new JButton();
        exitButton = newExitButton;
        loadButtonText(newExitButton, ResourceBundle.getBundle("com/meldavex/rx/launcher/Launcher").getString("COMMAND_Exit"));
        curPanel.add(newExitButton, new CellConstraints(1, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    /**
     * An ampersand marks the next character as the mnemonic; only the first counts, a doubled
     * ampersand yields one literal '&', and a trailing ampersand is dropped. Example: "E&xit"
     * shows "Exit" with mnemonic 'x' at index 1; "A&&B" shows "A&B" with no mnemonic.
     */
    private void loadLabelText(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // Index into the stripped text rather than the source, so the underline lands
                    // on the right character.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Same ampersand parsing as loadLabelText, but setMnemonic makes the key activate the button
     * rather than only underline a label.
     */
    private void loadButtonText(AbstractButton component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
