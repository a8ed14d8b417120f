/*
 * Forwards create and dispose unchanged to a wrapped factory, so a subclass can override either
 * call to add behaviour around the wrapped factory's work.
 */
package com.meldavex.rx.bind.view.dialog;

import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;

import java.awt.Window;

public class WindowFactoryDecorator<PresentationType extends DialogPresentation> implements WindowFactory<PresentationType>
{
    /**
     * Receives every forwarded call.
     */
    private final WindowFactory<PresentationType> factory;

    public WindowFactoryDecorator(WindowFactory<PresentationType> factory)
    {
        this.factory = factory;
    }

    @Override
    public Window create(Window parent, PresentationType presentation)
    {
        return factory.create(parent, presentation);
    }

    @Override
    public void dispose(Window window, PresentationType presentation)
    {
        factory.dispose(window, presentation);
    }
}
