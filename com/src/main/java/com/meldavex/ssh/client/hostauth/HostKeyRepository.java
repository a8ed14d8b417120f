package com.meldavex.ssh.client.hostauth;

import java.security.PublicKey;

/**
 * A repository of known host keys.
 */
public interface HostKeyRepository {

    /**
     * Check if the provided key matches the key for the provided host. The result of
     * the check will be one of following values:
     * <ul>
     *     <li>0: the host is known and the key matches</li>
     *     <li>1: the host is known but the key doesn't match</li>
     *     <li>2: the host is unknown</li>
     * </ul>
     *
     * @return the result of the check.
     */
    public int check(String host, PublicKey key);

    /**
     *
     * Add a host and a public key to the repository.
     * A hostname consists of a comma-separated list of hostnames, where
     * each entry may either be a hostname or an IP address.
     *
     * @param host   Hosts which can be recognized by this key.
     * @param publicKey The public key.
     */
    public void add(String host, PublicKey publicKey);
}
