/*
 * Turns a service reply body into a ServiceReply. The body is a sequence of an integer result, a
 * UTF-8 message and a third element that becomes the reply data when it is a sequence of UTF-8
 * strings. Structural errors surface as DecodingException.
 */
package com.meldavex.pkid.protocol.reply.decode;

import com.meldavex.pkid.protocol.Decoder;
import com.meldavex.pkid.protocol.DecodingException;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.reply.ServiceReply;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DLSequence;

/**
 * Decodes a service reply messages
 */
public class ServiceReplyDecoder implements Decoder {

    /**
     * Package-private; in the shown code only ReplyDecoderFactory creates it, for reply type 3.
     */
    ServiceReplyDecoder() {
    }

    @Override
    public Protocol decode(ASN1Primitive object) throws DecodingException {
        try {
            ASN1Sequence body = (ASN1Sequence) object;

            Enumeration bodyEnum = body.getObjects();
            int result = ((ASN1Integer) bodyEnum.nextElement()).getValue().intValue();
            String message = ((DERUTF8String) bodyEnum.nextElement()).getString();

            String[] replyData = null;
            // The third element must be present, since a missing one ends in
            // NoSuchElementException. Anything other than a sequence leaves replyData null: a body
            // of integer 0, a message and a plain UTF-8 string yields null data.
            Object nextElement = bodyEnum.nextElement();
            if (nextElement instanceof DERSequence || nextElement instanceof DLSequence) {
                ASN1Sequence messagesSeq = (ASN1Sequence) nextElement;
                replyData = new String[messagesSeq.size()];
                for (int i = 0; i < messagesSeq.size(); i++) {
                    replyData[i] = ((DERUTF8String) messagesSeq.getObjectAt(i)).getString();
                }
            }

            return new ServiceReply(result, message, replyData);
        }
        catch (ClassCastException e) {
            throw new DecodingException("Bad reply body", e);
        }
        catch (NoSuchElementException e) {
            throw new DecodingException("Bad reply body", e);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            throw new DecodingException("Bad reply body", e);
        }
    }
}
