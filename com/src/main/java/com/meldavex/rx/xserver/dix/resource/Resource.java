/*
 * Holds one X resource and provides static helpers that split a 29-bit XID into a 7-bit client
 * index and a 22-bit per-client id. Equality and hashing use the XID, type and value but not the
 * client. The data types in this package read the value through getValue and cast it to the kind
 * they expect. Instances serialize through default field serialization.
 */
package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.IHasClientIndex;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An X server resource: an XID together with its resource type, its value and the
 * client that created it.
 */
public class Resource implements IHasClientIndex, IHasXID, Serializable {

    /**
     * Seven XID bits name the client; they sit directly above the resource-id bits.
     */
    public static final int RESOURCE_CLIENT_BITS = 7;
    private static final int RESOURCE_AND_CLIENT_COUNT = 29;
    /**
     * Derived as 29 - 7, so the client field occupies bits 22 through 28.
     */
    public static final int CLIENT_OFFSET = RESOURCE_AND_CLIENT_COUNT - RESOURCE_CLIENT_BITS; // 22

    /**
     * (1 << 22) - 1 = 0x3FFFFF, the low 22 bits that hold the per-client resource id.
     */
    public static final int RESOURCE_ID_MASK = (1 << CLIENT_OFFSET) - 1;
    /**
     * Equals 0x7F << 22, so this mask and RESOURCE_ID_MASK together cover the low 29 bits without
     * overlap.
     */
    public static final int RESOURCE_CLIENT_MASK = 0x1FC00000;

    /*
     * Reserved ids of server-owned fonts.
     */
    public static final int FIXED_ANSI_FONT_ID = 32;
    public static final int CURSOR_FONT_ID = 33;
    public static final int FIXED_KANJI_FONT_ID = 34;
    public static final int FIXED_KANA_FONT_ID = 35;
    public static final int SERVER_MIN_ID = 36; // minimum id for server objects
    /**
     * Bit 30 lies above the client field, so setting it does not change getClientIndex.
     */
    public static final int SERVER_BIT = 0x40000000; /* resource is a server resource */

    public static final int MAX_CLIENT_INDEX = Mask.nBits(RESOURCE_CLIENT_BITS);

    /**
     * Example: xid 0x00C00005 masks to 0x00C00000, and shifting that right by 22 gives client
     * index 3.
     */
    public static int getClientIndex(int xid) {
        return getClientBits(xid) >> CLIENT_OFFSET;
    }

    /**
     * Returns the client field left in place, unshifted; getClientIndex shifts it down.
     */
    public static int getClientBits(int xid) {
        return xid & RESOURCE_CLIENT_MASK;
    }

    @NotNull
    private final XID id;
    @NotNull
    private final IResourceType resourceType;
    @NotNull
    private final IResourceObject value;
    /**
     * Excluded from equals and hashCode, which compare only id, type and value.
     */
    @OmitFromEqualsAndHashCode
    @NotNull
    private final Client client; // The client that created the data.

    public Resource(@NotNull Client client,
                    @NotNull XID id,
                    @NotNull IResourceType resourceType,
                    @NotNull IResourceObject value) {
        this.client = client;
        this.id = id;
        this.resourceType = resourceType;
        this.value = value;
    }

    @NotNull
    public Client getClient() {
        return client;
    }

    @NotNull
    public IResourceType getResourceType() {
        return resourceType;
    }


    /**
     * Returned as Object, so callers must cast to the concrete kind they expect.
     */
    @NotNull
    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals a plain Resource.
        if (o == null || getClass() != o.getClass()) return false;
        Resource resource = (Resource) o;
        return id.equals(resource.id) &&
                resourceType.equals(resource.resourceType) &&
                value.equals(resource.value);
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, which keeps hashCode consistent with
        // equals.
        int result = id.hashCode();
        result = 31 * result + resourceType.hashCode();
        result = 31 * result + value.hashCode();
        return result;
    }

    @Override
    public final int getClientIndex() {
        return getClientIndex(id.value());
    }

    @Override
    public XID getXID() {
        return id;
    }

    /**
     * Does nothing here; subclasses may override.
     */
    public void flushClientCaches() {

    }

    /**
     * Both hooks only call default serialization, so every field, the client included, is written
     * and read.
     */
    private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(@NotNull ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
