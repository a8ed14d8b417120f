/*
 * Builds and holds the list of X protocol extensions that a session offers. initExtensions runs
 * one private set-up step per extension in a fixed order, and each step adds its extension only
 * when the extension map defines that name. Most steps also require an enable flag from the
 * session settings or a system property. Some steps then call an abstract hook so a subclass can
 * wire the new extension up. The resulting list is later searched by name or alias, reset on close
 * down, and used in equals and hashCode, while the pseudo-request extension, built up front in the
 * constructor, is kept out of the public view.
 */
package com.meldavex.rx.xserver.managers;

import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xserver.dix.IExtension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GP_MIT_SHM.GP_MIT_SHMExtension;
import com.meldavex.rx.xserver.extensions.MIT_SHM.MIT_SHMExtension;
import com.meldavex.rx.xserver.extensions.bigfont.BigFontExtension;
import com.meldavex.rx.xserver.extensions.bigrequests.BigRequestsExtension;
import com.meldavex.rx.xserver.extensions.composite.CompositeExtension;
import com.meldavex.rx.xserver.extensions.damage.DamageExtension;
import com.meldavex.rx.xserver.extensions.mitsundry.MITSundryExtension;
import com.meldavex.rx.xserver.extensions.pseudorequests.PseudoRequestExtension;
import com.meldavex.rx.xserver.extensions.randr.RandRExtension;
import com.meldavex.rx.xserver.extensions.render.RenderExtension;
import com.meldavex.rx.xserver.extensions.rwm.ReflectionWindowManagerExtension;
import com.meldavex.rx.xserver.extensions.rxaim.ReflectionInputMethodExtension;
import com.meldavex.rx.xserver.extensions.shape.ShapeExtension;
import com.meldavex.rx.xserver.extensions.sync.SyncExtension;
import com.meldavex.rx.xserver.extensions.xDirectAccess.XDirectAccessExtension;
import com.meldavex.rx.xserver.extensions.xcmisc.XcMiscExtension;
import com.meldavex.rx.xserver.extensions.xfixes.XFixesExtension;
import com.meldavex.rx.xserver.extensions.xge.XGenericEventExtension;
import com.meldavex.rx.xserver.extensions.xinerama.XineramaExtension;
import com.meldavex.rx.xserver.extensions.xinput.XInputExtension;
import com.meldavex.rx.xserver.extensions.xkeyboard.XKeyboardExtension;
import com.meldavex.rx.xserver.extensions.xresource.XResourceExtension;
import com.meldavex.rx.xserver.extensions.xtest.XtestExtension;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manage X extensions.
 */
public abstract class ExtensionManagerBase implements IExtensionManager, Serializable {
    /**
     * Per-extension enable flags, read only during initExtensions; also part of equality.
     */
    @NotNull  protected final XSessionElement settings;
    /**
     * Consulted before any extension is created and handed to every extension's constructor.
     */
    @NotNull  protected final IExtensionMap extensionMap;
    /**
     * Filled in the order the set-up steps run, starting empty, so before initExtensions every
     * lookup returns null and close down does nothing.
     */
    @NotNull  protected final List<IExtension> extensions;
    /**
     * Null when the extension map does not define PseudoRequests; otherwise the very instance
     * later appended to the list, which lets getPublicExtensions filter it out.
     */
    @Nullable protected final IExtension pseudoRequestExtension;

    public ExtensionManagerBase(@NotNull final XSessionElement settings, @NotNull final IExtensionMap extensionMap) {
        this.settings = settings;
        this.extensionMap = extensionMap;
        this.extensions = new LinkedList<>();
        // Unlike most extensions this one is not gated by a settings flag, and creating it here
        // rather than in its set-up step lets getPublicExtensions know the instance even before
        // initExtensions runs.
        this.pseudoRequestExtension = extensionMap.isExtensionDefined(ExtensionDefinition.PseudoRequests.name)
                                      ? new PseudoRequestExtension(extensionMap) : null;
    }

    @NotNull
    public List<IExtension> getPublicExtensions() {
        // Works on a copy, so callers can change the returned list without touching the manager's
        // own list.
        List<IExtension> publicExtensions = new LinkedList<>(extensions);
        // List.remove(Object) matches by equals and drops only the first matching element; all
        // other extensions keep their set-up order.
        publicExtensions.remove(pseudoRequestExtension);
        return publicExtensions;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ExtensionManagerBase that = (ExtensionManagerBase)o;

        // All four fields must match, and list equality is order-sensitive, so two managers
        // holding the same extensions in a different order compare unequal; getClass also makes
        // instances of different subclasses unequal.
        return extensionMap.equals(that.extensionMap)
               && extensions.equals(that.extensions)
               && settings.equals(that.settings)
               && (pseudoRequestExtension != null
                   ? pseudoRequestExtension.equals(that.pseudoRequestExtension)
                   : that.pseudoRequestExtension == null);
    }

    @Override
    public int hashCode() {
        // Folds the same four fields as equals with the usual multiplier of 31, a null
        // pseudo-request extension counting as 0; because the list is mutable, the hash changes
        // once initExtensions adds extensions.
        int result = settings.hashCode();
        result = 31 * result + extensionMap.hashCode();
        result = 31 * result + extensions.hashCode();
        result = 31 * result + (pseudoRequestExtension != null ? pseudoRequestExtension.hashCode() : 0);
        return result;
    }

    @Override
    public void initExtensions() {
        // This call order fixes the list order, which decides which extension findExtension
        // returns when names or aliases collide and the order in which closeDownExtensions resets
        // them.
        setUpBigRequests();
        setUpXTest();
        setUpMITSundry();
        setUpShape();
        setUpRender();
        setUpComposite();
        setUpDamage();
        setUpXFixes();
        setUpPseudoRequests();
        setUpMITSharedMemory();
        setUpGPMITSharedMemory();
        setUpXDirectAccess();
        setUpXInput();
        setUpReflectionWindowManager();
        setUpReflectionInputMethod();
        setUpSync();
        setUpBigFont();
        setUpXGenericEvent();
        setUpXKeyboard();
        setUpRandR();
        setUpXinerama();
        setUpXResource();
        setUpXcMisc();
        setUpGLX();
        // Runs last so that initRender sees GLX already added and initialized, even though Render
        // itself was added much earlier.
        initRenderAfterGLX();
    }

    @Override
    @Nullable
    public IExtension findExtension(@NotNull final String name) {
        // Linear scan in list order, checking each extension's name and then its aliases with
        // case-sensitive String.equals; the first hit wins, e.g. if A has alias "X" and a later B
        // is named "X", the result is A.
        for (IExtension ext : extensions) {
            if (name.equals(ext.getName())) return ext;
            // A null alias collection is treated as having no aliases.
            if (ext.getAliases() != null) {
                for (String alias : ext.getAliases()) {
                    if (name.equals(alias)) return ext;
                }
            }
        }
        return null;
    }

    @Override
    public void closeDownExtensions() {
        // Resets every extension in list order but leaves the list intact, so the extensions
        // remain findable afterwards.
        for (IExtension ext : extensions) {
            ext.reset();
        }
    }

    /**
     * Add an extension to the set.
     * @param extension what to add
     */
    protected void addExtension(final IExtension extension) {
        // Appends to the end with no duplicate check; subclasses adding their own extensions
        // affect lookup order the same way.
        extensions.add(extension);
    }

    private void setUpBigRequests() {
        // The map is checked first, so the settings flag is read only for extensions the map
        // defines.
        if (extensionMap.isExtensionDefined(ExtensionDefinition.BigRequests.name) && settings.getBigRequestsExtension().isEnabled()) {
            addExtension(new BigRequestsExtension(extensionMap));
        }
    }

    private void setUpGLX() {
        if (extensionMap.isExtensionDefined(ExtensionDefinition.GLX.name) && settings.getGLXExtension().isEnabled()) {
            // The hook runs after the extension is in the list, so a subclass can already find it
            // through findExtension; the other set-up steps with hooks use the same order.
            final GLXExtension glxExtension = new GLXExtension(true, extensionMap);
            addExtension(glxExtension);
            initGLX(glxExtension);
        }
    }

    /**
     * Hook for subclasses to initialize the added extension.
     * @param glxExtension what to initialize
     */
    protected abstract void initGLX(final GLXExtension glxExtension);

    private void setUpXInput() {
        if (extensionMap.isExtensionDefined(ExtensionDefinition.XInput.name) && settings.getXInputExtension().isEnabled()) {
            final XInputExtension xiExtension = new XInputExtension(extensionMap);
            addExtension(xiExtension);
            initXInput(xiExtension);
        }
    }

    /**
     * Hook for subclasses to initialize the added extension.
     * @param xiExtension what to initialize
     */
    protected abstract void initXInput(final XInputExtension xiExtension);

    private void setUpXTest() {
        if (extensionMap.isExtensionDefined(ExtensionDefinition.XTest.name) && settings.getXTestExtension().isEnabled()) {
            addExtension(new XtestExtension(extensionMap));
        }
    }

    private void setUpMITSundry() {
        if (extensionMap.isExtensionDefined(ExtensionDefinition.MITSundry.name) && settings.getMITSundryExtension().isEnabled()) {
            addExtension(new MITSundryExtension(true, extensionMap));
        }
    }

    private void setUpRender() {
        if (extensionMap.isExtensionDefined(ExtensionDefinition.Render.name) && settings.getRenderExtension().isEnabled()) {
            // No hook is called here; initialization is deferred to initRenderAfterGLX.
            final RenderExtension renderExtension = new RenderExtension(true, extensionMap);
            addExtension(renderExtension);
        }
    }

    /**
     * Perform a post GLX init.
     */
    private void initRenderAfterGLX() {
        // The cast holds only if the first extension answering to the Render name is the
        // RenderExtension added earlier; null means Render was not set up, and the hook is then
        // skipped.
        final RenderExtension renderExtension = (RenderExtension)findExtension(ExtensionDefinition.Render.name);
        if (renderExtension != null) {
            initRender(renderExtension);
        }
    }

    /**
     * Hook for subclasses to initialize the added extension.
     * @param renderExtension what to initialize
     */
    protected abstract void initRender(final RenderExtension renderExtension);

    private void setUpRandR() {
        if (extensionMap.isExtensionDefined(ExtensionDefinition.RandR.name) && settings.getRandRExtension().isEnabled()) {
            final RandRExtension extension = new RandRExtension(true, extensionMap);
            addExtension(extension);
            initRandR(extension);
        }
    }

    /**
     * Hook for subclasses to initialize the added extension.
     * @param extension what to init
     */
    protected abstract void initRandR(final RandRExtension extension);

    private void setUpComposite() {
        if (extensionMap.isExtensionDefined(ExtensionDefinition.Composite.name) && settings.getCompositeExtension().isEnabled()) {
            final CompositeExtension compositeExtension = new CompositeExtension(extensionMap);
            addExtension(compositeExtension);
            initComposite(compositeExtension);
        }
    }

    /**
     * Hook for subclasses to initialize the added extension.
     * @param compositeExtension what to initialize
     */
    protected abstract void initComposite(final CompositeExtension compositeExtension);

    private void setUpShape() {
        if (extensionMap.isExtensionDefined(ExtensionDefinition.Shape.name) && settings.getShapeExtension().isEnabled()) {
            addExtension(new ShapeExtension(extensionMap));
        }
    }

    private void setUpPseudoRequests() {
        // Has no settings check of its own; whether it is added was decided in the constructor by
        // the map alone.
        if (pseudoRequestExtension != null) {
            addExtension(pseudoRequestExtension);
        }
    }

    private void setUpMITSharedMemory() {
        if (extensionMap.isExtensionDefined(ExtensionDefinition.MITSharedMemory.name)
                && settings.getMITSharedMemoryExtension().isEnabled()) {
            addExtension(new MIT_SHMExtension(extensionMap));
        }
    }

    private void setUpDamage() {
        if (extensionMap.isExtensionDefined(ExtensionDefinition.Damage.name)
                && settings.getDamageExtension().isEnabled()) {
            addExtension(new DamageExtension(extensionMap));
        }
    }

    private void setUpXFixes() {
        if (extensionMap.isExtensionDefined(ExtensionDefinition.XFixes.name) && settings.getXFixesExtension().isEnabled()) {
            final XFixesExtension extension = new XFixesExtension(extensionMap);
            addExtension(extension);
            initXFixes(extension);
        }
    }

    /**
     * Hook for subclasses to initialize the added extension.
     * @param extension what to initialize
     */
    protected abstract void initXFixes(final XFixesExtension extension);

    private void setUpXKeyboard() {
        if (extensionMap.isExtensionDefined(ExtensionDefinition.XKeyboard.name)
                && settings.getXKeyboardExtension().isEnabled()) {
            final XKeyboardExtension extension = new XKeyboardExtension(extensionMap);
            addExtension(extension);
            initXKeyboard(extension);
        }
    }

    /**
     * Hook for subclasses to initialize the added extension.
     * @param extension what to initialize
     */
    protected abstract void initXKeyboard(final XKeyboardExtension extension);

    private void setUpGPMITSharedMemory() {
        if (extensionMap.isExtensionDefined(ExtensionDefinition.GPMITSharedMemory.name)
                && settings.getGPMITSharedMemoryExtension().isEnabled()) {
            addExtension(new GP_MIT_SHMExtension(extensionMap));
        }
    }

    private void setUpXDirectAccess() {
        if (extensionMap.isExtensionDefined(ExtensionDefinition.XDirectAccess.name)
                && settings.getXDirectAccessExtension().isEnabled()) {
            addExtension(new XDirectAccessExtension(extensionMap));
        }
    }

    private void setUpReflectionWindowManager() {
        // Gated only by the extension map; there is no settings flag for this extension.
        if (extensionMap.isExtensionDefined(ExtensionDefinition.ReflectionWindowManager.name)) {
            addExtension(new ReflectionWindowManagerExtension(extensionMap));
        }
    }

    private void setUpReflectionInputMethod() {
        // Like the window manager step, added whenever the map defines it.
        if (extensionMap.isExtensionDefined(ExtensionDefinition.ReflectionInputMethod.name)) {
            addExtension(new ReflectionInputMethodExtension(extensionMap));
        }
    }

    private void setUpSync() {
        if (extensionMap.isExtensionDefined(ExtensionDefinition.Sync.name) && settings.getSyncExtension().isEnabled()) {
            final SyncExtension syncExtension = new SyncExtension(extensionMap);
            addExtension(syncExtension);
            initSync(syncExtension);
        }
    }

    /**
     * Hook for subclasses to initialize the added extension.
     * @param syncExtension what to initialize
     */
    protected abstract void initSync(final SyncExtension syncExtension);

    private void setUpBigFont() {
        if (extensionMap.isExtensionDefined(ExtensionDefinition.BigFont.name) && settings.getBigFontExtension().isEnabled()) {
            addExtension(new BigFontExtension(extensionMap));
        }
    }

    private void setUpXGenericEvent() {
        if (extensionMap.isExtensionDefined(ExtensionDefinition.XGenericEvent.name)
                && settings.getXGenericEventExtension().isEnabled()) {
            addExtension(new XGenericEventExtension(extensionMap));
        }
    }

    private void setUpXinerama() {
        // Enabled by a system property rather than the session settings, so every session in the
        // process gets the same choice.
        if (extensionMap.isExtensionDefined(ExtensionDefinition.Xinerama.name)
                && SystemProperties.XineramaExtensionEnabled.isTrue()) {
            final XineramaExtension extension = new XineramaExtension(extensionMap);
            addExtension(extension);
            initXinerama(extension);
        }
    }

    /**
     * Hook for subclasses to initialize the added extension.
     * @param extension what to initialize
     */
    protected abstract void initXinerama(final XineramaExtension extension);

    private void setUpXResource() {
        // Gated only by the extension map, with no settings or property flag.
        if (extensionMap.isExtensionDefined(ExtensionDefinition.XResource.name)) {
            final XResourceExtension extension = new XResourceExtension(extensionMap);
            addExtension(extension);
            initXResource(extension);
        }
    }

    /**
     * Hook for subclasses to initialize the added extension.
     * @param extension what to initialize
     */
    protected abstract void initXResource(final XResourceExtension extension);

    private void setUpXcMisc() {
        if (extensionMap.isExtensionDefined(ExtensionDefinition.XcMisc.name)
                && SystemProperties.XcMiscExtensionEnabled.isTrue()) {
            final XcMiscExtension extension = new XcMiscExtension(extensionMap);
            addExtension(extension);
            initXcMisc(extension);
        }
    }

    /**
     * Hook for subclasses to initialize the added extension.
     * @param extension what to initialize
     */
    protected abstract void initXcMisc(final XcMiscExtension extension);
}
