/*
 * Holds the requested service name as given, null included, and always reports the Service request
 * type.
 */
package com.meldavex.pkid.protocol.request;

/**
 * A request for a named service of the PKI service, e.g. a ping or the service's public key.
 */
public class ServiceRequest extends Request {
    private final String service;

    public ServiceRequest(final String service) {
        this.service = service;
    }

    @Override
    public int getType() {
        return RequestType.Service;
    }

    public String getService() {
        return service;
    }
}
