/*
 * Holds an OK/Cancel prompt for tracing a session: an editable trace file name that fires property
 * changes, plus a remote-session flag, session name and host name fixed at construction. The
 * setters for the remote flag and session name have empty bodies, so those values and their
 * properties never change after the constructor.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;
import com.meldavex.rx.util.SkipPropertyCheck;

public class TraceSessionPrompt extends UserPrompt {
	public static final Property<TraceSessionPrompt, String> FILENAME =
        Property.get(TraceSessionPrompt.class, String.class, "filename");
    @SkipPropertyCheck(checkGetter = true, checkField = true, checkSetter = false)
	public static final Property<TraceSessionPrompt, Boolean> REMOTE_SESSION =
        Property.get(TraceSessionPrompt.class, Boolean.class, "remoteSession");
    @SkipPropertyCheck(checkGetter = true, checkField = true, checkSetter = false)
	public static final Property<TraceSessionPrompt, String> SESSION_NAME =
        Property.get(TraceSessionPrompt.class, String.class, "sessionName");

	private String filename;
	private final boolean remoteSession;
	private final String sessionName;
	private final String hostName;

	public TraceSessionPrompt(String filename, boolean remoteSession, String sessionName, String hostName) {
		super(new PromptResult[] { PromptResult.OK, PromptResult.CANCEL });
		this.filename = filename;
		this.remoteSession = remoteSession;
		this.sessionName = sessionName;
		this.hostName = hostName;
	}

	public final String getFilename() {
		return filename;
	}

	/**
	 * Fires FILENAME with old and new values only when they differ by equals, so a redundant set
	 * notifies no one.
	 */
	public final void setFilename(String filename) {
		if (!equals(this.filename, filename)) {
			String temp = this.filename;
			this.filename = filename;
			firePropertyChange(FILENAME, temp, this.filename);
		}
	}

    public final boolean isRemoteSession() {
    	return remoteSession;
    }

    /**
     * Empty body: the constructor's value is kept and no change event fires.
     */
    public final void setRemoteSession(boolean remoteSession) {
    }

    public final String getSessionName() {
    	return sessionName;
    }

    /**
     * Empty body: sessionName keeps its constructor value and listeners see no change.
     */
    public final void setSessionName(String sessionName) {
    }

    /**
     * hostName has no Property constant and no setter, so it is read only through this getter.
     */
    public final String getHostName() {
	    return hostName;
    }
}
