package com.meldavex.rx.xmanager.model.hostkey;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.UntrustedHostAction;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.factory.TrustedHostFactory;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.serializer.TrustedHostSerializer;
import com.meldavex.rx.xmanager.worker.RXHostKeyVerifier;
import com.meldavex.rx.xmanager.worker.RXInteractiveHostKeyVerifier;
import com.meldavex.rx.xmanager.worker.RXLenientHostKeyVerifier;
import com.meldavex.rx.xmanager.worker.RXStrictHostKeyVerifier;
import com.meldavex.security.keyfile.openssh.SshEncodedPublicKeySpec;
import com.meldavex.ssh.client.hostauth.HostKeyRepository;

import java.security.PublicKey;
import java.util.Arrays;

import javax.security.auth.Subject;

/**
 * Handles a list of trusted hosts, and the {@link UntrustedHostAction} to perform for untrusted hosts.
 *
 */
public class TrustedHostsModel extends AbstractBean {

    /**
     * The {@link Property} which describes the factory used for creating {@link TrustedHost} objects.
     */
    public static final Property<TrustedHostsModel, TrustedHostFactory> TRUSTED_HOST_FACTORY =
        Property.get(TrustedHostsModel.class, TrustedHostFactory.class, "trustedHostFactory");

    /**
     * The {@link Property} which describes the mutable list of {@link TrustedHost}s.
     */
    public static final Property<TrustedHostsModel, MutableList<TrustedHost>> TRUSTED_HOST_LIST =
        Property.get(TrustedHostsModel.class, MutableList.class, "trustedHostList");

    /**
     * The {@link Property} which describes how untrusted hosts are handled.
     */
    public static final Property<TrustedHostsModel, UntrustedHostAction> UNTRUSTED_HOST_ACTION =
        Property.get(TrustedHostsModel.class, UntrustedHostAction.class, "untrustedHostAction");

    private final ApplicationType applicationType;
    private final TaskExecutors executors;
    private final TrustedHostFactory trustedHostFactory;
    private final MutableList<TrustedHost> trustedHostList;
    private UntrustedHostAction untrustedHostAction;

    /**
     * @param applicationType describes the current application build
     * @param executors used to perform asynchronous tasks
     * @param subject the JAAS {@code Subject} to associate with the repository
     * @param repository which loads the content, and saves any changes
     */
    public TrustedHostsModel(final ApplicationType applicationType, final TaskExecutors executors,
            final Subject subject, final ModelRepository repository) {

        // New models prompt the user about unknown or changed keys until the action is changed.
        this.untrustedHostAction = UntrustedHostAction.PROMPT_USER;
        this.applicationType = applicationType;
        this.executors = executors;

        final TrustedHostSerializer serializer = new TrustedHostSerializer(repository.getReferences(),
                subject);
        // The factory gets the same subject as the serializer, so hosts it creates are serialized
        // under that subject.
        this.trustedHostFactory = new TrustedHostFactory(subject, serializer);

        // The list comes from the repository, so hosts appended by addImpl land in the
        // repository's list.
        trustedHostList = repository.getMutableList(TrustedHost.class);
    }

    public TaskExecutors getExecutors() {
        return executors;
    }

    /**
     * Gets the {@link #TRUSTED_HOST_FACTORY}.
     * @return an instance of the factory to use
     */
    public final TrustedHostFactory getTrustedHostFactory() {
        return trustedHostFactory;
    }

    /**
     * Gets the {@link #TRUSTED_HOST_LIST}.
     * @return the mutable list of trusted hosts
     */
    public final MutableList<TrustedHost> getTrustedHostList() {
        return trustedHostList;
    }

    /**
     * Gets the {@link #UNTRUSTED_HOST_ACTION}.
     * @return the action to perform for untrusted hosts
     */
    public final UntrustedHostAction getUntrustedHostAction() {
        return untrustedHostAction;
    }

    /**
     * Sets the {@link #UNTRUSTED_HOST_ACTION}.
     * @param action to perform for untrusted hosts
     */
    public final void setUntrustedHostAction(final UntrustedHostAction action) {
        if(untrustedHostAction != action) {
            final UntrustedHostAction temp = untrustedHostAction;
            untrustedHostAction = action;
            firePropertyChange(UNTRUSTED_HOST_ACTION, temp, untrustedHostAction);
        }
    }

    /**
     * Gets a factory used to create host key verifiers.
     * @return the host key verifier factory
     */
    public RXHostKeyVerifierFactory getHostKeyVerifierFactory() {
        return hostKeyVerifierFactory;
    }

    /**
     * A factory used to create host key verifiers.
     */
    private final RXHostKeyVerifierFactory hostKeyVerifierFactory = new RXHostKeyVerifierFactory() {
        // The action is read when create runs; changing it later affects only verifiers created
        // afterwards.
        @Override
        public RXHostKeyVerifier create(final UserPrompter userPrompter) {
            final RXHostKeyVerifier verifier;
            // Any action other than ALLOW or PROMPT_USER gets the strict verifier. A null action
            // throws NullPointerException in this switch.
            switch(untrustedHostAction) {
                case ALLOW:
                    // hostKeyRepository is declared after this field, but it is read only when
                    // create runs, after construction has set it.
                    verifier = new RXLenientHostKeyVerifier(hostKeyRepository);
                    break;

                case PROMPT_USER:
                    verifier = new RXInteractiveHostKeyVerifier(hostKeyRepository, userPrompter, applicationType.isRwebUserMode());
                    break;

                default:
                    verifier = new RXStrictHostKeyVerifier(hostKeyRepository);
                    break;
            }
            return verifier;
        }
    };

    /**
     * A {@link HostKeyRepository} which manages a list of known hosts.
     */
    private final HostKeyRepository hostKeyRepository = new HostKeyRepository() {
        @Override
        public int check(final String host, final PublicKey key) {
            // Runs the lookup on the foreground executor and blocks until it returns, so the
            // caller gets the result synchronously.
            return executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<Integer>() {
                @Override
                protected Integer call() {
                    return checkImpl(host, key);
                }
            });
        }

        @Override
        public void add(final String host, final PublicKey key) {
            executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundRunnable() {
                @Override
                protected void run() {
                    addImpl(host, key);
                }
            });

        }

        // Scans every entry. A matching key returns 0 at once, while a mismatch only records 1, so
        // a later matching entry for the same host still wins.
        private int checkImpl(final String host, final PublicKey key) {
            // 2: no entry for the host, 0: key matches, 1: host known with a different key
            int result = 2;
            for (TrustedHost trustedHost : trustedHostList) {
                // Host names must match exactly, including case.
                if (trustedHost.getHost().equals(host)) {
                    // Every stored entry must hold a key; an entry with a null key would throw
                    // here.
                    if(trustedHost.getPublicKey().getAlgorithm().equals(key.getAlgorithm())) {
                        // Keys are compared by their SSH encoding, so key objects of different
                        // classes that hold the same key still match.
                        final byte[] sb1 = SshEncodedPublicKeySpec.create(trustedHost.getPublicKey()).encode();
                        final byte[] sb2 = SshEncodedPublicKeySpec.create(key).encode();
                        if (Arrays.equals(sb1, sb2)) {
                            return 0;
                        } else {
                            result = 1;
                        }
                    } else {
                        // Stored key uses a different algorithm
                        result = 1;
                    }
                }
            }
            return result;
        }


        // Appends without looking for an existing entry, so one host can hold several keys, and
        // checkImpl accepts any of them.
        private void addImpl(final String host, final PublicKey key) {
            final TrustedHost trustedHost = trustedHostFactory.create();
            trustedHost.setHost(host);
            trustedHost.setPublicKey(key);
            trustedHostList.add(trustedHost);
        }
    };
}
