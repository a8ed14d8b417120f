/*
 * Opens, refocuses and disposes a window in response to a DialogComponent's opened, reopened and
 * closed notifications. On open, the factory builds a window for the presentation, owned by the
 * Window containing the top parent component; the controller's listener is attached and the window
 * is shown. Reopen creates nothing: it requests focus on the current window and logs a warning if
 * that window is not visible. Close hands the window and presentation back to the factory and
 * clears both fields, so reopen and close depend on a preceding open.
 */
package com.meldavex.rx.bind.view.dialog;

import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.DialogComponentListener;
import com.meldavex.rx.bind.presentation.component.WeakDialogComponentListener;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowListener;
import java.util.Stack;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class WindowController<PresentationType extends DialogPresentation>
{
    public static <PresentationType extends DialogPresentation> WindowController<PresentationType> create(@Nullable Component parent, DialogComponent<PresentationType> dialogComponent, WindowFactory<PresentationType> factory)
    {
        return new WindowController<PresentationType>(parent, dialogComponent, factory);
    }
    
    private static final Logger logger = LogManager.getLogger();

    /**
     * The constructor pushes the initial parent, which may be null, and open takes its owner from
     * the top entry.
     */
    private Stack<Component> parents = new Stack<Component>();
    private final WindowFactory<PresentationType> factory;
    private final DialogComponent<PresentationType> windowComponent;
    private final DialogComponentListener<PresentationType> windowComponentListener = new MyWindowComponentListener();
    
    private PresentationType windowPresentation;
    private Window window;
    private final WindowListener windowListener = new MyWindowListener();
    
    private WindowController(@Nullable Component parent, DialogComponent<PresentationType> windowComponent, WindowFactory<PresentationType> factory)
    {
        this.parents.push(parent);
        this.windowComponent = windowComponent;
        this.factory = factory;

        // The controller holds the strong reference to this listener in the
        // windowComponentListener field.
        WeakDialogComponentListener.add(windowComponent, windowComponentListener);

        if (parent != null)
        {
            parent.addComponentListener(new ComponentAdapter()
            {
            });
        }
    }

    private void open(PresentationType presentation)
    {
        // A null parent gives a null owner. A parent that is not a window is mapped to its
        // enclosing window.
        Window parent = getWindow(parents.peek());
        windowPresentation = presentation;
        window = factory.create(parent, presentation);
        // Added here and removed in close, so the listener is attached only while the controller
        // holds this window.
        window.addWindowListener(windowListener);

        window.setVisible(true);
    }

    private void reopen()
    {
        if (!window.isVisible())
        {
            logger.warn("Window is not visible: "+window);
        }
        window.requestFocus();
    }

    private void close()
    {
        // The factory disposes first, while window and presentation are still set; the listener
        // removal and field clearing come afterwards.
        factory.dispose(window, windowPresentation);
        window.removeWindowListener(windowListener);
        window = null;
        windowPresentation = null;
    }
    
    private class MyWindowComponentListener implements DialogComponentListener<PresentationType>
    {
        @Override
        public void opened(PresentationType presentation)
        {
            WindowController.this.open(presentation);
        }

        @Override
        public void reopened(PresentationType presentation)
        {
            WindowController.this.reopen();
        }

        @Override
        public void closed(PresentationType presentation)
        {
            WindowController.this.close();
        }
    }
    
    private static Window getWindow(Component component)
    {
        // Also yields null for a component that has no window ancestor, since getWindowAncestor
        // returns null then.
        if(component == null) return null;

        if(component instanceof Window )
        {
             return (Window)component;
        }
        return SwingUtilities.getWindowAncestor(component);
    }
    
    private class MyWindowListener extends WindowAdapter
    {
    }
}
