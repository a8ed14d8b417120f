package com.meldavex.rx.replay.aversion3.tracefile.data;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.extensionmap.BaseExtensionMapUtil;
import com.meldavex.rx.xserver.protocol.extensionmap.ClientExtensionMapUtil;
import com.meldavex.rx.xserver.protocol.extensionmap.ExtensionData;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores a client's extension map read from a trace file as an IExtensionMap.
 *
 * Equality is based on contained fields, the util objects are a convenience for this class
 * to act as an IExtensionMap and are redundant
 */
public class TraceClientExtensionMap implements IExtensionMap{

    /**
     * Only these four maps define equality and the hash. The util delegates below only read them,
     * so they are omitted.
     */
    @NotNull private final Map<String, ExtensionData> nameMap;
    @NotNull private final Map<OpCode, Integer> opCodeMap;
    @NotNull private final Map<Integer, Integer> errorCodeMap;
    @NotNull private final Map<Integer, Integer> eventCodeMap;

    /**
     * The delegates for exposing this class via the {@link com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap} interface
     */
    @OmitFromEqualsAndHashCode
    private final BaseExtensionMapUtil baseUtil =
        new BaseExtensionMapUtil() {
        // The delegates read the maps at call time. They are built before the constructor body
        // assigns the fields, yet they still see the wrapped maps.
        @Override
        protected Map<String, ExtensionData> getNameMap() {
            return TraceClientExtensionMap.this.nameMap;
        }
    };

    @OmitFromEqualsAndHashCode
    private final ClientExtensionMapUtil util =
        new ClientExtensionMapUtil() {
        @Override
        protected Map<OpCode, Integer> getOpCodeMap() {
            return TraceClientExtensionMap.this.opCodeMap;
        }
        @Override
        protected Map<Integer, Integer> getErrorCodeMap() {
            return TraceClientExtensionMap.this.errorCodeMap;
        }
        @Override
        protected Map<Integer, Integer> getEventCodeMap() {
            return TraceClientExtensionMap.this.eventCodeMap;
        }
    };

    /**
     * The maps are wrapped so they cannot be modified through this object.
     * @param nameMap a Map keyed by extension name, whose values are the extension data of the specific extension
     * @param opCodeMap a Map from major opcode to protocol opcode
     * @param errorCodeMap a Map of protocol error codes
     * @param eventCodeMap a Map of protocol event codes
     */
    public TraceClientExtensionMap(Map<String, ExtensionData> nameMap, Map<OpCode, Integer> opCodeMap, Map<Integer, Integer> errorCodeMap, Map<Integer, Integer> eventCodeMap) {
        // These are read-only views. Changes the caller makes to the original maps still show, and
        // they alter equals and hashCode.
        this.nameMap = Collections.unmodifiableMap(nameMap);
        this.opCodeMap = Collections.unmodifiableMap(opCodeMap);
        this.errorCodeMap = Collections.unmodifiableMap(errorCodeMap);
        this.eventCodeMap = Collections.unmodifiableMap(eventCodeMap);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means a subclass instance never equals an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;

        TraceClientExtensionMap that = (TraceClientExtensionMap) o;

        // Unmodifiable map views compare by content, so two instances built from equal maps are
        // equal.
        if (!errorCodeMap.equals(that.errorCodeMap)) return false;
        if (!eventCodeMap.equals(that.eventCodeMap)) return false;
        if (!nameMap.equals(that.nameMap)) return false;
        return opCodeMap.equals(that.opCodeMap);

    }

    @Override
    public int hashCode() {
        // Any field added to equals must also be added here, or equal objects could hash
        // differently.
        int result = nameMap.hashCode();
        result = 31 * result + opCodeMap.hashCode();
        result = 31 * result + errorCodeMap.hashCode();
        result = 31 * result + eventCodeMap.hashCode();
        return result;
    }

    @Override
    public boolean isExtensionDefined(String name) {
        return baseUtil.isExtensionDefined(name);
    }

    @Override
    public @Nullable ExtensionData getData(String name) {
        return baseUtil.getData(name);
    }

    @Override
    public int getProtocolForOpCode(OpCode opCode) {
        return util.getProtocolForOpCode(opCode);
    }

    @Override
    public int getOpCodeForProtocol(int protocolOpCode) {
        return util.getOpCodeForProtocol(protocolOpCode);
    }

    @Override
    public int getErrorCodeForProtocol(int protocolErrorCode) {
        return util.getErrorCodeForProtocol(protocolErrorCode);
    }

    @Override
    public int getEventCodeForProtocol(int protocolEventCode) {
        return util.getEventCodeForProtocol(protocolEventCode);
    }

    @Override
    public Iterator<String> iterator() {
        return baseUtil.iterator();
    }
}
