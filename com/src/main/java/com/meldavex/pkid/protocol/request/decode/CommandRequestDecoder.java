/*
 * Unpacks a command request body, the sequence CommandRequestEncoder builds: a nonce, its
 * signature, the command string and optional argument strings. The nonce and signature go to the
 * server crypto before anything else is read. Casts that fail here are not caught locally;
 * RequestDecoder, which reaches this decoder through tag 2, turns them into DecodingException.
 */
package com.meldavex.pkid.protocol.request.decode;

import com.meldavex.pkid.protocol.Decoder;
import com.meldavex.pkid.protocol.DecodingException;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.crypto.ServerCrypto;
import com.meldavex.pkid.protocol.request.CommandRequest;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * The decoder for command requests
 */
class CommandRequestDecoder implements Decoder
{
  private final ServerCrypto crypto;

  /**
   * Create a decoder for command requests.
   */
  CommandRequestDecoder(ServerCrypto crypto)
  {
    this.crypto = crypto;
  }

  /**
   * Decode the object that is expected to be an DER sequence containing the protocol object
   */
  @SuppressWarnings("all")
  @Override
  public Protocol decode(ASN1Primitive object) throws DecodingException
  {
    ASN1Sequence body = (ASN1Sequence)object;

    byte[] nonce = ((DEROctetString)body.getObjectAt(0)).getOctets();
    byte[] nonceSig = ((DERBitString)body.getObjectAt(1)).getBytes();

    // The check runs before the command or arguments are read; what a failed check does is up to
    // ServerCrypto.
    crypto.verifyCommand(nonce, nonceSig);

    String command = ((DERUTF8String)body.getObjectAt(2)).getString();

    // Stays null when the sequence has three elements; a fourth element, even an empty sequence,
    // gives a non-null array, so null and empty argument lists both survive the round trip.
    String[] args = null;
    if (body.size() > 3)
    {
      List<String> constraintsList = new ArrayList<String>();
      Enumeration<ASN1Primitive> enumeration = ((ASN1Sequence)body.getObjectAt(3)).getObjects();
      while (enumeration.hasMoreElements())
      {
        String constraint = ((DERUTF8String)enumeration.nextElement()).getString();
        constraintsList.add(constraint);
      }

      args = constraintsList.toArray(new String[constraintsList.size()]);
    }

    return new CommandRequest(command, args);
  }
}
