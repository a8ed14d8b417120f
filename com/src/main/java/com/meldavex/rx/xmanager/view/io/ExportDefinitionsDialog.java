/*
 * Builds a modeless Swing dialog for exporting definitions and wires its widgets to an
 * OutputTransferPresentation. The constructor runs setupUI to create the form, then fills the left
 * frame with a DefinitionSelectionPanel and a select-all/deselect-all toolbar, and fills the right
 * frame with a table of pending transfers. bindComponents runs last and connects checkboxes, the
 * template field, commands, the table model, dialog bounds and column widths to the presentation
 * and its preferences bean. Captions from the resource bundle may carry '&' mnemonic markers,
 * which loadLabelText and loadButtonText strip before display.
 */
package com.meldavex.rx.xmanager.view.io;

import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.guiutils.table.NoFocusTableCellRenderer;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.model.prefs.DefinitionExportPreferences;
import com.meldavex.rx.xmanager.present.transfer.ExportDefinitionFileChooserPresentation;
import com.meldavex.rx.xmanager.present.transfer.OutputTransferPresentation;
import com.meldavex.rx.xmanager.view.EnumTableCellRenderer;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.meldavex.rx.xmanager.view.XManagerIcons;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Dialog view over an OutputTransferPresentation, created either directly or through the shared
 * factory from getFactory.
 */
public class ExportDefinitionsDialog extends PresentationDialog<OutputTransferPresentation> {
	private JPanel contentPane;
	private JButton exportButton;
	private JButton cancelButton;
	private JCheckBox autoIncludeRefs;
	private JCheckBox stripPasswords;
	private FramePanel pendingFrame;
	private FramePanel availablePane;
	private JButton helpButton;
	private JTextField templateName;
	private JCheckBox autoImportTemplate;
	private JLabel templateNameLabel;

	/**
	 * Lists the pending transfers; its three columns are added by hand in the constructor rather
	 * than taken from the bound model.
	 */
	private final JTable pendingTable;
    private final ResourceBundle resources;

    /**
     * Both actions are built with a null command; bindComponents attaches the presentation's all
     * and none commands to them.
     */
    private final LocalizedCommandAction allDefinitionsAction;
    private final LocalizedCommandAction noDefinitionsAction;

    /**
     * One shared, stateless factory; each create call still builds a new dialog.
     */
    private static final Factory factory = new Factory();

    /**
     * Minimum height in pixels for rows of the pending table.
     */
    private static final int MIN_ROW_HEIGHT = 20;

    public static WindowFactory<OutputTransferPresentation> getFactory() {
        return factory;
    }

    /**
     * Lets callers that only know WindowFactory open this dialog for a given parent window and
     * presentation.
     */
    private static class Factory extends AbstractWindowFactory<OutputTransferPresentation> {
        public PresentationDialog<OutputTransferPresentation> create(Window parent, OutputTransferPresentation presentation) {
            return new ExportDefinitionsDialog(parent, presentation);
        }
    }

    public ExportDefinitionsDialog(Window owner, OutputTransferPresentation present) {
        super(owner, present, Dialog.ModalityType.MODELESS);
	    // Must run first: contentPane, availablePane, pendingFrame and the buttons are all null
	    // until setupUI creates them.
	    setupUI();
        resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        allDefinitionsAction = new LocalizedCommandAction(null, resources, "M_COMMAND_UniversalSelectAll", XManagerIcons.checkItIconsMini);
        noDefinitionsAction = new LocalizedCommandAction(null, resources, "M_COMMAND_UniversalDeselectAll", XManagerIcons.uncheckItIconsMini);

        String title = resources.getString("LABEL_ExportDefinitionsTitle");
        setTitle(title);
        setContentPane(contentPane);
        setDefaultButton(cancelButton);

        MiniToolBar availableTools = new MiniToolBar(allDefinitionsAction, noDefinitionsAction);
        availablePane.setToolBar(availableTools);

        DefinitionSelectionPanel availableContent = new DefinitionSelectionPanel(present);
        availablePane.setContent(availableContent);

        pendingTable = new JTable();
        // With auto-creation off, binding a model later does not rebuild the columns from it, so
        // the three columns below keep their renderers.
        pendingTable.setAutoCreateColumnsFromModel(false);

        // Column order is name, type, reason; bindComponents passes the width preferences in this
        // same order.
        TableColumnFactory.addColumn(pendingTable, resources.getString("ExportDefinitionsDLG_COLUMN_DefinitionName"),
                "XManager.DefinitionTransfer.ColumnName.Export", new NoFocusTableCellRenderer(new TransferNameTableCellRenderer()));
        TableColumnFactory.addColumn(pendingTable, resources.getString("ExportDefinitionsDLG_COLUMN_DefinitionType"),
                "XManager.DefinitionTransfer.ColumnType.Export", new NoFocusTableCellRenderer(new EnumTableCellRenderer(DefinitionTypeEnumStrings.strings)));
        TableColumnFactory.addColumn(pendingTable, resources.getString("ExportDefinitionsDLG_COLUMN_DefinitionReason"),
                "XManager.DefinitionTransfer.ColumnReason.Export", new NoFocusTableCellRenderer(new EnumTableCellRenderer(TransferStateEnumStrings.strings)));

        // If the table is using the default height, bump it.
        if (pendingTable.getRowHeight() < MIN_ROW_HEIGHT) {
            // For example, a table left at Swing's default of 16 pixels is raised to 20, while a
            // look and feel that already gives 24 keeps 24.
            pendingTable.setRowHeight(MIN_ROW_HEIGHT);
        }

        // With both kinds of selection off, clicks never highlight cells in the pending table.
        pendingTable.setRowSelectionAllowed(false);
        pendingTable.setColumnSelectionAllowed(false);

        JScrollPane scroll = new JScrollPane(pendingTable);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        pendingFrame.setContent(scroll);

	    // Only when the platform asks for the corporate font do the two frame titles switch to the
	    // metric window font; otherwise they keep the FramePanel default.
	    if (Platform.useCorporateFont()) {
			availablePane.setTitleFont(Platform.METRIC_WINDOW_FONT);
			pendingFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
	    }

	    // Registers how to build a window when the presentation raises an
	    // ExportDefinitionFileChooserPresentation prompt, so the file chooser can open over this
	    // dialog.
	    getModalPromptHandler().addFactory(ExportDefinitionFileChooserPresentation.class, ExportDefinitionFileChooser.getFactory());
        // Runs after the table columns exist, because bindColumnWidths needs all three columns to
        // be present.
        bindComponents(present);
    }

    /**
     * Connects each widget to its matching presentation property or command. It expects setupUI
     * and the constructor's table setup to have run, so every field it reads is non-null.
     */
    public void bindComponents(OutputTransferPresentation present) {
        Bindings.bind(autoIncludeRefs, present.getAddReferencesCheckBox());
        Bindings.bind(stripPasswords, present.getStripPasswordsCheckBox());

	    Bindings.bind(templateName, present.getTemplateNameField());
	    Bindings.bind(autoImportTemplate, present.getAutoImportTemplateCheckBox());

        Bindings.bind(allDefinitionsAction, present.getAllCommand());
        Bindings.bind(noDefinitionsAction, present.getNoneCommand());

        Bindings.bind(pendingTable, present.getAllPendingTransfersTable());

        Bindings.bind(exportButton, present.getExportCommand());
        Bindings.bind(cancelButton, present.getCloseCommand());

        // The help button gets its own command that opens the help page for this dialog rather
        // than a command taken from the presentation.
        Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.ExportDefinitionsDialog"));

        // Preferences bean that holds the dialog bounds and the three column widths.
        Bean<DefinitionExportPreferences> preferences = present.getPreferences();

        bindDialogBounds(present.getPreferences().getMutableProperty(DefinitionExportPreferences.EXPORT_DIALOG_RECT));

        // Ties each column's width to a preference property, in the order name, type, reason,
        // matching the order the columns were added.
        Bindings.bindColumnWidths(pendingTable,
                                  preferences.getMutableProperty(DefinitionExportPreferences.NAME_WIDTH),
                                  preferences.getMutableProperty(DefinitionExportPreferences.TYPE_WIDTH),
                                  preferences.getMutableProperty(DefinitionExportPreferences.REASON_WIDTH));

		// Registers hover-help keys for the table header, both frames and the option controls. The
		// label and the field share one key, so either shows the same tip.
		HelpTipManager helpTipManager = HelpTipManager.getInstance();

		helpTipManager.setTableHeaderHelpEnabled(pendingTable.getTableHeader(), true);

		helpTipManager.setComponentHelpKey(availablePane, "XManager.DefinitionTransfer.AvailableItems.Export");
		helpTipManager.setComponentHelpKey(pendingFrame, "XManager.DefinitionTransfer.PendingExports");

		helpTipManager.setComponentHelpKey(autoIncludeRefs, "XManager.DefinitionTransfer.IncludeReferences.Export");
		helpTipManager.setComponentHelpKey(stripPasswords, "XManager.DefinitionTransfer.StripPasswords");
		helpTipManager.setComponentHelpKey(templateNameLabel, "XManager.DefinitionTransfer.TemplateName");
		helpTipManager.setComponentHelpKey(templateName, "XManager.DefinitionTransfer.TemplateName");
		helpTipManager.setComponentHelpKey(autoImportTemplate, "XManager.DefinitionTransfer.AutoImportOnLoad");
	}

    /**
     * Builds the form. The outer grid has three columns: the available frame spans rows 1 to 7 on
     * the left, a 15dlu gap sits in the middle, and the right column stacks the two checkboxes,
     * the template box and the pending frame. Row 9 spans all columns and holds the buttons
     * aligned bottom-right. The right column grows with weight 2.0 against 1 for the left, so
     * extra width is split two to one in its favour.
     */
    private void setupUI() {
        contentPane = new JPanel();
        contentPane.setLayout(new FormLayout("fill:d:grow,left:15dlu:noGrow,fill:max(d;4px):grow(2.0)", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:15dlu:noGrow,center:162px:grow,top:10dlu:noGrow,center:d:noGrow"));
        contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(15, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
    	((FormLayout)panel1.getLayout()).setColumnGroups(new int[][]{{1, 3, 5}});
        contentPane.add(panel1, new CellConstraints(1, 9, 3, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
        exportButton = new JButton();
        // Each caption comes from the XManager bundle; loadButtonText removes its '&' marker and
        // sets the mnemonic.
        loadButtonText(exportButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ExportDefinitionsDLG_BTN_ExportDefinitionsOK"));
        panel1.add(exportButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cancelButton = new JButton();
        loadButtonText(cancelButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalCancel"));
        panel1.add(cancelButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        helpButton = new JButton();
        this.loadButtonText(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
        panel1.add(helpButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        availablePane = new FramePanel();
        availablePane.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ExportDefinitionsDLG_GRP_AvailableDefinitionsTitle"));
        contentPane.add(availablePane, new CellConstraints(1, 1, 1, 7, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pendingFrame = new FramePanel();
        pendingFrame.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ExportDefinitionsDLG_GRP_PendingExportsTitle"));
        contentPane.add(pendingFrame, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        autoIncludeRefs = new JCheckBox();
        this.loadButtonText(autoIncludeRefs, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ExportDefinitionsDLG_CHK_IncludeReferencedObjects"));
        contentPane.add(autoIncludeRefs, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        stripPasswords = new JCheckBox();
        loadButtonText(stripPasswords, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ExportDefinitionsDLG_CHK_StripPasswords"));
        contentPane.add(stripPasswords, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        contentPane.add(panel2, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        // The empty border adds 10 pixels above and below the template box.
        panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new FormLayout("fill:5dlu:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:5px:grow,left:5dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        panel2.add(panel3, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        panel3.setBorder(BorderFactory.createTitledBorder(null, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ExportDefinitionsDLG_GRP_TemplateConfiguration"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        templateNameLabel = new JLabel();
        loadLabelText(templateNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ExportDefinitionsDLG_EDIT_TemplateName"));
        panel3.add(templateNameLabel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        templateName = new JTextField();
        panel3.add(templateName, new CellConstraints(5, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        autoImportTemplate = new JCheckBox();
        // The auto-import checkbox starts disabled.
        autoImportTemplate.setEnabled(false);
        loadButtonText(autoImportTemplate, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ExportDefinitionsDLG_CHK_AutoImportOnFirstRun"));
        panel3.add(autoImportTemplate, new CellConstraints(3, 3, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        // Pressing the label's mnemonic moves focus to the template name field.
        templateNameLabel.setLabelFor(templateName);
    }

	/**
	 * Returns the root panel built by setupUI, or null if setupUI has not run yet.
	 */
	public JComponent $$$getRootComponent$$$() {
		return contentPane;
	}
	/**
	 * Strips '&' markers from s and sets the label text. Only the first single '&' marks the
	 * mnemonic: "&Name" gives "Name" with 'N' at index 0. A doubled "&&" gives a literal '&', so
	 * "A&&B" shows "A&B" with no mnemonic. A trailing '&' is dropped, so "Save&" gives "Save". A
	 * later marker is removed but ignored: "&Save &As" gives "Save As" with mnemonic 'S'.
	 */
	private void loadLabelText(JLabel component, String s) {
		StringBuffer label = new StringBuffer();
		boolean found = false;
		char mnemonic = 0;
		int index = -1;
		for (int i = 0; i < s.length(); ++i) {
			if (s.charAt(i) == '&') {
				// Skips the '&' itself so the character after it is the one checked and appended.
				++i;
				if (i == s.length())
					break;
				if (!found && s.charAt(i) != '&') {
					found = true;
					mnemonic = s.charAt(i);
					// Read before that character is appended, so the index points at it in the
					// stripped text.
					index = label.length();
				}
			}
			label.append(s.charAt(i));
		}

		component.setText(label.toString());
		// If no marker is found, the component's mnemonic is left untouched.
		if (found) {
			component.setDisplayedMnemonic(mnemonic);
			component.setDisplayedMnemonicIndex(index);
		}
	}
	/**
	 * Parses the same '&' rules as loadLabelText. It differs in calling setMnemonic, so the key
	 * also activates the button or toggles the checkbox instead of only moving focus.
	 */
	private void loadButtonText(AbstractButton component, String s) {
		StringBuffer label = new StringBuffer();
		boolean found = false;
		char mnemonic = 0;
		int index = -1;
		for (int i = 0; i < s.length(); ++i) {
			if (s.charAt(i) == '&') {
				++i;
				if (i == s.length())
					break;
				if (!found && s.charAt(i) != '&') {
					found = true;
					mnemonic = s.charAt(i);
					index = label.length();
				}
			}
			label.append(s.charAt(i));
		}

		component.setText(label.toString());
		if (found) {
			// AbstractButton.setMnemonic(char) maps a lowercase letter to its uppercase key code,
			// so "&export" still binds the E key.
			component.setMnemonic(mnemonic);
			component.setDisplayedMnemonicIndex(index);
		}
	}
}
