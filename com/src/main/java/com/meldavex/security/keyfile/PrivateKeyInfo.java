/*
 * Converts between DER-encoded PKCS#8 PrivateKeyInfo structures and Java RSA CRT or DSA key specs.
 * On the decode side, the byte entry point parses one ASN.1 object and hands it to the structural
 * decoder, which checks the outer sequence and picks decodeRSAKey or decodeDSAKey from the
 * algorithm OID. RSA keys sit as a PKCS#1 RSAPrivateKey sequence inside the octet string. DSA keys
 * keep p, q and g in the algorithm parameters and only x inside the octet string. The two public
 * encode methods build these same layouts, so their output is accepted by decode.
 */
package com.meldavex.security.keyfile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

public class PrivateKeyInfo {

    /**
     * Only the first ASN.1 object in the array is read, so trailing bytes are ignored; parse
     * failures from the stream are rethrown as InvalidKeyEncodingException.
     */
    public static KeySpec decode(byte[] encoded) throws InvalidKeyEncodingException {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(encoded);
            ASN1InputStream derIn = new ASN1InputStream(in);
            return decode(derIn.readObject());
        }
        catch(IOException e) {
            throw new InvalidKeyEncodingException(e);
        }
    }

    /**
     * Expects exactly version INTEGER 0, an AlgorithmIdentifier and the key OCTET STRING. Only
     * rsaEncryption and id_dsa are handled; any other OID ends in the unsupported-algorithm
     * exception.
     */
    public static KeySpec decode(ASN1Primitive privateKeyInfo) throws InvalidKeyEncodingException {

        ASN1Sequence privateKeyInfoSeq = (ASN1Sequence)privateKeyInfo;
        // A PrivateKeyInfo that carries the optional attributes element has four entries and is
        // rejected here. For example, SEQUENCE {INTEGER 0, AlgorithmIdentifier, OCTET STRING}
        // passes, and an INTEGER 1 at index 0 then fails the version check.
        if (privateKeyInfoSeq.size() != 3) {
            throw new InvalidKeyEncodingException("Invalid PrivateKeyInfo sequence");
        }

        ASN1Integer version = (ASN1Integer)privateKeyInfoSeq.getObjectAt(0);
        if (version.getValue().intValue() != 0) {
            throw new InvalidKeyEncodingException("Unsupported PrivateKeyInfo version: " + version);
        }
        
        AlgorithmIdentifier privateKeyAlgorithm =
                        AlgorithmIdentifier.getInstance(privateKeyInfoSeq.getObjectAt(1));
        
        DEROctetString privateKey =
                        (DEROctetString)privateKeyInfoSeq.getObjectAt(2);

        if (privateKeyAlgorithm.getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption)) {
            return decodeRSAKey(privateKey);
        }

        if (privateKeyAlgorithm.getAlgorithm().equals(X9ObjectIdentifiers.id_dsa)) {
            return decodeDSAKey(privateKeyAlgorithm, privateKey);
        }

        throw new InvalidKeyEncodingException("Unsupported key algorithm: " + privateKeyAlgorithm.getAlgorithm());
    }


    /**
     * Reads the octet contents as a PKCS#1 sequence: version 0 followed by eight integers in fixed
     * order. A missing element (NoSuchElementException), a non-integer (ClassCastException) or a
     * parse error all become InvalidKeyEncodingException. Elements after the coefficient are never
     * read.
     */
    private static KeySpec decodeRSAKey(DEROctetString privateKey)
            throws InvalidKeyEncodingException {

        ASN1InputStream input = null;
        try {
            input = new ASN1InputStream(privateKey.getOctetStream());
            Enumeration e = ((ASN1Sequence)input.readObject()).getObjects();
            
            int version = ((ASN1Integer)e.nextElement()).getValue().intValue();
            // Only version 0 (two primes) is accepted; any other version value is rejected.
            if (version != 0) {
                throw new InvalidKeyEncodingException("Unrecognized PKCS#1 version: " + version);
            }

            // The read order must match the PKCS#1 field order and the argument order of
            // RSAPrivateCrtKeySpec, because each nextElement call consumes the next field.
            BigInteger modulus         = ((ASN1Integer)e.nextElement()).getValue();        
            BigInteger publicExponent  = ((ASN1Integer)e.nextElement()).getValue();        
            BigInteger privateExponent = ((ASN1Integer)e.nextElement()).getValue();        
            BigInteger prime1          = ((ASN1Integer)e.nextElement()).getValue();        
            BigInteger prime2          = ((ASN1Integer)e.nextElement()).getValue();        
            BigInteger exponent1       = ((ASN1Integer)e.nextElement()).getValue();
            BigInteger exponent2       = ((ASN1Integer)e.nextElement()).getValue();
            BigInteger coefficient     = ((ASN1Integer)e.nextElement()).getValue();

            return new RSAPrivateCrtKeySpec(modulus,
                                            publicExponent,
                                            privateExponent,
                                            prime1,
                                            prime2,
                                            exponent1,
                                            exponent2,
                                            coefficient);
        }
        catch(ClassCastException e) {
            throw new InvalidKeyEncodingException(e);
        }
        catch(NoSuchElementException e) {
            throw new InvalidKeyEncodingException(e);
        }
        catch(IOException e) {
            throw new InvalidKeyEncodingException(e);
        }
        finally{
            // Closing errors are dropped because by now either the spec has been built or a
            // decoding exception is already on its way out.
            if (input != null) {
                try {
                    input.close();
                }
                catch(IOException e) {}
            }
        }
    }

    /**
     * Produces SEQUENCE {0, {rsaEncryption, NULL}, OCTET STRING(DER of the PKCS#1 key)}. Decoding
     * that result returns the same eight values.
     */
    public static ASN1Primitive encode(RSAPrivateCrtKeySpec spec) throws IOException {
        ASN1EncodableVector privateKeyInfo = new ASN1EncodableVector();
        privateKeyInfo.add(new ASN1Integer(0));
        privateKeyInfo.add(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE));
        privateKeyInfo.add(new DEROctetString(encodeRSAKey(spec)));

        return new DERSequence(privateKeyInfo);
    }
    
        
    /**
     * Writes the fields in the exact order decodeRSAKey reads them, with the version fixed at 0.
     */
    private static ASN1Primitive encodeRSAKey(RSAPrivateCrtKeySpec spec) {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(new ASN1Integer(0));
        vector.add(new ASN1Integer(spec.getModulus()));
        vector.add(new ASN1Integer(spec.getPublicExponent()));
        vector.add(new ASN1Integer(spec.getPrivateExponent()));
        vector.add(new ASN1Integer(spec.getPrimeP()));
        vector.add(new ASN1Integer(spec.getPrimeQ()));
        vector.add(new ASN1Integer(spec.getPrimeExponentP()));
        vector.add(new ASN1Integer(spec.getPrimeExponentQ()));
        vector.add(new ASN1Integer(spec.getCrtCoefficient()));
        return new DERSequence(vector);
    }
    


    /**
     * p, q and g come from the algorithm parameters, and x comes from the octet string.
     * DSAPrivateKeySpec takes x first, so the returned spec is (x, p, q, g).
     */
    private static DSAPrivateKeySpec decodeDSAKey(AlgorithmIdentifier privateKeyAlgorithm, DEROctetString privateKey)
            throws InvalidKeyEncodingException {

        /* Dss-Params ::= SEQUENCE {
         *    p            INTEGER,
         *    q            INTEGER,
         *    g            INTEGER
         * }
         *
         * DssPrivateKey ::= INTEGER
         */

        ASN1InputStream input = null;
        try {
            // If the parameters object is not an ASN1Object, the ClassCastException is caught
            // below and reported as an encoding error.
            ASN1Object parameters = (ASN1Object)privateKeyAlgorithm.getParameters();
            if (parameters == null) {
                throw new InvalidKeyEncodingException("Missing Dss-Params sequence");
            }

            // Ensure parameters is a sequence and not some other value, such as a null.
            if (!(parameters instanceof DERSequence) &&
                !(parameters instanceof DLSequence)) {
                
                throw new InvalidKeyEncodingException("Invalid Dss-Params");
            }

            ASN1Sequence dssParamsSeq = (ASN1Sequence)parameters;
            // Exactly p, q and g are required, each cast to ASN1Integer; a non-integer at any
            // index fails through the ClassCastException handler.
            if (dssParamsSeq.size() != 3) {
                throw new InvalidKeyEncodingException("Invalid Dss-Params sequence");
            }

            BigInteger p = ((ASN1Integer)dssParamsSeq.getObjectAt(0)).getValue();
            BigInteger q = ((ASN1Integer)dssParamsSeq.getObjectAt(1)).getValue();
            BigInteger g = ((ASN1Integer)dssParamsSeq.getObjectAt(2)).getValue();
        
        
            input = new ASN1InputStream(privateKey.getOctetStream());

            // Only the first object in the octet contents is read as x, and it must be an INTEGER.
            BigInteger x = ((ASN1Integer)input.readObject()).getValue();
            return new DSAPrivateKeySpec(x, p, q, g);
        }
        catch(ClassCastException e) {
            throw new InvalidKeyEncodingException(e);
        }
        catch(IOException e) {
            throw new InvalidKeyEncodingException(e);
        }
        finally{
            if (input != null) {
                try {
                    input.close();
                }
                catch(IOException e) {}
            }
        }
    }

    /**
     * Produces SEQUENCE {0, {id_dsa, SEQUENCE {p, q, g}}, OCTET STRING(INTEGER x)}, which is the
     * layout decodeDSAKey reads back.
     */
    public static ASN1Primitive encode(DSAPrivateKeySpec spec) throws IOException {
        
        ASN1EncodableVector dssParams = new ASN1EncodableVector();
        dssParams.add(new ASN1Integer(spec.getP()));
        dssParams.add(new ASN1Integer(spec.getQ()));
        dssParams.add(new ASN1Integer(spec.getG()));
    
        ASN1EncodableVector privateKeyInfo = new ASN1EncodableVector();
        privateKeyInfo.add(new ASN1Integer(0));
        privateKeyInfo.add(new AlgorithmIdentifier(X9ObjectIdentifiers.id_dsa, new DERSequence(dssParams)));
        privateKeyInfo.add(new DEROctetString(new ASN1Integer(spec.getX())));
    
        return new DERSequence(privateKeyInfo);
    }
}
