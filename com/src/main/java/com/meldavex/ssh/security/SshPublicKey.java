package com.meldavex.ssh.security;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.UnexpectedSecurityException;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.UnsupportedKeyEncodingException;
import com.meldavex.security.keyfile.openssh.SshEncodedPublicKeySpec;
import com.meldavex.security.util.KeyLength;
import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.Message;

import java.io.ByteArrayInputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

/**
 * This class represents an SSH public key.
 */
public class SshPublicKey
{
    /**
     * Decodes an SSH public key.
     *
     * @param type
     *      The type of SSH public key to decode.
     *
     * @param encoded
     *      A byte array containing the encoded SSH public key.
     *
     * @return
     *      An SshPublicKey instance.
     *
     * @throws InvalidKeyEncodingException
     *      Thrown if the SSH public key is not properly encoded.
     *
     * @throws NoSuchAlgorithmException
     *      Thrown if the public key is a type that is not supported by the associated crypto provider
     */
    public static SshPublicKey decode(String type, byte [] encoded)
        throws InvalidKeyEncodingException, NoSuchAlgorithmException
    {
        try
        {
            // The rsa-sha2 names share the ssh-rsa key encoding, so they are decoded the same way
            // as ssh-rsa.
            if( type.equals("rsa-sha2-512") || type.equals("rsa-sha2-256") ||
                type.equals("ssh-rsa") || type.equals("ssh-rsa-sha2-256@meldavex.com") ||
                type.equals("ssh-dss") ||
                type.startsWith("ecdsa-sha2-nistp") ||
                type.startsWith("ecdsa-sha2-nistp256") || type.startsWith("ecdsa-sha2-nistp384") || type.startsWith("ecdsa-sha2-nistp521") )
            {
                // This is an ssh key.

                // Convert a public key specification encoded in the SSH publickey format into a JCA public key object.
                SshEncodedPublicKeySpec spec = SshEncodedPublicKeySpec.create(encoded);
                PublicKey key = spec.getPublicKey();

                // Make sure that the key algorithm matches the type.
                if( type.equals("rsa-sha2-512") || type.equals("rsa-sha2-256") )
                    return new SshPublicKey(type, key);

                // The rsa-sha2 types have already returned above. Any other type must be listed by
                // the decoded key spec, or the blob is rejected.
                if( !spec.getSupportedAlgorithms().contains(type) )
                    throw new InvalidKeyEncodingException( key.getAlgorithm() + " public keys do not support the algorithm " + type );

                return new SshPublicKey(type, key);
            }
            else if( type.equals("x509v3-rsa2048-sha256")     ||
                     type.equals("x509v3-sign-rsa")           ||
                     type.equals("x509v3-sign-dss")           ||
                     type.equals("x509v3-ssh-rsa")            ||
                     type.equals("x509v3-ssh-dss"))
            {
                CertificateFactory certificateFactory = SecurityFactory.getInstance().getCertificateFactory("X.509");

                Certificate certificate;
                Certificate[] chain = null;

                // These types wrap the certificates in an SSH buffer holding the type string, a
                // certificate count, the certificates and then the OCSP responses. The other X.509
                // types carry one bare certificate.
                if (type.equals("x509v3-rsa2048-sha256") || type.equals("x509v3-ssh-rsa") || type.equals("x509v3-ssh-dss") )
                {
                    SshBuffer buffer = new SshBuffer(encoded);

                    // Next is the cert type.
                    String certType = Message.convertToString(buffer.getString());
                    // The type named inside the buffer must match the requested type, so a blob
                    // for one certificate type cannot be accepted under another.
                    if( !certType.equals(type))
                    {
                        throw new InvalidKeyEncodingException("Expected '"+type+"', but type specified as '" + certType + "'.");
                    }
                    int numKeys = buffer.getInt();
                    if( numKeys < 1 )
                    {
                        throw new InvalidKeyEncodingException(type+": certificate count must be greater than 1.");
                    }
                    // Each certificate is a length-prefixed string, so the count can never exceed the encoded length / 4.
                    if( numKeys > encoded.length / 4 )
                    {
                        throw new InvalidKeyEncodingException(type+": certificate count exceeds the encoded key length.");
                    }

                    int i=0;
                    // The count has already been bounded by the encoded length, so the array
                    // allocation is bounded too. For example, a 100-byte encoding allows at most
                    // 25 entries.
                    chain = new Certificate[numKeys];
                    for( ;numKeys>0; --numKeys )
                    {
                        byte [] nextKey = buffer.getString();
                        chain[i++] = certificateFactory.generateCertificate( new ByteArrayInputStream( nextKey ) );
                    }
                    // The first certificate in the chain is the one whose public key is checked
                    // below and stored in the result.
                    certificate = chain[0];

                    // Discard the ocsp response
                    int ocspResponses = buffer.getInt();
                    // OCSP responses are read only to advance past them. Their content is never
                    // used, and a zero or negative count reads nothing.
                    while(ocspResponses > 0)
                    {
                        buffer.getString();
                        --ocspResponses;
                    }
                }
                else
                {
                    // The whole encoding is parsed as a single certificate, so chain stays null
                    // for these types.
                    certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(encoded));
                }

                // Make sure the cert type is X.509.
                if( !certificate.getType().equals("X.509") )
                {
                    throw new InvalidKeyEncodingException("Certificate is not an X.509 certificate");
                }

                // Validate that the key algorithm in the certificate is the type specified by the server public key.
                PublicKey publicKey = certificate.getPublicKey();
                if( type.equals("x509v3-rsa2048-sha256"))
                {
                    if ( !publicKey.getAlgorithm().equals("RSA") )
                        throw new InvalidKeyEncodingException("Certificate's public key is not an RSA public key");
                    // Only this type enforces a minimum size. The other RSA and DSA certificate
                    // types check only the key algorithm.
                    if ( KeyLength.getLength(publicKey) < 2048 )
                        throw new InvalidKeyEncodingException("Certificate's public key must be at least 2048 bits");
                }
                else
                {
                    if( (type.equals("x509v3-sign-rsa") || type.equals("x509v3-ssh-rsa")) && !publicKey.getAlgorithm().equals("RSA"))
                        throw new InvalidKeyEncodingException("Certificate's public key is not an RSA public key");
                    if( (type.equals("x509v3-sign-dss") || type.equals("x509v3-ssh-dss")) && !publicKey.getAlgorithm().equals("DSA"))
                        throw new InvalidKeyEncodingException("Certificate's public key is not an DSA public key");
                }

                // The x509 certificate's public key is valid.
                return new SshCertificate(type, (X509Certificate)certificate,chain);
            }
            else
            {
                throw new UnsupportedKeyEncodingException("Unsupported SSH server key type: " + type);
            }
        }
        catch(InvalidKeySpecException e)
        {
            // Key spec failures are reported as InvalidKeyEncodingException, so callers handle a
            // single failure type.
            throw new InvalidKeyEncodingException( e);
        }
        catch(CertificateException e)
        {
            // Certificate parsing failures are reported as InvalidKeyEncodingException for the
            // same reason.
            throw new InvalidKeyEncodingException( e);
        }
    }

    /**
     * Creates an SshPublicKey from a standard JCA public key.
     *
     * @param publicKey
     *      A public key specification containing the public key used to create the SSH public key.
     *
     * @return
     *      An SshPublicKey object.
     */
    public static SshPublicKey create( PublicKey publicKey )
    {
        String algorithm = publicKey.getAlgorithm();
        if( algorithm.equals( "RSA") )
            return new SshPublicKey("ssh-rsa", publicKey);
        else if( algorithm.equals( "DSA") )
            return new SshPublicKey("ssh-dss", publicKey);
        else if( algorithm.equals( "EC" ))
        {
            // The curve is chosen by its field size in bits. P-521 reports 521, not a byte-rounded
            // 528. Any other size falls through to the exception below.
            int fieldSize = ((ECPublicKey)publicKey).getParams().getCurve().getField().getFieldSize();
            if (fieldSize == 256)
                return new SshPublicKey("ecdsa-sha2-nistp256", publicKey);
            else if (fieldSize == 384)
                return new SshPublicKey("ecdsa-sha2-nistp384", publicKey);
            else if (fieldSize == 521)
                return new SshPublicKey("ecdsa-sha2-nistp521", publicKey);
        }

        // This is reached for unknown algorithms and for EC keys on curves that are not mapped
        // above.
        throw new UnexpectedSecurityException("Unknown key algorithm: " + algorithm );
    }

    /**
     * Creates an SshPublicKey.  The package-private constructor is also used by subclasses that don't use standard ssh public key encoding.
     *
     * @param type
     *      The type of SSH public key represented by this object.
     *
     * @param publicKey
     *      A public key specification containing the public key.
     */
    SshPublicKey(String type, PublicKey publicKey)
    {
        // The type is stored without checking, so callers must pass a name that matches the key.
        m_type = type;
        m_publicKey = publicKey;
    }

    /**
     * Gets the algorithm represented by this SSH public key.
     *
     * @return
     *      A string containing the algorithm represented by this public key.
     */
    public final String getType()
    {
        return m_type;
    }

    /**
     * Gets the algorithm used to hash data that will be used in signature and verification operations involving this public key.
     *
     * @return A string containing the JCA name of the hash algorithm.
     */
    public final String getHashAlgorithm()
    {
        // Any type not listed here, including ssh-rsa, ssh-dss and the other X.509 types, hashes
        // with SHA1.
        if (m_type.equals("ssh-rsa-sha2-256@meldavex.com") || m_type.equals("x509v3-rsa2048-sha256") ||
            m_type.equals("ecdsa-sha2-nistp256") || m_type.equals("rsa-sha2-256") )
        {
            return "SHA256";
        }
        else if (m_type.equals("ecdsa-sha2-nistp384") )
        {
            return "SHA384";
        }
        else if (m_type.equals("ecdsa-sha2-nistp521") || m_type.equals("rsa-sha2-512"))
        {
            return "SHA512";
        }
        else
            return "SHA1";
    }

    /**
     * Gets the standard JCA public key.
     *
     * @return
     *      The public key.
     */
    public final PublicKey getPublicKey()
    {
        return m_publicKey;
    }

    public byte [] getEncoded(String useType)
    {
        // A new SSH encoding is built from the JCA key on every call.
        return SshEncodedPublicKeySpec.create(m_publicKey).encode(useType);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Because getClass is compared, an SshCertificate never equals a plain SshPublicKey.
        if (o == null || getClass() != o.getClass()) return false;

        SshPublicKey that = (SshPublicKey) o;

        // Keys are equal when their types match and their SSH encodings under that type are
        // byte-for-byte identical.
        return m_type.equals(that.m_type) && Arrays.equals(getEncoded(m_type), that.getEncoded(m_type));
    }

    @Override
    public int hashCode()
    {
        int result = m_type.hashCode();
        result = 31 * result + m_publicKey.hashCode();
        return result;
    }

    private final String m_type;
    private final PublicKey m_publicKey;
}
