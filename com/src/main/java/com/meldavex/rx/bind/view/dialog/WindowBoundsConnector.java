/*
 * Two-way link between a window's bounds and a MutableValue<Rectangle>. Every move or resize
 * writes the window's current bounds into the value. setPreferredBounds packs the window, sets its
 * minimum size and places it from the stored rectangle. release detaches the listener.
 */
package com.meldavex.rx.bind.view.dialog;

import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.guiutils.WindowUtils;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

public class WindowBoundsConnector
{
    private final MutableValue<Rectangle> model;
    private final Window window;
    
    private final ComponentListener listener = new ComponentAdapter()
    {
        @Override
        public void componentResized(ComponentEvent e)
        {
            model.setValue(window.getBounds());
        }

        @Override
        public void componentMoved(ComponentEvent e)
        {
            model.setValue(window.getBounds());
        }
    };
    
    public WindowBoundsConnector(Window w, MutableValue<Rectangle> vm)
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
        setPreferredBounds(0);
    }
    
    public void setPreferredBounds(int excessHeight)
    {
        window.pack();

        // The minimum size is the packed size less excessHeight, so the user cannot shrink the
        // window below its laid-out size except by that allowance.
        Dimension minSize = new Dimension(window.getSize());
        minSize.height -= excessHeight;
        window.setMinimumSize(minSize);

        Rectangle dialogRect = model.getValue();
        // A zero width or height means no geometry is stored, so the packed window is centred on
        // its parent. Otherwise the stored rectangle goes through bestScreenRectangle before it is
        // applied.
        if (dialogRect.width == 0 || dialogRect.height == 0)
        {
            WindowUtils.centerOnParent(window);
        }
        else
        {
            dialogRect = WindowUtils.bestScreenRectangle(dialogRect);
            window.setBounds(dialogRect);
        }
    }
}
