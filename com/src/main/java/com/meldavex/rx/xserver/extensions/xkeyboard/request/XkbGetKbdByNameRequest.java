/*
 * Answers an XKB GetKbdByName request by building a GetMap, GetCompatMap, GetIndicatorMap,
 * GetGeometry and GetNames reply object for each part the client wants, then packing their inner
 * data into one reply. runRequest drives the sections in a fixed order. Each section measures its
 * reply through a reply envelope to get a length in 4-byte units and keeps only the inner map or
 * names data. Wanted bits that produced a section accumulate in a reported mask, while the need
 * bits plus any geometry bits form the found mask. The final reply pairs each present section with
 * a sub-header holding that length, the device ID and the sequence number.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.request;

import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xkeyboard.XkbGetCompatMapReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xkeyboard.XkbGetGeometryReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xkeyboard.XkbGetIndicatorMapReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xkeyboard.XkbGetMapReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.xkeyboard.XkbGetNamesReplyEnvelope;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawReplyHeader;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofGBNDetail;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofGroup;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofMapPart;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofNameDetail;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawV_MOD_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawXKBSymInterpret;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBCompatMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBConstants;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBGeometryMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBIndicator;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBIndicatorMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyAlias;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyName;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBNames;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetCompatMapReply;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetGeometryReply;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetIndicatorMapReply;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetKbdByNameReply;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetMapReply;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetNamesReply;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetKbdByNameRequest;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetMapRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.XkbEvdevKeycodes;
import com.meldavex.rx.xserver.extensions.xkeyboard.XkbPc105Geometry;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbGetByNameDetail;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbGroup;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbMapPart;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbNameDetail;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public class XkbGetKbdByNameRequest extends XkbExtensionRequest<RawXkbGetKbdByNameRequest>
{
    /**
     * Raw need mask, copied once in the constructor. It is used only as the starting value of the
     * found mask.
     */
    private final int need;
    /**
     * Raw want mask, copied once in the constructor. Every section of runRequest tests its own
     * bits against it.
     */
    private final int want;

    public XkbGetKbdByNameRequest(final Client client, @NotNull final RawXkbGetKbdByNameRequest rawRequest)
    {
        super(client, rawRequest);
        this.need = rawRequest.need.value;
        this.want = rawRequest.want.value;
    }

    /**
     * Sections run in order, and each one is skipped entirely when its want bits are clear,
     * leaving its data null and its length 0. Geometry must run before names, because the geometry
     * atom is only set there and names adds GeometryName only when that atom is non-null.
     */
    @Override
    public void runRequest()
            throws ErrorException
    {
        validateNegotiatedVersion(1, 0);
        byte deviceID = getDeviceID(raw.deviceSpec);
        // The keycode range is fixed. It is used both to size the key names and as the min/max
        // keycodes of the final reply when keycode data is reported.
        RawKEYCODE minKeyCode = new RawKEYCODE((byte) 8);
        RawKEYCODE maxKeyCode = new RawKEYCODE((byte) 255);
        // Groups 1 and 2 only; this mask feeds both the compat map and the names, where it yields
        // two group-name entries.
        RawSETofGroup groupMask = new RawSETofGroup(Enumerations.mask(XkbGroup.Group1, XkbGroup.Group2));

        // found starts from the client's need bits and later gains only the geometry bits;
        // reported starts empty and gains each section's wanted bits.
        int found = need;
        int reported = 0;

        XKBMap symbolMap = null;
        int getMapLength = 0;

        // Picks out the wanted bits among Types, ClientSymbols and ServerSymbols; any of them
        // triggers a single GetMap build covering all three.
        int getMapDetails = want & Enumerations.mask(
                XkbGetByNameDetail.Types, XkbGetByNameDetail.ClientSymbols, XkbGetByNameDetail.ServerSymbols);

        if(getMapDetails != 0)
        {
            // Construct the GetMap reply, using the given details
            reported |= getMapDetails;
            RawXkbGetMapReply reply = constructGetMapReply(getMapDetails);
            symbolMap = reply.map;
            // The envelope is built only to measure the reply. Its length goes into the
            // sub-header, and only reply.map is kept.
            getMapLength = getReplyLength(new XkbGetMapReplyEnvelope(reply, 0));
        }

        int getCompatMapLength = 0;
        XKBCompatMap compatMap = null;
        // The compat map is built whenever its bit is wanted, using groups 1 and 2.
        if((want & Enumerations.mask(XkbGetByNameDetail.CompatibilityMap)) != 0)
        {
            reported |= Enumerations.mask(XkbGetByNameDetail.CompatibilityMap);

            // TODO : What state do we return?
            RawXkbGetCompatMapReply reply = constructCompatMap(deviceID, groupMask);
            compatMap = reply.compatMap;
            getCompatMapLength = getReplyLength(new XkbGetCompatMapReplyEnvelope(reply, 0));
        }

        // Stays 0 throughout, so the indicator map and the names both carry zero indicators.
        int indicatorMask = 0;
        int getIndicatorMapLength = 0;
        XKBIndicatorMap indicatorMap = null;
        if((want & Enumerations.mask(XkbGetByNameDetail.IndicatorMaps)) != 0)
        {
            reported |= Enumerations.mask(XkbGetByNameDetail.IndicatorMaps);
            // TODO : What state do we return?
            RawXkbGetIndicatorMapReply reply = constructIndicatorMap(deviceID, indicatorMask);
            indicatorMap = reply.indicatorMap;
            getIndicatorMapLength = getReplyLength(new XkbGetIndicatorMapReplyEnvelope(reply, 0));
        }

        // Remains null unless geometry is wanted; the names section reads it later.
        RawATOM geometryName = null;
        int getGeometryLength = 0;
        XKBGeometryMap geometryMap = null;
        if((want & Enumerations.mask(XkbGetByNameDetail.Geometry)) != 0)
        {
            // Unlike other sections, geometry sets its bit in found as well as reported.
            reported |= (want & Enumerations.mask(XkbGetByNameDetail.Geometry));
            found |= (want & Enumerations.mask(XkbGetByNameDetail.Geometry));

            // TODO : Abstract out into generic (non-request) function for lookup
            XkbPc105Geometry pc105Geometry = new XkbPc105Geometry(client);
            // The server atom for this fixed name is both looked up against the built-in 105-key
            // geometry and reused as the geometry name in the names section.
            geometryName = new RawATOM(getServerAtom("synthetic 105-key"));
            geometryMap = pc105Geometry.getGeometry(geometryName);

            // This reply exists only to measure length; the geometryMap itself goes into the final
            // reply.
            RawXkbGetGeometryReply reply = new RawXkbGetGeometryReply(getClientIndex(), getSequenceNumber(), deviceID, geometryMap);
            getGeometryLength = getReplyLength(new XkbGetGeometryReplyEnvelope(reply, 0));
        }

        int getNamesLength = 0;
        XKBNames names = null;
        // Runs when either KeyNames or OtherNames is wanted; each bit is passed separately so the
        // names builder fills only the requested parts.
        if((want & Enumerations.mask(XkbGetByNameDetail.KeyNames, XkbGetByNameDetail.OtherNames)) != 0)
        {
            reported |= (want & Enumerations.mask(XkbGetByNameDetail.KeyNames, XkbGetByNameDetail.OtherNames));
            RawXkbGetNamesReply reply = constructNamesMap(
                    client, getSequenceNumber(), deviceID,
                    minKeyCode, maxKeyCode, geometryName, groupMask, indicatorMask,
                    (want & Enumerations.mask(XkbGetByNameDetail.KeyNames)) != 0,
                    (want & Enumerations.mask(XkbGetByNameDetail.OtherNames)) != 0);
            names = reply.names;
            getNamesLength = getReplyLength(new XkbGetNamesReplyEnvelope(reply, 0));
        }

        // Min/max keycodes are reported only when key names or client/server symbols were built; a
        // request for Types alone gets emptyCode for both.
        boolean isReportingKeycodeData = (reported & Enumerations.mask(XkbGetByNameDetail.KeyNames, XkbGetByNameDetail.ClientSymbols, XkbGetByNameDetail.ServerSymbols)) != 0;

        // Each section header is created only when that section's data is non-null, so header and
        // data are always both present or both null.
        RawXkbGetKbdByNameReply reply =
                new RawXkbGetKbdByNameReply(getClientIndex(), getSequenceNumber(),
                                            deviceID,
                                            (isReportingKeycodeData ? minKeyCode : XKBConstants.emptyCode),
                                            (isReportingKeycodeData ? maxKeyCode : XKBConstants.emptyCode),
                                            XBoolean.False.ordinal(), // TODO : loadedCompat
                                            XBoolean.False.ordinal(), // TODO : loadedIndicator
                                            new RawSETofGBNDetail(found),
                                            new RawSETofGBNDetail(reported),
                                            symbolMap != null ? getHeaderWithLength(getMapLength, deviceID) : null,
                                            symbolMap,
                                            compatMap != null ? getHeaderWithLength(getCompatMapLength, deviceID) : null,
                                            compatMap,
                                            indicatorMap != null ? getHeaderWithLength(getIndicatorMapLength, deviceID) : null,
                                            indicatorMap,
                                            names != null ? getHeaderWithLength(getNamesLength, deviceID) : null,
                                            names,
                                            geometryMap != null ? getHeaderWithLength(getGeometryLength, deviceID) : null,
                                            geometryMap);

        sendReply(reply);
    }

    /**
     * Strips the 32-byte fixed reply header and converts the remaining bytes to 4-byte units; e.g.
     * an envelope of 72 bytes gives (72 - 32) >> 2 = 10.
     */
    protected int getReplyLength(final XReplyEnvelope envelope)
    {
        // TODO, would there be an easier way to calc the length?
        return (envelope.getSize() - 32) >> 2;
    }

    /**
     * Builds a sub-reply header with the Reply code, the device ID, the low 16 bits of the
     * sequence number (0x12345 becomes 0x2345) and the given length in 4-byte units.
     */
    private RawReplyHeader getHeaderWithLength(final int replyLength, final byte deviceID)
    {
        return new RawReplyHeader(
                (byte) EventCode.Reply.ordinal(),
                deviceID,
                (Mask.SHORT_MASK & ((int) sequenceNumber)),
                replyLength);
    }

    /**
     * Translates GetByName detail bits into GetMap map parts and then reuses XkbGetMapRequest to
     * build the reply, so map data comes from one place. Because the parts go into an EnumSet,
     * KeyTypes requested by both Types and ClientSymbols appears once. Any ErrorException from
     * constructReply propagates and aborts the whole request.
     */
    @NotNull
    private RawXkbGetMapReply constructGetMapReply(final int gbnDetails)
            throws ErrorException
    {
        // We pull the data we need into an out of the GetMap handler, in order
        // to not duplicate code.  Generate the GetMap request based on the GBND
        // specs.

        // Get EnumSet of all bits in gbnDetails mask
        EnumSet<XkbMapPart> fullMask = EnumSet.noneOf(XkbMapPart.class);
        // Detail values other than the three handled cases fall through the switch without adding
        // parts; the caller only passes those three bits.
        for (XkbGetByNameDetail detail : Enumerations.toEnumSet(XkbGetByNameDetail.class, gbnDetails))
        {
            switch(detail)
            {
                case Types:
                    // Add Types
                    fullMask.add(XkbMapPart.KeyTypes);
                    break;

                case ClientSymbols:
                    // Add ClientSymbols
                    fullMask.addAll(EnumSet.of(XkbMapPart.KeyTypes, XkbMapPart.KeySyms, XkbMapPart.ModifierMap));
                    break;

                case ServerSymbols:
                    // Add ServerSymbols
                    fullMask.addAll(EnumSet.of(
                            XkbMapPart.KeyBehaviors,
                            XkbMapPart.KeyActions,
                            XkbMapPart.ExplicitComponents,
                            XkbMapPart.VirtualMods,
                            XkbMapPart.VirtualModMap));
                    break;
            }
        }

        // The part set is passed as the full mask and the partial mask is 0, so every first/count
        // pair is zero and the GetMap handler is asked for whole components.
        RawXkbGetMapRequest rawGetMap = new RawXkbGetMapRequest(
                client.getClientIndex(),
                getSequenceNumber(),
                raw.deviceSpec,
                new RawSETofMapPart((short) Enumerations.mask(fullMask)), // full
                new RawSETofMapPart((short) 0),             // partial
                0,                                          // firstType
                0,                                          // nTypes
                new RawKEYCODE((byte) 0),                   // firstKeySym
                0,                                          // nKeySyms
                new RawKEYCODE((byte) 0),                   // firstKeyAction
                0,                                          // nKeyActions
                new RawKEYCODE((byte) 0),                   // firstKeyBehavior
                0,                                          // nKeyBehaviors
                new RawV_MOD_MASK(0),                       // virtualMods
                new RawKEYCODE((byte) 0),                   // firstKeyExplicit
                0,                                          // nKeyExplicit
                new RawKEYCODE((byte) 0),                   // firstModMapKey
                0,                                          // nModMapKeys
                new RawKEYCODE((byte) 0),                   // firstVModMapKey
                0);                                         // nVModMapKeys

        // TODO : Do we need to rebuild all of this data or resend each type?
        XkbGetMapRequest getMapRequest = new XkbGetMapRequest(client, rawGetMap);
        // The built request shares this request's client and sequence number, so the nested reply
        // carries the same sequence number.
        return getMapRequest.constructReply();
    }

    /**
     * Builds a names reply from built-in data. The which mask holds KeyNames and KeyAliases (plus
     * GeometryName when an atom is given) for key names. OtherNames adds every detail except
     * KeyNames, KeyAliases and RadioGroupNames. Arrays and atoms for parts not requested stay
     * null, and their counts become 0 when the XKBNames object is built.
     */
    public static RawXkbGetNamesReply constructNamesMap(
            final Client client,
            final long sequenceNumber,
            final byte deviceNum,
            final RawKEYCODE minKeyCode,
            final RawKEYCODE maxKeyCode,
            final RawATOM geometryName,
            final RawSETofGroup groupMask,
            final int indicatorMask,
            final boolean wantKeyNames,
            final boolean wantOtherNames)
    {
        EnumSet<XkbNameDetail> which = EnumSet.noneOf(XkbNameDetail.class);

        /***********************************************************************
         * Data required for KeyNames
         **********************************************************************/

        int keycodeCount = maxKeyCode.getValue()-minKeyCode.getValue()+1;
        XKBKeyName[] keyNames = null;
        XKBKeyAlias[] keyAliases = null;
        if(wantKeyNames)
        {
            which.add(XkbNameDetail.KeyNames);
            which.add(XkbNameDetail.KeyAliases);

            if(geometryName != null)
            {
                which.add(XkbNameDetail.GeometryName);
            }

            // Key names start at minKeyCode and cover keycodeCount codes. The alias list is empty
            // rather than null, so KeyAliases is announced with a count of 0.
            XkbEvdevKeycodes evdev = new XkbEvdevKeycodes(client);
            keyNames = evdev.getKeyCodeNames(minKeyCode, keycodeCount);
            keyAliases = new XKBKeyAlias[0];
        }

        /***********************************************************************
         * Data required for OtherNames
         **********************************************************************/
        RawV_MOD_MASK virtualModMask = XKBConstants.ALL_V_MODS;

        RawATOM keycodesName        = null;
        RawATOM symbolsName         = null;
        RawATOM physicalSymbolsName = null;
        RawATOM typesName           = null;
        RawATOM compatibilityName   = null;

        RawATOM[] typeNames      = null;
        RawATOM[] groupNames     = null;
        RawATOM[] virtualModNames = null;
        RawATOM[] indicatorNames = null;

        byte[]    keyTypeNumLevels    = null;
        RawATOM[] keyTypeLevelNames   = null;

        if(wantOtherNames)
        {
            // Begins from every name detail and then removes the key-only and radio-group ones, so
            // GeometryName is included here too.
            EnumSet<XkbNameDetail> otherSet = EnumSet.allOf(XkbNameDetail.class);
            // Remove from the list of names KeyNames, KeysAliases, RadioGroupNames
            otherSet.remove(XkbNameDetail.KeyNames);
            otherSet.remove(XkbNameDetail.KeyAliases);
            otherSet.remove(XkbNameDetail.RadioGroupNames);
            which.addAll(otherSet);

            // KeycodesName : Atom
            keycodesName = new RawATOM(client.getServerAtom("virtual"));

            // SymbolsName : Atom
            symbolsName = new RawATOM(client.getServerAtom("Latin1"));

            // TODO : What about PhysicalSymbols
            physicalSymbolsName = symbolsName;

            // TypesName : Atom
            typesName = new RawATOM(client.getServerAtom("complete"));

            // TODO : What about CompatibilityName // (CompatName using TypesName)
            compatibilityName = typesName;

            // Group names, one per group in the mask
            groupNames = new RawATOM[groupMask.getSet().size()];
            int groupNameAtom = client.getServerAtom("English (US)");
            for (int i = 0; i < groupNames.length; i++)
            {
                groupNames[i] = new RawATOM(groupNameAtom);
            }

            virtualModNames = new RawATOM[Integer.bitCount(virtualModMask.getValue())];
            virtualModNames[0] = new RawATOM(client.getServerAtom("AltGr"));
            virtualModNames[1] = new RawATOM(client.getServerAtom("NumLock"));
            virtualModNames[2] = new RawATOM(client.getServerAtom("Alt"));
            virtualModNames[3] = new RawATOM(client.getServerAtom("LevelThree"));
            virtualModNames[4] = new RawATOM(client.getServerAtom("LAlt"));
            virtualModNames[5] = new RawATOM(client.getServerAtom("RAlt"));
            virtualModNames[6] = new RawATOM(client.getServerAtom("RControl"));
            virtualModNames[7] = new RawATOM(client.getServerAtom("LControl"));
            virtualModNames[8] = new RawATOM(client.getServerAtom("ScrollLock"));
            virtualModNames[9] = new RawATOM(client.getServerAtom("LevelFive"));
            virtualModNames[10] = new RawATOM(client.getServerAtom("Meta"));
            virtualModNames[11] = new RawATOM(client.getServerAtom("Super"));
            virtualModNames[12] = new RawATOM(client.getServerAtom("Hyper"));

            // Sized from the indicator mask; with the mask of 0 from runRequest it is empty, and
            // with any other mask its entries remain null.
            indicatorNames = new RawATOM[Integer.bitCount(indicatorMask)];
            // TODO : How to retrieve indicator names?

            // Type names
            typeNames = new RawATOM[XKBConstants.typeNames.length];
            for (int i = 0; i < typeNames.length; i++)
            {
                typeNames[i] = new RawATOM(client.getServerAtom(XKBConstants.typeNames[i]));
            }

            // Key Type Level Names (num, name)
            keyTypeNumLevels = XKBConstants.keyTypeNumLevels;
            assert (XKBNames.sum(keyTypeNumLevels) == XKBConstants.keyTypeLevelNames.length);
            keyTypeLevelNames = new RawATOM[XKBConstants.keyTypeLevelNames.length];
            for (int i = 0; i < keyTypeLevelNames.length; i++)
            {
                keyTypeLevelNames[i] = new RawATOM(client.getServerAtom(XKBConstants.keyTypeLevelNames[i]));
            }
        }

        /***********************************************************************
         * Construct Names
         **********************************************************************/

        XKBNames names =
                new XKBNames(
                        new RawSETofNameDetail(Enumerations.mask(which)),
                        minKeyCode,
                        maxKeyCode,
                        (typeNames==null?0:typeNames.length), // TODO : how is this retrieved?
                        groupMask, // groupsMask
                        virtualModMask,
                        minKeyCode, // first KeyName
                        (keyNames==null ? 0 : keyNames.length), // Num key names
                        indicatorMask, // Indicator Mask
                        0, // num RG
                        (keyAliases == null ? 0 : keyAliases.length), // numKeyAliases,
                        (keyTypeLevelNames == null ? 0 : keyTypeLevelNames.length), // numKTLevels,
                        keycodesName,
                        geometryName,
                        symbolsName,
                        physicalSymbolsName,
                        typesName,
                        compatibilityName,
                        typeNames,
                        keyTypeNumLevels,
                        keyTypeLevelNames,
                        indicatorNames == null ? null : indicatorNames,
                        virtualModNames,
                        groupNames == null ? null : groupNames,
                        keyNames,
                        keyAliases,
                        null); // No radio groups

        // TODO : How do we compute the length here?
        return new RawXkbGetNamesReply(client.getClientIndex(), sequenceNumber, deviceNum, names);
    }

    /**
     * Builds an indicator map holding one null entry per set bit of the mask; with the mask of 0
     * from runRequest it has no entries.
     */
    protected RawXkbGetIndicatorMapReply constructIndicatorMap(final byte deviceID, final int indicatorMask)
    {
        // TODO : How to get the Indicator names, why are there 32 here, and how are the maps encoded?
        // Default to 0 indicant names for now
        int nIndicators = Integer.bitCount(indicatorMask);
        XKBIndicatorMap indicatorMap = new XKBIndicatorMap(indicatorMask, 0, nIndicators, new XKBIndicator[nIndicators]);
        return new RawXkbGetIndicatorMapReply(getClientIndex(), getSequenceNumber(), deviceID, indicatorMap);
    }

    /**
     * The compat map uses the full symbol interpretation list from XkbGetCompatMapRequest, passing
     * 0 and the list length twice. Modifier definitions are built for Group1 and Group2.
     */
    protected RawXkbGetCompatMapReply constructCompatMap(final byte deviceID,
                                                         final RawSETofGroup groupMask)
    {
        // TODO : Provide the real values here.
        RawXKBSymInterpret[] rawsis = XkbGetCompatMapRequest.getRawSymInterprets();

        int nTotalSI = rawsis.length;
        XKBCompatMap compatMap = new XKBCompatMap(groupMask, 0, nTotalSI, nTotalSI, rawsis, XkbGetCompatMapRequest.getRawMOD_defs(Enumerations.mask(XkbGroup.Group1, XkbGroup.Group2)));
        return new RawXkbGetCompatMapReply(getClientIndex(), getSequenceNumber(), deviceID, compatMap);
    }
}
