/*
 * Shows the rexec login fields: a user name and a password bound to an RExecSummaryPresentation,
 * plus an Advanced button that opens RExecConnectionDialog through the presentation's
 * advanced-dialog model. The constructor lays the components out on the panel itself, attaches
 * help-tip keys, and then binds. The panel is its own root component, because createUIComponents
 * points mainPanel at this.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.client.RExecSummaryPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class RExecSummaryPanel extends JPanel {

    private JPanel mainPanel;
    private JLabel userNameLabel;
    private JTextField user;
    private JLabel passwordLabel;
    private JPasswordField password;
    private JButton advancedButton;

    /**
     * Makes the layout code build on this panel instead of a new one. It must run before
     * $$$setupUI$$$ reads mainPanel, or that read would get null.
     */
    private void createUIComponents() {
        mainPanel = this;
    }

    public RExecSummaryPanel(final RExecSummaryPresentation presentation) {
        super();
        // Builds and places the components; the help keys and bindings below need the fields it
        // assigns.
        $$$setupUI$$$();

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(userNameLabel, "XManager.Client.User");
        helpTipManager.setComponentHelpKey(user, "XManager.Client.User");
        helpTipManager.setComponentHelpKey(passwordLabel, "XManager.Client.Password");
        helpTipManager.setComponentHelpKey(password, "XManager.Client.Password");

        bindComponents(presentation);
    }

    /**
     * Protected, so a subclass may override it. Such an override runs inside this constructor,
     * before the subclass's own field initializers.
     */
    protected void bindComponents(final RExecSummaryPresentation presentation) {
        Bindings.bind(user, presentation.getUser());
        Bindings.bind(password, presentation.getPassword());

        // The button runs the open command of the same advanced-dialog presentation that the next
        // line binds.
        Bindings.bind(advancedButton, presentation.getAdvancedDialog().getOpenCommand());

        // Ties the advanced-dialog presentation to this panel and to the factory whose create
        // builds a new RExecConnectionDialog from a parent window and that presentation.
        Bindings.bind(this, presentation.getAdvancedDialog(), RExecConnectionDialog.getFactory());
    }


    /**
     * Builds the panel's components and layout.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        final JPanel panel1 = this.mainPanel;
        // Rows 1, 3 and 5 hold the user row, the password row and the Advanced button, with 4dlu
        // gaps between them. Only column 3 grows, so the fields stretch while the labels keep
        // their preferred width.
        panel1.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        // Components are added out of visual order; each one's CellConstraints alone decide where
        // it lands.
        final JLabel label1 = new JLabel();
        this.passwordLabel = label1;
        this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XClientsP_EDIT_ClientPassword"));
        CellConstraints cc;
        cc = new CellConstraints();
        cc.gridX = 1;
        cc.gridY = 3;
        cc.gridWidth = 1;
        cc.gridHeight = 1;
        panel1.add(label1, cc);
        final JTextField textField1 = new JTextField();
        this.user = textField1;
        cc = new CellConstraints();
        cc.gridX = 3;
        cc.gridY = 1;
        cc.gridWidth = 1;
        cc.gridHeight = 1;
        cc.hAlign = CellConstraints.FILL;
        panel1.add(textField1, cc);
        final JLabel label2 = new JLabel();
        this.userNameLabel = label2;
        this.$$$loadLabelText$$$(label2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XClientsP_EDIT_ClientUserName"));
        cc = new CellConstraints();
        cc.gridX = 1;
        cc.gridY = 1;
        cc.gridWidth = 1;
        cc.gridHeight = 1;
        panel1.add(label2, cc);
        final JPasswordField passwordField1 = new JPasswordField();
        this.password = passwordField1;
        cc = new CellConstraints();
        cc.gridX = 3;
        cc.gridY = 3;
        cc.gridWidth = 1;
        cc.gridHeight = 1;
        cc.hAlign = CellConstraints.FILL;
        panel1.add(passwordField1, cc);
        final JButton button1 = new JButton();
        this.advancedButton = button1;
        this.$$$loadButtonText$$$(button1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XClientsP_BTN_ClientConnectionMethodAdvanced"));
        cc = new CellConstraints();
        cc.gridX = 3;
        cc.gridY = 5;
        cc.gridWidth = 1;
        cc.gridHeight = 1;
        // Right alignment keeps the button at its preferred width at the right edge of the field
        // column.
        cc.hAlign = CellConstraints.RIGHT;
        panel1.add(button1, cc);
        // Links each label to its field, so the label's mnemonic moves focus to that field.
        label1.setLabelFor(passwordField1);
        label2.setLabelFor(textField1);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns this panel itself, since mainPanel was set to this.
        return this.mainPanel;
    }

    /**
     * Sets the label text; the first character after a single '&' becomes the mnemonic.
     *
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(final JLabel component, final String text) {
        // Example: "&User:" gives "User:" with mnemonic 'U' at index 0. "a&&b" gives "a&b" and no
        // mnemonic. A lone '&' at the end is dropped.
        final StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                // The index is taken from the output text, so '&' characters removed earlier shift
                // it left.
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
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Sets the button text; the first character after a single '&' becomes the mnemonic.
     *
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(final AbstractButton component, final String text) {
        // Parses the text the same way as the label version. setMnemonic sets the key that
        // activates the Advanced button, and the index picks which occurrence of the letter is
        // underlined.
        final StringBuffer result = new StringBuffer();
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
