/*
 * Holds one screen's settings for XML binding: a device number, a default visual type, a virtual
 * width and height, an mm width and height, a black-and-white pixel choice and five boolean flags.
 * create() returns an instance with every field filled in, while a plain new instance leaves the
 * object-valued fields null. equals and hashCode both cover all twelve fields, so any field added
 * later has to be added to both.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.identifiable.adapters.MonitorAdapter;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.Nullable;

@XmlType( name = "x-screen" )
public class ScreenElement implements Serializable
{
    /**
     * Requires the exact same class. deviceNumber is a boxed Integer, so it is compared with
     * equals, and the check handles null on either side.
     */
    @Override
    public boolean equals( @Nullable Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        ScreenElement that = (ScreenElement)o;

        if( advertiseLinearVisuals != that.advertiseLinearVisuals ) return false;
        if( advertiseSingleDepthVisuals != that.advertiseSingleDepthVisuals ) return false;
        if( allocateBWInClientMap != that.allocateBWInClientMap ) return false;
        if( hideTitleBar != that.hideTitleBar ) return false;
        if( showRootWeave != that.showRootWeave ) return false;
        if( mmHeight != that.mmHeight ) return false;
        if( mmWidth != that.mmWidth ) return false;
        if( pixelVirtualHeight != that.pixelVirtualHeight ) return false;
        if( pixelVirtualWidth != that.pixelVirtualWidth ) return false;
        if( blackAndWhitePixels != that.blackAndWhitePixels ) return false;
        if( defaultVisualType != that.defaultVisualType ) return false;
        //noinspection RedundantIfStatement
        if( deviceNumber != null ? !deviceNumber.equals( that.deviceNumber ) : that.deviceNumber != null )
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds each field in with the usual multiply-by-31 step, using 0 for null objects and 1
        // or 0 for booleans. For example, device number 1 gives 1, and a null visual type then
        // gives 31*1+0 = 31. Later steps may overflow and wrap, which does not matter for a hash.
        int result = deviceNumber != null ? deviceNumber.hashCode() : 0;
        result = 31 * result + ( defaultVisualType != null ? defaultVisualType.hashCode() : 0 );
        result = 31 * result + pixelVirtualWidth;
        result = 31 * result + pixelVirtualHeight;
        result = 31 * result + mmWidth;
        result = 31 * result + mmHeight;
        result = 31 * result + ( blackAndWhitePixels != null ? blackAndWhitePixels.hashCode() : 0 );
        result = 31 * result + ( allocateBWInClientMap ? 1 : 0 );
        result = 31 * result + ( advertiseLinearVisuals ? 1 : 0 );
        result = 31 * result + ( advertiseSingleDepthVisuals ? 1 : 0 );
        result = 31 * result + ( hideTitleBar ? 1 : 0 );
        result = 31 * result + ( showRootWeave ? 1 : 0 );
        return result;
    }

    /**
     * Sets every field explicitly, so the result differs from new ScreenElement(), whose device
     * number, visual type and pixel setting stay null. showRootWeave is set true, matching its
     * field initializer, and every other flag is set false.
     */
    public static ScreenElement create()
    {
        final ScreenElement result = new ScreenElement();

        result.setDeviceNumber( 1 );
        result.setDefaultVisualType( VisualType.BestVisual );
        result.setPixelVirtualWidth( 0 );
        result.setPixelVirtualHeight( 0 );
        result.setMmWidth( 0 );
        result.setMmHeight( 0 );
        result.setBlackAndWhitePixels( BlackAndWhitePixel.BLACK0_WHITE255 );
        result.setAllocateBWInClientMap( false );
        result.setAdvertiseLinearVisuals( false );
        result.setAdvertiseSingleDepthVisuals( false );
        result.setHideTitleBar( false );
        result.setShowRootWeave( true );
        return result;
    }

    /**
     * Auto-unboxes the Integer field, so this throws NullPointerException on an instance made with
     * new whose device number was never set.
     */
    public int getDeviceNumber()
    {
        return deviceNumber;
    }

    public void setDeviceNumber( final int deviceNumber )
    {
        this.deviceNumber = deviceNumber;
    }

    public VisualType getDefaultVisualType()
    {
        return defaultVisualType;
    }

    public void setDefaultVisualType( final VisualType defaultVisualType )
    {
        this.defaultVisualType = defaultVisualType;
    }

    public int getPixelVirtualWidth()
    {
        return pixelVirtualWidth;
    }

    public void setPixelVirtualWidth( final int pixelVirtualWidth )
    {
        this.pixelVirtualWidth = pixelVirtualWidth;
    }

    public int getPixelVirtualHeight()
    {
        return pixelVirtualHeight;
    }

    public void setPixelVirtualHeight( final int pixelVirtualHeight )
    {
        this.pixelVirtualHeight = pixelVirtualHeight;
    }

    public int getMmWidth()
    {
        return mmWidth;
    }

    public void setMmWidth( final int mmWidth )
    {
        this.mmWidth = mmWidth;
    }

    public int getMmHeight()
    {
        return mmHeight;
    }

    public void setMmHeight( final int mmHeight )
    {
        this.mmHeight = mmHeight;
    }

    public BlackAndWhitePixel getBlackAndWhitePixels()
    {
        return blackAndWhitePixels;
    }

    public void setBlackAndWhitePixels( final BlackAndWhitePixel blackAndWhitePixels )
    {
        this.blackAndWhitePixels = blackAndWhitePixels;
    }

    public boolean isAllocateBWInClientMap()
    {
        return allocateBWInClientMap;
    }

    public void setAllocateBWInClientMap( final boolean allocateBWInClientMap )
    {
        this.allocateBWInClientMap = allocateBWInClientMap;
    }

    public boolean isAdvertiseLinearVisuals()
    {
        return advertiseLinearVisuals;
    }

    public void setAdvertiseLinearVisuals( final boolean advertiseLinearVisuals )
    {
        this.advertiseLinearVisuals = advertiseLinearVisuals;
    }

    public boolean isAdvertiseSingleDepthVisuals()
    {
        return advertiseSingleDepthVisuals;
    }

    public void setAdvertiseSingleDepthVisuals( final boolean advertiseSingleDepthVisuals )
    {
        this.advertiseSingleDepthVisuals = advertiseSingleDepthVisuals;
    }

    public boolean isHideTitleBar()
    {
        return hideTitleBar;
    }

    public void setShowRootWeave( final boolean showRootWeave )
    {
        this.showRootWeave = showRootWeave;
    }

    public boolean isShowRootWeave()
    {
        return showRootWeave;
    }

    public void setHideTitleBar( final boolean hideTitleBar )
    {
        this.hideTitleBar = hideTitleBar;
    }

    /**
     * Held as an Integer rather than an int, so it can be null. Its XML form is a string that goes
     * through MonitorAdapter.
     */
    @XmlElement( name = "monitor", required = true, type = String.class )
    @XmlJavaTypeAdapter( MonitorAdapter.class )
    @XmlSchemaType( name = "monitor", namespace = "urn:com:meldavex:rx-types-4.0.0" )
    private Integer deviceNumber;

    /**
     * The schema marks this element required, but the field is null until it is set, because it
     * has no initializer.
     */
    @XmlElement( name = "default-visual-type", required = true )
    private VisualType defaultVisualType;

    /**
     * create() sets both virtual sizes to 0, the same as the int default.
     */
    @XmlElement( name = "virtual-width", required = true )
    @XmlSchemaType( name = "virtual-width", namespace = "urn:com:meldavex:rx-types-4.0.0" )
    private int pixelVirtualWidth;

    @XmlElement( name = "virtual-height", required = true )
    @XmlSchemaType( name = "virtual-height", namespace = "urn:com:meldavex:rx-types-4.0.0" )
    private int pixelVirtualHeight;

    /**
     * The XML element is named "width" while the schema type is "mm-width", so the Java name,
     * element name and type name all differ. Keep all three in step when renaming.
     */
    @XmlElement( name = "width", required = true )
    @XmlSchemaType( name = "mm-width", namespace = "urn:com:meldavex:rx-types-4.0.0" )
    private int mmWidth;

    /**
     * Same naming split as mmWidth: the element is "height" and the schema type is "mm-height".
     */
    @XmlElement( name = "height", required = true )
    @XmlSchemaType( name = "mm-height", namespace = "urn:com:meldavex:rx-types-4.0.0" )
    private int mmHeight;

    /**
     * Object-valued like defaultVisualType and null on a bare instance. create() sets it to
     * BLACK0_WHITE255.
     */
    @XmlElement( name = "black-and-white-pixels", required = true )
    private BlackAndWhitePixel blackAndWhitePixels;

    /**
     * This and the flags below are primitive booleans, so a bare new instance starts them at
     * false.
     */
    @XmlElement( name = "allocate-black-and-white-in-client-map", required = true )
    private boolean allocateBWInClientMap;

    @XmlElement( name = "linear-visuals", required = true )
    private boolean advertiseLinearVisuals;

    @XmlElement( name = "single-depth-visuals", required = true )
    private boolean advertiseSingleDepthVisuals;

    @XmlElement( name = "hide-title-bar", required = true )
    private boolean hideTitleBar;

    /**
     * Initialized true so that a bare new instance agrees with create() on this flag. It is the
     * only flag whose default is true.
     */
    @XmlElement( name = "show-root-weave", required = true )
    private boolean showRootWeave = true;
}
