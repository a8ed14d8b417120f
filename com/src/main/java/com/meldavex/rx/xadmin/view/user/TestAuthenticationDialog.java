/*
 * Shows a modeless dialog in which a user name and password are entered and a logon test is run
 * through a TestLogonPresentation, with the outcome shown in a result label. The constructor first
 * builds the components in setupUI, then sets the title, content pane and default button. After
 * that it binds the window bounds to a preference and binds both fields, the result label and both
 * buttons to the presentation. Last, it attaches help keys to each label and its input. Callers
 * get instances from the shared factory returned by getFactory, and label and button texts use '&'
 * to mark mnemonics.
 */
package com.meldavex.rx.xadmin.view.user;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;
import com.meldavex.rx.xadmin.present.TestLogonPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The Test Authentication Dialog
 */
public class TestAuthenticationDialog extends PresentationDialog<TestLogonPresentation> {
    /**
     * A single stateless factory; each create call on it returns a new dialog for the given owner
     * and presentation.
     */
    private static final Factory factory = new Factory();
    private JPanel contentPane;
    private JButton testButton;
    private JButton closeButton;
    private JLabel userNameLabel;
    private JTextField userName;
    private JLabel passwordLabel;
    private JPasswordField password;
    private JLabel resultLabel;

    public static WindowFactory<TestLogonPresentation> getFactory() {
        return factory;
    }

    private static class Factory extends AbstractWindowFactory<TestLogonPresentation> {
        @Override
        public PresentationDialog<TestLogonPresentation>
            create(final Window owner, final TestLogonPresentation present) {
            return new TestAuthenticationDialog(owner, present);
        }
    }

    public TestAuthenticationDialog(final Window owner, final TestLogonPresentation present) {
        // MODELESS leaves all other windows usable while the test dialog stays open.
        super(owner, present, Dialog.ModalityType.MODELESS);
        // Must come first, since the title, bindings and help keys below all use the component
        // fields that setupUI assigns.
        setupUI();
        ResourceBundle bundle = ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin");
        setTitle(bundle.getString("LABEL_TestAuthenticationTitle"));
        setContentPane(contentPane);
        // Pressing Enter in either field runs the logon test.
        setDefaultButton(testButton);
        // Persists position and size together under TEST_LOGON_DIALOG_RECTANGLE, so a reopened
        // dialog comes back where it was left.
        bindDialogBounds(present.getPreferences().getMutableProperty(AuthorizationPanePreferences.TEST_LOGON_DIALOG_RECTANGLE));
        Bindings.bind(userName, present.getUserNameField());
        Bindings.bind(password, present.getPasswordField());
        // The presentation pushes the outcome text of each test into this label.
        Bindings.bind(resultLabel, present.getResultLabel());
        Bindings.bind(testButton, present.getTestLogonCommand());
        Bindings.bind(closeButton, present.getCloseCommand());
        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        // Each label and its input share one help key, so help appears from either component.
        helpTipManager.setComponentHelpKey(userNameLabel, "XAdmin.LogonTest.UserName");
        helpTipManager.setComponentHelpKey(userName, "XAdmin.LogonTest.UserName");
        helpTipManager.setComponentHelpKey(passwordLabel, "XAdmin.LogonTest.Password");
        helpTipManager.setComponentHelpKey(password, "XAdmin.LogonTest.Password");
    }

    private void setupUI() {
        contentPane = new JPanel();
        // Rows: 1 user name, 2 a 3dlu gap, 3 password, 4 a 4dlu gap, 5 the result, 6 a 5dlu gap, 7
        // a growing row whose bottom carries the buttons.
        contentPane.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:3dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,center:5dlu:noGrow,center:d:grow"));
        // The border has no title text, so it only pads the content by 10 pixels on each side.
        contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        userNameLabel = new JLabel();
        this.loadLabelText(userNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_UserName"));
        contentPane.add(userNameLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        passwordLabel = new JLabel();
        this.loadLabelText(passwordLabel, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_Password"));
        contentPane.add(passwordLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        userName = new JTextField();
        // Twenty columns set the field's preferred width, which the dialog's packed width depends
        // on.
        userName.setColumns(20);
        contentPane.add(userName, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        password = new JPasswordField();
        password.setColumns(20);
        contentPane.add(password, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        FormLayout layout = (FormLayout) panel1.getLayout();
        // Column group {1,3} gives Test and Close the same width.
        layout.setColumnGroups(new int[][]{{1, 3}});
        // Spanning all three columns and aligning right-bottom keeps the buttons in the lower
        // right corner as the dialog grows.
        contentPane.add(panel1, new CellConstraints(1, 7, 3, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
        testButton = new JButton();
        this.loadButtonText(testButton, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("COMMAND_Test"));
        panel1.add(testButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        closeButton = new JButton();
        this.loadButtonText(closeButton, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("DLG_BTN_UniversalClose"));
        panel1.add(closeButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        resultLabel = new JLabel();
        // A single space keeps the label's preferred height above zero, so row 5 keeps its height
        // before the first result arrives.
        resultLabel.setText(" ");
        // The label spans all three columns, so longer result messages can use the full dialog
        // width.
        contentPane.add(resultLabel, new CellConstraints(1, 5, 3, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        // The label mnemonics move focus to the user name and password inputs.
        userNameLabel.setLabelFor(userName);
        passwordLabel.setLabelFor(password);
    }

    /**
     * Returns the root panel built by setupUI.
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    /**
     * Reads label text and mnemonic using the following rules:
     * <pre>
     * &&amp; - is rendered as '&' with no mnemonic
     * &amp;a - is rendered as 'a' with a as the mnemonic
     * Otherwise it is rendered as is with no mnemonic
     * </pre>
     */
    private void loadLabelText(JLabel label, String text) {
        // Example: "&User && group" yields "User & group" with mnemonic 'U' at index 0; a trailing
        // lone '&' is dropped.
        StringBuffer textBuffer = new StringBuffer();
        boolean foundMnemonic = false;
        char mnemonic = '\0';
        int displayedMnemonic = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                // Only the first "&x" sets the mnemonic. A later "&y" drops its '&' and keeps y as
                // plain text, and "&&" is never treated as a mnemonic.
                if (!foundMnemonic && text.charAt(i) != '&') {
                    foundMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index comes from the output buffer before the append, so it points into
                    // the displayed text rather than the source string.
                    displayedMnemonic = textBuffer.length();
                }
            }
            textBuffer.append(text.charAt(i));
        }
        label.setText(textBuffer.toString());
        if (foundMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(displayedMnemonic);
        }
    }

    /**
     * Reads label text and mnemonic using the following rules:
     * <pre>
     * &&amp; - is rendered as '&' with no mnemonic
     * &amp;a - is rendered as 'a' with a as the mnemonic
     * Otherwise it is rendered as is with no mnemonic
     * </pre>
     */
    private void loadButtonText(AbstractButton button, String text) {
        // Uses the same parsing as loadLabelText but calls setMnemonic, so Alt plus the character
        // activates the button; "&Test" gives "Test" with 'T' at index 0.
        StringBuffer textBuffer = new StringBuffer();
        boolean foundMnemonic = false;
        char mnemonic = '\0';
        int displayedMnemonic = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!foundMnemonic && text.charAt(i) != '&') {
                    foundMnemonic = true;
                    mnemonic = text.charAt(i);
                    displayedMnemonic = textBuffer.length();
                }
            }
            textBuffer.append(text.charAt(i));
        }
        button.setText(textBuffer.toString());
        if (foundMnemonic) {
            button.setMnemonic(mnemonic);
            // Places the underline on the marked occurrence instead of the first matching
            // character.
            button.setDisplayedMnemonicIndex(displayedMnemonic);
        }
    }
}
