/*
 * Checks host X.509 certificates through a CertValidationService. The two create factories build a
 * remote service for the given address and pinned public key and wrap it with a logger.
 * verifyHostCertificate hands each host and certificate to that service. An accepted certificate
 * returns true, a rejection returns false after optional debug logging of the result and messages,
 * and an I/O failure becomes HostCertificateVerificationException, so callers can tell "not
 * trusted" from "could not ask".
 */
package com.meldavex.ssh.client.hostauth;

import com.meldavex.pkid.client.CertValidationService;
import com.meldavex.pkid.client.CertValidationServiceFactory;
import com.meldavex.pkid.client.InvalidCertificateException;
import com.meldavex.ssh.log.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * An implementation of <code>HostCertificateVerifier</code> which performs verification using a PKI service.
 */
public class PKIHostCertificateVerifier implements HostCertificateVerifier
{
    /**
     * Create a new PKIHostCertificateVerifier.
     * @param pkid The address of the PKI service.
     * @param pinnedPublicKey The public key of the PKI service.
	 * @param logger A logger for logging messages.
     * @return The new PKIHostCertificateVerifier.
     */
    public static PKIHostCertificateVerifier create( InetAddress pkid, PublicKey pinnedPublicKey, Logger logger ) 
    {
    	CertValidationService service = CertValidationServiceFactory.getRemote( pkid, pinnedPublicKey );
    	return new PKIHostCertificateVerifier( service, logger );
    }
    
    /**
     * Create a new PKIHostCertificateVerifier.
     * @param pkid The address and port of the PKI service.
     * @param pinnedPublicKey The public key of the PKI service.
	 * @param logger A logger for logging messages.
     * @return The new PKIHostCertificateVerifier.
     */
    public static PKIHostCertificateVerifier create( InetSocketAddress pkid, PublicKey pinnedPublicKey, Logger logger ) 
    {
    	// Differs from the InetAddress overload only in taking a socket address, so a port can be
    	// given.
    	CertValidationService service = CertValidationServiceFactory.getRemote( pkid, pinnedPublicKey );
    	return new PKIHostCertificateVerifier( service, logger );
    }

    /**
     * Create a new PKIHostCertificateVerifier.
     * @param service The CertValidationService to delegate to.
	 * @param logger A logger for logging messages.
     */
    private PKIHostCertificateVerifier( CertValidationService service, Logger logger )
    {
    	// Neither argument is checked, and logger must not be null because both the success and
    	// the rejection paths call it.
    	this.service = service;
    	this.logger = logger;
    }
    
    /**
     * Verify the given public key against the given host.
     * @param host The host name.
     * @param certificate The certificate.
     * @return <code>true</code> if the certificate is trusted and corresponds to the given host, or <code>false</code> if the certificate is not trusted.
     * @throws HostCertificateVerificationException If an error occurred during the verification.
     */
    public boolean verifyHostCertificate( String host, X509Certificate certificate ) throws HostCertificateVerificationException
    {
        try
        {
            // The service signals rejection by throwing rather than by returning a value, so
            // reaching the next line means the certificate was accepted for this host.
            service.validateHostCert( host, certificate );

            if( logger.isDebugEnabled() )
            {
                logger.debug( "Certificate validated" );
            }
            return true;
        }
        catch( IOException e )
        {
            // The original exception is kept as the cause, and its message is added to the text.
            throw new HostCertificateVerificationException( "Host certificate validation failed due to communcations failure with the PKI service: " + e.getMessage(), e );
        }
        catch( InvalidCertificateException e )
        {
            // The result and each message are logged only when debugging is enabled, so the
            // messages array is not walked otherwise.
            if( logger.isDebugEnabled() )
            {
                logger.debug( "Certificate did not validate: " + e.getResult() );
                
                String[] messages = e.getMessages();
                
                for( int i = 0; i < messages.length; i++ )
                {
                    logger.debug( messages[ i ] );
                }
            }
        	// Rejection is a normal false result rather than an exception, unlike a communication
        	// failure.
        	return false;
        }
    }
    
    private final CertValidationService service;
    final private Logger logger;
}
