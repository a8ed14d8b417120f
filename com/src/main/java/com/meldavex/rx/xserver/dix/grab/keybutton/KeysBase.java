package com.meldavex.rx.xserver.dix.grab.keybutton;

/** The base of a union of KeyCodes
 */
public abstract class KeysBase extends KeyButtonCodesBase {
    @Override
    public final int getMinCode() { return 8; }

    @Override
    public final int getMaxCode() { return 255; }

    @Override
    public Type getType() { return Type.KEY; }
}
