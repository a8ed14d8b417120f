package com.meldavex.ssh.client.hostauth;

import java.security.PublicKey;

/**
 * Abstract HostKeyVerifier implementation that may prompt the user before
 * accepting an unknown host and denies a connection if a host key has changed.
 *
 */
public abstract class AbstractInteractiveHostKeyVerifier extends AbstractHostKeyVerifier {

    /**
     * Values other than 0, 1 and 2 are accepted here. onUnknownHost then treats them like policy 0
     * and rejects the host.
     */
    private int verificationPolicy;

    /**
     * Creates and instance of this {@code AbstractInteractiveHostKeyVerifier} with
     * the specified host key repository and a policy for verifying unknown hosts.
     *
     * @param repository             The repository in which to store accepted host keys
     * @param verificationPolicy     the policy to use in case an unknown host is encountered, may be one of:
     * <ul>
     *   <li>0       Any unknown hosts are rejected.</li>
     *   <li>1       The user will be prompted to accept the unknown host key.</li>
     *   <li>2       The host key is automatically trusted and added to the repository.</li>
     * </ul>
     */
    public AbstractInteractiveHostKeyVerifier(HostKeyRepository repository, int verificationPolicy) {
        super(repository);
        this.verificationPolicy = verificationPolicy;
    }

    /**
     * Handles a host that has no entry in the repository, depending on the policy
     * specified during construction (see {@link #AbstractInteractiveHostKeyVerifier(HostKeyRepository, int) AbstractInteractiveHostKeyVerifier})
     * <ol>
     *  <li>If the host key is trusted, this method will add the remote host key to the
     *      repository and return true.</li>
     *  <li>If the host key is not trusted this method returns false, and nothing is added
     *      to repository</li>
     * </ol>
     *
     * Subclasses of {@code AbstractInteractiveHostKeyVerifier} should implement the
     * {@link #promptAddHost(String, java.security.PublicKey)}promptAddHost and
     * {@link #warnHostKeyChanged(String, java.security.PublicKey)} warnHostKeyChange methods
     * to prompt the user before adding or accepting any new or changed host keys.
     *
     * @param host the hostname of the host being connected to.
     * @param serverHostKey the public utrusted key of the host.
     * @return true if the fingerprint is trusted, false if it is not.
     */
    @Override
    protected boolean onUnknownHost(String host, PublicKey serverHostKey) {
        switch (verificationPolicy) {
            case 0:
                return false;
            case 1:
                // The key is stored only after the user accepts it. A declined prompt leaves the
                // repository unchanged and rejects the host.
                if (promptAddHost(host, serverHostKey)) {
                    repository.add(host, serverHostKey);
                    return true;
                }
                return false;
            case 2:
                // The key is stored without asking, so later connections to this host see it as
                // known and matching.
                repository.add(host, serverHostKey);
                return true;
            default:
                // An unrecognised policy value rejects the host, just as policy 0 does.
                return false;
        }
    }

    @Override
    protected boolean onHostKeyMismatch(String host, PublicKey serverHostKey) {
        // A changed key is rejected under every policy. The warning only informs, and the stored
        // key is never replaced.
        warnHostKeyChanged(host, serverHostKey);
        return false;
    }

    protected abstract boolean promptAddHost(String host, PublicKey serverHostKey);

    protected abstract void warnHostKeyChanged(String host, PublicKey serverHostKey);
}
