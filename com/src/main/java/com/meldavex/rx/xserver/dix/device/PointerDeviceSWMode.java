/*
 * Pointer device that adds no fields or overrides, so all its behaviour, grab handling included,
 * is inherited unchanged from PointerDevice.
 */
package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.xserver.dix.Sprite;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;

import org.jetbrains.annotations.NotNull;

public class PointerDeviceSWMode extends PointerDevice
{
	public PointerDeviceSWMode(boolean autoStart, TimeStamp currentTime, Sprite serverSprite, @NotNull InputInfo inputInfo)
	{
		// Every argument passes straight to PointerDevice; this subclass keeps no state of its
		// own.
		super(autoStart, currentTime, serverSprite, inputInfo);
	}
}
