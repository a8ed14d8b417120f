package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xmanager.present.keyboardmap.AddVirtualKeyDialogPresentation;

import java.awt.Window;

/**
 * Picks a key to add to the mapped keys of a keyboard map.
 */
public class AddVirtualKeyDialog extends KeySelectionDialog<AddVirtualKeyDialogPresentation> {

    private static final Factory factory = new Factory();

    private static class Factory extends AbstractWindowFactory<AddVirtualKeyDialogPresentation> {
        public PresentationDialog<AddVirtualKeyDialogPresentation> create(final Window parent, final AddVirtualKeyDialogPresentation presentation) {
            return new AddVirtualKeyDialog(parent, presentation);
        }
    }

    public static WindowFactory<AddVirtualKeyDialogPresentation> getFactory() {
        return factory;
    }

    public AddVirtualKeyDialog(Window owner, AddVirtualKeyDialogPresentation presentation) {
        super(owner, presentation, "KeyboardMapAddKeyDLG_CAPTION", "XManagerPage.Kbd.AddKeyDialog",
              KeyboardMapsPreferences.ADD_VIRTUAL_KEY_DIALOG_RECTANGLE);
    }
}
