package com.meldavex.rx.service.security;

import com.meldavex.rx.jni.rxnative.DefaultFileFactory;
import com.meldavex.rx.jni.rxnative.FileInputStreamFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FileDoesNotExistError;
import com.meldavex.rx.messages.general.FileReadError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.keys.DSAKeyLengthError;
import com.meldavex.rx.messages.keys.EmptyPassphraseError;
import com.meldavex.rx.messages.keys.InvalidCertificateFileError;
import com.meldavex.rx.messages.keys.InvalidKeyFileError;
import com.meldavex.rx.messages.keys.InvalidPublicKeyFileError;
import com.meldavex.rx.messages.keys.KeyFilePassphraseError;
import com.meldavex.rx.messages.keys.PassphraseMismatchError;
import com.meldavex.rx.messages.keys.RSAKeyLengthError;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.security.SensitiveByteArrayOutputStream;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.util.Closer;
import com.meldavex.rx.xmanager.model.keys.KeyAlgorithm;
import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.keyfile.CertificateFile;
import com.meldavex.security.keyfile.EncryptedPrivateKeyFile;
import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidKeyFileException;
import com.meldavex.security.keyfile.InvalidPasswordException;
import com.meldavex.security.keyfile.KeyFile;
import com.meldavex.security.keyfile.KeyFileReader;
import com.meldavex.security.keyfile.KeyStoreFile;
import com.meldavex.security.keyfile.PrivateKeyFile;
import com.meldavex.security.keyfile.PublicKeyFile;
import com.meldavex.security.keyfile.UnsupportedKeyEncodingException;
import com.meldavex.security.keyfile.pem.PemEncryptedFile;
import com.meldavex.security.keyfile.pem.PemPrivateKeyFile;
import com.meldavex.security.keyfile.pem.PemX509CertificateFile;
import com.meldavex.security.keyfile.ssh2.Ssh2PublicKeyFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers for reading, writing and validating key files. Library exceptions are turned into
 * RXException with a message keyed by file path.
 */
public class KeyFileUtil
{

  /**
   * Finds the file in the same directory as privateFile that will contain the public key or certificate
   * for privateFile.  The file is found by searching for privateFile + specific suffixes (.pub, .cer
   * or .crt) .  If multiple files are found, return the file for the first matched priority (public key
   * file has higher priority than certificate file).
   *
   * @param privateFile private key file
   * @return matched public key or certificate file; return null if no matches were found
   */
  @Nullable
  public static File findPublicKeyOrCertificateFile(@NotNull File privateFile)
  {
    // Each suffix is appended to the full path, not swapped for the extension, so "key.pem" is
    // looked up as "key.pem.pub". Only the first existing candidate is returned.
    File publicKeyFile = new File(privateFile.getPath() + ".pub");
    if (publicKeyFile.exists())
    {
      return publicKeyFile;
    }
    File certificateDerFile = new File(privateFile.getPath() + ".cer");
    if (certificateDerFile.exists())
    {
      return certificateDerFile;
    }
    File certificateFile = new File(privateFile.getPath() + ".crt");
    if (certificateFile.exists())
    {
      return certificateFile;
    }
    return null;
  }

  /**
   * Unlike the typed loaders below, this accepts any kind of key file.
   */
  public static KeyFile loadKeyFile(File keyFile, FileInputStreamFactory fileStreamFactory) throws RXException
  {
    try (InputStream is = new BufferedInputStream(fileStreamFactory.openForRead(keyFile)))
    {
      return KeyFileReader.read(is);
    }
    catch (FileNotFoundException e)
    {
      throw new RXException(new FileDoesNotExistError(keyFile.toString()), e);
    }
    catch (IOException e)
    {
      throw new RXException(new FileReadError(keyFile.toString(), e.getMessage()), e);
    }
    catch (InvalidKeyEncodingException | InvalidKeyFileException e)
    {
      throw new RXException(new InvalidKeyFileError(keyFile.toString()), e);
    }
  }

  /**
   * @see #loadCertificateFile(java.io.File, com.meldavex.rx.jni.rxnative.FileInputStreamFactory)
   */
  public static CertificateFile loadCertificateFile(File certFile) throws RXException
  {
    return loadCertificateFile(certFile, DefaultFileFactory.getInstance());
  }

  /**
   * Load a certificate file from the given file path
   *
   * @param certFile certificate file
   * @param fileStreamFactory file stream factory
   * @return loaded certificate file
   * @throws RXException error occurred while loading certificate file (file does not exists, etc)
   */
  public static CertificateFile loadCertificateFile(File certFile, FileInputStreamFactory fileStreamFactory)
          throws RXException
  {
    try (InputStream is = new BufferedInputStream(fileStreamFactory.openForRead(certFile)))
    {
      return loadCertificateFile(is, certFile.toString());
    }
    catch (FileNotFoundException e)
    {
      throw new RXException(new FileDoesNotExistError(certFile.toString()), e);
    }
    catch (IOException e)
    {
      throw new RXException(new FileReadError(certFile.toString(), e.getMessage()), e);
    }
  }

  /**
   * Load a certificate file from the given input stream
   *
   * @param certInputStream input stream with certificate file
   * @param certFileStr certificate file path used for error message
   * @return loaded certificate file
   * @throws RXException error occurred while loading certificate file
   */
  public static CertificateFile loadCertificateFile(InputStream certInputStream, String certFileStr)
          throws RXException
  {
    try
    {
      KeyFile keyFile = KeyFileReader.read(certInputStream);
      // A valid key file of another kind, such as a public key, is rejected here with the same
      // error as an unreadable one.
      if (!(keyFile instanceof CertificateFile))
      {
        throw new RXException(new InvalidCertificateFileError(certFileStr));
      }
      return (CertificateFile) keyFile;
    }
    catch (FileNotFoundException e)
    {
      throw new RXException(new FileDoesNotExistError(certFileStr), e);
    }
    catch (IOException e)
    {
      throw new RXException(new FileReadError(certFileStr, e.getMessage()), e);
    }
    catch (InvalidKeyEncodingException | InvalidKeyFileException e)
    {
      throw new RXException(new InvalidCertificateFileError(certFileStr), e);
    }
  }

  /**
   * Generate certificate string representation
   */
  public static String getCertificateString(X509Certificate certificate) throws RXException
  {
    SensitiveByteArrayOutputStream bos = new SensitiveByteArrayOutputStream();

    try
    {
      PemX509CertificateFile file = PemX509CertificateFile.create(certificate);
      file.write(bos);
      // PEM output is text, so it is decoded as UTF-8 into an ordinary String.
      return new String(bos.toByteArray(), "UTF-8");
    }
    catch (IOException e)
    {
      throw new RXException(new RXInternalError(), e);
    }
    finally
    {
      Closer.close(bos);
    }
  }

  public static PublicKeyFile loadPublicKeyFile(File publicKeyFile) throws RXException
  {
    return loadPublicKeyFile(publicKeyFile, DefaultFileFactory.getInstance());
  }

  /**
   * Load a public key file from the given file path
   *
   * @param publicKeyFile public key file path
   * @param fileInputStreamFactory file stream factory
   * @return loaded publicKeyFile key file
   * @throws RXException error occurred while loading publicKeyFile key file
   */
  public static PublicKeyFile loadPublicKeyFile(File publicKeyFile, FileInputStreamFactory fileInputStreamFactory) throws RXException
  {
    try (InputStream is = new BufferedInputStream(fileInputStreamFactory.openForRead(publicKeyFile)))
    {
      return loadPublicKeyFile(is, publicKeyFile.toString());
    }
    catch (FileNotFoundException e)
    {
      throw new RXException(new FileDoesNotExistError(publicKeyFile.toString()), e);
    }
    catch (IOException e)
    {
      throw new RXException(new FileReadError(publicKeyFile.toString(), e.getMessage()), e);
    }
  }

  /**
   * Load a public key file from the given input stream
   *
   * @param inputStream input stream with publicKeyFile key file
   * @param pubKeyFileStr key file path used for error message
   * @return loaded publicKeyFile key file
   * @throws RXException error occurred while loading publicKeyFile key file
   */
  public static PublicKeyFile loadPublicKeyFile(InputStream inputStream, String pubKeyFileStr)
          throws RXException
  {
    try
    {
      KeyFile keyFile = KeyFileReader.read(inputStream);
      if (!(keyFile instanceof PublicKeyFile))
      {
        throw new RXException(new InvalidPublicKeyFileError(pubKeyFileStr));
      }
      return (PublicKeyFile) keyFile;
    }
    catch (FileNotFoundException e)
    {
      throw new RXException(new FileDoesNotExistError(pubKeyFileStr), e);
    }
    catch (IOException e)
    {
      throw new RXException(new FileReadError(pubKeyFileStr, e.getMessage()), e);
    }
    catch (InvalidKeyEncodingException | InvalidKeyFileException e)
    {
      throw new RXException(new InvalidPublicKeyFileError(pubKeyFileStr), e);
    }
  }

  /**
   * Convert public key to SSH2 public key file string representation
   */
  public static String getPublicKeyString(PublicKey publicKey) throws RXException
  {
    SensitiveByteArrayOutputStream bos = new SensitiveByteArrayOutputStream();

    try
    {
      // FileHeader.EMPTY: the SSH2 file carries no header fields, just the key.
      Ssh2PublicKeyFile file = Ssh2PublicKeyFile.create(FileHeader.EMPTY, publicKey);
      file.write(bos);
      return new String(bos.toByteArray(), "UTF-8");
    }
    catch (IOException e)
    {
      throw new RXException(new RXInternalError(), e);
    }
    finally
    {
      Closer.close(bos);
    }
  }

  /**
   * Retrieve PrivateKey instance from key file
   *
   * @param keyFile crypto key file
   * @param keyFileStr file path used by error message only
   * @throws RXException errors that may occur:
   * <ul>
   * <li>InvalidKeyFileError - if file is not private key file</li>
   * <li>KeyFilePassphraseError - if:
   *   <ul>
   *   <li>key file is encrypted, but passphrase is not supplied</li>
   *   <li>invalid passphrase was supplied</li>
   *   </ul>
   * </li>
   * </ul>
   */
  public static PrivateKey getPrivateKey(KeyFile keyFile, @Nullable char[] passphrase, String keyFileStr)
          throws RXException
  {
    PrivateKey privateKey;
    if (keyFile instanceof PrivateKeyFile)
    {
      try
      {
        privateKey = ((PrivateKeyFile) keyFile).getPrivateKey();
      }
      catch (NoSuchAlgorithmException e)
      {
        throw new RXException(new RXInternalError(), e);
      }
      catch (InvalidKeySpecException e)
      {
        throw new RXException(new InvalidKeyFileError(keyFileStr), e);
      }
    }
    else if (keyFile instanceof EncryptedPrivateKeyFile)
    {
      // A null or empty passphrase on an encrypted file fails at once, with the same error as a
      // wrong passphrase, without attempting decryption.
      if (passphrase == null || passphrase.length == 0)
      {
        throw new RXException(new KeyFilePassphraseError());
      }
      try
      {
        EncryptedPrivateKeyFile encryptedKeyFile = (EncryptedPrivateKeyFile) keyFile;
        privateKey = encryptedKeyFile.getPrivateKey(passphrase);
      }
      catch (InvalidPasswordException e)
      {
        throw new RXException(new KeyFilePassphraseError(), e);
      }
      catch (InvalidKeyEncodingException | InvalidKeySpecException e)
      {
        throw new RXException(new InvalidKeyFileError(keyFileStr), e);
      }
      catch (NoSuchAlgorithmException e)
      {
        throw new RXException(new RXInternalError(), e);
      }
    }
    else
    {
      // Any passphrase given for an unencrypted file is ignored.
      throw new RXException(new InvalidKeyFileError(keyFileStr));
    }
    return privateKey;
  }

  /**
   * Convert private key to pem string representation
   */
  public static SensitiveCharSequence getPrivateKeyString(PublicKey publicKey, PrivateKey privateKey,
                                               @Nullable char[] passphrase) throws RXException
  {
    SensitiveByteArrayOutputStream bos = new SensitiveByteArrayOutputStream();
    byte[] bytes = null;

    try
    {
      // An empty passphrase writes an unencrypted PEM key, not one encrypted with an empty
      // passphrase.
      if (passphrase == null || passphrase.length == 0)
      {
        PemPrivateKeyFile file = PemPrivateKeyFile.create(publicKey, privateKey);
        file.write(bos);
      }
      else
      {
        PemEncryptedFile file = PemEncryptedFile.create(publicKey, privateKey, passphrase);
        file.write(bos);
      }
      // bytes stays null if writing fails; the finally block clears it either way.
      bytes = bos.toByteArray();
      char[] charsUTF8 = SensitiveCharSequence.getCharsUTF8(bytes);
      // Returned as a SensitiveCharSequence, not a String like the public key and certificate
      // forms.
      return new SensitiveCharSequence(charsUTF8);
    }
    catch (IOException | UnsupportedKeyEncodingException e)
    {
      throw new RXException(new RXInternalError(), e);
    }
    finally
    {
      SecurityCleaner.getInstance().clear(bytes);
      Closer.close(bos);
    }
  }

  /**
   * Get public key from public key file
   *
   * @param keyFile crypt key file
   * @param keyFileStr file path used by error message only
   */
  @NotNull
  public static PublicKey getPublicKey(KeyFile keyFile, String keyFileStr) throws RXException
  {
    // Only a PublicKeyFile is accepted; a certificate file is rejected even though it holds a
    // public key.
    if (keyFile instanceof PublicKeyFile)
    {
      try
      {
        return ((PublicKeyFile) keyFile).getPublicKey();
      }
      catch (NoSuchAlgorithmException e)
      {
        throw new RXException(new RXInternalError(), e);
      }
      catch (InvalidKeySpecException e)
      {
        throw new RXException(new InvalidKeyFileError(keyFileStr), e);
      }
    }
    throw new RXException(new InvalidKeyFileError(keyFileStr));
  }

  /**
   * Get X509Certificate instance from cypto key file.
   *
   * @param keyFile certificate key file
   * @param keyFileStr key file path for error messages
   * @return X509 certificate
   * @throws RXException - if keyFile is not certificate file
   */
  public static X509Certificate getX509Certificate(KeyFile keyFile, String keyFileStr)
          throws RXException
  {
    if (keyFile instanceof CertificateFile)
    {
      return getX509Certificate((CertificateFile) keyFile, keyFileStr);
    }

    throw new RXException(new InvalidCertificateFileError(keyFileStr));
  }
  /**
   * Get X509Certificate instance from certificate file.
   *
   * @param certificateFile certificate file
   * @param certFileStr certificate file path for error messages
   * @return X509 certificate
   * @throws RXException - if the certificate is not an X509 certificate
   */
  public static X509Certificate getX509Certificate(CertificateFile certificateFile, String certFileStr)
          throws RXException
  {
    Certificate cert = certificateFile.getCertificate();
    // A certificate file whose certificate is not X.509 gets the same error as a file that is not
    // a certificate.
    if (cert instanceof X509Certificate)
    {
      return (X509Certificate) cert;
    }
    throw new RXException(new InvalidCertificateFileError(certFileStr));
  }

  /**
   * Get KeyStore instance from KeyStoreFile
   *
   * @param keyStoreFileStr file path used by error message only
   */
  public static KeyStore getKeyStore(KeyFile keyFile, char[] keystorePassphrase, String keyStoreFileStr)
          throws RXException
  {
    if (keyFile instanceof KeyStoreFile)
    {
      return getKeyStore((KeyStoreFile) keyFile, keystorePassphrase, keyStoreFileStr);
    }
    throw new RXException(new InvalidKeyFileError(keyStoreFileStr));
  }

  /**
   * Get KeyStore instance from KeyStoreFile
   *
   * @param keyStoreFileStr file path used only for error message
   */
  public static KeyStore getKeyStore(KeyStoreFile keyStoreFile, char[] keystorePassphrase, String keyStoreFileStr)
          throws RXException
  {
    try
    {
      return keyStoreFile.getKeyStore(keystorePassphrase);
    }
    catch (InvalidPasswordException e)
    {
      throw new RXException(new KeyFilePassphraseError(), e);
    }
    catch (InvalidKeyFileException e)
    {
      throw new RXException(new InvalidKeyFileError(keyStoreFileStr), e);
    }
  }

  /**
   * Holds only static methods, so it is never instantiated.
   */
  private KeyFileUtil()
  {
    //default constructor
  }

  /**
   * Perform basic validation on an entered passphrase and confirmation.
   *
   * @param canBeEmpty  flag to indicate whether an empty or null passphrase is valid
   * @param passphrase  the entered passphrase
   * @param confirmation  the confirmation (re-entered passphrase)
   * @throws RXException
   *          PassphraseMismatchError if the passphrase and confirmation don't match
   *          EmptyPassphraseError    if "canBeEmpty" is false and passphrase is null or empty
   */
  public static void validateKeyPassphrase(boolean canBeEmpty, char[] passphrase, char[] confirmation) throws RXException
  {
    // Checked before emptiness, and Arrays.equals counts two nulls as equal but null and {} as
    // different. With canBeEmpty false, (null, null) gives EmptyPassphraseError, while (null, {})
    // gives PassphraseMismatchError.
    if (!Arrays.equals(passphrase, confirmation))
    {
      throw new RXException(new PassphraseMismatchError());
    }

    if (!canBeEmpty)
    {
      if (passphrase == null || passphrase.length == 0)
      {
        throw new RXException(new EmptyPassphraseError());
      }
    }
  }

  /**
   * Validate the key length for RSA or DSA algorithm.
   *
   * For RSA, the minimum key length is 1024 bits (2048 in FIPS mode), the maximum key length is
   * 4096 bits (3072 in FIPS mode), and the key length must be a multiple of 256 bits (1024 in FIPS
   * mode).
   *
   * For DSA, the minimum key length is 512 bits.  (2048 in FIPS mode), the maximum key length is
   * 3072 bits, the key length is a multiple of 64 bits (1024 in FIPS mode); above 1024 bits it
   * must be a multiple of 1024 bits.
   *
   * @param keyAlgorithm algorithm for which to validate key length
   * @param keyLength key length in bits
   * @throws RXException if the given key length for keyAlgorithm is not allowed
   */
  public static void validateKeyLength(KeyAlgorithm keyAlgorithm, int keyLength) throws RXException
  {
    // Any algorithm other than RSA falls into the DSA branch.
    boolean fips = RXSecurity.isFipsMode();

    if (keyAlgorithm == KeyAlgorithm.RSA)
    {
      // Non-FIPS RSA takes 1024 to 4096 in steps of 256, e.g. 1280 passes and 1300 fails. In FIPS
      // mode only 2048 and 3072 pass.
      int minSize = fips ? 2048 : 1024;
      int maxSize = fips ? 3072 : 4096;
      int stepSize = fips ? 1024 : 256;

      if (keyLength < minSize || keyLength > maxSize || keyLength % stepSize != 0)
      {
        throw new RXException(new RSAKeyLengthError(minSize, maxSize, stepSize));
      }
    }
    else
    {
      // DSA
      int minSize = fips ? 2048 : 512;
      int maxSize = 3072;
      // keys longer than 1024 bits must be a multiple of 1024
      int stepSize = fips ? 1024 : 64;
      // Non-FIPS DSA: 960 passes (a multiple of 64, not over 1024). 1536 is a multiple of 64 but
      // fails the over-1024 rule. In FIPS mode only 2048 and 3072 pass.
      if (keyLength < minSize || keyLength > maxSize || keyLength % stepSize != 0 ||
              (keyLength > 1024 &&  keyLength % 1024 != 0))
      {
        // Above 1024 the error states the 1024 step, since that is the rule that applies there.
        throw new RXException(new DSAKeyLengthError(minSize, maxSize, keyLength > 1024 ? 1024 : stepSize));
      }
    }
  }
}
