/*
 * Lays out the color scheme editor: a labeled scheme combo with a tool bar beside it, a warning
 * line, and a table editor filling the rest. Each part is then bound to the ColorPresentation. The
 * tool bar actions run the presentation's commands. The table editor is handed the presentation's
 * selection presentation, not the whole presentation. The last binding ties the presentation's
 * import dialog value to this panel, with ImportColorsDialog's factory creating the dialog.
 */
package com.meldavex.rx.xmanager.view.color;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.color.ColorPresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Picks the color scheme to edit, with a tool bar to import, clone, delete and reorder schemes, above the editor of
 * the chosen scheme. A read-only scheme shows a warning.
 */
public class ColorSchemeEditorPanel extends JPanel {

    public ColorSchemeEditorPanel(ColorPresentation presentation) {
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        JLabel schemeLabel = new JLabel();
        // The resource text gives the label its mnemonic, and setLabelFor makes that mnemonic
        // focus the combo.
        MnemonicString.parse(resources.getString("ColorSchemeDLG_LIST_ColorScheme")).imbue(schemeLabel);
        JComboBox schemeCombo = new JComboBox();
        schemeLabel.setLabelFor(schemeCombo);
        MiniToolBar toolBar = new MiniToolBar(
            new LocalizedCommandAction(presentation.getImportCommand(), resources, "ColorSchemeDLG_BTN_ImportColorScheme", XManagerIcons.importIcons),
            new LocalizedCommandAction(presentation.getCloneCommand(), resources, "ColorSchemeDLG_BTN_CloneColorScheme", XManagerIcons.cloneIcons),
            new LocalizedCommandAction(presentation.getDeleteCommand(), resources, "ColorSchemeDLG_BTN_DeleteColorScheme", XManagerIcons.deleteIcons),
            new LocalizedCommandAction(presentation.getUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpIcons),
            new LocalizedCommandAction(presentation.getDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownIcons));
        // The warning starts empty; its text comes only from the read-only warning binding below.
        JLabel readOnlyWarning = new JLabel();
        readOnlyWarning.setForeground(Color.RED);

        // The columns are the label, a gap, the combo (at least 150 px and growing), a gap, and
        // the tool bar. The last row takes all extra height, so resizing the panel enlarges only
        // the table editor.
        setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;150px):grow,left:4dlu:noGrow,fill:d:noGrow",
                                 "center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,fill:d:grow"));
        CellConstraints cc = new CellConstraints();
        add(schemeLabel, cc.xy(1, 1));
        add(schemeCombo, cc.xy(3, 1));
        add(toolBar, cc.xy(5, 1));
        // The warning and the table editor each span all five columns.
        add(readOnlyWarning, cc.xyw(1, 3, 5));
        add(new ColorTableEditorPanel(presentation.getSelectionPresentation()), cc.xyw(1, 5, 5));

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        // The label and the combo share one help key, so both show the same tip.
        helpTipManager.setComponentHelpKey(schemeLabel, "XManager.ColorScheme.SchemeSelection");
        helpTipManager.setComponentHelpKey(schemeCombo, "XManager.ColorScheme.SchemeSelection");

        Bindings.bind(schemeCombo, presentation.getColorSchemesCombo());
        Bindings.bind(readOnlyWarning, presentation.getReadOnlyDefinitionWarning());
        // Unlike the other bindings, this one takes a factory, which creates the dialog for the
        // presentation's import dialog value.
        Bindings.bind(this, presentation.getImportDialog(), ImportColorsDialog.getFactory());
    }
}
