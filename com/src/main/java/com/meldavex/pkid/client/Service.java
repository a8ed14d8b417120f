/*
 * Exposes connection and socket timeout settings by delegating every getter and setter to the
 * ClientFactory given at construction; no timeout value is stored here.
 */
package com.meldavex.pkid.client;

public abstract class Service {

    public int getSoTimeout() {
        return clientFactory.getSoTimeout();
    }


    public void setSoTimeout(int soTimeout) {
        clientFactory.setSoTimeout(soTimeout);
    }


    public int getTimeout() {
        return clientFactory.getTimeout();
    }


    public void setTimeout(int timeout) {
        clientFactory.setTimeout(timeout);
    }


    protected Service(ClientFactory clientFactory) {
        this.clientFactory = clientFactory;
    }


    protected final ClientFactory clientFactory;
}
