/*
 * Records which clients hold one colormap cell and whether that cell is private or shared. A cell
 * is created with its first holder, a shared cell gains holders through addRef, and each release
 * removes one holder until none remain. Equality and hashing look only at the allocation type.
 */
package com.meldavex.rx.xserver.dix.colormap;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.util.IdentityArrayList;
import com.meldavex.rx.xserver.dix.Client;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * To keep track of shared and private allocations of colormap entries.
 */
public class Allocation implements Serializable
    {
    @OmitFromEqualsAndHashCode
    @NotNull
    protected final List<Client> clients;
    @NotNull
    protected final AllocationType allocationType;

    public Allocation(Client firstClient, @NotNull AllocationType allocType)
        {
        clients = new IdentityArrayList<>();
        allocationType = allocType;
        clients.add(firstClient);
        }

    public boolean isAllocatedByClient(Client client)
        {
        return clients.contains(client);
        }

    @NotNull
    public AllocationType getType()
        {
        return allocationType;
        }

    public void addRef(Client client)
        {
        // A private cell keeps only its creating client, so any second reference throws.
        if (allocationType == AllocationType.Private)
            { throw new IllegalStateException("Attempt to add a reference to a privately allocated cell"); }
        clients.add(client);
        }

    public boolean isFreeAfterRelease(Client client)
        {
        // Releasing a client that holds no reference throws; true means this release left no
        // holders, so the caller should clear the slot.
        if (!clients.remove(client))
            { throw new IllegalStateException("Attempt to release a reference that doesn't exist"); }
        return isFree();
        }

    public boolean isFree()
        {
        return clients.size() == 0;
        }

    @Override
    public boolean equals(@Nullable Object obj)
        {
        if (this == obj)
            { return true; }
        if (obj == null || getClass() != obj.getClass())
            { return false; }
        Allocation that = (Allocation)obj;
        // The clients list is left out, so two cells are equal whenever their types match.
        return allocationType == that.allocationType;
        }

    @Override
    public int hashCode()
        {
        return allocationType.hashCode();
        }
    }
