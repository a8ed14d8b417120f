/*
 * Chooses, per pixmap, between an enabled sharing state and the shared disabled instance, using
 * the pixmap's XID and its estimated memory size in KB.
 */
package com.meldavex.rx.xserver.ddx.javami.pixmap.sharing;

import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public class ShareInfoFactory {
	public static final int BYTES_PER_KB = 1024;
	/**
	 * The size in KB a pixmap must exceed to be flagged as shareable
	 */
	private static final float SHARING_THRESHOLD_KB = 5;

	@SuppressWarnings("MagicNumber")
	public static float calcKB(int width, int height, int depth) {
		// Bytes are the padded row stride times the rows; for example, a stride of 256 bytes over
		// 40 rows gives 10240 bytes, which is 10 KB.
		float bytes = 1.0f * ServerImageFormats.instance.stride(width, depth) * height;
		return bytes / BYTES_PER_KB;
	}

	private ShareInfoFactory() {}

	public static ShareInfo build(@NotNull XID pixmapID, int width, int height, int depth,
			@NotNull ShareInfoAccessor accessor) {
		return isSharingCandidate(pixmapID, width, height, depth) ? new ShareInfoEnabled(accessor, pixmapID)
				: ShareInfoDisabled.INSTANCE;
	}

	protected static boolean isSharingCandidate(XID pixmapID, int width, int height, int depth) {
        final AtomicBoolean resultRef = new AtomicBoolean(false);
        // An XID value of 0 is never a candidate, whatever its size or dimensions.
        if (pixmapID.value() != 0) {
            // The size must be strictly above 5 KB, so exactly 5.0 KB is not enough on its own.
            if(calcKB(width, height, depth) > SHARING_THRESHOLD_KB) {
                resultRef.set(true);
            }
            if(width == 48 && height == 48) {
                // 48x48 pixmaps are always candidates, regardless of their size
                resultRef.set(true);
            }
        }
        return resultRef.get();
	}
}
