/*
 * Fixes the code range of button sets to 1 through 5 and defaults their type to BUTTON.
 */
package com.meldavex.rx.xserver.dix.grab.keybutton;

public abstract class ButtonsBase extends KeyButtonCodesBase {
    @Override
    public final int getMinCode() { return 1; }

    @Override
    public final int getMaxCode() { return 5; }

    @Override
    public Type getType() { return Type.BUTTON; }
}
