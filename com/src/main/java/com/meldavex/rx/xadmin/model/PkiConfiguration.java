/*
 * Holds a PKI host and public key as observable bean properties. From the key it derives a key
 * description and MD5 and SHA-1 fingerprints, computing them on every read instead of storing
 * them. Because those three values have no fields, setPublicKey reads them before and after
 * replacing the key and fires a change for each one that moved, so listeners on the derived
 * properties are notified too. With no key set, all three derived getters return null.
 */
package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.launcher.ResourceUtils;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.security.util.FingerprintMD5;
import com.meldavex.security.util.FingerprintSHA1;
import com.meldavex.security.util.KeyLength;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.Nullable;

/**
 * Configuration information for a PKI configuration.
 */
public class PkiConfiguration
    extends AbstractBean
{
    public static final Property<PkiConfiguration, String> HOST =
        Property.get( PkiConfiguration.class, String.class, "host" );

    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
    public static final Property<PkiConfiguration, PublicKey> PUBLIC_KEY =
        Property.get( PkiConfiguration.class, PublicKey.class, "publicKey" );

    @SkipPropertyCheck
    public static final Property<PkiConfiguration, String> TYPE =
        Property.get( PkiConfiguration.class, String.class, "type" );

    @SkipPropertyCheck
    public static final Property<PkiConfiguration, String> MD5_FINGERPRINT =
        Property.get( PkiConfiguration.class, String.class, "md5Fingerprint" );

    @SkipPropertyCheck
    public static final Property<PkiConfiguration, String> SHA1_FINGERPRINT =
        Property.get( PkiConfiguration.class, String.class, "sha1Fingerprint" );

    /**
     * Both fields start null because there is no constructor, so the type and fingerprint getters
     * return null until a key is set.
     */
    private String host;
    private PublicKey publicKey;

    public final String getHost()
    {
        return host;
    }

    public final void setHost( final String host )
    {
        if( !equals( this.host, host ) )
        {
            final String temp = this.host;
            this.host = host;
            firePropertyChange( HOST, temp, this.host );
        }
    }

    public final PublicKey getPublicKey()
    {
        return publicKey;
    }

    public final void setPublicKey( @Nullable final PublicKey publicKey )
    {
        if( !equals( this.publicKey, publicKey ) )
        {
            // The derived values must be read before the field is assigned, because each getter
            // computes from the current publicKey; after the assignment the old values could no
            // longer be recovered.
            final PublicKey oldPublicKey = this.publicKey;
            final String oldType = getType();
            final String oldMD5 = getMd5Fingerprint();
            final String oldSHA1 = getSha1Fingerprint();

            this.publicKey = publicKey;
            // The key's own event fires first, followed by at most one event for each derived
            // value.
            firePropertyChange( PUBLIC_KEY, oldPublicKey, publicKey );

            final String newType = getType();
            // A derived value that comes out the same fires nothing; if the new key gives the same
            // type text, only the fingerprint events that changed are fired.
            if( !equals( oldType, newType ) )
            {
                firePropertyChange( TYPE, oldType, newType );
            }

            final String newMD5 = getMd5Fingerprint();
            if( !equals( oldMD5, newMD5 ) )
            {
                firePropertyChange( MD5_FINGERPRINT, oldMD5, newMD5 );
            }

            final String newSHA1 = getSha1Fingerprint();
            if( !equals( oldSHA1, newSHA1 ) )
            {
                firePropertyChange( SHA1_FINGERPRINT, oldSHA1, newSHA1 );
            }
        }
    }

    @Nullable
    public final String getType()
    {
        if( publicKey != null )
        {
            // The bit length and the algorithm name are the two arguments to the
            // MSG_KeyDescription pattern, in that order; the bundle is looked up again on every
            // call.
            final int keyLength = KeyLength.getLength( publicKey );
            final String algorithm = publicKey.getAlgorithm();

            final ResourceBundle resources = ResourceBundle.getBundle( "com.meldavex.rx.xmanager.view.XManager" );
            return MessageFormat.format( ResourceUtils.forMessageFormat( resources.getString( "MSG_KeyDescription" ) ),
                                         keyLength,
                                         algorithm );
        }

        return null;
    }

    @Nullable
    public final String getMd5Fingerprint()
    {
        if( publicKey != null )
        {
            try
            {
                // If the digest algorithm is not available, the fingerprint is reported as null,
                // the same as having no key, so setPublicKey sees no change for it when both
                // readings fail.
                return FingerprintMD5.calculate( publicKey );
            }
            catch( final NoSuchAlgorithmException e )
            {
                return null;
            }
        }

        return null;
    }

    @Nullable
    public final String getSha1Fingerprint()
    {
        if( publicKey != null )
        {
            try
            {
                // This uses the same null fallback as the MD5 fingerprint above.
                return FingerprintSHA1.calculate( publicKey );
            }
            catch( final NoSuchAlgorithmException e )
            {
                return null;
            }
        }

        return null;
    }
}
