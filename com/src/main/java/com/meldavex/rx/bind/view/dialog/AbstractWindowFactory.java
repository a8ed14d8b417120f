/*
 * Base WindowFactory whose dispose just disposes the AWT window and ignores the presentation,
 * leaving subclasses to implement create.
 */
package com.meldavex.rx.bind.view.dialog;

import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;

import java.awt.Window;

public abstract class AbstractWindowFactory<PresentationType extends DialogPresentation> implements WindowFactory<PresentationType>
{
    @Override
    public void dispose(Window window, PresentationType presentation)
    {
        window.dispose();
    }
}
