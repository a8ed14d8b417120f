package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.xserver.protocol.Enumerations;

import java.awt.GraphicsDevice;
import java.awt.image.BufferedImage;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Things that define the attributes of a monitor.
 *
 */
public class MonitorTraits implements Serializable
{
    /**
     * Creates the monitor traits given a java monitor with the device index.
     *
     * @param deviceIndex   Java index of the monitor.
     * @param gd            Java monitor object that we're looking at.
     * @return Monitor traits.
     */
    @NotNull
    public static MonitorTraits create(final int deviceIndex, @NotNull final GraphicsDevice gd) {
        final MonitorMetrics metrics = new PhysicalMonitorMetrics(gd);
        
        // A 1x1 opaque image is created only to read, through getType(), the image type native to
        // the device's default configuration.
        final BufferedImage image = gd.getDefaultConfiguration().createCompatibleImage(1, 1, BufferedImage.OPAQUE);
        final BufferedImageType preferredImageType = Enumerations.verifyEnum(BufferedImageType.class, image.getType());
        return new MonitorTraits(deviceIndex, metrics, preferredImageType);
    }

    /**
     * Constructor for physical monitor traits.
     *
     * @param monitorMetrics    Metrics of the monitor.
     */
    public MonitorTraits(final int javaDeviceIndex, final MonitorMetrics monitorMetrics, 
                         BufferedImageType preferredImageType) {                   
        // No null checks are done here. equals() and hashCode() both tolerate null metrics and a
        // null image type.
        this.javaDeviceIndex = javaDeviceIndex;
        this.monitorMetrics = monitorMetrics;
        this.preferredImageType = preferredImageType;
    }

    /**
     * The java index of the monitor; this isn't necessarily part of the traits of the monitor and
     * can change.
     */
    private final int javaDeviceIndex;

    /**
     * The monitor metrics.
     */
    private final MonitorMetrics monitorMetrics;

    /**
     * What type of image is preferred by the monitor?
     */
    private final BufferedImageType preferredImageType;
    
    public int getJavaDeviceIndex() {
        return javaDeviceIndex;
    }    

    public MonitorMetrics getMonitorMetrics() {
        return monitorMetrics;
    }

    public BufferedImageType getPreferredImageType() {
        return preferredImageType;
    }

    /**
     * javaDeviceIndex is part of equality, so the same monitor seen at a different index is not
     * equal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj)
            return true;

        if ((obj == null) || (getClass() != obj.getClass())) return false;

        final MonitorTraits that = (MonitorTraits) obj;
        return (javaDeviceIndex == that.javaDeviceIndex) &&
               ((monitorMetrics != null) ? monitorMetrics.equals(that.monitorMetrics) : (that.monitorMetrics == null)) &&
               (preferredImageType == that.preferredImageType);
    }

    /**
     * Combines the same three fields that equals() compares, so equal objects always hash alike.
     */
    @Override
    public int hashCode() {
        int result = javaDeviceIndex;
        result = (31 * result) + ((preferredImageType != null) ? preferredImageType.hashCode() : 0);
        result = (31 * result) + ((monitorMetrics != null) ? monitorMetrics.hashCode() : 0);
        return result;
    }
}
