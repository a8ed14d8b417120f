/*
 * Builds a document-modal Swing dialog that collects a new internal user's name and a password
 * typed twice, and wires it to a NewInternalUserPresentation. The shared Factory from getFactory
 * creates a new dialog on every create call. The constructor first builds the widgets in setupUI.
 * Only then can it set the title, content pane, default button and help keys, and bind the text
 * field, both password fields and the three buttons to the presentation's fields and commands in
 * bindComponents. Resource texts carrying '&' mnemonic markers are split into display text and a
 * mnemonic by loadLabelText and loadButtonText.
 */
package com.meldavex.rx.xadmin.view.user;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.components.CapsLockLabel;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;
import com.meldavex.rx.xadmin.present.NewInternalUserPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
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
 * Dialog used to get the user name and password for internal users.
 */
public class NewInternalUserDialog extends PresentationDialog<NewInternalUserPresentation>
{
	/**
	 * One shared factory serves all callers; it holds no dialog, so every create call returns a
	 * fresh one.
	 */
	private static final Factory factory = new Factory();

	/** Returns a factory that can be used to create instances of this dialog using a presentation. */
	public static WindowFactory<NewInternalUserPresentation> getFactory()
	{
		return factory;
	}

	/**
	 * Factory used to construct NewInternalUserDialog instances.
	 */
	private static class Factory extends AbstractWindowFactory<NewInternalUserPresentation>
	{
		/** {@inheritDoc} */
		public PresentationDialog<NewInternalUserPresentation> create
		(Window owner, NewInternalUserPresentation presentation)
		{
			return new NewInternalUserDialog(owner, presentation);
		}
	}

	/**
	 * Creates a NewInternalUserDialog.
	 * @param owner the dialog owner.
	 * @param presentation the dialog presentation.
	 */
	public NewInternalUserDialog(Window owner, NewInternalUserPresentation presentation)
	{
		// Document modality blocks the other windows of the owner's document until this dialog
		// closes.
		super(owner, presentation, Dialog.ModalityType.DOCUMENT_MODAL);

		//------------------------------------------------------------------------------------------
		// Build the UI by hand
		//------------------------------------------------------------------------------------------
		setupUI();

		// This relies on setupUI having run: contentPane, okButton and the labels used below are
		// still null before it. The title is read from the XAdmin bundle, the widget texts from
		// XManager.
		ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin");
		setTitle( resources.getString("LABEL_AddUserTitle") );
		setContentPane(contentPane);
		setDefaultButton(okButton);

		//------------------------------------------------------------------------------------------
		// Set up the data driven help system keys for field help
		//------------------------------------------------------------------------------------------
		HelpTipManager mgr = HelpTipManager.getInstance();
		// Each label shares its help key with the field it describes, so the user name, new
		// password and retyped password each resolve to one help entry whichever component is
		// asked.
		mgr.setComponentHelpKey(userNameLabel, "XManager.DomainAddUser.UserName");
		mgr.setComponentHelpKey(userName, "XManager.DomainAddUser.UserName");
		mgr.setComponentHelpKey(newPasswordLabel, "XManager.DomainAddUser.NewPassword");
		mgr.setComponentHelpKey(newPassword, "XManager.DomainAddUser.NewPassword");
		mgr.setComponentHelpKey(retypePasswordLabel, "XManager.DomainAddUser.RetypePassword");
		mgr.setComponentHelpKey(newPasswordDup, "XManager.DomainAddUser.RetypePassword");


		//------------------------------------------------------------------------------------------
		// Now bind to the presentation layer by hand
		//------------------------------------------------------------------------------------------
		bindComponents(presentation);
	}

	/** Binds the dialog components to the presentation. */
	protected void bindComponents(NewInternalUserPresentation presentation)
	{
		// The two password fields are bound to separate presentation fields, so any check that the
		// two entries agree is the presentation's job, not this view's.
		Bindings.bind(userName, presentation.getUserNameField());
		Bindings.bind(newPassword, presentation.getPassword1Field());
		Bindings.bind(newPasswordDup, presentation.getPassword2Field());
		Bindings.bind(okButton, presentation.getOkCommand());
		Bindings.bind(cancelButton, presentation.getCancelCommand());
		// Unlike OK and Cancel, the help command is created here rather than taken from the
		// presentation, and it opens the same help page as the external-user dialog.
		Bindings.bind(helpButton, new ViewHelpCommand(this,"XAdminPage.NewUserAccountDialog"));

		// The size is tied to ADD_INTERNAL_USER_DIALOG_SIZE, so this dialog keeps its size apart
		// from the external-user dialog's ADD_USER_DIALOG_SIZE.
		bindDialogSize(presentation.getPreferences().getMutableProperty(AuthorizationPanePreferences.ADD_INTERNAL_USER_DIALOG_SIZE));
	}

	/**
	 * All widgets are assigned in setupUI and are null before the constructor calls it.
	 */
	private JPanel contentPane;
	private JLabel userNameLabel;
	private JTextField userName;
	private JLabel newPasswordLabel;
	private JPasswordField newPassword;
	private JLabel retypePasswordLabel;
	private JPasswordField newPasswordDup;
	private JButton okButton;
	private JButton cancelButton;
	private JButton helpButton;

	private void setupUI()
	{
		contentPane = new JPanel();
		// Odd rows 1, 3, 5 and 7 hold user name, password, retyped password and the caps-lock
		// notice, and row 9 holds the button bar. The even rows are fixed 4dlu spacers, and row 9
		// is the only one that grows, so extra height lands there and the buttons stay at its
		// bottom.
		contentPane.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):grow"));
		// A titled border with no title around a 10-pixel empty border, giving 10-pixel margins on
		// each side.
		contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		userNameLabel = new JLabel();
		// The XManager bundle is looked up again for each text; getBundle throws
		// MissingResourceException if the bundle or key is absent, which would abort construction.
		this.loadLabelText( userNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ChangePasswordDLG_FIELD_UserName"));
		contentPane.add(userNameLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		newPasswordLabel = new JLabel();
		this.loadLabelText( newPasswordLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ChangePasswordDLG_EDIT_NewPassword"));
		contentPane.add(newPasswordLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		retypePasswordLabel = new JLabel();
		this.loadLabelText( retypePasswordLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ChangePasswordDLG_EDIT_RetypePassword"));
		contentPane.add(retypePasswordLabel, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		userName = new JTextField();
		userName.setColumns(20);
		contentPane.add(userName, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		newPassword = new JPasswordField();
		newPassword.setColumns(20);
		contentPane.add(newPassword, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		newPasswordDup = new JPasswordField();
		newPasswordDup.setColumns(20);
		contentPane.add(newPasswordDup, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel panel1 = new JPanel();
		FormLayout buttonLayout = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow");
		// Grouping columns 1, 3 and 5 makes OK, Cancel and Help equally wide, matching the widest
		// of them.
		buttonLayout.setColumnGroups(new int[][]{{1, 3, 5}});
		panel1.setLayout(buttonLayout);
		// The button bar spans all three columns of the growing row 9 and sits at its
		// bottom-right.
		contentPane.add(panel1, new CellConstraints(1, 9, 3, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
		okButton = new JButton();
		this.loadButtonText( okButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalOK"));
		panel1.add(okButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		cancelButton = new JButton();
		this.loadButtonText( cancelButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalCancel"));
		panel1.add(cancelButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		helpButton = new JButton();
		this.loadButtonText( helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
		panel1.add(helpButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		// Kept only as a local: it is never bound or given a help key, and its text is parsed for
		// '&' like the other labels.
		CapsLockLabel capsLockLabel1 = new CapsLockLabel();
		this.loadLabelText( capsLockLabel1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_MSG_UniversalCapsLock"));
		contentPane.add(capsLockLabel1, new CellConstraints(1, 7, 3, 1, CellConstraints.CENTER, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		// Each setLabelFor lets that label's mnemonic move focus into its own field.
		userNameLabel.setLabelFor(userName);
		newPasswordLabel.setLabelFor(newPassword);
		retypePasswordLabel.setLabelFor(newPasswordDup);
	}

	/** returns the root panel that was generated for this dialog. */
	public JComponent $$$getRootComponent$$$()
	{
		// Returns the same panel that the constructor installs as content pane.
		return contentPane;
	}

	/**
	 * Only the first character that follows a single '&' becomes the mnemonic; '&&' gives a
	 * literal '&', and a final lone '&' is dropped. For "&New &password" the text is "New
	 * password" with mnemonic 'N' at index 0, and the later '&' is stripped without replacing it.
	 */
	private void loadLabelText(JLabel label, String text)
	{
		StringBuffer buffer = new StringBuffer();
		boolean mnemonicFound = false;
		char mnemonicChar = 0;
		int mnemonicIndex = -1;
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == '&')
			{
				i++;
				if (i == text.length())
				{
					// A trailing '&' has no character after it, so it is dropped and parsing
					// stops.
					break;
				}
				if (!mnemonicFound && text.charAt(i) != '&')
				{
					mnemonicFound = true;
					mnemonicChar = text.charAt(i);
					// The index counts positions in the stripped text, since the '&' markers are
					// never appended; for "Re&type" it is 2, pointing at 't' in "Retype".
					mnemonicIndex = buffer.length();
				}
			}
			buffer.append(text.charAt(i));
		}
		label.setText(buffer.toString());
		if (mnemonicFound)
		{
			label.setDisplayedMnemonic(mnemonicChar);
			label.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}

	/**
	 * Same parsing as loadLabelText, but for buttons: setMnemonic sets the activating key, and the
	 * displayed index picks which occurrence of the character is underlined.
	 */
	private void loadButtonText(AbstractButton button, String text)
	{
		StringBuffer buffer = new StringBuffer();
		boolean mnemonicFound = false;
		char mnemonicChar = 0;
		int mnemonicIndex = -1;
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == '&')
			{
				i++;
				if (i == text.length())
				{
					break;
				}
				if (!mnemonicFound && text.charAt(i) != '&')
				{
					mnemonicFound = true;
					mnemonicChar = text.charAt(i);
					mnemonicIndex = buffer.length();
				}
			}
			buffer.append(text.charAt(i));
		}
		button.setText(buffer.toString());
		if (mnemonicFound)
		{
			button.setMnemonic(mnemonicChar);
			button.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}
}
