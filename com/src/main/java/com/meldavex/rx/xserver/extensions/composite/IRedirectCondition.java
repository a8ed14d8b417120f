package com.meldavex.rx.xserver.extensions.composite;

import com.meldavex.rx.xserver.extensions.composite.structures.WindowRedirectReference;

/**
 * Predicate for PerWindowData.search. The first redirect that matches is returned.
 */
interface IRedirectCondition {
	/**
	 * Determines if the redirect reference passed to this function is a match by some condition.
	 *
	 * @param redirect The redirect reference to check against.
	 * @return true if the redirect is a match, otherwise false.
	 */
	boolean isMatch(WindowRedirectReference redirect);
}
