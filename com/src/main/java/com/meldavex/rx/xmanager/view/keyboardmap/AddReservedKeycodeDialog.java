/*
 * Builds a small document-modal dialog with a keycode field and an OK/Cancel/Help bar. The field
 * is bound to the presentation's reserved keycode value, and the dialog's bounds are tied to a
 * preference property. OK and Cancel run the presentation's commands. This view does no checking
 * of the entered text; the text reaches the presentation only through the binding. The static
 * factory is how the dialog framework creates an instance for a parent window and presentation.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xmanager.present.keyboardmap.AddReservedKeycodeDialogPresentation;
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
 * Asks for a keycode (0 to 255) to add to the reserved keycodes of a keyboard map. The dialog bounds are kept in the
 * preferences.
 */
public class AddReservedKeycodeDialog extends PresentationDialog<AddReservedKeycodeDialogPresentation> {

    /**
     * The factory holds no state, so one shared instance serves every caller.
     */
    private static final Factory factory = new Factory();

    private static class Factory extends AbstractWindowFactory<AddReservedKeycodeDialogPresentation> {
        public PresentationDialog<AddReservedKeycodeDialogPresentation> create(final Window parent, final AddReservedKeycodeDialogPresentation presentation) {
            return new AddReservedKeycodeDialog(parent, presentation);
        }
    }

    public static WindowFactory<AddReservedKeycodeDialogPresentation> getFactory() {
        return factory;
    }

    public AddReservedKeycodeDialog(Window parent, AddReservedKeycodeDialogPresentation presentation) {
        // Document modality blocks input only to the other windows of the parent's document.
        super(parent, presentation, Dialog.ModalityType.DOCUMENT_MODAL);
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        setTitle(resources.getString("KeyboardMapDLG_ReservedKeycodesP_CAPTION_AddKeycode"));

        JLabel keycodeLabel = new JLabel();
        MnemonicString.parse(resources.getString("KeyboardMapDLG_ReservedKeycodesP_EDIT_Keycode")).imbue(keycodeLabel);
        // The field is five columns wide, enough for a three-digit keycode. Because it is
        // left-aligned below, it keeps that width instead of stretching.
        JTextField keycode = new JTextField(5);
        keycodeLabel.setLabelFor(keycode);
        JButton okButton = new JButton(new LocalizedCommandAction(presentation.getOkCommand(), resources, "DLG_BTN_UniversalOK"));
        JButton cancelButton = new JButton(new LocalizedCommandAction(presentation.getCancelCommand(), resources, "DLG_BTN_UniversalCancel"));
        JButton helpButton = new JButton(new LocalizedCommandAction(new ViewHelpCommand(this, "XManagerPage.Kbd.ReservedKeycodes"), resources, "DLG_BTN_UniversalHelp"));

        CellConstraints cc = new CellConstraints();
        // The column group on 1, 3 and 5 makes the three buttons equally wide.
        JPanel buttonBar = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        ((FormLayout) buttonBar.getLayout()).setColumnGroups(new int[][]{{1, 3, 5}});
        buttonBar.add(okButton, cc.xy(1, 1));
        buttonBar.add(cancelButton, cc.xy(3, 1));
        buttonBar.add(helpButton, cc.xy(5, 1));

        // Unlike the address dialogs, the field column has no minimum width, since the field's own
        // width is used.
        JPanel contentPane = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow,top:8dlu:noGrow,center:d:noGrow"));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(keycodeLabel, cc.xy(1, 1));
        // LEFT alignment keeps the five-column preferred width even when the column grows.
        contentPane.add(keycode, cc.xy(3, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
        // The bar spans both columns and is pushed to the right edge.
        contentPane.add(buttonBar, cc.xyw(1, 3, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        setContentPane(contentPane);
        // Pressing Enter triggers OK.
        setDefaultButton(okButton);

        // Only the field gets a help key: the one used for the reserved keycodes table.
        HelpTipManager.getInstance().setComponentHelpKey(keycode, "XManager.KeyboardMap.ReservedKeycodes.Table");

        Bindings.bind(keycode, presentation.getReservedKeycode());
        // The mutable property for this dialog's rectangle is looked up in the presentation's
        // preferences by the ADD_RESERVED_KEYCODE_DIALOG_RECTANGLE key.
        bindDialogBounds(presentation.getPreferences().getMutableProperty(KeyboardMapsPreferences.ADD_RESERVED_KEYCODE_DIALOG_RECTANGLE));
    }
}
