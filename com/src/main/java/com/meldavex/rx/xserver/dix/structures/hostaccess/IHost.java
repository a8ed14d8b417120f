/*
 * Contract for one host-access entry: its protocol family, its address bytes, the backing RawHOST,
 * and isMatching, which decides whether a peer of a given family and InetAddress is covered by the
 * entry.
 */
package com.meldavex.rx.xserver.dix.structures.hostaccess;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.dix.ProtocolFamilyEnum;

import java.io.Serializable;
import java.net.InetAddress;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IHost extends Serializable {
    @Nullable
    ProtocolFamilyEnum getFamily();

    byte[] getAddressBytes();

    boolean isMatching(ProtocolFamilyEnum otherFamily, InetAddress otherAddress);

    /**
     * Returns the contents as a RawHOST object.
     *
     * @return RawHOST backing this object
     */
    @NotNull
    RawHOST getHOST();
}
