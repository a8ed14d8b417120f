/*
 * Builds a small modal dialog with three font-path option checkboxes plus Close and Help buttons,
 * and binds them to an AdvancedFontPathSettingsDialogPresentation. Callers get dialogs through the
 * shared factory, whose create method constructs a new dialog on each call. The constructor must
 * run setupUI first, because that method creates every component field. It then sets the title,
 * content pane and default button, binds the components to the presentation's models and commands,
 * registers help-tip keys, and finally packs and positions the window. loadButtonText strips '&'
 * markers from resource strings and makes the first marked character the mnemonic.
 */
package com.meldavex.rx.xmanager.view.server;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.server.AdvancedFontPathSettingsDialogPresentation;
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
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Dialog box for managing the advanced font path settings
 */
public class AdvancedFontPathSettingsDialog extends PresentationDialog<AdvancedFontPathSettingsDialogPresentation> {
	/**
	 * One stateless factory instance is shared by all callers of getFactory.
	 */
	private static final Factory factory = new Factory();

	public static WindowFactory<AdvancedFontPathSettingsDialogPresentation> getFactory(){
		return factory;
	}

	private static class Factory extends AbstractWindowFactory<AdvancedFontPathSettingsDialogPresentation> {
		@Override
		public PresentationDialog<AdvancedFontPathSettingsDialogPresentation> create(Window owner, AdvancedFontPathSettingsDialogPresentation model) {
			return new AdvancedFontPathSettingsDialog(owner, model);
		}
	}

	private JPanel mainPanel;
    private JCheckBox treatFontServerAsInvalidFPE;
    private JCheckBox discardInvalidFontPath;
    private JCheckBox sendErrorOnInvalidFontPath;
    private JButton closeButton;
    private JButton helpButton;

	public AdvancedFontPathSettingsDialog(Window owner, AdvancedFontPathSettingsDialogPresentation presentation) {
		// DOCUMENT_MODAL blocks input to the owner's window hierarchy while the dialog is shown,
		// but not to unrelated top-level windows.
		super(owner, presentation, Dialog.ModalityType.DOCUMENT_MODAL);

		// This must come first: the component fields stay null until setupUI creates them, and
		// every later step uses them.
		setupUI();

		ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
		setTitle(resources.getString("LABEL_FontPathOptionsTitle"));
		setContentPane(mainPanel);
		// Pressing Enter in the dialog activates the close button.
		setDefaultButton(closeButton);

		Bindings.bind(treatFontServerAsInvalidFPE, presentation.getTreatFontServerAsInvalidFpeCheckBox());
		Bindings.bind(discardInvalidFontPath, presentation.getDiscardInvalidFontPathCheckBox());
		Bindings.bind(sendErrorOnInvalidFontPath, presentation.getSendErrorOnInvalidFontPathCheckBox());
		// Close runs the presentation's command, so what closing does is decided there rather than
		// in this view.
		Bindings.bind(closeButton, presentation.getCloseCommand());
		Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.AdvFontPathSettingsDialog"));
		
		HelpTipManager help = HelpTipManager.getInstance();
		
		help.setComponentHelpKey(treatFontServerAsInvalidFPE, "XManager.Server.Font.TreatFontServerAsInvalidFPE");
		help.setComponentHelpKey(discardInvalidFontPath, "XManager.Server.Font.DiscardInvalidFontPath");
		help.setComponentHelpKey(sendErrorOnInvalidFontPath, "XManager.Server.Font.SendErrorOnInvalidFontPath");

		// Packing after the content and labels are set sizes the window to their preferred sizes.
		// Positioning after pack centers the dialog on the owner using that final size.
		pack();
		setResizable(false);
		setLocationRelativeTo(owner);
	}

	/**
	 * Setup the UI elements for the dialog.
	 */
	private void setupUI() {
		mainPanel = new JPanel();
		// Three columns (a 15px indent, a 6dlu gap, and a growing fill) and seven rows: checkboxes
		// on rows 1, 3 and 5 with 4dlu gaps between them, and the button bar on row 7.
		mainPanel.setLayout(new FormLayout("left:15px:noGrow,left:6dlu:noGrow,fill:max(d;4px):grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow"));
		mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JPanel panel1 = new JPanel();
		panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
		FormLayout layout = (FormLayout) panel1.getLayout();
		// Grouping columns 1 and 3 gives the Close and Help buttons equal widths.
		layout.setColumnGroups(new int[][]{{1, 3}});
		// The button bar spans all three columns and is aligned right and bottom.
		mainPanel.add(panel1, new CellConstraints(1, 7, 3, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
		closeButton = new JButton();
		loadButtonText(closeButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalClose"));
		panel1.add(closeButton, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
		helpButton = new JButton();
		loadButtonText(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
		panel1.add(helpButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		treatFontServerAsInvalidFPE = new JCheckBox();
		loadButtonText(treatFontServerAsInvalidFPE, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_TreatFontServerAsInvalidFPE"));
		mainPanel.add(treatFontServerAsInvalidFPE, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		discardInvalidFontPath = new JCheckBox();
		loadButtonText(discardInvalidFontPath, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_DiscardInvalidFontPath"));
		mainPanel.add(discardInvalidFontPath, new CellConstraints(1, 3, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		sendErrorOnInvalidFontPath = new JCheckBox();
		loadButtonText(sendErrorOnInvalidFontPath, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_SendErrorOnInvalidFontPath"));
		// Unlike the two checkboxes above, which span columns 1 to 3, this one sits in column 3
		// only, so it is indented by the width of the first two columns.
		mainPanel.add(sendErrorOnInvalidFontPath, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
	}

	/**
	 * Returns mainPanel, the same panel that is set as the content pane; it is null only before
	 * setupUI has run.
	 */
	public JComponent $$$getRootComponent$$$(){
		return mainPanel;
	}

	/**
	 * Load the button text setup in the UI builder and set the mnemonic if one is marked with '&amp;'.
	 * @param button the button to set the text and mnemonic on
	 * @param buttonText text from the properties
	 */
	private void loadButtonText(AbstractButton button, String buttonText) {
		StringBuffer bufText = new StringBuffer();
		char mnemonic = 0;
		int mnemonicIndex = -1;
		boolean foundMnemonic = false;

		// Worked examples: '&Close' gives the text 'Close' with mnemonic 'C' at index 0. 'Save &&
		// Exit' gives 'Save & Exit' with no mnemonic, because a doubled '&' keeps one literal '&'.
		// 'A&b&c' gives 'Abc' with mnemonic 'b' at index 1, because only the first marker counts
		// and later single '&' signs are simply dropped.
		for(int x=0; x<buttonText.length(); x++){
			if (buttonText.charAt(x) == '&'){
				x++;

				// A trailing '&' has no character to mark, so it is dropped and the loop stops.
				if (x == buttonText.length()) {
					break;
				}

				if (!foundMnemonic && buttonText.charAt(x) != '&'){
					foundMnemonic = true;
					mnemonic = buttonText.charAt(x);
					// The index is taken from the output buffer, not the input, so it stays
					// correct after earlier '&' signs have been removed.
					mnemonicIndex = bufText.length();
				}
			}

			bufText.append(buttonText.charAt(x));
		}

		button.setText(bufText.toString());

		if (foundMnemonic){
			button.setMnemonic(mnemonic);
			// This call comes after setMnemonic, which by Swing's rule underlines the first
			// matching character; it moves the underline to the marked position.
			button.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}
}
