/*
 * A filter that keeps a session instance only when the domain reports its owner's id as the user
 * or a host node user.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.xmanager.model.domain.DomainModel;

import java.util.UUID;

class MySessionInstanceFilter implements Filter<XSessionInstance>
{
    private final DomainModel domain;

    MySessionInstanceFilter(DomainModel domain)
    {
        this.domain = domain;
    }

    @Override
    public boolean accept(XSessionInstance value)
    {
        // Reads status, owner and id with no null checks, so every session passed in must have a
        // status with an owner.
        UUID ownerId = value.getStatus().getOwner().getId();
        return domain.isUserOrHostNodeUser(ownerId);
    }
}
