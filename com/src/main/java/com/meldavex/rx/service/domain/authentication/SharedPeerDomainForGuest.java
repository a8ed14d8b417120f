package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.rmi2.InvocationException;

/**
 * Reference-counted guest domain: the wrapped domain is released only when the last
 * reference is released.
 */

public class SharedPeerDomainForGuest extends PeerDomainForGuestDecorator {
	/**
	 * Starts at one, counting the creator's reference.
	 */
	private int references = 1;

	public SharedPeerDomainForGuest(PeerDomainForGuest domain) {
		super(domain);
	}

	/**
	 * The count is a plain int, so calls must come from one thread or be ordered by the caller.
	 */
	public void addReference() throws IllegalStateException {
		if (references == 0) {
			throw new IllegalStateException("SharedPeerDomainForGuest already released");
		}
		references += 1;
	}

	@Override
	public void release() throws InvocationException {
		references -= 1;
		// The wrapped domain is released only when the count reaches zero.
		if (references == 0) {
			super.release();
		}
	}
}
