/*
 * Implements KeyPairFactory over a directory. create builds the file name from the lower-cased
 * algorithm and the size, then either reads the file through KeyPairIdentityFactory or generates a
 * pair with KeyPairIdentityFactory.generate and writes it with KeyPairFileWriter. create is
 * synchronized, so two concurrent calls on one instance cannot both find the file missing and both
 * generate and write a pair.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.jni.rxnative.DefaultFileFactory;
import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.DirectoryCreateError;

import java.io.File;
import java.security.KeyPair;
import java.util.Locale;

/**
 * Keeps one key pair per algorithm and size in a directory, so the same key is used across runs: an existing
 * pair is loaded, a missing one is generated and saved (private key file plus ".pub" file).
 */
public class PersistentKeyPairFactory implements KeyPairFactory
{
  private final File directory;
  private final FileFactory fileFactory;

  public static PersistentKeyPairFactory getInstance(File directory, FileFactory fileFactory)
  {
    return new PersistentKeyPairFactory(directory, fileFactory);
  }

  private PersistentKeyPairFactory(File directory, FileFactory fileFactory)
  {
    this.directory = directory;
    this.fileFactory = fileFactory;
  }

  @Override
  public synchronized KeyPair create(String algorithm, int keySize) throws RXException
  {
    // For example "id_rsa_3072", with "id_rsa_3072.pub" beside it.
    File file = new File(directory, "id_" + algorithm.toLowerCase(Locale.ROOT) + "_" + keySize);
    // Only the private key file's existence decides between loading and generating. On load, that
    // file is read through fileFactory and the public key file through DefaultFileFactory.
    if (file.exists())
    {
      return KeyPairIdentityFactory.getInstance(fileFactory, DefaultFileFactory.getInstance()).create(file).getKeyPair();
    }
    // The directory is created only when a new pair must be saved. A failed mkdirs on a path that
    // is still not a directory is reported as DirectoryCreateError.
    if (!directory.isDirectory() && !directory.mkdirs())
    {
      throw new RXException(new DirectoryCreateError(directory.getAbsolutePath()));
    }
    KeyPair keyPair = KeyPairIdentityFactory.generate(algorithm, keySize).getKeyPair();
    KeyPairFileWriter.getInstance(fileFactory).write(keyPair, file);
    return keyPair;
  }
}
