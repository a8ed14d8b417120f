/*
 * Manages a user's SSH client key pair kept in a key store that is passed around as bytes or
 * written to a stream. Callers can generate a pair or import one from key files or another key
 * store, and either way the result is written out as a new store. They can also export the pair as
 * OpenSSH, SSH2 and PEM files, read its algorithm and SHA-1/MD5 fingerprints, or check that a pair
 * is present. getClientKeyPairFromStore is the shared read path. writeKeyPairToStore is the shared
 * write path: it wraps the public key in a certificate from X509CertificateFactory and saves it in
 * a store of the type held in the static mKeyStoreType.
 */
package com.meldavex.ssh.security.rwebjce;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.EncryptedPrivateKeyFile;
import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.KeyFile;
import com.meldavex.security.keyfile.KeyFileReader;
import com.meldavex.security.keyfile.PrivateKeyFile;
import com.meldavex.security.keyfile.PublicKeyFile;
import com.meldavex.security.keyfile.UnsupportedKeyEncodingException;
import com.meldavex.security.keyfile.openssh.OpenSshPublicKeyFile;
import com.meldavex.security.keyfile.pem.PemEncryptedFile;
import com.meldavex.security.keyfile.pem.PemPrivateKeyFile;
import com.meldavex.security.keyfile.ssh2.Ssh2PublicKeyFile;
import com.meldavex.security.util.Hex;
import com.meldavex.ssh.security.SSHSecurityException;
import com.meldavex.ssh.util.BufferUtils;
import com.meldavex.ssh.util.Dump;
import com.meldavex.ssh.util.LocalizedMsg;
import com.meldavex.ssh.util.UnlocalizedMsg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

/**
 * The class is abstract and its constructor private, so it is used only through its static
 * methods.
 */
public abstract class UserKeyFactory {

  /**
   * Store type used by writeKeyPairToStore. It is static and mutable, so setKeyStoreType changes
   * it for every later write in the process.
   */
  static String mKeyStoreType = "JKS";


  /**
   * Each output stream is optional, and a null stream skips that format. The public key always
   * comes from the pair's certificate. The public-key files are written first, so an IOException
   * there stops the export before the private key is written.
   */
  public static void exportUserKeyPair( byte[] store, char[] storePassword, 
                                        OutputStream publicKeyOS, OutputStream publicKeySSH2OS, OutputStream privateKeyOS,
                                        char[] passphrase )
    throws SSHSecurityException
    {
    ClientKeyPair  kp = getClientKeyPairFromStore( store, storePassword );

    try {
      if( publicKeyOS != null ) {
        OpenSshPublicKeyFile  file = OpenSshPublicKeyFile.create( kp.getCertificate().getPublicKey(), null );
        file.write( publicKeyOS );
        }
      if( publicKeySSH2OS != null ) {
        Ssh2PublicKeyFile  file = Ssh2PublicKeyFile.create( FileHeader.EMPTY, kp.getCertificate().getPublicKey() );
        file.write( publicKeySSH2OS );
        }
      }

    catch( IOException e ) {
      Dump.printStackTrace( e );
      throw new SSHSecurityException( new UnlocalizedMsg(e.getMessage()), e );
      }

    try {
      if( privateKeyOS != null ) {
        // A null or empty passphrase writes an unencrypted PEM private key; any other passphrase
        // writes an encrypted file.
        if( passphrase == null || passphrase.length == 0 ) {
          PemPrivateKeyFile  file = PemPrivateKeyFile.create( FileHeader.EMPTY, kp.getCertificate().getPublicKey(), kp.getPrivateKey() );
          file.write( privateKeyOS );
          }

        else {
          PemEncryptedFile  file = PemEncryptedFile.create( kp.getCertificate().getPublicKey(), kp.getPrivateKey(), passphrase );
          file.write( privateKeyOS );
          }
        }
      }

    catch( IOException e ) {
      Dump.printStackTrace( e );
      throw new SSHSecurityException( new UnlocalizedMsg(e.getMessage()), e );
      }

    catch( UnsupportedKeyEncodingException e ) {
      // The key type cannot be written in PEM form, which is reported as a localized error and not
      // as an I/O error.
      throw new SSHSecurityException( new LocalizedMsg("com.meldavex.ssh.util.Resources", "b4"), e );
      }
    }

  /**
   * keytype names the generator algorithm and keylength its size, for example "RSA" with 2048.
   * Only NoSuchAlgorithmException is translated here. A key size the generator does not support
   * makes initialize throw InvalidParameterException, which propagates unchanged.
   */
  public static void generateUserKeyPair( OutputStream storeOS, char[] storePassword, String keytype, int keylength )
    throws SSHSecurityException
    {
    KeyPairGenerator  kpg;

    try {
      kpg = SecurityFactory.getInstance().getKeyPairGenerator( keytype );
      kpg.initialize( keylength, SecurityFactory.getInstance().getSecureRandom() );
      writeKeyPairToStore( storeOS, storePassword, keytype, kpg.generateKeyPair() );
      }

    catch( NoSuchAlgorithmException e ) {
      Dump.printStackTrace( e );
      throw new SSHSecurityException( new LocalizedMsg("com.meldavex.ssh.util.Resources", "br", new Object[]{keytype}), e );
      }
    }

  /**
   * Returns three strings: the stored algorithm, the SHA-1 hex digest and the MD5 hex digest.
   */
  public static String[] getPublicKeyDetails( byte[] store, char[] storePassword )
    throws SSHSecurityException
    {
    ClientKeyPair  kp = getClientKeyPairFromStore( store, storePassword );

    PublicKey pk = kp.getCertificate().getPublicKey();

    byte[]  encoded = null;
    String  algorithm = pk.getAlgorithm();

    // RSA is hashed over a DER SEQUENCE of the modulus and the public exponent. DSA is hashed over
    // the key's standard encoded form. Any other algorithm is rejected before a digest is
    // computed.
    if( algorithm.equalsIgnoreCase("rsa") ) {
      RSAPublicKey  rkey = (RSAPublicKey) pk;
      encoded = asnEncode( new ASN1Primitive[]{new ASN1Integer( rkey.getModulus() ), new ASN1Integer( rkey.getPublicExponent() )} );
      }

    else if( algorithm.equalsIgnoreCase("dsa") ) {
      encoded = pk.getEncoded();
      }

    else {
      throw new SSHSecurityException( new LocalizedMsg("com.meldavex.ssh.util.Resources", "br", new Object[]{algorithm}) );
      }

    MessageDigest  sha1 = null;
    MessageDigest  md5 = null;

    try {
      sha1 = SecurityFactory.getInstance().getMessageDigest("SHA-1");
      }

    catch( NoSuchAlgorithmException e ) {
      throw new SSHSecurityException( new LocalizedMsg("com.meldavex.ssh.util.Resources", "bv", new Object[]{"SHA-1"}), e );
      }

    try {
      md5 = SecurityFactory.getInstance().getMessageDigest("MD5");
      }

    catch( NoSuchAlgorithmException e ) {
      throw new SSHSecurityException( new LocalizedMsg("com.meldavex.ssh.util.Resources", "bv", new Object[]{"MD5"}), e );
      }

    String  hexSHA1 = Hex.toHex( sha1.digest( encoded ), ' ' );
    String  hexMD5 = md5 != null ? Hex.toHex( md5.digest( encoded ), ' ' ) : "";

    // The first element comes from the pair's recorded algorithm, not from pk.getAlgorithm().
    return new String[]{kp.getAlgorithm(), hexSHA1, hexMD5};
    }

  /**
   * Any SSHSecurityException, such as a wrong password, an unreadable store or no pair, is
   * reported as false.
   */
  public static boolean hasUserKeyPair( byte[] store, char[] storePassword )
    {
    try {
      getClientKeyPairFromStore( store, storePassword );
      return true;
      }

    catch( SSHSecurityException ignore ) {
      return false;
      }
    }

  /**
   * alias is used only when the file is read as a key store. The specs from either reader are
   * turned into keys by a KeyFactory named after the imported algorithm, then saved through
   * writeKeyPairToStore.
   */
  public static void importUserKeyPair( OutputStream storeOS, char[] storePassword, File privateKeyPath, char[] passphrase, String alias )
    throws SSHSecurityException
    {
    // Try a private/public key file pair first, then a key store
    ImportedKeyPair  importedKeyPair = readAsPublicPrivateKeyFiles( privateKeyPath, passphrase );

    if( importedKeyPair == null ) {
      importedKeyPair = readAsKeyStore( privateKeyPath, passphrase, alias );
      }

    if( importedKeyPair == null ) {
      throw new SSHSecurityException( new LocalizedMsg("com.meldavex.ssh.util.Resources", "b5", new Object[]{privateKeyPath.getAbsolutePath()}) );
      }

    try {
      KeyFactory  kf = SecurityFactory.getInstance().getKeyFactory(importedKeyPair.getAlgorithm());
      PublicKey   publicKey = kf.generatePublic( importedKeyPair.getPublicKey() );
      PrivateKey  privateKey = kf.generatePrivate( importedKeyPair.getPrivateKey() );
      KeyPair  kp = new KeyPair( publicKey, privateKey );

      writeKeyPairToStore( storeOS, storePassword, importedKeyPair.getAlgorithm(), kp );
      }

    catch( Exception e ) {
      Dump.printStackTrace( e );
      throw new SSHSecurityException( new LocalizedMsg("com.meldavex.ssh.util.Resources", "b6"), e );
      }
    }


  /**
   * Puts the given primitives, in order, into one DER SEQUENCE. An IOException is only logged, and
   * whatever bytes were written are returned.
   */
  private static byte[] asnEncode( ASN1Primitive[] objects )
    {
    ByteArrayOutputStream  out = new ByteArrayOutputStream();
    ASN1OutputStream  derOut = ASN1OutputStream.create(out, ASN1Encoding.DER);

    ASN1EncodableVector vector = new ASN1EncodableVector();

    for( int i = 0;  i < objects.length;  i++ ) {
      vector.add( objects[i] );
      }

    try {
      derOut.writeObject( new DERSequence( vector ) );
      derOut.close();
      }

    catch( IOException ioe ) {
      Dump.printStackTrace( ioe );
      }

    return out.toByteArray();
    }

  /**
   * Loading errors from loadKeyStoreInstance propagate. The password is used both for the store
   * and for the key entry.
   */
  private static ClientKeyPair getClientKeyPairFromStore( byte[] store, char[] storePassword )
    throws SSHSecurityException
    {
    ClientKeyStore  ks = ClientKeyStore.loadKeyStoreInstance( store, storePassword );

    // Prefer the default alias, otherwise take any client key pair in the store
    ClientKeyPair  kp = ks.getKeyPairFromAlias( "rwebsshclient", storePassword );

    if( kp == null ) {
      kp = ks.findClientKeyPair( storePassword );

      if( kp == null ) {
        throw new SSHSecurityException( new LocalizedMsg("com.meldavex.ssh.util.Resources", "b7") );
        }
      }

    return kp;
    }

  /**
   * The private key is read from the given path and the public key from the same path plus ".pub".
   * The passphrase is used only when the private file is encrypted. The algorithm name is chosen
   * from the type of the public key spec.
   */
  private static ImportedKeyPair readAsPublicPrivateKeyFiles(File privateKeyPath, char[] passphrase) 
    {
    try {
      String keypath = privateKeyPath.getAbsolutePath();

      KeyFile privateKeyFile = KeyFileReader.read(keypath);

      KeySpec privateKeySpec;
      if (privateKeyFile instanceof PrivateKeyFile) {
        privateKeySpec = ((PrivateKeyFile) privateKeyFile).getPrivateKeySpec();
        } 
      else if (privateKeyFile instanceof EncryptedPrivateKeyFile) {
        privateKeySpec = ((EncryptedPrivateKeyFile) privateKeyFile).getPrivateKeySpec(passphrase);
        } 
      else {
        throw new IllegalArgumentException("Invalid private key file: " + keypath);
        }

      // The public key is expected beside the private key with a ".pub" suffix
      KeyFile publicKeyFile = KeyFileReader.read(keypath + ".pub");
      if (!(publicKeyFile instanceof PublicKeyFile)) {
        throw new IllegalArgumentException("Invalid public key file: " + keypath + ".pub");
        }

      KeySpec publicKeySpec = ((PublicKeyFile) publicKeyFile).getPublicKeySpec();

      if( publicKeySpec instanceof RSAPublicKeySpec ) {
        return new ImportedKeyPair( "rsa", privateKeySpec, publicKeySpec );
        }

      if( publicKeySpec instanceof DSAPublicKeySpec ) {
        return new ImportedKeyPair( "dsa", privateKeySpec, publicKeySpec );
        }

      throw new IllegalArgumentException( "Unexpected key spec: " + publicKeySpec );
      }

    catch( Exception e ) { 
      return null;
      }
    }

  /**
   * The whole file is read and loaded as a key store, with the passphrase serving as both store
   * and key password. A null or empty alias takes any client pair; a pair that cannot be found
   * returns null.
   */
  private static ImportedKeyPair readAsKeyStore(File keystore, char[] passphrase, String alias) 
    {
    try {
      byte[] store = BufferUtils.bufferAllBytes(new FileInputStream(keystore));
  
      ClientKeyStore ks = ClientKeyStore.loadKeyStoreInstance(store, passphrase);
  
      ClientKeyPair  kp;
      if ((alias == null) || (alias.length() == 0)) {
        kp = ks.findClientKeyPair(passphrase);
      } else {
        kp = ks.getKeyPairFromAlias(alias, passphrase);
      }
      if (kp == null) {
        return null;
      }
  
      PrivateKey  privateKey = kp.getPrivateKey();
      // The algorithm name comes from the private key and is passed on unchanged, so
      // importUserKeyPair later looks up a KeyFactory by this exact string.
      String algorithm = privateKey.getAlgorithm();
  
      KeySpec privateKeySpec, publicKeySpec;
  
      if( algorithm.equalsIgnoreCase("rsa") ) {
        java.security.interfaces.RSAPublicKey pk = (java.security.interfaces.RSAPublicKey)kp.getCertificate().getPublicKey();
        publicKeySpec = new RSAPublicKeySpec( pk.getModulus(), pk.getPublicExponent() );
  
        java.security.interfaces.RSAPrivateKey rsaPrivate = (java.security.interfaces.RSAPrivateKey)privateKey;
        // The private spec holds only the modulus and the private exponent, built from the stored
        // key.
        privateKeySpec = new RSAPrivateKeySpec( rsaPrivate.getModulus(), rsaPrivate.getPrivateExponent() );
  
        return new ImportedKeyPair( algorithm, privateKeySpec, publicKeySpec );
        }
  
      if( algorithm.equalsIgnoreCase("dsa") ) {
        java.security.interfaces.DSAPublicKey pk = (java.security.interfaces.DSAPublicKey)kp.getCertificate().getPublicKey();
        java.security.interfaces.DSAParams params = pk.getParams();
        // The public and private DSA specs share the public key's P, Q and G parameters.
        publicKeySpec = new DSAPublicKeySpec( pk.getY(), params.getP(), params.getQ(), params.getG() );
  
        java.security.interfaces.DSAPrivateKey dsaPrivate = (java.security.interfaces.DSAPrivateKey)privateKey;
        privateKeySpec = new DSAPrivateKeySpec( dsaPrivate.getX(), params.getP(), params.getQ(), params.getG() );
  
        return new ImportedKeyPair( algorithm, privateKeySpec, publicKeySpec );
      }
    }
    catch (Exception e) {
      Dump.printStackTrace(e);
      return null;
    }

  // Algorithms other than RSA and DSA fall through to null, which importUserKeyPair reports as an
  // unreadable key file.
  return null;
  }

  /**
   * The private key goes into the store together with a certificate generated for the pair, under
   * the given algorithm name, protected by storePassword. The serialized bytes are written to
   * storeOS and flushed.
   */
  private static void writeKeyPairToStore( OutputStream storeOS, char[] storePassword, String algorithm, KeyPair kp )
    throws SSHSecurityException
    {
    ClientKeyStore  ks = ClientKeyStore.getKeyStoreInstance( mKeyStoreType );

    X509Certificate  cert = X509CertificateFactory.generateTestCertificate( kp );

    try {
      ks.add( new ClientKeyPair( cert, kp.getPrivate(), algorithm ), storePassword );
      byte[]  store = ks.store( storePassword );

      // A null result from store, or any exception, ends in the same localized error; the cause is
      // not kept.
      if( store != null ) {
        storeOS.write( store );
        storeOS.flush();
        return;
        }
      }

    catch( Exception ignore ) {}

    throw new SSHSecurityException( new LocalizedMsg("com.meldavex.ssh.util.Resources", "bz") );
    }

  public static void setKeyStoreType( String keyStoreType )
    {
    mKeyStoreType = keyStoreType;
    }

  private UserKeyFactory()
    {
    super();
    }


  /**
   * Holds an algorithm name and the private and public key specs, carrying either reader's result
   * to the KeyFactory step in importUserKeyPair.
   */
  private static final class ImportedKeyPair {
    private final String mAlgorithm;
    private final java.security.spec.KeySpec  mPrivateKey;
    private final java.security.spec.KeySpec  mPublicKey;

    /**
     * The constructor takes the private spec before the public spec, so call sites must keep that
     * order.
     */
    ImportedKeyPair(String algorithm, java.security.spec.KeySpec privateKey, java.security.spec.KeySpec publicKeySpec) {
      mAlgorithm = algorithm;
      mPrivateKey = privateKey;
      mPublicKey = publicKeySpec;
      }

    String getAlgorithm() {
      return mAlgorithm;
      }

    java.security.spec.KeySpec getPrivateKey() {
      return mPrivateKey;
      }

    java.security.spec.KeySpec getPublicKey() {
      return mPublicKey;
      }
    
    }

}
