/*
 * Domain that can be logged into directly as the administrator, yielding a DomainForUser.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.domain.authentication.DomainForUser;

public interface LocalDomain extends Domain {

    DomainForUser loginAsAdmin() throws RXException;

}
