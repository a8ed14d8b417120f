/*
 * Adapts a text field to the name-focus strategy: invoking the strategy selects all of the field's
 * text and then gives the field focus, so typing replaces the whole name.
 */
package com.meldavex.rx.xmanager.present.command;

import com.meldavex.rx.bind.presentation.component.TextField;

public class BasicNamedDefinitionPresentation implements NamedDefinitionPresentation {
    private final SelectAndFocusNameStrategy hasNamePresentation;

    public BasicNamedDefinitionPresentation(final TextField name) {
        hasNamePresentation = new SelectAndFocusNameStrategy() {
            @Override
            public void selectAndFocusName() {
                name.triggerSelectAll();
                name.triggerFocus();
            }
        };
    }

    @Override
    public SelectAndFocusNameStrategy getFocusNameStrategy() {
        return hasNamePresentation;
    }
}
