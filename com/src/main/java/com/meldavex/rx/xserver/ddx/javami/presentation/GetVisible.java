/*
 * Reports whether the AWT window behind an IAwtWindow is visible, giving false rather than failing
 * when the frame or its window is null.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.guiutils.SwingGetter;

import java.awt.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Get the visibility of an AWT window.
 */
public class GetVisible extends SwingGetter<Boolean> {

    @Nullable
    private final IAwtWindow frame;

    public GetVisible(IAwtWindow frame) {
        this.frame = frame;
    }

    @Override
    protected Boolean getOnSwing() {
        Component myComponent;

        myComponent = frame == null ? null : frame.getAwtWindow();

        return myComponent != null && myComponent.isVisible();
    }

}
