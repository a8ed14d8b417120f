/*
 * Null-object ShareInfo for pixmaps excluded from sharing. Its queries report unshareable and
 * unshared, and its drawing, inspection and unshare hooks do nothing. onShared and every accessor
 * method throw IllegalStateException, since such a pixmap never reaches the point where its buffer
 * is pooled.
 */
package com.meldavex.rx.xserver.ddx.javami.pixmap.sharing;

import com.meldavex.rx.xserver.dix.structures.XID;

import java.awt.image.DataBuffer;

import org.jetbrains.annotations.NotNull;

public class ShareInfoDisabled implements ShareInfo {
	/**
	 * One stateless instance serves all non-candidate pixmaps, and the private constructor keeps
	 * it the only one.
	 */
	public static final ShareInfo INSTANCE = new ShareInfoDisabled();

	private static final String INVALID_METHOD_CALL = "This method may not be called in this context";

	@Override
	public boolean isShareable() {
		return false;
	}

	@Override
	public boolean isShared() {
		return false;
	}

	@Override
	public long getNextCheckTime() {
		// A zero check time makes the manager's inspection pass skip pooling for this entry.
		return 0L;
	}

	@Override
	public void unshare() {}

	@Override
	public void onAfterDrawing() {}

	@Override
	public void onNotInspected() {}

	@Override
	public void onShared() {
		throw new IllegalStateException(INVALID_METHOD_CALL);
	}

	@Override
	public XID getXID() {
		throw new IllegalStateException(INVALID_METHOD_CALL);
	}

	@Override
	public int getWidth() {
		throw new IllegalStateException(INVALID_METHOD_CALL);
	}

	@Override
	public int getHeight() {
		throw new IllegalStateException(INVALID_METHOD_CALL);
	}

	@Override
	public int getDepth() {
		throw new IllegalStateException(INVALID_METHOD_CALL);
	}

	@NotNull
	@Override
	public DataBuffer getDataBuffer() {
		throw new IllegalStateException(INVALID_METHOD_CALL);
	}

	@Override
	public void setDataBuffer(@NotNull DataBuffer buffer) {
		throw new IllegalStateException(INVALID_METHOD_CALL);
	}

	@Override
	public SharedPixmapManager getManager() {
		throw new IllegalStateException(INVALID_METHOD_CALL);
	}

	private ShareInfoDisabled() {

	}
}
