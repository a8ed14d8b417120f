package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.jni.awt.RxFrame;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;
import com.meldavex.rx.xserver.dix.Window;

import java.awt.Insets;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * A frame including the multiframe glass pane and screen piping for the decorating window manager.
 */
public abstract class XFrame extends RxFrame implements IAwtWindow {
    /**
     * Read once at class load, so later changes to the property have no effect; true unless
     * DisableDoubleBuffer is set.
     */
    public static final boolean doubleBuffer = SystemProperties.DisableDoubleBuffer.isFalse();

    /**
     * Typed as WindowJPanel here, but getPanel exposes it only as a JPanel.
     */
    protected final WindowJPanel panel;
    private final Window window;
    private boolean firstIMRequest;

    /**
     * Constructs an XFrame.
     * @param window the x window representing the top level window
     * @param panel the actual content panel
     * @param title the title of the window
     */
    public XFrame(Window window, WindowJPanel panel, String title) {
        super(title);
        this.window = window;
        this.panel = panel;
        // onConstruction runs last, after window and panel are assigned, so both getters return
        // them during that call.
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
        return getDixWindow().getXID().toString() + " (" + super.toString() + ")";
    }
}
