/*
 * Tracks, for each pixel index of a colormap, whether the cell is free (null) or held as a Private
 * or Shared Allocation. allocate either creates an Allocation or adds a holder to a matching one,
 * and deallocate clears the slot once its last holder releases it. deallocateAll repeats those
 * releases for one client across the whole table.
 */
package com.meldavex.rx.xserver.dix.colormap;

import com.meldavex.rx.xserver.dix.Client;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AllocationManager implements Serializable
    {
    @NotNull
    protected final Allocation[] allocations;

    public AllocationManager(int indexBits)
        {
        // The table has 2^indexBits slots, so 8 bits gives 256 slots, all of them free at first.
        allocations = new Allocation[1 << indexBits];        // Creates an array of null references.
        }

    public final int getSize()
        {
        return allocations.length;
        }

    public final int getDepth()
        {
        // The size is a power of two, so size-1 has indexBits ones: 256-1=255 has 8 set bits.
        return Integer.bitCount(allocations.length - 1);
        }

    public final int getAvailable()
        {
        int result = 0;
        for (Allocation alloc : allocations)
            { if (alloc == null) ++result; }
        return result;
        }

    public void allocate(int i, Client client, AllocationType allocType)
        {
        Allocation alloc = allocations[i];
        // A free slot gets a new Allocation. A slot of the same type gets another holder, which
        // Allocation refuses for Private. A slot of the other type throws.
        if (alloc == null)
            { allocations[i] = new Allocation(client, allocType); }
        else
            if (alloc.getType() == allocType) alloc.addRef(client);
            else
                throw new IllegalStateException("Mismatched AllocationType values");
        }

    public void deallocate(int i, Client client)
        {
        Allocation alloc = allocations[i];
        // Slot i must already be allocated; a null slot here throws NullPointerException.
        if (alloc.isFreeAfterRelease(client)) allocations[i] = null;
        }

    public void deallocateAll(Client client)
        {
        // Releases at each index for as long as the client still holds the cell, so every
        // reference that client holds there is dropped.
        for (int i = 0; i < allocations.length; ++i)
            while (isAllocatedByClient(i, client)) deallocate(i, client);
        }

    public boolean isAllocated(int i)
        {
        final Allocation alloc = allocations[i];
        return alloc != null;
        }

    public boolean isAvailable(int i, AllocationType allocType)
        {
        final Allocation alloc = allocations[i];
        // A cell is available when it is free, or when both the existing and the requested type
        // are Shared; a private cell is never available.
        return alloc == null ||
                alloc.getType() == AllocationType.Shared && allocType == AllocationType.Shared;
        }

    public boolean isAllocatedByClient(int i, Client client)
        {
        final Allocation alloc = allocations[i];
        return alloc != null && alloc.isAllocatedByClient(client);
        }

    public boolean isAllocatedShared(int i)
        {
        return isAllocatedForType(i, AllocationType.Shared);
        }

    public boolean isAllocatedWritable(int i)
        {
        return isAllocatedForType(i, AllocationType.Private);
        }

    private boolean isAllocatedForType(int i, AllocationType type)
        {
        final Allocation alloc = allocations[i];
        return alloc != null && alloc.getType() == type;
        }

    public void allocateWritable(int i, Client requestClient)
        {
        allocate(i, requestClient, AllocationType.Private);
        }

    @Override
    public boolean equals(@Nullable Object obj)
        {
        if (this == obj)
            { return true; }
        if (obj == null || getClass() != obj.getClass())
            { return false; }
        AllocationManager that = (AllocationManager)obj;
        // Compares slots one by one with Allocation.equals, so only the free/occupied pattern and
        // the types count, not the holders.
        return Arrays.equals(allocations, that.allocations);
        }

    @Override
    public int hashCode()
        {
        return Arrays.hashCode(allocations);
        }
    }
