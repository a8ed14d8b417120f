/*
 * Holds everything migrated for one X session: a session config, an XDMCP config, a launch group
 * config, the source file names and the clients associated with the session. The constructor
 * creates a fresh instance of each config part, starts the XDMCP kind at NONE and starts with an
 * empty client list. Callers fill these parts in place through the public fields and getters.
 * createDerivedSession builds a second holder that takes over this one's display and XDMCP
 * connection settings, while the copy's file fields and client list start from scratch.
 */
package com.meldavex.rx.migrate.hummingbird;

import com.meldavex.rx.identifiable.definition.LaunchGroupConfigElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.identifiable.definition.XSessionElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An xdmcp session is represented in the RX database instance
 * with multiple elements:
 *
 * 1. The X session config
 * 2. The XDMCP config element referring to the session
 */
public class HumXSessionElement {

    /**
     * The three config elements are created once in the constructor and never replaced, so all
     * changes are made to them in place.
     */
    public final @NotNull XSessionElement sessionElement;
    private final @NotNull XDMCPConfigElement xdmcpConfigElement;
    private final @NotNull LaunchGroupConfigElement launchGroupConfigElement;

    public String fileName;
    public String filePath;
    public String configFileName;
    private XDMCPType xdmcpType;

    /**
     * The final list starts empty and is filled by callers in place; it is never reassigned.
     */
    public final @NotNull List<String> associatedClients;

    public HumXSessionElement() {
        sessionElement = XSessionElement.create();
        xdmcpConfigElement = XDMCPConfigElement.create();
        launchGroupConfigElement = LaunchGroupConfigElement.create();

        // NONE is the kind that HummingbirdMigrate treats as a plain session, writing no XDMCP
        // config for it.
        xdmcpType = XDMCPType.NONE;
        associatedClients = new ArrayList<>();
    }

    public String getConfigFileName() {
        return configFileName;
    }

    public void setConfigFileName(String fileName) {
        this.configFileName = fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public @NotNull XDMCPConfigElement getXdmcpConfigElement() {
        return xdmcpConfigElement;
    }

    public @NotNull LaunchGroupConfigElement getLaunchGroupConfigElement() {
        return launchGroupConfigElement;
    }

    public XDMCPType getXdmcpType() {
        return xdmcpType;
    }

    public void setXdmcpType(XDMCPType xdmcpType) {
        this.xdmcpType = xdmcpType;
    }

    public HumXSessionElement createDerivedSession() {

        HumXSessionElement copiedHumElement = new HumXSessionElement();
        // The copy's configFileName is taken from this holder's fileName, not its configFileName,
        // and the copy's own fileName and filePath stay null.
        copiedHumElement.setConfigFileName(fileName);

        // The copy gets the same XDMCP kind, so migrate() routes it down the same XDMCP or
        // plain-session branch.
        copiedHumElement.setXdmcpType(xdmcpType);

        XSessionElement derivedSessionElement = copiedHumElement.sessionElement;
        // Session settings not set below keep whatever XSessionElement.create() gave the copy.
        derivedSessionElement.setBackingStore(sessionElement.getBackingStore());
        derivedSessionElement.setPermitKeyboardRemapping(sessionElement.isPermitKeyboardRemapping());

        // The new session's default font path and screen are replaced by this one's entries, so
        // both sessions hold the same entry objects.
        derivedSessionElement.getFontPathElements().clear();
        derivedSessionElement.getFontPathElements().addAll(sessionElement.getFontPathElements());
        derivedSessionElement.setFontSubstitutionEnabled(sessionElement.isFontSubstitutionEnabled());
        derivedSessionElement.setBoundClipboardSelection(sessionElement.getBoundClipboardSelection());
        derivedSessionElement.setEnableMiddleButtonEmulation(sessionElement.isEnableMiddleButtonEmulation());
        derivedSessionElement.setMiddleButtonDetectionSpeed(sessionElement.getMiddleButtonDetectionSpeed());
        derivedSessionElement.setMiddleButtonMovementLimit(sessionElement.getMiddleButtonMovementLimit());
        derivedSessionElement.setSingleWindowMode(sessionElement.isSingleWindowMode());
        // Without the clear, the copy's default screens would remain next to the copied ones.
        derivedSessionElement.getScreens().clear();
        derivedSessionElement.getScreens().addAll(sessionElement.getScreens());
        derivedSessionElement.setGLXExtension(sessionElement.getGLXExtension());

        XDMCPConfigElement derivedXDMCPElement = copiedHumElement.getXdmcpConfigElement();
        // The launch group config and associatedClients are not copied, so the copy starts with an
        // empty client list.
        deriveXDMCP(derivedXDMCPElement);

        return copiedHumElement;
    }

    /**
     * Copies type, host, broadcast address and timeout into the given element; the holder-level
     * xdmcpType field is separate and is set by the caller.
     */
    private void deriveXDMCP(XDMCPConfigElement derivedXDMCPElement) {
        derivedXDMCPElement.setXdmcpType(xdmcpConfigElement.getXdmcpType());
        derivedXDMCPElement.setXdmcpHost(xdmcpConfigElement.getXdmcpHost());
        derivedXDMCPElement.setXdmcpBroadcastAddress(xdmcpConfigElement.getXdmcpBroadcastAddress());
        derivedXDMCPElement.setXdmcpTimeout(xdmcpConfigElement.getXdmcpTimeout());
    }

}
