/*
 * Base of all requests; getType returns a RequestType constant naming the kind.
 */
package com.meldavex.pkid.protocol.request;

import com.meldavex.pkid.protocol.Protocol;

/**
 * The abstract request.
 */
public abstract class Request implements Protocol {
    public abstract int getType();
}
