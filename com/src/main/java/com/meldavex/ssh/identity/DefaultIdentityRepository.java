package com.meldavex.ssh.identity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Default implementation of the IdentityRepository interface.
 * 
 * <p/>Identities are kept in the order in which they are passed to the constructor.
 */
public class DefaultIdentityRepository implements IdentityRepository {

	/** List of identities. */
	private List identities;

	/** Creates an empty DefaultIdentityRepository. */
	public DefaultIdentityRepository() {
		this.identities = new ArrayList();
	}

	/** Creates a new DefaultIdentityRepository containing the specified identity. */ 
	public DefaultIdentityRepository(Identity identity) {
		this.identities = new ArrayList();
		identities.add(identity);
	}

	/** Creates a new DefaultIdentityRepository containing the specified identities. */ 
	public DefaultIdentityRepository(Identity[] identities) {
		this.identities = new ArrayList();
		// The array is copied, so later changes to the caller's array do not alter the repository.
		// A null element is stored as is.
		this.identities.addAll(Arrays.asList(identities));
	}

	/** Returns an iterator over all Identity objects in this repository.  */
	public IdentityIterator iterator() {
		// Each call takes a snapshot, so iterators are independent and each one starts at the
		// first identity.
		Identity[] array = (Identity[])identities.toArray(new Identity[identities.size()]);
		return new DefaultIdentityIterator(array);
	}

}
