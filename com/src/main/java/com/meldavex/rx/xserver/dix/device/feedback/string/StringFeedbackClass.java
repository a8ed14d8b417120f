/*
 * Gives a device a string feedback whose structure type is chosen by the caller, unlike the LED
 * and pointer classes.
 */
package com.meldavex.rx.xserver.dix.device.feedback.string;

import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.KeySym;
import com.meldavex.rx.xserver.dix.device.feedback.FeedbackStructure;
import com.meldavex.rx.xserver.dix.device.feedback.FeedbackStructureType;

public class StringFeedbackClass extends FeedbackStructure {

    public StringFeedbackClass(FeedbackStructureType type, DeviceInt dev) {
        super(type, dev);
    }

    /**
     * Copies the first num_symbols_supported entries of symbols, so symbols must hold at least
     * that many or arraycopy throws; e.g. 3 of 5 copies the first 3. The displayed array gets
     * max_symbols empty slots.
     */
    public void initStringFeedbackClassDeviceStruct(int max_symbols,
                                                    int num_symbols_supported, KeySym[] symbols) {
        final StringCtrl ctrl = new StringCtrl(0, device);
        ctrl.setMaxSymbols(max_symbols);
        ctrl.setSymbolsSupported(new KeySym[num_symbols_supported]);
        ctrl.setSymbolsDisplayed(new KeySym[max_symbols]);
        System.arraycopy(symbols, 0, ctrl.getSymbolsSupported(), 0, num_symbols_supported);

        ctrlProc(ctrl);
        device.addFeedbackStructure(this);
    }
}
