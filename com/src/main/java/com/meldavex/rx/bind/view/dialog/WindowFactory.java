/*
 * Builds a top-level window for a presentation under a parent window, and disposes it again given
 * that same presentation.
 */
package com.meldavex.rx.bind.view.dialog;

import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;

import java.awt.Window;

public interface WindowFactory<PresentationType extends DialogPresentation>
{
    Window create(Window parent, PresentationType presentation);
    void dispose(Window window, PresentationType presentation);
}
