/*
 * Converts a session definition model to and from its stored XSessionSettings form by copying each
 * setting between the two. serialize builds a new settings object with an XSessionElement and lets
 * the base class write the common data through updateSettings. It then copies flat fields, nested
 * groups (network security, XIM, logging, keyboard, mouse), the font path and screen lists, and
 * the extension flags onto the element. deserialize goes the other way, into either a new model or
 * an existing one, and reconciles lists in place. On reading, group policy and system properties
 * can override the stored values, so saving a loaded model does not always give back the data it
 * was read from.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.GLXExtensionElement;
import com.meldavex.rx.identifiable.definition.LastClientActionType;
import com.meldavex.rx.identifiable.definition.RenderExtensionElement;
import com.meldavex.rx.identifiable.definition.ScreenElement;
import com.meldavex.rx.identifiable.definition.XProtocolExtensionElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.identifiable.definition.XSessionSettings;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.grouppolicy.GroupPolicySettings;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;
import com.meldavex.rx.xmanager.model.server.FontPathElement;
import com.meldavex.rx.xmanager.model.server.ScreenSettings;
import com.meldavex.rx.xmanager.model.server.XExtensionSettings;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;

import javax.security.auth.Subject;

/**
 * Serializer for SessionDefinition models stored as XSessionSettings. The ReferenceMap given to
 * the base class turns stored id/name pairs back into model references when deserializing.
 */
public class SessionDefinitionSerializer extends AbstractMutableModelSerializer<SessionDefinition, XSessionSettings> {
    /**
     * Passes both class literals, the reference map and the subject to the base class. The map is
     * later read through getReferences() for font path, color scheme and keyboard map references.
     */
    public SessionDefinitionSerializer(ReferenceMap references, Subject subject) {
        super(SessionDefinition.class, XSessionSettings.class, references, subject);
    }

    @Override
    public XSessionSettings serialize(final SessionDefinition model) {
        // The element is attached to the settings before updateSettings runs and is filled in
        // afterwards. Every line after the base call writes only to the element.
        XSessionSettings settings = new XSessionSettings();
        XSessionElement element = new XSessionElement();
        settings.setElement(element);
        updateSettings(model, settings);

        element.setSessionPersistence(model.getSessionPersistence());
        element.setCompressXServerProtocol(model.getCompressionXServerProtocol());
        element.setCompressImageQuality(model.getCompressionImageQuality());
        element.setSuspendedTimeoutEnabled(model.isSuspendedTimeoutEnabled());
        element.setSuspendedTimeout(model.getSuspendedTimeout());
        // Writes the action the model holds now. If group policy forced StopSessionAndExit when
        // the model was loaded, saving here replaces the originally stored action with
        // StopSessionAndExit.
        element.setLastClientAction(model.getLastClientAction());
        element.setLastClientActionDelay(model.getLastClientActionDelay());
        element.setDisableSharing(model.isDisableSharing());
        element.setInstanceLimitEnabled(model.isInstanceLimitEnabled());
        element.setInstanceLimit(model.getInstanceLimit());

        //security settings
        element.setRemoteIPAllowed(model.getNetworkSecuritySettings().isRemoteConnectEnabled());
        // The remote connect flag above is the model's current value, so a false forced by group
        // policy during loading is what gets saved.
        element.setKeepAlivesEnabled(model.getNetworkSecuritySettings().isKeepAlivesEnabled());
        element.setHostBasedAuthEnabled(model.getNetworkSecuritySettings().isHostAuthEnabled());
        element.setAuthorizedHosts(model.getNetworkSecuritySettings().getAuthorizedHosts());
        element.setUserBasedAuthEnabled(model.getNetworkSecuritySettings().isUserAuthEnabled());
        element.setUserAuthTimeout(model.getNetworkSecuritySettings().getUserAuthTimeout());

        //xim settings
        element.setLaunchXim(model.getXimSettings().isLaunchXim());
        element.setOverrideXimChoice(model.getXimSettings().isOverrideXimChoice());
        element.setRemoveSpotLocation(model.getXimSettings().isRemoveSpotLocation());

        //logging settings
        element.setLogSessionActivity(model.getLogSettings().isLogSessionActivity());
        element.setLogNetworkActivity(model.getLogSettings().isLogNetworkActivity());
        element.setLogFontActivity(model.getLogSettings().isLogFontActivity());
        element.setLogKeyboardActivity(model.getLogSettings().isLogKeyboardActivity());
        element.setLogProtocolErrors(model.getLogSettings().isLogProtocolErrors());
        element.setLogXimActivity(model.getLogSettings().isLogXimActivity());
        element.setLogSshDebugOutput(model.getLogSettings().isLogSshDebugOutput());

        element.setRequireDisplayNumberEnabled(model.isFixedDisplayNumberEnabled());
        element.setDisplayNumber(model.getDisplayNumber());
        element.setRemoteWindowManagerLocale(model.getRemoteWindowManagerLocale());
        element.setCTextUTF8EncodingDisabled(model.isCtextUTF8EncodingDisabled());
        element.setCipherSuite(model.getCipherSuite());
        element.setImageByteOrder(model.getImageByteOrder());
        element.setLocation(model.getLocation());
        element.setUserName(model.getUserName());
        element.setPassword(model.getPassword());
        element.setTraceSession(model.isTraceSession());
        element.setConfigureForReplay(model.isConfigureForReplay());

        element.setBackingStore(model.getSessionSettings().getBackingStore());
        element.setBackspaceSends(model.getKeyboardSettings().getBackspaceKeyMapping());
        element.setPermitKeyboardRemapping(model.getKeyboardSettings().isAllowRemapping());
        element.setPermitX11R3BugsEnabled(model.getSessionSettings().isX11R3BugsAllowed());

        // Each font path entry is saved only as the id and name of its font collection reference,
        // in model order. getFontCollectionRef() is dereferenced directly, so every model entry
        // must carry a reference.
        for (FontPathElement fpe : model.getFontPathElements()) {
            element.getFontPathElements().add(new DefinitionRefElement(fpe.getFontCollectionRef().getId(), fpe.getFontCollectionRef().getName()));
        }

        element.setFontSubstitutionEnabled(model.isAllowFontSubstitution());
        element.setUseClientFontServer(model.isUseClientFontServer());
        element.setFontScalingEnabled(model.isAllowFontScaling());
        element.setPermitSetFontPath(model.isPermitClientSetFontPath());
        element.setTreatFontServerAsInvalidFPE(model.isTreatFontServerAsInvalidFPE());
        element.setDiscardInvalidFontPath(model.isDiscardInvalidFontPath());
        element.setSendErrorOnInvalidFontPath(model.isSendErrorOnInvalidFontPath());
        // The color database and keyboard map are also stored as id/name pairs, so both model
        // references must be non-null here. On load, createReference rebuilds them from these
        // pairs.
        element.setColorSchemeRef(new DefinitionRefElement(model.getColorDatabase().getId(), model.getColorDatabase().getName()));
        element.setSetMaxColormapsToOne(model.isSetMaxColormapsToOne());
        element.setKeyboardMapRef(new DefinitionRefElement(model.getKeyboardSettings().getKeyboardMap().getId(), model.getKeyboardSettings().getKeyboardMap().getName()));
        element.setEnableMiddleButtonEmulation(model.getMouseSettings().isEnableMiddleButtonEmulation());
        element.setMiddleButtonDetectionSpeed(model.getMouseSettings().getDetectionSpeed());
        element.setMiddleButtonMovementLimit(model.getMouseSettings().getMovementLimit());
        element.setMouseWheel(model.getMouseSettings().getMouseWheelMapping());
        element.setEnableConsolidateMouseClicks(model.getMouseSettings().getEnableConsolidateMouseClicks());
        element.setConsolidateMouseClicksInterval(model.getMouseSettings().getConsolidateMouseClicksInterval());
        element.setBoundClipboardSelection(model.getSelectionBoundToClipboard());
        element.setSingleWindowMode(model.isSingleWindowMode());
        element.setShowRootWindow(model.isShowRootWindow());

        // Writes one ScreenElement per ScreenSettings, in list order. The model's virtual X and Y
        // become the pixel virtual width and height.
        for (final ScreenSettings screenModel : model.getScreenSettings()) {
            ScreenElement screenElement = new ScreenElement();
            screenElement.setDeviceNumber(screenModel.getDeviceNumber());
            screenElement.setDefaultVisualType(screenModel.getVisualType());
            screenElement.setPixelVirtualWidth(screenModel.getVirtualX());
            screenElement.setPixelVirtualHeight(screenModel.getVirtualY());
            screenElement.setMmWidth(screenModel.getMmWidth());
            screenElement.setMmHeight(screenModel.getMmHeight());
            screenElement.setBlackAndWhitePixels(screenModel.getBlackAndWhitePixels());
            screenElement.setAllocateBWInClientMap(screenModel.isPreallocateBWInClientCM());
            screenElement.setAdvertiseLinearVisuals(screenModel.isAdvertiseLinearVisuals());
            screenElement.setAdvertiseSingleDepthVisuals(screenModel.isAdvertiseSingleDepthVisuals());
            screenElement.setHideTitleBar(screenModel.isHideTitleBar());
            element.getScreens().add(screenElement);
        }

        // The extension settings object is fetched once and read for every extension. GLX and
        // Render have fields beyond the enabled flag and get their own element types. The others
        // are wrapped in an XProtocolExtensionElement holding only the enabled flag. Xinerama and
        // XC-MISC are not written, because loading takes them from system properties.
        final XExtensionSettings extensionModel = model.getExtensionSettings();

        //GLX Extension
        GLXExtensionElement glxElement = new GLXExtensionElement();
        glxElement.setEnabled(extensionModel.getGlxExtension().isEnabled());
        glxElement.setStereoCapabilitiesEnabled(extensionModel.getGlxExtension().isStereoCapabilitiesEnabled());
        glxElement.setDirectRenderingForced(extensionModel.getGlxExtension().isDirectRenderingForced());
        glxElement.setDowngradeToGLX11Enabled(extensionModel.getGlxExtension().isDowngradeToGLX11Enabled());

        element.setGLXExtension(glxElement);

        //other X protocol extensions
        element.setXInputExtension(new XProtocolExtensionElement(extensionModel.getXinputExtension().isEnabled()));
        element.setXTestExtension(new XProtocolExtensionElement(extensionModel.getXtestExtension().isEnabled()));
        element.setBigRequestsExtension(new XProtocolExtensionElement(extensionModel.getBigRequestsExtension().isEnabled()));
        element.setMITSharedMemoryExtension(new XProtocolExtensionElement(extensionModel.getMitShmExtension().isEnabled()));
        element.setMITSundryExtension(new XProtocolExtensionElement(extensionModel.getMitSundryExtension().isEnabled()));
        element.setRandRExtension(new XProtocolExtensionElement(extensionModel.getRandRExtension().isEnabled()));

        // Render Extension
        RenderExtensionElement renderElement = new RenderExtensionElement();
        renderElement.setEnabled(extensionModel.getRenderExtension().isEnabled());
        renderElement.setColormapPolicy(extensionModel.getRenderExtension().getColormapPolicy());
        element.setRenderExtension(renderElement);

        //More X protocol extensions
        element.setShapeExtension(new XProtocolExtensionElement(extensionModel.getShapeExtension().isEnabled()));
        element.setXFixesExtension(new XProtocolExtensionElement(extensionModel.getFixesExtension().isEnabled()));
        element.setXKeyboardExtension(new XProtocolExtensionElement(extensionModel.getXkeyboardExtension().isEnabled()));
        element.setCompositeExtension(new XProtocolExtensionElement(extensionModel.getCompositeExtension().isEnabled()));
        element.setDamageExtension(new XProtocolExtensionElement(extensionModel.getDamageExtension().isEnabled()));
        element.setGPMITSharedMemoryExtension(new XProtocolExtensionElement(extensionModel.getGpMitShmExtension().isEnabled()));
        element.setXDirectAccessExtension(new XProtocolExtensionElement(extensionModel.getxDirectAccessExtension().isEnabled()));
        element.setSyncExtension(new XProtocolExtensionElement(extensionModel.getSyncExtension().isEnabled()));
        element.setBigFontExtension(new XProtocolExtensionElement(extensionModel.getBigFontExtension().isEnabled()));
        element.setXGenericEventExtension(new XProtocolExtensionElement(extensionModel.getGenericEventExtension().isEnabled()));
        // Auto start is the last field written. The same settings object that was created at the
        // top is returned.
        element.setAutoStart(model.isAutoStart());

        return settings;
    }

    @Override
    public SessionDefinition deserialize(final XSessionSettings identifiable) {
        // The new model takes its id from the stored settings. It then goes through the same
        // two-argument path used for updating existing models, so both entry points apply the same
        // overrides.
        SessionDefinition model = new SessionDefinition(identifiable.getId());
        deserialize(identifiable, model);
        return model;
    }

    @Override
    public void deserialize(final XSessionSettings identifiable, final SessionDefinition model) {
        // The base-class updateModel for the settings object runs before the element-level
        // overload. That overload calls a second updateModel for the element and then copies every
        // element field.
        final XSessionElement element = identifiable.getElement();
        updateModel(identifiable, model);
        deserialize(element, model);
    }

    /**
     * Public so a caller holding only an element can load it into a model. The model's nested
     * settings objects (network security, XIM, logging, keyboard, mouse, session, extensions) are
     * dereferenced directly and must exist. Every element extension getter must also return an
     * element, which serialize always provides.
     */
    public void deserialize(final XSessionElement element, final SessionDefinition model) {
        updateModel(element, model);
        model.setSessionPersistence(element.getSessionPersistence());
        model.setCompressionXServerProtocol(element.getCompressXServerProtocol());
        model.setCompressionImageQuality(element.getCompressImageQuality());
        model.setSuspendedTimeoutEnabled(element.isSuspendedTimeoutEnabled());
        model.setSuspendedTimeout(element.getSuspendedTimeout());

        // Group policy takes precedence over the stored value. When exit-on-last-client is
        // enabled, a stored action of any kind is replaced by StopSessionAndExit. The delay is
        // still read from the element either way.
        if (GroupPolicySettings.instance.isExitOnLastClientEnabled()) {
            model.setLastClientAction(LastClientActionType.StopSessionAndExit);
        } else {
            model.setLastClientAction(element.getLastClientAction());
        }

        model.setLastClientActionDelay(element.getLastClientActionDelay());
        model.setDisableSharing(element.isDisableSharing());
        model.setInstanceLimitEnabled(element.isInstanceLimitEnabled());
        model.setInstanceLimit(element.getInstanceLimit());

        //security settings
        if (!GroupPolicySettings.instance.isRemoteConnectionDisabled()) {
            model.getNetworkSecuritySettings().setRemoteConnectEnabled(element.isRemoteIPAllowed());
        } else {
            // When policy disables remote connections, the stored flag is ignored, remote connect
            // is forced off and marked non-editable. The editable flag is written only in this
            // branch; the other branch leaves whatever value the model already has.
            model.getNetworkSecuritySettings().setRemoteConnectEnabled(false);
            model.getNetworkSecuritySettings().setRemoteConnectEditable(false);
        }

        model.getNetworkSecuritySettings().setKeepAlivesEnabled(element.isKeepAlivesEnabled());
        model.getNetworkSecuritySettings().setHostAuthEnabled(element.isHostBasedAuthEnabled());
        model.getNetworkSecuritySettings().setAuthorizedHosts(element.getAuthorizedHosts());
        model.getNetworkSecuritySettings().setUserAuthEnabled(element.isUserBasedAuthEnabled());
        model.getNetworkSecuritySettings().setUserAuthTimeout(element.getUserAuthTimeout());

        //XIM settings
        model.getXimSettings().setLaunchXim(element.isLaunchXim());
        model.getXimSettings().setOverrideXimChoice(element.isOverrideXimChoice());
        model.getXimSettings().setRemoveSpotLocation(element.isRemoveSpotLocation());

        //logging settings
        model.getLogSettings().setLogSessionActivity(element.isLogSessionActivity());
        model.getLogSettings().setLogNetworkActivity(element.isLogNetworkActivity());
        model.getLogSettings().setLogFontActivity(element.isLogFontActivity());
        model.getLogSettings().setLogKeyboardActivity(element.isLogKeyboardActivity());
        model.getLogSettings().setLogProtocolErrors(element.isLogProtocolErrors());
        model.getLogSettings().setLogXimActivity(element.isLogXimActivity());
        model.getLogSettings().setLogSshDebugOutput(element.isLogSshDebugOutput());

        model.setFixedDisplayNumberEnabled(element.isRequireDisplayNumberEnabled());
        model.setDisplayNumber(element.getDisplayNumber());
        model.setRemoteWindowManagerLocale(element.getRemoteWindowManagerLocale());
        model.setCtextUTF8EncodingDisabled(element.isCTextUTF8EncodingDisabled());
        model.setCipherSuite(element.getCipherSuite());
        model.setImageByteOrder(element.getImageByteOrder());
        model.setLocation(element.getLocation());
        model.setUserName(element.getUserName());
        model.setPassword(element.getPassword());
        model.setTraceSession(element.isTraceSession());
        model.setConfigureForReplay(element.isConfigureForReplay());

        model.getSessionSettings().setBackingStore(element.getBackingStore());
        model.getKeyboardSettings().setBackspaceKeyMapping(element.getBackspaceSends());
        model.getKeyboardSettings().setAllowRemapping(element.isPermitKeyboardRemapping());
        model.getSessionSettings().setX11R3BugsAllowed(element.isPermitX11R3BugsEnabled());

        // The font path is reconciled by position rather than rebuilt. Existing FontPathElement
        // objects get a new reference, entries are appended when the stored list is longer, and
        // extras are trimmed. Example: model 3, stored 2 gives two entries updated, i ends at 2,
        // and one is removed. Model 1, stored 3 gives one updated and two appended.
        int i = 0;
        FontPathElement fpe;
        for (final DefinitionRefElement definitionRefElement : element.getFontPathElements()) {
            // The cast to ModelReference<FontCollectionDefinition> is unchecked because of type
            // erasure. A reference of another kind would not fail here, only where an element is
            // later used as a FontCollectionDefinition.
            ModelReference<FontCollectionDefinition> ref = (ModelReference<FontCollectionDefinition>) getReferences().createReference(definitionRefElement);
            if (i < model.getFontPathElements().size()) {
                fpe = model.getFontPathElements().get(i);
                fpe.setFontCollectionRef(ref);
            } else {
                fpe = new FontPathElement(ref);
                model.getFontPathElements().add(fpe);
            }
            i++;
        }
        // Removes from the end, so kept entries keep their indices. i stays fixed while the size
        // shrinks until the two are equal; nothing is removed if the stored list was as long or
        // longer.
        while (i < model.getFontPathElements().size()) {
            model.getFontPathElements().remove(model.getFontPathElements().size() - 1);
        }

        model.setAllowFontSubstitution(element.isFontSubstitutionEnabled());
        model.setUseClientFontServer(element.isUseClientFontServer());
        model.setAllowFontScaling(element.isFontScalingEnabled());
        model.setPermitClientSetFontPath(element.isPermitSetFontPath());
        model.setTreatFontServerAsInvalidFPE(element.isTreatFontServerAsInvalidFPE());
        model.setDiscardInvalidFontPath(element.isDiscardInvalidFontPath());
        model.setSendErrorOnInvalidFontPath(element.isSendErrorOnInvalidFontPath());
        // Both the color database and keyboard map references are rebuilt from their stored
        // id/name pairs on every load, through raw ModelReference casts.
        model.setColorDatabase((ModelReference) getReferences().createReference(element.getColorSchemeRef()));
        model.setSetMaxColormapsToOne(element.isSetMaxColormapsToOne());
        model.getKeyboardSettings().setKeyboardMap((ModelReference) getReferences().createReference(element.getKeyboardMapRef()));
        model.getMouseSettings().setEnableMiddleButtonEmulation(element.isEnableMiddleButtonEmulation());
        model.getMouseSettings().setDetectionSpeed(element.getMiddleButtonDetectionSpeed());
        model.getMouseSettings().setMovementLimit(element.getMiddleButtonMovementLimit());
        model.getMouseSettings().setMouseWheelMapping(element.getMouseWheel());

        model.getMouseSettings().setEnableConsolidateMouseClicks(element.isEnableConsolidateMouseClicks());
        model.getMouseSettings().setConsolidateMouseClicksInterval(element.getConsolidateMouseClicksInterval());
        model.setSelectionBoundToClipboard(element.getBoundClipboardSelection());
        model.setSingleWindowMode(element.isSingleWindowMode());
        model.setShowRootWindow(element.isShowRootWindow());

        ScreenSettings screenModel;
        // Screens use the same positional scheme as the font path. Existing ScreenSettings are
        // reused in order with every field overwritten, new ones are default-constructed and
        // appended, and surplus ones are dropped from the end. Example: 2 stored and 4 in the
        // model gives the first two overwritten and the last two removed.
        int windowIndex = 0;
        for (final ScreenElement screenElement : element.getScreens()) {
            if (windowIndex < model.getScreenSettings().size()) {
                screenModel = model.getScreenSettings().get(windowIndex);
            } else {
                screenModel = new ScreenSettings();
                model.getScreenSettings().add(screenModel);
            }

            // Every screen field is set, so a reused ScreenSettings keeps nothing from its earlier
            // values. This holds as far as these setters cover the object.
            screenModel.setDeviceNumber(screenElement.getDeviceNumber());
            screenModel.setVisualType(screenElement.getDefaultVisualType());
            screenModel.setVirtualX(screenElement.getPixelVirtualWidth());
            screenModel.setVirtualY(screenElement.getPixelVirtualHeight());
            screenModel.setMmWidth(screenElement.getMmWidth());
            screenModel.setMmHeight(screenElement.getMmHeight());
            screenModel.setBlackAndWhitePixels(screenElement.getBlackAndWhitePixels());
            screenModel.setPreallocateBWInClientCM(screenElement.isAllocateBWInClientMap());
            screenModel.setAdvertiseLinearVisuals(screenElement.isAdvertiseLinearVisuals());
            screenModel.setAdvertiseSingleDepthVisuals(screenElement.isAdvertiseSingleDepthVisuals());
            screenModel.setHideTitleBar(screenElement.isHideTitleBar());

            windowIndex++;
        }
        
        // Trims any screens beyond the stored count, last first, until the model list matches the
        // element list in length.
        while (windowIndex < model.getScreenSettings().size()) {
            model.getScreenSettings().remove(model.getScreenSettings().size() - 1);
        }

        // Each extension is read from its own element object and only the fields shown are copied.
        // The GLX and Render extensions carry extra fields; the rest transfer only their enabled
        // flag.
        final XExtensionSettings extensionModel = model.getExtensionSettings();

        //GLX Extension
        extensionModel.getGlxExtension().setEnabled(element.getGLXExtension().isEnabled());
        extensionModel.getGlxExtension().setStereoCapabilitiesEnabled(element.getGLXExtension().isStereoCapabilitiesEnabled());
        extensionModel.getGlxExtension().setDirectRenderingForced(element.getGLXExtension().isDirectRenderingForced());
        extensionModel.getGlxExtension().setDowngradeToGLX11Enabled(element.getGLXExtension().isDowngradeToGLX11Enabled());

        //other X protocol extensions
        extensionModel.getXinputExtension().setEnabled(element.getXInputExtension().isEnabled());
        extensionModel.getXtestExtension().setEnabled(element.getXTestExtension().isEnabled());
        extensionModel.getBigRequestsExtension().setEnabled(element.getBigRequestsExtension().isEnabled());
        extensionModel.getMitShmExtension().setEnabled(element.getMITSharedMemoryExtension().isEnabled());
        extensionModel.getMitSundryExtension().setEnabled(element.getMITSundryExtension().isEnabled());
        extensionModel.getRandRExtension().setEnabled(element.getRandRExtension().isEnabled());

        // Render Extension
        extensionModel.getRenderExtension().setEnabled(element.getRenderExtension().isEnabled());
        extensionModel.getRenderExtension().setColormapPolicy(element.getRenderExtension().getColormapPolicy());

        //More X protocol extensions
        extensionModel.getShapeExtension().setEnabled(element.getShapeExtension().isEnabled());
        extensionModel.getFixesExtension().setEnabled(element.getXFixesExtension().isEnabled());
        extensionModel.getXkeyboardExtension().setEnabled(element.getXKeyboardExtension().isEnabled());
        extensionModel.getCompositeExtension().setEnabled(element.getCompositeExtension().isEnabled());
        extensionModel.getDamageExtension().setEnabled(element.getDamageExtension().isEnabled());
        extensionModel.getGpMitShmExtension().setEnabled(element.getGPMITSharedMemoryExtension().isEnabled());
        extensionModel.getxDirectAccessExtension().setEnabled(element.getXDirectAccessExtension().isEnabled());

        //Get values for Xinerama and XC_MISC using system properties
        extensionModel.getXineramaExtension().setEnabled(SystemProperties.XineramaExtensionEnabled.isTrue());
        extensionModel.getXcMiscExtension().setEnabled(SystemProperties.XcMiscExtensionEnabled.isTrue());

        extensionModel.getSyncExtension().setEnabled(element.getSyncExtension().isEnabled());
        extensionModel.getBigFontExtension().setEnabled(element.getBigFontExtension().isEnabled());
        extensionModel.getGenericEventExtension().setEnabled(element.getXGenericEventExtension().isEnabled());
        // Auto start is copied last, matching its position in serialize.
        model.setAutoStart(element.isAutoStart());
    }

}
