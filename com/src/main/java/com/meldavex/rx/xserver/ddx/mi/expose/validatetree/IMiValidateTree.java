package com.meldavex.rx.xserver.ddx.mi.expose.validatetree;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.VTKind;

/**
 * Implements the interface to the routines for changing the display hierarchy
 */
public interface IMiValidateTree {

    /**
     * Recomputes the clip lists of the children of the given window after the display hierarchy changed.
     *
     * @param parent the window affected by the reconfiguration
     * @param firstChild first child of window affected by the reconfiguration,
     *                   or null to start from the parent's first child
     * @param kind what kinds of changes have occurred
     */
    void miValidateTree(Window parent, Window firstChild, VTKind kind);
}
