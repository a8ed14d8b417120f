/*
 * Decodes a signed verification reply and leaves the concrete reply type to subclasses through
 * createReply. The body pairs a to-be-signed sequence with a bit-string signature. The
 * to-be-signed part holds the result, optional messages, the matches string and a request hash.
 * All three byte values go to the shared ClientCrypto before any reply object is built.
 */
package com.meldavex.pkid.protocol.reply.decode;

import com.meldavex.pkid.protocol.Decoder;
import com.meldavex.pkid.protocol.DecodingException;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.crypto.ClientCrypto;
import com.meldavex.pkid.protocol.reply.VerificationReply;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DLSequence;

/**
 * Base class for verification reply decoders. Decodes the reply fields and verifies the signature; subclasses create the reply object of the proper type.
 */
abstract class VerificationReplyDecoder implements Decoder {

    private final ClientCrypto crypto;

    protected VerificationReplyDecoder(ClientCrypto crypto) {
        this.crypto = crypto;
    }

    @Override
    public Protocol decode(ASN1Primitive object) throws DecodingException {
        try {
            ASN1Sequence body = (ASN1Sequence) object;

            ASN1Sequence tbsBody = (ASN1Sequence) body.getObjectAt(0);
            // The signature check needs exact bytes, so the to-be-signed sequence is re-encoded in
            // DER as a whole rather than rebuilt from its fields.
            byte[] tbsBodyBytes = tbsBody.getEncoded(ASN1Encoding.DER);
            byte[] tbsBodySig = ((DERBitString) body.getObjectAt(1)).getBytes();

            Enumeration tbsBodyEnum = tbsBody.getObjects();
            int result = ((ASN1Integer) tbsBodyEnum.nextElement()).getValue().intValue();

            // The Messages element is optional.
            String[] messages = null;
            // Two shapes are accepted. With integer, sequence of strings, string and bit string,
            // messages is filled and the enumeration advances once more. With integer, string and
            // bit string, messages stays null and this element is taken as matches.
            Object nextElement = tbsBodyEnum.nextElement();
            if (nextElement instanceof DERSequence || nextElement instanceof DLSequence) {
                ASN1Sequence messagesSeq = (ASN1Sequence) nextElement;
                messages = new String[messagesSeq.size()];
                for (int i = 0; i < messagesSeq.size(); i++) {
                    messages[i] = ((DERUTF8String) messagesSeq.getObjectAt(i)).getString();
                }
                nextElement = tbsBodyEnum.nextElement();
            }
            String matches = ((DERUTF8String) nextElement).getString();

            byte[] requestHash = ((DERBitString) tbsBodyEnum.nextElement()).getBytes();

            // The reply is built only after verifyReply returns normally.
            crypto.verifyReply(tbsBodyBytes, tbsBodySig, requestHash);

            return createReply(result, messages, matches);
        }
        catch (IOException e) {
            // Encoding failures and every malformed structure (a wrong element type, a missing
            // element or an out-of-range index) become the same DecodingException.
            throw new DecodingException("Bad reply body", e);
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

    /**
     * Create a reply object of the proper type.
     */
    protected abstract VerificationReply createReply(int result, String[] messages, String matches);

}
