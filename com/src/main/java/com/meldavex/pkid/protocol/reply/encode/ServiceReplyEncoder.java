/*
 * Encodes a service reply as a DER sequence of its integer result, its UTF-8 message and, when
 * data is present, a nested sequence of the UTF-8 reply data strings in array order.
 * ReplyEncoderFactory builds one for reply type 3, and ReplyEncoder wraps the returned body in its
 * versioned envelope.
 */
package com.meldavex.pkid.protocol.reply.encode;

import com.meldavex.pkid.protocol.Encoder;
import com.meldavex.pkid.protocol.EncodingException;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.reply.ServiceReply;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * The service reply encoder. Encodes an instance of {@link ServiceReply} class.
 */
public class ServiceReplyEncoder implements Encoder {

    ServiceReplyEncoder() {
    }

    @Override
    public ASN1Object encode(final Protocol object) throws EncodingException {
        final ServiceReply reply = (ServiceReply) object;

        final ASN1EncodableVector replyVector = new ASN1EncodableVector();
        replyVector.add(new ASN1Integer(reply.getResult()));
        replyVector.add(new DERUTF8String(reply.getMessage()));

        final String[] replyData = reply.getReplyData();
        // A null or empty data array adds no element at all, so the body then has two elements
        // rather than an empty third sequence.
        if (replyData != null && replyData.length > 0) {
            final ASN1EncodableVector messageVector = new ASN1EncodableVector();
            for (int i = 0; i < replyData.length; i++) {
                messageVector.add(new DERUTF8String(replyData[i]));
            }
            replyVector.add(new DERSequence(messageVector));
        }

        return new DERSequence(replyVector);
    }

}
