/*
 * Builds a document-modal Swing dialog that asks for an external user's name and wires it to a
 * NewExternalUserPresentation. Callers get the shared Factory through getFactory, and its create
 * method builds a new dialog on every call. The constructor first lays out the widgets in setupUI.
 * It then sets the title, content pane and default button, registers field help keys, and binds
 * the field and buttons to the presentation in bindComponents. Resource strings that mark a
 * mnemonic with '&' are split into display text and a keyboard mnemonic by loadLabelText and
 * loadButtonText.
 */
package com.meldavex.rx.xadmin.view.user;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;
import com.meldavex.rx.xadmin.present.NewExternalUserPresentation;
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
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Dialog used to get the user name for external users.
 */
public class NewExternalUserDialog extends PresentationDialog<NewExternalUserPresentation>
{
	/**
	 * One factory instance is shared by all callers; Factory declares no fields of its own, so
	 * each create call yields an independent dialog.
	 */
	private static final Factory factory = new Factory();

	/** Returns a factory that can be used to create instances of this dialog using a presentation. */
	public static WindowFactory<NewExternalUserPresentation> getFactory()
	{
		return factory;
	}

	/**
	 * Factory used to construct NewExternalUserDialog instances.
	 */
	private static class Factory extends AbstractWindowFactory<NewExternalUserPresentation>
	{
		/** {@inheritDoc} */
		public PresentationDialog<NewExternalUserPresentation> create
		(Window owner, NewExternalUserPresentation presentation)
		{
			return new NewExternalUserDialog(owner, presentation);
		}
	}

	/**
	 * Creates a NewExternalUserDialog.
	 * @param owner the dialog owner.
	 * @param presentation the dialog presentation.
	 */
	public NewExternalUserDialog(Window owner, NewExternalUserPresentation presentation)
	{
		// Document modality blocks input to the other windows of the owner's document while this
		// dialog is open.
		super(owner, presentation, Dialog.ModalityType.DOCUMENT_MODAL);

		//------------------------------------------------------------------------------------------
		// Build the UI by hand
		//------------------------------------------------------------------------------------------
		setupUI();

		// setupUI must already have run here: contentPane, okButton and the widgets used below
		// stay null until it assigns them. The title comes from the XAdmin bundle, while the
		// widget texts come from the XManager bundle.
		ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin");
		setTitle( resources.getString("LABEL_AddUserTitle") );
		setContentPane(contentPane);
		setDefaultButton(okButton);

		//------------------------------------------------------------------------------------------
		// Set up the data driven help system keys for field help
		//------------------------------------------------------------------------------------------
		HelpTipManager mgr = HelpTipManager.getInstance();
		// Label and field get the same help key, so either component leads to the same user-name
		// help.
		mgr.setComponentHelpKey(userNameLabel, "XManager.DomainAddUser.UserName");
		mgr.setComponentHelpKey(userName, "XManager.DomainAddUser.UserName");


		//------------------------------------------------------------------------------------------
		// Now bind to the presentation layer by hand
		//------------------------------------------------------------------------------------------
		bindComponents(presentation);
	}

	/** Binds the dialog components to the presentation. */
	protected void bindComponents(NewExternalUserPresentation presentation)
	{
		// OK and Cancel run commands owned by the presentation, so their behavior lives there;
		// only the help command is built here, pointing at the new-user-account help page.
		Bindings.bind(userName, presentation.getUserNameField());
		Bindings.bind(okButton, presentation.getOkCommand());
		Bindings.bind(cancelButton, presentation.getCancelCommand());
		Bindings.bind(helpButton, new ViewHelpCommand(this,"XAdminPage.NewUserAccountDialog"));

		// The dialog size is tied to the ADD_USER_DIALOG_SIZE preference; the internal-user dialog
		// uses a separate key, so the two sizes are stored apart.
		bindDialogSize(presentation.getPreferences().getMutableProperty(AuthorizationPanePreferences.ADD_USER_DIALOG_SIZE));
	}

	private JPanel contentPane;
	private JLabel userNameLabel;
	private JTextField userName;
	private JButton okButton;
	private JButton cancelButton;
	private JButton helpButton;

	private void setupUI()
	{
		contentPane = new JPanel();
		// Columns are label, a 4dlu gap and a growing field column; rows are the user-name row, a
		// fixed 15dlu spacer and a growing last row, so extra height opens space above the button
		// bar.
		contentPane.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:max(d;4px):noGrow,top:15dlu:noGrow,top:max(d;4px):grow"));
		// A titled border with no title wraps a 10-pixel empty border, which gives the panel a
		// 10-pixel margin on every side.
		contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		userNameLabel = new JLabel();
		this.loadLabelText( userNameLabel,ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ChangePasswordDLG_FIELD_UserName"));
		contentPane.add(userNameLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		userName = new JTextField();
		userName.setColumns(20);
		contentPane.add(userName, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel panel1 = new JPanel();
		FormLayout buttonLayout = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow");
		// Grouping columns 1, 3 and 5 gives OK, Cancel and Help the same width, that of the
		// widest.
		buttonLayout.setColumnGroups(new int[][]{{1, 3, 5}});
		panel1.setLayout(buttonLayout);
		contentPane.add(panel1, new CellConstraints(1, 3, 3, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
		okButton = new JButton();
		this.loadButtonText( okButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalOK"));
		panel1.add(okButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		cancelButton = new JButton();
		this.loadButtonText( cancelButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalCancel"));
		panel1.add(cancelButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		helpButton = new JButton();
		this.loadButtonText( helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
		panel1.add(helpButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		// Linking the label to the field lets the label's mnemonic move focus into the text field.
		userNameLabel.setLabelFor(userName);
	}

	/** returns the root panel that was generated for this dialog. */
	public JComponent $$$getRootComponent$$$()
	{
		return contentPane;
	}

	/**
	 * The character after the first single '&' becomes the mnemonic, '&&' yields a literal '&',
	 * and a trailing lone '&' is dropped. For "&User &name" the text is "User name" with mnemonic
	 * 'U' at index 0, and the second '&' is removed without changing the mnemonic; "A&&B" gives
	 * "A&B" with no mnemonic.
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
					// A lone '&' at the end has nothing after it, so it is dropped and the loop
					// ends.
					break;
				}
				if (!mnemonicFound && text.charAt(i) != '&')
				{
					mnemonicFound = true;
					mnemonicChar = text.charAt(i);
					// The index counts positions in the stripped text, because the '&' markers are
					// never appended.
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
	 * Same parsing as loadLabelText; setMnemonic sets the key that activates the button, and the
	 * index picks which occurrence of that character is underlined.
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
