/*
 * Shows a prompt that describes a clash between an imported definition and an existing one and
 * lets the user pick how to resolve it. A shared stateless factory builds one dialog per
 * presentation. The constructor first runs $$$setupUI$$$, which creates every component and stores
 * it in the fields. It then sets the title, content pane and default button, and registers help
 * keys. Last, bindComponents ties the labels, radio buttons and buttons to the presentation's
 * models and commands. The description text is picked once, at bind time, from the existing
 * definition's writable flag.
 */
package com.meldavex.rx.xmanager.view.io;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.guiutils.components.TitledSeparator;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.transfer.ImportConflictPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Dialog displayed when an imported definition conflicts with an existing one. It offers to overwrite
 * the existing definition, to duplicate the imported one (for this conflict or for all conflicts), or to
 * skip the import.
 *
 */
public class ImportConflictDialog extends UserPromptDialog<ImportConflictPresentation> {

    /**
     * One factory instance serves every request; it holds no state, so sharing it across dialogs
     * has no side effects.
     */
    private final static Factory factory = new Factory();

    /**
     * The prompt framework uses this factory to turn an ImportConflictPresentation into a view;
     * each create call yields a new dialog.
     */
    public static PromptViewFactory<ImportConflictPresentation> getFactory() {
        return factory;
    }

    private static class Factory implements PromptViewFactory<ImportConflictPresentation> {
        /**
         * A new dialog is built on every call, so no component or binding is reused between
         * conflicts.
         */
        public UserPromptDialog<ImportConflictPresentation> create(Window parent, ImportConflictPresentation presentation) {
            return new ImportConflictDialog(parent, presentation);
        }
    }

    /**
     * Root panel assembled by $$$setupUI$$$ and installed as the content pane in the constructor;
     * also returned by $$$getRootComponent$$$.
     */
    private JPanel contentPane;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * The five resolution choices; each is tied in bindComponents to its own radio model from the
     * presentation, which holds the selection state.
     */
    private JRadioButton overwriteButton;
    private JRadioButton overwriteAllButton;
    private JRadioButton duplicateButton;
    private JRadioButton duplicateAllButton;
    private JRadioButton skipButton;
    /**
     * Fields come in pairs: the *Label field holds the localized caption, and its partner shows
     * the bound value; both members of a pair get the same help key.
     */
    private JLabel existingDefNameLabel;
    private JLabel existingDefName;
    private JLabel importDefNameLabel;
    private JLabel importDefName;
    private JLabel existingModTimeLabel;
    private JLabel existingModTime;
    private JLabel importModTimeLabel;
    private JLabel importModTime;
    /**
     * Read-only text area whose text depends on whether the existing definition is writable; see
     * bindComponents.
     */
    private JTextArea conflictDescription;
    private JButton helpButton;

    /**
     * Assigned only after $$$setupUI$$$, which fetches its own bundles, so it is available only to
     * code that runs later in the constructor.
     */
    private final ResourceBundle resources;
    
    public ImportConflictDialog(Window parent, ImportConflictPresentation presentation) {
        super(parent, presentation);
        // Must run first: it assigns every component field, and setContentPane, setDefaultButton,
        // the help keys and the bindings below would otherwise receive null.
        $$$setupUI$$$();
        
        // Has to be set before bindComponents, which reads it to choose the description text.
        resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        
        setTitle(resources.getString("LABEL_ImportConflictTitle"));
        setContentPane(contentPane);
        // Delegates to the base class to mark OK as the default button.
        setDefaultButton(okButton);

        // Each caption label and its value label share one key, so either component maps to the
        // same help entry; each radio button has its own key.
        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(existingDefNameLabel, "XManager.ImportConflict.ExistingName");
        helpTipManager.setComponentHelpKey(existingDefName, "XManager.ImportConflict.ExistingName");
        helpTipManager.setComponentHelpKey(existingModTimeLabel, "XManager.ImportConflict.ExistingModificationTime");
        helpTipManager.setComponentHelpKey(existingModTime, "XManager.ImportConflict.ExistingModificationTime");
        helpTipManager.setComponentHelpKey(importDefNameLabel, "XManager.ImportConflict.ImportName");
        helpTipManager.setComponentHelpKey(importDefName, "XManager.ImportConflict.ImportName");
        helpTipManager.setComponentHelpKey(importModTimeLabel, "XManager.ImportConflict.ImportModificationTime");
        helpTipManager.setComponentHelpKey(importModTime, "XManager.ImportConflict.ImportModificationTime");
        helpTipManager.setComponentHelpKey(overwriteButton, "XManager.ImportConflict.Overwrite");
        helpTipManager.setComponentHelpKey(overwriteAllButton, "XManager.ImportConflict.OverwriteAll");
        helpTipManager.setComponentHelpKey(duplicateButton, "XManager.ImportConflict.Duplicate");
        helpTipManager.setComponentHelpKey(duplicateAllButton, "XManager.ImportConflict.DuplicateAll");
        helpTipManager.setComponentHelpKey(skipButton, "XManager.ImportConflict.Skip");
        
        // Runs last, because it needs both the built components and the resources bundle.
        bindComponents(presentation);
    }

    /**
     * Reads the writable flag a single time. A later change to that value does not switch the
     * description text, while the labels, radios and commands stay linked through Bindings.
     */
    protected void bindComponents(ImportConflictPresentation presentation) {
        // Boolean.TRUE.equals counts a null value as not writable. For example, a null or FALSE
        // value selects the read-only description, and only TRUE selects the normal one.
        boolean writeable = Boolean.TRUE.equals(presentation.getExistingWritable().getValue());
        
        // Replaces the placeholder that $$$setupUI$$$ put in the text area, which is the read-only
        // variant.
        conflictDescription.setText(resources.getString(writeable ? "LABEL_ImportConflictDescription" :
                "LABEL_ImportConflictDescriptionReadOnly"));
        
        // The four value labels replace their "Label" placeholders with the names and modification
        // times the presentation supplies.
        Bindings.bind(existingDefName, presentation.getExistingNameLabel());
        Bindings.bind(existingModTime, presentation.getExistingModTimeLabel());
        Bindings.bind(importDefName, presentation.getImportNameLabel());
        Bindings.bind(importModTime, presentation.getImportModTimeLabel());
        // Each radio button is bound to its own presentation model, so the presentation decides
        // which resolution is selected.
        Bindings.bind(overwriteButton, presentation.getOverwriteRadio());
        Bindings.bind(overwriteAllButton, presentation.getOverwriteAllRadio());
        Bindings.bind(duplicateButton, presentation.getDuplicateRadio());
        Bindings.bind(duplicateAllButton, presentation.getDuplicateAllRadio());
        Bindings.bind(skipButton, presentation.getSkipButtonRadio());

        // OK and Cancel run presentation commands, so closing the dialog and applying the choice
        // are left to the presentation.
        Bindings.bind(okButton, presentation.getOkCommand());
        Bindings.bind(cancelButton, presentation.getCancelCommand());

        // Help opens a fixed help page through a command that receives this dialog as its owner.
        Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.ImportConflictsDialog"));
    }


    /**
     * Builds the dialog's components. Generated by IntelliJ IDEA GUI Designer.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        JPanel panel;
        panel = new JPanel();
        contentPane = panel;
        FormLayout panelLayout;
        // One column, at least 200dlu wide, that grows. There are 25 rows: odd rows hold content
        // and even rows are fixed gaps. Row 1 holds the description, 3 the details separator, 5 to
        // 11 the name and time panels, 13 the resolution separator, 15 to 23 the radio buttons,
        // and 25 the buttons. Row 25 is the only row that grows.
        panelLayout = new FormLayout("fill:max(p;200dlu):grow", "center:d:noGrow,top:10dlu:noGrow,center:d:noGrow,top:6dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:8dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:12dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:15dlu:noGrow,center:d:grow");
        panel.setLayout(panelLayout);
        javax.swing.border.TitledBorder panelBorder;
        // A title-less TitledBorder around an empty border gives a 10-pixel margin on all sides.
        panelBorder = new javax.swing.border.TitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null);
        panel.setBorder(panelBorder);
        Container buttonPanel;
        buttonPanel = new JPanel();
        FormLayout buttonLayout;
        // Columns 1, 3 and 5 hold OK, Cancel and Help, and columns 2 and 4 are 4dlu gaps between
        // them.
        buttonLayout = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow");
        int[][] columnGroups = new int[1][];
        int[] buttonColumns = new int[3];
        buttonColumns[0] = 1;
        buttonColumns[1] = 3;
        buttonColumns[2] = 5;
        columnGroups[0] = buttonColumns;
        // Grouping columns 1, 3 and 5 makes the three buttons the same width as the widest one.
        buttonLayout.setColumnGroups(columnGroups);
        buttonPanel.setLayout(buttonLayout);
        CellConstraints buttonPanelConstraints;
        // Row 25 absorbs any extra height, and BOTTOM with RIGHT alignment keeps the button row in
        // the lower right corner.
        buttonPanelConstraints = new CellConstraints(1, 25, 1, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0));
        panel.add(buttonPanel, buttonPanelConstraints);
        JButton ok;
        ok = new JButton();
        okButton = ok;
        // The text passes through $$$loadButtonText$$$ so that any & marker becomes a mnemonic
        // instead of visible text.
        $$$loadButtonText$$$(ok, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalOK"));
        CellConstraints okConstraints;
        okConstraints = new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        buttonPanel.add(ok, okConstraints);
        JButton cancel;
        cancel = new JButton();
        cancelButton = cancel;
        $$$loadButtonText$$$(cancel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalCancel"));
        CellConstraints cancelConstraints;
        cancelConstraints = new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        buttonPanel.add(cancel, cancelConstraints);
        JButton help;
        help = new JButton();
        helpButton = help;
        $$$loadButtonText$$$(help, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
        CellConstraints helpConstraints;
        helpConstraints = new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        buttonPanel.add(help, helpConstraints);
        Container existingNamePanel;
        existingNamePanel = new JPanel();
        FormLayout existingNameLayout;
        // Caption column at its preferred width, a 4dlu gap, then a value column that grows to
        // take the remaining width.
        existingNameLayout = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:grow");
        existingNamePanel.setLayout(existingNameLayout);
        CellConstraints existingNamePanelConstraints;
        existingNamePanelConstraints = new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        panel.add(existingNamePanel, existingNamePanelConstraints);
        JLabel existingNameLabel;
        existingNameLabel = new JLabel();
        existingDefNameLabel = existingNameLabel;
        $$$loadLabelText$$$(existingNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_ExistingDefinition"));
        CellConstraints existingNameLabelConstraints;
        existingNameLabelConstraints = new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0));
        existingNamePanel.add(existingNameLabel, existingNameLabelConstraints);
        JLabel existingName;
        existingName = new JLabel();
        existingDefName = existingName;
        // Placeholder text only; bindComponents binds this label to the existing definition name.
        existingName.setText("Label");
        CellConstraints existingNameConstraints;
        existingNameConstraints = new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        existingNamePanel.add(existingName, existingNameConstraints);
        Container existingTimePanel;
        existingTimePanel = new JPanel();
        FormLayout existingTimeLayout;
        existingTimeLayout = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4dlu):grow", "center:d:grow");
        existingTimePanel.setLayout(existingTimeLayout);
        CellConstraints existingTimePanelConstraints;
        existingTimePanelConstraints = new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        panel.add(existingTimePanel, existingTimePanelConstraints);
        JLabel existingTimeLabel;
        existingTimeLabel = new JLabel();
        existingModTimeLabel = existingTimeLabel;
        $$$loadLabelText$$$(existingTimeLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_LastModifiedTime"));
        CellConstraints existingTimeLabelConstraints;
        existingTimeLabelConstraints = new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        existingTimePanel.add(existingTimeLabel, existingTimeLabelConstraints);
        JLabel existingTime;
        existingTime = new JLabel();
        existingModTime = existingTime;
        existingTime.setText("Label");
        CellConstraints existingTimeConstraints;
        existingTimeConstraints = new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        existingTimePanel.add(existingTime, existingTimeConstraints);
        Container importNamePanel;
        importNamePanel = new JPanel();
        FormLayout importNameLayout;
        importNameLayout = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:grow");
        importNamePanel.setLayout(importNameLayout);
        CellConstraints importNamePanelConstraints;
        importNamePanelConstraints = new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        panel.add(importNamePanel, importNamePanelConstraints);
        JLabel importNameLabel;
        importNameLabel = new JLabel();
        importDefNameLabel = importNameLabel;
        $$$loadLabelText$$$(importNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_ImportDefinition"));
        CellConstraints importNameLabelConstraints;
        importNameLabelConstraints = new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        importNamePanel.add(importNameLabel, importNameLabelConstraints);
        JLabel importName;
        importName = new JLabel();
        importDefName = importName;
        importName.setText("Label");
        CellConstraints importNameConstraints;
        importNameConstraints = new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        importNamePanel.add(importName, importNameConstraints);
        Container importTimePanel;
        importTimePanel = new JPanel();
        FormLayout importTimeLayout;
        importTimeLayout = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:grow");
        importTimePanel.setLayout(importTimeLayout);
        CellConstraints importTimePanelConstraints;
        importTimePanelConstraints = new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        panel.add(importTimePanel, importTimePanelConstraints);
        JLabel importTimeLabel;
        importTimeLabel = new JLabel();
        importModTimeLabel = importTimeLabel;
        $$$loadLabelText$$$(importTimeLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_LastModifiedTime"));
        CellConstraints importTimeLabelConstraints;
        importTimeLabelConstraints = new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        importTimePanel.add(importTimeLabel, importTimeLabelConstraints);
        JLabel importTime;
        importTime = new JLabel();
        importModTime = importTime;
        importTime.setText("Label");
        CellConstraints importTimeConstraints;
        importTimeConstraints = new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        importTimePanel.add(importTime, importTimeConstraints);
        JScrollPane scrollPane;
        scrollPane = new JScrollPane();
        // Swing's ScrollPaneConstants values: 31 is HORIZONTAL_SCROLLBAR_NEVER and 21 is
        // VERTICAL_SCROLLBAR_NEVER, so the pane never shows scroll bars.
        scrollPane.setHorizontalScrollBarPolicy(31);
        scrollPane.setVerticalScrollBarPolicy(21);
        CellConstraints scrollPaneConstraints;
        scrollPaneConstraints = new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        // Placed in row 1, so the description sits above the details separator in row 3.
        panel.add(scrollPane, scrollPaneConstraints);
        javax.swing.border.TitledBorder scrollPaneBorder;
        // An empty border with no title removes the scroll pane's default frame, so the text
        // blends into the panel.
        scrollPaneBorder = new javax.swing.border.TitledBorder(BorderFactory.createEmptyBorder(), null, javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null);
        scrollPane.setBorder(scrollPaneBorder);
        JTextArea description;
        description = new JTextArea();
        conflictDescription = description;
        // Uses the look-and-feel label background and, further down, the label font, so the
        // non-editable area looks like a label; the font is applied only when UIManager returns
        // one.
        description.setBackground(UIManager.getColor("Label.background"));
        description.setColumns(40);
        description.setEditable(false);
        Font labelFont;
        labelFont = UIManager.getFont("Label.font");
        if (labelFont != null) {
            description.setFont(labelFont);
        }
        // No scroll bars are ever shown, so long text fits only by wrapping. Word wrap breaks
        // lines between words within the preferred 40 columns by 4 rows.
        description.setLineWrap(true);
        description.setRows(4);
        String descriptionText;
        // Initial text is the read-only variant; bindComponents overwrites it once the writable
        // flag is known.
        descriptionText = ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_ImportConflictDescriptionReadOnly");
        description.setText(descriptionText);
        description.setWrapStyleWord(true);
        scrollPane.setViewportView(description);
        TitledSeparator resolutionSeparator;
        resolutionSeparator = new TitledSeparator();
        String resolutionText;
        resolutionText = ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("CHOICE_Resolution");
        resolutionSeparator.setText(resolutionText);
        CellConstraints resolutionSeparatorConstraints;
        resolutionSeparatorConstraints = new CellConstraints(1, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        panel.add(resolutionSeparator, resolutionSeparatorConstraints);
        // Creation order differs from the on-screen order; the row in each CellConstraints sets
        // the position. Overwrite is row 15, Overwrite All 17, Duplicate 19, Duplicate All 21,
        // Skip 23.
        JRadioButton overwrite;
        overwrite = new JRadioButton();
        overwriteButton = overwrite;
        $$$loadButtonText$$$(overwrite, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("CHOICEITEM_Resolution_Overwrite"));
        CellConstraints overwriteConstraints;
        overwriteConstraints = new CellConstraints(1, 15, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        panel.add(overwrite, overwriteConstraints);
        JRadioButton duplicate;
        duplicate = new JRadioButton();
        duplicateButton = duplicate;
        $$$loadButtonText$$$(duplicate, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("CHOICEITEM_Resolution_Duplicate"));
        CellConstraints duplicateConstraints;
        duplicateConstraints = new CellConstraints(1, 19, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        panel.add(duplicate, duplicateConstraints);
        JRadioButton duplicateAll;
        duplicateAll = new JRadioButton();
        duplicateAllButton = duplicateAll;
        $$$loadButtonText$$$(duplicateAll, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("CHOICEITEM_Resolution_DuplicateAll"));
        CellConstraints duplicateAllConstraints;
        duplicateAllConstraints = new CellConstraints(1, 21, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        panel.add(duplicateAll, duplicateAllConstraints);
        JRadioButton skip;
        skip = new JRadioButton();
        skipButton = skip;
        $$$loadButtonText$$$(skip, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("CHOICEITEM_Resolution_Skip"));
        CellConstraints skipConstraints;
        skipConstraints = new CellConstraints(1, 23, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        panel.add(skip, skipConstraints);
        // Created after Skip but placed in row 17, so it appears between Overwrite and Duplicate.
        JRadioButton overwriteAll;
        overwriteAll = new JRadioButton();
        overwriteAllButton = overwriteAll;
        $$$loadButtonText$$$(overwriteAll, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("CHOICEITEM_Resolution_OverwriteAll"));
        CellConstraints overwriteAllConstraints;
        overwriteAllConstraints = new CellConstraints(1, 17, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        panel.add(overwriteAll, overwriteAllConstraints);
        TitledSeparator detailsSeparator;
        detailsSeparator = new TitledSeparator();
        String detailsText;
        detailsText = ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("GROUP_ConflictDetails");
        detailsSeparator.setText(detailsText);
        CellConstraints detailsSeparatorConstraints;
        // Row 3, between the description in row 1 and the existing-name panel in row 5.
        detailsSeparatorConstraints = new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
        panel.add(detailsSeparator, detailsSeparatorConstraints);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Exposes the same panel that the constructor set as the content pane.
        return contentPane;
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        // Removes & markers and records the first one as a mnemonic. For example, "Save &As"
        // becomes "Save As" with mnemonic 'A' at index 5, since index is taken from the stripped
        // text length. "R&&D" becomes "R&D" with no mnemonic, because an escaped && adds one
        // literal &.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A trailing & has no character after it, so it is dropped and the loop ends.
                if (i == text.length()) break;
                // Only the first single & sets the mnemonic. Later markers are still stripped, but
                // the character that follows is appended as plain text.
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
            // JLabel shows a mnemonic through setDisplayedMnemonic, while buttons use setMnemonic
            // in $$$loadButtonText$$$. The index points the underline at the right character when
            // that letter appears more than once.
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        // Parses the text exactly as $$$loadLabelText$$$ does; only the final calls differ,
        // because AbstractButton takes its mnemonic through setMnemonic.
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
            // setMnemonic makes the key activate the button, and the index picks which occurrence
            // of that letter is underlined, for example the 'A' at index 5 in "Save As".
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
