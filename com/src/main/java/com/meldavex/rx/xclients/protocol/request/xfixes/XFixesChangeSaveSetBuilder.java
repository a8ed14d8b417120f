/*
 * Builds an XFixes ChangeSaveSet request for one window. Mode, target and map start at defaults,
 * and the chained setters can override them before send posts the request without waiting for a
 * reply.
 */
package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesChangeSaveSetRequest;
import com.meldavex.rx.xserver.dix.client.SaveSetMode;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SaveSetMapType;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SaveSetTargetType;

public class XFixesChangeSaveSetBuilder extends BuilderBase
{
	private final RawWINDOW window;
	/**
	 * Mode, target and map are held as raw ints equal to the ordinal of an enum constant, so the
	 * setters accept any int and check none of them.
	 */
	private int mode;
	private int target;
	private int map;
	
	public XFixesChangeSaveSetBuilder(XServerClient client, int windowID)
	{
		super(client);
		window = new RawWINDOW(windowID);		
		// Defaults are the INSERT, Nearest and Map ordinals.
		mode = SaveSetMode.INSERT.ordinal();
		target = SaveSetTargetType.Nearest.ordinal();
		map = SaveSetMapType.Map.ordinal();
	}
	
	
	public XFixesChangeSaveSetBuilder setMode(int pMode)
	{
		this.mode = pMode;
		return this;
	}
	
	public XFixesChangeSaveSetBuilder setTarget(int pTarget)
	{
		this.target = pTarget;
		return this;
	}
	
	public XFixesChangeSaveSetBuilder setMap(int pMap)
	{
		this.map = pMap;
		return this;
	}

	public void send()
	{
		RawXFixesChangeSaveSetRequest request = new RawXFixesChangeSaveSetRequest(client.getClientIndex(), client.getNextSequenceNumber(), mode, target, map, window);
		client.sendRequest(request);
	}
}
