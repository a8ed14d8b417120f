/*
 * Links a window's size to a MutableValue<Dimension>, writing the current size into the value on
 * each resize. setPreferredBounds packs the window, sets the packed size as the minimum, applies
 * the stored size and centres the window on its parent. release removes the listener.
 */
package com.meldavex.rx.bind.view.dialog;

import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.guiutils.WindowUtils;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

public class WindowSizeConnector
{
    private final MutableValue<Dimension> model;
    private final Window window;

    private final ComponentListener listener = new ComponentAdapter()
    {
        @Override
        public void componentResized(ComponentEvent e)
        {
            model.setValue(window.getSize());
        }
    };

    public WindowSizeConnector(Window w, MutableValue<Dimension> vm)
    {
        window = w;
        model = vm;

        window.addComponentListener(listener);
    }

    public void release()
    {
        window.removeComponentListener(listener);
    }

    public void setPreferredBounds()
    {
        window.pack();

        Dimension minSize = new Dimension(window.getSize());
        window.setMinimumSize(minSize);

        Dimension dialogSize = model.getValue();
        // The stored size is applied without the zero check the bounds connector makes. The
        // position always comes from centring, never from the model.
        window.setSize(dialogSize);
        WindowUtils.centerOnParent(window);
    }
}
