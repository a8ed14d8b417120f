/*
 * Entry point for decoding a request packet: it checks the version string in the outer sequence,
 * picks a decoder by the explicit tag number of the second element, and hands that decoder the
 * tagged content. Wrong element types or missing elements, here or in the chosen decoder, become
 * DecodingException.
 */
package com.meldavex.pkid.protocol.request.decode;

import com.meldavex.pkid.protocol.Decoder;
import com.meldavex.pkid.protocol.DecodingException;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.crypto.ServerCrypto;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERUTF8String;

public final class RequestDecoder implements Decoder
{
  private final RequestDecoderFactory factory;

  public static RequestDecoder create(ServerCrypto crypto)
  {
    RequestDecoderFactory factory = new RequestDecoderFactory(crypto);
    return new RequestDecoder(factory);
  }

  /**
   * Create a decoder for user, host verification requests and trust anchor requests.
   */
  RequestDecoder(RequestDecoderFactory factory)
  {
    this.factory = factory;
  }

  /**
   * Decode the object that is expected to be an DER sequence containing the protocol object.
   */
  public Protocol decode(ASN1Primitive object) throws DecodingException
  {
    try
    {
      ASN1Sequence requestPacket = (ASN1Sequence)object;

      String version = ((DERUTF8String)requestPacket.getObjectAt(0)).getString();

      // Must equal the version RequestEncoder.create writes; any other string is rejected before
      // the body is read.
      if (!version.equals("PKID-1.0.0"))
      {
        throw new DecodingException("Bad reply. Unsupported client version: " + version);
      }

      ASN1TaggedObject body = (ASN1TaggedObject)requestPacket.getObjectAt(1);
      // The tag number is the request type, so 2 gives CommandRequestDecoder; the factory makes a
      // new decoder on each call.
      Decoder decoder = factory.getDecoder(body.getTagNo());

      return decoder.decode(body.getObject());
    }
    catch (ClassCastException e)
    {
      throw new DecodingException("Bad request", e);
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      throw new DecodingException("Bad request", e);
    }
  }
}
