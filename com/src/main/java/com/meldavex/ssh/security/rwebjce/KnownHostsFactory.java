/*
 * Keeps a known-hosts list that callers hold as a byte array and pass back on every call. Each
 * public method parses the bytes with loadKnownHosts, reads or changes the resulting
 * KnownHostsFile, and serializes it again with dumpKnownHosts. importHost finds a public key for
 * the host in the supplied contents, trying a known_hosts file first, then an X.509 certificate,
 * then a key store, and appends that key to the list. Parse and write errors are logged and
 * rethrown as SSHSecurityException.
 */
package com.meldavex.ssh.security.rwebjce;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.openssh.SshEncodedPublicKeySpec;
import com.meldavex.ssh.client.hostauth.HostKey;
import com.meldavex.ssh.client.hostauth.KnownHostsFile;
import com.meldavex.ssh.security.SSHSecurityException;
import com.meldavex.ssh.util.Dump;
import com.meldavex.ssh.util.LocalizedMsg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

public final class KnownHostsFactory {

  public static byte[] importHost( byte[] store, byte[] contents, char[] password, String host, String ipaddr )
    throws SSHSecurityException
    {
    KnownHostsFile khf = null;

    // An empty store is not parsed; the host is added to a new list with no entries.
    if( store.length > 0 ) {
      khf = loadKnownHosts( store );
      }
    else {
      khf = new KnownHostsFile( new Vector() );
      }

    // The contents may be a known_hosts file, an X.509 certificate or a key store
    PublicKey pk = findHostInKnownHostsFile( contents, host );

    if( pk == null ) {
      // readX509Certificate returns null when the bytes are not a certificate, which sends control
      // to the key-store branch.
      X509Certificate certx509 = readX509Certificate( contents );

      if( certx509 != null ) {
        // A certificate is accepted only if its common name matches the requested host; otherwise
        // the import is rejected.
        if( ! KeyUtils.isCommonNameMatchesHost( certx509, host ) ) {
          throw new SSHSecurityException( new LocalizedMsg("com.meldavex.ssh.util.Resources", "bx", new Object[]{host, certx509.getSubjectDN().getName()}) );
          }
        }

      else {
        // This is the last format tried, so its load failure is the exception the caller sees.
        ClientKeyStore ks = ClientKeyStore.loadKeyStoreInstance( contents, password );
        certx509 = ks.findCertificateX509( host );
        }

      pk = certx509.getPublicKey();
      }

    // The entry is stored under the host and ipaddr joined by a comma, so later lookups can match
    // either name.
    khf.add( host + "," + ipaddr, pk );
    return dumpKnownHosts( khf );
    }

  /**
   * An empty store is returned as it is; otherwise the entry matching the hostkey bytes is removed
   * and the list is written again.
   */
  public static byte[] deleteHost( byte[] store, byte[] hostkey )
    throws SSHSecurityException
    {
    KnownHostsFile khf = null;

    if( store.length > 0 ) {
      khf = loadKnownHosts( store );
      khf.remove( hostkey );
      return dumpKnownHosts( khf );
      }
    else {
      return store;
      }
    }

  /**
   * Non-empty input is parsed and written again, so the output is in the form that dumpKnownHosts
   * produces.
   */
  public static byte[] getKnownHosts( byte[] store )
    throws SSHSecurityException
    {
    KnownHostsFile khf = null;

    if( store.length > 0 ) {
      khf = loadKnownHosts( store );
      return dumpKnownHosts( khf );
      }

    return new byte[]{};
    }

  public static HostKey[] getTrustedHosts( byte[] store )
    throws SSHSecurityException
    {
    KnownHostsFile khf = null;

    // An empty store yields a zero-length array; otherwise the parsed host vector is copied into
    // an array of the same size.
    if( store.length > 0 ) {
      khf = loadKnownHosts( store );
      Vector  v = khf.getHosts();
      HostKey[] keys = new HostKey[v.size()];
      v.copyInto( keys );
      return keys;
      }

    return new HostKey[0];
    }

  public static String getFingerprintSHA1( HostKey key )
    {
    return key.getFingerPrint();
    }

  public static String getFingerprintMD5( HostKey key )
    {
    return key.getFingerPrintMD5();
    }

  /**
   * The list is written to memory; an IOException is logged and reported as a localized error.
   */
  private static byte[] dumpKnownHosts( KnownHostsFile khf )
    throws SSHSecurityException
    {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      khf.dump( baos );
      return baos.toByteArray();
      }

    catch( IOException ioe ) {
      Dump.printStackTrace( ioe );
      throw new SSHSecurityException( new LocalizedMsg("com.meldavex.ssh.util.Resources", "b2") );
      }
    }

  private static KnownHostsFile loadKnownHosts( byte[] store )
    throws SSHSecurityException
    {
    // Any exception thrown while parsing is mapped to the same localized load error.
    try {
      return KnownHostsFile.open( new ByteArrayInputStream( store ) );
      }

    catch( Exception e ) {
      Dump.printStackTrace( e );
      throw new SSHSecurityException( new LocalizedMsg("com.meldavex.ssh.util.Resources", "b1") );
      }
    }

  /**
   * Returns null instead of throwing, so callers can use null to mean "not a certificate".
   */
  private static X509Certificate readX509Certificate( byte[] cert )
    {
    try {
      CertificateFactory f = SecurityFactory.getInstance().getCertificateFactory( "X.509" );
      return (X509Certificate) f.generateCertificate( new ByteArrayInputStream( cert ) );
      }

    catch( java.security.cert.CertificateException e ) {
      return null;
      }
    }

  /**
   * Returns the key of the first entry whose hosts include the host. A parse failure or any other
   * exception gives null, so the contents are then treated as a certificate or a key store.
   */
  private static PublicKey findHostInKnownHostsFile( byte[] contents, String host )
    {
    try {
      KnownHostsFile khf = KnownHostsFile.open( new ByteArrayInputStream( contents ) );

      java.util.Vector  v = khf.getHosts();
      java.util.Enumeration  e = v.elements();

      while( e.hasMoreElements() ) {
        HostKey  hk = (HostKey) e.nextElement();

        if( hk.containsHost( host ) ) {
          return SshEncodedPublicKeySpec.create( hk.getKey() ).getPublicKey();
          }
        }
      }

    // Not a readable known_hosts file
    catch( Exception e ) {}

    return null;
    }

  /**
   * The private constructor keeps the class static-only.
   */
  private KnownHostsFactory()
    {
    super();
    }

}
