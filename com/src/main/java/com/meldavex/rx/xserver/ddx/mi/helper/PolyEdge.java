package com.meldavex.rx.xserver.ddx.mi.helper;

import org.jetbrains.annotations.NotNull;

public class PolyEdge {
    public int height; /* number of ticks in edge */
    public int x; /* current x value */
    public int stepx; /* increment to add when stepping y */
    public int signdx; /* for multiply */
    public int e; /* bresenham error term */
    public int dy; /* Bresenham dy */
    public int dx; /* Bresenham dx */

    public PolyEdge() {
        height = 0;
        x = 0;
        stepx = 0;
        signdx = 0;
        e = 0;
        dy = 0;
        dx = 0;
    }

    public PolyEdge(@NotNull PolyEdge copy) {
       height = copy.height;
       x = copy.x;
       stepx = copy.stepx;
       signdx = copy.signdx;
       e = copy.e;
       dy = copy.dy;
       dx = copy.dx;
    }

    /**
     * Advances one scanline. x moves by stepx and the error term adds dx; once e is positive, x
     * takes one extra signdx step and e drops by dy.
     */
    public void step() {
        x += stepx;
        e +=dx;
        if(e > 0) {
            x += signdx;
            e -= dy;
        }
    }
}
