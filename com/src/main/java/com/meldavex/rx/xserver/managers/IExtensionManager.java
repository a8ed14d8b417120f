/*
 * Contract for starting extensions, looking one up by name (which may return null), and shutting
 * them down.
 */
package com.meldavex.rx.xserver.managers;

import com.meldavex.rx.xserver.dix.IExtension;

import org.jetbrains.annotations.Nullable;

public interface IExtensionManager {
    void initExtensions();

    @Nullable
    IExtension findExtension(String name);

    void closeDownExtensions();
}
