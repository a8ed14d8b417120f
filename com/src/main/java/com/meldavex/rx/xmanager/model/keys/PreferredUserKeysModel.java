package com.meldavex.rx.xmanager.model.keys;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.PreferredKeyPairManager;
import com.meldavex.rx.xmanager.model.factory.PreferredUserKeyFactory;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.serializer.PreferredUserKeySerializer;
import com.meldavex.security.util.Fingerprint;

import java.security.PublicKey;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code PreferredUserKeysModel} represents the preferred public keys for
 * various user/host combinations.  Preferred keys, if any, will be checked
 * for during public key authentication to expedite the authentication process.
 *
 */
public class PreferredUserKeysModel extends AbstractBean implements PreferredKeyPairManager {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Identifies the preferred user keys factory property.
     */
    public static final Property<PreferredUserKeysModel, PreferredUserKeyFactory> PREFERRED_USER_KEY_FACTORY =
            Property.get(PreferredUserKeysModel.class,
                    PreferredUserKeyFactory.class, "preferredUserKeyFactory");

    /**
     * Identifies the preferred user keys list property.
     */
    public static final Property<PreferredUserKeysModel, MutableList<PreferredUserKey>> PREFERRED_USER_KEY_LIST =
            Property.get(PreferredUserKeysModel.class,
                    MutableList.class, "preferredUserKeyList");

    /**
     * All reads and writes of the preferred key list are routed through this executor's foreground
     * thread.
     */
    private final TaskExecutors executors;
    private final PreferredUserKeyFactory preferredUserKeyFactory;
    private final MutableList<PreferredUserKey> preferredUserKeyList;
    private final UserKeyPreferences preferences;

    /**
     * Constructs a new {@code PreferredUserKeysModel}.
     *
     * @param executors the task executors
     * @param subject the subject
     * @param repository the repository
     * @param preferences the user key preferences
     */
    public PreferredUserKeysModel(TaskExecutors  executors,
                                  Subject subject, ModelRepository repository, UserKeyPreferences preferences) {
        this.executors = executors;

        PreferredUserKeySerializer serializer =
                new PreferredUserKeySerializer(repository.getReferences(), subject);
        this.preferredUserKeyFactory = new PreferredUserKeyFactory(subject, serializer);
        // The repository's live list. Adds and removes made here change the repository directly.
        this.preferredUserKeyList = repository.getMutableList(PreferredUserKey.class);
        this.preferences = preferences;
    }

    /**
     * Returns the {@code PreferredUserKeyFactory} factory.
     *
     * @return the preferredUserKeyFactory
     */
    public final PreferredUserKeyFactory getPreferredUserKeyFactory() {
        return this.preferredUserKeyFactory;
    }

    /**
     * Returns the {@code PreferredUserKey} list.
     *
     * @return the preferred user key list
     */
    public final MutableList<PreferredUserKey> getPreferredUserKeyList() {
        return this.preferredUserKeyList;
    }

    /**
     * Checks if the specified key is the preferred user key for
     * the given user and host
     *
     * @param user the user
     * @param host the host
     * @param publicKey the public key
     */
    @Override
    public boolean isPreferred(final String user, final String host, final PublicKey publicKey) {

        // Blocks the caller until the check has run on the foreground executor, so the list is
        // read on the same thread that changes it.
        return executors.getForegroundExecutor().invokeAndWait(
            new InfallibleForegroundCallable<Boolean>() {
                @Override
                protected Boolean call() {
                    return isPreferredImpl(user, host, publicKey);
                }
            });
    }

    /**
     * Signals that public key authentication succeeded for the given
     * user and host combination using the specified key.
     *
     * @param user the user
     * @param host the host
     * @param publicKey the public key
     */
    @Override
    public void authSucceeded(final String user, final String host, final PublicKey publicKey) {

        // Queued rather than awaited, so the authentication path is not held up. The
        // remember-selection preference is read when the task runs, not when authentication
        // finished.
        executors.getForegroundExecutor().invokeLater(
            new InfallibleForegroundRunnable() {
                @Override
                protected void run() {

                    if (preferences.isRememberSelection()) {
                        addPreferred(user, host, publicKey);
                    }
                }
            });

    }

    /**
     * Signals that public key authentication failed for the given
     * user and host combination using the specified key.
     *
     * @param user the user
     * @param host the host
     * @param publicKey the public key
     */
    @Override
    public void authFailed(final String user, final String host, final PublicKey publicKey) {

        // Same pattern for failure: a key that failed is dropped for this user and host, but only
        // while remember selection is on.
        executors.getForegroundExecutor().invokeLater(
            new InfallibleForegroundRunnable() {
                @Override
                protected void run() {

                    if (preferences.isRememberSelection()) {
                        removePreferred(user, host, publicKey);
                    }
                }
            });

    }

    private boolean isPreferredImpl(String user, String host, PublicKey publicKey) {

        // Keys are matched by fingerprint, not by object identity, so equal key material held in
        // different objects still matches. Stored entries must have a non-null host and user,
        // because both are dereferenced; null arguments simply match nothing.
        String fingerprint = Fingerprint.calculate(publicKey);

        for (PreferredUserKey preferredUserKey : preferredUserKeyList) {
            if (preferredUserKey.getHost().equals(host) &&
                    preferredUserKey.getUser().equals(user)) {
                String preferredFingerPrint =
                        Fingerprint.calculate(preferredUserKey.getPublicKey());

                if (preferredFingerPrint.equals(fingerprint)) {
                    logger.debug("Found preferred key for {}'@'{}: {}", user, host, fingerprint);
                    return true;
                }
            }
        }

        logger.debug("No preferred key for {}'@'{}: {}", user, host, fingerprint);
        return false;
    }

    /**
     * authSucceeded calls this from the foreground executor; direct callers bypass that routing.
     */
    public void addPreferred(String user, String host, PublicKey publicKey) {

        // If an entry with the same user, host and fingerprint already exists, nothing is added,
        // so repeated successes keep a single entry.
        String fingerprint = Fingerprint.calculate(publicKey);

        for (PreferredUserKey preferredUserKey : preferredUserKeyList) {
            if (preferredUserKey.getHost().equals(host) &&
                    preferredUserKey.getUser().equals(user)) {
                String preferredFingerPrint =
                        Fingerprint.calculate(preferredUserKey.getPublicKey());

                if (preferredFingerPrint.equals(fingerprint)) {
                    return;
                }
            }
        }

        logger.debug("Adding preferred key for {}'@'{}: {}", user, host, fingerprint);

        // The factory holds the subject and the serializer built in the constructor.
        PreferredUserKey preferredUserKey = preferredUserKeyFactory.create(user, host, publicKey);
        preferredUserKeyList.add(preferredUserKey);
    }

    public void removePreferred(String user, String host, PublicKey publicKey) {

        String fingerprint = Fingerprint.calculate(publicKey);

        // Iterates backwards so that a removal does not shift entries still to be visited. Every
        // matching entry is removed, not just the first.
        for (int i = preferredUserKeyList.size() - 1; i >= 0; i--) {
            PreferredUserKey preferredUserKey = preferredUserKeyList.get(i);

            if (preferredUserKey.getHost().equals(host) &&
                    preferredUserKey.getUser().equals(user)) {
                String preferredFingerPrint =
                        Fingerprint.calculate(preferredUserKey.getPublicKey());

                if (preferredFingerPrint.equals(fingerprint)) {
                    logger.debug("Removing preferred key for {}'@'{}: {}",
                            user, host, fingerprint);

                    preferredUserKeyList.remove(preferredUserKey);
                }
            }
        }

    }

}
