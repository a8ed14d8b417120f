/*
 * Builds a panel of seven logging check boxes for a session definition and ties each one to the
 * matching property of a SimpleSessionDefinitionPresentation. The constructor first runs
 * $$$setupUI$$$, which makes this panel its own layout root, creates the boxes with localized
 * labels and places them in a single-column form. Help keys and bindings can only be attached
 * after that, since the fields are null until then. Label text passes through
 * $$$loadButtonText$$$, which turns an ampersand marker into a keyboard mnemonic.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.session.SimpleSessionDefinitionPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class SessionLoggingPanel extends JPanel {
    private JPanel mainPanel;
    private JCheckBox logSessionActivity;
    private JCheckBox logFontActivity;
    private JCheckBox logNetworkActivity;
    private JCheckBox logXProtocolErrors;
    private JCheckBox logKeyboardActivity;
    private JCheckBox logXimActivity;
    private JCheckBox logSshDebugOutput;

    /**
     * Builds the form layout and its check boxes.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // This must come first: it sets mainPanel to this panel, and every later line here
        // dereferences mainPanel.
        createUIComponents();
        // The form has one column and thirteen rows. Boxes sit in the odd rows 1 to 13, and each
        // even row is a fixed 4dlu gap, so adding a box needs two more row specs.
        mainPanel.setLayout(new FormLayout(
                "fill:d:noGrow",
                "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        // This is a titled border with no title over an empty border, so its only visible effect
        // is a 5 pixel margin on each side.
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        logSessionActivity = new JCheckBox();
        $$$loadButtonText$$$(logSessionActivity, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_LoggingP_CHK_LogSessionActivity"));
        // Creation order differs from display order, because only the row index sets the position.
        // From the top, the boxes read: session, font, X protocol errors, network, keyboard, XIM,
        // SSH debug.
        mainPanel.add(logSessionActivity, new CellConstraints(1, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        logNetworkActivity = new JCheckBox();
        $$$loadButtonText$$$(logNetworkActivity, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_LoggingP_CHK_LogNetworkActivity"));
        mainPanel.add(logNetworkActivity, new CellConstraints(1, 7, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        logSshDebugOutput = new JCheckBox();
        $$$loadButtonText$$$(logSshDebugOutput, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_LoggingP_CHK_LogSSHDebugOutput"));
        mainPanel.add(logSshDebugOutput, new CellConstraints(1, 13, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        logFontActivity = new JCheckBox();
        $$$loadButtonText$$$(logFontActivity, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_LoggingP_CHK_LogFontActivity"));
        mainPanel.add(logFontActivity, new CellConstraints(1, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        logXProtocolErrors = new JCheckBox();
        $$$loadButtonText$$$(logXProtocolErrors, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_LoggingP_CHK_LogXProtocolErrors"));
        mainPanel.add(logXProtocolErrors, new CellConstraints(1, 5, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        logKeyboardActivity = new JCheckBox();
        $$$loadButtonText$$$(logKeyboardActivity, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_LoggingP_CHK_LogKeyboardActivity"));
        mainPanel.add(logKeyboardActivity, new CellConstraints(1, 9, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        logXimActivity = new JCheckBox();
        $$$loadButtonText$$$(logXimActivity, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_LoggingP_CHK_LogXIMActivity"));
        mainPanel.add(logXimActivity, new CellConstraints(1, 11, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // This returns the panel itself, because createUIComponents made it the root.
        return mainPanel;
    }

    private void createUIComponents() {
        // The form is built directly on this panel rather than on a nested one.
        mainPanel = this;
    }

    public SessionLoggingPanel(SimpleSessionDefinitionPresentation sp) {
        // The help keys and bindings below need the check boxes that this call creates, so it must
        // run first.
        $$$setupUI$$$();
        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(logSessionActivity, "XManager.Session.Logging.SessionActivity");
        helpTipManager.setComponentHelpKey(logFontActivity, "XManager.Session.Logging.FontActivity");
        helpTipManager.setComponentHelpKey(logNetworkActivity, "XManager.Session.Logging.NetworkActivity");
        helpTipManager.setComponentHelpKey(logKeyboardActivity, "XManager.Session.Logging.KeyboardActivity");
        helpTipManager.setComponentHelpKey(logXProtocolErrors, "XManager.Session.Logging.XProtocolErrors");
        helpTipManager.setComponentHelpKey(logXimActivity, "XManager.Session.Logging.XimActivity");
        helpTipManager.setComponentHelpKey(logSshDebugOutput, "XManager.Session.Logging.SSHDebugOutput");
        bindComponents(sp);
    }

    /**
     * Each box is paired with the presentation getter for the same option; the X protocol errors
     * box uses getLogProtocolErrorsCheckBox.
     */
    public void bindComponents(SimpleSessionDefinitionPresentation sp) {
        Bindings.bind(logSessionActivity, sp.getLogSessionActivityCheckBox());
        Bindings.bind(logFontActivity, sp.getLogFontActivityCheckBox());
        Bindings.bind(logNetworkActivity, sp.getLogNetworkActivityCheckBox());
        Bindings.bind(logXProtocolErrors, sp.getLogProtocolErrorsCheckBox());
        Bindings.bind(logKeyboardActivity, sp.getLogKeyboardActivityCheckBox());
        Bindings.bind(logXimActivity, sp.getLogXimActivityCheckBox());
        Bindings.bind(logSshDebugOutput, sp.getLogSshDebugOutputCheckBox());
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        // Each '&' is dropped and the character after it is kept. Only the first '&' followed by a
        // non-'&' becomes the mnemonic, at the index it lands in the stripped text. For example,
        // "Log &Font" gives "Log Font" with mnemonic 'F' at index 4, and "A&&B" gives "A&B" with
        // no mnemonic.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A trailing '&' has nothing after it, so it is dropped and the loop stops.
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        // Without a marker, no mnemonic is set here, but the stripped text is still applied.
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
