/*
 * Builds a command request body for a local client: a new random nonce, that nonce signed by
 * LocalClientCrypto, the command string and, when arguments exist, a sequence of them.
 * CommandRequestDecoder reads the same layout and checks the signature over the nonce.
 * LocalRequestEncoderFactory supplies this encoder for type 2, and RequestEncoder adds the version
 * and tag.
 */
package com.meldavex.pkid.protocol.request.encode;

import com.meldavex.pkid.protocol.Encoder;
import com.meldavex.pkid.protocol.EncodingException;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.crypto.LocalClientCrypto;
import com.meldavex.pkid.protocol.request.CommandRequest;
import com.meldavex.security.SecurityFactory;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;

final class CommandRequestEncoder implements Encoder
{
  private final LocalClientCrypto crypto;

  public CommandRequestEncoder(LocalClientCrypto crypto)
  {
    this.crypto = crypto;
  }

  /**
   * Encode the protocol object into a DER sequence.
   **/
  @SuppressWarnings("all")
  @Override
  public ASN1Object encode(Protocol object) throws EncodingException 
  {
    CommandRequest request = (CommandRequest)object;

    // Ten bytes from SecurityFactory's secure random, so each encoding carries its own nonce.
    byte[] nonce = new byte[10];
    SecurityFactory.getInstance().getSecureRandom().nextBytes(nonce);

    byte[] signedNonce = crypto.signCommand(nonce);

    String[] args = request.getArguments();
    // A null array leaves out the fourth element, while an empty array still adds an empty
    // sequence; the decoder goes by element count, so it gets back null or an empty array to
    // match.
    if (args != null)
    {
      ASN1EncodableVector argsVector = new ASN1EncodableVector();
      for (int i=0; i<args.length; i++)
      {
        argsVector.add(new DERUTF8String(args[i]));
      }

      return new DERSequence(
        new ASN1Object[] 
        {
          new DEROctetString(nonce),
          new DERBitString(signedNonce),
          new DERUTF8String(request.getCommand()),
          new DERSequence(argsVector)
        }
      );
    }
    else
    {
      return new DERSequence(
        new ASN1Object[] 
        {
          new DEROctetString(nonce),
          new DERBitString(signedNonce),
          new DERUTF8String(request.getCommand())
        }
      );
    }
  }
}
