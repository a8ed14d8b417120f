package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.jni.awt.RxDialog;
import com.meldavex.rx.xserver.dix.Window;

import java.awt.Insets;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * A dialog equivalent to {@link XFrame}.
 */
public abstract class XDialog extends RxDialog implements IAwtWindow {
    protected final JPanel panel;
    private final Window window;
    private boolean firstIMRequest;

    /**
     * Constructs an AwtWindow.
     * @param owner the AwtWindow that owns the dialog
     * @param window the x window representing the top level window
     * @param panel the actual content panel
     * @param title the title of the window
     */
    public XDialog(java.awt.Window owner, Window window, JPanel panel, String title) {
        // onConstruction runs last, after window and panel are assigned, so both getters return
        // them during that call.
        super(owner, title);
        this.window = window;
        this.panel = panel;
        AwtWindowUtil.onConstruction(this);
    }

    @Override
    public void removeNotify() {
        // AWT teardown runs first; onDestruction is then called as the counterpart of
        // onConstruction.
        super.removeNotify();
        AwtWindowUtil.onDestruction(this);
    }

    @Override
    public final JPanel getPanel() {
        return panel;
    }

    @Override
    public final Window getDixWindow() {
        return window;
    }

    @Override
    public final @NotNull java.awt.Window getAwtWindow() {
        return this;
    }

    @Override
    public final boolean wasFirstIMRequest() {
        // The flag is read and cleared, so only the first call after it is set returns true.
        boolean result = firstIMRequest;
        firstIMRequest = false;
        return result;
    }

    @Override
    public final @NotNull Insets getPanelInsets() {
        //noinspection ConstantConditions
        return AwtWindowUtil.getPanelInsets(this);
    }

    /**
     * Return the x window and frame name.
     *
     * @return a string containing the window id and frame name for the associated x window
     */
    @Override
    public String toString() {
        // Output is the X window id followed by the AWT description, e.g. "id (dialog text)".
        return getDixWindow().getXID().toString() + " (" + super.toString() + ")";
    }
}
