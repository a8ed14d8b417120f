/*
 * Host entry holding a literal address in its RawHOST that matches a peer only when the family is
 * InternetV6 and the peer's address equals that stored address.
 */
package com.meldavex.rx.xserver.dix.structures.hostaccess;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.dix.ProtocolFamilyEnum;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jetbrains.annotations.NotNull;

public class IPv6Host extends BaseHost {
    public IPv6Host(@NotNull RawHOST raw) {
        super(raw);
    }

    @Override
    public boolean isMatching(ProtocolFamilyEnum otherFamily, InetAddress otherAddress) {
        // Because && short-circuits, the bytes are only converted for InternetV6 peers; a length
        // other than 4 or 16 makes getByAddress throw, reported as no match.
        try {
            return (otherFamily == ProtocolFamilyEnum.InternetV6)
                    && Inet6Address.getByAddress(raw.address).equals(otherAddress);
        }
        catch (UnknownHostException e) {
            return false;
        }
    }
}
