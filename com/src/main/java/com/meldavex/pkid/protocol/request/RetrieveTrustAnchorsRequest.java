/*
 * Request of type TrustAnchors with an optional start and end index as BigInteger. The no-argument
 * constructor leaves both null, and the getters return them as stored.
 */
package com.meldavex.pkid.protocol.request;

import java.math.BigInteger;

/**
 * The request to retrieve trust anchors.
 */
public class RetrieveTrustAnchorsRequest extends Request {
    private final BigInteger startIndex;
    private final BigInteger endIndex;

    public RetrieveTrustAnchorsRequest(final BigInteger startIndex, final BigInteger endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public RetrieveTrustAnchorsRequest() {
        this.startIndex = null;
        this.endIndex = null;
    }

    public BigInteger getStartIndex() {
        return startIndex;
    }

    public BigInteger getEndIndex() {
        return endIndex;
    }

    @Override
    public int getType() {
        return RequestType.TrustAnchors;
    }

    public String getRequestDescription() {
        return "Trust anchor retrieval request.";
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Neither index is compared, so any two instances of this exact class are equal; hashCode
        // returns the type constant, 6 for every instance, which keeps it consistent with this.
        if (o == null || getClass() != o.getClass()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return getType();
    }
}
