package com.meldavex.ssh.security;

import com.meldavex.ssh.compression.Compression;
import com.meldavex.ssh.exception.InvalidAlgorithmException;
import com.meldavex.ssh.util.LocalizedMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The AlgorithmFactory is responsible for creating implementations of the data-transfer encryption
 * algorithms.
 *
 * Runtime environments can provide alternative implementations of the factory.
 */
abstract public class AlgorithmFactory
{
    /**
     * Returns the list of ciphers supported by the implementation.
     */
    abstract public String[] getCipherAlgorithms();

    /**
     * Returns the list of HMACs supported by the implementation.
     */
    abstract public String[] getHMacAlgorithms();

    /**
     * Returns the list of compression algorithms supported by the implementation.
     */
    abstract public String[] getCompressionAlgorithms();

    /**
     * Get the cipher with the specified algorithm. The algorithm is specified using the SSH name.
     */
    abstract public CipherAlgorithm getCipherAlgorithm(String algName) throws InvalidAlgorithmException;

    /**
     * Get the hmac with the specified algorithm. The algorithm is specified using the SSH name.
     */
    abstract public HMacAlgorithm getHMacAlgorithm(String algName) throws InvalidAlgorithmException;

    /**
     * Get the compression algorithm. The algorithm is specified using the SSH name; delayed
     * compression gives one only after user authentication.
     */
    abstract public Compression getCompressionAlgorithm(String algName, boolean afterUserAuth) throws InvalidAlgorithmException;

    /**
     * Validate that all of the algorithms in the comma-deliminated list are supported based upon the supported
     * cipher algorithms in the factory.
     */
    public void validateCipherAlgorithmList(String algList) throws InvalidAlgorithmException
    {
        // String.split drops trailing empty entries, so a trailing comma is accepted. Names are
        // not trimmed, so "a, b" fails on " b". An empty algList yields one empty name, which
        // fails unless the factory lists it.
        List invalidAlgorithms = getInvalidAlgorithmNames(Arrays.asList(algList.split(",")),
                                                            Arrays.asList(getCipherAlgorithms()));
        if (!invalidAlgorithms.isEmpty()) {
            // Only the first unsupported name is reported, even when several are invalid.
            String algName = invalidAlgorithms.get(0).toString();
            // Each list type uses its own resource key, so the three validators differ only in the
            // supported list and the message.
            throw new InvalidAlgorithmException(algName, new LocalizedMsg("com.meldavex.ssh.util.Resources", "ay", new Object[] { algName }));
        }
    }

    /**
     * Validate that all of the algorithms in the comma-deliminated list are supported based upon the supported
     * hmac algorithms in the factory.
     */
    public void validateHMacAlgorithmList(String algList) throws InvalidAlgorithmException
    {
        List invalidAlgorithms = getInvalidAlgorithmNames(Arrays.asList(algList.split(",")),
                                                            Arrays.asList(getHMacAlgorithms()));
        if (!invalidAlgorithms.isEmpty()) {
            String algName = invalidAlgorithms.get(0).toString();
            throw new InvalidAlgorithmException(algName, new LocalizedMsg("com.meldavex.ssh.util.Resources", "a0", new Object[] { algName }));
        }
    }

    /**
     * Validate that all of the algorithms in the comma-deliminated list are supported based upon the supported
     * compression algorithms in the factory.
     */
    public void validateCompressionAlgorithmList(String algList) throws InvalidAlgorithmException
    {
        List invalidAlgorithms = getInvalidAlgorithmNames(Arrays.asList(algList.split(",")),
                                                            Arrays.asList(getCompressionAlgorithms()));
        if (!invalidAlgorithms.isEmpty()) {
            String algName = invalidAlgorithms.get(0).toString();
            throw new InvalidAlgorithmException(algName, new LocalizedMsg("com.meldavex.ssh.util.Resources", "ah", new Object[] { algName }));
        }
    }

    /**
     * Returns list of algorithm names that are in the checkAlgList, but not in the validAlgList.
     */
    public static List getInvalidAlgorithmNames(List checkAlgList, List validAlgList)
    {
        // Entries are compared by toString() and List.contains, so matching is exact and
        // case-sensitive. Order and duplicates are kept. An empty checkAlgList gives an empty
        // result.
        List invalidAlgList = new ArrayList();
        for (int i = 0; i < checkAlgList.size(); i++) {
            String checkAlgName = checkAlgList.get(i).toString();
            if (!validAlgList.contains(checkAlgName)) {
                invalidAlgList.add(checkAlgName);
            }
        }
        return invalidAlgList;
    }
}
