package com.meldavex.rx.service.security;

import com.meldavex.rx.jni.rxnative.FileInputStreamFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.security.keyfile.KeyFile;
import com.meldavex.security.keyfile.PublicKeyFile;

import java.io.File;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.jetbrains.annotations.NotNull;

/**
 * This base class provides methods to load a KeyPair identity.
 * 
 * @param <Type> Type of KeyPairIdentity to construct.
 */
public abstract class AbstractKeyPairIdentityFactory<Type extends KeyPairIdentity>
{
  private FileInputStreamFactory privateInputStreamFactory;
  private FileInputStreamFactory publicInputStreamFactory;

  protected AbstractKeyPairIdentityFactory(FileInputStreamFactory privateInputStreamFactory, FileInputStreamFactory publicInputStreamFactory)
  {
    this.privateInputStreamFactory = privateInputStreamFactory;
    this.publicInputStreamFactory = publicInputStreamFactory;
  }

  /**
   * Creates a KeyPair identity from identity files on disk.
   *
   * @param privateKeyFile File containing private key.  Public key is presumed to be in a file
   *                       with the same name as privateFile with .pub appended.
   * @return A KeyPairIdentity.
   *
   * @throws RXException If the key material can not be loaded for errors such as
   * the file does not exist, can not be parsed, or is not the correct type.
   */
  public Type create(File privateKeyFile) throws RXException
  {
    return read(privateKeyFile);
  }

  /**
   * Subclasses receive the two keys as loaded, in private, public order.
   */
  public abstract Type create(PrivateKey privateKey, PublicKey publicKey);


  private Type read(@NotNull File privateFile) throws RXException
  {
    // The private key is loaded first, so a bad private key file is reported before the public key
    // file is opened.
    KeyFile privateKeyFile = KeyFileUtil.loadKeyFile(privateFile, privateInputStreamFactory);
    PrivateKey privateKey = KeyFileUtil.getPrivateKey(privateKeyFile, null, privateFile.getAbsolutePath());

    // ".pub" is appended, not substituted: "id" pairs with "id.pub". There is no fallback name.
    File publicFile = new File(privateFile.getPath() + ".pub");
    PublicKeyFile publicKeyFile = KeyFileUtil.loadPublicKeyFile(publicFile, publicInputStreamFactory);
    PublicKey publicKey = KeyFileUtil.getPublicKey(publicKeyFile, publicFile.getAbsolutePath());

    return create(privateKey, publicKey);
  }
}
