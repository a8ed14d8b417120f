/*
 * Builds a document-modal Swing dialog for changing a user's password. The constructor first
 * creates and lays out all components, then sets the title, default button and help keys, and
 * finally binds the user name label, both password fields, the OK and Cancel buttons and the
 * dialog size to a ChangePasswordPresentation, so the field values and commands live there rather
 * than in the dialog. A shared factory builds one dialog for a given parent window and
 * presentation. Label and button texts come from resource bundles, where '&' marks a mnemonic that
 * the two text loaders strip out.
 */
package com.meldavex.rx.xadmin.view.user;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.components.CapsLockLabel;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.app.frame.ChangePasswordPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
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

@SuppressWarnings("unused")
public class ChangeUserPasswordDialog extends PresentationDialog<ChangePasswordPresentation> {
    
	/**
	 * A single shared instance; it has no fields, so every caller of getFactory gets the same
	 * object.
	 */
	private static final WindowFactory<ChangePasswordPresentation> factory = new ChangeUserPasswordDialog.Factory();
    private JPanel contentPane;
    private JButton okButton;
    private JButton cancelButton;
    private JLabel userNameLabel;
    private JLabel userName;
    private JLabel newPasswordLabel;
    private JPasswordField newPassword;
    private JLabel retypePasswordLabel;
    private JPasswordField newPasswordDup;
    
    private static class Factory extends AbstractWindowFactory<ChangePasswordPresentation> {
		@Override
		public PresentationDialog<ChangePasswordPresentation> create(Window parent, ChangePasswordPresentation presentation) {
			    // Each call builds a new dialog, so no dialog is reused between calls.
			    return new ChangeUserPasswordDialog(parent, presentation);
		     }
    }
    public static WindowFactory<ChangePasswordPresentation> getFactory() {
        return factory;
    }
	
	/**
	 * Constructor
	 * @param owner the owner window
	 * @param presentation changepassword presentation
	 */
    public ChangeUserPasswordDialog(Window owner, ChangePasswordPresentation presentation) {
        // DOCUMENT_MODAL blocks input only to windows that share the owner's top-level window, not
        // to the whole application.
        super(owner, presentation, Dialog.ModalityType.DOCUMENT_MODAL);
        // This must run first: it creates contentPane and every component field, and the calls
        // below would otherwise get null.
        $$$setupUI$$$();

        ResourceBundle bundle = ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin"); //NON-NLS
        this.setTitle(bundle.getString("LABEL_ChangeUserPasswordTitle"));
        this.setContentPane(contentPane);
        this.setDefaultButton(okButton);

        HelpTipManager htm = HelpTipManager.getInstance();
        // A label and the component it describes share one help key, so the same tip shows over
        // either of them.
        htm.setComponentHelpKey(userNameLabel, "XManager.DomainLogon.UserName");
        htm.setComponentHelpKey(userName, "XManager.DomainLogon.UserName");
        htm.setComponentHelpKey(newPassword, "XManager.Universal.NewPassword");
        htm.setComponentHelpKey(newPasswordLabel, "XManager.Universal.NewPassword");
        htm.setComponentHelpKey(retypePasswordLabel, "XManager.Universal.RetypePassword");
        htm.setComponentHelpKey(newPasswordDup, "XManager.Universal.RetypePassword");

        // Binding runs last, once every component and help key exists. An override of
        // bindComponents runs here, before any field of a subclass is initialised.
        bindComponents(presentation);
    }
	
   /**
	 * Method for binding components to dialog presentation.
	 * @param presentation changepassword presentation
	 */
    protected void bindComponents(ChangePasswordPresentation presentation) {
		Bindings.bind(userName,presentation.getUserNameLabel());
		Bindings.bind(newPassword,presentation.getNewPassword1Field());
		Bindings.bind(newPasswordDup,presentation.getNewPassword2Field());
		Bindings.bind(okButton, presentation.getOkCommand());
		Bindings.bind(cancelButton, presentation.getCancelCommand());
		// The dialog's size is tied to a value held by the presentation.
		bindDialogSize(presentation.getDialogSize());
    }
    
	private void $$$setupUI$$$() {
		contentPane = new JPanel();
		// Column 1 holds the labels and column 2 is a 4dlu gap. Column 3 holds nothing of its own,
		// and column 4 grows with the fields. Rows 1, 3, 5 and 7 hold content, the even rows are
		// 4dlu gaps, and row 9 grows and keeps the buttons at the bottom.
		contentPane.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,bottom:d:grow"));
		// The titled border has a null title and wraps an empty border, so it only adds a 10-pixel
		// margin on every side.
		contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, 0, 0, null, null));
		final Container buttonPanel;
		buttonPanel = new JPanel();
		final FormLayout formLayout1 = new FormLayout("right:d:noGrow,left:4dlu:noGrow,right:max(d;4px):noGrow", "center:d:grow");
		// Grouping columns 1 and 3 gives OK and Cancel the same width. For example, if OK needs 60
		// px and Cancel needs 80 px, both columns get 80 px.
		final int[][] groupedColumnsTemp1 = new int[1][];
		final int[] groupedColumnsTemp2 = new int[2];
		groupedColumnsTemp2[0] = 1;
		groupedColumnsTemp2[1] = 3;
		groupedColumnsTemp1[0] = groupedColumnsTemp2;
		formLayout1.setColumnGroups(groupedColumnsTemp1);
		buttonPanel.setLayout(formLayout1);
		// The button panel sits in the growing column 4 at row 9, aligned right, so the buttons
		// stay in the bottom-right corner.
		contentPane.add(buttonPanel, new CellConstraints(4, 9, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JButton okBtn;
		okBtn = new JButton();
		okButton = okBtn;
		$$$loadButtonText$$$(okBtn, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalOK"));
		buttonPanel.add(okBtn, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
		final JButton cancelBtn;
		cancelBtn = new JButton();
		cancelButton = cancelBtn;
		$$$loadButtonText$$$(cancelBtn, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalCancel"));
		buttonPanel.add(cancelBtn, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
		final JLabel userNameLbl;
		userNameLbl = new JLabel();
		userNameLabel = userNameLbl;
		$$$loadLabelText$$$(userNameLbl, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ChangePasswordDLG_FIELD_UserName"));
		contentPane.add(userNameLbl, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel newPasswordLbl;
		newPasswordLbl = new JLabel();
		newPasswordLabel = newPasswordLbl;
		$$$loadLabelText$$$(newPasswordLbl, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ChangePasswordDLG_EDIT_NewPassword"));
		contentPane.add(newPasswordLbl, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPasswordField newPasswordFld;
		newPasswordFld = new JPasswordField();
		newPassword = newPasswordFld;
		newPasswordFld.setColumns(20);
		contentPane.add(newPasswordFld, new CellConstraints(4, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel retypePasswordLbl;
		retypePasswordLbl = new JLabel();
		retypePasswordLabel = retypePasswordLbl;
		$$$loadLabelText$$$(retypePasswordLbl, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ChangePasswordDLG_EDIT_RetypePassword"));
		contentPane.add(retypePasswordLbl, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPasswordField retypePasswordFld;
		retypePasswordFld = new JPasswordField();
		newPasswordDup = retypePasswordFld;
		retypePasswordFld.setColumns(20);
		contentPane.add(retypePasswordFld, new CellConstraints(4, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel userNameValue;
		userNameValue = new JLabel();
		userName = userNameValue;
		// The literal text is design-time text only. What the user sees depends on the binding
		// made in bindComponents.
		userNameValue.setText("Label");
		contentPane.add(userNameValue, new CellConstraints(4, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final CapsLockLabel capsLockLbl;
		capsLockLbl = new CapsLockLabel();
		$$$loadLabelText$$$(capsLockLbl, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_MSG_UniversalCapsLock"));
		// Spans all four columns of row 7 and is centred under the password fields.
		contentPane.add(capsLockLbl, new CellConstraints(1, 7, 4, 1, CellConstraints.CENTER, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		// Links each label's mnemonic to its field, so the label's key moves focus into that
		// field.
		newPasswordLbl.setLabelFor(newPasswordFld);
		retypePasswordLbl.setLabelFor(retypePasswordFld);
	}

	/** @noinspection ALL */
	private void $$$loadLabelText$$$(JLabel component, String text) {
		// Copies text while turning '&' into a mnemonic marker. "&&" gives a literal '&', and only
		// the first single '&' counts. For example, "&User && name" gives the text "User & name"
		// with mnemonic 'U' at index 0, and "A&b&c" gives "Abc" with mnemonic 'b' at index 1.
		StringBuffer result = new StringBuffer();
		boolean haveMnemonic = false;
		char mnemonic = '\0';
		int mnemonicIndex = -1;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '&') {
				// Skips the '&'. The following character is still appended below, whether or not
				// it becomes the mnemonic.
				i++;
				// A trailing '&' has no character to mark, so it is dropped and the loop ends.
				if (i == text.length()) break;
				if (!haveMnemonic && text.charAt(i) != '&') {
					haveMnemonic = true;
					mnemonic = text.charAt(i);
					// The index is the length of the output so far, so it points at the mnemonic's
					// place in the shown text, not in the raw text.
					mnemonicIndex = result.length();
				}
			}
			result.append(text.charAt(i));
		}
		component.setText(result.toString());
		// With no mnemonic found, the label's mnemonic settings stay unchanged.
		if (haveMnemonic) {
			component.setDisplayedMnemonic(mnemonic);
			component.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}

	/** @noinspection ALL */
	private void $$$loadButtonText$$$(AbstractButton component, String text) {
		// Follows the same '&' rules as the label loader. Here setMnemonic makes the key activate
		// the button itself, rather than move focus to another component.
		StringBuffer result = new StringBuffer();
		boolean haveMnemonic = false;
		char mnemonic = '\0';
		int mnemonicIndex = -1;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '&') {
				i++;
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
		if (haveMnemonic) {
			component.setMnemonic(mnemonic);
			component.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}
	/** @noinspection ALL */
	public JComponent $$$getRootComponent$$$() {
		// Returns the panel built in the setup method, which is also the dialog's content pane.
		return contentPane;
	}
}
