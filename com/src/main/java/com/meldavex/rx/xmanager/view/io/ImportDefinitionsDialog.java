/*
 * Builds the modeless import dialog on top of an InputTransferPresentation. setupUI first lays out
 * the Swing components; the constructor then binds them to the presentation's values and commands,
 * adds the pending-imports table, and stores the dialog bounds and column widths in the
 * presentation's preferences. The left pane switches between a progress card and a definition
 * selection panel while a file loads. The right side shows the chosen file, three option
 * checkboxes and the pending transfers. File choosing and import conflicts open as prompts through
 * factories registered on the dialog's modal prompt handler.
 */
package com.meldavex.rx.xmanager.view.io;

import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.guiutils.components.CardPanel;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.guiutils.table.NoFocusTableCellRenderer;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.model.prefs.DefinitionImportPreferences;
import com.meldavex.rx.xmanager.present.transfer.ImportConflictPresentation;
import com.meldavex.rx.xmanager.present.transfer.ImportDefinitionFileChooserPresentation;
import com.meldavex.rx.xmanager.present.transfer.InputTransferPresentation;
import com.meldavex.rx.xmanager.view.EnumTableCellRenderer;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xmanager.view.keys.ProgressPanel;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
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
import javax.swing.border.TitledBorder;

public class ImportDefinitionsDialog extends PresentationDialog<InputTransferPresentation> {
    /**
     * A single shared factory instance; every create call still builds a new dialog for the parent
     * and presentation it is given.
     */
    private final static Factory factory = new Factory();

    public static WindowFactory<InputTransferPresentation> getFactory() {
        return factory;
    }

    private static class Factory extends AbstractWindowFactory<InputTransferPresentation> {
        /**
         * Called through the WindowFactory interface, so callers can open this dialog for a
         * presentation without naming the class.
         */
        public PresentationDialog<InputTransferPresentation> create(Window parent,
                                                                    InputTransferPresentation present) {
            return new ImportDefinitionsDialog(parent, present);
        }
    }

    /**
     * Pending-transfer table, created in the constructor after setupUI; its columns are name, type
     * and reason, in that order.
     */
    private final JTable pendingTable;
    /**
     * Minimum row height in pixels; a look-and-feel default that is already taller is left as it
     * is.
     */
    private final static int MIN_ROW_HEIGHT = 20;

    public ImportDefinitionsDialog(Window owner,
                                   InputTransferPresentation present) {
        // MODELESS leaves the rest of the application usable while the dialog stays open.
        super(owner, present, Dialog.ModalityType.MODELESS);

        // Must run first: it assigns contentPane and every button, checkbox, label and frame field
        // that the steps below bind or configure, so any of those steps placed before it would
        // throw NullPointerException.
        setupUI();


        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String title = resources.getString("LABEL_ImportDefinitionsTitle");
        setTitle(title);
        setContentPane(contentPane);
        // Enter triggers Cancel, which runs the presentation's close command, not Import.
        setDefaultButton(cancelButton);

        // Maps each prompt presentation class to the factory that builds its window:
        // ImportDefinitionFileChooser for the file-chooser presentation and ImportConflictDialog
        // for conflicts.
        getModalPromptHandler().addFactory(ImportDefinitionFileChooserPresentation.class,
                                           ImportDefinitionFileChooser.getFactory());
        getModalPromptHandler().addFactory(ImportConflictPresentation.class,
                                           ImportConflictDialog.getFactory());

        pendingTable = new JTable();
        // In Swing, leaving this true would rebuild columns from the model whenever the model is
        // set or changes structure, which would discard the three hand-added columns and their
        // renderers.
        pendingTable.setAutoCreateColumnsFromModel(false);
        // Columns are added by hand in the order name, type, reason; the header texts reuse the
        // export dialog's resource keys, and the type and reason columns render enum values
        // through their EnumStrings tables.
        TableColumnFactory.addColumn(pendingTable,
                                     resources.getString(
                                             "ExportDefinitionsDLG_COLUMN_DefinitionName"),
                                     "XManager.DefinitionTransfer.ColumnName.Import",
                                     new NoFocusTableCellRenderer(new TransferNameTableCellRenderer()));
        TableColumnFactory.addColumn(pendingTable,
                                     resources.getString(
                                             "ExportDefinitionsDLG_COLUMN_DefinitionType"),
                                     "XManager.DefinitionTransfer.ColumnType.Import",
                                     new NoFocusTableCellRenderer(new EnumTableCellRenderer(
                                             DefinitionTypeEnumStrings.strings)));
        TableColumnFactory.addColumn(pendingTable,
                                     resources.getString(
                                             "ExportDefinitionsDLG_COLUMN_DefinitionReason"),
                                     "XManager.DefinitionTransfer.ColumnReason.Import",
                                     new NoFocusTableCellRenderer(new EnumTableCellRenderer(
                                             TransferStateEnumStrings.strings)));

        // For example, a look-and-feel default of 16 is raised to 20, while a default of 24 stays
        // at 24.
        if (pendingTable.getRowHeight() < MIN_ROW_HEIGHT) {
            pendingTable.setRowHeight(MIN_ROW_HEIGHT);
        }

        // With both row and column selection off, no cell can be selected, so the table only
        // displays the pending list.
        pendingTable.setRowSelectionAllowed(false);
        pendingTable.setColumnSelectionAllowed(false);

        // The scroll pane has no border of its own and becomes the content of the pending-imports
        // frame.
        final JScrollPane scroll = new JScrollPane(pendingTable);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        pendingFrame.setContent(scroll);


        // Keeps the label's tooltip equal to its text, so a file name cut off in the label can
        // still be read on hover; the cast picks the Object overload of connect.
        PropertyConnector.connect((Object) importFilename, "text", importFilename, "toolTipText");
        // The file label and the three checkboxes follow the presentation's values, so their state
        // lives in the presentation rather than in the dialog.
        Bindings.bind(importFilename, present.getImportFileLabel());
        Bindings.bind(autoIncludeRefs, present.getAddReferencesCheckBox());
        Bindings.bind(delDupClients, present.getDelDupClientsCheckBox());
        Bindings.bind(delDupSessions, present.getDelDupSessionsCheckBox());
        // Each button runs a presentation command (or the help command) through an action whose
        // text comes from the same bundle keys setupUI used.
        chooseButton.setAction(new LocalizedCommandAction(present.getLoadFileCommand(),
                                                          resources,
                                                          "COMMAND_ChooseImportFile"));
        helpButton.setAction(new LocalizedCommandAction(new ViewHelpCommand(this,
                                                                            "XManagerPage.ImportDefinitionsDialog"),
                                                        resources,
                                                        "DLG_BTN_UniversalHelp"));
        importButton.setAction(new LocalizedCommandAction(present.getImportCommand(),
                                                          resources,
                                                          "COMMAND_ImportDefinitionsOK"));

        cancelButton.setAction(new LocalizedCommandAction(present.getCloseCommand(),
                                                          resources,
                                                          "DLG_BTN_UniversalCancel"));

        // The two actions run the presentation's all and none commands and take mini check and
        // uncheck icons from XManagerIcons.
        MiniToolBar availableTools =
            new MiniToolBar(new LocalizedCommandAction(present.getAllCommand(),
                                                       resources,
                                                       "M_COMMAND_UniversalSelectAll",
                                                       XManagerIcons.checkItIconsMini),
                            new LocalizedCommandAction(present.getNoneCommand(),
                                                       resources,
                                                       "M_COMMAND_UniversalDeselectAll",
                                                       XManagerIcons.uncheckItIconsMini));

        // The toolbar carries the select-all and deselect-all actions.
        availablePane.setToolBar(availableTools);

        // The progress card and the definition selection card share the available pane; which of
        // the two shows follows the loading-file value bound below.
        CardPanel availableCardPanel = new CardPanel();
        availableCardPanel.addCard(new ProgressPanel(), true);
        availableCardPanel.addCard(new DefinitionSelectionPanel(present), false);
        availablePane.setContent(availableCardPanel);

        // Both frame titles switch to the same window font together, so the two panes stay
        // consistent.
        if (Platform.useCorporateFont()) {
            availablePane.setTitleFont(Platform.METRIC_WINDOW_FONT);
            pendingFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
        }

        // The pending table's model comes from the presentation's table of all pending transfers,
        // replacing the empty model the table was created with.
        Bindings.bind(availableCardPanel, present.getLoadingFile());
        Bindings.bind(pendingTable, present.getAllPendingTransfersTable());

        Bean<DefinitionImportPreferences> preferences = present.getPreferences();
        // The dialog rectangle is read from and written to the import preferences, so the dialog
        // reopens at its last size and position.
        bindDialogBounds(present.getPreferences()
                                .getMutableProperty(DefinitionImportPreferences.IMPORT_DIALOG_RECT));
        JTable table = pendingTable;
        // The three width properties are passed in the same order the columns were added: name,
        // type, reason.
        Bindings.bindColumnWidths(table,
                                  preferences.getMutableProperty(DefinitionImportPreferences.NAME_WIDTH),
                                  preferences.getMutableProperty(DefinitionImportPreferences.TYPE_WIDTH),
                                  preferences.getMutableProperty(DefinitionImportPreferences.REASON_WIDTH));

        // Header help is enabled on the pending table, and help keys are attached to the panes,
        // the file label and each checkbox.
        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setTableHeaderHelpEnabled(table.getTableHeader(), true);
        helpTipManager.setComponentHelpKey(availablePane,
                                           "XManager.DefinitionTransfer.AvailableItems.Import");
        helpTipManager.setComponentHelpKey(pendingFrame,
                                           "XManager.DefinitionTransfer.PendingImports");
        helpTipManager.setComponentHelpKey(importFileLabel,
                                           "XManager.DefinitionTransfer.ImportFile");
        helpTipManager.setComponentHelpKey(autoIncludeRefs,
                                           "XManager.DefinitionTransfer.IncludeReferences.Import");

        helpTipManager.setComponentHelpKey(delDupClients,
                                           "XManager.DefinitionTransfer.DelDupClients.Import");

        helpTipManager.setComponentHelpKey(delDupSessions,
                                           "XManager.DefinitionTransfer.DelDupSessions.Import");
    }


    /**
     * Creates every component field and places it in a FormLayout grid; it sets only texts and
     * layout, while the constructor adds behavior afterwards.
     */
    private void setupUI() {
        contentPane = new JPanel();
        // There are three columns: the left one grows with weight 1, a fixed 15dlu gap follows,
        // and the right one grows with weight 3, so 400 spare pixels split 100 to 300. Of the
        // eleven rows, the even ones are gaps and row 9 is the only one that grows.
        contentPane.setLayout(new FormLayout(
            "fill:d:grow,left:15dlu:noGrow,fill:max(d;4px):grow(3.0)",
            "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:15dlu:noGrow,center:162px:grow,top:10dlu:noGrow,center:d:noGrow"));
        // A titled border with no title wraps an empty border, giving padding of 15 pixels at the
        // top and 10 on the left, bottom and right.
        contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(15,
                                                                                               10,
                                                                                               10,
                                                                                               10),
                                                               null,
                                                               TitledBorder.DEFAULT_JUSTIFICATION,
                                                               TitledBorder.DEFAULT_POSITION,
                                                               null,
                                                               null));
        final JPanel panel1 = new JPanel();
        final FormLayout formLayout1 = new FormLayout(
            "fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow",
            "center:d:noGrow");
        // Grouping columns 1, 3 and 5 gives the Import, Cancel and Help buttons the same width.
        formLayout1.setColumnGroups(new int[][] { { 1, 3, 5 } });
        panel1.setLayout(formLayout1);
        // The button bar spans all three columns of row 11 and is aligned right and bottom, so the
        // buttons sit in the lower right corner.
        contentPane.add(panel1, new CellConstraints(1, 11, 3, 1, CellConstraints.RIGHT,
                                                    CellConstraints.BOTTOM,
                                                    new Insets(0, 0, 0, 0)));
        importButton = new JButton();
        loadButtonText(importButton,
                       ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("COMMAND_ImportDefinitionsOK"));
        panel1.add(importButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT,
                                                     CellConstraints.DEFAULT,
                                                     new Insets(0, 0, 0, 0)));
        cancelButton = new JButton();
        loadButtonText(cancelButton,
                       ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalCancel"));
        panel1.add(cancelButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT,
                                                     CellConstraints.DEFAULT,
                                                     new Insets(0, 0, 0, 0)));
        helpButton = new JButton();
        loadButtonText(helpButton,
                       ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
        panel1.add(helpButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT,
                                                   CellConstraints.DEFAULT,
                                                   new Insets(0, 0, 0, 0)));
        availablePane = new FramePanel();
        availablePane.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ExportDefinitionsDLG_GRP_AvailableDefinitionsTitle"));
        // The available pane fills column 1 from row 1 through row 9, running alongside both the
        // file row and the checkboxes.
        contentPane.add(availablePane, new CellConstraints(1, 1, 1, 9, CellConstraints.DEFAULT,
                                                           CellConstraints.FILL,
                                                           new Insets(0, 0, 0, 0)));
        pendingFrame = new FramePanel();
        pendingFrame.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_PendingImportsTitle"));
        // The pending frame takes row 9 of the right column, the only growing row, so extra height
        // goes to the pending table.
        contentPane.add(pendingFrame, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT,
                                                          CellConstraints.FILL,
                                                          new Insets(0, 0, 0, 0)));
        autoIncludeRefs = new JCheckBox();
        loadButtonText(autoIncludeRefs,
                       ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ExportDefinitionsDLG_CHK_IncludeReferencedObjects"));
        // The three checkboxes take rows 3, 5 and 7 of the right column, separated by 4dlu gap
        // rows.
        contentPane.add(autoIncludeRefs, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT,
                                                             CellConstraints.DEFAULT,
                                                             new Insets(0, 0, 0, 0)));
        final JPanel panel2 = new JPanel();
        // The middle column grows, so the file name takes the spare width between its caption and
        // the choose button.
        panel2.setLayout(new FormLayout(
            "fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow,left:4dlu:noGrow,fill:max(d;4px):noGrow",
            "center:d:noGrow"));
        contentPane.add(panel2, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT,
                                                    CellConstraints.FILL,
                                                    new Insets(0, 0, 0, 0)));
        importFileLabel = new JLabel();
        loadLabelText(importFileLabel,
                      ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_ImportFileName"));
        panel2.add(importFileLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT,
                                                        CellConstraints.DEFAULT,
                                                        new Insets(0, 0, 0, 0)));
        importFilename = new JLabel();
        // The minimum size keeps the label from collapsing when no file is chosen; the placeholder
        // text is replaced by the binding in the constructor.
        importFilename.setMinimumSize(new Dimension(20, 16));
        importFilename.setText("Label");
        panel2.add(importFilename, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT,
                                                       CellConstraints.DEFAULT,
                                                       new Insets(0, 0, 0, 0)));
        chooseButton = new JButton();
        loadButtonText(chooseButton,
                       ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("COMMAND_ChooseImportFile"));
        panel2.add(chooseButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT,
                                                     CellConstraints.DEFAULT,
                                                     new Insets(0, 0, 0, 0)));
        delDupClients = new JCheckBox();
        loadButtonText(delDupClients,
                       ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ImportDefinitionsDLG_CHK_DelDupClients"));
        contentPane.add(delDupClients, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT,
                                                           CellConstraints.DEFAULT,
                                                           new Insets(0, 0, 0, 0)));
        delDupSessions = new JCheckBox();
        loadButtonText(delDupSessions,
                       ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("ImportDefinitionsDLG_CHK_DelDupSessions"));
        contentPane.add(delDupSessions, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT,
                                                            CellConstraints.DEFAULT,
                                                            new Insets(0, 0, 0, 0)));
    }

    /**
     * These fields are assigned only in setupUI, which the constructor calls before using any of
     * them.
     */
    private JPanel contentPane;
    private JButton importButton;
    private JButton cancelButton;
    private JCheckBox autoIncludeRefs;
    private JCheckBox delDupClients;
    private JCheckBox delDupSessions;
    private JLabel importFilename;
    private FramePanel pendingFrame;
    private FramePanel availablePane;
    private JButton helpButton;
    private JButton chooseButton;
    private JLabel importFileLabel;

    /**
     * Returns the same panel the constructor installs as the content pane.
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    // Strips '&' markers from the text; the first marked character becomes the mnemonic.
    private void loadLabelText(JLabel label, String in) {
        StringBuffer out = new StringBuffer();
        boolean foundMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;

        // For example, "&Import" becomes "Import" with mnemonic 'I' at index 0.
        for (int i = 0; i < in.length(); i++) {
            if (in.charAt(i) == '&') {
                // A trailing lone '&' is dropped, and "&&" yields one literal '&' that never
                // becomes the mnemonic.
                i++;
                if (i == in.length())
                    break;
                if (!foundMnemonic && in.charAt(i) != '&') {
                    foundMnemonic = true;
                    mnemonic = in.charAt(i);
                    // The index points into the stripped text: "Save && E&xit" becomes "Save &
                    // Exit" with 'x' at index 8.
                    mnemonicIndex = out.length();
                }
            }
            out.append(in.charAt(i));
        }

        label.setText(out.toString());
        if (foundMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }


    /**
     * Uses the same '&' parsing as loadLabelText, but sets the button's mnemonic, which in Swing
     * lets the mnemonic key press the button.
     */
    private void loadButtonText(AbstractButton button, String in) {
        StringBuffer out = new StringBuffer();
        boolean foundMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;

        for (int i = 0; i < in.length(); i++) {
            if (in.charAt(i) == '&') {
                i++;
                if (i == in.length())
                    break;
                if (!foundMnemonic && in.charAt(i) != '&') {
                    foundMnemonic = true;
                    mnemonic = in.charAt(i);
                    mnemonicIndex = out.length();
                }
            }
            out.append(in.charAt(i));
        }

        button.setText(out.toString());

        // When no single '&' marks a character, the mnemonic and its index are left unset.
        if (foundMnemonic) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
