package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;
import com.meldavex.rx.xserver.dix.Window;

import java.awt.Point;

import org.jetbrains.annotations.NotNull;

/**
 * The root window.
 *
 */
public abstract class XRootFrame extends XFrame {

    /**
     * Constructor
     *
     * @param window sending window
     * @param position upper left corner of frame
     * @param panel panel for drawing
     * @param title window title
     */
    public XRootFrame(Window window, @NotNull Point position, WindowJPanel panel, String title) {

        super(window, panel, title);
        // Only the icons differ from a plain XFrame.
        setIconImages(XManagerIcons.rootFrameImageList);
        // position must be non-null; its fields are read directly.
        setLocation(position.x, position.y);
    }
}
