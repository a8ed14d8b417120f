/*
 * Resolves the reply factory for a core X protocol request by switching on the ordinal of its
 * major opcode; the minor opcode is never read. Each case returns a static factory field of the
 * matching reply envelope class, so a lookup allocates nothing and reads no shared mutable state.
 * Any ordinal without a case returns null, so callers must handle a null result.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.AllocColorCellsReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.AllocColorPlanesReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.AllocColorReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.AllocNamedColorReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.GetAtomNameReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.GetFontPathReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.GetGeometryReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.GetImageReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.GetInputFocusReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.GetKeyboardControlReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.GetKeyboardMappingReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.GetModifierMappingReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.GetMotionEventsReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.GetPointerControlReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.GetPointerMappingReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.GetPropertyReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.GetScreenSaverReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.GetSelectionOwnerReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.GetWindowAttributesReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.GrabKeyboardReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.GrabPointerReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.InternAtomReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.ListExtensionsReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.ListFontsReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.ListFontsWithInfoReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.ListHostsReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.ListInstalledColormapsReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.ListPropertiesReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.LookupColorReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.QueryBestSizeReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.QueryColorsReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.QueryExtensionReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.QueryFontReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.QueryKeymapReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.QueryPointerReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.QueryTextExtentsReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.QueryTreeReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.SetModifierMappingReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.SetPointerMappingReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.TranslateCoordinatesReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Holds no fields apart from the shared instance, so the result of getFactory depends only on its
 * argument.
 */
public final class CoreReplyVector implements IReplyVector
{
    /**
     * Single shared instance of this stateless vector.
     */
    public static final CoreReplyVector instance = new CoreReplyVector();

    /**
     * majorOpCode must not be null. ordinal() is called on it with no guard, so a null throws
     * NullPointerException rather than returning null, unlike the extension vectors, which guard a
     * null minor opcode.
     */
    @Override
    public IReplyFactory    getFactory(final OpCode    majorOpCode,
                                       final Enum      minorOpCode)
    {
        // the ordinal of a core OpCode is the X protocol request number
        switch (majorOpCode.ordinal())
        {
            // Cases start at 3, so ordinals 0, 1 and 2 have no case and return null.
            case 3   :
                return GetWindowAttributesReplyEnvelope.factory;

            // Cases are sparse and in ascending order. Ordinals 14 through 17 run consecutively,
            // while 18 and 19 fall to the default.
            case 14  :
                return GetGeometryReplyEnvelope.factory;

            case 15  :
                return QueryTreeReplyEnvelope.factory;

            case 16  :
                return InternAtomReplyEnvelope.factory;

            case 17  :
                return GetAtomNameReplyEnvelope.factory;

            // Ordinals 20 and 21 are adjacent; 22 has no case.
            case 20  :
                return GetPropertyReplyEnvelope.factory;

            case 21  :
                return ListPropertiesReplyEnvelope.factory;

            case 23  :
                return GetSelectionOwnerReplyEnvelope.factory;

            // Ordinals 26 and 31 select the two grab reply factories; 27 to 30 return null.
            case 26  :
                return GrabPointerReplyEnvelope.factory;

            case 31  :
                return GrabKeyboardReplyEnvelope.factory;

            // Ordinals 38 through 40 are consecutive cases, followed by a gap at 41 and 42.
            case 38  :
                return QueryPointerReplyEnvelope.factory;

            case 39  :
                return GetMotionEventsReplyEnvelope.factory;

            case 40  :
                return TranslateCoordinatesReplyEnvelope.factory;

            // Ordinals 43 and 44 are consecutive; 45 and 46 return null.
            case 43  :
                return GetInputFocusReplyEnvelope.factory;

            case 44  :
                return QueryKeymapReplyEnvelope.factory;

            // Ordinals 47 to 50 handle the font query and font listing replies; 51 returns null
            // before 52.
            case 47  :
                return QueryFontReplyEnvelope.factory;

            case 48  :
                return QueryTextExtentsReplyEnvelope.factory;

            case 49  :
                return ListFontsReplyEnvelope.factory;

            case 50  :
                return ListFontsWithInfoReplyEnvelope.factory;

            case 52  :
                return GetFontPathReplyEnvelope.factory;

            // Ordinal 73 is the only case between 53 and 82, so a lookup of 72, for example,
            // returns null.
            case 73  :
                return GetImageReplyEnvelope.factory;

            case 83  :
                return ListInstalledColormapsReplyEnvelope.factory;

            // Ordinals 83 through 87 form one run: installed colormaps first, then the four color
            // allocation replies.
            case 84  :
                return AllocColorReplyEnvelope.factory;

            case 85  :
                return AllocNamedColorReplyEnvelope.factory;

            case 86  :
                return AllocColorCellsReplyEnvelope.factory;

            case 87  :
                return AllocColorPlanesReplyEnvelope.factory;

            // Ordinals 88 to 90 return null; 91 and 92 resume with the color queries.
            case 91  :
                return QueryColorsReplyEnvelope.factory;

            case 92  :
                return LookupColorReplyEnvelope.factory;

            // Ordinals 97 to 99 are consecutive; 93 to 96 and 100 have no case.
            case 97  :
                return QueryBestSizeReplyEnvelope.factory;

            case 98  :
                return QueryExtensionReplyEnvelope.factory;

            case 99  :
                return ListExtensionsReplyEnvelope.factory;

            // Above 99, only 101, 103, 106, 108, 110 and 116 to 119 are handled, so 102, for
            // example, returns null.
            case 101 :
                return GetKeyboardMappingReplyEnvelope.factory;

            case 103 :
                return GetKeyboardControlReplyEnvelope.factory;

            case 106 :
                return GetPointerControlReplyEnvelope.factory;

            case 108 :
                return GetScreenSaverReplyEnvelope.factory;

            case 110 :
                return ListHostsReplyEnvelope.factory;

            // Ordinals 116 to 119 alternate between set and get mapping replies, pointer first and
            // then modifier.
            case 116 :
                return SetPointerMappingReplyEnvelope.factory;

            case 117 :
                return GetPointerMappingReplyEnvelope.factory;

            case 118 :
                return SetModifierMappingReplyEnvelope.factory;

            case 119 :
                return GetModifierMappingReplyEnvelope.factory;

            // Any other ordinal, including every value above 119, yields null.
            default  :
                return null;
        }
    }
}
