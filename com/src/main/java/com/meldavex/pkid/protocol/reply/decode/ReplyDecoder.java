package com.meldavex.pkid.protocol.reply.decode;

import com.meldavex.pkid.protocol.Decoder;
import com.meldavex.pkid.protocol.DecodingException;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.crypto.ClientCrypto;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * Decodes a reply message, any reply message, regardless of command.
 */
public final class ReplyDecoder implements Decoder {

    private final ReplyDecoderFactory factory;

    /**
     * Create a new reply decoder. Default version.
     * 
     * @param crypto
     *            The client in charge of verifying the integrity of the decoded
     *            message.
     * @return A new reply decoder.
     */
    public static ReplyDecoder create(ClientCrypto crypto) {
        // Every sub-decoder the factory builds shares this crypto instance.
        ReplyDecoderFactory factory = new ReplyDecoderFactory(crypto);
        return new ReplyDecoder(factory);
    }

    /**
     * Create a new reply decoder.
     * 
     * @param factory
     *            Creates each version of the sub-decoders.
     */
    public ReplyDecoder(ReplyDecoderFactory factory) {
        this.factory = factory;
    }

    @Override
    public Protocol decode(ASN1Primitive object) throws DecodingException {
        try {
            // Packet layout is a version string, a status integer, then a tagged body whose tag
            // number selects the sub-decoder.
            ASN1Sequence replyPacket = (ASN1Sequence) object;

            String version = ((DERUTF8String) replyPacket.getObjectAt(0)).getString();
            // Any other version string is refused before the status or the body is read.
            if (!version.equals("PKID-1.0.0")) {
                throw new DecodingException("Bad reply. Unsupported server version: " + version);
            }

            int status = ((ASN1Integer) replyPacket.getObjectAt(1)).getValue().intValue();
            // A non-zero status stops decoding here, and the body is never read.
            if (status != 0) {
                throw new DecodingException("Bad reply. Server could not interpret request (error "
                        + status + ").");
            }

            ASN1TaggedObject body = (ASN1TaggedObject) replyPacket.getObjectAt(2);
            // The factory builds a new decoder on each call and throws DecodingException for
            // unknown tags.
            Decoder decoder = factory.getDecoder(body.getTagNo());
            // Passes the tagged object's content, not the tag wrapper.
            return decoder.decode(body.getObject());
        }
        catch (ClassCastException e) {
            // Wrong element types or too few elements become DecodingException, so callers handle
            // a single exception type.
            throw new DecodingException("Bad reply", e);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            throw new DecodingException("Bad reply", e);
        }
    }
}
