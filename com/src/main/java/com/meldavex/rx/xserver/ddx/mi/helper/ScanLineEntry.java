/*
 * Collects the edge-table entries filed under one scanline, which is fixed when built; the list
 * starts empty.
 */
package com.meldavex.rx.xserver.ddx.mi.helper;

import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;

public class ScanLineEntry {
    public final int scanline;
    @NotNull
    public final LinkedList<EdgeTable.EdgeTableEntry> edgelist;

    public ScanLineEntry(int scanline) {
        this.scanline = scanline;
        this.edgelist = new LinkedList<>();
    }
}
