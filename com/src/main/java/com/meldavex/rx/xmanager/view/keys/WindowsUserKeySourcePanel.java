/*
 * Builds a panel that shows certificates in a table inside a titled frame, with a view-certificate
 * button below it. The frame's content is a card panel holding three cards: a progress panel, an
 * error label and the scrolled table. They are registered under the KeyStoreState values LOADING,
 * LOAD_ERROR and LOAD_SUCCESS, and the card panel is bound to the presentation's key store state.
 * The constructor must run the layout setup first, then create the cards and the table, and bind
 * everything last, once every component the bindings touch exists.
 */
package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.DefaultButtonAction;
import com.meldavex.rx.guiutils.FocusNextComponentAction;
import com.meldavex.rx.guiutils.FocusPreviousComponentAction;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.guiutils.components.CardPanel;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.table.NoFocusTableCellRenderer;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.WindowsUserKeySourcePresentation;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStoreState;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class WindowsUserKeySourcePanel extends JPanel
{
	private JPanel mainPanel;
	private final ResourceBundle resources;
	private FramePanel certificatesFrame;
	private final CardPanel certificatesPanel;
	private final JLabel progressLabel;
	private final JLabel errorLabel;
	private final JTable certificatesTable;
	private JButton viewCertificateButton;
	private final WindowsUserKeySourcePresentation presentation;

	/**
	 * Called first inside the layout setup; it makes this panel the root, so the layout and
	 * children are applied to this instance and not to a separate panel.
	 */
	private void createUIComponents()
	{
		mainPanel = this;
	}

	public WindowsUserKeySourcePanel(WindowsUserKeySourcePresentation presentation)
	{
		// Must come first: it creates certificatesFrame and viewCertificateButton, which the lines
		// below and bindComponents use; calling it later would leave them null here.
		$$$setupUI$$$();

		this.resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
		this.presentation = presentation;

		certificatesPanel = new CardPanel();
		certificatesFrame.setContent(certificatesPanel);

		ProgressPanel progressPanel = new ProgressPanel();
		progressLabel = progressPanel.getProgressLabel();
		certificatesPanel.addCard(progressPanel, KeyStoreState.LOADING);

		errorLabel = new JLabel();
		errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		certificatesPanel.addCard(errorLabel, KeyStoreState.LOAD_ERROR);

		certificatesTable = new JTable();
		// Keeps the table from rebuilding its columns from the model, which would drop the three
		// columns added by hand below once the binding installs its model.
		certificatesTable.setAutoCreateColumnsFromModel(false);
		TableColumnFactory.addColumn(certificatesTable,
			resources.getString("LABEL_Subject"),
			"XManager.Certificate.ColumnIssuedTo",
			new NoFocusTableCellRenderer(certificatesTable.getDefaultRenderer(String.class)));
		TableColumnFactory.addColumn(certificatesTable,
			resources.getString("LABEL_Issuer"),
			"XManager.Certificate.ColumnIssuedBy",
			new NoFocusTableCellRenderer(certificatesTable.getDefaultRenderer(String.class)));
		TableColumnFactory.addColumn(certificatesTable,
			resources.getString("LABEL_Expiration"),
			"XManager.Certificate.ColumnExpirationDate",
			new NoFocusTableCellRenderer(certificatesTable.getDefaultRenderer(Date.class)));
		certificatesTable.setShowGrid(false);
		// Fills the whole viewport even when there are few rows; the preferred viewport is 450 by
		// 150 pixels.
		certificatesTable.setFillsViewportHeight(true);
		certificatesTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		certificatesTable.setPreferredScrollableViewportSize(new Dimension(450, 150));

		// Puts these helper actions on Enter, Tab and Shift+Tab, taking those keys away from the
		// table's own cell-to-cell handling.
		DefaultButtonAction.install(certificatesTable, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		FocusNextComponentAction.install(certificatesTable, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
		FocusPreviousComponentAction.install(certificatesTable, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK));

		JScrollPane scroll = new JScrollPane(certificatesTable);
		// The scroll pane draws no border of its own inside the frame.
		scroll.setBorder(BorderFactory.createEmptyBorder());
		certificatesPanel.addCard(scroll, KeyStoreState.LOAD_SUCCESS);

		HelpTipManager helpTipManager = HelpTipManager.getInstance();
		helpTipManager.setTableHeaderHelpEnabled(certificatesTable.getTableHeader(),true);

		bindComponents();
	}

	protected void bindComponents()
	{
		// The view dialog binding is anchored on the root panel and built through the dialog's
		// factory; the lines after it connect each card and control to its sub-presentation.
		Bindings.bind(mainPanel, presentation.getViewDialog(), ViewCertificateDialog.getFactory());
		Bindings.bind(certificatesPanel, presentation.getKeyStoreState());
		Bindings.bind(progressLabel, presentation.getKeyStoreLoadingPresentation().getStatusLabel());
		Bindings.bind(errorLabel, presentation.getKeyStoreErrorPresentation().getErrorLabel());
		Bindings.bind(certificatesTable, presentation.getKeyStoreContentPresentation().getKeyPairsTable(), true);
		Bindings.bind(viewCertificateButton, presentation.getViewCommand());

		Bean<UserKeyPreferences> preferences = presentation.getPreferences();
		// The three width properties follow the column order used in the constructor (subject,
		// issuer, expiration), so each stored width maps to its own column.
		Bindings.bindColumnWidths(certificatesTable,
			preferences.getMutableProperty(UserKeyPreferences.WINDOWS_SUBJECT_WIDTH),
			preferences.getMutableProperty(UserKeyPreferences.WINDOWS_ISSUER_WIDTH),
			preferences.getMutableProperty(UserKeyPreferences.WINDOWS_EXPIRATION_WIDTH));
	}

	/**
	 * Builds the form components and layout.
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$()
	{
		createUIComponents();
		// One growing column; the rows are the frame (grows), a fixed 4dlu gap and the button row.
		mainPanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		certificatesFrame = new FramePanel();
		certificatesFrame.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_Certificates"));
		mainPanel.add(certificatesFrame, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		final JPanel panel1 = new JPanel();
		panel1.setLayout(new FormLayout("fill:d:noGrow", "center:d:noGrow"));
		mainPanel.add(panel1, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		viewCertificateButton = new JButton();
		$$$loadButtonText$$$(viewCertificateButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("PickUserKeyDLG_BTN_ViewCertificate"));
		panel1.add(viewCertificateButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$()
	{
		return mainPanel;
	}

	/**
	 * @noinspection ALL
	 */
	private void $$$loadButtonText$$$(AbstractButton component, String text)
	{
		// Strips '&' markers and uses the first marked character as the mnemonic; "&&" yields a
		// literal '&'. For "Sa&ve && Go" this gives text "Save & Go" with mnemonic 'v' at index 2.
		StringBuffer result = new StringBuffer();
		boolean haveMnemonic = false;
		char mnemonic = '\0';
		int mnemonicIndex = -1;
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == '&')
			{
				i++;
				if (i == text.length())
				{
					// A lone '&' at the end is dropped, not shown.
					break;
				}
				if (!haveMnemonic && text.charAt(i) != '&')
				{
					haveMnemonic = true;
					mnemonic = text.charAt(i);
					// The index is taken before appending, so it is the character's position in
					// the stripped text.
					mnemonicIndex = result.length();
				}
			}
			result.append(text.charAt(i));
		}
		component.setText(result.toString());
		// With no marker, the button's mnemonic settings are left unchanged.
		if (haveMnemonic)
		{
			component.setMnemonic(mnemonic);
			component.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}
}
