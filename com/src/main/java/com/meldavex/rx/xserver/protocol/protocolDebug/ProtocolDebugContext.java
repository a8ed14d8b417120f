/*
 * Mutable state passed to protocol debug builders, with every field public and read or written
 * directly. Defaults are verbose output on and indent 0. Image formats come from
 * ServerImageFormats.instance and the atom table from XServerAtomFactory.create(). The minimum key
 * code starts at -1, and the remaining image, data and client fields start at zero or null.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug;

import com.meldavex.rx.replay.aversion2.tracefile.clientrange.IClientRange;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetKeyboardMappingReply;
import com.meldavex.rx.xserver.dix.IAtomTable;
import com.meldavex.rx.xserver.dix.XServerAtomFactory;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import org.jetbrains.annotations.Nullable;

public class ProtocolDebugContext
{
    public long packetOffset;
    public int indent = 0;
    public boolean verbose = true;

    @Nullable
    public IImageFormats imageFormats = ServerImageFormats.instance;

    public IAtomTable atomFactory = XServerAtomFactory.create();

    public int getImageFormat = 0;
    public int getImageWidth = 0;
    public int getImageHeight = 0;
    @Nullable public byte[] byteData = null;
    public int clientIndex;
    @Nullable public IClientRange clientRange;

    @Nullable public IClientRange dataClientRange;
    @Nullable public RawGetKeyboardMappingReply keyboardMap;
    public int minKeyCode = -1;

    @Nullable public RawATOM propertyName;
}
