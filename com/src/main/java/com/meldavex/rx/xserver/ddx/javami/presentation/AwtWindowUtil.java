package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.dix.Globals;

import java.awt.Insets;
import java.awt.im.InputMethodRequests;

import javax.swing.JComponent;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Common logic for different AWT frame-like windows.
 */
public class AwtWindowUtil {

    /**
     * Common logic for the construction of client-window-like things.  Configures the inner
     * JFrame/AWT window.
     *
     * @param xWindow window to be configured
     */
    public static void onConstruction(@NotNull IAwtWindow xWindow) {
        // This JFrame will be represented by an X window, so we don't want it closed
        // for being a top level window.
        //TODOX: Need to decide what to do if an X client asks that it be closed.  We decide that
        // with this property setting.
        xWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // Non-opaque panes leave pixels they do not paint to show what lies beneath, instead of
        // filling in a background.
        xWindow.getRootPane().setOpaque(false);
        xWindow.getLayeredPane().setOpaque(false);
        ((JComponent) xWindow.getContentPane()).setOpaque(false);
        // Every pane, including the glass pane below, follows the one XFrame.doubleBuffer setting,
        // so they never disagree.
        xWindow.getRootPane().setDoubleBuffered(XFrame.doubleBuffer);
        xWindow.getLayeredPane().setDoubleBuffered(XFrame.doubleBuffer);
        ((JComponent) xWindow.getContentPane()).setDoubleBuffered(XFrame.doubleBuffer);
        // The default glass pane is replaced; its name is derived from the root pane's name so it
        // can be told apart.
        XGlassPane glassPane = new XGlassPane();
        glassPane.setName(xWindow.getRootPane().getName() + ".glassPane");
        glassPane.setDoubleBuffered(XFrame.doubleBuffer);
        xWindow.getRootPane().setGlassPane(glassPane);

        // All windows share the one input method handler held in the server globals.
        xWindow.addInputMethodListener(xWindow.getDixWindow().getServer().getGlobals().getInputMethodRequestHandler());
    }

    /**
     * Common logic for the destruction of client-window-like things.
     *
     * @param xWindow window to be destroyed
     */
    public static void onDestruction(@NotNull IAwtWindow xWindow) {
    }

    /**
     * Return appropriate <code>InputMethodRequests</code> based on current information.  Intended
     * for a window that implements {@link IAwtWindow}
     *
     * @param xWindow window to be queried
     * @return appropriate result
     */
    @Nullable
    public static InputMethodRequests getInputMethodRequests(@NotNull IAwtWindow xWindow) {
        boolean enabled;
        InputMethodRequests request;
        Globals globals;

        globals = xWindow.getDixWindow().getServer().getGlobals();
        enabled = globals.getInputMethodRequestHandler().isEnableHandler();
        // The handler is returned when it is enabled globally or once this window has seen its
        // first request; otherwise null is returned.
        request = enabled || xWindow.wasFirstIMRequest() ? globals.getInputMethodRequestHandler() : null;
        return request;
    }

    /**
     * Return appropriate <code>Insets</code> based on information from the <code>awtWindow.getInsets()</code>
     * and <code>awtWindow.getContentPane().getInsets()</code> methods.  Different windows may be decorated
     * or undecorated, and this lets you find the insets consistently on any type.
     *
     * @param awtWindow the AWT window in use
     * @return the appropriate insets, combining those of the window and of its content pane.
     */
    @NotNull
    public static Insets getPanelInsets(@NotNull IAwtWindowBasics awtWindow) {
        Insets result;
        Insets outerInsets;
        Insets innerInsets;

        outerInsets = awtWindow.getInsets();
        innerInsets = awtWindow.getContentPane().getInsets();
        // Each side is the sum of frame and content pane insets; e.g. a title bar top of 30 and a
        // pane border of 2 give top 32.
        result = new Insets(
                outerInsets.top + innerInsets.top,
                outerInsets.left + innerInsets.left,
                outerInsets.bottom + innerInsets.bottom,
                outerInsets.right + innerInsets.right
        );
        return result;
    }

    /**
     * Only static helpers; no instances.
     */
    private AwtWindowUtil() {
    }
}
