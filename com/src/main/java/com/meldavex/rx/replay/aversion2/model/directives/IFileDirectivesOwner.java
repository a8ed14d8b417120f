/*
 * Supplies directive commands with live snapshots by XID, the mapping from recorded XIDs to
 * playback XIDs, and the location for artifact output.
 */
package com.meldavex.rx.replay.aversion2.model.directives;

import com.meldavex.rx.replay.aversion2.xwd.X11WDFile;

import java.io.IOException;

public interface IFileDirectivesOwner
	{
	X11WDFile getSnapshot(int xwdId);

	int translateToPlaybackXID(int xid);

	String getArtifactDir() throws IOException;
	}
