package com.meldavex.rx.xserver.dix.font.fpe;

import java.util.Iterator;

/**
 * hasPending reports remaining work without advancing; revoke undoes one next().
 */
public interface FontIterator<Type> extends Iterator<Type> {

	boolean hasPending();

	void revoke();
}
