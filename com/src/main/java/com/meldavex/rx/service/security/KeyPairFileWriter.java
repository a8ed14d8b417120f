/*
 * Writes a key pair to disk as two files. The private key goes to the given path through one
 * output stream factory, and the public key goes to that path plus ".pub" through a second
 * factory. The ".pub" name is the first suffix KeyFileUtil.findPublicKeyOrCertificateFile looks
 * for, so a written pair can be located again from its private file.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.jni.rxnative.DefaultFileFactory;
import com.meldavex.rx.jni.rxnative.FileOutputStreamFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.security.keyfile.FileHeader;

import java.io.File;
import java.security.KeyPair;

import org.jetbrains.annotations.NotNull;

public class KeyPairFileWriter
{
  /**
   * Kept separate from the public factory so that private key files can be opened through a
   * different stream factory.
   */
  private final FileOutputStreamFactory privateOutputStreamFactory;
  private final FileOutputStreamFactory publicOutputStreamFactory;

  /**
   * The public key file is written through DefaultFileFactory.
   */
  @NotNull
  public static KeyPairFileWriter getInstance(
          FileOutputStreamFactory privateOutputStreamFactory)
  {
    DefaultFileFactory publicOutputStreamFactory = DefaultFileFactory.getInstance();

    return new KeyPairFileWriter(privateOutputStreamFactory, publicOutputStreamFactory);
  }

  public static KeyPairFileWriter getInstance(
          FileOutputStreamFactory privateOutputStreamFactory,
          FileOutputStreamFactory publicOutputStreamFactory)
  {
    return new KeyPairFileWriter(privateOutputStreamFactory, publicOutputStreamFactory);
  }

  private KeyPairFileWriter(
          FileOutputStreamFactory privateOutputStreamFactory,
          FileOutputStreamFactory publicOutputStreamFactory)
  {
    this.privateOutputStreamFactory = privateOutputStreamFactory;
    this.publicOutputStreamFactory = publicOutputStreamFactory;
  }

  public void write(KeyPair keyPair, File file) throws RXException
  {
    // Uses an empty header.
    write(FileHeader.EMPTY, keyPair, file);
  }

  public void write(
          FileHeader fileHeader,
          KeyPair keyPair,
          File file) throws RXException
  {
    PrivateKeyFileWriter privateKeyFileWriter =
            PrivateKeyFileWriter.getInstance(privateOutputStreamFactory);
    // The private file is written first. If that throws, no public file is written. If the later
    // public write throws, the private file is already on disk.
    privateKeyFileWriter.write(fileHeader, keyPair.getPrivate(), file);
    // For example, a file "keys/id" gives the public file "keys/id.pub".
    File pubKeyFile = new File(file.getPath() + ".pub");
    PublicKeyFileWriter publicKeyFileWriter =
            PublicKeyFileWriter.getInstance(publicOutputStreamFactory);
    // The header goes only to the private file, and the public writer receives no header.
    publicKeyFileWriter.write(keyPair.getPublic(), pubKeyFile);
  }
}
