package com.meldavex.rx.replay.aversion2.model;

import com.meldavex.rx.replay.aversion2.tracefile.packet.RequestPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.protocol.InvalidRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Key for sorting and looking up request statistics. Known requests keep their opcode enums, while
 * invalid requests keep only raw major and minor numbers.
 */
public class ProtocolStatRequestKey implements Comparable<ProtocolStatRequestKey> {
    @Nullable
    public final OpCode major;

    @Nullable
    public final Enum minor;

    public final int rawMajor;
    public final int rawMinor;

    public static ProtocolStatRequestKey build(RequestPacket req) {
        final OpCode maj;
        final Enum min;
        final int rawMajor;
        final int rawMinor;

        if(!(req.request instanceof InvalidRequest)) {
            maj = req.request.opcode;
            // Only extension requests carry a minor opcode. For all other requests the raw minor
            // is 0.
            min = (req.request instanceof RawExtensionRequest) ? ((RawExtensionRequest) req.request).getMinorOpcode() : null;
            // For known requests the raw values are the enum ordinals.
            rawMajor = maj.ordinal();
            rawMinor = min == null ? 0 : min.ordinal();
        }
        else {
            final InvalidRequest invReq = (InvalidRequest) req.request;
            maj = null;
            min = null;
            // Invalid requests have no enum values, so major and minor stay null and only the raw
            // numbers tell them apart.
            rawMajor = invReq.invalidOpCode;
            rawMinor = Mask.BYTE_MASK & invReq.invalidDetailByte;
        }

        return new ProtocolStatRequestKey(maj, min, rawMajor, rawMinor);
    }

    private ProtocolStatRequestKey(@Nullable OpCode major, @Nullable Enum minor, int rawMajor, int rawMinor) {
        this.major = major;
        this.minor = minor;
        this.rawMajor = rawMajor;
        this.rawMinor = rawMinor;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        if(major != null) {
            builder.append(major.getDisplayName());
            if(minor != null) builder
                    .append(" (")
                    .append(minor.toString())
                    .append(')');
        }
        // Invalid requests
        else {
            builder
                    .append("UNKNOWN major=")
                    .append(rawMajor)
                    .append(" minor=")
                    .append(rawMinor);
        }

        return builder.toString();
    }

    @Override
    public int compareTo(@NotNull ProtocolStatRequestKey o) {
        // o should never be null.
        // The caller is responsible for that.

        // A non-null major trumps anything with a null major.
        // That is, "UNKNOWN" sorts before "KNOWN" stats.
        if(major == null) {
            // Anything with any non-null major sorts after this; another "unknown" is compared on the raw fields.
            // So, we need to check if o has a non-null major, or if we want to compare raw fields.
            if(o.major != null) return -1;
            // If we get here, major is null and o's major is null.
            // We want to compare on the raw fields.
            else return compareToRaw(o);
        } else {
            // Here, this major is non-null.  So, we just need to check if only o's major is null...
            if(o.major == null) return 1;
            // If we get here, this and o's major are both non-null.
            // Now, we just need to compare.
            else {
                // Compare majors.
                final int result = major.compareTo(o.major);
                result:
                {
                    if (result != 0) return result;
                    else {
                        // If we get here, major and o's major are both non-null and equal.
                        // So, we just need to compare minors.
                        if (minor == null) {
                            // Anything with any non-null minor sorts after this, but is equal to another "unknown minor".
                            // So, we need to check if o has a non-null minor.
                            if (o.minor != null) return -1;
                            // If we get here, both majors are equal, both are known, minor is null and o's minor is also null.
                            // Both are "no minor opcode."
                            else return 0;
                        } else {
                            // If we get here, this and o are both known protocol major opcodes.
                            // We now also know that "minor" is not null.  Here, only o may be the null.
                            if (o.minor == null) return 1;
                            else {
                                // Enum.compareTo throws ClassCastException for constants of
                                // different enum types, so in that case the raw numbers decide the
                                // order instead.
                                if(minor.getDeclaringClass() == o.minor.getDeclaringClass())
                                    return minor.compareTo(o.minor);
                                // Minors are not of the same enum type.  We'll need to compare what we can.
                                else return compareToRaw(o);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Orders by raw major, then by raw minor.
     */
    private int compareToRaw(ProtocolStatRequestKey o) {
        if(rawMajor < o.rawMajor) return -1;
        if(rawMajor > o.rawMajor) return 1;
        if(rawMinor < o.rawMinor) return -1;
        if(rawMinor > o.rawMinor) return 1;
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProtocolStatRequestKey that = (ProtocolStatRequestKey) o;

        // Enum constants are singletons, so == compares major and minor by identity.
        return rawMajor == that.rawMajor && rawMinor == that.rawMinor && major == that.major && minor == that.minor;

    }

    @Override
    public int hashCode() {
        int result = major != null ? major.hashCode() : 0;
        result = 31 * result + (minor != null ? minor.hashCode() : 0);
        result = 31 * result + rawMajor;
        result = 31 * result + rawMinor;
        return result;
    }
}
