/*
 * Builds a document-modal dialog for changing the current user's password and wires it to a
 * ChangePasswordPresentation. The constructor first runs setupUI to create and lay out every
 * component, then sets the title, content pane, default button and help-tip keys, and finally
 * calls bindComponents to connect the fields and buttons to the presentation's models and
 * commands. Callers can create the dialog through the static WindowFactory instead of the
 * constructor. Label and button captions come from a resource bundle, and an '&' in a caption
 * marks its mnemonic character.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.components.CapsLockLabel;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.app.frame.ChangePasswordPresentation;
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

public class ChangeMyPasswordDialog extends PresentationDialog<ChangePasswordPresentation> {
    /**
     * One shared factory instance; it holds no state, so every caller can reuse it.
     */
    private static final Factory factory = new Factory();
    private JPanel contentPane;
    private JButton okButton;
    private JButton cancelButton;
    private JLabel userNameLabel;
    private JLabel userName;
    private JLabel newPasswordLabel;
    private JPasswordField newPassword;
    private JLabel retypePasswordLabel;
    private JPasswordField newPasswordDup;
    private JLabel oldPasswordLabel;
    private JPasswordField oldPassword;

    /**
     * Returned as the WindowFactory interface, so callers that open the dialog don't depend on
     * this concrete class.
     */
    public static WindowFactory<ChangePasswordPresentation> getFactory() {
        return factory;
    }

    private static class Factory extends AbstractWindowFactory<ChangePasswordPresentation> {
        @Override
        public PresentationDialog<ChangePasswordPresentation> create(
            final Window parent,
            final ChangePasswordPresentation presentation
        ) {
            // Each call builds a fresh dialog for the given parent and presentation.
            return new ChangeMyPasswordDialog(parent, presentation);
        }
    }

    public ChangeMyPasswordDialog(
        final Window parent,
        final ChangePasswordPresentation presentation
    ) {
        // DOCUMENT_MODAL blocks input only to windows in the parent's window hierarchy, not to
        // other top-level windows of the application.
        super(parent, presentation, Dialog.ModalityType.DOCUMENT_MODAL);

        // Must run before the title, help keys or bindings touch any component field, since
        // setupUI is what assigns those fields.
        setupUI();
        final ResourceBundle resources = ResourceBundle.getBundle(
            "com.meldavex.rx.xmanager.view.XManager");
        this.setTitle(
            resources.getString("ChangePasswordDLG_CAPTION_ChangePasswordTitle"));
        this.setContentPane(this.contentPane);

        // Pressing Enter anywhere in the dialog activates OK.
        this.setDefaultButton(okButton);
        final HelpTipManager helpTipManager = HelpTipManager.getInstance();
        // Each caption and its field share a help key, so hovering either one shows the same tip.
        helpTipManager.setComponentHelpKey(this.userNameLabel, "XManager.DomainLogon.UserName");
        helpTipManager.setComponentHelpKey(this.userName, "XManager.DomainLogon.UserName");

        helpTipManager.setComponentHelpKey(this.oldPasswordLabel, "XManager.Universal.OldPassword");
        helpTipManager.setComponentHelpKey(this.oldPassword, "XManager.Universal.OldPassword");
        helpTipManager.setComponentHelpKey(this.newPasswordLabel, "XManager.Universal.NewPassword");
        helpTipManager.setComponentHelpKey(this.newPassword, "XManager.Universal.NewPassword");
        helpTipManager.setComponentHelpKey(this.retypePasswordLabel, "XManager.Universal.RetypePassword");
        helpTipManager.setComponentHelpKey(this.newPasswordDup, "XManager.Universal.RetypePassword");

        // Runs last, after every component exists and is registered for help.
        this.bindComponents(presentation);
    }

    /**
     * Connects the user-name label, the old, new and retyped password fields, and the OK and
     * Cancel commands to the presentation, and ties the dialog size to the presentation's size
     * model; subclasses can override it to change what is bound.
     */
    protected void bindComponents(final ChangePasswordPresentation presentation) {
        Bindings.bind(this.userName, presentation.getUserNameLabel());
        Bindings.bind(this.oldPassword, presentation.getOldPasswordField());
        Bindings.bind(this.newPassword, presentation.getNewPassword1Field());
        Bindings.bind(this.newPasswordDup, presentation.getNewPassword2Field());
        Bindings.bind(this.okButton, presentation.getOkCommand());
        Bindings.bind(this.cancelButton, presentation.getCancelCommand());
        bindDialogSize(presentation.getDialogSize());
    }

    /**
     * Grid layout: column 1 holds the captions, column 2 is a 4dlu gap and column 4 grows to hold
     * the fields. Odd rows carry content and even rows are 4dlu spacers: row 1 user name, 3 old
     * password, 5 new password, 7 retype, 9 caps-lock warning, and row 11 the button bar, which
     * grows and is bottom-aligned.
     */
    private void setupUI() {
        this.contentPane = new JPanel();
        this.contentPane.setLayout(new FormLayout(
            "fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,fill:d:grow",
            "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,bottom:d:grow"
        ));
        // A titled border with a null title wraps a 10-pixel empty border, so in effect it only
        // pads the content.
        this.contentPane.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createEmptyBorder(10, 10, 10, 10), null, 0, 0, null, null));
        JPanel panel1 = new JPanel();
        final FormLayout formLayout1 = new FormLayout(
            "right:d:noGrow,left:4dlu:noGrow,right:max(d;4px):noGrow",
            "center:d:grow"
        );
        // Grouping columns 1 and 3 gives OK and Cancel the same width, the width of the wider
        // button.
        formLayout1.setColumnGroups(new int[][]{{1, 3}});
        panel1.setLayout(formLayout1);
        // The button bar sits in the growing column 4 of the last row, right-aligned.
        this.contentPane.add(panel1, new CellConstraints(
            4, 11, 1, 1, CellConstraints.RIGHT,
            CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)
        ));
        JButton button1 = new JButton();
        this.okButton = button1;
        this.loadButtonText(
            button1,
            ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager")
                .getString("DLG_BTN_UniversalOK")
        );
        panel1.add(button1, new CellConstraints(
            1, 1, 1, 1, CellConstraints.FILL, CellConstraints.CENTER,
            new Insets(0, 0, 0, 0)
        ));
        JButton button2 = new JButton();
        this.cancelButton = button2;
        this.loadButtonText(
            button2,
            ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager")
                .getString("DLG_BTN_UniversalCancel")
        );
        panel1.add(button2, new CellConstraints(
            3, 1, 1, 1, CellConstraints.FILL, CellConstraints.CENTER,
            new Insets(0, 0, 0, 0)
        ));
        JLabel label1 = new JLabel();
        this.userNameLabel = label1;
        this.loadLabelText(
            label1,
            ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager")
                .getString("ChangePasswordDLG_FIELD_UserName")
        );
        this.contentPane.add(label1, new CellConstraints(
            1, 1, 1, 1, CellConstraints.DEFAULT,
            CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)
        ));
        JLabel label2 = new JLabel();
        this.newPasswordLabel = label2;
        this.loadLabelText(
            label2,
            ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager")
                .getString("ChangePasswordDLG_EDIT_NewPassword")
        );
        this.contentPane.add(label2, new CellConstraints(
            1, 5, 1, 1, CellConstraints.DEFAULT,
            CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)
        ));
        JPasswordField passwordField1 = new JPasswordField();
        this.newPassword = passwordField1;
        // Twenty columns sets the field's preferred width; the FILL constraint then stretches it
        // to the width of column 4.
        passwordField1.setColumns(20);
        this.contentPane.add(passwordField1, new CellConstraints(
            4, 5, 1, 1, CellConstraints.FILL,
            CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)
        ));
        JLabel label3 = new JLabel();
        this.retypePasswordLabel = label3;
        this.loadLabelText(
            label3,
            ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager")
                .getString("ChangePasswordDLG_EDIT_RetypePassword")
        );
        this.contentPane.add(label3, new CellConstraints(
            1, 7, 1, 1, CellConstraints.DEFAULT,
            CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)
        ));
        JPasswordField passwordField2 = new JPasswordField();
        this.newPasswordDup = passwordField2;
        passwordField2.setColumns(20);
        this.contentPane.add(passwordField2, new CellConstraints(
            4, 7, 1, 1, CellConstraints.FILL,
            CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)
        ));
        JLabel label4 = new JLabel();
        this.oldPasswordLabel = label4;
        this.loadLabelText(
            label4,
            ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager")
                .getString("ChangePasswordDLG_EDIT_OldPassword")
        );
        this.contentPane.add(label4, new CellConstraints(
            1, 3, 1, 1, CellConstraints.DEFAULT,
            CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)
        ));
        JPasswordField passwordField3 = new JPasswordField();
        this.oldPassword = passwordField3;
        passwordField3.setColumns(20);
        this.contentPane.add(passwordField3, new CellConstraints(
            4, 3, 1, 1, CellConstraints.FILL,
            CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)
        ));
        JLabel label5 = new JLabel();
        this.userName = label5;
        // Placeholder text; bindComponents later binds this label to the presentation's user-name
        // model.
        label5.setText("Label");
        this.contentPane.add(label5, new CellConstraints(
            4, 1, 1, 1, CellConstraints.DEFAULT,
            CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)
        ));
        CapsLockLabel capsLockLabel1 = new CapsLockLabel();
        this.loadLabelText(
            capsLockLabel1,
            ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager")
                .getString("DLG_MSG_UniversalCapsLock")
        );
        // Spans all four columns of row 9 and is centred beneath the password fields.
        this.contentPane.add(capsLockLabel1, new CellConstraints(
            1, 9, 4, 1, CellConstraints.CENTER,
            CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)
        ));
        // Linking each caption to its field makes the caption's mnemonic move focus to that field;
        // the user-name caption is not linked because its value is a label.
        label2.setLabelFor(passwordField1);
        label3.setLabelFor(passwordField2);
        label4.setLabelFor(passwordField3);
    }

    /**
     * Returns the root panel that setupUI builds and the constructor installs as the content pane.
     */
    public JComponent $$$getRootComponent$$$() {
        return this.contentPane;
    }

    /**
     * Strips '&' markers and uses the first one to set the mnemonic. For example, "Save && &Exit"
     * becomes "Save & Exit" with mnemonic 'E' at index 7. A doubled "&&" yields a literal '&', a
     * trailing lone '&' is dropped, and any later single marker loses its '&' without setting a
     * mnemonic. Empty text gives an empty label and no mnemonic.
     */
    private void loadLabelText(final JLabel label, final String text) {
        final StringBuffer realText = new StringBuffer();
        boolean hasMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!hasMnemonic && (text.charAt(i) != '&')) {
                    hasMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index is taken in the cleaned text before the character is appended, so
                    // it already accounts for any '&' characters removed earlier.
                    mnemonicIndex = realText.length();
                }
            }
            realText.append(text.charAt(i));
        }
        label.setText(realText.toString());
        if (hasMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            // Set after setDisplayedMnemonic, because that call resets the underline to the first
            // matching character, which may not be the marked one.
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Does the same '&' parsing as loadLabelText, but on a button, where setMnemonic also makes
     * the key activate the button.
     */
    private void loadButtonText(final AbstractButton button, final String text) {
        final StringBuffer realText = new StringBuffer();
        boolean hasMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;

                if (i == text.length()) {
                    break;
                }

                if (!hasMnemonic && (text.charAt(i) != '&')) {
                    hasMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = realText.length();
                }
            }

            realText.append(text.charAt(i));
        }

        button.setText(realText.toString());

        if (hasMnemonic) {
            button.setMnemonic(mnemonic);
            // Must follow setMnemonic, which resets the displayed index to the first occurrence of
            // the character.
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
