/*
 * Shows a document-modal dialog for the user key sources editor. Its central card panel switches
 * between a loading progress view, an error label, the sources panel and a saving progress view.
 * The constructor builds the component tree first and then adds the four cards, each keyed by a
 * presentation State value. Only after that does it bind the labels, the state, both buttons and
 * the stored dialog size to the presentation. A static factory builds one dialog per parent window
 * and presentation.
 */
package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.components.CardPanel;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.UserKeySourcesDialogPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class UserKeySourcesDialog extends PresentationDialog<UserKeySourcesDialogPresentation> {
	/**
	 * Shared by every caller of getFactory; Factory has no fields, so one instance serves all
	 * dialogs.
	 */
	private static final Factory factory = new Factory();

	private JPanel mainPanel;
	private JButton closeButton;
	private JButton helpButton;
	/**
	 * Top-row card panel; each card is keyed by a UserKeySourcesDialogPresentation.State value,
	 * and the state property is bound to it in bindComponents.
	 */
	private CardPanel contentPanel;

	/**
	 * These label fields are final and assigned in the constructor before bindComponents runs,
	 * which binds each to a presentation text property.
	 */
	private final JLabel loadProgressLabel;
	private final JLabel loadErrorLabel;
	private final UserKeySourcesPanel userKeySourcesPanel;
	private final JLabel saveProgressLabel;

	private final ResourceBundle resources;
	private final UserKeySourcesDialogPresentation presentation;

	public static WindowFactory<UserKeySourcesDialogPresentation> getFactory() {
		return factory;
	}

	/**
	 * Builds a new dialog on each create call and keeps nothing between calls.
	 */
	private static class Factory extends AbstractWindowFactory<UserKeySourcesDialogPresentation> {
		@Override
		public PresentationDialog<UserKeySourcesDialogPresentation> create(Window parent, UserKeySourcesDialogPresentation presentation) {
			return new UserKeySourcesDialog(parent, presentation);
		}
	}

	public UserKeySourcesDialog(Window parent, final UserKeySourcesDialogPresentation presentation) {
		// DOCUMENT_MODAL blocks input to the other windows of the same document while leaving
		// unrelated top-level windows usable.
		super(parent, presentation, Dialog.ModalityType.DOCUMENT_MODAL);

		// Must run before anything below: it creates mainPanel, closeButton, helpButton and
		// contentPanel, which stay null until then and are used by setContentPane,
		// setDefaultButton and addCard.
		$$$setupUI$$$();
		resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

		this.presentation = presentation;

		final String title = resources.getString("LABEL_UserKeyDatabase");
		setTitle(title);
		setContentPane(mainPanel);
		setDefaultButton(closeButton);

		// LOADING and SAVING each get their own ProgressPanel; only its progress label is kept, so
		// that it can be bound to a text property.
		final ProgressPanel loadProgressPanel = new ProgressPanel();
		loadProgressLabel = loadProgressPanel.getProgressLabel();
		contentPanel.addCard(loadProgressPanel, UserKeySourcesDialogPresentation.State.LOADING);

		loadErrorLabel = new JLabel();
		loadErrorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		contentPanel.addCard(loadErrorLabel, UserKeySourcesDialogPresentation.State.ERROR);

		userKeySourcesPanel = new UserKeySourcesPanel(presentation.getUserKeySourcesPresentation());
		// When the LOADED card becomes visible, the panel gets componentShown, and its overridden
		// requestFocus moves focus into the source list.
		userKeySourcesPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				userKeySourcesPanel.requestFocus();
			}
		});
		contentPanel.addCard(userKeySourcesPanel, UserKeySourcesDialogPresentation.State.LOADED);

		final ProgressPanel saveProgressPanel = new ProgressPanel();
		saveProgressLabel = saveProgressPanel.getProgressLabel();
		contentPanel.addCard(saveProgressPanel, UserKeySourcesDialogPresentation.State.SAVING);

		// Runs last because it binds the final component fields assigned above.
		bindComponents();
	}

	protected void bindComponents() {
		Bindings.bind(loadProgressLabel, presentation.getLoadProgressLabel());
		Bindings.bind(loadErrorLabel, presentation.getLoadErrorLabel());

		// The state property drives which of the four cards added in the constructor is visible.
		Bindings.bind(contentPanel, presentation.getState());

		Bindings.bind(saveProgressLabel, presentation.getSaveProgressLabel());

		Bindings.bind(closeButton, presentation.getCloseCommand());
		// Help is not a presentation command; ViewHelpCommand is built here from this dialog and
		// the help topic key.
		Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.UserKeysDialog"));

		final Bean<UserKeyPreferences> preferences = presentation.getPreferences();
		// The dialog size is tied to the KEY_DIALOG_SIZE entry of the presentation's user key
		// preferences bean.
		bindDialogSize(preferences.getMutableProperty(UserKeyPreferences.KEY_DIALOG_SIZE));
	}

	/**
	 * Builds the dialog's component tree.
	 */
	private void $$$setupUI$$$() {
		mainPanel = new JPanel();
		// One column; the rows are the content area (the only one that grows), a 4dlu gap and the
		// button bar.
		mainPanel.setLayout(new FormLayout("fill:d:grow", "center:max(d;4px):grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		// A titled border with a null title, used only for its 10-pixel empty inset on every side.
		mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JPanel panel1 = new JPanel();
		// Button bar layout: Close, a 4dlu gap, then Help; the column group set next makes columns
		// 1 and 3 the same width, so both buttons are equally wide.
		panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
		((FormLayout) panel1.getLayout()).setColumnGroups(new int[][]{{1, 3}});
		// The button bar sits right-aligned in row 3.
		mainPanel.add(panel1, new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		closeButton = new JButton();
		this.$$$loadButtonText$$$(closeButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalClose"));
		panel1.add(closeButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		helpButton = new JButton();
		this.$$$loadButtonText$$$(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
		panel1.add(helpButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		contentPanel = new CardPanel();
		// contentPanel fills row 1 vertically, and that row takes all extra height.
		mainPanel.add(contentPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
	}

	public JComponent $$$getRootComponent$$$() {
		return mainPanel;
	}

	/**
	 * Sets the button text; the first '&' not followed by another '&' marks the mnemonic.
	 */
	private void $$$loadButtonText$$$(AbstractButton component, String text) {
		// Walks the text once, copying characters into result. At '&' it advances to the next
		// character, which is copied as-is and, if it is the first such character that is not
		// itself '&', becomes the mnemonic at its position in result. Example: "E&xit" gives
		// "Exit" with mnemonic 'x' at index 1; "A&&B" gives "A&B" with no mnemonic; a trailing '&'
		// is dropped.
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
		// Mnemonic and index are set only when one was found; otherwise the button keeps its
		// defaults.
		if (haveMnemonic) {
			component.setMnemonic(mnemonic);
			component.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}
}
