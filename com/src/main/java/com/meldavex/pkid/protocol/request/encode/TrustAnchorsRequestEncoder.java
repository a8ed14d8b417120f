/*
 * Encodes a trust anchor request as an empty sequence or as two integers for start and end index,
 * forms TrustAnchorsRequestDecoder tells apart by size.
 */
package com.meldavex.pkid.protocol.request.encode;

import com.meldavex.pkid.protocol.Encoder;
import com.meldavex.pkid.protocol.EncodingException;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.request.RetrieveTrustAnchorsRequest;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERSequence;

public class TrustAnchorsRequestEncoder implements Encoder
{
  @Override
  public ASN1Object encode(Protocol object) throws EncodingException
  {
    RetrieveTrustAnchorsRequest request = (RetrieveTrustAnchorsRequest)object;

    // Both indexes are needed; with start 5 and no end, an empty sequence goes out and the decoder
    // builds a request with no range.
    if(request.getStartIndex() == null || request.getEndIndex() == null)
    {
      return new DERSequence();
    }

    return new DERSequence(new ASN1Object[] {
      new ASN1Integer(request.getStartIndex()),
      new ASN1Integer(request.getEndIndex())
      });
  }
}
