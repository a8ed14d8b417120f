/*
 * Stand-in for the pkid certificate-validation server, which this repository does not hold. It speaks the
 * protocol through the repository's own server side (pkid.protocol request decoders, reply encoders and
 * ServerCrypto): it signs its replies with a key pair of its own, lists its trust anchors, and validates
 * certificate chains with the Java PKIX API against the trust anchors and CRLs of its folder, then checks the
 * host name or user id the request names against the certificate.
 *
 * Folder layout: anchors/ (trust anchor certificates, PEM or DER, one or more a file), crls/ (CRLs, PEM or
 * DER), pkid.key (its RSA private key, PKCS#8 PEM) and pkid.pub (its public key, OpenSSH format, the file the
 * client's --key takes); the key pair is made on the first start.
 *
 * Usage: java stubs.pkid.PkidServer <folder> <port>   (listens on 127.0.0.1; port 0 takes a free one)
 */
package stubs.pkid;

import com.meldavex.pkid.protocol.Constraint;
import com.meldavex.pkid.protocol.DecodingException;
import com.meldavex.pkid.protocol.ErrorCode;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.crypto.ServerCrypto;
import com.meldavex.pkid.protocol.reply.HostVerificationReply;
import com.meldavex.pkid.protocol.reply.Reply;
import com.meldavex.pkid.protocol.reply.RetrieveTrustAnchorsReply;
import com.meldavex.pkid.protocol.reply.ServiceReply;
import com.meldavex.pkid.protocol.reply.UserVerificationReply;
import com.meldavex.pkid.protocol.reply.encode.ReplyEncoder;
import com.meldavex.pkid.protocol.request.HostVerificationRequest;
import com.meldavex.pkid.protocol.request.RequestDecodingException;
import com.meldavex.pkid.protocol.request.RetrieveTrustAnchorsRequest;
import com.meldavex.pkid.protocol.request.ServiceRequest;
import com.meldavex.pkid.protocol.request.VerificationRequest;
import com.meldavex.pkid.protocol.request.decode.RequestDecoder;
import com.meldavex.security.keyfile.openssh.OpenSshPublicKeyFile;
import com.meldavex.security.keyfile.openssh.SshEncodedPublicKeySpec;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXReason;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.SingleResp;

public final class PkidServer implements Closeable
{
  private final KeyPair keyPair;
  private final List<X509Certificate> anchors = new ArrayList<>();
  private final List<X509CRL> crls = new ArrayList<>();
  private final ServerSocket serverSocket;

  public static void main(String[] args) throws Exception
  {
    if (args.length != 2)
    {
      System.err.println("Usage: java stubs.pkid.PkidServer <folder> <port>");
      System.exit(1);
    }
    PkidServer server = new PkidServer(new File(args[0]), Integer.parseInt(args[1]));
    System.out.println("pkid stand-in on 127.0.0.1:" + server.getPort() + ", " + server.anchors.size() + " trust anchors, "
        + server.crls.size() + " CRLs, public key in " + new File(args[0], "pkid.pub"));
    server.run();
  }

  public PkidServer(File folder, int port) throws IOException, GeneralSecurityException
  {
    keyPair = loadOrMakeKeyPair(folder);
    CertificateFactory factory = CertificateFactory.getInstance("X.509");
    for (File file : listFiles(new File(folder, "anchors")))
    {
      for (java.security.cert.Certificate certificate : factory.generateCertificates(new ByteArrayInputStream(Files.readAllBytes(file.toPath()))))
      {
        anchors.add((X509Certificate) certificate);
      }
    }
    for (File file : listFiles(new File(folder, "crls")))
    {
      for (java.security.cert.CRL crl : factory.generateCRLs(new ByteArrayInputStream(Files.readAllBytes(file.toPath()))))
      {
        crls.add((X509CRL) crl);
      }
    }
    serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
  }

  public int getPort()
  {
    return serverSocket.getLocalPort();
  }

  /** Serves connections until the server is closed, each on a thread of its own. */
  public void run()
  {
    while (!serverSocket.isClosed())
    {
      try
      {
        Socket socket = serverSocket.accept();
        Thread thread = new Thread(() -> serve(socket), "pkid-connection");
        thread.setDaemon(true);
        thread.start();
      }
      catch (IOException e)
      {
        // closed
      }
    }
  }

  @Override
  public void close() throws IOException
  {
    serverSocket.close();
  }

  private static File[] listFiles(File dir)
  {
    File[] files = dir.listFiles(File::isFile);
    if (files == null)
    {
      return new File[0];
    }
    Arrays.sort(files);
    return files;
  }

  private static KeyPair loadOrMakeKeyPair(File folder) throws IOException, GeneralSecurityException
  {
    File keyFile = new File(folder, "pkid.key");
    if (keyFile.isFile())
    {
      String pem = new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.US_ASCII);
      byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) keyFactory.generatePrivate(new PKCS8EncodedKeySpec(der));
      return new KeyPair(keyFactory.generatePublic(new RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent())), privateKey);
    }
    folder.mkdirs();
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    KeyPair keyPair = generator.generateKeyPair();
    String pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(keyPair.getPrivate().getEncoded())
        + "\n-----END PRIVATE KEY-----\n";
    Files.write(keyFile.toPath(), pem.getBytes(StandardCharsets.US_ASCII));
    try (OutputStream out = new FileOutputStream(new File(folder, "pkid.pub")))
    {
      OpenSshPublicKeyFile.create(keyPair.getPublic(), "pkid").write(out);
    }
    return keyPair;
  }

  /** Answers each request of one connection until the client closes it. */
  private void serve(Socket socket)
  {
    try (Socket s = socket)
    {
      ASN1InputStream in = new ASN1InputStream(s.getInputStream(), Protocol.PROTOCOL_MAX_PACKET_LENGTH);
      ASN1OutputStream out = ASN1OutputStream.create(s.getOutputStream());
      for (ASN1Primitive object = in.readObject(); object != null; object = in.readObject())
      {
        // One crypto object a request: it keeps the request hash the signed reply carries.
        ServerCrypto crypto = new ServerCrypto(null, keyPair.getPrivate());
        Reply reply;
        int status = ErrorCode.PROTOCOL_STATUS_OK;
        try
        {
          reply = answer(RequestDecoder.create(crypto).decode(object));
        }
        catch (DecodingException e)
        {
          status = e instanceof RequestDecodingException ? ((RequestDecodingException) e).getStatus() : ErrorCode.PROTOCOL_STATUS_SYNTAX_ERROR;
          reply = new ServiceReply(status, String.valueOf(e.getMessage()), new String[] { "error" });
        }
        out.writeObject(ReplyEncoder.create(crypto).encode(reply, status));
        out.flush();
      }
    }
    catch (IOException e)
    {
      System.err.println("pkid stand-in: connection ended: " + e);
    }
  }

  private Reply answer(Protocol request) throws DecodingException
  {
    if (request instanceof ServiceRequest)
    {
      String service = ((ServiceRequest) request).getService();
      if ("Ping".equals(service))
      {
        return new ServiceReply(ErrorCode.PROTOCOL_STATUS_OK, "alive", new String[] { Protocol.PROTOCOL_VERSION_STRING });
      }
      if ("GetPublicKey".equals(service))
      {
        byte[] blob = SshEncodedPublicKeySpec.create(keyPair.getPublic()).encode();
        return new ServiceReply(ErrorCode.PROTOCOL_STATUS_OK, "", new String[] { Base64.getEncoder().encodeToString(blob) });
      }
      return new ServiceReply(ErrorCode.PROTOCOL_STATUS_UNK_COMMAND, "Unknown service: " + service, new String[] { service });
    }
    if (request instanceof RetrieveTrustAnchorsRequest)
    {
      RetrieveTrustAnchorsRequest range = (RetrieveTrustAnchorsRequest) request;
      BigInteger count = BigInteger.valueOf(anchors.size());
      int from = range.getStartIndex() == null ? 0 : range.getStartIndex().max(BigInteger.ZERO).min(count).intValue();
      int to = range.getEndIndex() == null ? anchors.size() : range.getEndIndex().add(BigInteger.ONE).max(BigInteger.ZERO).min(count).intValue();
      return new RetrieveTrustAnchorsReply(anchors.subList(from, Math.max(from, to)).toArray(new X509Certificate[0]), ErrorCode.PROTOCOL_STATUS_OK);
    }
    if (request instanceof VerificationRequest)
    {
      return verify((VerificationRequest) request);
    }
    throw new RequestDecodingException(ErrorCode.PROTOCOL_STATUS_UNK_COMMAND, "Commands are not served");
  }

  private Reply verify(VerificationRequest request)
  {
    boolean host = request instanceof HostVerificationRequest;
    try
    {
      validatePath(request.getCertificates(), request.getOcspResponses());
    }
    catch (CertPathValidatorException e)
    {
      return reply(host, resultOf(e), describe(e));
    }
    catch (GeneralSecurityException | OCSPException | IOException e)
    {
      return reply(host, ErrorCode.PROTOCOL_UNK_VALID_ERROR, String.valueOf(e.getMessage()));
    }

    String wanted = null;
    boolean whoAmI = false;
    for (String constraint : request.getConstraints())
    {
      String[] option = constraint.trim().split("\\s+", 2);
      if (Constraint.CONSTRAINT_WHO_AM_I.equalsIgnoreCase(option[0]))
      {
        whoAmI = true;
      }
      else if (option.length == 2 && (Constraint.CONSTRAINT_HOST_NAME.equalsIgnoreCase(option[0]) || Constraint.CONSTRAINT_USERID.equalsIgnoreCase(option[0])))
      {
        wanted = option[1];
      }
    }
    if (wanted == null && !whoAmI)
    {
      return reply(host, ErrorCode.PROTOCOL_CERT_VALID_NO_CONSTRAINTS, null);
    }
    List<String> identities = host ? hostIdentities(request.getCertificate()) : userIdentities(request.getCertificate());
    if (identities.isEmpty())
    {
      return reply(host, ErrorCode.PROTOCOL_CERT_VALID_BUT_NO_MAP, "The certificate names no " + (host ? "host" : "user"));
    }
    if (wanted == null)
    {
      return reply(host, ErrorCode.PROTOCOL_CERT_VALID_WHO_AM_I, null, String.join(", ", identities));
    }
    for (String identity : identities)
    {
      if (host ? hostMatches(identity, wanted) : identity.equalsIgnoreCase(wanted))
      {
        return reply(host, ErrorCode.PROTOCOL_STATUS_OK, null, identity);
      }
    }
    return reply(host, ErrorCode.PROTOCOL_CERT_VALID_CONSTRAINED, wanted + " is not one of " + String.join(", ", identities));
  }

  private static Reply reply(boolean host, int result, String message)
  {
    return reply(host, result, message, "");
  }

  private static Reply reply(boolean host, int result, String message, String matches)
  {
    String[] messages = message == null ? null : new String[] { message };
    return host ? new HostVerificationReply(result, messages, matches) : new UserVerificationReply(result, messages, matches);
  }

  /**
   * Orders the given certificates from the one to check up to a trust anchor and validates that path with
   * the trust anchors and CRLs of the folder and the OCSP responses the client sent.
   */
  private void validatePath(List<X509Certificate> given, List<byte[]> ocspResponses)
      throws GeneralSecurityException, OCSPException, IOException
  {
    List<X509Certificate> path = new ArrayList<>();
    path.add(given.get(0));
    for (X509Certificate last = given.get(0); !isAnchorIssued(last);)
    {
      X509Certificate next = null;
      for (X509Certificate candidate : given)
      {
        if (!path.contains(candidate) && candidate.getSubjectX500Principal().equals(last.getIssuerX500Principal()))
        {
          next = candidate;
        }
      }
      if (next == null)
      {
        break;
      }
      path.add(next);
      last = next;
    }

    Set<TrustAnchor> trustAnchors = new HashSet<>();
    for (X509Certificate anchor : anchors)
    {
      trustAnchors.add(new TrustAnchor(anchor, null));
    }
    if (trustAnchors.isEmpty())
    {
      throw new CertPathValidatorException("The server has no trust anchors", null, null, -1, PKIXReason.NO_TRUST_ANCHOR);
    }
    // CRLs first; a certificate for which neither a CRL nor an OCSP response is at hand is not refused.
    Map<X509Certificate, byte[]> responses = new HashMap<>();
    for (byte[] response : ocspResponses)
    {
      for (SingleResp single : ((BasicOCSPResp) new OCSPResp(response).getResponseObject()).getResponses())
      {
        for (X509Certificate certificate : path)
        {
          if (certificate.getSerialNumber().equals(single.getCertID().getSerialNumber()))
          {
            responses.put(certificate, response);
          }
        }
      }
    }
    // Falling back on OCSP, the checker would ask the responder a certificate names for one the client sent no
    // response for: the path is checked on CRLs alone, then each certificate with a response alone, its issuer as anchor.
    validate(path, trustAnchors, Map.of());
    for (Map.Entry<X509Certificate, byte[]> response : responses.entrySet())
    {
      int index = path.indexOf(response.getKey());
      validate(path.subList(index, index + 1), index + 1 < path.size() ? Set.of(new TrustAnchor(path.get(index + 1), null)) : trustAnchors,
          Map.of(response.getKey(), response.getValue()));
    }
  }

  private void validate(List<X509Certificate> path, Set<TrustAnchor> trustAnchors, Map<X509Certificate, byte[]> responses)
      throws GeneralSecurityException
  {
    PKIXParameters parameters = new PKIXParameters(trustAnchors);
    parameters.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(crls)));
    CertPathValidator validator = CertPathValidator.getInstance("PKIX");
    PKIXRevocationChecker revocation = (PKIXRevocationChecker) validator.getRevocationChecker();
    revocation.setOcspResponses(responses);
    revocation.setOptions(responses.isEmpty() ? EnumSet.of(PKIXRevocationChecker.Option.PREFER_CRLS, PKIXRevocationChecker.Option.NO_FALLBACK,
        PKIXRevocationChecker.Option.SOFT_FAIL) : EnumSet.of(PKIXRevocationChecker.Option.PREFER_CRLS, PKIXRevocationChecker.Option.SOFT_FAIL));
    parameters.addCertPathChecker(revocation);
    validator.validate(CertificateFactory.getInstance("X.509").generateCertPath(path), parameters);
  }

  private boolean isAnchorIssued(X509Certificate certificate)
  {
    for (X509Certificate anchor : anchors)
    {
      if (anchor.getSubjectX500Principal().equals(certificate.getIssuerX500Principal()))
      {
        return true;
      }
    }
    return false;
  }

  private static int resultOf(CertPathValidatorException e)
  {
    CertPathValidatorException.Reason reason = e.getReason();
    if (reason == CertPathValidatorException.BasicReason.REVOKED)
    {
      return ErrorCode.PROTOCOL_CERT_REVOKED;
    }
    if (reason == PKIXReason.NO_TRUST_ANCHOR)
    {
      return ErrorCode.PROTOCOL_CERT_NO_TRUST;
    }
    if (reason == CertPathValidatorException.BasicReason.INVALID_SIGNATURE)
    {
      return ErrorCode.PROTOCOL_CERT_BAD_SIGNATURE;
    }
    if (reason == CertPathValidatorException.BasicReason.UNDETERMINED_REVOCATION_STATUS)
    {
      return ErrorCode.PROTOCOL_CRL_NOT_AVAILABLE;
    }
    if (reason == PKIXReason.PATH_TOO_LONG)
    {
      return ErrorCode.PROTOCOL_CERT_PATH_EXCEEDED;
    }
    if (reason == PKIXReason.INVALID_POLICY)
    {
      return ErrorCode.PROTOCOL_CERT_POLICY;
    }
    if (reason == PKIXReason.UNRECOGNIZED_CRIT_EXT)
    {
      return ErrorCode.PROTOCOL_CERT_EXTENSION;
    }
    if (reason == PKIXReason.NAME_CHAINING)
    {
      return ErrorCode.PROTOCOL_CERT_NO_PATH;
    }
    if (reason == CertPathValidatorException.BasicReason.UNSPECIFIED)
    {
      return ErrorCode.PROTOCOL_UNK_VALID_ERROR;
    }
    // expired, not yet valid, not a CA, key usage, name constraints, algorithm constraints
    return ErrorCode.PROTOCOL_CERT_INVALID;
  }

  private static String describe(CertPathValidatorException e)
  {
    X509Certificate certificate = e.getCertPath() != null && e.getIndex() >= 0 ? (X509Certificate) e.getCertPath().getCertificates().get(e.getIndex()) : null;
    if (certificate != null && e.getCause() instanceof CertificateExpiredException)
    {
      return "Certificate expired on " + certificate.getNotAfter() + ": " + certificate.getSubjectX500Principal();
    }
    if (certificate != null && e.getCause() instanceof CertificateNotYetValidException)
    {
      return "Certificate not valid before " + certificate.getNotBefore() + ": " + certificate.getSubjectX500Principal();
    }
    if (e.getReason() == PKIXReason.NO_TRUST_ANCHOR && certificate == null)
    {
      return "No trust anchor issued the certificate: " + e.getMessage();
    }
    return e.getMessage();
  }

  /** The DNS names and IP addresses the certificate names, or its common name when it names no DNS name. */
  private static List<String> hostIdentities(X509Certificate certificate)
  {
    List<String> names = subjectAltNames(certificate, 2, 7);
    if (subjectAltNames(certificate, 2).isEmpty())
    {
      names.addAll(subjectAttributes(certificate, "CN"));
    }
    return names;
  }

  /** The mail addresses (and their local parts), user ids and common name the certificate names. */
  private static List<String> userIdentities(X509Certificate certificate)
  {
    List<String> names = new ArrayList<>();
    for (String mail : subjectAltNames(certificate, 1))
    {
      names.add(mail);
      names.add(mail.substring(0, Math.max(0, mail.indexOf('@'))));
    }
    names.addAll(subjectAttributes(certificate, "UID"));
    names.addAll(subjectAttributes(certificate, "CN"));
    names.remove("");
    return names;
  }

  private static boolean hostMatches(String identity, String host)
  {
    if (identity.startsWith("*."))
    {
      int dot = host.indexOf('.');
      return dot > 0 && host.substring(dot).equalsIgnoreCase(identity.substring(1));
    }
    return identity.equalsIgnoreCase(host);
  }

  private static List<String> subjectAltNames(X509Certificate certificate, Integer... types)
  {
    List<String> names = new ArrayList<>();
    try
    {
      Collection<List<?>> altNames = certificate.getSubjectAlternativeNames();
      if (altNames != null)
      {
        for (List<?> altName : altNames)
        {
          if (Arrays.asList(types).contains(altName.get(0)) && altName.get(1) instanceof String)
          {
            names.add((String) altName.get(1));
          }
        }
      }
    }
    catch (java.security.cert.CertificateParsingException e)
    {
      // no alternative names to read
    }
    return names;
  }

  private static List<String> subjectAttributes(X509Certificate certificate, String type)
  {
    List<String> values = new ArrayList<>();
    try
    {
      for (Rdn rdn : new LdapName(certificate.getSubjectX500Principal().getName()).getRdns())
      {
        if (rdn.getType().equalsIgnoreCase(type))
        {
          values.add(String.valueOf(rdn.getValue()));
        }
      }
    }
    catch (InvalidNameException e)
    {
      // a subject the LDAP syntax does not read names nothing
    }
    return values;
  }
}
