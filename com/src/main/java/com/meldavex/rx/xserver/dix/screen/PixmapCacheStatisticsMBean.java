/*
 * Standard MBean interface for PixmapCacheStatistics: a reset operation and a read-only Statistics
 * attribute.
 */
package com.meldavex.rx.xserver.dix.screen;

import org.jetbrains.annotations.NotNull;

public interface PixmapCacheStatisticsMBean
{
    void reset();
    @NotNull String getStatistics();
}
