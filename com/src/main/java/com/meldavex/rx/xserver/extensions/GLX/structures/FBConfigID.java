/*
 * Typed XID for FBConfig resources: it passes the int id to XID and returns "FBConfig" from
 * toStringName.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures;

import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

public class FBConfigID extends XID {
    public FBConfigID(int id) {
        super(id);
    }

    @Override
    @NotNull
    public String toStringName() {
        return "FBConfig";
    }
}
