/*
 * Builds a prompt dialog that asks which session definition to use and whether to remember the
 * choice. The SelectSessionPresentation supplies the combo box model, the check box model and the
 * OK and Cancel commands. A Help button opens HELP_PAGE. Callers get new dialogs through the
 * shared factory returned by getFactory. The constructor sets the title, builds the components,
 * lays out the content and button bar, sets the default button, and binds the two inputs last.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.xmanager.present.client.SelectSessionPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceListCellRenderer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asks which session definition a client is started in, and whether to remember the choice.
 */
public class SelectSessionDialog extends UserPromptDialog<SelectSessionPresentation> {
    /**
     * One factory instance is shared. It holds no state, and each call to create builds a new
     * dialog.
     */
    private static final Factory factory = new Factory();
    private static final String HELP_PAGE = "XManagerPage.SelectSessionDialog";

    public static PromptViewFactory<SelectSessionPresentation> getFactory() {
        return factory;
    }

    /**
     * This class is private, so callers see it only as the PromptViewFactory that getFactory
     * returns.
     */
    private static class Factory implements PromptViewFactory<SelectSessionPresentation> {
        @Override
        public UserPromptDialog<SelectSessionPresentation> create(Window owner, SelectSessionPresentation presentation) {
            return new SelectSessionDialog(owner, presentation);
        }
    }

    public SelectSessionDialog(Window owner, SelectSessionPresentation presentation) {
        super(owner, presentation);
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        setTitle(resources.getString("SelectSessionDLG_CAPTION"));

        JLabel sessionLabel = new JLabel();
        MnemonicString.parse(resources.getString("SelectSessionDLG_LABEL_Session")).imbue(sessionLabel);
        JComboBox sessionCombo = new JComboBox();
        // The renderer gets two session-definition icons from XManagerIcons.
        sessionCombo.setRenderer(new NamedReferenceListCellRenderer(XManagerIcons.sessionDefIcon, XManagerIcons.sessionDefPublicIcon));
        sessionLabel.setLabelFor(sessionCombo);
        JCheckBox rememberChoice = new JCheckBox();
        MnemonicString.parse(resources.getString("SelectSessionDLG_CHK_RememberChoice")).imbue(rememberChoice);
        // OK and Cancel run the presentation's own commands. Help runs a ViewHelpCommand that
        // receives this dialog and HELP_PAGE.
        JButton okButton = new JButton(new LocalizedCommandAction(presentation.getOkCommand(), resources, "DLG_BTN_UniversalOK"));
        JButton cancelButton = new JButton(new LocalizedCommandAction(presentation.getCancelCommand(), resources, "DLG_BTN_UniversalCancel"));
        JButton helpButton = new JButton(new LocalizedCommandAction(new ViewHelpCommand(this, HELP_PAGE), resources, "DLG_BTN_UniversalHelp"));

        CellConstraints cc = new CellConstraints();
        // The bar has three button columns with 4dlu gaps between them.
        JPanel buttonBar = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        ((FormLayout) buttonBar.getLayout()).setColumnGroups(new int[][]{{1, 3, 5}});
        buttonBar.add(okButton, cc.xy(1, 1));
        buttonBar.add(cancelButton, cc.xy(3, 1));
        buttonBar.add(helpButton, cc.xy(5, 1));

        // Column 3 is at least 200px wide, so the combo box stays usable even when the session
        // names are short. The 8dlu gap separates the inputs from the buttons.
        JPanel contentPane = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;200px):grow", "center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:8dlu:noGrow,center:d:noGrow"));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(sessionLabel, cc.xy(1, 1));
        contentPane.add(sessionCombo, cc.xy(3, 1));
        // The check box spans the label and combo box columns.
        contentPane.add(rememberChoice, cc.xyw(1, 3, 3));
        // The button bar spans both columns and is right-aligned, so the buttons sit at the
        // dialog's right edge.
        contentPane.add(buttonBar, cc.xyw(1, 5, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        setContentPane(contentPane);
        // Pressing Enter in the dialog triggers OK.
        setDefaultButton(okButton);

        // The inputs are bound after the content pane is in place.
        Bindings.bind(sessionCombo, presentation.getDefaultSessionCombo());
        Bindings.bind(rememberChoice, presentation.getRememberChoiceCheckBox());
    }
}
