/*
 * Wraps a framebuffer-config id taken from a raw request and resolves it to a GLXFBConfig. The raw
 * id goes to Base29BitData and is also kept as a typed FBConfigID. validate looks the id up
 * server-wide by the FBConfig resource type and raises GLXBadFBConfig, carrying the id, when
 * nothing matches.
 */
package com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawFBCONFIG;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.structures.FBConfigID;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXFBConfig;
import com.meldavex.rx.xserver.protocol.datatypes.Base29BitData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FBCONFIG extends Base29BitData
{
    public final @NotNull FBConfigID xid;

    public FBCONFIG(Request request, @NotNull RawFBCONFIG raw) {
        super(request, raw.xid);
        xid = new FBConfigID(raw.xid);
    }

    /**
     * Searches the server's resources by the rtFBConfig type rather than the requesting client's
     * own table, and casts the hit directly with no proxy unwrapping.
     */
    private @Nullable GLXFBConfig lookupFBConfig(@NotNull XID xid) {
        XServer xServer = request.getClient().getXserver();
        ResourceTypeManager rtm = xServer.getGlobals().getResourceTypeManager();

        return (GLXFBConfig)ResourceUtil.lookupIDByType(xServer, xid, rtm.rtFBConfig);
    }

    public @NotNull GLXFBConfig validate() throws ErrorException {
        final GLXFBConfig cfg = lookupFBConfig(xid);
        if (cfg == null)
            throw new ErrorException("FBConfig is illegal",
                ErrorCode.GLXBadFBConfig, xid.value());

        return cfg;
    }

}
