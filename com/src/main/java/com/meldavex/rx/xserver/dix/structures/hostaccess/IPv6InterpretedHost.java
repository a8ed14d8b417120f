/*
 * Host entry whose stored text value is resolved on each isMatching call, matching Internet or
 * InternetV6 peers whose address equals any resolved address; other families and failed lookups
 * give false.
 */
package com.meldavex.rx.xserver.dix.structures.hostaccess;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.dix.ProtocolFamilyEnum;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jetbrains.annotations.NotNull;

public class IPv6InterpretedHost extends BaseInterpretedHost {
    public IPv6InterpretedHost(@NotNull RawHOST raw, String value) {
        super(raw, value);
    }

    @Override
    public boolean isMatching(ProtocolFamilyEnum otherFamily, InetAddress otherAddress) {
        if ((otherFamily == ProtocolFamilyEnum.Internet) || (otherFamily == ProtocolFamilyEnum.InternetV6)) {
            try {
                // getAllByName is InetAddress's static method reached through Inet6Address, so it
                // resolves exactly as InetAddress.getAllByName would and may return IPv4 as well
                // as IPv6 addresses.
                InetAddress[] myAddresses = Inet6Address.getAllByName(value);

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
