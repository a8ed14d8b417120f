/*
 * Chooses how to show an X property's value in protocol debug output by mapping the property's
 * type atom, format and element array to a debugger object. build first converts the type atom to
 * the RXA server's numbering with convertToRXAServerAtomID and counts the array's elements for the
 * declared format. It then dispatches on the converted atom and checks each type's expected format
 * and element count. Mismatches become InconsistentPropertyDebugger reports through the three
 * report helpers, and anything unmatched falls through to UntypedPropertyDebugger. For
 * _XIM_PROTOCOL properties, createXimProtocolByteBuffer joins the context bytes with the property
 * bytes in the chosen byte order, and createRawXimProtocolObject parses the XIM header and body
 * from that buffer, looking up quark tables on the client ranges held in the ProtocolDebugContext.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug.properties;

import com.meldavex.rx.replay.aversion2.tracefile.clientrange.IClientRange;
import com.meldavex.rx.replay.aversion2.tracefile.clientrange.IQuarkRange;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.IQuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.raw.ILookupQuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.raw.IRawXimProtocol;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimCloseReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimCloseRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimCommitReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimConnectReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimConnectRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimCreateICReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimCreateICRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimDestroyICReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimDestroyICRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimDisconnectReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimDisconnectRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimEncodingNegotiationReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimEncodingNegotiationRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimForwardEventRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimGeometryRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimGetIcValuesReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimGetIcValuesRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimGetImValuesReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimGetImValuesRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimOpenReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimOpenRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimPreeditCaret;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimPreeditCaretReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimPreeditDone;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimPreeditDraw;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimPreeditStart;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimPreeditStartReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimPreeditState;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimQueryExtensionReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimQueryExtensionRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimRegisterTriggerKeys;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimResetICReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimResetICRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimSetEventMask;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimSetIcFocusRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimSetIcValuesReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimSetIcValuesRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimSetImValuesReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimSetImValuesRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimStatusDone;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimStatusDraw;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimStatusStart;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimStrConversionReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimStrConversionRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimSyncReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimSyncRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimTriggerNotifyReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimTriggerNotifyRequest;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimUnsetIcFocusRequest;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.IAtomTable;
import com.meldavex.rx.xserver.dix.XServerAtomFactory;
import com.meldavex.rx.xserver.dix.clipboard.IUnicodeConverter;
import com.meldavex.rx.xserver.dix.clipboard.UnicodeConverterFactory;
import com.meldavex.rx.xserver.dix.windowmgr.MWMHints;
import com.meldavex.rx.xserver.dix.windowmgr.MWMInfo;
import com.meldavex.rx.xserver.dix.windowmgr.MWMMessageOffset;
import com.meldavex.rx.xserver.dix.windowmgr.MotifDragAtoms;
import com.meldavex.rx.xserver.dix.windowmgr.MotifDragTargets;
import com.meldavex.rx.xserver.dix.windowmgr.WMHints;
import com.meldavex.rx.xserver.dix.windowmgr.WMProtocolsDeleteWindow;
import com.meldavex.rx.xserver.dix.windowmgr.WMSizeHints;
import com.meldavex.rx.xserver.dix.windowmgr.WMState;
import com.meldavex.rx.xserver.dix.windowmgr.settingsmgr.XSettingsProperty;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbRulesNamesProperty;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PropertyTypeDebugFactory {
    /**
     * Server-side atom table that convertToRXAServerAtomID uses to turn an atom name into a server
     * key; it is created once when the class loads and is shared by every call.
     */
    @NotNull private static final IAtomTable serverAtomFactory = XServerAtomFactory.create();

    /**
     * Returns a debugger for one property value; data is expected to be a byte[], short[] or int[]
     * matching rawFormat 8, 16 or 32. Null data skips the format check entirely: dataLength stays
     * 0, neither typed branch can match, and an UntypedPropertyDebugger is returned. debugContext
     * supplies the remote atom table, the property name, the client ranges and the extra bytes
     * used for _XIM_PROTOCOL.
     */
    @NotNull
    public static IPropertyTypeDebugger build(@NotNull ProtocolDebugContext debugContext, @NotNull RawATOM propertyType,
                                              int rawFormat, @Nullable Object data) {
        // This table is passed to every conversion below, because convertToRXAServerAtomID needs
        // the table that matches the atom IDs being converted, both the type atom and any atoms
        // read out of the data.
        IAtomTable atomFactory = debugContext.atomFactory;

        /*
            Convert the property atom to the corresponding RXA server atom. Note that it may not have a valid
            value, e.g. the original atom may not have a corresponding RXA server atom.
         */
        int serverAtomValue = convertToRXAServerAtomID(atomFactory, propertyType.value);

        // Counts elements, not bytes: an int[] of 9 entries gives 9 for format 32, and that count
        // is what the per-type length checks compare against.
        int dataLength = 0;

        // The cast follows the declared format, so a format 16 property whose data is an int[]
        // throws ClassCastException here.
        if (data != null) {
            switch (rawFormat) {
                case 8:
                    dataLength = ((byte[]) data).length;

                    break;
                case 16:
                    dataLength = ((short[]) data).length;

                    break;
                case 32:
                    dataLength = ((int[]) data).length;

                    break;
                // With data present, format 0 is accepted only when the type atom value is 0,
                // which gives a NullTypeDebugger; any other type with format 0 is reported as an
                // invalid format.
                case 0: /* Handle format 0 */
                    if (propertyType.value != 0) {
                        return new InvalidFormatDebugger();
                    }

                    return new NullTypeDebugger();
                // Formats other than 0, 8, 16 and 32 stop here, before any type is examined.
                default:
                    return new InvalidFormatDebugger();
            }
        }

        // Typed decoding needs a non-empty array and a type atom that has an RXA server
        // equivalent. A converted value of 0 means no match, and it sends the property to the
        // name-based checks in the else branch instead.
        if ((dataLength > 0) && (serverAtomValue > 0)) {
            switch (serverAtomValue) {
                case 4: /* ATOM */
                case 84: /* TARGETS */
                    return new AtomDebugger(data);
                case 6: /* CARDINAL */
                    // Only formats 8, 16 and 32 can reach this point with data, so one of these
                    // three element widths is chosen to match the array type.
                    switch (rawFormat) {
                        case 8:
                            return new CARD8Debugger(data);
                        case 16:
                            return new CARD16Debugger(data);
                        case 32:
                            return new CARD32Debugger(data);
                    }

                    break;
                case 24: /* RGB_COLOR_MAP */
                    // A 32-bit colormap value is accepted with 8 to 10 elements; for example, 10
                    // ints pass, while 11 ints are reported with their format and length.
                    if ((rawFormat == 32) && (dataLength >= 8) && (dataLength <= 10)) {
                        return new RGBColorMapDebugger(data);
                    }

                    return reportInconsistentFormatOrLength("RGB_COLOR_MAP", rawFormat, dataLength, data);
                case 35: /* WM_HINTS */
                    // WM_HINTS needs exactly nine 32-bit values; any other count or format, such
                    // as 8 ints or format 8, produces an inconsistency report that names both.
                    if ((rawFormat == 32) && (dataLength == 9)) {
                        return new WMHints(data);
                    }

                    return reportInconsistentFormatOrLength("WM_HINTS", rawFormat, dataLength, data);
                case 41: /* WM_SIZE_HINTS */
                    // Two element counts are accepted for size hints, 15 or 18, and both must be
                    // in format 32.
                    if ((rawFormat == 32) && ((dataLength == 15) || (dataLength == 18))) {
                        return new WMSizeHints(data);
                    }

                    return reportInconsistentFormatOrLength("WM_SIZE_HINTS", rawFormat, dataLength, data);
                case 38: /* WM_ICON_SIZE */
                    if ((rawFormat == 32) && (dataLength == 6)) {
                        return new WMIconSizeDebugger(data);
                    }

                    return reportInconsistentFormatOrLength("WM_ICON_SIZE", rawFormat, dataLength, data);
                case 86: /* WM_STATE */
                    // WM_STATE takes one or two 32-bit values; three or more are reported with the
                    // format and length.
                    if ((rawFormat == 32) && (dataLength > 0) && (dataLength <= 2)) {
                        return new WMState(data);
                    }

                    return reportInconsistentFormatOrLength("WM_STATE", rawFormat, dataLength, data);
                case 33: /* WINDOW */
                    // Only the format is checked for WINDOW, so any positive count of 32-bit
                    // window IDs is accepted.
                    if (rawFormat == 32) {
                        return new WindowDebugger(data);
                    }

                    return reportInconsistentFormat("WINDOW", rawFormat, dataLength, data);
                case 96: /* WM_PROTOCOLS */
                    if (rawFormat == 32) {
                        // Only the first atom in the list is converted and examined; when it maps
                        // to WM_DELETE_WINDOW, the whole array goes to WMProtocolsDeleteWindow.
                        int messageTypeID = convertToRXAServerAtomID(atomFactory, ((int[]) data)[0]);

                        switch (messageTypeID) {
                            case 95: /* WM_DELETE_WINDOW */
                                return new WMProtocolsDeleteWindow(data);
                        }
                    }

                    // A WM_PROTOCOLS list whose first entry is not WM_DELETE_WINDOW, or whose
                    // format is not 32, is shown as a plain atom list.
                    return new AtomDebugger(data);
                case 163: /* _XIM_PROTOCOL */
                    if ((rawFormat == 32) || (rawFormat == 8)) {
                        try {
                            ByteOrder order;

                            // Byte order comes from the packet's client range, unless a separate
                            // data client range exists and is not the XIM server; in that case the
                            // data range's order is used.
                            if (debugContext.dataClientRange == null) {
                                order = debugContext.clientRange.getByteOrder();
                            } else if (debugContext.dataClientRange.isXimServer()) {
                                order = debugContext.clientRange.getByteOrder();
                            } else {
                                order = debugContext.dataClientRange.getByteOrder();
                            }

                            // Format 8 appends the property bytes after the context bytes, while
                            // format 32 appends nothing, so its buffer holds only the context
                            // bytes. For example, 4 context bytes and a 16-byte property give a
                            // 20-byte buffer with the context first.
                            XByteBuffer buffer = createXimProtocolByteBuffer(debugContext.byteData, order,
                                    ((rawFormat == 8) ? (byte[]) data : EMPTY_BYTES));
                            // Header problems surface as XIMProtocolException and are caught
                            // below, while a body that runs past the buffer end leaves raw null
                            // rather than throwing, and that null is passed on to the debugger.
                            IRawXimProtocol raw = createRawXimProtocolObject(buffer, debugContext);

                            // Format 8 data is shown alongside the parsed object; format 32 data
                            // goes to XimIndirectProtocolDebugger together with the object parsed
                            // from the context bytes alone.
                            if (rawFormat == 8) {
                                return new XimProtocolDebugger(rawFormat, dataLength, data, raw);
                            }

                            if (rawFormat == 32) {
                                return new XimIndirectProtocolDebugger(data, raw);
                            }
                        } catch (NullPointerException e) {
                            // A NullPointerException raised while choosing the byte order or
                            // parsing is reported with its text instead of propagating out of
                            // build.
                            return reportInconsistencyMessage(e.toString(), rawFormat, dataLength, data);
                        } catch (XIMProtocolException e) {
                            return reportInconsistencyMessage(e.toString(), rawFormat, dataLength, data);
                        }
                    }

                    // Reached for formats other than 8 and 32.
                    return reportInconsistentFormat("_XIM_PROTOCOL", rawFormat, dataLength, data);
                case 164: /* _XIM_XCONNECT */
                    // _XIM_XCONNECT is passed on with no format or length check.
                    return new XimXConnectDebugger(rawFormat, dataLength, data);
                case 89: /* _MOTIF_WM_INFO */
                    if ((rawFormat == 32) && (dataLength == 2)) {
                        return new MWMInfo(data);
                    }

                    return reportInconsistentFormatOrLength("_MOTIF_WM_INFO", rawFormat, dataLength, data);
                case 90: /* _MOTIF_WM_HINTS */
                    if ((rawFormat == 32) && (dataLength == 5)) {
                        return new MWMHints(data);
                    }

                    return reportInconsistentFormatOrLength("_MOTIF_WM_HINTS", rawFormat, dataLength, data);
                case 92: /* _MOTIF_WM_MESSAGES */
                    if (rawFormat == 32) {
                        // As with WM_PROTOCOLS, only the first atom decides; unlike it, a
                        // non-matching list breaks out to the untyped debugger rather than to an
                        // atom list.
                        int messageTypeID = convertToRXAServerAtomID(atomFactory, ((int[]) data)[0]);

                        switch (messageTypeID) {
                            case 167: /* _MOTIF_WM_OFFSET */
                                return new MWMMessageOffset(data);
                        }
                    }

                    break;
                default:
                    // Handle special cases that do not have their own Atom entry
                    if (debugContext.propertyName != null) {
                        // The property name, not its type, identifies _XKB_RULES_NAMES, so this
                        // check applies to any type atom that reaches the default branch.
                        Atom atom = atomFactory.getAtom(debugContext.propertyName.value);

                        if ((atom != null) && (atom.getValue().equals("_XKB_RULES_NAMES"))) {
                            // With a non-empty array, only format 8 data can be a byte[] here, so
                            // other formats are reported as invalid.
                            if (data instanceof byte[]) {
                                return new XkbRulesNamesProperty((byte[]) data, serverAtomValue);
                            }

                            return reportInconsistentFormat(atom.getValue(), rawFormat, dataLength, data);
                        }
                    }

                    // If this property is represented in string format, then decode it
                    if (data instanceof byte[]) {
                        // When the factory returns a converter for this type, the bytes are
                        // decoded as text; a null result falls through to the untyped debugger.
                        IUnicodeConverter unicodeConverter = UnicodeConverterFactory.getConverter(serverAtomValue);

                        if (unicodeConverter != null) {
                            return new StringDebugger(unicodeConverter, data);
                        }
                    }

                    break;
            }
        } else {
            // Here either the array is empty or the type has no RXA server atom. Non-empty values
            // are matched by the remote atom's name, looked up with the unconverted type value.
            if (dataLength > 0) {
                Atom atom = atomFactory.getAtom(propertyType.value);

                /*
                    Special handling for properties that have values with their own atoms, which are not part of the core
                    predefined atoms.

                    Note: Some of these are string values.
                 */
                if (atom != null) {
                    // Each of these three types is accepted only in format 8, where data is a
                    // byte[].
                    if (atom.getValue().equals("_MOTIF_DRAG_ATOMS")) {
                        if (rawFormat == 8) {
                            return new MotifDragAtoms((byte[]) data);
                        }

                        return reportInconsistentFormat("_MOTIF_DRAG_ATOMS", rawFormat, dataLength, data);
                    } else if (atom.getValue().equals("_MOTIF_DRAG_TARGETS")) {
                        if (rawFormat == 8) {
                            return new MotifDragTargets((byte[]) data);
                        }

                        return reportInconsistentFormat("_MOTIF_DRAG_TARGETS", rawFormat, dataLength, data);
                    } else if (atom.getValue().equals("_XSETTINGS_SETTINGS")) {
                        if (rawFormat == 8) {
                            return new XSettingsProperty((byte[]) data);
                        }

                        return reportInconsistentFormat("_XSETTINGS_SETTINGS", rawFormat, dataLength, data);
                    }
                }
            }
        }

        // Fallback for null or empty data, for unmatched types, and for typed cases that broke out
        // of the switch.
        return new UntypedPropertyDebugger(rawFormat, dataLength, data);
    }

    /**
     * Given an atom ID that corresponds to a property, using the atom factory passed, convert that atom ID to a
     * corresponding atom ID that can be used with the RXA server. If there is no corresponding match on the RXA
     * server, the atom ID is returned as {@code 0}. If the atom ID is already a predefined atom, then the
     * atom ID passed in is simply returned.
     * 
     * @param remoteAtomFactory The factory used for the initial lookup of the atom ID. This factory must be for the
     *             client (or server) that corresponds to the atom ID.
     * @param remoteServerAtomID The atom ID that needs to be converted.
     * @return The converted atom ID to the RXA server, if a corresponding match exists; otherwise, it will be
     *             {@code 0}.
     */
    public static int convertToRXAServerAtomID(@NotNull IAtomTable remoteAtomFactory, int remoteServerAtomID) {
        // Stays 0 when the remote atom is unknown or when the server table has no atom of the same
        // name.
        int rxaAtomID = 0;

        // Atoms up to 68 are the predefined core atoms
        if (remoteServerAtomID <= 68) {
            // Any value up to 68, including 0 and negative values, is returned unchanged without a
            // table lookup.
            rxaAtomID = remoteServerAtomID;
        } else {
            // Above 68, the ID is resolved to its name in the remote table and that name is looked
            // up in the server table. For example, remote ID 300 named _MOTIF_WM_HINTS becomes the
            // server key for that name, or 0 if the server table does not hold it.
            Atom atom = remoteAtomFactory.getAtom(remoteServerAtomID);

            if (atom != null) {
                Atom serverAtom = serverAtomFactory.getAtomByValue(atom.getValue());

                if (serverAtom != null) {
                    rxaAtomID = serverAtom.getKey();
                }
            }
        }

        return rxaAtomID;
    }

    /**
     * Builds a read buffer from the context bytes followed by cmBytes. When one side is null, the
     * other array is wrapped directly without copying; when both are present, they are copied into
     * a new array of the combined length. build passes EMPTY_BYTES rather than null for format 32,
     * so a null context still leaves a non-null array to wrap.
     */
    @NotNull
    public static XByteBuffer createXimProtocolByteBuffer(@Nullable byte[] contextBytes, ByteOrder contextByteOrder,
        @Nullable byte[] cmBytes) {
        byte[] byteData;

        if (contextBytes == null) {
            byteData = cmBytes;
        } else if (cmBytes == null) {
            byteData = contextBytes;
        } else {
            // Context bytes go first so the XIM header is read from their start; with 12 context
            // bytes and 8 cmBytes, the cmBytes occupy indices 12 to 19.
            byteData = new byte[contextBytes.length + cmBytes.length];

            System.arraycopy(contextBytes, 0, byteData, 0, contextBytes.length);
            System.arraycopy(cmBytes, 0, byteData, contextBytes.length, cmBytes.length);
        }

        // The wrapped buffer starts at position 0 and spans the whole array, so reads begin at the
        // first context byte.
        XByteBuffer result = new XByteBuffer(ByteBuffer.wrap(byteData));

        // The order must be set before any multi-byte read; ByteBuffer.wrap starts big-endian, so
        // without this line little-endian data would be read with swapped bytes.
        result.getBuffer().order(contextByteOrder);

        return result;
    }

    /**
     * Parses one XIM message whose first four bytes are the major opcode, the minor opcode and a
     * 16-bit length. Throws XIMProtocolException for an empty buffer, an unknown or invalid major
     * opcode, or a missing client range. A read that runs past the end is caught, its stack trace
     * is printed, and null is returned; otherwise the result comes from the reader chosen by the
     * major opcode.
     */
    @Nullable
    public static IRawXimProtocol createRawXimProtocolObject(@NotNull XByteBuffer buffer,
                                                             @NotNull ProtocolDebugContext debugContext)
                                                                 throws XIMProtocolException {
        // This happens, for example, for a format 32 property when the context holds no bytes.
        if (buffer.capacity() == 0) {
            throw new XIMProtocolException("XIM_PROTOCOL with no protocol data");
        }

        /*
            The operation code and length needs to be confirmed, so that the following reads have some confidence.
         */
        int rawMajor = buffer.getCARD8();
        // A null result, or a constant whose isValid is false, rejects the message before any more
        // of it is read.
        XimOpCode ximMajor = Enumerations.verifyEnum(XimOpCode.class, rawMajor);

        if ((ximMajor == null) || !ximMajor.isValid()) {
            throw new XIMProtocolException("XIM_PROTOCOL OpCode is invalid: " + rawMajor);
        }

        // Checked up front because both quark-table lookups below read clientRange, and they only
        // run later from inside the readers.
        if (debugContext.clientRange == null) {
            throw new XIMProtocolException("Client range data is not available in the ProtocolDebugContext object");
        }

        IRawXimProtocol raw = null;

        /*
            Note that these read() methods can throw exceptions. However, those will be handled below
         */
        try {
            // The minor opcode and length are read only to move past the header, so each reader
            // starts at the first body byte, offset 4.
            buffer.getCARD8(); /* Minor OpCode */
            buffer.getCARD16(); /* Length */

            // Supplies input-method quark tables; only the SET_IM_VALUES request and GET_IM_VALUES
            // reply readers receive it. The range is taken from the context each time a lookup
            // runs.
            ILookupQuarkTable imlqt = new ILookupQuarkTable() {
                @Override
                public IQuarkTable lookupQuarkTable(int inputMethodID) {
                    IClientRange range = debugContext.clientRange;

                    /* Quark tables are looked up on the XIM server's range. */
                    if (range.isXimClient()) {
                        range = range.getXimServer();
                    }

                    return range.getQuarkRange(inputMethodID, debugContext.packetOffset).getImTable();
                }
            };

            // Resolves the range the same way as the IM lookup but returns the IC table; it is
            // given to the CREATE_IC, SET_IC_VALUES and GET_IC_VALUES_REPLY readers.
            ILookupQuarkTable iclqt = new ILookupQuarkTable() {
                @Override
                public IQuarkTable lookupQuarkTable(int inputMethodID) {
                    IClientRange range = debugContext.clientRange;

                    /* Quark tables are looked up on the XIM server's range. */
                    if (range.isXimClient()) {
                        range = range.getXimServer();
                    }

                    IQuarkRange quarkRange = range.getQuarkRange(inputMethodID, debugContext.packetOffset);

                    return quarkRange.getIcTable();
                }
            };

            // Each opcode maps to one raw reader; only the values readers receive a quark lookup,
            // and XIM_COMMIT is read with RawXimCommitReply.
            switch (ximMajor) {
                case XIM_CONNECT:
                    raw = RawXimConnectRequest.read(buffer);
                    break;
                case XIM_CONNECT_REPLY:
                    raw = RawXimConnectReply.read(buffer);
                    break;
                case XIM_DISCONNECT:
                    raw = RawXimDisconnectRequest.read(buffer);
                    break;
                case XIM_DISCONNECT_REPLY:
                    raw = RawXimDisconnectReply.read(buffer);
                    break;
                case XIM_OPEN:
                    raw = RawXimOpenRequest.read(buffer);
                    break;
                case XIM_OPEN_REPLY:
                    raw = RawXimOpenReply.read(buffer);
                    break;
                case XIM_CLOSE:
                    raw = RawXimCloseRequest.read(buffer);
                    break;
                case XIM_CLOSE_REPLY:
                    raw = RawXimCloseReply.read(buffer);
                    break;
                case XIM_REGISTER_TRIGGERKEYS:
                    raw = RawXimRegisterTriggerKeys.read(buffer);
                    break;
                case XIM_TRIGGER_NOTIFY:
                    raw = RawXimTriggerNotifyRequest.read(buffer);
                    break;
                case XIM_TRIGGER_NOTIFY_REPLY:
                    raw = RawXimTriggerNotifyReply.read(buffer);
                    break;
                case XIM_SET_EVENT_MASK:
                    raw = RawXimSetEventMask.read(buffer);
                    break;
                case XIM_ENCODING_NEGOTIATION:
                    raw = RawXimEncodingNegotiationRequest.read(buffer);
                    break;
                case XIM_ENCODING_NEGOTIATION_REPLY:
                    raw = RawXimEncodingNegotiationReply.read(buffer);
                    break;
                case XIM_QUERY_EXTENSION:
                    raw = RawXimQueryExtensionRequest.read(buffer);
                    break;
                case XIM_QUERY_EXTENSION_REPLY:
                    raw = RawXimQueryExtensionReply.read(buffer);
                    break;
                case XIM_SET_IM_VALUES:
                    raw = RawXimSetImValuesRequest.read(buffer, imlqt);
                    break;
                case XIM_SET_IM_VALUES_REPLY:
                    raw = RawXimSetImValuesReply.read(buffer);
                    break;
                case XIM_GET_IM_VALUES:
                    raw = RawXimGetImValuesRequest.read(buffer);
                    break;
                case XIM_GET_IM_VALUES_REPLY:
                    raw = RawXimGetImValuesReply.read(buffer, imlqt);
                    break;
                case XIM_CREATE_IC:
                    raw = RawXimCreateICRequest.read(buffer, iclqt);
                    break;
                case XIM_CREATE_IC_REPLY:
                    raw = RawXimCreateICReply.read(buffer);
                    break;
                case XIM_DESTROY_IC:
                    raw = RawXimDestroyICRequest.read(buffer);
                    break;
                case XIM_DESTROY_IC_REPLY:
                    raw = RawXimDestroyICReply.read(buffer);
                    break;
                case XIM_SET_IC_VALUES:
                    raw = RawXimSetIcValuesRequest.read(buffer, iclqt);
                    break;
                case XIM_SET_IC_VALUES_REPLY:
                    raw = RawXimSetIcValuesReply.read(buffer);
                    break;
                case XIM_GET_IC_VALUES:
                    raw = RawXimGetIcValuesRequest.read(buffer);
                    break;
                case XIM_GET_IC_VALUES_REPLY:
                    raw = RawXimGetIcValuesReply.read(buffer, iclqt);
                    break;
                case XIM_SET_IC_FOCUS:
                    raw = RawXimSetIcFocusRequest.read(buffer);
                    break;
                case XIM_UNSET_IC_FOCUS:
                    raw = RawXimUnsetIcFocusRequest.read(buffer);
                    break;
                case XIM_FORWARD_EVENT:
                    raw = RawXimForwardEventRequest.read(buffer);
                    break;
                case XIM_SYNC:
                    raw = RawXimSyncRequest.read(buffer);
                    break;
                case XIM_SYNC_REPLY:
                    raw = RawXimSyncReply.read(buffer);
                    break;
                case XIM_COMMIT:
                    raw = RawXimCommitReply.read(buffer);
                    break;
                case XIM_RESET_IC:
                    raw = RawXimResetICRequest.read(buffer);
                    break;
                case XIM_RESET_IC_REPLY:
                    raw = RawXimResetICReply.read(buffer);
                    break;
                case XIM_GEOMETRY:
                    raw = RawXimGeometryRequest.read(buffer);
                    break;
                case XIM_STR_CONVERSION:
                    raw = RawXimStrConversionRequest.read(buffer);
                    break;
                case XIM_STR_CONVERSION_REPLY:
                    raw = RawXimStrConversionReply.read(buffer);
                    break;
                case XIM_PREEDIT_START:
                    raw = RawXimPreeditStart.read(buffer);
                    break;
                case XIM_PREEDIT_START_REPLY:
                    raw = RawXimPreeditStartReply.read(buffer);
                    break;
                case XIM_PREEDITSTATE:
                    raw = RawXimPreeditState.read(buffer);
                    break;
                case XIM_PREEDIT_DRAW:
                    raw = RawXimPreeditDraw.read(buffer);
                    break;
                case XIM_PREEDIT_CARET:
                    raw = RawXimPreeditCaret.read(buffer);
                    break;
                case XIM_PREEDIT_CARET_REPLY:
                    raw = RawXimPreeditCaretReply.read(buffer);
                    break;
                case XIM_PREEDIT_DONE:
                    raw = RawXimPreeditDone.read(buffer);
                    break;
                case XIM_STATUS_START:
                    raw = RawXimStatusStart.read(buffer);
                    break;
                case XIM_STATUS_DRAW:
                    raw = RawXimStatusDraw.read(buffer);
                    break;
                case XIM_STATUS_DONE:
                    raw = RawXimStatusDone.read(buffer);
                    break;
                default:
                    // Valid opcodes with no reader above still get a non-null object that carries
                    // the opcode.
                    raw = createDefaultXimProtocolObject(ximMajor);

                    break;
            }
        } catch (IndexOutOfBoundsException | BufferUnderflowException ignore) {
            /* Ignore the exception, but do print out the stack trace */
            ignore.printStackTrace();
        }

        // Null only when a reader ran past the end of the buffer, because raw is assigned only
        // after a read completes.
        return raw;
    }

    /**
     * Wraps the opcode in an anonymous IRawXimProtocol, so the caller can still show which message
     * was seen.
     */
    @NotNull
    private static IRawXimProtocol createDefaultXimProtocolObject(@NotNull XimOpCode ximMajor) {
        return new IRawXimProtocol() {
            @NotNull
            @Override
            public XimOpCode getOpCode() {
                return ximMajor;
            }

            @Override
            public void debug(@NotNull ProtocolDebugBuilder builder) {
                builder.description("TODO", "Add raw protocol class, then update PropertyTypeDebugFactory");
            }
        };
    }

    /**
     * Builds the report with the original format, length and data, and appends a fixed suffix to
     * the message; for example, "format 16 is invalid for WINDOW data" becomes "format 16 is
     * invalid for WINDOW data; using an untyped property debugger".
     */
    private static InconsistentPropertyDebugger reportInconsistencyMessage(String message, int format, int dataLength,
                                                                           Object data) {
        return new InconsistentPropertyDebugger(format, dataLength, data, message +
                "; using an untyped property debugger");
    }

    /**
     * Used where only the format is checked, so the message names the format and the type but not
     * the length.
     */
    private static InconsistentPropertyDebugger reportInconsistentFormat(String atomName, int format, int dataLength,
                                                                         Object data) {
        return reportInconsistencyMessage(String.format("format %d is invalid for %s data", format, atomName),
                                          format, dataLength, data);
    }

    /**
     * Used where both format and element count are checked; WM_HINTS with format 32 and 8 elements
     * yields "format 32 and length 8 is invalid for WM_HINTS data".
     */
    private static InconsistentPropertyDebugger reportInconsistentFormatOrLength(String atomName, int format,
                                                                                 int dataLength, Object data) {
        return reportInconsistencyMessage(
            String.format("format %d and length %d is invalid for %s data", format, dataLength, atomName), format,
            dataLength, data);
    }

    /**
     * Every member is static, so the class is never instantiated.
     */
    private PropertyTypeDebugFactory() { }

    /**
     * An empty array used in place of the property bytes when the XIM protocol data is not held in the property
     * itself.
     */
    @NotNull private static final byte[] EMPTY_BYTES = new byte[0];
}
