/*
 * Address type for nodes that can be copied onto another host and port.
 */
package com.meldavex.rx.service.node.address;

import com.meldavex.rx.service.authentication.Address;

public interface NodeAddress extends Address {
   NodeAddress getAlternateAddress(String host, int port);
}
