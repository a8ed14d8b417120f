package com.meldavex.rx.xclients.protocol.request.glx;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXRenderMultipleRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.IRawGLRenderCmd;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Begin;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BindTexture;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Clear;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ClearColor;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color3fv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color4dv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Disable;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DrawBuffer;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Enable;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_End;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LoadIdentity;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MatrixMode;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Ortho;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PopMatrix;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PushMatrix;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord2fv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexParameteri;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex2fv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Viewport;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects GL render commands in call order and sends them all in one RenderMultiple request for
 * the context tag. Each command's length argument is its full size in bytes. That size includes a
 * 4-byte header of 2 bytes size and 2 bytes opcode, so a command with one int payload is 4 + 4 =
 * 8. The builder does not check pairing, such as begin before end or a vertex inside begin/end.
 * Commands go out exactly as added.
 */
public class GLXRenderMultipleBuilder extends BuilderBase
{
    /**
     * Fixed at construction, so every command collected here is rendered against this one context
     * tag.
     */
    private final int glxTag;
    private final List<IRawGLRenderCmd> commands;

    /**
     * Creates a builder that collects GL render commands for the given context tag.
     *
     * @param client the client to associate this request with
     * @param glxTag the GLX context tag
     */
    public GLXRenderMultipleBuilder(XServerClient client, int glxTag)
    {
        super(client);

        this.glxTag = glxTag;

        // Commands are never removed from this list, so it keeps growing across send() calls.
        this.commands = new ArrayList<IRawGLRenderCmd>();
    }

    /**
     * Sets the beginning of a grouping sequence of verticies.
     *
     * @param mode - This mode specifies the type of polygon that should be drawn.
     * @return GLXRenderMultipleBuilder with updated commands.
     */
    public GLXRenderMultipleBuilder begin(int mode)
    {
        // 8 bytes = 2(size)+2(opcode)+4(mode).
        IRawGLRenderCmd command = new RawGLrop_Begin(GLXRenderOpcode.X_GLrop_Begin, 8, mode);
        this.commands.add(command);

        // Returns this builder so calls can be chained before a single send().
        return this;
    }

    /**
     * Marks the end of a grouping sequence of vertices. Must follow a preceeding begin(int).
     *
     * @return GLXRenderMultipleBuilder with updated commands.
     */
    public GLXRenderMultipleBuilder end()
    {
        // 4 bytes is the header alone, because End carries no payload.
        IRawGLRenderCmd command = new RawGLrop_End(GLXRenderOpcode.X_GLrop_End, 4);
        this.commands.add(command);

        return this;
    }

    /**
     * Clears the buffers to preset values.
     *
     * @param mask - A value indicating which buffers to clear.
     * @return GLXRenderMultipleBuilder with updated commands.
     */
    public GLXRenderMultipleBuilder clear(int mask)
    {
        // 8 bytes = 2(size)+2(opcode)+4(mask).
        IRawGLRenderCmd command = new RawGLrop_Clear(GLXRenderOpcode.X_GLrop_Clear, 8, mask);
        this.commands.add(command);

        return this;
    }

    /**
     * Sends the commands added to this GLXRenderMultipleBuilder as a single render request.
     */
    public void send()
    {
        // The array is sized exactly to the list, so toArray fills this array in list order. An
        // empty builder yields an empty array and still sends a request with no commands.
        IRawGLRenderCmd[] glrCmds = new IRawGLRenderCmd[this.commands.size()];

        // Arguments are evaluated left to right, so the sequence number is taken only once per
        // send(). The list is not cleared afterwards, so a second send() repeats every earlier
        // command under a new sequence number.
        RawGLXRenderMultipleRequest request = new RawGLXRenderMultipleRequest(
                this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                this.glxTag,
                this.commands.toArray(glrCmds)
        );

        // There is no reply to this request.
        this.client.sendRequest(request);
    }

    /**
     * Specify which matrix is the current matrix.
     * <p>
     * valid modes: GLConstants.GL_TEXTURE, GL_PROJECTION, GL_MODELVIEW
     *
     * @param mode - GL constant which specifies the current matrix mode.
     * @return GLXRenderMultipleBuilder with updated commands.
     */
    public GLXRenderMultipleBuilder matrixMode(int mode)
    {
        // 8 bytes = 2(size)+2(opcode)+4(mode)
        IRawGLRenderCmd command = new RawGLrop_MatrixMode(GLXRenderOpcode.X_GLrop_MatrixMode, 8, new RawGLConstant(mode));
        this.commands.add(command);

        return this;
    }

    /**
     * Replaced the current matrix with the identity matrix.
     *
     * @return GLXRenderMultipleBuilder with updated commands.
     */
    public GLXRenderMultipleBuilder loadIdentity()
    {
        IRawGLRenderCmd command = new RawGLrop_LoadIdentity(GLXRenderOpcode.X_GLrop_LoadIdentity, 4);
        this.commands.add(command);

        return this;
    }

    /**
     * Multiplies the current matrix by an orthographic matrix.
     *
     * @param left   The coordinates for the left vertical clipping planes. All of the parameters describe the location of the left, right, bottom, and top clipping planes,
     *               plus the near and far clipping planes.
     * @param right  The coordinates for the right vertical clipping planes. @see left
     * @param bottom The coordinates for the bottom horizontal clipping planes.  @see left
     * @param top    The coordinates for the top horizontal clipping planes. @see left
     * @param zNear  The distances to the near depth clipping plane.
     * @param zFar   The distances to the far depth clipping plane.
     * @return GLXRenderMultipleBuilder with updated commands.
     */
    public GLXRenderMultipleBuilder ortho(double left, double right, double bottom, double top, double zNear, double zFar)
    {
        // 52 bytes = 2(size)+2(opcode)+6[8(double)]
        IRawGLRenderCmd command = new RawGLrop_Ortho(GLXRenderOpcode.X_GLrop_Ortho, 52, left, right, bottom, top, zNear, zFar);
        this.commands.add(command);

        return this;
    }

    /**
     * Disable server-side GL capabilities.
     *
     * @param capability the name of a capability to disable
     * @return GLXRenderMultipleBuilder with updated commands.
     */
    public GLXRenderMultipleBuilder disable(int capability)
    {
        // 8 bytes = 2(size)+2(opcode)+4(capability). The capability is wrapped as a GL constant,
        // as in matrixMode, drawBuffer and enable.
        IRawGLRenderCmd command = new RawGLrop_Disable(GLXRenderOpcode.X_GLrop_Disable, 8, new RawGLConstant(capability));
        this.commands.add(command);

        return this;
    }

    /**
     * Specifies a vertex in a grouping sequence of vertices. Must follow a preceeding begin(int).
     *
     * @param x - Specifies the x coordinate of the vertex.
     * @param y - Specifies the y coordinate of the vertex.
     * @return GLXRenderMultipleBuilder with updated commands.
     */
    public GLXRenderMultipleBuilder vertex2f(float x, float y)
    {
        // 12 bytes = 2(size)+2(opcode)+4(x)+4(y)
        final float[] floats = {x, y};
        // A new array is built on each call, so each command holds its own coordinates.
        IRawGLRenderCmd command = new RawGLrop_Vertex2fv(GLXRenderOpcode.X_GLrop_Vertex2fv, 12, floats);
        this.commands.add(command);

        return this;
    }

    /**
     * Set the current color.
     *
     * @param red   the new red value for the current color
     * @param green the new green value for the current color
     * @param blue  the new blue value for the current color
     * @return GLXRenderMultipleBuilder with updated commands.
     */
    public GLXRenderMultipleBuilder color3f(float red, float green, float blue)
    {
        // 16 bytes = 2(size)+2(opcode)+4(red)+4(green)+4(blue)
        final float[] floats = {red, green, blue};
        // 16 bytes = 4 header + 3 floats of 4 bytes each.
        IRawGLRenderCmd command = new RawGLrop_Color3fv(GLXRenderOpcode.X_GLrop_Color3fv, 16, floats);
        this.commands.add(command);

        return this;
    }

    public GLXRenderMultipleBuilder color4dTooBig(double red, double green, double blue, double alpha)
    {
        // The declared length of 38 bytes doesn't match 2(size)+2(opcode)+4[8(double)].
        final double[] doubles = {red, green, blue, alpha};
        IRawGLRenderCmd command = new RawGLrop_Color4dv(GLXRenderOpcode.X_GLrop_Color4dv, 38, doubles);
        this.commands.add(command);

        return this;
    }

    /**
     * Defines the viewport. <code>glViewport</code> specifies the affine transformation of x and y from normalized device coordinates to window coordinates. Let
     * (x<sub>nd</sub>, y<sub>nd</sub>) be normalized device coordinates. Then the window coordinates (x<sub>w</sub>, y<sub>w</sub>) are computed as follows:
     * <p>
     * <ul> <li>x<sub>w</sub>=( x<sub>nd</sub> + 1 ) (width/2) + x </li> <li>y<sub>w</sub>= ( y<sub>nd</sub> + 1 ) (height/2) + y </li> </ul>
     *
     * @param x the left coordinate of the viewport
     * @param y the bottom coordinate of the viewport
     * @param w the width of the viewport
     * @param h the height of the viewport
     * @return GLXRenderMultipleBuilder with updated commands.
     */
    public GLXRenderMultipleBuilder viewport(int x, int y, int w, int h)
    {
        // 20 bytes = 2(size)+2(opcode)+4(x)+4(y)+4(width)+4(height)
        IRawGLRenderCmd command = new RawGLrop_Viewport(GLXRenderOpcode.X_GLrop_Viewport, 20, x, y, w, h);
        this.commands.add(command);

        return this;
    }

    /**
     * Specify clear values for the colour buffers.
     *
     * @param red   the Red clear value.
     * @param green the Green clear value.
     * @param blue  the Blue clear value.
     * @param alpha the Alpha clear value.
     * @return GLXRenderMultipleBuilder with updated commands.
     */
    public GLXRenderMultipleBuilder clearColor(float red, float green, float blue, float alpha)
    {
        // 20 bytes = 2(size)+2(opcode)+4(red)+4(green)+4(blue)+4(alpha)
        IRawGLRenderCmd command = new RawGLrop_ClearColor(GLXRenderOpcode.X_GLrop_ClearColor, 20, red, green, blue, alpha);
        this.commands.add(command);

        return this;
    }

    /**
     * Pushes the current matrix stack down by one, duplicating the current matrix.
     *
     * @return GLXRenderMultipleBuilder with updated commands.
     */
    public GLXRenderMultipleBuilder pushMatrix()
    {
        // 4 bytes = 2(size)+2(opcode)
        IRawGLRenderCmd command = new RawGLrop_PushMatrix(GLXRenderOpcode.X_GLrop_PushMatrix, 4);
        this.commands.add(command);

        return this;
    }

    /**
     * Specify texture coordinates in 2 dimensions, s and t.
     *
     * @param s - Specified s texture coordinate.
     * @param t - Specified t texture coordinate.
     * @return GLXRenderMultipleBuilder with updated commands.
     */
    public GLXRenderMultipleBuilder texCoord2f(float s, float t)
    {
        // 12 bytes = 2(size)+2(opcode)+4(s)+4(t)
        final float[] floats = {s, t};
        // A new array is built on each call, so each command holds its own s and t.
        IRawGLRenderCmd command = new RawGLrop_TexCoord2fv(GLXRenderOpcode.X_GLrop_TexCoord2fv, 12, floats);
        this.commands.add(command);

        return this;
    }

    /**
     * Pops off a matrix stack.
     *
     * @return GLXRenderMultipleBuilder with updated commands.
     */
    public GLXRenderMultipleBuilder popMatrix()
    {
        // 4 bytes = 2(size)+2(opcode)
        IRawGLRenderCmd command = new RawGLrop_PopMatrix(GLXRenderOpcode.X_GLrop_PopMatrix, 4);
        this.commands.add(command);

        return this;
    }

    /**
     * Specify which color buffers are to be drawn into.
     * <p>
     * valid modes: GL_FRONT, GL_BACK, GL_FRONT_AND_BACK
     *
     * @param mode - A constant that specifies the color buffers to be drawn into.
     * @return GLXRenderMultipleBuilder with updated commands.
     */
    public GLXRenderMultipleBuilder drawBuffer(int mode)
    {
        // 8 bytes = 2(size)+2(opcode)+4(mode)
        IRawGLRenderCmd command = new RawGLrop_DrawBuffer(GLXRenderOpcode.X_GLrop_DrawBuffer, 8, new RawGLConstant(mode));
        this.commands.add(command);

        return this;
    }

    /**
     * Bind a named texture to a texturing target.
     *
     * @param target  - Specifies a GL_TEXTURE_* to which the texture is bound.
     * @param texture - The id of the texture object.
     * @return GLXRenderMultipleBuilder with updated commands.
     */
    public GLXRenderMultipleBuilder bindTexture(int target, int texture)
    {
        // 12 bytes = 2(size)+2(opcode)+4(target)+4(texture)
        IRawGLRenderCmd command = new RawGLrop_BindTexture(GLXRenderOpcode.X_GLrop_BindTexture, 12, new RawGLConstant(target), texture);
        // Only target is wrapped as a GL constant. The texture id is passed as a plain int.
        this.commands.add(command);

        return this;
    }

    /**
     * Set texture parameters.
     *
     * @param target - Specifies a GL_TEXTURE_* to which the texture is bound to.
     * @param pname  - Specifies a GL_* symbolic constant.
     * @param param  - specifies the value of pname
     * @return GLXRenderMultipleBuilder with updated commands.
     */
    public GLXRenderMultipleBuilder texParameteri(int target, int pname, int param)
    {
        // 16 bytes = 2(size)+2(opcode)+4(target)+4(pname)+4(param)
        IRawGLRenderCmd command =
                new RawGLrop_TexParameteri(GLXRenderOpcode.X_GLrop_TexParameteri, 16, new RawGLConstant(target), new RawGLConstant(pname), param);
        // target and pname are wrapped as GL constants, while param is passed as a plain int.
        this.commands.add(command);

        return this;
    }

    /**
     * Enable a GL capability.
     *
     * @param cap - Specifies a symbolic constant indicating a GL state.
     * @return GLXRenderMultipleBuilder with updated commands.
     */
    public GLXRenderMultipleBuilder enable(int cap)
    {
        // 8 bytes = 2(size)+2(opcode)+4(cap)
        IRawGLRenderCmd command = new RawGLrop_Enable(GLXRenderOpcode.X_GLrop_Enable, 8, new RawGLConstant(cap));
        this.commands.add(command);

        return this;
    }
}
