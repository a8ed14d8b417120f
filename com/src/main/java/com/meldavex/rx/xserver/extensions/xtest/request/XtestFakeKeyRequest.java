/*
 * Turns an Xtest fake key request into a pseudo key press or release on the root window of the
 * sprite's screen. The event runs as the server client while the keyboard temporarily uses the
 * XTEST native key handling. Key codes outside 8 to 255 are rejected before any event is built.
 */
package com.meldavex.rx.xserver.extensions.xtest.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.IPseudoRawInputEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawKeyPressEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawKeyReleaseEvent;
import com.meldavex.rx.xserver.clientconnector.request.xtest.RawXtestFakeInputRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyClass;
import com.meldavex.rx.xserver.dix.device.eventprocessor.INativeKeyHandling;
import com.meldavex.rx.xserver.dix.device.eventprocessor.NativeKeyHandlingXTEST;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XtestFakeEventType;

import org.jetbrains.annotations.NotNull;

/**
 * The request to process a fake key event
 */
public class XtestFakeKeyRequest extends ExtensionRequest<XTestOpCode, RawXtestFakeInputRequest>
{
	/**
	 * Swaps the key device's native key handling for the XTEST handler while runnable runs. The
	 * finally block restores the previous handler, so it comes back even when runnable throws.
	 */
	public static void runWithXTestKeyHandling(final @NotNull DeviceInt keyDevice, final @NotNull Runnable runnable) {
		final KeyClass keyc	= keyDevice.getKey();
		final INativeKeyHandling saveHandler= keyc.getNativeKeyHandling();
		try
		{
			keyc.setNativeKeyHandling(NativeKeyHandlingXTEST.instance);
			runnable.run();
		}
		finally
		{
			keyc.setNativeKeyHandling(saveHandler);
		}
	}
	public XtestFakeKeyRequest(final Client client, final @NotNull RawXtestFakeInputRequest rawRequest)
	{
		super(client, rawRequest);
	}

	@Override
	public void runRequest() throws ErrorException
	{
		validate();
		
		final Window root= client.getXserver().getSprite().getScreen().getRootWindow();

		final IPseudoRawInputEvent theEvent;

		// Any type other than KeyPress produces a release.
		if (raw.fakeEventType.getType()== XtestFakeEventType.KeyPress) {
			theEvent= new PseudoRawKeyPressEvent((short) raw.subDetail, (byte) 0, new RawWINDOW(root.getIDvalue()), -1163067392);
		}
		else {
			theEvent= new PseudoRawKeyReleaseEvent((short) raw.subDetail, (byte) 0, new RawWINDOW(root.getIDvalue()), -1163067392);
		}

		final FakeEventRunner runMe= new FakeEventRunner(theEvent, client.getXserver().getClientManager().getServerClient(), raw.delayTime.value);
		// The keyboard from the global input info is the device whose handling is swapped.
		runWithXTestKeyHandling(client.getXserver().getGlobals().getInputInfo().getKeyboard(), runMe);

	}

	private void validate() throws ErrorException
	{
		// Accepts 8 through 255 inclusive: 7 and 256 give BadValue with the offending code as the
		// value.
		if (raw.subDetail<8 || raw.subDetail>255)
				throw new ErrorException("Invalid key code", ErrorCode.BadValue, raw.subDetail);
	}
}
