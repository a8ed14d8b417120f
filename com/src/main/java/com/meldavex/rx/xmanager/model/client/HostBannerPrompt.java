/*
 * User prompt carrying a host, a user and a banner message as read-only values, answered with OK
 * or Cancel.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;

public class HostBannerPrompt extends UserPrompt {

	/**
	 * These keys name the three fields for bindings; no change events are fired, since the fields
	 * are final.
	 */
	public static final Property<HostBannerPrompt,String> HOST = Property.get(HostBannerPrompt.class, String.class, "host");
	public static final Property<HostBannerPrompt,String> USER = Property.get(HostBannerPrompt.class, String.class, "user");
	public static final Property<HostBannerPrompt,String> MESSAGE = Property.get(HostBannerPrompt.class, String.class, "message");

	private final String host;
	private final String user;
	private final String message;

	public HostBannerPrompt(String host, String user, String message) {
		// OK and CANCEL are the only results this prompt offers.
		super(new PromptResult[]{PromptResult.OK,PromptResult.CANCEL});
		this.host = host;
		this.user = user;
		this.message = message;
	}

	public final String getHost() {
		return host;
	}

	public final String getUser() {
		return user;
	}

	public final String getMessage() {
		return message;
	}
}
