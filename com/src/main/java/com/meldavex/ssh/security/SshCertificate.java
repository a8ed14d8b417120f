package com.meldavex.ssh.security;

import com.meldavex.security.UnexpectedSecurityException;
import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.Message;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * Wrapper class for a public key and the corresponding certificate signed by a certificate authority.
 */
public class SshCertificate extends SshPublicKey
{
    private final X509Certificate certificate;
    private final Certificate[] chain;

    /**
     * Turn a X509Certificate into an SshPublicKey.
     */
    public static SshCertificate create(X509Certificate cert) {
        return create(cert, null);
    }


    /**
     * Turn a X509Certificate into an SshPublicKey with the given certificate authority chain.
     * <p>
     * @param chain - The chain supplied must be ordered by decreasing signature order; that is, the first
     *          certificate in the list is the user's certificate, the second was the certificate used to sign
     *          the first, and so on. The chain may be null.
     * <p>
     */
    public static SshCertificate create(X509Certificate cert, Certificate[] chain)
    {
        // Only RSA and DSA public keys are wrapped. Any other algorithm returns null, so callers
        // must check the result.
        String algorithm = cert.getPublicKey().getAlgorithm();
        if (algorithm.equals("RSA")) {
            return new SshCertificate("x509v3-sign-rsa", cert, chain);
        }
        if (algorithm.equals("DSA")) {
            return new SshCertificate("x509v3-sign-dss", cert, chain);
        }
        return null;
    }

    /**
     * Main constructor.
     * @param type the type
     * @param cert the certificate to wrap in an SshPublicKey
     * @param chain the certificate chain
     */
    SshCertificate(String type, X509Certificate cert, Certificate[] chain)
    {
        super(type, cert.getPublicKey());
        this.certificate = cert;
        this.chain = chain;
    }

    public X509Certificate getCertificate()
    {
        return certificate;
    }

    /**
     * Returns for the specified type "x509v3-rsa2048-sha256", "x509v3-ssh-rsa", or "x509v3-ssh-dss",
     * the certificate chain wrapped in the SSH format. Otherwise, it returns the encoded certificate.
     * @return the wrapped public key
     */
    @Override
    public byte[] getEncoded(String type)
    {
        // If requested x509 hash methods
        if (type.equals("x509v3-rsa2048-sha256") || type.equals("x509v3-ssh-rsa") || type.equals("x509v3-ssh-dss"))
        {
            Certificate[] certChain;
            // Without a chain, the certificate itself is sent as a one-element chain.
            if (chain!=null) certChain = chain;
            else             certChain = new Certificate[] { certificate };

            // Encode each certificate
            byte[][] encodedChain = new byte[certChain.length][];
            int chainSize = 0, linksAdded = 0;
            for (int i=0; i<certChain.length; ++i) {
                try {
                    // Null chain entries are skipped, so they add neither to the size nor to
                    // linksAdded.
                    if (certChain[i]!=null) {
                        encodedChain[i] = certChain[i].getEncoded();
                        chainSize += SshBuffer.getStringSize(encodedChain[i]);
                        ++linksAdded;
                    }
                } catch (CertificateEncodingException e) {
                    // An encoding failure is rethrown unchecked, so getEncoded declares no checked
                    // exception.
                    throw new UnexpectedSecurityException(e);
                }
            }

            // Encode our wrapped format object with these chain elements.
            byte alg[] = Message.convertToBytes(type);
            // The size is string(alg) + 4-byte count + all certificate strings + 4-byte trailing
            // count. Example: a 14-byte type and one 800-byte certificate give 18+4+804+4 = 830.
            byte encoded[] = new byte[SshBuffer.getStringSize(alg)+4+chainSize+4];
            SshBuffer buf  = new SshBuffer(encoded);
            buf.putString(alg);

            // Now, add in all of the certificates to the buffer.
            buf.putInt(linksAdded);
            for (byte[] link : encodedChain) {
                if (link!=null) buf.putString(link);
            }

            // Trailing count, always written as zero.
            buf.putInt(0);
            return encoded;
        }

        // Otherwise, just return the encoded certificate.
        try {
            // Types other than the three listed return the raw DER certificate with no SSH
            // wrapping.
            return certificate.getEncoded();
        } catch (CertificateEncodingException e) {
            throw new UnexpectedSecurityException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SshCertificate that = (SshCertificate) o;
        // Both sides are encoded under this object's type, so equality also depends on the chains,
        // not just the certificate.
        return getType().equals(that.getType()) && Arrays.equals(getEncoded(getType()), that.getEncoded(getType()));

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Only the superclass hash and the certificate are mixed in. The chain is left out.
        int result = super.hashCode();
        result = 31 * result + certificate.hashCode();
        return result;
    }
}
