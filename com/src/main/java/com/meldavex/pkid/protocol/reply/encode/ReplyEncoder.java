package com.meldavex.pkid.protocol.reply.encode;

import com.meldavex.pkid.protocol.Encoder;
import com.meldavex.pkid.protocol.EncodingException;
import com.meldavex.pkid.protocol.ErrorCode;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.crypto.ServerCrypto;
import com.meldavex.pkid.protocol.reply.Reply;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * The top-level message encoder. Creates the appropriate encoder by reply type.
 */
public final class ReplyEncoder implements Encoder {
    private final String version;
    private final ReplyEncoderFactory factory;

    public static ReplyEncoder create(final ServerCrypto crypto) {
        final ReplyEncoderFactory factory = new ReplyEncoderFactory(crypto);
        return new ReplyEncoder("PKID-1.0.0", factory);
    }

    private ReplyEncoder(final String version, final ReplyEncoderFactory factory) {
        this.version = version;
        this.factory = factory;
    }

    @Override
    public ASN1Object encode(final Protocol object) throws EncodingException, IOException {
        return encode(object, ErrorCode.PROTOCOL_STATUS_OK);
    }

    /**
     * Encodes the reply under a protocol status of {@link ErrorCode}; the client reads the body only when the
     * status is {@link ErrorCode#PROTOCOL_STATUS_OK}, and reports any other status as an error.
     */
    public ASN1Object encode(final Protocol object, final int status) throws EncodingException, IOException {
        // Any Protocol that is not a Reply fails here with a ClassCastException.
        final Reply reply = (Reply) object;
        // Unknown reply types throw EncodingException here, before any envelope is built.
        final Encoder encoder = factory.getEncoder(reply.getType());
        final ASN1Object body = encoder.encode(reply);

        // The envelope is the version string, the status, and then the body tagged with the
        // reply type number. The tag uses the same number the factory selected the encoder by.
        return new DERSequence(new ASN1Object[]{
                new DERUTF8String(version),
                new ASN1Integer(status),
                new DERTaggedObject(reply.getType(), body)
        });
        }
}
