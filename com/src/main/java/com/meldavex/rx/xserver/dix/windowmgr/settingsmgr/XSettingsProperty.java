package com.meldavex.rx.xserver.dix.windowmgr.settingsmgr;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.IPropertyTypeDebugger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Decoder for an _XSETTINGS_SETTINGS property value. If the data cannot be decoded,
 * {@link #isParseError()} returns true and only the raw data should be used.
 */
public class XSettingsProperty implements IPropertyTypeDebugger {
    public static final Logger logger = LogManager.getLogger();

    /**
     * The header is the byte-order byte, 3 pad bytes, a CARD32 serial and a CARD32 nSettings.
     */
    public static final int HEADER_SIZE = 12;

    /**
     * Raw protocol data that was converted into the various tokens
     */
    @NotNull
    private final byte[] data;

    /**
     * If true, there was an error parsing the data and no field other than {@link #data} should be used.
     */
    private final boolean parseError;

    @NotNull
    private final ByteOrder byteOrder;

    private final int serial;

    private final int nSettings;

    @NotNull
    private final List<XSetting> settings;

    /**
     * Decode the property
     *
     * @param data the raw data
     */

    public XSettingsProperty(@NotNull byte[] data) {
        this.data = data;
        settings = new ArrayList<>();

        // These defaults are what the final fields get if any step below throws.
        boolean tempParseError = true;
        ByteOrder tempByteOrder = ByteOrder.LITTLE_ENDIAN; // Kept if the byte order cannot be decoded
        int tempSerial = 0;
        int tempNSettings = 0;

        try {
            tempByteOrder = decodeByteOrder();
            XByteBuffer buffer = buildBuffer(tempByteOrder);

            // Skips the byte-order byte, already read from data[0], and its 3 pad bytes.
            buffer.skipPAD8(4);

            tempSerial = buffer.getCARD32asInt();
            tempNSettings = decodeNSettings(buffer);

            // If a setting throws, settings keeps the elements decoded before it. Callers must
            // check isParseError before trusting them.
            for (int i = 0; i < tempNSettings; i++) {
                settings.add(decodeSetting(buffer));
            }

            // Trailing bytes count as an error, so nSettings must cover the whole property.
            if (buffer.remaining() > 0)
                throw new IllegalArgumentException("Buffer has remaining data (" + buffer.remaining() + " bytes ); nSettings is inconsistent with length");

            // We've made it so far, assume the data is valid
            tempParseError = false;
        } catch (Exception e) {
            // Any exception, including one from reading past the end of truncated data, is logged
            // and leaves parseError true instead of propagating.
            logger.warn("Invalid _XSETTINGS_SETTINGS data", e);
        } finally {
            // Assign final fields whether or not parsing succeeded
            parseError = tempParseError;
            byteOrder = tempByteOrder;
            serial = tempSerial;
            nSettings = tempNSettings;
        }
    }

    /**
     * Read one byte to determine byte order. The byte should be 0 or 1.
     * See _XSETTINGS_SETTINGS spec for values
     */

    @NotNull
    private ByteOrder decodeByteOrder() {
        final ByteOrder result;

        // An empty property fails here, before anything reads data[0].
        if (data.length == 0)
            throw new IllegalArgumentException("Byte data is empty");

        // The mask keeps byte values above 127 from going negative.
        int rawOrder = data[0] & Mask.BYTE_MASK;

        switch (rawOrder) {
            case 0:
                result = ByteOrder.LITTLE_ENDIAN;
                break;
            case 1:
                result = ByteOrder.BIG_ENDIAN;
                break;
            default:
                throw new IllegalArgumentException("Byte order must be 0 or 1: " + rawOrder);
        }

        return result;
    }

    @NotNull
    private XByteBuffer buildBuffer(ByteOrder tempByteOrder) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(tempByteOrder);
        return new XByteBuffer(byteBuffer);
    }

    private int decodeNSettings(XByteBuffer buffer) {
        // Read as a long so counts above Integer.MAX_VALUE can be rejected instead of wrapping
        // negative.
        long rawNSettings = buffer.getCARD32();

        // NOTE: we are not interested in potentially path-breaking fidelity for an error case
        // so we don't support over-flowed CARD32(INT32) values
        if ((rawNSettings > Integer.MAX_VALUE) || (rawNSettings < 0))
            throw new IllegalArgumentException("nSettings overflows INT32 (legal but unexpected): " + rawNSettings);

        // Safe after the range check above.
        return (int) rawNSettings;
    }

    @NotNull
    private XSetting decodeSetting(XByteBuffer buffer) {
        XSetting result;

        int rawType = buffer.getCARD8();

        XSettingType type = Enumerations.verifyEnum(XSettingType.class, rawType);
        if (type == null) throw new IllegalArgumentException("Invalid XSetting type: " + rawType);

        buffer.skipPAD8(1);

        int nameLen = buffer.getCARD16();
        String name = buffer.getSTRING8(nameLen, true);

        // A name breaking XSetting's rules fails the whole property.
        XSetting.validateName(name);

        int settingSerial = buffer.getCARD32asInt();

        switch (type) {
            case Integer:
                result = new XSettingInteger(name, settingSerial, buffer.getCARD32asInt());
                break;

            case String:
                // Read as a long for the same range check as nSettings.
                long lenFull = buffer.getCARD32();
                if ((lenFull > Integer.MAX_VALUE) || (lenFull < 0))
                    throw new IllegalArgumentException("XSetting string length is out of range: " + lenFull);

                String value = buffer.getSTRING8((int) lenFull, true);
                result = new XSettingString(name, settingSerial, value);
                break;

            case Color:
                // Wire order is red, blue, green, alpha
                int red = buffer.getCARD16();
                int blue = buffer.getCARD16();
                int green = buffer.getCARD16();
                int alpha = buffer.getCARD16();
                // The constructor takes red, green, blue, alpha, which differs from the wire order
                // read above.
                result = new XSettingColor(name, settingSerial, red, green, blue, alpha);
                break;

            default:
                throw new IllegalStateException("Unknown XSetting type: " + type);
        }

        return result;
    }

    /**
     * Construct an XSettings property from discrete fields.
     * <p>
     * The {@link #parseError} field is false.
     * The {@link #data} field is generated by calling {@link #encode()}
     *
     * @param byteOrder the byte order that will be used to encode {@link #data}
     * @param serial    numeric value
     * @param settings  as the name implies
     */
    public XSettingsProperty(@NotNull ByteOrder byteOrder, int serial, List<XSetting> settings) {
        // Copies the list, so later changes to the caller's list do not reach settings. data is
        // encoded once, here.
        parseError = false;

        this.byteOrder = byteOrder;
        this.serial = serial;
        this.settings = new ArrayList<>(settings);
        this.nSettings = settings.size();

        data = encode();
    }

    /**
     * Encode the XSettings into a newly allocated byte array. Call {@link #getData()} to fetch it.
     */
    private byte[] encode() {
        // The total size is computed first so the array fits exactly. Example: one 16-byte Color
        // setting with a 5-char name gives 12 + 16 + pad bytes.
        int bytes = HEADER_SIZE;

        for (XSetting setting : settings) {
            bytes += setting.getSizeInBytes();
        }

        byte[] bytesOut = new byte[bytes];
        XByteBuffer buffer = new XByteBuffer(ByteBuffer.wrap(bytesOut));

        buffer.order(byteOrder);

        // Mirrors decodeByteOrder: 0 is little-endian and 1 is big-endian.
        buffer.putByte((byteOrder == ByteOrder.LITTLE_ENDIAN) ? 0 : 1);
        buffer.putPAD8(3);

        buffer.putCARD32asInt(serial);
        buffer.putCARD32asInt(nSettings);

        for (XSetting setting : settings) {
            setting.encode(buffer);
        }

        // Catches any mismatch between getSizeInBytes and what encode writes.
        assert (buffer.position() == buffer.capacity());

        return bytesOut;
    }

    /**
     * Fetch the saved encoded data.
     *
     * @return the encoded data
     */
    @NotNull
    public byte[] getData() {
        return data;
    }

    public boolean isParseError() {
        return parseError;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        XSettingsProperty that = (XSettingsProperty) o;

        // data is compared too, so the same settings encoded in different byte orders are not
        // equal.
        if (nSettings != that.nSettings) return false;
        if (parseError != that.parseError) return false;
        if (serial != that.serial) return false;
        if (!byteOrder.equals(that.byteOrder)) return false;
        if (!settings.equals(that.settings)) return false;
        return Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(data);
        result = 31 * result + (parseError ? 1 : 0);
        result = 31 * result + byteOrder.hashCode();
        result = 31 * result + serial;
        result = 31 * result + nSettings;
        result = 31 * result + settings.hashCode();
        return result;
    }

    @Override
    public void debug(ProtocolDebugBuilder builder, String label) {
        // After a failed parse only the raw bytes are shown, since the other fields may be
        // partial.
        if (parseError) {
            builder.description(label, "** parsing failed **");
            builder.array("data", data);
        } else {
            builder.label(label);

            builder.description("byte-order", byteOrder.toString());
            // The serial is an unsigned CARD32, shown without sign.
            builder.decimal("serial", 0xffffffffL & serial);

            builder.iteration("XSettings", settings, new IArrayElementDebug() {
                @Override
                public void debugElement(int index, Object element) {
                    builder.label("-- " + index + " --");
                    ((XSetting) element).debug(builder);
                }
            });
        }
    }
}
