/*
 * Collects the arc pieces, end caps and joins of one dash phase, where caps and joins refer to
 * arcs by their index in arcs.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

import com.meldavex.rx.xserver.dix.structures.X_Arc;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class PolyArc {
  @NotNull public final ArrayList<ArcData> arcs = new ArrayList<ArcData>();
  @NotNull public final ArrayList<ArcCap> caps = new ArrayList<ArcCap>();
  public final ArrayList<ArcJoin> joins = new ArrayList<ArcJoin>();

  protected void addCap(End end, int arcIndex) {
    caps.add(new ArcCap(arcIndex,end));
  }

  protected void addJoin(End end0,int index0,int phase0,End end1,int index1,int phase1) {
    joins.add(new ArcJoin(index0,index1,phase0,phase1,end0,end1));
  }

  /**
   * Returns the new entry so the caller can set its cap, join and render fields.
   */
  ArcData addArc(X_Arc xarc) {
    ArcData arcData = new ArcData(xarc);
    arcs.add(arcData);
    return arcData;
  }
}
