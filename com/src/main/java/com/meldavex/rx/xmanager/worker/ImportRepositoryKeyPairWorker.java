/*
 * Stores an imported key pair in a repository under a given name instead of writing it to files.
 * Each export overload wraps the keys and outputPassphrase1 in an AddUserKeyPairCommand and runs
 * it through the AWTBeanEditor. execute creates the worker and submits it to the background
 * executor. The base class run then reads the input and selects the overload. executeCommand
 * blocks until the editor's result is available and clears the command afterward.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.repository.command.AddUserKeyPairCommand;
import com.meldavex.rx.identifiable.repository.command.ImportUserCertificateCommand;
import com.meldavex.rx.identifiable.repository.command.ImportUserKeyPairCommand;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;

import java.io.File;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutionException;

import org.jetbrains.annotations.Nullable;

public class ImportRepositoryKeyPairWorker extends ImportKeyPairWorker implements HiddenTask
{
  private final AWTBeanEditor editor;
  private final String outputName;

  public static ImportRepositoryKeyPairWorker execute(final TaskExecutors executors, final AWTBeanEditor editor, final File inputFile,
                                                      final @Nullable CharSequence inputPassphrase, final String outputName,
                                                      final boolean useEmptyOutputPassphrase,
                                                      final @Nullable CharSequence outputPassphrase1,
                                                      final @Nullable CharSequence outputPassphrase2)
  {
    final ImportRepositoryKeyPairWorker worker = new ImportRepositoryKeyPairWorker(executors, editor, inputFile, inputPassphrase,
                                                                                   outputName, useEmptyOutputPassphrase, outputPassphrase1,
                                                                                   outputPassphrase2);
    // The worker is returned right after submission; completion happens later on the background
    // executor.
    executors.getBackgroundExecutor().execute(worker);
    return worker;
  }

  private ImportRepositoryKeyPairWorker(final TaskExecutors executors, final AWTBeanEditor editor, final File inputFile,
                                        final @Nullable CharSequence inputPassphrase, final String outputName,
                                        final boolean useEmptyOutputPassphrase,
                                        final @Nullable CharSequence outputPassphrase1, final @Nullable CharSequence outputPassphrase2)
  {
    // The base constructor's order is flag, passphrase2, passphrase1, input passphrase, then input
    // file; the two output passphrases are passed in swapped positions on purpose to match it.
    super(executors, useEmptyOutputPassphrase, outputPassphrase2, outputPassphrase1, inputPassphrase, inputFile);

    this.editor = editor;
    this.outputName = outputName;
  }

  @Override
  protected void export(final X509Certificate certificate, final PrivateKey privateKey) throws RXException, InterruptedException
  {
    // The certificate path is used when the input was a keystore or had a certificate file beside
    // it; outputPassphrase1 is still intact here because run wipes it after export.
    final AddUserKeyPairCommand command = ImportUserCertificateCommand.create(outputName, certificate, privateKey, outputPassphrase1);
    executeCommand(command);
  }

  @Override
  protected void export(final PublicKey publicKey, final PrivateKey privateKey) throws RXException, InterruptedException
  {
    final AddUserKeyPairCommand command = ImportUserKeyPairCommand.create(outputName, publicKey, privateKey, outputPassphrase1);
    executeCommand(command);
  }

  private void executeCommand(final AddUserKeyPairCommand command) throws InterruptedException, RXException {
    try
    {
      // get blocks the background thread until the editor finishes the command; an interruption
      // propagates as InterruptedException.
      editor.execute(command).get();
    }
    catch (final ExecutionException e)
    {
      // The failure wrapped in ExecutionException is passed to RXException.throwRXException
      // instead of leaving this method as an ExecutionException.
      RXException.throwRXException(e);
    }
    finally
    {
      // Runs on success, failure and interruption, so the command's key material is always cleared
      // after use.
      if (command != null)
        command.clear();
    }
  }
}
