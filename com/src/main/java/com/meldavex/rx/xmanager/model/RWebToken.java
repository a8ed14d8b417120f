/*
 * Pairs proxy token bytes with an expiration Date. The getInstance overloads build a token from a
 * client, a string or raw bytes, and isExpired compares the stored Date with the current time.
 */
package com.meldavex.rx.xmanager.model;

import com.meldavex.rx.xmanager.model.rweb.RWebClient;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * Models an RWeb Proxy Token together with its expiration time.
 */
public class RWebToken {

    /**
     * 30 000 ms is taken off the reported validity, so a token counts as expired early; a validity
     * of 600000 ms gives an expiration 570000 ms after creation.
     */
    private static final int EXPIRATION_BUFFER_MS = 1000 * 30;

    private final byte[] bytes;
    private final Date expiration;

    @Nullable
    public static RWebToken getInstance(RWebClient client) {
        String token = client.getProxyToken();
        if (token != null) {
            Integer duration = client.getTokenValidity();
            long now = new Date().getTime();
            Date expiration;
            if (duration != null) {
                expiration = new Date(now + duration - EXPIRATION_BUFFER_MS);
            }
            else {
                // With no validity reported, the token expires at its creation time and reads as
                // expired once the clock moves past it.
                expiration = new Date(now);
            }
            return getInstance(token, expiration);
        }

        // A client with no proxy token yields null rather than a token.
        return null;
    }

    public static RWebToken getInstance(String proxyToken, Date expiration) {
        try {
            // Java requires every platform to support US-ASCII, so the catch below is not expected
            // to run.
            return new RWebToken(proxyToken.getBytes("US-ASCII"), expiration);
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static RWebToken getInstance(byte[] bytes, Date expiration) {
        return new RWebToken(bytes, expiration);
    }

    private RWebToken(byte[] bytes, Date expiration) {
        this.bytes = bytes;
        this.expiration = expiration;
    }

    public byte[] getBytes() {
        // Hands out a copy, so changes made by callers do not reach the held array.
        return bytes.clone();
    }

    public boolean isExpired() {
        return expiration.before(new Date());
    }
}
