/*
 * Writes one public key to a file as either an OpenSSH or an SSH2 public key file. execute builds
 * the worker, submits it to the background executor and returns it at once, so the caller can
 * track it while run executes on that executor. A failure to open the file becomes an RXException
 * with FileCreateError, and a failure while writing becomes one with FileWriteError. The stream is
 * closed whether writing succeeded or failed.
 */
package com.meldavex.rx.xmanager.present.keys.export;

import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FileCreateError;
import com.meldavex.rx.messages.general.FileWriteError;
import com.meldavex.rx.util.Closer;
import com.meldavex.rx.xmanager.model.keys.SSHPublicKeyFormat;
import com.meldavex.rx.xmanager.present.file.FileChooserUtil;
import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.KeyFile;
import com.meldavex.security.keyfile.openssh.OpenSshPublicKeyFile;
import com.meldavex.security.keyfile.ssh2.Ssh2PublicKeyFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PublicKey;

public class ExportPublicKeyWorker extends BackgroundRunnable implements HiddenTask
{
   private final PublicKey publicKey;
   private final SSHPublicKeyFormat format;
   private final File file;

   /**
    * The constructor is private, so every worker is created here and submitted right away.
    */
   public static ExportPublicKeyWorker execute(TaskExecutors executors, PublicKey publicKey, SSHPublicKeyFormat format, File file)
   {
      ExportPublicKeyWorker worker = new ExportPublicKeyWorker(executors, publicKey, format, file);
      executors.getBackgroundExecutor().execute(worker);
      return worker;
   }

   private ExportPublicKeyWorker(TaskExecutors executors,
                                 PublicKey publicKey,
                                 SSHPublicKeyFormat format,
                                 File file)
   {
      super(executors);

      this.publicKey = publicKey;
      this.format = format;
      this.file = file;
   }

   @Override
   protected void run() throws RXException
   {
      // The path is checked before any file is created or truncated.
      FileChooserUtil.checkFilePath(file);

      FileOutputStream out = null;
      try
      {
         // FileOutputStream creates the file, or truncates an existing one, before anything is
         // written.
         out = new FileOutputStream(file);
         // Any format other than OPENSSH takes the SSH2 branch.
         if (format == SSHPublicKeyFormat.OPENSSH)
         {
            KeyFile keyFile = OpenSshPublicKeyFile.create(publicKey, null);
            keyFile.write(out);
         }
         else
         {
            // The SSH2 file is written with an empty header.
            KeyFile keyFile = Ssh2PublicKeyFile.create(FileHeader.EMPTY, publicKey);
            keyFile.write(out);
         }
      }
      catch (FileNotFoundException e)
      {
         throw new RXException(new FileCreateError(file.getAbsolutePath()), e);
      }
      catch (IOException e)
      {
         throw new RXException(new FileWriteError(file.getAbsolutePath(), e.getMessage()), e);
      }
      finally
      {
         // This runs on every path; out is still null here if opening the file failed.
         Closer.close(out);
      }
   }
}
