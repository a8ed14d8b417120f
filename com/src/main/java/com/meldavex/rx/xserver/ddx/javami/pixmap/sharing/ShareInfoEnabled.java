/*
 * Sharing state for a pixmap whose pixel buffer may be pooled with identical pixmaps. After
 * drawing, it queues itself with the manager and sets a check time. The manager's pass then either
 * calls onShared and installs a pooled buffer, or calls onNotInspected. unshare gets a private
 * buffer back from the manager and withdraws any pending inspection, and each unshare pushes later
 * checks further out.
 */
package com.meldavex.rx.xserver.ddx.javami.pixmap.sharing;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.awt.image.DataBuffer;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class ShareInfoEnabled implements ShareInfo {
	private static final long STANDARD_CHECK_INTERVAL_SECS = 10L;
	/**
	 * Cap on counted unshares; reaching it disables further pooling through a zero check time.
	 */
	private static final byte MAX_UNSHARE_ACTIONS = 20;

	@OmitFromEqualsAndHashCode
	@NotNull
	private final ShareInfoAccessor accessor;
	@NotNull
	private final XID accessorXID;

	private boolean shared;
	private boolean queued;
	private byte unshareCount;
	private long nextCheckTime;

	public ShareInfoEnabled(@NotNull ShareInfoAccessor accessor, @NotNull XID accessorXID) {
		this.accessor = accessor;
		this.accessorXID = accessorXID;
		shared = queued = false;
		unshareCount = 0;
		nextCheckTime = 0L;
	}

	@Override
	public long getNextCheckTime() {
		return nextCheckTime;
	}

	public boolean isShared() {
		return shared;
	}

	public boolean isShareable() { return true; }

	public void unshare() {
		if(shared) {
			shared = false;
			if(unshareCount < MAX_UNSHARE_ACTIONS) ++unshareCount;
			// The manager hands back a private copy while other pixmaps still share the buffer, or
			// the pooled buffer itself when this was the last user.
			setDataBuffer(getManager().unshareDataBuffer(getWidth(), getHeight(), getDepth(), getDataBuffer()));
		}
		if(queued) {
			// Removing the queued entry also clears queued and the check time through
			// onNotInspected.
			boolean removed = getManager().cancelInspection(this);
			assert removed;
		}
	}

	public void onAfterDrawing() {
		// Callers unshare before drawing, because drawing into a pooled buffer would alter every
		// pixmap pooled on it.
		assert !shared;

		if(!queued) {
			// queued stays false while the manager is stopped, so no check time is set then.
			queued = getManager().scheduleInspection(this);
		}
		if(queued) calcNextTime();
	}

	@Override
	public void onNotInspected() {
		clearInspectionData();
	}

	@Override
	public void onShared() {
		clearInspectionData();
		shared = true;
	}

	private void calcNextTime() {
		if(unshareCount >= MAX_UNSHARE_ACTIONS) {
			nextCheckTime = 0L;
		} else {
			// Example: unshareCount 0 gives now plus 10 s, and 3 gives now plus 40 s. At 20 the
			// time is 0, which the manager treats as not shareable.
			nextCheckTime = Time.milliTime() + TimeUnit.MILLISECONDS.convert((1L + (unshareCount)) * STANDARD_CHECK_INTERVAL_SECS, TimeUnit.SECONDS);
		}
	}

	protected void clearInspectionData() {
		queued = false;
		nextCheckTime = 0;
	}

	// delegation methods

	@Override
	public final int getWidth() { return accessor.getWidth(); }

	@Override
	public final int getHeight() { return accessor.getHeight(); }

	@Override
	public final int getDepth() {
		return accessor.getDepth();
	}

	@NotNull
	@Override
	public final DataBuffer getDataBuffer() {
		return accessor.getDataBuffer();
	}

	@Override
	public final void setDataBuffer(@NotNull DataBuffer buffer) {
		accessor.setDataBuffer(buffer);
	}

	@Override
	public final XID getXID() { return accessorXID; }

	@Override
	public SharedPixmapManager getManager() {
		return accessor.getManager();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ShareInfoEnabled that = (ShareInfoEnabled) o;

		// per OmitFromEqualsAndHashCode annotation, intentionally omitting accessor from check
		return nextCheckTime == that.nextCheckTime && queued == that.queued && shared == that.shared && unshareCount == that.unshareCount && accessorXID.equals(that.accessorXID);
	}

	@Override
	public int hashCode() {
		// per OmitFromEqualsAndHashCode annotation, intentionally omitting accessor from hash
		int result = (shared ? 1 : 0);
		result = 31 * result + (queued ? 1 : 0);
		result = 31 * result + (int) unshareCount;
		result = 31 * result + (int) (nextCheckTime ^ (nextCheckTime >>> 32));
		result = 31 * result + accessorXID.hashCode();
		return result;
	}
}
