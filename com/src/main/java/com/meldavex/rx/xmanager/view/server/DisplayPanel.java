/*
 * Builds the Swing form for a session definition's display settings and wires it to the
 * presentation model. The `$$$setupUI$$$` method creates and lays out every component, filling the
 * fields. The constructor then binds those fields to the `SimpleSessionDefinitionPresentation` and
 * its general presentation, installs renderers and key selectors, adds the screen toolbar and
 * shortcuts, and registers help keys. The two text loaders turn '&' markers in bundle strings into
 * Swing mnemonics.
 */
package com.meldavex.rx.xmanager.view.server;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.identifiable.definition.BackingStoreType;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.present.server.ServerGeneralPresentation;
import com.meldavex.rx.xmanager.present.session.SimpleSessionDefinitionPresentation;
import com.meldavex.rx.xmanager.view.EnumListCellRenderer;
import com.meldavex.rx.xmanager.view.EnumStrings;
import com.meldavex.rx.xmanager.view.EnumStringsKeySelector;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceKeySelector;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceListCellRenderer;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceListModelFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

public class DisplayPanel extends JPanel {
	/**
	 * Holds the panel that the layout targets; `createUIComponents` sets it to this object, and
	 * `$$$getRootComponent$$$` returns it.
	 */
	private JPanel mainPanel;
	private JCheckBox permitX11R3Bugs;
	private JLabel backingStoreLabel;
	private JComboBox backingStoreCombo;
	private JLabel boundSelectionLabel;
	private JComboBox boundSelection;
	private FramePanel screenFramePanel;
	private JCheckBox requireDisplayNumber;
	private JTextField displayNumber;
	private JLabel colorSchemeLabel;
	private JComboBox colorSchemeCombo;
	private JButton editSchemeButton;
	private JCheckBox setMaximumColormapsTo1CheckBox;

	/**
	 * Maps each `BackingStoreType` constant to a key in the XManager bundle. The single shared
	 * `strings` instance is given to both the combo's renderer and its key selector in the
	 * constructor.
	 */
	public static class BackingStoreEnumStrings extends EnumStrings<BackingStoreType> {
		public static final BackingStoreEnumStrings strings = new BackingStoreEnumStrings();

		/**
		 * Builds a new map on each call; the private constructor calls it, and only the static
		 * `strings` field invokes that constructor.
		 */
		private static synchronized Map<BackingStoreType, String> createKeys() {
			HashMap<BackingStoreType, String> keys = new HashMap<BackingStoreType, String>();
			keys.put(BackingStoreType.Disabled, "SessionDefDLG_DisplayP_LIST_VALUE_BackingStore_Disabled"); //$NON-NLS-1$
			keys.put(BackingStoreType.WhenMapped, "SessionDefDLG_DisplayP_LIST_VALUE_BackingStore_WhenMapped"); //$NON-NLS-1$
			keys.put(BackingStoreType.WhenMappedWithUnders, "SessionDefDLG_DisplayP_LIST_VALUE_BackingStore_WhenMappedWithUnders"); //$NON-NLS-1$
			keys.put(BackingStoreType.ByRequest, "SessionDefDLG_DisplayP_LIST_VALUE_BackingStore_ByRequest"); //$NON-NLS-1$
			keys.put(BackingStoreType.ByRequestWithUnders,"SessionDefDLG_DisplayP_LIST_VALUE_BackingStore_ByRequestWithUnders"); //$NON-NLS-1$
			return keys;
		}

		private BackingStoreEnumStrings() {
			// `getBundle` throws `MissingResourceException` if the bundle cannot be found; here
			// that happens during static initialisation, so first use of the class fails with
			// `ExceptionInInitializerError`.
			super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys()); //$NON-NLS-1$
		}
	}

	/**
	 * Makes the setup code lay out and add children to this `DisplayPanel` itself rather than to a
	 * separate panel; it must run before `mainPanel` is read.
	 */
	private void createUIComponents() {
		mainPanel = this;
	}

	/**
	 * The `showColorSchemeEditor` flag only controls whether the edit-scheme button is visible;
	 * everything else is built and bound in every case.
	 */
	public DisplayPanel(SimpleSessionDefinitionPresentation sdp, boolean showColorSchemeEditor) {
		// Must come first, because every component field used below is null until this call
		// creates it.
		$$$setupUI$$$();
		ResourceBundle localized = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
		ServerGeneralPresentation gp = sdp.getGeneralPresentation();
		// The backing-store combo binds to the general presentation, while the other bindings
		// below take their models straight from `sdp`.
		Bindings.bind(backingStoreCombo, gp.getBackingStoreCombo());
		backingStoreCombo.setRenderer(new EnumListCellRenderer(BackingStoreEnumStrings.strings));
		backingStoreCombo.setKeySelectionManager(new EnumStringsKeySelector(BackingStoreEnumStrings.strings));

		Bindings.bind(boundSelection, sdp.getSelectionBoundToClipboardCombo());

		Bindings.bind(permitX11R3Bugs, gp.getX11R3BugsAllowedCheckBox());

		Bindings.bind(requireDisplayNumber, sdp.getFixedDisplayNumberCheckBox());
		Bindings.bind(displayNumber, sdp.getFixedDisplayNumberField());
		ServerScreensPanel screensPanel = new ServerScreensPanel(sdp, localized);

		// Each action wraps a presentation command with a localized label and a mini icon. The
		// same `Action` objects drive the toolbar buttons and the keyboard shortcuts below.
		Action newScreen = new LocalizedCommandAction(sdp.getNewScreenCommand(), localized, "SessionDefDLG_DisplayP_BTN_NewScreen", XManagerIcons.newMiniIcons);
		Action deleteScreen = new LocalizedCommandAction(sdp.getDeleteScreenCommand(), localized, "SessionDefDLG_DisplayP_BTN_DeleteScreen", XManagerIcons.deleteMiniIcons);
		JToolBar tb = new MiniToolBar(newScreen, deleteScreen);
		screenFramePanel.setToolBar(tb);
		screenFramePanel.setContent(screensPanel);
		// Ctrl+= runs the new-screen command and Ctrl+- runs the delete-screen command, both
		// registered on the screens frame panel.
		screenFramePanel.registerKeyboardAction(newScreen, KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK));
		screenFramePanel.registerKeyboardAction(deleteScreen, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK));
		if (Platform.useCorporateFont()) {
			screenFramePanel.setTitleFont(Platform.METRIC_WINDOW_FONT);
		}
		// This binding passes the named-reference list model factory so the combo's items come
		// from that adapter; a matching renderer and key selector are installed next.
		Bindings.bind(colorSchemeCombo, sdp.getColorDatabaseCombo(), NamedReferenceListModelFactory.getInstance());
		colorSchemeCombo.setRenderer(new NamedReferenceListCellRenderer(XManagerIcons.colorSchemeIcon, XManagerIcons.colorSchemePublicIcon));
		colorSchemeCombo.setKeySelectionManager(new NamedReferenceKeySelector());
		Bindings.bind(setMaximumColormapsTo1CheckBox, sdp.getSetMaxColormapsToOneCheckBox());
		Bindings.bind(editSchemeButton, sdp.getEditColorSchemesCommand());
		// The button is still bound to its command when hidden, so it keeps its layout cell
		// whichever way the flag is set.
		editSchemeButton.setVisible(showColorSchemeEditor);
		HelpTipManager htm = HelpTipManager.getInstance();
		// Each label and its combo get the same help key, so the tip is the same whether the
		// pointer is over the label or the control.
		htm.setComponentHelpKey(backingStoreLabel, "XManager.Server.General.BackingStore"); //$NON-NLS-1$
		htm.setComponentHelpKey(backingStoreCombo, "XManager.Server.General.BackingStore"); //$NON-NLS-1$
		htm.setComponentHelpKey(boundSelectionLabel, "XManager.Server.Clipboard.BoundSelection"); //$NON-NLS-1$
		htm.setComponentHelpKey(boundSelection, "XManager.Server.Clipboard.BoundSelection"); //$NON-NLS-1$
		htm.setComponentHelpKey(permitX11R3Bugs, "XManager.Server.General.PermitX11R3Bugs");
		htm.setComponentHelpKey(requireDisplayNumber, "XManager.Session.Advanced.RequireDisplayNumber");
		htm.setComponentHelpKey(displayNumber, "XManager.Session.Advanced.DisplayNumber");
		htm.setComponentHelpKey(screenFramePanel, "XManager.Server.Windowing.Screens"); //$NON-NLS-1$
		htm.setComponentHelpKey(colorSchemeLabel, "XManager.Server.Color.DatabaseName"); //$NON-NLS-1$
		htm.setComponentHelpKey(colorSchemeCombo, "XManager.Server.Color.DatabaseName"); //$NON-NLS-1$
		htm.setComponentHelpKey(setMaximumColormapsTo1CheckBox, "XManager.Server.Color.SetMaxColormapsToOne"); //$NON-NLS-1$
		htm.setComponentHelpKey(editSchemeButton, "XManager.Server.Color.EditScheme"); //$NON-NLS-1$
	}

	/**
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		// The main form has one column and eleven rows; odd rows hold content and even rows are
		// 3–4 dlu gaps. Components are added out of visual order, but the row numbers in
		// `CellConstraints` place them as follows: 1 backing store, 3 bound selection, 5 X11R3
		// checkbox, 7 display number, 9 screens frame, 11 colour settings.
		createUIComponents();
		JPanel mainPanel1 = mainPanel;
		mainPanel1.setLayout(new FormLayout("fill:max(d;4px):grow", "center:d:noGrow,top:3dlu:noGrow,center:max(d;4px):noGrow,top:3dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		// The titled border has a null title and wraps a 5-pixel empty border, so it only adds
		// padding.
		mainPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		permitX11R3Bugs = new JCheckBox();
		$$$loadButtonText$$$(permitX11R3Bugs, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_DisplayP_PermitX11R3Bugs"));
		mainPanel1.add(permitX11R3Bugs, new CellConstraints(1, 5, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		Container container1 = new JPanel();
		container1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow"));
		mainPanel1.add(container1, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		requireDisplayNumber = new JCheckBox();
		$$$loadButtonText$$$(requireDisplayNumber, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_DisplayP_CHK_RequireDisplayNumber"));
		container1.add(requireDisplayNumber, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		displayNumber = new JTextField();
		// Five columns set the field's preferred width; the LEFT alignment in the growing column
		// keeps it at that width instead of stretching it.
		displayNumber.setColumns(5);
		container1.add(displayNumber, new CellConstraints(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		screenFramePanel = new FramePanel();
		screenFramePanel.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_DisplayP_TABLE_ScreenDefinition"));
		mainPanel1.add(screenFramePanel, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		JPanel panel1 = new JPanel();
		panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		mainPanel1.add(panel1, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		colorSchemeLabel = new JLabel();
		$$$loadLabelText$$$(colorSchemeLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_DisplayP_LIST_ColorDatabase"));
		panel1.add(colorSchemeLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		colorSchemeCombo = new JComboBox();
		// The combo starts with an empty model; its contents come from the binding made in the
		// constructor.
		final DefaultComboBoxModel defaultComboBoxModel1 = new DefaultComboBoxModel();
		colorSchemeCombo.setModel(defaultComboBoxModel1);
		panel1.add(colorSchemeCombo, new CellConstraints(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		editSchemeButton = new JButton();
		$$$loadButtonText$$$(editSchemeButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_DisplayP_BTN_EditColorDatabase"));
		editSchemeButton.setToolTipText("");
		panel1.add(editSchemeButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		setMaximumColormapsTo1CheckBox = new JCheckBox();
		$$$loadButtonText$$$(setMaximumColormapsTo1CheckBox, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_DisplayP_CHK_MaxOneInstalledColormap"));
		// Spans all five columns of row 3, so the checkbox sits under the label, combo and button.
		panel1.add(setMaximumColormapsTo1CheckBox, new CellConstraints(1, 3, 5, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		Container container2 = new JPanel();
		container2.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:grow"));
		mainPanel1.add(container2, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		backingStoreLabel = new JLabel();
		$$$loadLabelText$$$(backingStoreLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_DisplayP_LIST_BackingStore"));
		container2.add(backingStoreLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		backingStoreCombo = new JComboBox();
		container2.add(backingStoreCombo, new CellConstraints(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		Container container3 = new JPanel();
		container3.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow"));
		mainPanel1.add(container3, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		boundSelectionLabel = new JLabel();
		$$$loadLabelText$$$(boundSelectionLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_DisplayP_LIST_SelectionBoundToClipboard"));
		container3.add(boundSelectionLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		boundSelection = new JComboBox();
		// Shows up to 12 entries in the drop-down before a scrollbar appears.
		boundSelection.setMaximumRowCount(12);
		container3.add(boundSelection, new CellConstraints(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		// Links each label to its combo, so a label mnemonic moves focus to that combo.
		backingStoreLabel.setLabelFor(backingStoreCombo);
		boundSelectionLabel.setLabelFor(boundSelection);
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		return mainPanel;
	}

	/**
	 * @noinspection ALL
	 */
	private void $$$loadLabelText$$$(JLabel component, String text) {
		// Strips '&' markers while copying the text. A single '&' makes the next character the
		// mnemonic, "&&" yields a literal '&', only the first marker counts, and a trailing '&' is
		// dropped. For example, "Backing &store:" becomes "Backing store:" with mnemonic 's' at
		// index 8.
		StringBuffer result = new StringBuffer();
		boolean haveMnemonic = false;
		char mnemonic = '\0';
		int mnemonicIndex = -1;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '&') {
				// Skips the '&' itself; the character after it is appended below either way.
				i++;
				if (i == text.length()) break;
				if (!haveMnemonic && text.charAt(i) != '&') {
					haveMnemonic = true;
					mnemonic = text.charAt(i);
					// The index in the output, not in the input, is recorded, because earlier '&'
					// characters have already been removed.
					mnemonicIndex = result.length();
				}
			}
			result.append(text.charAt(i));
		}
		component.setText(result.toString());
		if (haveMnemonic) {
			component.setDisplayedMnemonic(mnemonic);
			// Setting the index underlines that exact position rather than the first occurrence of
			// the character.
			component.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}

	/**
	 * @noinspection ALL
	 */
	private void $$$loadButtonText$$$(AbstractButton component, String text) {
		// Uses the same parsing as `$$$loadLabelText$$$` but applies the result through the
		// `AbstractButton` mnemonic API.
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
			// `AbstractButton.setMnemonic(char)` converts a–z to the uppercase key code, so a
			// lowercase marker still matches its key.
			component.setMnemonic(mnemonic);
			component.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}

}
