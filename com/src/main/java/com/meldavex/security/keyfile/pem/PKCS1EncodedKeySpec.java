package com.meldavex.security.keyfile.pem;

import com.meldavex.security.keyfile.InvalidKeyEncodingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

/**
 * <p>A set of utility methods for manipulating PKCS#1 encoded DER sequences
 * for use in PEM based key files.</p>
 */
@Deprecated
public final class PKCS1EncodedKeySpec {
    /**
     * <p>Decode the contents of a bit string formatted in PKCS#1 and return
     * the resultant key spec.</p>
     * 
     * <p>This decode method parses the following structure:</p>
     * 
     * <pre>
     * Field Name<br>
     * ---------------------<br>
     * Version<br>
     * Modulus<br>
     * Public exponent (e)<br>
     * Private exponent (d)<br>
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
    public static RSAKeyPairSpec decode(byte[] bytes)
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
     * <p>Decode the contents of a bit string formatted in PKCS#1 and return
     * the resultant key spec.</p>
     * 
     * <p>This decode method parses the following structure:</p>
     * 
     * <pre>
     * Field Name<br>
     * ---------------------<br>
     * Version<br>
     * Modulus<br>
     * Public exponent (e)<br>
     * Private exponent (d)<br>
     * Prime (p) (optional)<br>
     * Subprime (q) (optional)<br>
     * Subexponent (d mod p-1) (optional)<br>
     * Subexponent (d mod q-1) (optional)<br>
     * Coefficient (optional)<br>
     * </pre>
     * 
     * <p>If any of the values which are specified as optional do not exist,
     * the remaining values do not exist.<p>
     * 
     * @param asn1 the DER ASN1 from which to decode the sequence
     * @return the parsed spec
     * 
     * @throws InvalidKeyEncodingException if the encoding is not recognized
     */
    public static RSAKeyPairSpec decode(ASN1Primitive asn1)
            throws InvalidKeyEncodingException {
        try {
            // A value that is not a sequence fails this cast and is reported as
            // InvalidKeyEncodingException below.
            final ASN1Sequence sequence = (ASN1Sequence) asn1;
            
            final Enumeration e = sequence.getObjects();
            // Only version 0 is accepted, so PKCS#1 multi-prime keys (version 1) are rejected.
            final int version = ((ASN1Integer) e.nextElement()).getValue().intValue();
            if (version != 0) {
                throw new InvalidKeyEncodingException("Unrecognized PKCS#1 version: " + version);
            }
            final BigInteger modulus = ((ASN1Integer) e.nextElement()).getValue();
            final BigInteger publicExponent = ((ASN1Integer) e.nextElement()).getValue();
            final BigInteger privateExponent = ((ASN1Integer) e.nextElement()).getValue();
            // After d there must be either nothing or all five CRT values. One to four extra
            // values raise NoSuchElementException below and are reported as an encoding error.
            if (!e.hasMoreElements()) {
                //There are no private CRT values
                return new RSAKeyPairSpec(new RSAPublicKeySpec(modulus, publicExponent),
                                          new RSAPrivateKeySpec(modulus, privateExponent));
            }
            final BigInteger prime1 = ((ASN1Integer) e.nextElement()).getValue();
            final BigInteger prime2 = ((ASN1Integer) e.nextElement()).getValue();
            final BigInteger exponent1 = ((ASN1Integer) e.nextElement()).getValue();
            final BigInteger exponent2 = ((ASN1Integer) e.nextElement()).getValue();
            // Anything after the coefficient is not read.
            final BigInteger coefficient = ((ASN1Integer) e.nextElement()).getValue();
            // The public spec reuses the same modulus and exponent as the private CRT spec.
            return new RSAKeyPairSpec(new RSAPublicKeySpec(modulus, publicExponent),
                                      new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent,
                                                                prime1, prime2, exponent1, exponent2, coefficient));
        } catch (ClassCastException e) {
            throw new InvalidKeyEncodingException(e);
        } catch (NoSuchElementException e) {
            throw new InvalidKeyEncodingException(e);
        }
    }

    /**
     * <p>Encode a RSA key pair spec.</p>
     * 
     * <p>This method encodes the fields as follows:</p>
     * 
     * <pre>
     * Field Name<br>
     * ---------------------<br>
     * Version<br>
     * Modulus<br>
     * Public exponent (e)<br>
     * Private exponent (d)<br>
     * Prime (p) (optional)<br>
     * Subprime (q) (optional)<br>
     * Subexponent (d mod p-1) (optional)<br>
     * Subexponent (d mod q-1) (optional)<br>
     * Coefficient (optional)<br>
     * </pre>
     * 
     * <p>The optional values are only written if the private key spec is an
     * RSAPrivateCrtKeySpec.</p>
     * 
     * @param keySpec the key pair spec
     * @return the encoded spec
     */
    public static DERSequence encode(RSAKeyPairSpec keySpec) {
        final RSAPublicKeySpec publicKeySpec = keySpec.getPublicKeySpec();
        final RSAPrivateKeySpec privateKeySpec = keySpec.getPrivateKeySpec();
        
        final ASN1EncodableVector vector = new ASN1EncodableVector();
        // Version 0 is the only one decode accepts.
        vector.add(new ASN1Integer(0L));
        // The modulus comes from the private spec and the exponent from the public spec; the two
        // specs are not checked against each other.
        vector.add(new ASN1Integer(privateKeySpec.getModulus()));
        vector.add(new ASN1Integer(publicKeySpec.getPublicExponent()));
        // Without CRT values only these four integers are written. decode then sees no more
        // elements and returns a plain RSAPrivateKeySpec, so the spec type survives a round trip.
        vector.add(new ASN1Integer(privateKeySpec.getPrivateExponent()));
        if (privateKeySpec instanceof RSAPrivateCrtKeySpec) {
            RSAPrivateCrtKeySpec privateKeyCrtSpec = (RSAPrivateCrtKeySpec) privateKeySpec;
	        vector.add(new ASN1Integer(privateKeyCrtSpec.getPrimeP()));
	        vector.add(new ASN1Integer(privateKeyCrtSpec.getPrimeQ()));
	        vector.add(new ASN1Integer(privateKeyCrtSpec.getPrimeExponentP()));
	        vector.add(new ASN1Integer(privateKeyCrtSpec.getPrimeExponentQ()));
	        vector.add(new ASN1Integer(privateKeyCrtSpec.getCrtCoefficient()));
        }
        return new DERSequence(vector);
    }

    /**
     * <p>Encode a RSA private key spec.</p>
     * 
     * <p>This method encodes the fields as follows:</p>
     * 
     * <pre>
     * Field Name<br>
     * ---------------------<br>
     * Version<br>
     * Modulus (n)<br>
     * Public exponent (e)<br>
     * Private exponent (d)<br>
     * Prime (p)<br>
     * Subprime (q)<br>
     * Subexponent (d mod p-1)<br>
     * Subexponent (d mod q-1)<br>
     * Coefficient<br>
     * </pre>
     * 
     * @param privateKeySpec the private key spec
     * @return the encoded spec
     */
    public static DERSequence encode(RSAPrivateCrtKeySpec privateKeySpec) {
        final ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(new ASN1Integer(0L));
        // Every value comes from the one CRT spec. The layout matches encode(RSAKeyPairSpec) with
        // a CRT spec, so decode returns an RSAPrivateCrtKeySpec.
        vector.add(new ASN1Integer(privateKeySpec.getModulus()));
        vector.add(new ASN1Integer(privateKeySpec.getPublicExponent()));
        vector.add(new ASN1Integer(privateKeySpec.getPrivateExponent()));
        vector.add(new ASN1Integer(privateKeySpec.getPrimeP()));
        vector.add(new ASN1Integer(privateKeySpec.getPrimeQ()));
        vector.add(new ASN1Integer(privateKeySpec.getPrimeExponentP()));
        vector.add(new ASN1Integer(privateKeySpec.getPrimeExponentQ()));
        vector.add(new ASN1Integer(privateKeySpec.getCrtCoefficient()));
        return new DERSequence(vector);
    }
}
