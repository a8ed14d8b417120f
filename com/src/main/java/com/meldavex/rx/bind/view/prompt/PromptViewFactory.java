/*
 * Builds the dialog for one presentation type, owned by the given window, which may be null.
 */
package com.meldavex.rx.bind.view.prompt;

import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;

import java.awt.Window;

public interface PromptViewFactory<PresentationType extends UserPromptPresentation> {
    UserPromptDialog<PresentationType>  create(Window owner, PresentationType presentation);
}
