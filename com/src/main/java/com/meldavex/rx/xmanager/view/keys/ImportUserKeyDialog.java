/*
 * A document-modal Swing dialog for importing a user key: it collects the import file, that file's
 * passphrase, a key name, and a new key passphrase typed twice, or a choice of no passphrase. The
 * constructor first builds and lays out every component with localized text. It then adds focus
 * listeners, the empty-passphrase reaction and help tips, and calls bindComponents last so each
 * control and button is tied to a field or command of ImportUserKeyPresentation. A single shared
 * factory creates a new dialog for each request. The dialog's size is kept in a user-key
 * preference.
 */
package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.TextSelectionFocusListener;
import com.meldavex.rx.guiutils.components.CapsLockLabel;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.importkey.ImportUserKeyPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.FocusListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog for importing a user key.
 * 
 */
public class ImportUserKeyDialog extends PresentationDialog<ImportUserKeyPresentation>
{
	/**
	 * Factory
	 */
	private static final Factory factory = new Factory();

	/**
	 * Return a factory for this dialog.
	 */
	public static WindowFactory<ImportUserKeyPresentation> getFactory()
	{
		// The one stateless factory instance is shared by every caller and holds no dialog state.
		return factory;
	}

	/**
	 * Factory implementation
	 */
	private static class Factory extends AbstractWindowFactory<ImportUserKeyPresentation>
	{
		@Override
		public PresentationDialog<ImportUserKeyPresentation> create(final Window parent, final ImportUserKeyPresentation presentation)
		{
			// A new dialog is built on every call, so nothing carries over from one import to the
			// next.
			return new ImportUserKeyDialog(parent, presentation);
		}
	}

	/**
	 * Dialog constructor
	 */
	public ImportUserKeyDialog(final Window owner, final ImportUserKeyPresentation presentation)
	{
		// Construct the dialog
		super(owner, presentation, Dialog.ModalityType.DOCUMENT_MODAL);

		// Build the form components
		this.$$$setupUI$$$();
		
		// Use the resource bundle from the module!
		final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

		// Set up the basic dialog features
		setTitle(resourceBundle.getString("LABEL_ImportUserKeyTitle"));
		// mainPanel is only assigned inside $$$setupUI$$$, so that call must come before this line
		// or the content pane would be null.
		setContentPane(mainPanel);
		setDefaultButton(okButton);

		// Specify focus behaviour
		final FocusListener textSelectionListener = new TextSelectionFocusListener();

		// One listener instance serves all five text fields, so whatever it does must not depend
		// on per-field state.
		keyName.addFocusListener(textSelectionListener);
		filename.addFocusListener(textSelectionListener);
		filePassphrase.addFocusListener(textSelectionListener);
		keyPassphrase.addFocusListener(textSelectionListener);
		keyPassphraseDup.addFocusListener(textSelectionListener);

		// A ButtonModel fires change events for arming, pressing and rollover as well as
		// selection, so this can run several times while the box stays selected. Clearing
		// already-empty fields again does no harm.
		useEmptyPassphraseCheckBox.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				// Deselecting the box does nothing here, so the passphrase fields stay empty until
				// the user types again.
				if (useEmptyPassphraseCheckBox.isSelected())
				{
					// Selecting an empty passphrase clears both key passphrase fields
					keyPassphrase.setText("");
					keyPassphraseDup.setText("");
				}
			}
		});

		// Set up help tips
		final HelpTipManager helpTipManager = HelpTipManager.getInstance();
		// Each label and its input field are registered under the same help key, so either one
		// shows the same tip. The checkbox has its own key.
		helpTipManager.setComponentHelpKey(filenameLabel, "XManager.UserKeyImport.Filename");
		helpTipManager.setComponentHelpKey(filename, "XManager.UserKeyImport.Filename");
		helpTipManager.setComponentHelpKey(filePassphraseLabel, "XManager.UserKeyImport.FilePassphrase");
		helpTipManager.setComponentHelpKey(filePassphrase, "XManager.UserKeyImport.FilePassphrase");
		helpTipManager.setComponentHelpKey(keyNameLabel, "XManager.UserKeyImport.KeyName");
		helpTipManager.setComponentHelpKey(keyName, "XManager.UserKeyImport.KeyName");
		helpTipManager.setComponentHelpKey(keyPassphraseLabel, "XManager.UserKeyImport.KeyPassphrase");
		helpTipManager.setComponentHelpKey(keyPassphrase, "XManager.UserKeyImport.KeyPassphrase");
		helpTipManager.setComponentHelpKey(retypeKeyPassphraseLabel, "XManager.UserKeyImport.RetypeKeyPassphrase");
		helpTipManager.setComponentHelpKey(keyPassphraseDup, "XManager.UserKeyImport.RetypeKeyPassphrase");
		helpTipManager.setComponentHelpKey(useEmptyPassphraseCheckBox, "XManager.UserKeyImport.NoPassphrase");

		// Bind the controls after everything else has been initialized!
		bindComponents(presentation);
	}

	/**
	 * Bind the components in the dialog.
	 * @param presentation the presentation model to bind to
	 */
	protected void bindComponents(final ImportUserKeyPresentation presentation)
	{
		// This should come from the module bundle
		final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
		// This title is used for the file chooser opened by Browse, not for this dialog's own
		// title, which comes from LABEL_ImportUserKeyTitle.
		final String dialogTitleText = resourceBundle.getString("LABEL_SelectImportFileTitle");

		// The command receives the key-directory preference, the file name field it fills, and
		// that field's ENABLED property wrapped by BeanHolder. This lets browsing follow whether
		// the file name field is enabled.
		final SelectFileToLoadCommand browseCommand = new SelectFileToLoadCommand(this,
		                                                                          dialogTitleText,
		                                                                          resourceBundle.getString("DLG_BTN_UniversalOK"),
		                                                                          new PrivateKeyFileFilter(),
		                                                                          presentation.getPreferences().getMutableProperty(UserKeyPreferences.KEY_DIRECTORY),
		                                                                          presentation.getFileNameField(),
		                                                                          BeanHolder.create(presentation.getFileNameField()).getProperty(TextField.ENABLED));

		// Each Swing control is paired with its presentation field. The passphrase listener added
		// in the constructor works alongside these bindings rather than replacing them.
		Bindings.bind(filename, presentation.getFileNameField());
		Bindings.bind(browseButton, browseCommand);
		Bindings.bind(filePassphrase, presentation.getFilePassphraseField());
		Bindings.bind(keyName, presentation.getKeyNameField());
		Bindings.bind(keyPassphrase, presentation.getKeyPassphrase1Field());
		Bindings.bind(keyPassphraseDup, presentation.getKeyPassphrase2Field());
		Bindings.bind(useEmptyPassphraseCheckBox, presentation.getEmptyPassphraseCheckBox());
		Bindings.bind(okButton, presentation.getImportCommand());
		Bindings.bind(cancelButton, presentation.getCloseCommand());
		// Unlike the other commands, the help command is built here from a fixed page key instead
		// of coming from the presentation.
		Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.UserKeysImportDialog"));

		// The dialog size is tied to the IMPORT_DIALOG_SIZE preference, so it is restored and
		// saved through the presentation's preferences.
		bindDialogSize(presentation.getPreferences().getMutableProperty(UserKeyPreferences.IMPORT_DIALOG_SIZE));
	}

	/**
	 * These fields are managed by IntelliJ.
	 */
	private JPanel mainPanel;
	private JButton okButton;
	private JButton cancelButton;
	private JLabel keyNameLabel;
	private JTextField keyName;
	private JLabel filenameLabel;
	private JTextField filename;
	private JLabel filePassphraseLabel;
	private JPasswordField filePassphrase;
	private JLabel keyPassphraseLabel;
	private JPasswordField keyPassphrase;
	private JLabel retypeKeyPassphraseLabel;
	private JPasswordField keyPassphraseDup;
	private JCheckBox useEmptyPassphraseCheckBox;
	private JButton browseButton;
	private JButton helpButton;

	/**
	 * Creates and lays out the form components.
	 */
	private void $$$setupUI$$$()
	{
		mainPanel = new JPanel();
		// Five columns: a label column, a 4dlu gap, a growing field column, a 4dlu gap, and a
		// column for Browse. The thirteen rows put content on the odd rows with 4dlu gaps between:
		// 1 file name, 3 file passphrase, 5 separator, 7 key name, 9 passphrase sub-panel, 11
		// caps-lock label, 13 buttons. Only row 13 grows.
		mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;10px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:grow"));
		// A titled border with no title wrapping a 10-pixel empty border acts as plain padding on
		// all four sides.
		mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, 0, 0, null, null));
		final JPanel panel1 = new JPanel();
		panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
		FormLayout layout = (FormLayout) panel1.getLayout();
		// Grouping columns 1, 3 and 5 gives OK, Cancel and Help the same width.
		layout.setColumnGroups(new int[][]{{1, 3, 5}});
		// The button row spans all five columns and is aligned right and bottom. Because row 13 is
		// the only growing row, extra height gathers there and the buttons stay in the lower right
		// corner.
		mainPanel.add(panel1, new CellConstraints(1, 13, 5, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
		okButton = new JButton();
		// The resource text may contain '&' markers; $$$loadButtonText$$$ removes them and sets
		// the mnemonic.
		$$$loadButtonText$$$(okButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("COMMAND_ImportKeyOK"));
		panel1.add(okButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		cancelButton = new JButton();
		$$$loadButtonText$$$(cancelButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalCancel"));
		panel1.add(cancelButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		helpButton = new JButton();
		$$$loadButtonText$$$(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
		panel1.add(helpButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		filenameLabel = new JLabel();
		$$$loadLabelText$$$(filenameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_ImportPrivateKeyFileName"));
		mainPanel.add(filenameLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		filePassphraseLabel = new JLabel();
		$$$loadLabelText$$$(filePassphraseLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_ImportFilePassphrase"));
		mainPanel.add(filePassphraseLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField textField1 = new JTextField();
		filename = textField1;
		// The file name field occupies only column 3, leaving column 5 for Browse. The passphrase
		// and key name fields span columns 3 to 5 instead.
		mainPanel.add(textField1, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		browseButton = new JButton();
		browseButton.setMargin(new Insets(3, 3, 3, 3));
		$$$loadButtonText$$$(browseButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("COMMAND_KeyBrowse"));
		mainPanel.add(browseButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		keyNameLabel = new JLabel();
		$$$loadLabelText$$$(keyNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_ImportKeyName"));
		mainPanel.add(keyNameLabel, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField textField2 = new JTextField();
		keyName = textField2;
		// 25 columns sets the key name field's preferred width, which feeds into the width the
		// layout gives its columns.
		textField2.setColumns(25);
		mainPanel.add(textField2, new CellConstraints(3, 7, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JSeparator separator1 = new JSeparator();
		mainPanel.add(separator1, new CellConstraints(1, 5, 5, 1, CellConstraints.FILL, CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
		final JPasswordField passwordField1 = new JPasswordField();
		filePassphrase = passwordField1;
		mainPanel.add(passwordField1, new CellConstraints(3, 3, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		// The caps-lock label sits in row 11, centered across all five columns beneath the
		// passphrase fields.
		final CapsLockLabel capsLockLabel1 = new CapsLockLabel();
		final String capsLockText = ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_MSG_UniversalCapsLock");
		$$$loadLabelText$$$(capsLockLabel1, capsLockText);
		mainPanel.add(capsLockLabel1, new CellConstraints(1, 11, 5, 1, CellConstraints.CENTER, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel panel2 = new JPanel();
		// The first column is at least 16px wide and holds nothing below row 1. The checkbox spans
		// all columns in row 1, so the key passphrase labels and fields below it appear indented
		// under it.
		panel2.setLayout(new FormLayout("fill:max(d;16px):noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		mainPanel.add(panel2, new CellConstraints(1, 9, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		keyPassphraseLabel = new JLabel();
		$$$loadLabelText$$$(keyPassphraseLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_ImportKeyPassphrase"));
		panel2.add(keyPassphraseLabel, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPasswordField passwordField2 = new JPasswordField();
		keyPassphrase = passwordField2;
		panel2.add(passwordField2, new CellConstraints(5, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		retypeKeyPassphraseLabel = new JLabel();
		$$$loadLabelText$$$(retypeKeyPassphraseLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_ImportVerifyKeyPassphrase"));
		panel2.add(retypeKeyPassphraseLabel, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPasswordField passwordField3 = new JPasswordField();
		keyPassphraseDup = passwordField3;
		panel2.add(passwordField3, new CellConstraints(5, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JCheckBox checkBox1 = new JCheckBox();
		useEmptyPassphraseCheckBox = checkBox1;
		$$$loadButtonText$$$(checkBox1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_NoPassphrase"));
		panel2.add(checkBox1, new CellConstraints(1, 1, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		// Linking each label to its field makes the label's displayed mnemonic move focus to that
		// field.
		filenameLabel.setLabelFor(textField1);
		filePassphraseLabel.setLabelFor(passwordField1);
		keyNameLabel.setLabelFor(textField2);
		keyPassphraseLabel.setLabelFor(passwordField2);
		retypeKeyPassphraseLabel.setLabelFor(passwordField3);
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$()
	{
		// The same panel used as the content pane is returned; it is null if called before
		// $$$setupUI$$$ has run.
		return mainPanel;
	}

	/**
	 * @noinspection ALL
	 */
	private void $$$loadLabelText$$$(JLabel component, String text)
	{
		// An '&' marks the next character as the mnemonic and is dropped. "&&" yields one literal
		// '&', only the first marker counts, and a trailing '&' is dropped. Example: "Key &Name"
		// gives text "Key Name", mnemonic 'N', index 4.
		StringBuffer result = new StringBuffer();
		boolean haveMnemonic = false;
		char mnemonic = '\0';
		// -1 stands for no mnemonic; it is only applied when haveMnemonic is set.
		int mnemonicIndex = -1;
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == '&')
			{
				// Skipping past '&' means the following character is appended as ordinary text.
				// For "A&&B", i moves to the second '&', which is not a mnemonic, and the result
				// is "A&B".
				i++;
				if (i == text.length()) break;
				if (!haveMnemonic && text.charAt(i) != '&')
				{
					haveMnemonic = true;
					mnemonic = text.charAt(i);
					// The index is taken from the stripped result, not the raw text. In "Key
					// &Name", 'N' is raw index 5 but result index 4.
					mnemonicIndex = result.length();
				}
			}
			result.append(text.charAt(i));
		}
		component.setText(result.toString());
		if (haveMnemonic)
		{
			// Setting the index explicitly underlines the marked occurrence rather than the first
			// matching character, for example the second 'a' in "Data".
			component.setDisplayedMnemonic(mnemonic);
			component.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}

	/**
	 * @noinspection ALL
	 */
	private void $$$loadButtonText$$$(AbstractButton component, String text)
	{
		// This uses the same parsing as $$$loadLabelText$$$, but targets buttons and checkboxes,
		// where the mnemonic activates the control instead of focusing another component.
		StringBuffer result = new StringBuffer();
		boolean haveMnemonic = false;
		char mnemonic = '\0';
		int mnemonicIndex = -1;
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == '&')
			{
				i++;
				if (i == text.length()) break;
				if (!haveMnemonic && text.charAt(i) != '&')
				{
					haveMnemonic = true;
					mnemonic = text.charAt(i);
					mnemonicIndex = result.length();
				}
			}
			result.append(text.charAt(i));
		}
		component.setText(result.toString());
		if (haveMnemonic)
		{
			// setMnemonic moves the displayed index to the first matching character, so the
			// explicit index must be set after it to keep the marked position.
			component.setMnemonic(mnemonic);
			component.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}
}
