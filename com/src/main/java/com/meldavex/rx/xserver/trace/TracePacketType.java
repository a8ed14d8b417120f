/*
 * Classifies trace packets, giving each kind a three-character mnemonic and its own getDescription
 * body. Kinds whose mnemonic is three spaces have no code of their own. Descriptions that use the
 * supplement call toString on it, so those kinds need a non-null argument; the others ignore it.
 * hasTimestamp says which kinds are followed by an extra timestamp.
 */
package com.meldavex.rx.xserver.trace;

import org.jetbrains.annotations.NotNull;

public enum TracePacketType
{
    First("FIR") {
        @NotNull public String getDescription(Object ignored) { return "First"; }
    },
    ReplyPacket("REP") {
        // Prefixes the supplement text: a supplement printing "Foo" gives "REPLY: Foo".
        @NotNull public String getDescription(@NotNull Object supplement) { return REPLY+supplement.toString(); }
    },
    RequestPacket("REQ") {
        @NotNull public String getDescription(@NotNull Object supplement) { return REQUEST+supplement.toString(); }
    },
    ConnSetupPrefixPacket("   ") {
        // Gives the same text as ConnectionInfoPacket, so two kinds map to one description.
        @NotNull public String getDescription(Object ignored) { return "REPLY: Connection Setup"; }
    },
    EventPacket("EVT") {
        public String getDescription(@NotNull Object supplement) {
            // Returns the supplement text with no prefix, so the caller's object decides the whole
            // description.
            return  supplement.toString();
        }
    },
    ConnectionInfoPacket("COR") {
        @NotNull public String getDescription(Object ignored) { return "REPLY: Connection Setup"; }
    },
    BadRequestPacket("BAD") {
        @NotNull public String getDescription(Object ignored) { return "Bad Request"; }
    },
    TimeStamp("   ") {
        @NotNull public String getDescription(Object ignored) { return "Timestamp"; }
    },
    ConnClientPacket("CON") {
        @NotNull public String getDescription(Object ignored) { return "REQUEST: Connection Setup"; }
    },
    Data("   ") {
        @NotNull public String getDescription(Object ignored) { return NAME_VALUE; }
    },
    CloseConnectionPacket("DIS") {
        @NotNull public String getDescription(Object ignored) { return "Connection Closed"; }
    },
    EnvValuePacket("   ") {
        @NotNull public String getDescription(Object ignored) { return "Environment Value"; }
    },
    AtomPacket("   ") {
        @NotNull public String getDescription(Object ignored) { return "Atom table entry"; }
    },
    EndRequestPacket("RQE")  {
        // Like RequestPacket but with a suffix: "Foo" gives "REQUEST: Foo (end)".
        @NotNull public String getDescription(@NotNull Object supplement) { return REQUEST+supplement.toString()+" (end)"; }
    },
    RegistryPacket("   ") {
        @NotNull public String getDescription(Object ignored) { return "Registry"; }
    },
    GLXRequest("GRQ")  {
        // Joins two prefixes: "Foo" gives "GLX REQUEST: Foo".
        @NotNull public String getDescription(@NotNull Object supplement) { return GLX+"REQUEST: "+supplement.toString(); }
    },
    GLXEndRequest("GRE")  {
        @NotNull public String getDescription(@NotNull Object supplement) { return GLX+"REQUEST: "+supplement.toString()+" (end)"; }
    },
    GLXReply("GRP")  {
        @NotNull public String getDescription(@NotNull Object supplement) { return GLX+"REPLY: "+supplement.toString(); }
    },
    RegistryNameValue("   ") {
        @NotNull public String getDescription(Object ignored) { return NAME_VALUE; }
    },
    OpaqueBlob("BLB") {
        @NotNull public String getDescription(@NotNull Object supplement) { return "Opaque Blob " + supplement.toString(); }
    },
    ServerReset("RST") {
        @NotNull public String getDescription(Object ignored) { return "Server Reset"; }
    };

    /**
     * Shared prefixes that the constant bodies join with the supplement text; the trailing spaces
     * are what separate prefix from text.
     */
    public static final @NotNull String REQUEST = "REQUEST: ";
    public static final @NotNull String REPLY = "REPLY: ";
    public static final @NotNull String CONN_SETUP = "Connection Setup";
    public static final @NotNull String GLX = "GLX ";
    public static final @NotNull String NAME_VALUE = "Name-Value pair";

    /**
     * Three-character packet code; the blank "   " code is shared by several kinds, so it does not
     * identify a kind on its own.
     */
    private final String mnemonic;
    TracePacketType(String mnemonic)
    {
        this.mnemonic = mnemonic;
    }

    public String getMnemonic()
    {
        return mnemonic;
    }

    /**
     * @return false if no extra timestamp follows this packet.
     */
    public boolean hasTimestamp()
    {
        // Only TimeStamp and OpaqueBlob return false; every other kind is followed by a timestamp.
        return !(this == TimeStamp || this == OpaqueBlob);
    }

    /**
     * Get description of the packet
     *
     * @param supplement - the object passed in is relevant to how the description is given.
     *
     * @return the description
     */
    public abstract String getDescription(Object supplement);
}
