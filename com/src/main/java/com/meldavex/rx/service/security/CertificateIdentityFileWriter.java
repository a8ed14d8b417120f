package com.meldavex.rx.service.security;

import com.meldavex.rx.jni.rxnative.DefaultFileFactory;
import com.meldavex.rx.jni.rxnative.FileOutputStreamFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.security.keyfile.FileHeader;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Writes a CertificateIdentity to file(s).
 */
public class CertificateIdentityFileWriter
{
  private final FileOutputStreamFactory privateOutputStreamFactory;
  private final FileOutputStreamFactory certificateOutputStreamFactory;

  @NotNull
  public static CertificateIdentityFileWriter getInstance(FileOutputStreamFactory privateOutputStreamFactory)
  {
    // Only the private key stream factory is chosen by the caller. The certificate is written
    // through the default factory.
    return new CertificateIdentityFileWriter(privateOutputStreamFactory, DefaultFileFactory.getInstance());
  }

  public static CertificateIdentityFileWriter getInstance(FileOutputStreamFactory privateOutputStreamFactory,
      FileOutputStreamFactory certificateOutputStreamFactory)
  {
    return new CertificateIdentityFileWriter(privateOutputStreamFactory, certificateOutputStreamFactory);
  }

  public CertificateIdentityFileWriter(FileOutputStreamFactory privateOutputStreamFactory, FileOutputStreamFactory certificateOutputStreamFactory)
  {
    this.privateOutputStreamFactory = privateOutputStreamFactory;
    this.certificateOutputStreamFactory = certificateOutputStreamFactory;
  }

  /**
   * Writes a CertificateIdentity to files.  The private key is stored in a file with the given name. The certificate
   * is stored in a file with .cer appended to the private key file name.
   *
   * @param certificateIdentity Identity to persist.
   * @param privateFile New certificate identity's private key file.  The certificate will be in a file having the same
   * name with .cer appended.
   *
   * @throws RXException If the file exists and is not opened for write or the file can not be written due to
   * IO errors, such as a full disk.
   */
  public void write(CertificateIdentity certificateIdentity, File privateFile) throws RXException
  {
    // Produces the same two files as the header overload, using FileHeader.EMPTY as the header.
    write(FileHeader.EMPTY, certificateIdentity, privateFile);
  }

  /**
   * Writes a CertificateIdentity to files.  The private key is stored in a file with the given name. The certificate
   * is stored in a file with .cer appended to the private key file name.
   *
   * @param header Header text to write to the private key file
   * @param certificateIdentity Identity to persist.
   * @param privateFile New certificate identity's private key file.  The certificate will be in a file having the same
   * name with .cer appended.
   *
   * @throws RXException If the file exists and is not opened for write or the file can not be written due to
   * IO errors, such as a full disk.
   */
  public void write(FileHeader header, CertificateIdentity certificateIdentity, File privateFile) throws RXException
  {
    // The private key is written first. If the certificate write then fails, the private key file
    // stays on disk; only the partial certificate file is deleted.
    PrivateKeyFileWriter privateKeyFileWriter = PrivateKeyFileWriter.getInstance(privateOutputStreamFactory);
    privateKeyFileWriter.write(header, certificateIdentity.getPrivateKey(), privateFile);

    // "id.key" gets "id.key.cer", the first name AbstractCertificateIdentityFactory looks for, so
    // identities written here read back.
    File certificateFile = new File(privateFile.getPath() + ".cer");
    CertificateFileWriter certificateFileWriter = CertificateFileWriter.getInstance(certificateOutputStreamFactory);
    certificateFileWriter.write(certificateIdentity.getCertificate(), certificateFile);
  }
}
