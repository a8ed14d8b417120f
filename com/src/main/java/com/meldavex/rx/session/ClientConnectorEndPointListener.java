/*
 * Callbacks the endpoint fires synchronously when compression, client count or display addresses
 * change.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;

import java.util.List;

public interface ClientConnectorEndPointListener {
    void compressionChanged(boolean enabled);

    void clientCountChanged(final int clients);

    void displayAddressesChanged(List<DisplayAddress> displayAddresses);
}
