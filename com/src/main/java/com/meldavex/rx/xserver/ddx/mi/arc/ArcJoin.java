/*
 * Immutable link between two arcs by index, with a phase and an End for each side, all fixed by
 * the constructor.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

public class ArcJoin
{
    public final int arcIndex0;
    public final int arcIndex1;
    public final int phase0;
    public final int phase1;
    public final End end0;
    public final End end1;

    public ArcJoin(int arcIndex0,int arcIndex1,int phase0,int phase1,End end0,End end1)
    {
        this.arcIndex0=arcIndex0;
        this.arcIndex1=arcIndex1;
        this.phase0=phase0;
        this.phase1=phase1;
        this.end0 = end0;
        this.end1 = end1;
    }
}
