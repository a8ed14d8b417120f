/*
 * Turns a core request's OpCode into the factory that builds its envelope by switching on the enum
 * constant's ordinal. Ordinals 1 through 119 and 127 each map to one envelope class's static
 * factory. Ordinal 0, ordinals 120 to 126 and anything higher return null, so a caller must check
 * the result before using it. Unlike the extension vectors, which select on the detail byte, this
 * one never reads detail. The whole mapping therefore depends on the declaration order of OpCode's
 * constants.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.AllocColorCellsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.AllocColorPlanesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.AllocColorRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.AllocNamedColorRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.AllowEventsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.BellRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ChangeActivePointerGrabRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ChangeGCRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ChangeHostsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ChangeKeyboardControlRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ChangeKeyboardMappingRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ChangePointerControlRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ChangePropertyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ChangeSaveSetRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ChangeWindowAttributesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.CirculateWindowRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ClearAreaRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.CloseFontRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ConfigureWindowRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ConvertSelectionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.CopyAreaRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.CopyColormapAndFreeRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.CopyGCRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.CopyPlaneRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.CreateColormapRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.CreateCursorRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.CreateGCRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.CreateGlyphCursorRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.CreatePixmapRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.CreateWindowRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.DeletePropertyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.DestroySubwindowsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.DestroyWindowRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.FillPolyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ForceScreenSaverRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.FreeColormapRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.FreeColorsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.FreeCursorRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.FreeGCRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.FreePixmapRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GetAtomNameRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GetFontPathRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GetGeometryRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GetImageRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GetInputFocusRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GetKeyboardControlRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GetKeyboardMappingRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GetModifierMappingRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GetMotionEventsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GetPointerControlRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GetPointerMappingRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GetPropertyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GetScreenSaverRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GetSelectionOwnerRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GetWindowAttributesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GrabButtonRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GrabKeyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GrabKeyboardRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GrabPointerRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.GrabServerRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ImageText16RequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ImageText8RequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.InstallColormapRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.InternAtomRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.KillClientRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ListExtensionsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ListFontsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ListFontsWithInfoRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ListHostsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ListInstalledColormapsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ListPropertiesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.LookupColorRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.MapSubwindowsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.MapWindowRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.NoOperationRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.OpenFontRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.PolyArcRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.PolyFillArcRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.PolyFillRectangleRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.PolyLineRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.PolyPointRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.PolyRectangleRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.PolySegmentRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.PolyText16RequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.PolyText8RequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.PutImageRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.QueryBestSizeRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.QueryColorsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.QueryExtensionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.QueryFontRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.QueryKeymapRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.QueryPointerRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.QueryTextExtentsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.QueryTreeRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.RecolorCursorRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ReparentWindowRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.RotatePropertiesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.SendEventRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.SetAccessControlRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.SetClipRectanglesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.SetCloseDownModeRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.SetDashesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.SetFontPathRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.SetInputFocusRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.SetModifierMappingRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.SetPointerMappingRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.SetScreenSaverRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.SetSelectionOwnerRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.StoreColorsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.StoreNamedColorRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.TranslateCoordinatesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.UngrabButtonRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.UngrabKeyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.UngrabKeyboardRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.UngrabPointerRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.UngrabServerRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.UninstallColormapRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.UnmapSubwindowsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.UnmapWindowRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.WarpPointerRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Core Request Request Vector
 */
public final class CoreRequestVector implements IRequestVector {
	/**
	 * The class has no fields, so this single shared instance is all callers need; each lookup
	 * reads an envelope class's static factory field rather than building a new object.
	 */
	public static final CoreRequestVector instance = new CoreRequestVector();

	/**
	 * Only opcode.ordinal() decides the result, so a null opcode throws NullPointerException
	 * before any case is tried, and detail may hold any value. Adding, removing or reordering
	 * OpCode constants shifts every later ordinal and silently remaps requests, so the enum order
	 * and these case labels must change together.
	 */
	@Override
	public IRequestFactory getFactory(OpCode opcode, byte detail) {
		// OpCode ordinals follow the core protocol request numbers
		switch (opcode.ordinal()) {
			// Ordinals 1 to 15 run through the window envelopes in order with no gaps,
			// CreateWindow first and QueryTree last. Ordinal 0 has no case and falls to the
			// default null, so the first mapped request number is 1.
			case 1: return CreateWindowRequestEnvelope.factory;
			case 2: return ChangeWindowAttributesRequestEnvelope.factory;
			case 3: return GetWindowAttributesRequestEnvelope.factory;
			case 4: return DestroyWindowRequestEnvelope.factory;
			case 5: return DestroySubwindowsRequestEnvelope.factory;
			case 6: return ChangeSaveSetRequestEnvelope.factory;
			case 7: return ReparentWindowRequestEnvelope.factory;
			case 8: return MapWindowRequestEnvelope.factory;
			case 9: return MapSubwindowsRequestEnvelope.factory;
			case 10: return UnmapWindowRequestEnvelope.factory;
			case 11: return UnmapSubwindowsRequestEnvelope.factory;
			case 12: return ConfigureWindowRequestEnvelope.factory;
			case 13: return CirculateWindowRequestEnvelope.factory;
			case 14: return GetGeometryRequestEnvelope.factory;
			case 15: return QueryTreeRequestEnvelope.factory;
			// Ordinals 16 and 17 pair InternAtom with GetAtomName, and 18 to 21 are the four
			// property envelopes. An OpCode whose ordinal is 20, for instance, yields
			// GetPropertyRequestEnvelope.factory whatever detail byte is passed alongside it.
			case 16: return InternAtomRequestEnvelope.factory;
			case 17: return GetAtomNameRequestEnvelope.factory;
			case 18: return ChangePropertyRequestEnvelope.factory;
			case 19: return DeletePropertyRequestEnvelope.factory;
			case 20: return GetPropertyRequestEnvelope.factory;
			case 21: return ListPropertiesRequestEnvelope.factory;
			// Ordinals 22 to 24 are the selection envelopes and 25 is SendEvent. Because the
			// switch uses ordinals rather than constant names, inserting a new OpCode constant
			// earlier in the enum would move ConvertSelection's constant to ordinal 25 and hand it
			// the SendEvent factory.
			case 22: return SetSelectionOwnerRequestEnvelope.factory;
			case 23: return GetSelectionOwnerRequestEnvelope.factory;
			case 24: return ConvertSelectionRequestEnvelope.factory;
			case 25: return SendEventRequestEnvelope.factory;
			// From 26 to 37, each grab envelope is immediately followed by its ungrab: 26/27
			// pointer, 28/29 button, 31/32 keyboard, 33/34 key and 36/37 server.
			// ChangeActivePointerGrab at 30 and AllowEvents at 35 sit between the pairs.
			case 26: return GrabPointerRequestEnvelope.factory;
			case 27: return UngrabPointerRequestEnvelope.factory;
			case 28: return GrabButtonRequestEnvelope.factory;
			case 29: return UngrabButtonRequestEnvelope.factory;
			case 30: return ChangeActivePointerGrabRequestEnvelope.factory;
			case 31: return GrabKeyboardRequestEnvelope.factory;
			case 32: return UngrabKeyboardRequestEnvelope.factory;
			case 33: return GrabKeyRequestEnvelope.factory;
			case 34: return UngrabKeyRequestEnvelope.factory;
			case 35: return AllowEventsRequestEnvelope.factory;
			case 36: return GrabServerRequestEnvelope.factory;
			case 37: return UngrabServerRequestEnvelope.factory;
			// QueryPointer at 38 through QueryKeymap at 44 form one contiguous run, with
			// SetInputFocus and GetInputFocus adjacent at 42 and 43; ordinal 41, for example,
			// returns WarpPointerRequestEnvelope.factory.
			case 38: return QueryPointerRequestEnvelope.factory;
			case 39: return GetMotionEventsRequestEnvelope.factory;
			case 40: return TranslateCoordinatesRequestEnvelope.factory;
			case 41: return WarpPointerRequestEnvelope.factory;
			case 42: return SetInputFocusRequestEnvelope.factory;
			case 43: return GetInputFocusRequestEnvelope.factory;
			case 44: return QueryKeymapRequestEnvelope.factory;
			// Ordinals 45 to 52 are the eight font envelopes, OpenFont through GetFontPath, with
			// the set/get font path pair at 51 and 52 closing the block.
			case 45: return OpenFontRequestEnvelope.factory;
			case 46: return CloseFontRequestEnvelope.factory;
			case 47: return QueryFontRequestEnvelope.factory;
			case 48: return QueryTextExtentsRequestEnvelope.factory;
			case 49: return ListFontsRequestEnvelope.factory;
			case 50: return ListFontsWithInfoRequestEnvelope.factory;
			case 51: return SetFontPathRequestEnvelope.factory;
			case 52: return GetFontPathRequestEnvelope.factory;
			// Ordinals 53 and 54 pair CreatePixmap with FreePixmap, and 55 to 60 are the six GC
			// envelopes, CreateGC first and FreeGC last. In both blocks the create ordinal comes
			// before the free ordinal.
			case 53: return CreatePixmapRequestEnvelope.factory;
			case 54: return FreePixmapRequestEnvelope.factory;
			case 55: return CreateGCRequestEnvelope.factory;
			case 56: return ChangeGCRequestEnvelope.factory;
			case 57: return CopyGCRequestEnvelope.factory;
			case 58: return SetDashesRequestEnvelope.factory;
			case 59: return SetClipRectanglesRequestEnvelope.factory;
			case 60: return FreeGCRequestEnvelope.factory;
			// Ordinals 61 to 71 are ClearArea, the two copy envelopes and eight drawing envelopes
			// from PolyPoint to PolyFillArc. FillPoly at 69 sits between PolyArc and
			// PolyFillRectangle, so the Poly-prefixed names are not contiguous.
			case 61: return ClearAreaRequestEnvelope.factory;
			case 62: return CopyAreaRequestEnvelope.factory;
			case 63: return CopyPlaneRequestEnvelope.factory;
			case 64: return PolyPointRequestEnvelope.factory;
			case 65: return PolyLineRequestEnvelope.factory;
			case 66: return PolySegmentRequestEnvelope.factory;
			case 67: return PolyRectangleRequestEnvelope.factory;
			case 68: return PolyArcRequestEnvelope.factory;
			case 69: return FillPolyRequestEnvelope.factory;
			case 70: return PolyFillRectangleRequestEnvelope.factory;
			case 71: return PolyFillArcRequestEnvelope.factory;
			// Ordinals 72 and 73 are PutImage and GetImage, and 74 to 77 are the text envelopes in
			// 8-bit and 16-bit pairs, PolyText8/16 then ImageText8/16; ordinal 76, for example,
			// selects ImageText8RequestEnvelope.factory.
			case 72: return PutImageRequestEnvelope.factory;
			case 73: return GetImageRequestEnvelope.factory;
			case 74: return PolyText8RequestEnvelope.factory;
			case 75: return PolyText16RequestEnvelope.factory;
			case 76: return ImageText8RequestEnvelope.factory;
			case 77: return ImageText16RequestEnvelope.factory;
			// Ordinals 78 to 92 are fifteen colormap and color envelopes, CreateColormap through
			// LookupColor. The four Alloc envelopes occupy 84 to 87, and FreeColors follows them
			// at 88.
			case 78: return CreateColormapRequestEnvelope.factory;
			case 79: return FreeColormapRequestEnvelope.factory;
			case 80: return CopyColormapAndFreeRequestEnvelope.factory;
			case 81: return InstallColormapRequestEnvelope.factory;
			case 82: return UninstallColormapRequestEnvelope.factory;
			case 83: return ListInstalledColormapsRequestEnvelope.factory;
			case 84: return AllocColorRequestEnvelope.factory;
			case 85: return AllocNamedColorRequestEnvelope.factory;
			case 86: return AllocColorCellsRequestEnvelope.factory;
			case 87: return AllocColorPlanesRequestEnvelope.factory;
			case 88: return FreeColorsRequestEnvelope.factory;
			case 89: return StoreColorsRequestEnvelope.factory;
			case 90: return StoreNamedColorRequestEnvelope.factory;
			case 91: return QueryColorsRequestEnvelope.factory;
			case 92: return LookupColorRequestEnvelope.factory;
			// Ordinals 93 to 96 are the cursor envelopes and 97 is QueryBestSize. Right after
			// them, 98 and 99 hold QueryExtension and ListExtensions, so an OpCode with ordinal 98
			// returns QueryExtensionRequestEnvelope.factory.
			case 93: return CreateCursorRequestEnvelope.factory;
			case 94: return CreateGlyphCursorRequestEnvelope.factory;
			case 95: return FreeCursorRequestEnvelope.factory;
			case 96: return RecolorCursorRequestEnvelope.factory;
			case 97: return QueryBestSizeRequestEnvelope.factory;
			case 98: return QueryExtensionRequestEnvelope.factory;
			case 99: return ListExtensionsRequestEnvelope.factory;
			// Ordinals 100 to 106 are the keyboard and pointer mapping and control envelopes. Each
			// change request is directly followed by its get counterpart (100/101, 102/103,
			// 105/106), with Bell alone at 104.
			case 100: return ChangeKeyboardMappingRequestEnvelope.factory;
			case 101: return GetKeyboardMappingRequestEnvelope.factory;
			case 102: return ChangeKeyboardControlRequestEnvelope.factory;
			case 103: return GetKeyboardControlRequestEnvelope.factory;
			case 104: return BellRequestEnvelope.factory;
			case 105: return ChangePointerControlRequestEnvelope.factory;
			case 106: return GetPointerControlRequestEnvelope.factory;
			// Ordinals 107 to 115 hold nine envelopes: the screen saver set/get pair at 107/108,
			// ChangeHosts and ListHosts at 109/110, then SetAccessControl, SetCloseDownMode,
			// KillClient and RotateProperties. ForceScreenSaver at 115 sits apart from the other
			// screen saver pair.
			case 107: return SetScreenSaverRequestEnvelope.factory;
			case 108: return GetScreenSaverRequestEnvelope.factory;
			case 109: return ChangeHostsRequestEnvelope.factory;
			case 110: return ListHostsRequestEnvelope.factory;
			case 111: return SetAccessControlRequestEnvelope.factory;
			case 112: return SetCloseDownModeRequestEnvelope.factory;
			case 113: return KillClientRequestEnvelope.factory;
			case 114: return RotatePropertiesRequestEnvelope.factory;
			case 115: return ForceScreenSaverRequestEnvelope.factory;
			// Ordinals 116 to 119 are two set/get pairs, pointer mapping then modifier mapping,
			// each set ordinal one below its get. Ordinal 119 is the last mapped value before the
			// unmatched range 120 to 126.
			case 116: return SetPointerMappingRequestEnvelope.factory;
			case 117: return GetPointerMappingRequestEnvelope.factory;
			case 118: return SetModifierMappingRequestEnvelope.factory;
			case 119: return GetModifierMappingRequestEnvelope.factory;
			// NoOperation is reached only through ordinal 127. For this case to be reachable,
			// OpCode must declare at least 128 constants, including ones at the unmatched ordinals
			// 120 to 126.
			case 127: return NoOperationRequestEnvelope.factory;
			// Ordinal 0, ordinals 120 to 126 and any ordinal above 127 land here, and the null
			// result leaves it to the caller to decide how to handle an unmapped request.
			default: return null;
		}
	}
}
