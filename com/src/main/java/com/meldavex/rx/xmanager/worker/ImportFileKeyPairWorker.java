/*
 * Writes an imported key pair to files on disk. The private key goes to the chosen output file,
 * and the certificate or public key goes to a sibling file whose name is the output path with
 * ".cer" or ".pub" appended. execute builds the worker and submits it to the background executor.
 * The base class run then reads the input and calls one of the two export overloads. Each overload
 * checks that neither target file exists before anything is written.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForUser;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FileAlreadyExistsError;
import com.meldavex.rx.service.security.CertificateFileWriter;
import com.meldavex.rx.service.security.PrivateKeyFileWriter;
import com.meldavex.rx.service.security.PublicKeyFileWriter;

import java.io.File;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import org.jetbrains.annotations.Nullable;

public class ImportFileKeyPairWorker extends ImportKeyPairWorker implements HiddenTask
{
  private final File outputFile;

  /**
   * Returns as soon as the worker is submitted, so the import may still be running when the caller
   * gets the worker back.
   */
  public static ImportFileKeyPairWorker execute(final TaskExecutors executors, final File inputFile, final CharSequence inputPassphrase,
                                                final File outputFile, final boolean useEmptyOutputPassphrase,
                                                final @Nullable CharSequence outputPassphrase1, final @Nullable CharSequence outputPassphrase2)
  {
    final ImportFileKeyPairWorker worker = new ImportFileKeyPairWorker(executors, inputFile, inputPassphrase, outputFile,
                                                                       useEmptyOutputPassphrase, outputPassphrase1, outputPassphrase2);
    executors.getBackgroundExecutor().execute(worker);
    return worker;
  }

  private ImportFileKeyPairWorker(final TaskExecutors executors, final File inputFile, final CharSequence inputPassphrase,
                                  final File outputFile, final boolean useEmptyOutputPassphrase,
                                  final @Nullable CharSequence outputPassphrase1, final @Nullable CharSequence outputPassphrase2)
  {
    // The base constructor takes its arguments in a different order than this one: flag,
    // passphrase2, passphrase1, input passphrase, then input file. Matching by position here would
    // swap the two output passphrases.
    super(executors, useEmptyOutputPassphrase, outputPassphrase2, outputPassphrase1, inputPassphrase, inputFile);
    this.outputFile = outputFile;
  }

  @Override
  protected void export(final X509Certificate certificate, final PrivateKey privateKey) throws RXException
  {
    // If the output file already exists, return an error
    verifyFileDoesNotExist(outputFile);

    // Make sure that our new cer file doesn't exist either
    final File outputCertificateFile = new File(outputFile.getPath() + ".cer");
    // For example, an output file "/keys/id" gives the certificate file "/keys/id.cer"; both paths
    // are checked before either write.
    verifyFileDoesNotExist(outputCertificateFile);

    // The private key is written through the user's sensitive file factory, while the certificate
    // writer is obtained without a factory.
    final FileFactory privateFileFactory = SensitiveFileFactoryForUser.getInstance();
    final PrivateKeyFileWriter privateKeyFileWriter = PrivateKeyFileWriter.getInstance(privateFileFactory);
    // Only outputPassphrase1 protects the written key; outputPassphrase2 is used only by the base
    // class's passphrase validation. The arrays are still intact here because run wipes them only
    // after export returns.
    privateKeyFileWriter.write(privateKey, outputFile, outputPassphrase1);

    final CertificateFileWriter certificateFileWriter = CertificateFileWriter.getInstance();
    certificateFileWriter.write(certificate, outputCertificateFile);
  }

  @Override
  protected void export(final PublicKey publicKey, final PrivateKey privateKey) throws RXException
  {
    // If the output file already exists, return an error
    verifyFileDoesNotExist(outputFile);

    // Make sure that our new public file doesn't exist either
    final File outputPublicFile = new File(outputFile.getPath() + ".pub");
    // For example, "/keys/id" gives the public key file "/keys/id.pub".
    verifyFileDoesNotExist(outputPublicFile);

    final FileFactory privateFileFactory = SensitiveFileFactoryForUser.getInstance();
    final PrivateKeyFileWriter privateKeyFileWriter = PrivateKeyFileWriter.getInstance(privateFileFactory);
    privateKeyFileWriter.write(privateKey, outputFile, outputPassphrase1);

    final PublicKeyFileWriter publicKeyFileWriter = PublicKeyFileWriter.getInstance();
    publicKeyFileWriter.write(publicKey, outputPublicFile);
  }

  /**
   * Reports an existing file as FileAlreadyExistsError carrying its absolute path.
   */
  private void verifyFileDoesNotExist(final File file) throws RXException
  {
    if (file.exists())
      throw new RXException(new FileAlreadyExistsError(file.getAbsolutePath()));
  }
}
