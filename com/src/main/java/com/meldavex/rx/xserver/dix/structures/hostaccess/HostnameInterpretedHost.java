/*
 * Host entry that matches a peer by resolving its stored text value through name lookup and
 * comparing each resulting address with the peer's address.
 */
package com.meldavex.rx.xserver.dix.structures.hostaccess;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.dix.ProtocolFamilyEnum;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jetbrains.annotations.NotNull;

public class HostnameInterpretedHost extends BaseInterpretedHost {
    public HostnameInterpretedHost(@NotNull RawHOST raw, String value) {
        super(raw, value);
    }

    @Override
    public boolean isMatching(ProtocolFamilyEnum otherFamily, InetAddress otherAddress) {
        // Only Internet and InternetV6 peers are checked, and any other family returns false
        // without a lookup; the resolved list may mix IPv4 and IPv6 addresses, and a failed lookup
        // also yields false.
        if ((otherFamily == ProtocolFamilyEnum.Internet) || (otherFamily == ProtocolFamilyEnum.InternetV6)) {
            try {
                InetAddress[] myAddresses = InetAddress.getAllByName(value);

                for (InetAddress myAddress : myAddresses) {
                    if (myAddress.equals(otherAddress)) {
                        return true;
                    }
                }
            }
            catch (UnknownHostException e) {
                return false;
            }
        }

        return false;
    }
}
