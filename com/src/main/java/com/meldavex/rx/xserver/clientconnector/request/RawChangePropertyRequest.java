/*
 * Holds one decoded X ChangeProperty request as final fields whose annotations describe the wire
 * layout, including a payload whose element width is chosen by rawFormat (8, 16 or 32 bits).
 * createRealRequest hands the record to ChangePropertyRequest, and traceRequestData writes the
 * header fields and a type-aware rendering of the data to the protocol debug output. A group of
 * predicates recognises particular window-manager properties by comparing raw atom values with
 * keys looked up by name through an IAtomTable. copyForTranslation builds a new request around
 * replacement data, and equals and hashCode compare the payload by content through
 * VariableFormatData.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.awtboot.DoNotCountReferencesInEqualsHashCode;
import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY_CASE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.VariableFormatData;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.IAtomTable;
import com.meldavex.rx.xserver.dix.request.ChangePropertyRequest;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.dix.windowmgr.PropertyUtil;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.PropertyTypeDebugFactory;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawChangePropertyRequest extends RawRequest {

    @DETAIL
    @ENUM(PropertyMode.class)
    final public byte mode;

    @NotNull
    final public RawWINDOW windowID;

    @NotNull
    @CACHE("changePropertyPropertyCache")
    final public RawATOM propertyAtom;

    @CACHE("changePropertyTypeCache")
    @NotNull
    final public RawATOM typeAtom;

    /**
     * Element width in bits. The data annotation maps 8, 16 and 32 to CARD8, CARD16 and CARD32
     * elements, and every predicate below checks this value before it casts data to the matching
     * array type.
     */
    @CARD8
    @AUTO_CACHE
    final public int rawFormat;

    /**
     * Three pad bytes after the format byte on the wire. The field is static, so it holds no
     * per-instance state.
     */
    @PAD8(3)
    @SuppressWarnings("unused")
    private static final int pad = 0;

    /**
     * Element count rather than byte count, because every format case uses it as the array length.
     * It is stored as a signed int, so getDataLength is used to read it as unsigned.
     */
    @CARD32
    @BLOCKSIZE(6)
    final public int dataLength;

    /**
     * The 8 and 16 bit cases request padding and the 32 bit case does not, because 32-bit elements
     * already end on a four-byte boundary.
     */
    @VARIABLE_FORMAT_ARRAY(switchExpr = "that.rawFormat", cases = {
        @VARIABLE_FORMAT_ARRAY_CASE(value = 8, objectArray = @OBJECT_ARRAY(value = "that.dataLength", rawType = WireTypeEnum.CARD8, compressOptions = "cache.changePropertyTextCompressor", pad = true)),
        @VARIABLE_FORMAT_ARRAY_CASE(value = 16, objectArray = @OBJECT_ARRAY(value = "that.dataLength", rawType = WireTypeEnum.CARD16, compressOptions = "cache.changePropertyData16Cache", pad = true)),
        @VARIABLE_FORMAT_ARRAY_CASE(value = 32, objectArray = @OBJECT_ARRAY(value = "that.dataLength", rawType = WireTypeEnum.CARD32, compressOptions = "cache.changePropertyData32Cache", pad = false))
    })
    @DoNotCountReferencesInEqualsHashCode
    // If unparsed, this is either a byte[], short[] or int[]
    final public Serializable data;

    /**
     * Returns 0 when the table has no atom of that name. A lookup that fails therefore matches
     * only a raw atom value of 0 in the predicates below.
     */
    public static int atomKeyOf(IAtomTable atomFactory, String atomValue) {
        final Atom atom = atomFactory.getAtomByValue(atomValue);

        return atom == null ? 0 : atom.getKey();
    }

    public RawChangePropertyRequest(int clientIndex, long sequenceNumber, byte mode, @NotNull RawWINDOW windowID,
        @NotNull RawATOM propertyAtom, @NotNull RawATOM typeAtom, int rawFormat, int dataLength, @Nullable Serializable data) {
        super(clientIndex, sequenceNumber, OpCode.CHANGE_PROPERTY);
        this.mode = mode;
        this.windowID = windowID;
        this.propertyAtom = propertyAtom;
        this.typeAtom = typeAtom;
        this.rawFormat = rawFormat;
        this.dataLength = dataLength;
        this.data = data;
    }

    @Override
    public int getDetail() {
        // The byte is sign-extended here, unlike traceRequestData, which masks it to the range
        // 0..255.
        return mode;
    }

    @Override
    @NotNull
    public ChangePropertyRequest createRealRequest(Client client) {
        return new ChangePropertyRequest(client, this);
    }

    @Override
    public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        // The mask makes a mode byte above 127 show as its unsigned value rather than as a
        // negative number.
        protocolDebugBuilder.enumeration("mode", mode & Mask.BYTE_MASK, PropertyMode.class);
        windowID.debugString(protocolDebugBuilder, "window");
        propertyAtom.debugString(protocolDebugBuilder, "property");
        typeAtom.debugString(protocolDebugBuilder, "type");
        protocolDebugBuilder.decimal("format", rawFormat);
        protocolDebugBuilder.decimal("data length", getDataLength());

        // The property atom is stored in the shared debug context before the data formatter is
        // built from the type atom, format and data.
        protocolDebugBuilder.getContext().propertyName = propertyAtom;
        PropertyTypeDebugFactory.build(protocolDebugBuilder.getContext(), typeAtom, rawFormat, data)
                .debug(protocolDebugBuilder, "-- data --");
    }

    @Override
    public boolean hasTime() {
        return true;
    }

    public long getDataLength() {
        // Reads the stored int as unsigned 32-bit. For example, -1 (0xFFFFFFFF) becomes
        // 4294967295.
        return 0xFFFFFFFFL & (long) dataLength;
    }

    /**
     * True only for an 8-bit byte[] payload that decodes, in the platform default charset, to
     * exactly "current" on the _DT_SAVE_MODE property. Any extra byte, such as a trailing NUL,
     * makes the equals check fail.
     */
    public boolean isSolarisCDEShutdownRequest(IAtomTable atomFactory) {
        if (rawFormat == 8) {
            if (data instanceof byte[]) {
                final String value = new String((byte[])data);

                if (value.equals("current")) {
                    if (propertyAtom.value == atomKeyOf(atomFactory,"_DT_SAVE_MODE")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns whether this property represents the setting of the WM_CLASS property
     * on a client window with the value being "gnome-session\0"
     *
     * @param atomFactory Used to look up values of atoms
     * @return whether this property indicates a gnome session client
     */
    public boolean isIndicatingGnomeSessionClient(IAtomTable atomFactory) {
        if (rawFormat == 8) {
            if (data instanceof byte[]) {
                byte[] bytes = (byte[]) data;

                // The byte-length check rejects short payloads before the atom lookup and decoding
                // run. The decoded length is checked again because the default charset may yield a
                // different character count.
                if (bytes.length >= 14) {
                    if (propertyAtom.value == atomKeyOf(atomFactory, "WM_CLASS")) {
                        String value = new String(bytes);
                        if (value.length() >= 14) {
                            // Only the first 14 characters must match. In
                            // "gnome-session\0Gnome-session\0", for example, everything after the
                            // first NUL is ignored.
                            if (value.substring(0,14).equals("gnome-session\0")) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }


    /**
     * Matches exactly one 32-bit value on WM_TRANSIENT_FOR whose type atom is WINDOW.
     */
    public boolean isWMTransientFor(@NotNull IAtomTable atomFactory) {
        return (rawFormat == 32 && (data instanceof int[]) && ((int[]) data).length == 1 &&
                propertyAtom.value == atomKeyOf(atomFactory, "WM_TRANSIENT_FOR") &&
                typeAtom.value == atomKeyOf(atomFactory, "WINDOW"));
    }

    /**
     * Requires exactly nine 32-bit values, and the type atom must equal the property atom.
     */
    public boolean isWMHints(@NotNull IAtomTable atomFactory) {
        return (rawFormat == 32 && (data instanceof int[]) && ((int[])data).length == 9 &&
                propertyAtom.value == atomKeyOf(atomFactory, "WM_HINTS") && typeAtom.value == propertyAtom.value);
    }

    /**
     * Accepts zero, one or two values, with the type atom equal to the property atom.
     */
    public boolean isWMState(IAtomTable atomFactory) {
        return (rawFormat == 32 && (data instanceof int[]) && ((int[])data).length <= 2 &&
                propertyAtom.value == atomKeyOf(atomFactory, "WM_STATE") && typeAtom.value == propertyAtom.value);
    }

    /**
     * Requires exactly two values, with the type atom equal to the property atom.
     */
    public boolean isMWMInfo(IAtomTable atomFactory) {
        return (rawFormat == 32 && (data instanceof int[]) && ((int[])data).length == 2 &&
                propertyAtom.value == atomKeyOf(atomFactory, "_MOTIF_WM_INFO") && typeAtom.value == propertyAtom.value);
    }

    /**
     * Accepts up to five values, and the type must be _MOTIF_WM_OFFSET rather than the property
     * atom itself.
     */
    public boolean isMWMMessageOffset(IAtomTable atomFactory) {
        return (rawFormat == 32 && (data instanceof int[]) && ((int[])data).length <= 5 &&
                propertyAtom.value == atomKeyOf(atomFactory, "_MOTIF_WM_MESSAGES") && typeAtom.value == atomKeyOf(atomFactory, "_MOTIF_WM_OFFSET"));
    }

    public boolean isAtomList(IAtomTable atomFactory) {
        // && binds tighter than ||, so type 4 (ATOM) alone is enough for any property other than
        // WM_PROTOCOLS. The WM_PROTOCOLS branch also
        // needs a non-empty array whose first item is not WM_DELETE_WINDOW.
        return (rawFormat == 32 && (data instanceof int[])  && (typeAtom.value == 4 && propertyAtom.value != atomKeyOf(atomFactory, "WM_PROTOCOLS") || propertyAtom.value == atomKeyOf(atomFactory, "WM_PROTOCOLS") && (((int[])data).length > 0) && (((int[])data)[0] != atomKeyOf(atomFactory, "WM_DELETE_WINDOW"))));
    }

    public boolean isWindowList(IAtomTable atomFactory) {
        // Matches any 32-bit int[] payload whose type atom value is 33, whatever the property or
        // length.
        return (rawFormat == 32 && (data instanceof int[]) && typeAtom.value == 33);
    }

    /**
     * Every header field is carried over, but the length is recomputed from the new payload by
     * PropertyUtil, so dataLength describes the translated array and not the original.
     */
    public RawChangePropertyRequest copyForTranslation(Serializable translatedData) {
        return new RawChangePropertyRequest(clientIndex, sequenceNumber, mode, windowID, propertyAtom, typeAtom, rawFormat,
                PropertyUtil.getDataLength(translatedData), translatedData);
    }

    /**
     * Requires the exact same class. Data is compared by content through VariableFormatData, so
     * distinct but equal arrays still compare equal.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawChangePropertyRequest that = (RawChangePropertyRequest) o;

        if (rawFormat != that.rawFormat) return false;
        if (dataLength != that.dataLength) return false;
        if (mode != that.mode) return false;
        if (!propertyAtom.equals(that.propertyAtom)) return false;
        if (!typeAtom.equals(that.typeAtom)) return false;
        if (!windowID.equals(that.windowID)) return false;
        if (!VariableFormatData.equals(data,that.data)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, and hashes the payload through
        // VariableFormatData so the result agrees with the content comparison.
        int result = super.hashCode();
        result = 31 * result + (int)mode;
        result = 31 * result + windowID.hashCode();
        result = 31 * result + propertyAtom.hashCode();
        result = 31 * result + typeAtom.hashCode();
        result = 31 * result + rawFormat;
        result = 31 * result + dataLength;
        result = 31 * result + VariableFormatData.hashCode(data);
        return result;
    }
}
