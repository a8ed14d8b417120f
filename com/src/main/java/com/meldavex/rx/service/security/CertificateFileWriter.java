package com.meldavex.rx.service.security;

import com.meldavex.rx.jni.rxnative.DefaultFileFactory;
import com.meldavex.rx.jni.rxnative.FileOutputStreamFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FileCreateError;
import com.meldavex.rx.messages.general.FileWriteError;
import com.meldavex.rx.util.Closer;
import com.meldavex.security.keyfile.DERX509CertificateFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.X509Certificate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Writes an X.509 certificate to a DER encoded certificate file.
 */
public class CertificateFileWriter
{
  private final static Logger logger = LogManager.getLogger();
  private final FileOutputStreamFactory outputStreamFactory;

  @NotNull
  public static CertificateFileWriter getInstance()
  {
    return new CertificateFileWriter(DefaultFileFactory.getInstance());
  }

  public static CertificateFileWriter getInstance(FileOutputStreamFactory outputStreamFactory)
  {
    return new CertificateFileWriter(outputStreamFactory);
  }

  private CertificateFileWriter(FileOutputStreamFactory outputStreamFactory)
  {
    this.outputStreamFactory = outputStreamFactory;
  }

  /**
   * Writes a certificate to disk.
   *
   * @param certificate Certificate with public key to write
   * @param certificateFile New certificate file name
   *
   * @throws RXException If the file exists and is not opened for write or the file can not be written due to
   * IO errors, such as a full disk.
   */
  public void write(X509Certificate certificate, File certificateFile) throws RXException
  {
    DERX509CertificateFile certfile = DERX509CertificateFile.create(certificate);
    OutputStream stream = null;
    try
    {
      // The stream is closed before a partially written file is deleted below.
      try
      {
        stream = outputStreamFactory.openForWrite(certificateFile);
        certfile.write(stream);
        // Closing inside the try lets a failure on close reach the IOException handler, which
        // deletes the file. Closer.close in the finally block covers early exits.
        stream.close();
      }
      finally
      {
        Closer.close(stream);
      }
    }
    catch(FileNotFoundException e)
    {
      // This catch must precede the IOException catch, since FileNotFoundException is a subclass.
      // This path does not try to delete anything.
      throw new RXException(new FileCreateError(certificateFile.getAbsolutePath()), e);
    }
    catch(IOException e)
    {
      // The partial file is removed so no truncated certificate is left behind. A failed delete is
      // only logged, and the write error is still thrown.
      if(certificateFile.exists())
      {
        if(!certificateFile.delete())
          logger.warn("Unable to delete " + certificateFile.getAbsolutePath());
      }
      throw new RXException(new FileWriteError(certificateFile.getAbsolutePath(), e.getMessage()), e);
    }
  }
}
