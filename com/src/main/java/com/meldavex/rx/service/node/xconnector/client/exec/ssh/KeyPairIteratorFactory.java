/*
 * Builds per-connection iterators over the user's SSH key pairs. The static create methods set up
 * one KeyPairSourceFactory per key-source type plus the prompting callbacks, a classifier and a
 * selector. The instance create reads the key-sources file and turns each matching entry into a
 * KeyPairSource through the factory registered for its type. It then hands the collected sources
 * to KeyPairIteratorServer. The selector and the passphrase callback share one UserPrompter and
 * WorkerProgress, so each prompt is first announced as a progress message.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.WorkerProgress;
import com.meldavex.rx.identifiable.definition.UserKeySourceElement;
import com.meldavex.rx.identifiable.definition.UserKeySourceType;
import com.meldavex.rx.identifiable.definition.UserKeySourcesFile;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.PromptingForKeyPairMsg;
import com.meldavex.rx.messages.client.PromptingForKeyPassphraseMsg;
import com.meldavex.rx.messages.client.UserAuthCanceledMsg;
import com.meldavex.rx.messages.general.CanceledError;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSubject;
import com.meldavex.rx.util.LogUtil;
import com.meldavex.rx.xmanager.model.client.PassphrasePrompt;
import com.meldavex.rx.xmanager.model.client.PickUserKeyPrompt;
import com.meldavex.rx.xmanager.model.keys.UserKeyPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KeyPairIteratorFactory {
  private static final Logger logger = LogManager.getLogger();
  private final KeyPairSourcesFileFactory sourcesFileFactory;
  /**
   * Maps each key-source type to the factory that builds sources of that type; an entry type with
   * no factory here is logged and skipped.
   */
  private final Map<UserKeySourceType, KeyPairSourceFactory> factories;
  private final KeyPairClassifier classifier;
  private final KeyPairSelector selector;
  private final WorkerProgress progress;

  public static KeyPairIteratorFactory create(
      RepositorySessionFactoryForSubject repositorySessionFactory, List<UserKeyPair> userKeyPairs,
      boolean isAlwaysUseCertPublicKeyForPKCS11, PreferredKeyPairManager preferredKeyPairManager,
      @NotNull final UserPrompter prompter, final boolean alwaysPrompt, final WorkerProgress progress) {
    KeyPairPasswordCallback keyPairPasswordCallback = new KeyPairPasswordCallbackImpl(progress, prompter);
    CallbackHandler pinCallback = new PinCallbackHandler(prompter);
    final KeyPairClassifier effectiveClassifier;
    // With alwaysPrompt set, a NeverClassifyKeyPairAsPreferred instance replaces the
    // PreferredKeyPairManager as the classifier.
    if (alwaysPrompt) {
      effectiveClassifier = new NeverClassifyKeyPairAsPreferred();
    } else {
      effectiveClassifier = preferredKeyPairManager;
    }
    KeyPairSelector selector = new KeyPairSelector() {
      @Override
      @Nullable
      public KeyPair select(String username, String host, List<KeyPair> keyPairs, List<KeyPair> attempted) throws RXException {
        // The prompt is skipped only for exactly one candidate with alwaysPrompt off. For example,
        // keyPairs = [A] with attempted = [] returns A, but attempted = [A] returns null, so A is
        // not retried. Zero or several candidates, or alwaysPrompt, always reach the prompt.
        if (keyPairs.size() == 1 && !alwaysPrompt) {
          if (attempted.contains(keyPairs.get(0))) {
            logger.debug("Skipping key pair selection prompt because there is only one key pair found (and it's already been tried).");
            return null;
          }
          logger.debug("Skipping key pair selection prompt because there is only one key pair found.");
          return keyPairs.get(0);
        }
        progress.addMessage(new PromptingForKeyPairMsg("publickey"));
        PickUserKeyPrompt prompt = new PickUserKeyPrompt(username, host, keyPairs, attempted);
        PromptResult result = prompter.prompt(prompt);
        // OK returns the user's choice, and INTERRUPTED aborts with CanceledError. Any other
        // result counts as the user declining public-key auth and returns null after a cancel
        // message.
        if (result == PromptResult.OK) {
          KeyPair keyPair = prompt.getChosenKeyPair();
          logger.debug("User selected key pair: {}", keyPair);
          return keyPair;
        } else if (result == PromptResult.INTERRUPTED) {
          throw new RXException(new CanceledError());
        } else {
          progress.addMessage(new UserAuthCanceledMsg("publickey"));
          return null;
        }
      }
    };
    KeyPairSourcesFileFactory keyPairSourcesFileFactory = new KeyPairSourcesFileFactory();
    // Delegates to the overload that takes every collaborator explicitly, passing a fresh
    // KeyPairSourcesFileFactory.
    return KeyPairIteratorFactory.create(
        repositorySessionFactory, userKeyPairs,
        isAlwaysUseCertPublicKeyForPKCS11, keyPairSourcesFileFactory,
        keyPairPasswordCallback, pinCallback, effectiveClassifier,
        selector, progress);
  }

  public static KeyPairIteratorFactory create(
      RepositorySessionFactoryForSubject repositorySessionFactory, List<UserKeyPair> userKeyPairs,
      boolean isAlwaysUseCertPublicKeyForPKCS11, KeyPairSourcesFileFactory keyPairSourcesFileFactory,
      KeyPairPasswordCallback keyPairPasswordCallback, CallbackHandler pinCallback,
      KeyPairClassifier classifier, KeyPairSelector selector, WorkerProgress progress) {
    // Four source types are registered here. REFLECTION and DIRECTORY share the passphrase
    // callback, REFLECTION also uses the repository and the given user key pairs, and PKCS11 uses
    // the PIN callback.
    Map<UserKeySourceType, KeyPairSourceFactory> factories =
        new HashMap<UserKeySourceType, KeyPairSourceFactory>();
    factories.put(
        UserKeySourceType.REFLECTION,
        DomainKeyPairSourceFactory.create(repositorySessionFactory, userKeyPairs, keyPairPasswordCallback));
    factories.put(
        UserKeySourceType.DIRECTORY, DirectoryKeyPairSourceFactory.create(keyPairPasswordCallback));
    factories.put(
        UserKeySourceType.WINDOWS, WindowsKeyPairSourceFactory.create());
    factories.put(
        UserKeySourceType.PKCS11, PKCS11KeyPairSourceFactory.create(pinCallback, isAlwaysUseCertPublicKeyForPKCS11));
    return new KeyPairIteratorFactory(keyPairSourcesFileFactory, factories, classifier, selector, progress);
  }

  /**
   * Asks for a key's passphrase through the shared prompter, posting a progress message before the
   * prompt is shown.
   */
  private static class KeyPairPasswordCallbackImpl implements KeyPairPasswordCallback {
    private final WorkerProgress progress;
    private final UserPrompter prompter;

    private KeyPairPasswordCallbackImpl(WorkerProgress progress, UserPrompter prompter) {
      this.progress = progress;
      this.prompter = prompter;
    }

    @Override
    @Nullable
    public char[] getPassword(String label) throws RXException {
      progress.addMessage(new PromptingForKeyPassphraseMsg(label));
      PassphrasePrompt prompt = new PassphrasePrompt(label, "");
      try {
        PromptResult result = prompter.prompt(prompt);
        // OK returns the passphrase as a char array and INTERRUPTED throws CanceledError. Any
        // other result returns null, meaning no passphrase was supplied.
        if (result == PromptResult.OK) {
          return SensitiveCharSequence.getChars(prompt.getPassphrase());
        } else if (result == PromptResult.INTERRUPTED) {
          throw new RXException(new CanceledError());
        } else {
          return null;
        }
      } finally {
        // The prompt is cleared on every exit path, including the CanceledError throw and any
        // exception from the prompter.
        prompt.clear();
      }
    }
  }

  public KeyPairIteratorFactory(KeyPairSourcesFileFactory sourcesFileFactory, Map<UserKeySourceType, KeyPairSourceFactory> factories, KeyPairClassifier classifier, KeyPairSelector selector, WorkerProgress progress) {
    this.sourcesFileFactory = sourcesFileFactory;
    // The map is copied, so later changes to the caller's map do not change which factories this
    // instance uses.
    this.factories = new HashMap<UserKeySourceType, KeyPairSourceFactory>(factories);
    this.classifier = classifier;
    this.selector = selector;
    this.progress = progress;
  }

  /**
   * Create a keyPairIterator.
   *
   * @param endPoint The remote endpoint client.
   * @param username The name of the ssh user.
   * @param host The name of the remote server to connect to.
   * @param userKeySourceFilter Null or a source to filter by.
   * @return The keyPairIterator or null if none was created.
   */
  @Nullable
  public KeyPairIteratorServer create(InvocationEndPoint endPoint, String username, String host, UserKeySourceType userKeySourceFilter) throws RXException {
    KeyPairIteratorServer keyPairIterator = null;
    List<KeyPairSource> keyPairSources = new ArrayList<KeyPairSource>();
    try {
      // Entries are visited in the order the sources file lists them; a non-null filter keeps only
      // entries of that one type.
      UserKeySourcesFile sourcesFile = sourcesFileFactory.create();
      for (UserKeySourceElement sourceElement : sourcesFile.getUserKeySources()) {
        if (userKeySourceFilter != null && sourceElement.getType() != userKeySourceFilter) {
          continue;
        }
        try {
          KeyPairSourceFactory factory = factories.get(sourceElement.getType());
          if (factory != null) {
            KeyPairSource keyPairSource = factory.createKeyPairSource(sourceElement);
            keyPairSources.add(keyPairSource);
          } else {
            logger.warn("No KeyPairSourceFactory for " + sourceElement);
          }
        } catch (RXException e) {
          // A failure building one source does not stop the others. Full details are logged at
          // warn level only when the error must always be logged, otherwise only at trace level,
          // and in both cases the error is posted to progress.
          if (e.getError().isAlwaysLogged()) {
            logger.warn("Unable to create " + sourceElement + ": ", e);
          } else {
            // Exception details only at trace level.
            LogUtil.warn(logger, "Unable to create " + sourceElement + ": ", Level.TRACE, e);
          }
          progress.addMessage(e.getError());
        }
      }
      // KeyPairIteratorServer.create may return null. In that case, or if this call or reading the
      // sources file throws, nothing owns the collected sources and the finally block closes them.
      keyPairIterator = KeyPairIteratorServer.create(endPoint, username, host, keyPairSources, classifier, selector, progress);
    } finally {
      // Close the sources if no iterator took ownership of them.
      if (keyPairIterator == null) {
        for (KeyPairSource keyPairSource : keyPairSources) {
          keyPairSource.close();
        }
      }
    }
    return keyPairIterator;
  }
}
