/*
 * Imports a key pair from an input file on a background task and hands the keys to a subclass
 * through the export overloads. run first validates the output passphrases, then loads the input
 * and takes one of two paths. A keystore must yield exactly one key entry, which supplies an X.509
 * certificate plus its private key. Any other key file needs a companion public key or certificate
 * file found from the input path. The passphrase arrays are shared with subclasses and wiped in
 * run's finally block, so subclasses may use them only while export is running.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.jni.rxnative.DefaultFileFactory;
import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.ssh.NoPublicKeyFileFoundError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.keys.InvalidKeyFileError;
import com.meldavex.rx.messages.keys.KeyFilePassphraseError;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.security.KeyFileUtil;
import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.keyfile.CertificateFile;
import com.meldavex.security.keyfile.KeyFile;
import com.meldavex.security.keyfile.KeyStoreFile;
import com.meldavex.security.keyfile.PublicKeyFile;

import java.io.File;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Import a public/private keypair by reading the input file and
 * handing the result to the subclass's export methods.
 */
public abstract class ImportKeyPairWorker extends BackgroundRunnable
{
  private static final Logger logger = LogManager.getLogger();

  protected final File inputFile;
  /**
   * Never null and never empty, because the constructor substitutes a one-character value for a
   * missing passphrase.
   */
  protected final char[] inputPassphrase;

  protected final boolean useEmptyOutputPassphrase;
  protected final char[] outputPassphrase1;
  protected final char[] outputPassphrase2;

  public ImportKeyPairWorker(final TaskExecutors executors, final boolean useEmptyOutputPassphrase,
                             final @Nullable CharSequence outputPassphrase2, final @Nullable CharSequence outputPassphrase1,
                             final @Nullable CharSequence inputPassphrase, final File inputFile)
  {
    super(executors);

    this.useEmptyOutputPassphrase = useEmptyOutputPassphrase;
    this.outputPassphrase2 = outputPassphrase2 != null ? SensitiveCharSequence.getChars(outputPassphrase2) : null;
    this.outputPassphrase1 = outputPassphrase1 != null ? SensitiveCharSequence.getChars(outputPassphrase1) : null;
    // A null or empty input passphrase becomes a single NUL character, so the keystore and key
    // loaders always receive a one-or-more-character array.
    this.inputPassphrase = SensitiveCharSequence.getChars(inputPassphrase != null && inputPassphrase.length() != 0 ? inputPassphrase : "\0");
    this.inputFile = inputFile;
  }

  @Override
  protected void run() throws RXException, InterruptedException
  {
    final FileFactory fileFactory = DefaultFileFactory.getInstance();

    PrivateKey privateKey = null;

    try {
      // Validation comes first, so a rejected output passphrase fails the task before the input
      // file is read.
      KeyFileUtil.validateKeyPassphrase(useEmptyOutputPassphrase, outputPassphrase1, outputPassphrase2);

      // Set up and run the import
      final KeyFile privateKeyFile = KeyFileUtil.loadKeyFile(inputFile, fileFactory);

      if (privateKeyFile instanceof KeyStoreFile)
      {
        // The same input passphrase opens the keystore here and later recovers each key entry in
        // getPrivateKeyFromElement.
        final KeyStore store = KeyFileUtil.getKeyStore(privateKeyFile, inputPassphrase, inputFile.getAbsolutePath());
        importFromKeyStore(store);
      }
      else
      {
        // For non-keystore inputs a companion file is required; no companion results in
        // NoPublicKeyFileFoundError for the input path.
        final File inputPublicFile = KeyFileUtil.findPublicKeyOrCertificateFile(inputFile);

        if (inputPublicFile == null)
          throw new RXException(new NoPublicKeyFileFoundError(inputFile.getAbsolutePath()));

        // Regardless of whether a public key or a certificate
        // accompanies it, we need the private key from the external file
        privateKey = KeyFileUtil.getPrivateKey(privateKeyFile, inputPassphrase, inputFile.getAbsolutePath());

        // The companion is loaded with the same default factory. If it is neither a PublicKeyFile
        // nor a CertificateFile, neither branch runs and no export happens.
        final KeyFile publicKeyFile = KeyFileUtil.loadKeyFile(inputPublicFile, fileFactory);

        if (publicKeyFile instanceof PublicKeyFile)
        {
          // The public key should be imported without a passphrase
          final PublicKey publicKey = KeyFileUtil.getPublicKey(publicKeyFile, inputPublicFile.getAbsolutePath());

          export(publicKey, privateKey);
        }
        else if (publicKeyFile instanceof CertificateFile)
        {
          final X509Certificate cert = KeyFileUtil.getX509Certificate(publicKeyFile, inputPublicFile.getAbsolutePath());

          export(cert, privateKey);
        }
      }
    }
    finally {
      // Wiping happens after export returns or throws, which is why subclasses can still read the
      // passphrases inside export.
      SecurityCleaner.getInstance().clear(inputPassphrase);
      SecurityCleaner.getInstance().clear(outputPassphrase1);
      SecurityCleaner.getInstance().clear(outputPassphrase2);
    }
  }

  /**
   * Import a keypair via a keystore. A keystore is a repository of
   * certificates and private keys which is basically a database which
   * is managed by a keytool JRE application, so the process of
   * importing one of those is somewhat more involved than just
   * pulling data from a pem file.
   */
  private void importFromKeyStore(final KeyStore store) throws RXException, InterruptedException
  {
    try {
      X509Certificate x509Cert = null;
      PrivateKey privateKey = null;
      // Only key entries are considered; certificate-only aliases are skipped without effect.
      final Enumeration<String> enumeration = store.aliases();
      while (enumeration.hasMoreElements())
      {
        final String alias = enumeration.nextElement();

        if (store.isKeyEntry(alias))
        {
          // Exactly one key entry is allowed: a second key entry finds x509Cert already set and
          // the file is reported invalid.
          if (x509Cert != null)
            throw new RXException(new InvalidKeyFileError(inputFile.getAbsolutePath()));

          // The certificate is fetched before the key, so a missing certificate reports a
          // passphrase error before getKey is attempted.
          x509Cert = getCertificateFromElement(store, alias);
          privateKey = getPrivateKeyFromElement(store, alias);
        }
      }
      // A keystore with no key entries is reported as an invalid key file.
      if (x509Cert == null)
        throw new RXException(new InvalidKeyFileError(inputFile.getAbsolutePath()));

      export(x509Cert, privateKey);
    }
    catch (KeyStoreException e) {
      // A KeyStoreException maps to an invalid key file, NoSuchAlgorithmException to an internal
      // error, and UnrecoverableKeyException to a passphrase error.
      throw new RXException(new InvalidKeyFileError(inputFile.getAbsolutePath()), e);
    }
    catch (NoSuchAlgorithmException e) {
      throw new RXException(new RXInternalError(), e);
    }
    catch (UnrecoverableKeyException e) {
      throw new RXException(new KeyFilePassphraseError(), e);
    }
  }

  private PrivateKey getPrivateKeyFromElement(final KeyStore store, final String alias) throws KeyStoreException,
          NoSuchAlgorithmException, UnrecoverableKeyException, RXException {
    PrivateKey privateKey;
    final Key key = store.getKey(alias, inputPassphrase);
    // Only RSA and DSA keys pass; for example, a key whose algorithm is "EC" is rejected as an
    // invalid key file before the cast.
    if (!(key.getAlgorithm().equals("RSA") || key.getAlgorithm().equals("DSA")))
      throw new RXException(new InvalidKeyFileError(inputFile.getAbsolutePath()));

    privateKey = (PrivateKey)key;
    return privateKey;
  }

  private X509Certificate getCertificateFromElement(final KeyStore store, final String alias) throws KeyStoreException, RXException {
    X509Certificate x509Cert;
    final Certificate cert = store.getCertificate(alias);
    // A key entry without a readable certificate is treated as a wrong passphrase and logged at
    // info level with its alias.
    if (cert == null)
    {
      // A missing certificate for a key entry is treated as a wrong passphrase.
      logger.info("Unable to access certificate: " + alias + "; the passphrase specified was incorrect");
      throw new RXException(new KeyFilePassphraseError());
    }
    else
    {
      // The type is checked before the cast, so a non-X.509 certificate is reported as an invalid
      // file rather than failing the cast.
      if (!cert.getType().equals("X.509"))
        throw new RXException(new InvalidKeyFileError(inputFile.getAbsolutePath()));

      x509Cert = (X509Certificate)cert;
    }
    return x509Cert;
  }

  /**
   * Both overloads are called inside run's try block, before the passphrase arrays are wiped.
   */
  protected abstract void export(final X509Certificate certificate, final PrivateKey privateKey) throws RXException, InterruptedException;
  protected abstract void export(final PublicKey publicKey, final PrivateKey privateKey) throws RXException, InterruptedException;
}
