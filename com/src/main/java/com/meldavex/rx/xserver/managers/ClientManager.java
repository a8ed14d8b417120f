/*
 * Tracks connected clients in a list where each client sits at the position equal to its client
 * index, with null in slots that are free or were never filled. Adding grows the list with nulls
 * as needed, while freeing nulls a slot without shrinking the list. Lookups read a slot directly.
 * The accessors synchronize on the list, and iteration works on a snapshot of the occupied slots.
 * Equality ignores trailing empty slots.
 */
package com.meldavex.rx.xserver.managers;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.dix.structures.IHasClientIndex;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps track of all X clients currently connected
 * @param <T> type of client, must implement IHasClientIndex
 */
@SuppressWarnings({"ClassWithoutToString"})
@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = false)
public class ClientManager<T extends IHasClientIndex> implements Iterable<T>, Serializable
    {
    // Slot i holds the client whose index is i, or null. The list also serves as the lock for the
    // accessors below.
    @NotNull
    private final List<T> clientList = new ArrayList<T>();

    /**
     * Get a client based on clientID
     * @param clientIndex clientIndex of client requested
     * @return client, or null if client doesn't exist with that id
     */
    @Nullable
    public final T getClient(final int clientIndex)
        {
        // Out-of-range indexes, negative ones included, are caught and give null, the same as an
        // empty slot; for example, index 7 on a five-slot list returns null.
        synchronized (clientList)
            {
            try
                {
                return clientList.get(clientIndex);
                }
            catch (IndexOutOfBoundsException e)
                {
                return null;
                }
            }
        }

    /**
     * Frees a client, removing them from the manager
     * @param client client to be freed
     */
    public final void freeClient(@NotNull final T client)
        {
        synchronized (clientList)
            {
            // Sets the slot to null instead of removing it, so later clients keep their positions
            // and addClient can reuse the index.
            clientList.set(client.getClientIndex(), null);
            }
        }

    /**
     * Adds a client to the manager
     * @param client client to be added
     */
    public final void addClient(@NotNull final T client)
        {
        final int index = client.getClientIndex();
        synchronized (clientList)
            {
            // Pads with nulls up to the index: with 2 slots and index 4, slots 2, 3 and 4 are
            // added, then slot 4 is set. A client already at that index is replaced.
            while (clientList.size() <= index)
                {
                clientList.add(null);
                }
            clientList.set(index, client);
            }
        }

    @Override
    public Iterator<T> iterator()
        {
        synchronized (clientList)
            {
            // Copying the occupied slots under the lock gives callers a snapshot, so they never
            // see nulls and later adds or frees don't disturb an iteration in progress.
            final List<T> activeList = new ArrayList<T>(clientList.size());
            for (final T client : clientList)
                {
                if (client != null)
                    {
                    activeList.add(client);
                    }
                }

            return activeList.iterator();
            }
        }

    private void writeObject(@NotNull final ObjectOutputStream out) throws IOException
        {
        // Default serialization writes the slot list as it is, null slots included.
        out.defaultWriteObject();
        }

    private void readObject(@NotNull final ObjectInputStream in) throws IOException, ClassNotFoundException
        {
        in.defaultReadObject();
        }

    @Override
    public boolean equals(final Object o)
        {
        if (this == o)
            {
            return true;
            }
        if (!(o instanceof ClientManager))
            {
            return false;
            }

        final ClientManager that = (ClientManager) o;
        // Walks to the longer list's length, and slots past the shorter list's end must be null,
        // so [a, null] equals [a].
        final int clientCount = Math.max(clientList.size(), that.clientList.size());
        for (int clientIndex = 0; clientIndex < clientCount; clientIndex++)
            {
            if (clientIndex >= clientList.size())
                {
                if (that.clientList.get(clientIndex) != null)
                    {
                    return false;
                    }
                }
            else if(clientIndex >= that.clientList.size())
                {
                if (clientList.get(clientIndex) != null)
                    {
                    return false;
                    }
                }
            else
                {
                if (!Objects.equals(clientList.get(clientIndex), that.clientList.get(clientIndex)))
                    {
                    return false;
                    }
                }
            }

        return true;
        }

    @Override
    public int hashCode()
        {
        return clientList.hashCode();
        }
    }
