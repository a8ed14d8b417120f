/*
 * Converts certificates to text and back through KeyFileUtil. A null certificate becomes "", and
 * null or "" becomes null again. Checked failures are rethrown as unchecked exceptions with the
 * cause kept.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.security.KeyFileUtil;
import com.meldavex.security.keyfile.CertificateFile;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;

import org.jetbrains.annotations.Nullable;

/**
 * Responsible for converting X509Certificate values to strings and back.
 */
public class CertificateConverter
{
  /**
   * The class has only static methods and is never instantiated.
   */
  private CertificateConverter() {}

  public static String toString( @Nullable X509Certificate value )
  {
    try
    {
      if( value == null )
        return "";
      else
        return KeyFileUtil.getCertificateString( value );
    }
    catch( RXException e )
    {
      // Wrapping RXException in a RuntimeException lets callers skip a throws clause.
      throw new RuntimeException( "Unexpected exception", e );
    }
  }

  @Nullable
  public static X509Certificate fromString( @Nullable String value )
  {
    try
    {
      if( value != null && value.length() > 0 )
      {
        // getBytes(String) declares UnsupportedEncodingException, which is why the catch below
        // lists it.
        ByteArrayInputStream in = new ByteArrayInputStream( value.getBytes( "utf8" ) );
        CertificateFile file = KeyFileUtil.loadCertificateFile( in, "db-certificate" );
        // The same "db-certificate" label is passed to both the load call and the extract call.
        return KeyFileUtil.getX509Certificate( file, "db-certificate" );
      }
      else
        return null;
    }
    catch( UnsupportedEncodingException | RXException e )
    {
      throw new RuntimeException( "Unexpected exception", e );
    }
  }

}
