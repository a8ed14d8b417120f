/*
 * Holds the string feedback state of one device control: a maximum symbol count and two KeySym
 * arrays, one for supported and one for displayed symbols. Both arrays are null until their
 * setters run, so the setters must come before the getters. Equality compares the arrays by
 * content, and hashing uses content hashes, so the two agree.
 */
package com.meldavex.rx.xserver.dix.device.feedback.string;

import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.KeySym;
import com.meldavex.rx.xserver.dix.device.feedback.ControlStructure;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class StringCtrl extends ControlStructure {
    private int maxSymbols = 0;
    private KeySym[] symbolsSupported = null;
    private KeySym[] symbolsDisplayed = null;

    public StringCtrl(int id, DeviceInt device) {
        super(id, device);
    }

    public int getMaxSymbols() {
        return maxSymbols;
    }

    public void setMaxSymbols(int maxSymbols) {
        this.maxSymbols = maxSymbols;
    }

    /**
     * The assert only checks when assertions are enabled with -ea; otherwise a null array is
     * returned as is.
     */
    public @NotNull KeySym[] getSymbolsSupported() {
        assert this.symbolsSupported != null;
        return this.symbolsSupported;
    }

    /**
     * Stores the caller's array reference, so later changes made through either reference are
     * shared.
     */
    public void setSymbolsSupported(@NotNull KeySym[] symbolsSupported) {
        this.symbolsSupported = symbolsSupported;
    }

    public @NotNull KeySym[] getSymbolsDisplayed() {
        assert this.symbolsDisplayed != null;
        return this.symbolsDisplayed;
    }

    public void setSymbolsDisplayed(@NotNull KeySym[] symbolsDisplayed) {
        this.symbolsDisplayed = symbolsDisplayed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StringCtrl that = (StringCtrl) o;
        // Arrays.equals compares element by element and treats two null arrays as equal.
        return super.equals(o) && // Check the super class first
                maxSymbols == that.maxSymbols &&
                Arrays.equals(symbolsDisplayed, that.symbolsDisplayed) &&
                Arrays.equals(symbolsSupported, that.symbolsSupported);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + maxSymbols;
        result = 31 * result + (symbolsSupported != null ? Arrays.hashCode(symbolsSupported) : 0);
        result = 31 * result + (symbolsDisplayed != null ? Arrays.hashCode(symbolsDisplayed) : 0);
        return result;
    }
}
