/*
 * Builds the Swing dialog that asks for one Java argument: a labeled text field above a row of OK,
 * Cancel and Help buttons. The text field and the OK and Cancel actions come from the
 * AddArgumentDialogPresentation. The dialog itself only lays out and wires the components, and the
 * presentation decides what OK does with the text. Dialogs are created through the shared factory
 * that getFactory returns.
 */
package com.meldavex.rx.javatuner.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.javatuner.model.JavaTunerPreferences;
import com.meldavex.rx.javatuner.present.AddArgumentDialogPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for a Java argument to add to the argument list of the selected process. The dialog bounds are kept in the
 * preferences.
 */
public class AddArgumentDialog extends PresentationDialog<AddArgumentDialogPresentation> {

    /**
     * A single factory instance serves every caller; it keeps no state between dialogs.
     */
    private static final Factory factory = new Factory();

    private static class Factory extends AbstractWindowFactory<AddArgumentDialogPresentation> {
        public PresentationDialog<AddArgumentDialogPresentation> create(final Window parent, final AddArgumentDialogPresentation presentation) {
            return new AddArgumentDialog(parent, presentation);
        }
    }

    public static WindowFactory<AddArgumentDialogPresentation> getFactory() {
        return factory;
    }

    public AddArgumentDialog(Window parent, AddArgumentDialogPresentation presentation) {
        // Document modality blocks input only to the windows under the same top-level window as
        // the parent, not to the whole application.
        super(parent, presentation, Dialog.ModalityType.DOCUMENT_MODAL);
        ResourceBundle resources = JavaTunerResources.resources;
        ResourceBundle xmgrResources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        setTitle(resources.getString("AddArgumentDLG_CAPTION"));

        JLabel argumentLabel = new JLabel();
        MnemonicString.parse(resources.getString("AddArgumentDLG_EDIT_Argument")).imbue(argumentLabel);
        JTextField argument = new JTextField(30);
        // Linking the label lets its mnemonic move the focus to the text field.
        argumentLabel.setLabelFor(argument);
        JButton okButton = new JButton(new LocalizedCommandAction(presentation.getOkCommand(), xmgrResources, "DLG_BTN_UniversalOK"));
        JButton cancelButton = new JButton(new LocalizedCommandAction(presentation.getCloseCommand(), xmgrResources, "DLG_BTN_UniversalCancel"));
        // The Help button opens the help page under the given key, for this dialog.
        JButton helpButton = new JButton(new LocalizedCommandAction(new ViewHelpCommand(this, "JavaTunerPage.AddArgumentDialog"), xmgrResources, "DLG_BTN_UniversalHelp"));

        CellConstraints cc = new CellConstraints();
        JPanel buttonBar = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        ((FormLayout) buttonBar.getLayout()).setColumnGroups(new int[][]{{1, 3, 5}});
        // The column group set just above gives columns 1, 3 and 5 the same width, so all three
        // buttons are equally wide; the 4dlu columns between them are gaps.
        buttonBar.add(okButton, cc.xy(1, 1));
        buttonBar.add(cancelButton, cc.xy(3, 1));
        buttonBar.add(helpButton, cc.xy(5, 1));

        // Three columns (label, 4dlu gap, growing field) and three rows (field row, 8dlu gap,
        // button row); only the field column widens when the dialog is widened.
        JPanel contentPane = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow,top:8dlu:noGrow,center:d:noGrow"));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(argumentLabel, cc.xy(1, 1));
        contentPane.add(argument, cc.xy(3, 1));
        // The button bar spans all three columns of row 3 and sits at its right edge.
        contentPane.add(buttonBar, cc.xyw(1, 3, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        setContentPane(contentPane);
        // Pressing Enter in the dialog then triggers OK.
        setDefaultButton(okButton);

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(argumentLabel, "JavaTuner.AddArgument.Text");
        // The label and the field share one help key, so both show the same tip.
        helpTipManager.setComponentHelpKey(argument, "JavaTuner.AddArgument.Text");

        // Connects the text field to the presentation's argument field; the dialog keeps no other
        // reference to the text field.
        Bindings.bind(argument, presentation.getArgumentTextField());
        // Ties the dialog's bounds to the ADD_ARGUMENT_RECTANGLE preference, so the bounds are
        // kept between uses.
        bindDialogBounds(presentation.getPreferencesBean().getMutableProperty(JavaTunerPreferences.ADD_ARGUMENT_RECTANGLE));
    }
}
