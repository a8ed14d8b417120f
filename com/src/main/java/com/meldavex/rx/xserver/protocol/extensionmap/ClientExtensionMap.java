/*
 * Records which extensions a client has and at which opcode, event and error numbers, and
 * translates those numbers to internal values. Each add stores a name entry, the opcode number,
 * and per-code error and event mappings onto the ranges held by ServerExtensionMap.instance. The
 * inner ClientExtensionMapUtil reads the three code maps, and build copies all four maps into a
 * TraceClientExtensionMap.
 */
package com.meldavex.rx.xserver.protocol.extensionmap;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.replay.aversion3.tracefile.data.TraceClientExtensionMap;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.ServerExtensionMap;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ClientExtensionMap extends BaseExtensionMap {
    /**
     * Protocol number assigned to each extension OpCode; getOpCodeForProtocol finds an opcode by
     * scanning these values.
     */
    @NotNull
    private final Map<OpCode, Integer> opCodeMap;
    @NotNull
    private final Map<Integer, Integer> errorCodeMap;
    @NotNull
    private final Map<Integer, Integer> eventCodeMap;

    public static ClientExtensionMap buildForXScope() {
        final ClientExtensionMap map = new ClientExtensionMap();
        /*
         * Builds an artificial extension map for XScope: every opcode from 128 to 255 is
         * mapped to its own value, without extension events or errors.
         */
        for (int value = 128; value < 256; value++) {
            final OpCode opCode = Enumerations.verifyEnum(OpCode.class, value);
            assert opCode != null;
            // PSEUDO_REQUEST and U255 trade numbers: PSEUDO_REQUEST takes U255's ordinal and U255
            // takes PSEUDO_REQUEST's, so each number in the range still maps to one opcode.
            switch (opCode) {
                case PSEUDO_REQUEST:
                    /*
                     * This would be a collision... remap the opcode value in the name space.
                     */
                    map.add(OpCode.PSEUDO_REQUEST, OpCode.U255.ordinal(), 0, 0);
                    break;
                case U255:
                    /*
                     * Again, a collision... swap with the PSEUDO_REQUEST opcode number.
                     */
                    map.add(OpCode.U255, OpCode.PSEUDO_REQUEST.ordinal(), 0, 0);
                    break;
                default:
                    map.add(opCode, opCode.ordinal(), 0, 0);
            }
        }
        return map;
    }

    /**
     * Reads the enclosing instance's three code maps on each call and is left out of equality.
     */
    @OmitFromEqualsAndHashCode
    private final ClientExtensionMapUtil util = new ClientExtensionMapUtil() {

        @Override
        protected Map<OpCode, Integer> getOpCodeMap() {
            return opCodeMap;
        }

        @Override
        protected Map<Integer, Integer> getErrorCodeMap() {
            return errorCodeMap;
        }

        @Override
        protected Map<Integer, Integer> getEventCodeMap() {
            return eventCodeMap;
        }
    };

    public ClientExtensionMap() {
        this.opCodeMap = new HashMap<>();
        this.errorCodeMap = new HashMap<>();
        this.eventCodeMap = new HashMap<>();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        ClientExtensionMap that = (ClientExtensionMap) obj;

        return opCodeMap.equals(that.opCodeMap) && errorCodeMap.equals(that.errorCodeMap) && eventCodeMap.equals(that.eventCodeMap);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + opCodeMap.hashCode();
        result = 31 * result + errorCodeMap.hashCode();
        result = 31 * result + eventCodeMap.hashCode();
        return result;
    }

    public int getProtocolForOpCode(@NotNull OpCode opCode) {
        return util.getProtocolForOpCode(opCode);
    }

    public int getOpCodeForProtocol(int protocolOpCode) {
        return util.getOpCodeForProtocol(protocolOpCode);
    }

    public int getErrorCodeForProtocol(int protocolErrorCode) {
        return util.getErrorCodeForProtocol(protocolErrorCode);
    }

    public int getEventCodeForProtocol(int protocolEventCode) {
        return util.getEventCodeForProtocol(protocolEventCode);
    }

    public void add(@NotNull OpCode opcode, final int opcodeNum, final int firstEvent, final int firstError) {
        final ExtensionDefinition extDef = opcode.getExtensionDefinition();

        // An opcode with no ExtensionDefinition gets zero events and errors, so only its name
        // entry and opcode number are stored.
        final int nEvents = extDef == null ? 0 : extDef.getNEvents(Mask.BYTE_MASK, Mask.BYTE_MASK);
        final int nErrors = extDef == null ? 0 : extDef.getNErrors(Mask.BYTE_MASK, Mask.BYTE_MASK);
        // Last codes are inclusive and floored at the first: 3 events added at firstEvent 90 give
        // lastEvent 90 + 2 = 92, and 0 events give 90.
        final int lastEvent = firstEvent + Math.max(0, nEvents - 1);
        final int lastError = firstError + Math.max(0, nErrors - 1);

        // Server data under the same display name supplies the base codes that client codes map
        // onto. It must exist whenever there are errors or events; with assertions off, a null
        // here throws NullPointerException in the loops.
        final ExtensionData rxData = ServerExtensionMap.instance.getData(opcode.getDisplayName());

        set(opcode.getDisplayName(), new ExtensionData(opcodeNum, firstEvent, lastEvent, firstError, lastError));
        // Adding the same opcode again overwrites its number and name entry, but error and event
        // entries from the earlier call stay.
        opCodeMap.put(opcode, opcodeNum);

        if (nErrors > 0) {
            assert rxData != null;
            int count = nErrors;
            int rxError = rxData.firstError;
            int mapError = firstError;
            // Pairs codes in step: firstError maps to rxData.firstError, firstError + 1 to the
            // next server code, and so on for nErrors entries.
            while (count > 0) {
                errorCodeMap.put(mapError, rxError);
                count--;
                rxError++;
                mapError++;
            }
        }

        if (nEvents > 0) {
            assert rxData != null;
            int count = nEvents;
            int rxEvent = rxData.firstEvent;
            int mapEvent = firstEvent;
            while (count > 0) {
                eventCodeMap.put(mapEvent, rxEvent);
                count--;
                rxEvent++;
                mapEvent++;
            }
        }
    }

    /**
     * Copies each map so later add calls leave the built trace map unchanged; the ExtensionData
     * values are shared but have only final fields.
     */
    public TraceClientExtensionMap build() {
        return new TraceClientExtensionMap(new HashMap<>(map), new HashMap<>(opCodeMap), new HashMap<>(errorCodeMap), new HashMap<>(eventCodeMap));
    }
}
