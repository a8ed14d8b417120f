/*
 * Builds the dialog that picks a keyboard shortcut key, and adds Shift and Alt check boxes. The
 * key picking, caption, help page and window-rectangle preference come from KeySelectionDialog
 * through the super call. This class only adds the two modifier boxes to the inherited extraPanel
 * and binds them to the presentation.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xmanager.present.keyboardmap.AddShortcutKeyDialogPresentation;

import java.awt.Window;

import javax.swing.JCheckBox;

/**
 * Picks the key of a keyboard shortcut, and whether Shift and Alt are held with it.
 */
public class SelectShortcutKeyDialog extends KeySelectionDialog<AddShortcutKeyDialogPresentation> {

    /**
     * Holds no state, so one factory is shared by every binding that opens this dialog.
     */
    private static final Factory factory = new Factory();

    private static class Factory extends AbstractWindowFactory<AddShortcutKeyDialogPresentation> {
        public PresentationDialog<AddShortcutKeyDialogPresentation> create(final Window parent, final AddShortcutKeyDialogPresentation presentation) {
            return new SelectShortcutKeyDialog(parent, presentation);
        }
    }

    /**
     * Returned to Bindings.bind so a presentation dialog component can create this dialog when it
     * is opened.
     */
    public static WindowFactory<AddShortcutKeyDialogPresentation> getFactory() {
        return factory;
    }

    public SelectShortcutKeyDialog(Window owner, AddShortcutKeyDialogPresentation presentation) {
        // The arguments are the caption key, the help page key and the preference that stores the
        // window rectangle.
        super(owner, presentation, "KeyboardMapShortcutKeyDLG_CAPTION", "XManagerPage.Kbd.SpecifyShortcutKey",
              KeyboardMapsPreferences.ADD_MACRO_ENTRY_DIALOG_RECTANGLE);

        JCheckBox shift = new JCheckBox();
        MnemonicString.parse(resources.getString("KeyboardMapShortcutKeyDLG_CHK_Shift")).imbue(shift);
        JCheckBox alt = new JCheckBox();
        MnemonicString.parse(resources.getString("KeyboardMapShortcutKeyDLG_CHK_Alt")).imbue(alt);
        // resources and extraPanel are inherited and are ready once the super constructor has
        // returned.
        extraPanel.add(shift);
        extraPanel.add(alt);

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(shift, "XManager.KeyboardMap.Shortcut.DefShift");
        helpTipManager.setComponentHelpKey(alt, "XManager.KeyboardMap.Shortcut.DefAlt");

        // Each box follows and sets its modifier flag in the presentation.
        Bindings.bind(shift, presentation.getShift());
        Bindings.bind(alt, presentation.getAlt());
    }
}
