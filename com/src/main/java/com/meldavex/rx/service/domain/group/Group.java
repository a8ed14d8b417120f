/*
 * Keeps one group's name and member principals in step with its settings element, under the
 * object's own lock. The id is fixed at construction, and configure swaps the name and members in
 * place only for settings that carry the same id, so isMember and getName see one complete
 * settings version.
 */
package com.meldavex.rx.service.domain.group;

import com.meldavex.rx.identifiable.definition.RxGroupElement;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxPrincipal;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents a user group;
 */
public class Group
{
    @NotNull
    private final RxGroupPrincipal group;

    private       String           name;

    /**
     * Set semantics collapse duplicate members, and lookups rely on RxPrincipal equality and
     * hashing.
     */
    private final Set<RxPrincipal> members;

    Group( RxGroupElement settings )
    {
        this.members = new HashSet<RxPrincipal>();

        group = new RxGroupPrincipal( settings.getId() );

        this.name = settings.getName();
        this.members.addAll( settings.getMembers() );
    }

    public synchronized void configure( RxGroupElement settings )
    {
        if (!group.getId().equals( settings.getId() ))
        {
            throw new IllegalArgumentException( "Wrong group id" );
        }

        this.name = settings.getName();

        // Clear and refill run under the same lock as isMember, so a membership check never sees a
        // half-replaced set.
        this.members.clear();
        this.members.addAll( settings.getMembers() );
    }

    public RxGroupPrincipal getPrincipal()
    {
        return group;
    }

    public synchronized String getName()
    {
        return this.name;
    }

    public synchronized boolean isMember( RxPrincipal principal )
    {
        return this.members.contains( principal );
    }

    @Override
    public String toString()
    {
        return "Group[name='" + getName() + "'; id=" + this.group.getId() + "]";
    }
}
