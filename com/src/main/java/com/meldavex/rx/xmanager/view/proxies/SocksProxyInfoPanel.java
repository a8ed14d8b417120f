/*
 * Builds a bordered form that edits a SOCKS proxy's host, port, user name and proxy type, with a
 * localized label beside each input. The constructor first lays out the components through
 * setupUi. It then attaches a help key to each input and binds each one to the matching value from
 * SocksProxyPresentation, so the panel holds no proxy data of its own. Label text comes from a
 * resource bundle and passes through loadLabelText, which strips ampersand markers and turns the
 * first one into a keyboard mnemonic.
 */
package com.meldavex.rx.xmanager.view.proxies;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.proxies.SocksProxyPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class SocksProxyInfoPanel extends JPanel {
    /**
     * Refers to this panel once createUIComponents runs; setupUi lays it out and fills it.
     */
    private JPanel mainPanel;
    private JTextField hostField;
    private JTextField portField;
    private JTextField userField;
    private JComboBox proxyCombo;

    private void createUIComponents() {
        // Makes the layout and border below apply to this panel itself rather than to a separate
        // child panel.
        mainPanel = this;
    }

    public SocksProxyInfoPanel(SocksProxyPresentation presentation) {
        // Must come before the help and binding calls, since the four input fields stay null until
        // setupUi creates them.
        setupUi();

        HelpTipManager helpTipManager = HelpTipManager.getInstance();

        helpTipManager.setComponentHelpKey(hostField, "XManager.SOCKSProxies.ColumnHostName");
        helpTipManager.setComponentHelpKey(portField, "XManager.SOCKSProxies.ColumnPortVal");
        helpTipManager.setComponentHelpKey(userField, "XManager.SOCKSProxies.ColumnUserName");
        helpTipManager.setComponentHelpKey(proxyCombo, "XManager.SOCKSProxies.ColumnTypeName");

        Bindings.bind(hostField, presentation.getSocksHostField());
        Bindings.bind(portField, presentation.getSocksPortField());
        Bindings.bind(userField, presentation.getSocksUserField());
        Bindings.bind(proxyCombo, presentation.getProxyTypeCombo());
    }

    private void setupUi() {
        createUIComponents();
        // Three columns: a fixed 147-pixel label column, a 4dlu gap, and a growing input column.
        // The seven rows alternate content rows with 4dlu gaps, so the four label and input pairs
        // sit in rows 1, 3, 5 and 7.
        mainPanel.setLayout(new FormLayout(
            "fill:147px:noGrow,left:4dlu:noGrow,fill:d:grow",
            "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"
        ));
        // Gives a 5-pixel empty margin on every side; the titled border carries no title text.
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel label1 = new JLabel();
        loadLabelText(label1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SocksProxyDLG_EDIT_HostName"));
        mainPanel.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        hostField = new JTextField();
        mainPanel.add(hostField, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label2 = new JLabel();
        loadLabelText(label2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SocksProxyDLG_EDIT_ProxyPort"));
        mainPanel.add(label2, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        portField = new JTextField();
        mainPanel.add(portField, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label3 = new JLabel();
        loadLabelText(label3, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SocksProxyDLG_EDIT_UserName"));
        mainPanel.add(label3, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        userField = new JTextField();
        mainPanel.add(userField, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label4 = new JLabel();
        loadLabelText(label4, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SocksProxyDLG_EDIT_Type"));
        mainPanel.add(label4, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        proxyCombo = new JComboBox();
        mainPanel.add(proxyCombo, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * Returns the panel itself, because mainPanel is this.
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
         * Load the text for a label, which may contain a mnemonic letter
         * @param label
         * @param s is the label's text
         */
    private void loadLabelText(JLabel label, String s) {
        // The stripped text is built in labelBuf, so a mnemonic index always refers to a position
        // in the displayed text, not in the raw string.
        StringBuffer labelBuf = new StringBuffer();
        boolean firstAmpFound = false;
        char mnemonicChar = 0;
        int mnemonicIndex = -1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '&') {
                // Skips the ampersand. A doubled one yields a literal '&', so "A&&B" shows "A&B".
                i++;
                // A trailing ampersand is dropped, so "Port&" shows "Port".
                if (i == s.length())
                    break;
                // Only the first single marker becomes the mnemonic. For "&Host" the text is
                // "Host", with mnemonic 'H' at index 0.
                if (!firstAmpFound && s.charAt(i) != '&') {
                    firstAmpFound = true;
                    mnemonicChar = s.charAt(i);
                    mnemonicIndex = labelBuf.length();
                }
            }
            labelBuf.append(s.charAt(i));
        }
        label.setText(labelBuf.toString());
        // With no marker, the label's mnemonic settings are left as they were.
        if (firstAmpFound) {
            label.setDisplayedMnemonic(mnemonicChar);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
