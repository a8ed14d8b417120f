package com.meldavex.pkid.protocol.request.encode;

import com.meldavex.pkid.protocol.Encoder;
import com.meldavex.pkid.protocol.EncodingException;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.crypto.ClientCrypto;
import com.meldavex.pkid.protocol.crypto.LocalClientCrypto;
import com.meldavex.pkid.protocol.request.Request;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * Encoder for requests.
 */
public class RequestEncoder implements Encoder
{
  private final String version;
  private final RequestEncoderFactory factory;

  /**
   * Create a request encoder that supports all request types, except the command request.
   */
  public static RequestEncoder create(ClientCrypto crypto)
  {
    RequestEncoderFactory factory = new RequestEncoderFactory(crypto);
    // Without a LocalClientCrypto, encoding a command request fails with "Unknown request type".
    return new RequestEncoder("PKID-1.0.0", factory);
  }
  
  /**
   * This overload is chosen only when the argument's static type is LocalClientCrypto. A
   * LocalClientCrypto held as a ClientCrypto gets the factory without command support.
   */
  public static RequestEncoder create(LocalClientCrypto crypto)
  {
    LocalRequestEncoderFactory factory = new LocalRequestEncoderFactory(crypto);
    return new RequestEncoder("PKID-1.0.0", factory);
  }

  protected RequestEncoder(String version, RequestEncoderFactory factory)
  {
    // The version must equal the one RequestDecoder accepts, or every request is rejected.
    this.version = version;
    this.factory = factory;
  }

  /** 
   * Encode all requests as DER sequences, specifically of the following ASN.1 type:
   *
   * <pre>
   * PKIDRequest ::= SEQUENCE 
   * {
   *   version              UTF8String,
   *   body                 [ explicit_tag ] ASN1Object
   * }
   * </pre>
   */
  @Override
  public ASN1Object encode(Protocol object) throws EncodingException, IOException
  {
    Request request = (Request)object;

    Encoder encoder = factory.getEncoder(request.getType());

    ASN1Object body = encoder.encode(request);

    // The tag number carries the request type, and RequestDecoderFactory picks the body decoder
    // from it. Types and tags must therefore stay in step.
    return new DERSequence(
      new ASN1Object[] 
      {
        new DERUTF8String(version),
        new DERTaggedObject(request.getType(), body)
      }
    );
  }
}
