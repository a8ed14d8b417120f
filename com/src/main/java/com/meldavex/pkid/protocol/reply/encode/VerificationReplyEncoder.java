/*
 * Builds the signed body for host and user verification replies, reply types 0 and 1. The
 * to-be-signed sequence holds the result, an optional sequence of messages, the matches string and
 * the request hash read from ServerCrypto. The same ServerCrypto signs that sequence's DER bytes,
 * and the body becomes the sequence followed by the signature as a bit string. The crypto object
 * is shared through the factory, so the hash used is whatever it holds when encode runs.
 */
package com.meldavex.pkid.protocol.reply.encode;

import com.meldavex.pkid.protocol.Encoder;
import com.meldavex.pkid.protocol.EncodingException;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.crypto.ServerCrypto;
import com.meldavex.pkid.protocol.reply.VerificationReply;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * The verification reply encoder. Encodes an instance of {@link VerificationReply} class.
 */
final class VerificationReplyEncoder implements Encoder {
    private final ServerCrypto crypto;

    VerificationReplyEncoder(final ServerCrypto crypto) {
        this.crypto = crypto;
    }

    @Override
    public ASN1Object encode(final Protocol object) throws EncodingException {
        final VerificationReply reply = (VerificationReply) object;

        final ASN1EncodableVector tbsReplyVector = new ASN1EncodableVector();
        tbsReplyVector.add(new ASN1Integer(reply.getResult()));

        final String[] messages = reply.getMessages();
        // Null or empty messages omit the element, so a decoder has to tell the optional sequence
        // from the matches string that follows by its ASN.1 type.
        if (messages != null && messages.length > 0) {
            final ASN1EncodableVector messageVector = new ASN1EncodableVector();
            for (int i = 0; i < messages.length; i++) {
                messageVector.add(new DERUTF8String(messages[i]));
            }
            tbsReplyVector.add(new DERSequence(messageVector));
        }
        tbsReplyVector.add(new DERUTF8String(reply.getMatches()));
        tbsReplyVector.add(new DERBitString(crypto.getRequestHash()));

        try {
            // The signature covers exactly these DER bytes; the returned sequence is rebuilt from
            // the same vector, so it re-encodes to the bytes that were signed.
            final byte[] tbsReplyBytes = (new DERSequence(tbsReplyVector)).getEncoded("DER");
            final byte[] tbsReplySig = crypto.signReply(tbsReplyBytes);

            return new DERSequence(new ASN1Object[]{
                    new DERSequence(tbsReplyVector),
                    new DERBitString(tbsReplySig),
            });
        } catch (final IOException e) {
            // An IOException from DER encoding is rethrown as EncodingException, the only checked
            // failure this method declares.
            throw new EncodingException(e);
        }
    }
}
