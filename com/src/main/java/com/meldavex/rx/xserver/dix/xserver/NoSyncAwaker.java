/*
 * Provides one shared ISyncAwaker whose awakeClients does nothing; the private constructor keeps
 * instance the only object of this class.
 */
package com.meldavex.rx.xserver.dix.xserver;

import org.jetbrains.annotations.NotNull;

public class NoSyncAwaker implements ISyncAwaker
{
    @NotNull
    public static final ISyncAwaker instance = new NoSyncAwaker();

    private NoSyncAwaker()
    {
    }

    @Override
    public void awakeClients()
    {
    }
}
