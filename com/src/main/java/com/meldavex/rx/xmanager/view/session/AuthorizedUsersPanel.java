/*
 * Builds a one-row form with a label and a five-column text field for the user authorization
 * timeout. It binds the field to the matching field of a NetworkSecurityPresentation and puts the
 * same help key on both label and field. The constructor must call setupUi before bindComponents
 * because the component fields are only assigned inside setupUi. The label text comes from the
 * XManager resource bundle, where an ampersand marks the mnemonic character.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.session.NetworkSecurityPresentation;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class AuthorizedUsersPanel extends JPanel
{
    private JPanel mainPanel;
    private JLabel userAuthTimeoutLabel;
    private JTextField userAuthTimeout;

    /**
     * Makes this panel the root that setupUi lays out; must run before mainPanel is dereferenced.
     */
    private void createUiComponents(){
        mainPanel = this;
    }

    /**
     * Construct
     */
    public AuthorizedUsersPanel(NetworkSecurityPresentation vsp)
    {
        //Create UI structure
        setupUi();

        bindComponents(vsp);
    }

    public void bindComponents(NetworkSecurityPresentation vsp)
    {
        Bindings.bind(userAuthTimeout, vsp.getUserAuthTimeoutField());

        // set up internal help facility
        HelpTipManager manager = HelpTipManager.getInstance();
        manager.setComponentHelpKey(userAuthTimeoutLabel, "XManager.Session.NetworkSecurity.UserAuthTimeout");
        manager.setComponentHelpKey(userAuthTimeout, "XManager.Session.NetworkSecurity.UserAuthTimeout");

    }

    /**
     * Creates the UI structure for this class
     */
    private void setupUi()
    {
        createUiComponents();

        // build panel
        JPanel panel1 = mainPanel;
        // Three columns: the label, a fixed 4dlu gap, then the text field, each at its preferred
        // width.
        panel1.setLayout(new com.jgoodies.forms.layout.FormLayout(
        "fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", // columns
        "center:d:noGrow")); // rows
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel label1 = new JLabel();
        userAuthTimeoutLabel = label1;
        // Passing the raw bundle string through loadLabelText strips the ampersand marker and sets
        // the mnemonic from it.
        loadLabelText(label1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_SecurityP_EDIT_AuthorizationTimeout"));
        panel1.add(label1, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField textField1 = new JTextField();
        userAuthTimeout = textField1;
        textField1.setColumns(5);
        // Column 3 skips the gap column; FILL stretches the field across that column's width.
        panel1.add(textField1, new com.jgoodies.forms.layout.CellConstraints(3, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        // Ties the label to the field, so pressing the label's mnemonic moves focus into the
        // timeout field.
        label1.setLabelFor(textField1);
    }

    /**
     * @return the root component of this class, typically the main panel this class creates.
     */
    public JComponent $$$getRootComponent$$$()
    {
        return mainPanel;
    }

    /**
     * Copies text, dropping each ampersand and keeping the character after it; only the first
     * ampersand-marked character that is not itself an ampersand becomes the mnemonic. Examples:
     * "&Timeout" gives "Timeout" with mnemonic T at index 0; "A && B" gives "A & B" with no
     * mnemonic; a trailing "Save&" gives "Save".
     */
    private void loadLabelText(JLabel label, String text) {
        StringBuffer buffer = new StringBuffer();
        boolean mnemonicFound = false;
        char mnemonicChar = 0;
        int mnemonicIndex = -1;

        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '&') {
                ++i;
                // A lone ampersand at the end has no character to mark, so the loop stops without
                // appending anything.
                if (i == text.length()) {
                    break;
                }
                if ((!mnemonicFound) && (text.charAt(i) != '&')) {
                    mnemonicFound = true;
                    mnemonicChar = text.charAt(i);
                    // The index counts characters already in the stripped text, not in the raw
                    // string: for "Set &Time" it is 4.
                    mnemonicIndex = buffer.length();
                }
            }
            buffer.append(text.charAt(i));
        }

        label.setText(buffer.toString());
        // With no marker, the label's mnemonic settings are left unchanged.
        if (mnemonicFound) {
            label.setDisplayedMnemonic(mnemonicChar);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
