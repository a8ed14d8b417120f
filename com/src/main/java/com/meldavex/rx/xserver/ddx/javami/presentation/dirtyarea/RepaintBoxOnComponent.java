/*
 * Runnable that, when run, asks a paintable component to repaint one rectangle.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.dirtyarea;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IPaintable;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import org.jetbrains.annotations.NotNull;

class RepaintBoxOnComponent implements Runnable {
    protected final IPaintable component;
    protected final int x;
    protected final int y;
    protected final int w;
    protected final int h;

    /**
     * Coordinates are copied at construction so that later changes to the box, such as the
     * scheduled manager emptying its pending area after a flush, don't change what gets repainted.
     */
    RepaintBoxOnComponent(IPaintable comp, @NotNull Box box) {
        this.component = comp;
        this.x = box.getX1();
        this.y = box.getY1();
        this.w = box.getWidth();
        this.h = box.getHeight();
    }

    @Override
    public void run() {
        component.repaint(x,y,w,h);
    }
}
