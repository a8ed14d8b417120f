/*
 * Keeps the X server's extension objects, one nullable field per extension, and ties each one to
 * the owning server. The base class is built from the server's settings and the shared server
 * extension map. The protected init hooks store the instance they are given, and most of them also
 * call its init with the server. The getters then return those instances, asserting non-null for
 * most of them. Equality and hashing combine the base class state with all eleven extension fields
 * and leave out the server.
 */
package com.meldavex.rx.xserver.managers;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.ServerExtensionMap;
import com.meldavex.rx.xserver.extensions.composite.CompositeExtension;
import com.meldavex.rx.xserver.extensions.randr.RandRExtension;
import com.meldavex.rx.xserver.extensions.render.RenderExtension;
import com.meldavex.rx.xserver.extensions.sync.SyncExtension;
import com.meldavex.rx.xserver.extensions.xcmisc.XcMiscExtension;
import com.meldavex.rx.xserver.extensions.xfixes.XFixesExtension;
import com.meldavex.rx.xserver.extensions.xinerama.XineramaExtension;
import com.meldavex.rx.xserver.extensions.xinput.XInputExtension;
import com.meldavex.rx.xserver.extensions.xkeyboard.XKeyboardExtension;
import com.meldavex.rx.xserver.extensions.xresource.XResourceExtension;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExtensionManagerForServer extends ExtensionManagerBase {
    /**
     * The annotation marks the server as outside equality; equals and hashCode below do not read
     * it, so two managers for different servers can still compare equal.
     */
    @OmitFromEqualsAndHashCode
   private @NotNull final XServer server;
   /**
    * Each extension field is null until its matching init hook assigns it, and no method here
    * clears it again.
    */
   private @Nullable GLXExtension glxExtension;
   private @Nullable RenderExtension renderExtension;
   private @Nullable XFixesExtension xfixesExtension;
    private @Nullable SyncExtension syncExtension;
    private @Nullable CompositeExtension compositeExtension;
    private @Nullable XInputExtension xInputExtension;
    private @Nullable XKeyboardExtension xKeyboardExtension;
    private @Nullable RandRExtension randRExtension;
    private @Nullable XineramaExtension xineramaExtension;
    private @Nullable XResourceExtension xResourceExtension;
    private @Nullable XcMiscExtension xcMiscExtension;
  
    /**
     * The base class gets the server's settings and the shared extension map. The explicit nulls
     * match Java's defaults, and the fields are filled only by the init hooks.
     */
    public ExtensionManagerForServer(@NotNull XServer server) {
       super(server.getSettings(), ServerExtensionMap.instance);
       this.server = server;
       glxExtension = null;
       renderExtension = null;
       xfixesExtension = null;
        syncExtension = null;
        compositeExtension = null;
        xInputExtension = null;
        xKeyboardExtension = null;
       randRExtension = null;
       xineramaExtension = null;
        xResourceExtension = null;
        xcMiscExtension = null;
   }
   /**
    * With assertions disabled, which is the JVM default, calling this before initGLX returns null
    * despite the NotNull annotation, and the same holds for the other asserting getters.
    */
   @NotNull
   public GLXExtension getGLXExtension() {
       assert glxExtension != null;
        return glxExtension;
   }
   @NotNull
   public RandRExtension getRAndRExtension() {
       assert randRExtension != null;
        return randRExtension;
   }
   @NotNull
   public RenderExtension getRenderExtension() {
       assert renderExtension != null;
        return renderExtension;
   }
   @NotNull
   public XFixesExtension getXFixesExtension() {
       assert xfixesExtension != null;
        return xfixesExtension;
   }
    @NotNull
    public XineramaExtension getXineramaExtension() {
        assert xineramaExtension != null;
        return xineramaExtension;
    }
    @NotNull
    public XcMiscExtension getXcMiscExtension() {
        assert xcMiscExtension != null;
        return xcMiscExtension;
    }
    /**
     * No assert here, so callers must handle null when initXKeyboard has not run.
     */
    @Nullable
    public XKeyboardExtension getXKeyboardExtension() {
        return xKeyboardExtension;
    }
    /**
     * Nullable like the keyboard getter, because initSync may not have run.
     */
    @Nullable
    public SyncExtension getSyncExtension() {
        return syncExtension;
    }
    @NotNull
    public CompositeExtension getCompositeExtension() {
        assert compositeExtension != null;
        return compositeExtension;
    }

    @Override
   protected void initGLX(GLXExtension pGLXExtension) {
       glxExtension = pGLXExtension;
       glxExtension.init(server);
   }
   @Override
   protected void initRender(RenderExtension pRenderExtension) {
       renderExtension = pRenderExtension;
       renderExtension.init(server);
   }
   @Override
   protected void initRandR(RandRExtension pRandRExtension) {
       randRExtension = pRandRExtension;
        randRExtension.init(server);
   }
   /**
    * The parameter is marked NotNull because the init call on the next line but one would fail on
    * null.
    */
   @Override
   protected void initXFixes(@NotNull XFixesExtension pXFixesExtension) {
       xfixesExtension = pXFixesExtension;
       xfixesExtension.init(server);
   }
    @Override
    protected void initXKeyboard(XKeyboardExtension pXKeyboardExtension) {
        xKeyboardExtension = pXKeyboardExtension;
        xKeyboardExtension.init(server);
    }
    @Override
    protected void initXInput(@NotNull XInputExtension pXInputExtension) {
        xInputExtension = pXInputExtension;
        xInputExtension.init(server);
    }

    @Override
    protected void initXinerama(@NotNull XineramaExtension pXineramaExtension) {
        xineramaExtension = pXineramaExtension;
        xineramaExtension.init(server);
    }

    @Override
    protected void initXcMisc(@NotNull XcMiscExtension pXcMiscExtension) {
       xcMiscExtension = pXcMiscExtension;
       xcMiscExtension.init(server);
    }

    @Override
    protected void initXResource(@NotNull XResourceExtension pXResourceExtension) {
        xResourceExtension = pXResourceExtension;
        xResourceExtension.init(server);
    }

    /**
     * Returns null until initXInput has stored an instance.
     */
    @Nullable
    public XInputExtension getXInputExtension() {
        return xInputExtension;
    }

    /**
     * Unlike the other hooks, Sync and Composite are only stored here, with no init call against
     * the server.
     */
    @Override
    protected void initSync(SyncExtension pSyncExtension) {
        syncExtension = pSyncExtension;
    }
    @Override
    protected void initComposite(CompositeExtension pCompositeExtension) {
        compositeExtension = pCompositeExtension;
    }
    /**
     * Requires the same runtime class and equal base state, then compares the eleven extension
     * fields null-safely, so a subclass instance never equals a plain one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ExtensionManagerForServer that = (ExtensionManagerForServer) o;

        // Each check treats two nulls as equal and a null against a non-null as unequal, then
        // falls back to the field's own equals.
        if (compositeExtension != null ? !compositeExtension.equals(that.compositeExtension) : that.compositeExtension != null)
            return false;
        if (randRExtension != null ? !randRExtension.equals(that.randRExtension) : that.randRExtension != null)
            return false;
        if (renderExtension != null ? !renderExtension.equals(that.renderExtension) : that.renderExtension != null)
            return false;
        if (syncExtension != null ? !syncExtension.equals(that.syncExtension) : that.syncExtension != null)
            return false;
        if (xInputExtension != null ? !xInputExtension.equals(that.xInputExtension) : that.xInputExtension != null)
            return false;
        if (xKeyboardExtension != null ? !xKeyboardExtension.equals(that.xKeyboardExtension) : that.xKeyboardExtension != null)
            return false;
        if (xfixesExtension != null ? !xfixesExtension.equals(that.xfixesExtension) : that.xfixesExtension != null)
            return false;
        if (xineramaExtension != null ? !xineramaExtension.equals(that.xineramaExtension) : that.xineramaExtension != null)
            return false;
        if (xResourceExtension != null ? !xResourceExtension.equals(that.xResourceExtension) : that.xResourceExtension != null)
            return false;
        if (glxExtension != null ? !glxExtension.equals(that.glxExtension) : that.glxExtension != null)
            return false;
        return xcMiscExtension != null ? xcMiscExtension.equals(that.xcMiscExtension) : that.xcMiscExtension == null;
    }

    /**
     * Starts from the base hash and folds in the same eleven fields that equals compares, so equal
     * managers hash alike. A null field adds 0, and int overflow wraps silently.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For example, if the base hash is 1 and renderExtension hashes to 5, result becomes
        // 31*1+5 = 36 after this step.
        result = 31 * result + (renderExtension != null ? renderExtension.hashCode() : 0);
        result = 31 * result + (xfixesExtension != null ? xfixesExtension.hashCode() : 0);
        result = 31 * result + (syncExtension != null ? syncExtension.hashCode() : 0);
        result = 31 * result + (compositeExtension != null ? compositeExtension.hashCode() : 0);
        result = 31 * result + (xInputExtension != null ? xInputExtension.hashCode() : 0);
        result = 31 * result + (xKeyboardExtension != null ? xKeyboardExtension.hashCode() : 0);
        result = 31 * result + (randRExtension != null ? randRExtension.hashCode() : 0);
        result = 31 * result + (xineramaExtension != null ? xineramaExtension.hashCode() : 0);
        result = 31 * result + (xResourceExtension != null ? xResourceExtension.hashCode() : 0);
        result = 31 * result + (glxExtension != null ? glxExtension.hashCode() : 0);
        result = 31 * result + (xcMiscExtension != null ? xcMiscExtension.hashCode() : 0);
        return result;
    }

}
