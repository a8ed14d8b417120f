package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Extension specific information for GLX
 */
@XmlType(name = "glx-extension")
public class GLXExtensionElement extends XProtocolExtensionElement
{
    /**
     * Enables access to stereo visuals and Pbuffers on the host.
     */
    @XmlElement( name = "stereo-capabilities", required = true )
    private boolean stereoCapabilitiesEnabled;
    /**
     * Forces Indirect GLX Context to always use Direct rendering
     */
    @XmlElement( name = "direct-rendering-forced", required = true )
    private boolean directRenderingForced;
    /**
     * Turn off GLX rendering if the server does not support GLX 1.2+ on a per emulator basis.
     */
    @XmlElement( name = "downgrade-to-glx11", required = true )
    private boolean downgradeToGLX11Enabled;

    /**
     * Creates {@link GLXExtensionElement} with required enable setting
     *
     * @param enabled whether extension is enabled
     * @return new {@link GLXExtensionElement}
     */
    public static GLXExtensionElement create( boolean enabled )
    {
        GLXExtensionElement result = new GLXExtensionElement( );
        result.setEnabled( enabled );
        // Only the enabled flag follows the argument. Stereo is always switched on, and direct
        // rendering and the GLX 1.1 downgrade are always switched off.
        result.setStereoCapabilitiesEnabled( true );
        result.setDirectRenderingForced( false );
        result.setDowngradeToGLX11Enabled( false );
        return result;
    }

    /**
     * Creates {@link GLXExtensionElement} with default enable setting being <code>true</code>
     *
     * @return new {@link GLXExtensionElement}
     */
    public static GLXExtensionElement create( )
    {
        // Callers that give no argument get an enabled extension with the same flag defaults as
        // create(true).
        return create( true );
    }

    /**
     * Whether the extension supports stereoscopic (Stereo View in OpenText Hummingbird)
     *
     * @return the setting value.
     */
    public boolean isStereoCapabilitiesEnabled( )
    {
        return stereoCapabilitiesEnabled;
    }

    /**
     * Sets whether the extension supports stereoscopic (Stereo View in OpenText Hummingbird)
     *
     * @param stereoCapabilitiesEnabled the setting value
     */
    public void setStereoCapabilitiesEnabled( boolean stereoCapabilitiesEnabled )
    {
        this.stereoCapabilitiesEnabled = stereoCapabilitiesEnabled;
    }

    /**
     * Whether the extension directly renders (Hardware rendering in OpenText Hummingbird)
     *
     * @return the setting value
     */
    public boolean isDirectRenderingForced( )
    {
        return directRenderingForced;
    }

    /**
     * Sets whether the extension directly renders (Hardware rendering in OpenText Hummingbird)
     *
     * @param directRenderingForced the setting value
     */
    public void setDirectRenderingForced( boolean directRenderingForced )
    {
        this.directRenderingForced = directRenderingForced;
    }

    /**
     * Whether the extension downgrades to GLX version 1 if server GLX version < 2 (GLX 1 Compatibility mode in OpenText Hummingbird)
     *
     * @return the setting value
     */
    public boolean isDowngradeToGLX11Enabled( )
    {
        return downgradeToGLX11Enabled;
    }

    /**
     * Sets whether the extension downgrades to GLX version 1 if server GLX version < 2 (GLX 1 Compatibility mode in OpenText Hummingbird)
     *
     * @param downgradeToGLX11Enabled the setting value
     */
    public void setDowngradeToGLX11Enabled( boolean downgradeToGLX11Enabled )
    {
        this.downgradeToGLX11Enabled = downgradeToGLX11Enabled;
    }

    /**
     * The getClass comparison means a subclass instance is never equal to a GLXExtensionElement.
     * super.equals covers the inherited fields, such as the enabled setting.
     */
    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass( ) != o.getClass( ) )
        {
            return false;
        }

        if ( !super.equals( o ) )
        {
            return false;
        }

        GLXExtensionElement that = ( GLXExtensionElement ) o;

        // All three flags take part, so a field added to the class must be added here and in
        // hashCode. Otherwise equal objects could hash differently.
        return directRenderingForced == that.directRenderingForced && downgradeToGLX11Enabled == that.downgradeToGLX11Enabled && stereoCapabilitiesEnabled == that.stereoCapabilitiesEnabled;

    }

    @Override
    public int hashCode( )
    {
        // This starts from the parent's hash so the inherited fields count. The flags are then
        // folded in one by one, each as 1 or 0, using the usual 31 multiplier.
        int result = super.hashCode( );
        result = 31 * result + ( stereoCapabilitiesEnabled ? 1 : 0 );
        result = 31 * result + ( directRenderingForced ? 1 : 0 );
        result = 31 * result + ( downgradeToGLX11Enabled ? 1 : 0 );
        return result;
    }
}
