/*
 * Builds a self-signed test X.509 certificate for a key pair, then returns it parsed and checked.
 * generateTestCertificate picks a SHA1 signer and a matching signature OID from the public key's
 * algorithm. createSignedTestCertificate assembles the to-be-signed DER sequence from the subject,
 * validity and public-key helpers, signs it with the private key, and wraps it with the algorithm
 * identifier and the signature bits. The resulting bytes are parsed by an X.509 CertificateFactory
 * and verified against the same public key. Failures at each step surface as SSHSecurityException
 * carrying a localized message key.
 */
package com.meldavex.ssh.security.rwebjce;

import com.meldavex.security.SecurityFactory;
import com.meldavex.ssh.security.SSHSecurityException;
import com.meldavex.ssh.util.Dump;
import com.meldavex.ssh.util.LocalizedMsg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTCTime;

final class X509CertificateFactory
{
    /**
     * Only DSA and RSA keys are accepted, matched without regard to case; the OID chosen here is
     * written both inside and outside the signed part, so it must agree with the signer.
     */
    static X509Certificate generateTestCertificate(KeyPair kp) throws SSHSecurityException
    {
        String algorithm = kp.getPublic().getAlgorithm();
        String signatureOID;
        Signature signer;

        if (algorithm.equalsIgnoreCase("dsa"))
        {
            signatureOID = "1.2.840.10040.4.3";
            signer = makeSigner("SHA1withDSA");
        }
        else if (algorithm.equalsIgnoreCase("rsa"))
        {
            signatureOID = "1.2.840.113549.1.1.5";
            signer = makeSigner("SHA1withRSA");
        }
        else
        {
            // Any other key algorithm, for example "EC", stops here before anything is encoded;
            // the algorithm name is passed as the message parameter.
            throw new SSHSecurityException(new LocalizedMsg("com.meldavex.ssh.util.Resources", "db", new Object[]{algorithm}));
        }

        byte[] signedCert = createSignedTestCertificate(kp, signatureOID, signer);
        try
        {
            CertificateFactory certificateFactory = SecurityFactory.getInstance().getCertificateFactory("X.509");
            // Parsing the hand-built bytes back through the platform factory checks that they form
            // a well-formed certificate before the signature is verified.
            X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(signedCert));

            // Ensure certificate is valid.
            verifyTestCertificate(cert, kp);

            return cert;
        }
        catch (CertificateException e)
        {
            // Only parse failures land here; a failed verification is already an
            // SSHSecurityException thrown by verifyTestCertificate, so it passes through
            // unchanged.
            throw new SSHSecurityException(new LocalizedMsg("com.meldavex.ssh.util.Resources", "df"), e);
        }
    }

    // Generates signature algorithm and its parameters
    private static DERSequence generateSignatureAlgorithm(String oid)
    {
        // The AlgorithmIdentifier is a SEQUENCE of the OID followed by an explicit NULL parameters
        // field.
        ASN1EncodableVector signatureV = new ASN1EncodableVector();
        signatureV.add(new ASN1ObjectIdentifier(oid));
        signatureV.add(DERNull.INSTANCE);
        return new DERSequence(signatureV);
    }

    // Creates a subject based on given parameters
    private static DERSequence generateSubject(String name, String orgUnit, String org, String city, String state, String country)
    {
        // Each attribute becomes its own single-valued RDN set, in the fixed order name, unit,
        // organization, city, state, country, so two calls with equal arguments encode
        // identically.
        ASN1EncodableVector subjectV = new ASN1EncodableVector();
        subjectV.add(makeSet("2.5.4.3", name));
        subjectV.add(makeSet("2.5.4.11", orgUnit));
        subjectV.add(makeSet("2.5.4.10", org));
        subjectV.add(makeSet("2.5.4.7", city));
        subjectV.add(makeSet("2.5.4.8", state));
        subjectV.add(makeSet("2.5.4.6", country));
        return new DERSequence(subjectV);
    }

    // Creates a new validity with current time and time + 1 year
    private static DERSequence generateValidity()
    {
        // Get current time
        Date startDate = new Date(); // time from which certificate is valid
        // Get current time + 1 year
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        // Only the year field changes, so a start of 10 March 2024 14:00 yields an end of 10 March
        // 2025 14:00, down to the same millisecond.
        int year = cal.get(Calendar.YEAR);
        cal.set(Calendar.YEAR, year + 1);
        Date endDate = cal.getTime();  // time after which certificate is not valid

        ASN1EncodableVector validityV = new ASN1EncodableVector();
        validityV.add(new DERUTCTime(startDate));
        validityV.add(new DERUTCTime(endDate));
        return new DERSequence(validityV);
    }

    // Parses the encoded public key into an ASN.1 object
    private static ASN1Primitive generatePublicKey(PublicKey pk) throws IOException
    {
        // getEncoded on a key whose encoding format is X.509 yields a SubjectPublicKeyInfo DER
        // structure, which is read back as a single ASN.1 object and embedded as is.
        ASN1InputStream pkis = new ASN1InputStream(pk.getEncoded());
        return pkis.readObject();
    }

    // Creates a set holding an (oid, value) sequence
    private static DERSet makeSet(String oid, String value)
    {
        // Values are stored as PrintableString, so they must be limited to that string type's
        // character set.
        ASN1Primitive[] encodableA = new ASN1Primitive[2];
        encodableA[0] = new ASN1ObjectIdentifier(oid);
        encodableA[1] = new DERPrintableString(value);
        DERSequence seq = new DERSequence(encodableA);
        return new DERSet(seq);
    }

    private static Signature makeSigner(String algorithm) throws SSHSecurityException
    {
        try
        {
            // A missing algorithm is rethrown with the algorithm name as the message parameter and
            // the original exception as the cause.
            return SecurityFactory.getInstance().getSignature(algorithm);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new SSHSecurityException(new LocalizedMsg("com.meldavex.ssh.util.Resources", "da", new Object[]{algorithm}), e);
        }
    }

    private static byte[] createSignedTestCertificate(KeyPair kp, String signatureOID, Signature signer) throws SSHSecurityException
    {
        try
        {
            // The certificate data.
            DERSequence subject = generateSubject("TEST CERTIFICATE", "TEST ORGANIZATIONAL UNIT", "TEST ORGANIZATION", "Unknown", "Unknown", "US");
            // Issuer equals subject, which makes the certificate self-signed, so the key pair's
            // own public key verifies it.
            DERSequence issuer = generateSubject("TEST CERTIFICATE", "TEST ORGANIZATIONAL UNIT", "TEST ORGANIZATION", "Unknown", "Unknown", "US");
            DERSequence validity = generateValidity();
            ASN1Primitive publicKey = generatePublicKey(kp.getPublic());

            // Generate tbsCertificate
            ASN1EncodableVector tbsV = new ASN1EncodableVector();
            // The serial number is always 0, and no explicit version element is written.
            tbsV.add(new ASN1Integer(0L)); // serial number
            tbsV.add(generateSignatureAlgorithm(signatureOID));
            tbsV.add(subject);
            tbsV.add(validity);
            tbsV.add(issuer);
            tbsV.add(publicKey);

            // Sign tbsCertificate
            ByteArrayOutputStream outCert = new ByteArrayOutputStream();
            ASN1OutputStream derOutCert = ASN1OutputStream.create(outCert, ASN1Encoding.DER);
            derOutCert.writeObject(new DERSequence(tbsV));
            // Closing the encoder flushes it, so toByteArray below sees the complete DER encoding
            // of the tbs sequence.
            derOutCert.close();

            // The signature covers exactly the DER bytes of the tbs sequence encoded above.
            signer.initSign(kp.getPrivate());
            signer.update(outCert.toByteArray());
            byte[] signed = signer.sign();

            // Generate signed certificate
            ASN1EncodableVector v = new ASN1EncodableVector();
            // The same vector is wrapped again; DER encoding is deterministic, so these bytes
            // match the ones that were signed.
            v.add(new DERSequence(tbsV));
            v.add(generateSignatureAlgorithm(signatureOID));
            // The raw signature goes into a BIT STRING with no padding bits.
            v.add(new DERBitString(signed));

            ByteArrayOutputStream outSigned = new ByteArrayOutputStream();
            ASN1OutputStream derOutSigned = ASN1OutputStream.create(outSigned, ASN1Encoding.DER);
            derOutSigned.writeObject(new DERSequence(v));

            derOutSigned.close();

            return outSigned.toByteArray();
        }
        catch (IOException e)
        {
            // I/O, key and signature failures all map to the same message key, keeping the cause
            // attached.
            throw new SSHSecurityException(new LocalizedMsg("com.meldavex.ssh.util.Resources", "dc"), e);
        }
        catch (InvalidKeyException e)
        {
            throw new SSHSecurityException(new LocalizedMsg("com.meldavex.ssh.util.Resources", "dc"), e);
        }
        catch (SignatureException e)
        {
            throw new SSHSecurityException(new LocalizedMsg("com.meldavex.ssh.util.Resources", "dc"), e);
        }
    }

    private static void verifyTestCertificate(X509Certificate cert, KeyPair kp) throws SSHSecurityException
    {
        try
        {
            // Any exception from verify, whether a bad signature, a wrong key or a missing
            // provider, is traced when tracing is on and then wrapped with the "dg" key.
            cert.verify(kp.getPublic());
        }
        catch (Exception e)
        {
            Dump.printStackTrace(e);
            throw new SSHSecurityException(new LocalizedMsg("com.meldavex.ssh.util.Resources", "dg"), e);
        }
    }


}
