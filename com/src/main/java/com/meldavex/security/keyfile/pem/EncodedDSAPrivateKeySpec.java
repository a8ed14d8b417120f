package com.meldavex.security.keyfile.pem;

import com.meldavex.security.keyfile.InvalidKeyEncodingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

/**
 * <p>A set of utility methods for manipulating DSA private key DER sequences
 * for use in PEM based key files.</p>
 * 
 */
@Deprecated
final class EncodedDSAPrivateKeySpec {
    /**
     * <p>Decode the contents of a DER encoded DSA private key and return
     * the resultant key spec.</p>
     * 
     * <p>This decode method parses the following structure:</p>
     * 
     * <pre>
     * Field Name<br>
     * ---------------------<br>
     * Version<br>
     * Prime (p)<br>
     * Subprime (q)<br>
     * Base (g)<br>
     * Public value (y)<br>
     * Private value (x)<br>
     * </pre>
     * 
     * 
     * @param bytes the DER constructed bit string in a byte array. This
     *              byte array should be the encoded bit stream; it should
     *              not include the tagged data.
     * @return the parsed spec
     * 
     * @throws InvalidKeyEncodingException if the encoding is not recognized
     */
    public static DSAKeyPairSpec decode(byte[] bytes)
            throws InvalidKeyEncodingException {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            // Only the first DER object is read; any bytes after it are not examined.
            ASN1InputStream derIn = new ASN1InputStream(in);
            return decode(derIn.readObject());
        } catch (IOException e) {
            throw new InvalidKeyEncodingException(e);
        }
    }

    /**
     * <p>Decode the contents of a DER encoded DSA private key and return
     * the resultant key spec.</p>
     * 
     * <p>This decode method parses the following structure:</p>
     * 
     * <pre>
     * Field Name<br>
     * ---------------------<br>
     * Version<br>
     * Prime (p)<br>
     * Subprime (q)<br>
     * Base (g)<br>
     * Public value (y)<br>
     * Private value (x)<br>
     * </pre>
     * 
     * 
     * @param asn1 the DER ASN1 from which to decode the sequence
     * @return the parsed spec
     * 
     * @throws InvalidKeyEncodingException if the encoding is not recognized
     */
    public static DSAKeyPairSpec decode(ASN1Primitive asn1)
            throws InvalidKeyEncodingException {
        try {
            // A value that is not a sequence fails this cast and is reported as
            // InvalidKeyEncodingException below.
            final ASN1Sequence sequence = (ASN1Sequence) asn1;
            
            final Enumeration e = sequence.getObjects();
            // Only version 0 is accepted, matching what encode writes.
            final int version = ((ASN1Integer) e.nextElement()).getValue().intValue();
            if (version != 0) {
                throw new InvalidKeyEncodingException("Unrecognized version: " + version);
            }
            // The order p, q, g, y, x must match encode. Too few integers raise
            // NoSuchElementException, reported as an encoding error. Elements after x are not
            // read.
            final BigInteger p = ((ASN1Integer) e.nextElement()).getValue();
            final BigInteger q = ((ASN1Integer) e.nextElement()).getValue();
            final BigInteger g = ((ASN1Integer) e.nextElement()).getValue();
            final BigInteger y = ((ASN1Integer) e.nextElement()).getValue();
            final BigInteger x = ((ASN1Integer) e.nextElement()).getValue();
            // Both specs share the same p, q and g from the one sequence.
            return new DSAKeyPairSpec(new DSAPublicKeySpec(y, p, q, g),
                                      new DSAPrivateKeySpec(x, p, q, g));
        } catch (ClassCastException e) {
            throw new InvalidKeyEncodingException(e);
        } catch (NoSuchElementException e) {
            throw new InvalidKeyEncodingException(e);
        }
    }

    /**
     * <p>Encode a DSA key pair spec.</p>
     * 
     * <p>This method encodes the fields as follows:</p>
     * 
     * <pre>
     * Field Name<br>
     * ---------------------<br>
     * Version<br>
     * Prime (p)<br>
     * Subprime (q)<br>
     * Base (g)<br>
     * Public value (y)<br>
     * Private value (x)<br>
     * </pre>
     * 
     * @param keySpec the key pair spec
     * @return the encoded spec
     */
    public static DERSequence encode(DSAKeyPairSpec keySpec) {
        final ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(new ASN1Integer(0L));
        vector.add(new ASN1Integer(keySpec.getPrivateKeySpec().getP()));
        vector.add(new ASN1Integer(keySpec.getPrivateKeySpec().getQ()));
        vector.add(new ASN1Integer(keySpec.getPrivateKeySpec().getG()));
        // y is the only value taken from the public spec; p, q, g and x come from the private
        // spec.
        vector.add(new ASN1Integer(keySpec.getPublicKeySpec().getY()));
        vector.add(new ASN1Integer(keySpec.getPrivateKeySpec().getX()));
        return new DERSequence(vector);
    }
}
