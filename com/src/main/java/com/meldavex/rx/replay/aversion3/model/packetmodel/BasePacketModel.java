/*
 * Defines the shared packet-row model for a replay trace, with subclasses supplying the raw
 * per-packet fields and the final methods deriving the displayed values from them. The description
 * comes from the packet type plus a subclass-supplied supplement, and the pseudo flag and search
 * text are both built on that description. The client instance is looked up in the shared trace
 * metadata using the client index and byte offset. The static Property constants name each
 * readable value so the bean framework can reach it through its getter.
 */
package com.meldavex.rx.replay.aversion3.model.packetmodel;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion3.tracefile.TraceFileMetadata;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xserver.trace.TracePacketType;

/**
 * Extends AbstractBean so that each Property constant below resolves by name against the matching
 * getter of a subclass instance.
 */
public abstract class BasePacketModel extends AbstractBean {
    public abstract long getByteOffset();

    public abstract long getRelatedOffset1();

    public abstract long getRelatedOffset2();

    public abstract TracePacketType getPacketType();

    /**
     * Extra value handed to the packet type when building the description, and never exposed
     * directly.
     */
    protected abstract Object getPacketTypeSupplement();

    public abstract int getClientIndex();

    public abstract long getTimestamp();

    public abstract boolean isInHeader();

    public abstract String getDetails();

    public abstract boolean haveStoredPacket();

    public abstract BasePacket getPacket();

    public final int getPacketIndex() {
        return packetIndex;
    }

    /**
     * Built fresh on each call from the packet type and its supplement, so a subclass controls the
     * text only through getPacketTypeSupplement.
     */
    public final String getDescription() {
        return getPacketType().getDescription(getPacketTypeSupplement());
    }

    /**
     * The instance depends on both the client index and where the packet sits in the file, because
     * the metadata picks the client range from both values.
     */
    public final int getClientInstance() {
        return metadata.getClientRange(getClientIndex(), getByteOffset()).getClientInstance();
    }

    /**
     * A plain case-sensitive substring test on the description, so any description containing
     * "PSEUDO" anywhere counts.
     */
    public final boolean isPseudo() {
        return getDescription().contains("PSEUDO");
    }

    /**
     * With packet index 5, client 2, instance 1 and timestamp 1000, this gives "5 <mnemonic>
     * Client 2#1 <1000> <description>". The order is fixed, so any search matching against this
     * string depends on that order.
     */
    public final String getSearchText() {
        return
            getPacketIndex() + " " +
            getPacketType().getMnemonic() + " " +
            "Client " + getClientIndex() + '#' + getClientInstance() + " " +
            '<' + getTimestamp() + '>' + " " + getDescription();
    }

    // Model

    public BasePacketModel(TraceFileMetadata metadata, int packetIndex) {
        this.metadata = metadata;
        this.packetIndex = packetIndex;
    }

    /**
     * Shared with subclasses, which use it to unwrap timestamps and to render details.
     */
    protected final TraceFileMetadata metadata;

    private final int packetIndex;

    // Bean property definitions

    @SkipPropertyCheck(checkField = false, checkGetter = true)
    public static final Property<BasePacketModel, Long> BYTE_OFFSET =
        Property.get(BasePacketModel.class, Long.class, "byteOffset");

    @SkipPropertyCheck(checkField = false, checkGetter = true)
    public static final Property<BasePacketModel, Long> RELATED_OFFSET_1 =
        Property.get(BasePacketModel.class, Long.class, "relatedOffset1");

    @SkipPropertyCheck(checkField = false, checkGetter = true)
    public static final Property<BasePacketModel, Long> RELATED_OFFSET_2 =
        Property.get(BasePacketModel.class, Long.class, "relatedOffset2");

    @SkipPropertyCheck(checkField = false, checkGetter = true)
    public static final Property<BasePacketModel, TracePacketType> PACKET_TYPE =
        Property.get(BasePacketModel.class, TracePacketType.class, "packetType");

    @SkipPropertyCheck(checkField = false, checkGetter = true)
    public static final Property<BasePacketModel, Integer> CLIENT_INDEX =
        Property.get(BasePacketModel.class, Integer.class, "clientIndex");

    @SkipPropertyCheck(checkField = false, checkGetter = true)
    public static final Property<BasePacketModel, Long> TIMESTAMP =
        Property.get(BasePacketModel.class, Long.class, "timestamp");

    @SkipPropertyCheck(checkField = false, checkGetter = true)
    public static final Property<BasePacketModel, String> DESCRIPTION =
        Property.get(BasePacketModel.class, String.class, "description");

    @SkipPropertyCheck(checkField = false, checkGetter = true)
    public static final Property<BasePacketModel, String> DETAILS =
        Property.get(BasePacketModel.class, String.class, "details");

    /**
     * The only property here without the SkipPropertyCheck annotation, and the only one backed by
     * a field of the same name in this class.
     */
    public static final Property<BasePacketModel, Integer> PACKET_INDEX =
        Property.get(BasePacketModel.class, Integer.class, "packetIndex");

    // Derived Properties

    @SkipPropertyCheck(checkField = false, checkGetter = true)
    public static final Property<BasePacketModel, Integer> CLIENT_INSTANCE =
        Property.get(BasePacketModel.class, Integer.class, "clientInstance");

    @SkipPropertyCheck(checkField = false, checkGetter = true)
    public static final Property<BasePacketModel, Boolean> IN_HEADER =
        Property.get(BasePacketModel.class, Boolean.class, "inHeader");

    @SkipPropertyCheck(checkField = false, checkGetter = true)
    public static final Property<BasePacketModel, Boolean> PSEUDO =
        Property.get(BasePacketModel.class, Boolean.class, "pseudo");

    @SkipPropertyCheck(checkField = false, checkGetter = true)
    public static final Property<BasePacketModel, String> SEARCH_TEXT =
        Property.get(BasePacketModel.class, String.class, "searchText");

}
