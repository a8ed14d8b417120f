package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLXSwapIntervalEXTData;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_BindTexImageEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_ReleaseTexImageEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawLISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawVendorOpCode;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXVendorOpCode;

/**
 * Builds one GLX VendorPrivate request. Each setter stores its payload and replaces the vendor op
 * code, so the last setter called decides which op is sent. Payloads from earlier setter calls are
 * not cleared and are passed to the request as well.
 */
public class GLXVendorPrivateBuilder extends BuilderBase
{
    /**
     * The GLX context tag sent with the VendorPrivate request.
     */
    private final int glxTag;
    /**
     * Stays 0 if send() is called before any setter. All object payloads are then null.
     */
    private int vendorPrivateOpCode;

    private RawGLX_BindTexImageEXT bindTexImageEXT;
    private RawGLX_ReleaseTexImageEXT releaseTexImageEXT;
    private RawGLXSwapIntervalEXTData swapInterval;
    /**
     * This is a primitive, so it is always passed to the request, as 0 unless swapIntervalSGI(int)
     * was called.
     */
    private int swapIntervalSGI;

    /**
     * Creates a builder for a VendorPrivate request.
     *
     * @param client the remote client to associate this request with
     * @param glxTag the GLX context tag
     */
    public GLXVendorPrivateBuilder(XServerClient client, int glxTag)
    {
        super(client);

        this.glxTag = glxTag;
    }

    public GLXVendorPrivateBuilder swapInterval(int glxDrawableID, int interval)
    {
        this.vendorPrivateOpCode = GLXVendorOpCode.SwapIntervalEXT.vendorCode;
        this.swapInterval = new RawGLXSwapIntervalEXTData(new RawGLX_DRAWABLE(glxDrawableID), interval);

        return this;
    }

    public GLXVendorPrivateBuilder swapIntervalSGI(int interval)
    {
        this.vendorPrivateOpCode = GLXVendorOpCode.SwapIntervalSGI.vendorCode;
        this.swapIntervalSGI = interval;

        return this;
    }

    /**
     * Sets up a BindTexImageEXT vendor request that binds a drawable's buffer as a texture.
     *
     * @param glXDrawID - Specifies the GLX drawable.
     * @param buffer    - Specifies the buffer to bind.
     * @param attribs   - The attribute values sent with the request.
     * @return GLXVendorPrivateBuilder with updated command parameters.
     */
    public GLXVendorPrivateBuilder bindTexImage(int glXDrawID, int buffer, int[] attribs)
    {
        this.vendorPrivateOpCode = GLXVendorOpCode.BindTexImageEXT.vendorCode;

        // attribs must not be null. Its array length is passed as the list's count.
        RawLISTofATTRIBUTE_PAIR attributes = new RawLISTofATTRIBUTE_PAIR(attribs.length, attribs);
        this.bindTexImageEXT = new RawGLX_BindTexImageEXT(new RawGLX_DRAWABLE(glXDrawID), buffer, attributes);

        return this;
    }

    /**
     * Sets up a ReleaseTexImageEXT vendor request that releases a drawable's buffer bound as a texture.
     *
     * @param glXDrawID - Specifies a GLX drawable.
     * @param buffer    - Specifies an OpenGL buffer.
     * @return GLXVendorPrivateBuilder with updated command parameters.
     */
    public GLXVendorPrivateBuilder releaseTexImage(int glXDrawID, int buffer)
    {
        this.vendorPrivateOpCode = GLXVendorOpCode.ReleaseTexImageEXT.vendorCode;

        this.releaseTexImageEXT = new RawGLX_ReleaseTexImageEXT(new RawGLX_DRAWABLE(glXDrawID), buffer);

        return this;
    }

    public void send()
    {
        // The request takes a fixed argument position for every vendor op. The positions this
        // builder never fills are passed as null.
        RawVendorOpCode vendorCode = new RawVendorOpCode(this.vendorPrivateOpCode);

        RawRequest request = new RawGLXVendorPrivateRequest(
                this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                vendorCode,
                this.glxTag,
                null,
                null,
                this.swapInterval,
                null,
                null,
                this.bindTexImageEXT,
                this.releaseTexImageEXT,
                null,
                null,
                this.swapIntervalSGI,
                null,
                null
        );

        this.client.sendRequest(request);
    }
}
