package com.meldavex.security.util;

import com.meldavex.security.UnexpectedSecurityException;

import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.List;

/**
 * Static utility class containing methods that work with the key length
 * of a {@link PublicKey}, and some other key related activities.
 */
public class KeyLength {
    /**
     * These limits are checked against the rounded value from getLength, not against the raw
     * modulus bit count.
     */
    public static final int FIPS_RSA_MIN = 1024;
    public static final int FIPS_RSA_MAX = 4096;
    public static final int FIPS_RSA_MULTIPLE = 512;

    public static final int FIPS_DSA_MIN = 1024;
    public static final int FIPS_DSA_MAX = 2048;
    public static final int FIPS_DSA_MULTIPLE = 512;

    /**
     * Matching is an exact string comparison with the name reported by the EC AlgorithmParameters.
     * A curve reported under any other name is not matched.
     */
    public static final List<String> FIPS_ECDSA_CURVES =
            Arrays.asList("1.2.840.10045.3.1.7", // P-256
                    "1.3.132.0.34",        // P-384
                    "1.3.132.0.35");       // P-521


    /**
     * Calculates the current bit-length of the provided public key.
     * @param publicKey Public key
     * @return The bit-length of the key
     */
    public static int getLength(PublicKey publicKey)
    {
        if (publicKey instanceof RSAPublicKey)
        {
            // Modulus bit length plus one, truncated to a multiple of 8 bits
            return ((1+((RSAPublicKey)publicKey).getModulus().bitLength())/8)*8;
        }
        else if (publicKey instanceof DSAPublicKey)
        {
            // The same rounding is applied to P. For example, a 1023-bit P gives 1024, and a
            // 2046-bit P gives 2040.
            return ((1+((DSAPublicKey)publicKey).getParams().getP().bitLength())/8)*8;
        }
        else if (publicKey instanceof ECPublicKey)
        {
            // EC keys use the bit length of the group order with no rounding, so P-521 gives 521.
            return ((ECPublicKey)publicKey).getParams().getOrder().bitLength();
        }
        else
        {
            // Any other key type, including null, ends up here and throws.
            throw new UnexpectedSecurityException("Unsupported key type: " + publicKey);
        }
    }

    /**
     * Get the description for the current public key (e.g, "1024-bit RSA" or "2048-bit DSA")
     * @return The key description.
     */
    public static String getDescription(PublicKey publicKey)
    {
        int keylength = getLength(publicKey);

        // The algorithm text is whatever the key reports, for example "2048-bit RSA".
        return keylength + "-bit " + publicKey.getAlgorithm();
    }

    /**
     * Gets the description for the given certificate
     * @return The certificate description.
     */
    public static String getDescription(Certificate certificate)
    {
        PublicKey publicKey = certificate.getPublicKey();

        // The certificate type is put in front, for example "X.509 2048-bit RSA".
        return certificate.getType() + " " + getDescription(publicKey);
    }

    /**
     * Returns whether or not the public key has a strength that is FIPS approved.
     * The current logic is to check for RSA, DSA, and EC keys of substantial
     * strength (RSA: 1024-4096 and multiple of 512, DSA: 1024-2048 and multiple of 512, ECDSA: (P-256, P-384, or P-521 with named curve selection))
     */
    public static boolean isFIPSApproved(Certificate certificate)
    {
        return isFIPSApproved(certificate.getPublicKey());
    }

    /**
     * Returns whether or not the public key has a strength that is FIPS approved.
     * The current logic is to check for RSA, DSA, and EC keys of substantial
     * strength (RSA: 1024-4096 and multiple of 512, DSA: 1024-2048 and multiple of 512, ECDSA: (P-256, P-384, or P-521 with named curve selection))
     */
    public static boolean isFIPSApproved(PublicKey publicKey)
    {
        // Unsupported key types throw inside getLength before any of the checks below run.
        int keylength = getLength(publicKey);

        if (publicKey instanceof RSAPublicKey)
        {
            // For example, 1536 and 3072 pass. 2040 fails because it is not a multiple of 512, and
            // 8192 fails because it is over the maximum.
            return ((FIPS_RSA_MIN <= keylength) && (keylength <= FIPS_RSA_MAX) && (keylength % FIPS_RSA_MULTIPLE == 0));
        }
        else if (publicKey instanceof DSAPublicKey)
        {
            return ((FIPS_DSA_MIN <= keylength) && (keylength <= FIPS_DSA_MAX) && (keylength % FIPS_DSA_MULTIPLE == 0));
        }
        else if (publicKey instanceof ECPublicKey)
        {
            try
            {
                // An EC key without a named curve fails getParameterSpec. It then throws rather
                // than returning false.
                AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
                parameters.init(((ECPublicKey)publicKey).getParams());
                String namedCurve = parameters.getParameterSpec(ECGenParameterSpec.class).getName();
                return FIPS_ECDSA_CURVES.contains(namedCurve);
            }
            catch (NoSuchAlgorithmException e)
            {
                // If no EC AlgorithmParameters are available, this throws rather than returning
                // false.
                throw new UnexpectedSecurityException("Unsupported key type: " + publicKey);
            }
            catch (InvalidParameterSpecException e)
            {
                throw new UnexpectedSecurityException("Unsupported key type: " + publicKey);
            }
        }
        else
        {
            throw new UnexpectedSecurityException("Unsupported key type: " + publicKey);
        }
    }
}
