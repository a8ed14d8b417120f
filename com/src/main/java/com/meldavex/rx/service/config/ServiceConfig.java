/*
 * Lets a service config expose its own kind of listening address.
 */
package com.meldavex.rx.service.config;

import com.meldavex.rx.service.authentication.ListeningAddress;

public interface ServiceConfig<AddressType extends ListeningAddress> {
    AddressType getAddress();
}
