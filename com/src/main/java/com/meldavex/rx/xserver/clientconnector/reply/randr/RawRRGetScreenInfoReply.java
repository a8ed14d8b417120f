/*
 * Immutable model of the RandR GetScreenInfo reply. The constructor stores header values and three
 * arrays that have already been decoded. Each field's annotation gives its wire type, and for
 * arrays it also gives an expression over the same reply (named that) which yields the element
 * count. The two trailing arrays depend on the reply length as well as on nScreenSizes and
 * nRateEntries, so their sizes are known only once all three are read. equals, hashCode and
 * debugReplyData all read the same fields.
 */
package com.meldavex.rx.xserver.clientconnector.reply.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawREFRESH_RATES;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawROTATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawSCREEN_SIZE;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawSIZE_ID;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Binds the class to major opcode RANDR and minor opcode RRGetScreenInfo. The minor opcode is
 * given as strings, so the compiler does not check the class name or constant name.
 */
@ReplyProtocol(
        value = OpCode.RANDR,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode",
        minorOpcode = "RRGetScreenInfo")
public class RawRRGetScreenInfoReply extends RawRandRReply {

    @DETAIL
    public final int setOfRotations;
    @NotNull
    public final RawWINDOW root;
    @NotNull
    public final RawTIMESTAMP timestamp;
    @NotNull
    public final RawTIMESTAMP configurationTimestamp;
    /**
     * Sizes screenSizes and, when the length test passes, refreshRates as well.
     */
    @CARD16
    public final int nScreenSizes;
    @NotNull
    public final RawSIZE_ID currentSizeIndex;
    @NotNull
    public final RawROTATION currentRotation;
    @CARD16
    public final int currentRate;
    /**
     * Only the parity of this count matters here, because it sets the size of refreshRatesPad.
     */
    @CARD16
    public final int nRateEntries;
    @PAD16
    @SuppressWarnings("UnusedDeclaration")
    private static final int pad1 = 0;

    /**
     * When decoded, this holds exactly nScreenSizes entries.
     */
    @NotNull
    @OBJECT_ARRAY("that.nScreenSizes")
    public final RawSCREEN_SIZE[] screenSizes;

    /**
     * Sized by a length test: if length minus SIZE_IN_QUADS times nScreenSizes is positive, there
     * is one RawREFRESH_RATES per screen size, otherwise none. For example, nScreenSizes of 3
     * gives three entries only when length exceeds 3 * SIZE_IN_QUADS.
     */
    @NotNull
    @OBJECT_ARRAY("that.length - RawSCREEN_SIZE.SIZE_IN_QUADS * that.nScreenSizes > 0 ? that.nScreenSizes : 0")
    public final RawREFRESH_RATES[] refreshRates;

    /**
     * Under the same length test this holds nRateEntries % 2 CARD16 values, so 5 rate entries give
     * one pad value and 4 give none; an odd count of 16-bit entries becomes even.
     */
    @NotNull
    @OBJECT_ARRAY(value = "that.length - RawSCREEN_SIZE.SIZE_IN_QUADS * that.nScreenSizes > 0 ? that.nRateEntries % 2 : 0", rawType = WireTypeEnum.CARD16)
    public final int[] refreshRatesPad;

    /**
     * Arguments are stored as given, with arrays kept by reference. Nothing checks that the array
     * lengths agree with nScreenSizes or nRateEntries.
     */
    public RawRRGetScreenInfoReply(int clientIndex,
                                   long sequence,
                                   int setOfRotations,
                                   @NotNull RawWINDOW root,
                                   @NotNull RawTIMESTAMP timestamp,
                                   @NotNull RawTIMESTAMP configurationTimestamp,
                                   int nScreenSizes,
                                   @NotNull RawSIZE_ID currentSizeIndex,
                                   @NotNull RawROTATION currentRotation,
                                   int currentRate,
                                   int nRateEntries,
                                   @NotNull RawSCREEN_SIZE[] screenSizes,
                                   @NotNull RawREFRESH_RATES[] refreshRates,
                                   @NotNull int[] refreshRatesPad) {
        super(clientIndex, sequence);
        this.setOfRotations = setOfRotations;
        this.root = root;
        this.timestamp = timestamp;
        this.configurationTimestamp = configurationTimestamp;
        this.nScreenSizes = nScreenSizes;
        this.currentSizeIndex = currentSizeIndex;
        this.currentRotation = currentRotation;
        this.currentRate = currentRate;
        this.nRateEntries = nRateEntries;
        this.screenSizes = screenSizes;
        this.refreshRates = refreshRates;
        this.refreshRatesPad = refreshRatesPad;
    }

    @Nullable
    @Override
    public RandROpCode getMinorOpCode() {
        return RandROpCode.RRGetScreenInfo;
    }

    /**
     * Matches only another instance of exactly this class whose superclass state also matches.
     * Arrays are compared element by element, and the object fields must be non-null or the calls
     * on them throw.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawRRGetScreenInfoReply that = (RawRRGetScreenInfoReply) o;

        return currentRate == that.currentRate &&
                nRateEntries == that.nRateEntries &&
                nScreenSizes == that.nScreenSizes &&
                setOfRotations == that.setOfRotations &&
                configurationTimestamp.equals(that.configurationTimestamp) &&
                currentRotation.equals(that.currentRotation) &&
                currentSizeIndex.equals(that.currentSizeIndex) &&
                root.equals(that.root) &&
                timestamp.equals(that.timestamp) &&
                Arrays.equals(refreshRates, that.refreshRates) &&
                Arrays.equals(refreshRatesPad, that.refreshRatesPad) &&
                Arrays.equals(screenSizes, that.screenSizes);
    }

    /**
     * Folds the superclass hash and every field that equals compares, using the multiply-by-31
     * step, so equal replies hash alike. Array contents, not array identities, feed the hash.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + setOfRotations;
        result = 31 * result + root.hashCode();
        result = 31 * result + timestamp.hashCode();
        result = 31 * result + configurationTimestamp.hashCode();
        result = 31 * result + nScreenSizes;
        result = 31 * result + currentSizeIndex.hashCode();
        result = 31 * result + currentRotation.hashCode();
        result = 31 * result + currentRate;
        result = 31 * result + nRateEntries;
        result = 31 * result + Arrays.hashCode(screenSizes);
        result = 31 * result + Arrays.hashCode(refreshRates);
        result = 31 * result + Arrays.hashCode(refreshRatesPad);
        return result;
    }

    /**
     * Writes the body under hyphenated labels; currentRotation is called without a label, so it
     * supplies its own.
     */
    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        root.debugString(t, "root-window");
        timestamp.debugString(t, "timestamp");
        configurationTimestamp.debugString(t, "configuration-timestamp");
        t.decimal("n-screen-sizes", nScreenSizes);
        currentSizeIndex.debugString(t, "current-size-index");
        currentRotation.debugString(t);
        t.decimal("current-rate", currentRate);
        t.decimal("n-rate-entries", nRateEntries);
        t.array("screen-sizes", screenSizes);
        t.array("refresh-rates", refreshRates);
        t.array("refresh-rates-pad", refreshRatesPad);
    }
}
