/*
 * Fetches the framebuffer configurations of screen 0 and offers static helpers to read them.
 * send() returns the synchronous reply. getFBForIndex slices out one configuration's pairs, and
 * the other helpers search such a slice, yielding 0 for an absent attribute.
 */
package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_AttributePair;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetFBConfigsReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXGetFBConfigsRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GLXGetFBConfigsBuilder extends BuilderBase{

    private int screenNbr;

    public GLXGetFBConfigsBuilder(XServerClient client)
    {
        super(client);
        screenNbr = 0;
    }


    public RawGLXGetFBConfigsReply send()
    {
        RawGLXGetFBConfigsRequest req = new RawGLXGetFBConfigsRequest(client.getClientIndex(), client.getNextSequenceNumber(), screenNbr);

        RawGLXGetFBConfigsReply reply = (RawGLXGetFBConfigsReply)client.sendSynchronousRequest(req);
        client.deleteResponse(reply);
        return reply;
    }
    

    /**
     * The reply holds one flat array with numProperties pairs per configuration. With
     * numProperties 20 and fbIndex 2, the slice is pairs 40 to 59, copied into a new list. An
     * index past the last configuration makes subList throw.
     */
    public static List<RawGL_AttributePair> getFBForIndex(RawGLXGetFBConfigsReply traceFBs, int fbIndex)
    {
        List<RawGL_AttributePair> result = new ArrayList<RawGL_AttributePair>();
        int attIndexStart = fbIndex * traceFBs.numProperties;
        int attIndexLimit = attIndexStart + traceFBs.numProperties;
        result.addAll(Arrays.asList(traceFBs.frameBufferAttributesPairs).subList(attIndexStart, attIndexLimit));
        return result;
    }


    public static int getXID(List<RawGL_AttributePair> fbPairs)
    {
        // GLX_FBCONFIG_ID
        return getAttributeValue(fbPairs, 32787);
    }

    public static int getVisualID(List<RawGL_AttributePair> fbPairs)
    {
        // GLX_VISUAL_ID
        return getAttributeValue(fbPairs, 32779);
    }


    public static boolean isPbufferCompatible(List<RawGL_AttributePair> fbPairs)
    {
        // GLX_DRAWABLE_TYPE, checked for GLX_PBUFFER_BIT
        int value = getAttributeValue(fbPairs, 32784);
        // A missing attribute reads as 0, so the result is false.
        return (value & 4) != 0;
    }

    private static int getAttributeValue(List<RawGL_AttributePair> fbPairs, int nameID)
    {
        RawGL_AttributePair pair = findByName(fbPairs, nameID);
        return (pair == null) ? 0 : pair.value;
    }

    /**
     * Linear search where the first matching name wins, so later duplicates are ignored. It
     * returns null when nothing matches.
     */
    private static RawGL_AttributePair findByName(List<RawGL_AttributePair> attribs, int attribName)
    {
        for(RawGL_AttributePair attrib : attribs)
            if(attrib.name == attribName)
                return attrib;
        return null;
    }
}
