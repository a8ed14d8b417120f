/*
 * Gives the server one extension map that wraps a ClientConnectorExtensionMap and passes every
 * lookup, code translation and iteration through to it unchanged. The shared instance is built
 * when the class initializes, and its constructor registers the pseudo-request extension, so that
 * entry is present before any lookup runs. Equality and hash come from the wrapped map and the
 * exact runtime class.
 */
package com.meldavex.rx.xserver.extensions;

import com.meldavex.rx.xserver.extensions.pseudorequests.PseudoRequestExtension;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.extensionmap.ClientConnectorExtensionMap;
import com.meldavex.rx.xserver.protocol.extensionmap.ExtensionData;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 * This class is hand crafted here and serves as a lookup and encapsulation for the extensions that are
 * active on the Server.
 *
 */
public class ServerExtensionMap implements IExtensionMap
{
    /**
     * Created eagerly at class initialization; the protected constructor still lets subclasses
     * build separate maps.
     */
    @NotNull public final static ServerExtensionMap instance = new ServerExtensionMap();

    /**
     * Every IExtensionMap method reads this map; entries are added through internalSet as in the
     * constructor.
     */
    @NotNull protected final ClientConnectorExtensionMap extMap = new ClientConnectorExtensionMap();

    protected ServerExtensionMap()
    {
        // Add the PseudoRequestExtension
        ExtensionDefinition extDef = ExtensionDefinition.PseudoRequests;
        // The opcode is registered as the enum ordinal, so reordering the OpCode constants changes
        // the value stored here. The event range comes from PseudoRequestExtension.
        extMap.internalSet(extDef.name, extDef.getOpCode().ordinal(), PseudoRequestExtension.PSEUDO_FIRST_EXT_EVENT, PseudoRequestExtension.PSEUDO_LAST_EXT_EVENT, 0, 0);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o)
            return true;

        // Because getClass is compared, a subclass instance is never equal to a plain
        // ServerExtensionMap, even when both hold the same entries.
        if (o == null || getClass() != o.getClass())
            return false;

        final ServerExtensionMap that = (ServerExtensionMap)o;

        return extMap.equals(that.extMap);
    }

    @Override
    public int hashCode()
    {
        return extMap.hashCode();
    }

    @Override
    public boolean isExtensionDefined(String name)
    {
        return extMap.isExtensionDefined(name);
    }

    @Override
    @Nullable public ExtensionData getData(String name)
    {
        return extMap.getData(name);
    }

    @Override
    public int getProtocolForOpCode(@NotNull OpCode opCode)
    {
        return extMap.getProtocolForOpCode(opCode);
    }

    @Override public int getOpCodeForProtocol(int protocolOpCode)
    {
        return extMap.getOpCodeForProtocol(protocolOpCode);
    }

    @Override public int getErrorCodeForProtocol(int protocolErrorCode)
    {
        return extMap.getErrorCodeForProtocol(protocolErrorCode);
    }

    @Override public int getEventCodeForProtocol(int protocolEventCode)
    {
        return extMap.getEventCodeForProtocol(protocolEventCode);
    }

    @Override
    public Iterator<String> iterator()
    {
        return extMap.iterator();
    }
}
