/*
 * Swing dialog that shows a host and user name read-only and collects a new password typed twice,
 * with OK and Cancel buttons. The constructor builds the form, then binds each component to the
 * matching field or command of a ChangeHostPasswordPresentation, so values and button actions flow
 * through that presentation rather than through listeners here. A shared Factory hands out a new
 * dialog for each window and presentation. Label and button captions come from the XManager
 * resource bundle, with '&' marking the mnemonic letter.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.guiutils.components.CapsLockLabel;
import com.meldavex.rx.xmanager.present.client.ChangeHostPasswordPresentation;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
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

public class ChangeHostPasswordDialog extends UserPromptDialog<ChangeHostPasswordPresentation> {
	/**
	 * Stateless single instance returned by getFactory; each create call still builds a new
	 * dialog.
	 */
	private static final Factory factory = new Factory();
	private JPanel contentPane;
	private JLabel hostNameLabel;
	private JTextField hostName;
	private JLabel userNameLabel;
	private JTextField userName;
	private JLabel newPasswordLabel;
	private JPasswordField newPassword1;
	private JLabel retypePasswordLabel;
	private JPasswordField newPassword2;
	private JButton okButton;
	private JButton cancelButton;

	public static PromptViewFactory<ChangeHostPasswordPresentation> getFactory()
	{
		return factory;
	}

	private static class Factory implements PromptViewFactory<ChangeHostPasswordPresentation>
	{
		@Override
		public UserPromptDialog<ChangeHostPasswordPresentation> create(Window window, ChangeHostPasswordPresentation changeHostPasswordPresentation)
		{
			return new ChangeHostPasswordDialog(window, changeHostPasswordPresentation);
		}
	}

	public ChangeHostPasswordDialog(Window window, ChangeHostPasswordPresentation changeHostPasswordPresentation)
	{
		super(window, changeHostPasswordPresentation);
		// Must run first: it creates contentPane, the fields and the buttons, which
		// setContentPane, setDefaultButton and the bindings below would otherwise receive as null.
		$$$setupUI$$$();

		ResourceBundle res = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
		setTitle(res.getString("ChangeHostPasswordDLG_CAPTION"));

		setContentPane(contentPane);
		// Pressing Enter in the dialog triggers okButton, and so the presentation's OK command
		// bound below.
		setDefaultButton(okButton);

		// Host and user fields start non-editable and non-focusable; linking focusable to editable
		// means that if the editable flag changes, focusability follows it, so a read-only field
		// is skipped by Tab.
		PropertyConnector.connect(hostName, "editable", hostName, "focusable");
		PropertyConnector.connect(userName, "editable", userName, "focusable");

		bindComponents(changeHostPasswordPresentation);
	}

	/**
	 * Each Bindings.bind ties a component to one presentation value or command; the presentation,
	 * not this dialog, holds the values and decides what OK and Cancel do.
	 */
	private void bindComponents(ChangeHostPasswordPresentation presentation) {
		Bindings.bind(hostName, presentation.getHostField());
		Bindings.bind(userName, presentation.getUserField());
		Bindings.bind(newPassword1, presentation.getPassword1Field());
		Bindings.bind(newPassword2, presentation.getPassword2Field());
		Bindings.bind(okButton, presentation.getOkCommand());
		Bindings.bind(cancelButton, presentation.getCancelCommand());
	}

	/**
	 * Builds the dialog's form layout and components.
	 */
	private void $$$setupUI$$$() {
		contentPane = new JPanel();
		// Three columns: labels, a 4dlu gap, and a growing field column at least 150px wide.
		// Eleven rows alternate content and 4dlu gaps: row 1 host, 3 user, 5 new password, 7
		// retype, 9 caps-lock notice, 11 buttons; only row 11 grows, so extra height pushes the
		// buttons down.
		contentPane.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;150px):grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):grow"));
		// Titled border with no title wrapped round a 5-pixel empty border, giving a margin round
		// the form.
		contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		hostNameLabel = new JLabel();
		$$$loadLabelText$$$(hostNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XClientsP_EDIT_ClientHostName"));
		CellConstraints cc = new CellConstraints();
		contentPane.add(hostNameLabel, cc.xy(1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		hostName = new JTextField();
		// Host name is display only; the PropertyConnector in the constructor keeps focusable in
		// step with editable.
		hostName.setEditable(false);
		hostName.setFocusable(false);
		contentPane.add(hostName, cc.xy(3, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
		userNameLabel = new JLabel();
		$$$loadLabelText$$$(userNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XClientsP_EDIT_ClientUserName"));
		contentPane.add(userNameLabel, cc.xy(1, 3, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		userName = new JTextField();
		userName.setEditable(false);
		userName.setFocusable(false);
		contentPane.add(userName, cc.xy(3, 3, CellConstraints.FILL, CellConstraints.DEFAULT));
		newPasswordLabel = new JLabel();
		$$$loadLabelText$$$(newPasswordLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ChangePasswordDLG_EDIT_NewPassword"));
		contentPane.add(newPasswordLabel, cc.xy(1, 5, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		newPassword1 = new JPasswordField();
		contentPane.add(newPassword1, cc.xy(3, 5, CellConstraints.FILL, CellConstraints.DEFAULT));
		retypePasswordLabel = new JLabel();
		$$$loadLabelText$$$(retypePasswordLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ChangePasswordDLG_EDIT_RetypePassword"));
		contentPane.add(retypePasswordLabel, cc.xy(1, 7, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		newPassword2 = new JPasswordField();
		contentPane.add(newPassword2, cc.xy(3, 7, CellConstraints.FILL, CellConstraints.DEFAULT));
		final Container panel1 = new JPanel();
		FormLayout formLayout1 = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow");
		// Grouping columns 1 and 3 gives OK and Cancel the same width.
		formLayout1.setColumnGroups(new int[][]{{1, 3}});
		panel1.setLayout(formLayout1);
		// Button panel sits at the bottom-right of the field column, in the growing last row.
		contentPane.add(panel1, cc.xy(3, 11, CellConstraints.RIGHT, CellConstraints.BOTTOM));
		okButton = new JButton();
		$$$loadButtonText$$$(okButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalOK"));
		panel1.add(okButton, cc.xy(1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		cancelButton = new JButton();
		$$$loadButtonText$$$(cancelButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalCancel"));
		panel1.add(cancelButton, cc.xy(3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		// CapsLockLabel spans all three columns of row 9 and carries the caps-lock message text.
		final CapsLockLabel capsLockLabel1 = new CapsLockLabel();
		$$$loadLabelText$$$(capsLockLabel1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_MSG_UniversalCapsLock"));
		contentPane.add(capsLockLabel1, cc.xyw(1, 9, 3, CellConstraints.CENTER, CellConstraints.DEFAULT));
		// Linking each label to its field makes the label's mnemonic move focus to that field and
		// names the field for accessibility.
		hostNameLabel.setLabelFor(hostName);
		userNameLabel.setLabelFor(userName);
		newPasswordLabel.setLabelFor(newPassword1);
		retypePasswordLabel.setLabelFor(newPassword2);
	}

	/**
	 * Returns the same panel that the constructor installs as the content pane.
	 */
	public JComponent $$$getRootComponent$$$() {
		return contentPane;
	}

	/**
	 * Sets the label text, treating the first single '&' as the mnemonic marker and "&&" as a literal '&'.
	 */
	private void $$$loadLabelText$$$(JLabel label, String text) {
		StringBuffer result = new StringBuffer();
		boolean haveMnemonic = false;
		char mnemonic = '\0';
		int mnemonicIndex = -1;
		// Example: "&Host && port" yields text "Host & port" with mnemonic 'H' at index 0. A later
		// single '&' is only dropped, and a trailing '&' is discarded by the break.
		for (int index = 0; index < text.length(); index++) {
			if (text.charAt(index) == '&') {
				// Skips the '&' so the following character is what gets appended; for "&&" that is
				// the second '&', giving a literal one.
				index++;
				if (index == text.length()) {
					break;
				}
				if (!haveMnemonic && text.charAt(index) != '&') {
					haveMnemonic = true;
					mnemonic = text.charAt(index);
					// Index into the output text, not the input, since earlier '&' characters were
					// already removed.
					mnemonicIndex = result.length();
				}
			}
			result.append(text.charAt(index));
		}
		label.setText(result.toString());
		if (haveMnemonic) {
			label.setDisplayedMnemonic(mnemonic);
			label.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}

	/**
	 * Sets the button text, treating the first single '&' as the mnemonic marker and "&&" as a literal '&'.
	 */
	private void $$$loadButtonText$$$(AbstractButton button, String text) {
		StringBuffer result = new StringBuffer();
		boolean haveMnemonic = false;
		char mnemonic = '\0';
		int mnemonicIndex = -1;
		// Same parsing as $$$loadLabelText$$$; only the setters applied afterwards differ.
		for (int index = 0; index < text.length(); index++) {
			if (text.charAt(index) == '&') {
				index++;
				if (index == text.length()) {
					break;
				}
				if (!haveMnemonic && text.charAt(index) != '&') {
					haveMnemonic = true;
					mnemonic = text.charAt(index);
					mnemonicIndex = result.length();
				}
			}
			result.append(text.charAt(index));
		}
		button.setText(result.toString());
		if (haveMnemonic) {
			// setMnemonic makes Alt plus the letter press the button, whereas a label's displayed
			// mnemonic moves focus to its labelFor component.
			button.setMnemonic(mnemonic);
			button.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}
}
