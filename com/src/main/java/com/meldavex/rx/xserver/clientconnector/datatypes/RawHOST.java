/*
 * Holds a host address entry as its family code, declared length and raw bytes. It turns the bytes
 * into readable text according to the family: Internet and InternetV6 addresses go through
 * InetAddress, ServerInterpreted bytes are shown as text, and anything else as hex. toString and
 * debugString both reuse getAddressString. equals and hashCode compare the array contents, not the
 * array reference.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.dix.ProtocolFamilyEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A host entry of ChangeHosts and ListHosts: the protocol family, the address length and the address bytes.
 */
@DataTypeProtocol
public class RawHOST implements Serializable {
    @CARD8 @ENUM(ProtocolFamilyEnum.class) public final int family;
    @CARD16 public final int addrLen;
    /**
     * Read from the wire with addrLen bytes, taken from the field above.
     */
    @BYTE_ARRAY("that.addrLen") @NotNull public final byte[] address;

    /**
     * Stores addrLen and the array as given. Nothing checks that addrLen equals address.length.
     */
    public RawHOST(int family, int addrLen, @NotNull byte[] address) {
        this.family = family;
        this.addrLen = addrLen;
        this.address = address;
    }

    @NotNull
    public byte[] getAddressBytes() {
        // Returns the stored array itself, so a change made by the caller changes this host and
        // its hash.
        return address;
    }

    /**
     * The address in readable form: dotted or colon notation for the Internet families, the text
     * for ServerInterpreted, else the bytes in hex.
     */
    @NotNull
    public String getAddressString() {
        ProtocolFamilyEnum f = ProtocolFamilyEnum.factory(family);
        // The length must also match the family, since getByAddress takes 4 or 16 bytes. An
        // Internet entry of 5 bytes therefore prints as hex and not as dotted notation.
        if ((f == ProtocolFamilyEnum.Internet && address.length == 4) || (f == ProtocolFamilyEnum.InternetV6 && address.length == 16)) {
            try {
                return InetAddress.getByAddress(address).getHostAddress();
            } catch (UnknownHostException e) {
                // Not reached for 4 or 16 bytes; the hex form below is used instead.
            }
        }
        if (f == ProtocolFamilyEnum.ServerInterpreted) {
            // The type and the value are separated by a NUL byte.
            return new String(address, StandardCharsets.ISO_8859_1).replace('\0', ':');
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : address) {
            // Masking with 0xFF keeps negative bytes to two digits, so byte -1 prints "ff" and not
            // a sign-extended value. Address {10, -1} gives "0aff".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "host");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        ProtocolFamilyEnum f = ProtocolFamilyEnum.factory(family);
        // Prints the family name when it is known, otherwise the raw number, followed by the same
        // text getAddressString gives.
        t.description(name, (f == null ? String.valueOf(family) : f.name()) + " " + getAddressString());
    }

    @Override
    public String toString() {
        return getAddressString();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawHOST that = (RawHOST) o;

        return family == that.family
                && addrLen == that.addrLen
                && Arrays.equals(address, that.address);
    }

    @Override
    public int hashCode() {
        // Folds in family, addrLen and the array contents in the same order equals checks them, so
        // equal hosts hash alike.
        int result = 0;
        result = 31 * result + family;
        result = 31 * result + addrLen;
        result = 31 * result + Arrays.hashCode(address);
        return result;
    }
}
