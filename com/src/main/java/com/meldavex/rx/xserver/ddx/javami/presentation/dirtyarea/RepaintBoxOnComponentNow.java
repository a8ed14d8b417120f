/*
 * Paints a box synchronously through paintImmediately when the component is a JComponent.
 * Otherwise it falls back to the parent class's queued repaint.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.dirtyarea;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IPaintable;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

class RepaintBoxOnComponentNow extends RepaintBoxOnComponent {
    RepaintBoxOnComponentNow(IPaintable comp, @NotNull Box box) {
        super(comp ,box);
    }

    @Override
    public void run() {
        if(component instanceof JComponent) {
            ((JComponent)component).paintImmediately(x, y, w, h);
        } else {
            super.run();
        }
    }
}
