/*
 * Holds a CARD16 set of XkbNKNDetails flags through RawSETofEnum. The constructor routes its
 * argument through RawUtil.isCARD16 and stores the result, so any range handling happens in that
 * call. getValue returns the stored int with no further masking.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEnum;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbNKNDetails;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@DataTypeProtocol
@SuppressFBWarnings(value = { "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_EQUALS", "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_HASH_CODE" }, justification = "Implemented by base class" )
public class RawSETofNKNDetails extends RawSETofEnum<XkbNKNDetails> {

    @AUTO_CACHE
    @CARD16
    public final int value;

    public RawSETofNKNDetails(int value) {
        // The enum class given to super is what ties this numeric set to XkbNKNDetails in the base
        // class.
        super(XkbNKNDetails.class);
        this.value = RawUtil.isCARD16(value);
    }

    @Override
    public int getValue() {
        return value;
    }
}
