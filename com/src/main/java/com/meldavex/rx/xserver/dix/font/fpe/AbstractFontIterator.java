/*
 * Walks every font path element of a FontPathManager, asking the subclass for each element's list
 * only when the previous list runs out. hasNext moves through three states: an iterator over the
 * current list, a list fetched but not yet iterated, and the next element to fetch. A budget set
 * at construction limits how many items next hands out, and revoke returns one to it.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapSources;

import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractFontIterator<Type> implements FontIterator<Type> {

	final private static Logger logger = LogManager.getLogger();

	private final Iterator<IFontPathElement> fpeIterator;
	@NotNull
	private final BitmapSources bitmapSources;
	@Nullable
	private List<Type> fontList;
	@Nullable
	private Iterator<Type> fontNameIterator;
	/**
	 * Goes down by one on each next call and up by one on each revoke. With a budget of 2 and a
	 * first list of three names, two next calls reach zero and hasNext turns false; one revoke
	 * lets the third name through.
	 */
	private int iterationsRemaining;

	public AbstractFontIterator(@NotNull FontPathManager fontPathManager, int maxIterations) {
		fpeIterator = fontPathManager.getFontPathElements().iterator();
		iterationsRemaining = maxIterations;
		bitmapSources = new BitmapSources(fontPathManager.getFontPathElements());
	}

	@Override
	public boolean hasNext() {
		// Loops because a fetched list may be empty: its iterator is then dropped and the next
		// element is tried.
		while (true) {
			if (iterationsRemaining == 0) {
				logger.debug("iterationsRemaining == 0, returning false");
				return false;
			}

			if (fontNameIterator != null) {
				if (fontNameIterator.hasNext()) {
					return true;
				}
				else {
					fontNameIterator = null;
				}
			}
			else if (fontList != null) {
				fontNameIterator = fontList.iterator();
				fontList = null;
			}
			else if (fpeIterator.hasNext()) {
				logger.debug("getting next fpe iterator");
				IFontPathElement fpe = fpeIterator.next();
				fontList = getNextList(fpe, bitmapSources);
			}
			else {
				logger.debug("returning false");
				return false;
			}
		}
	}

	@Override
	public boolean hasPending() {
		logger.debug("checking hasPending");
		// Fetches nothing, so it can be true even when every remaining list turns out empty.
		boolean hasPending = (iterationsRemaining > 0) && ((fontNameIterator != null) || (fontList != null) || fpeIterator.hasNext());
		logger.debug("hasPending = {}", hasPending);
		return hasPending;
	}

	@Override
	public Type next() {
		// Needs a prior hasNext returning true, since only that sets fontNameIterator.
		iterationsRemaining--;
		return fontNameIterator.next();
	}

	@Override
	public void revoke() {
		iterationsRemaining++;
	}

	@Override
	public void remove() {
		throw new RuntimeException("remove() not supported");
	}

	@NotNull
	protected abstract List<Type> getNextList(@NotNull IFontPathElement fpe, BitmapSources bitmapSources);

	protected int getIterationsRemaining() {
		return iterationsRemaining;
	}

}
