/*
 * Builds one settings template file per host type and writes each into a chosen directory as
 * "<host>_templates.rxd". The constructor builds four shared session definitions, each with a
 * fixed UUID and a "%key%" name token, and takes one timestamp that every entry in the run reuses.
 * generateTemplates walks seven host types and passes each its application tables to
 * generateHostTemplate. That method turns table rows into client and XDMCP entries through
 * generateXClient and generateXDMCP, links them to host and session references, and hands the
 * result to SettingsFileWriter. translateName later resolves the name tokens against the XManager
 * resource bundle, and main drives a whole run from a command-line directory.
 */
package com.meldavex.rx.template.util;

import com.meldavex.rx.identifiable.definition.AppCommandsElement;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.HostTypeElement;
import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.definition.ShellPromptElement;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.identifiable.definition.XClientEntry;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XDMCPConnectionEntry;
import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.identifiable.definition.XProtocolExtensionElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.identifiable.definition.XSessionEntry;
import com.meldavex.rx.identifiable.xml.SettingsFileWriter;
import com.meldavex.rx.messages.RXException;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TemplateGenerator
{
	/**
	 * Fixed ids that the constructor assigns to the four default sessions, so every file generated
	 * in any run carries the same session ids.
	 */
	public static final String SWM_SESSION_UUID = "a63a1730-f81b-4218-b4b4-3377cd7f9435";
	public static final String SWM_SESSION_UUID_LEGACY = "cce6591b-82be-4cad-9b0b-301636e31bd2";
	public static final String MWM_SESSION_UUID = "67038131-483b-4f80-9336-a37715e02f99";
	public static final String MWM_SESSION_UUID_LEGACY = "f2e65864-9355-4222-b344-39984756102a";
	public static final String NULL_UUID = "00000000-0000-0000-0000-00000000000";

	/**
	 * Resource keys, not display text; the constructor stores them wrapped by tokenizeName, e.g.
	 * "%TemplateName_Default_SWM_SessionTitle%".
	 */
	static final String SWM_SESSION_NAME = "TemplateName_Default_SWM_SessionTitle";
	static final String SWM_SESSION_NAME_LEGACY = "TemplateName_Default_SWM_SessionTitle_Legacy";
	public static final String MWM_SESSION_NAME = "TemplateName_Default_MWM_SessionTitle";
	public static final String MWM_SESSION_NAME_LEGACY = "TemplateName_Default_MWM_SessionTitle_Legacy";

	public static final String GENERIC_XTERM_NAME = "TemplateName_Generic_xtermClientName";

	/**
	 * Passed as hostTypeName and lower-cased to form the output file name, e.g. "AIX" becomes
	 * "aix_templates.rxd".
	 */
	static final String AIX_HOST_NAME = "AIX";
	static final String DIGITAL_HOST_NAME = "Digital";
	static final String GENERIC_HOST_NAME = "Generic";
	static final String HPUX_HOST_NAME = "HPUX";
	static final String NEW_LINUX_HOST_NAME = "Linux";
	static final String SOLARIS_HOST_NAME = "Solaris";
	static final String VMS_HOST_NAME = "VMS";

	// Each application entry: {name resource key, UUID, command line}
	private static final String MW_AIX_APPS[][] = {
		{"TemplateName_AIX_xtermClientName", "E789F179-9668-42A8-A0BD-B8BDEEA2CAD2", "(/usr/bin/X11/xterm -v -fn 6x13 -sb -ls -display %IP#% -name %T% &)"},
		{"TemplateName_AIX_aixtermClientName", "9C59E2F9-8F88-4E8F-922D-D1CAE4E97139", "(/usr/dt/bin/aixterm -v -fn 6x13 -sb -ls -display %IP#% -name %T% &)"}
	};

	/**
	 * An empty table makes the SWM client loop in generateHostTemplate add nothing for this host,
	 * though both SWM sessions are still written into its file.
	 */
	private static final String SW_AIX_APPS[][] = {
	};

	private static final String MW_DIGITAL_APPS[][] = {
		{"TemplateName_Digital_dxtermClientName", "47C2F54B-A4C0-4883-B827-C6258B242383", "(/usr/bin/X11/dxterm -fn 6x13 -sb -ls -display %IP#% &)"}
	};

	private static final String SW_DIGITAL_APPS[][] = {
	};

	private static final String MW_GENERIC_APPS[][] = {
		{GENERIC_XTERM_NAME, "2B4C901F-F0EC-401D-BCEB-479501B2039D", "(xterm -fn 6x13 -sb -ls -display %IP#% -name %T% &)"}
	};

	private static final String SW_GENERIC_APPS[][] = {
	};

	// Each XDMCP entry: {name resource key, UUID}
	private static final String LINUX_XDMCP[][] = {
		{"TemplateName_DefaultXDMCPDefinitionTitle", "cb6e7b30-b605-4161-97bb-b7f41de281b0"}
	};

	/**
	 * Passed only for the Generic host, which is also the only host whose template is marked for
	 * auto-import on first run.
	 */
	private static final String LEGACY_XDMCP[][] = {
		{"TemplateName_LegacyXDMCPDefinitionTitle", "EFED6CDA-74AC-4C38-9A39-AC8840F9D8C5"}        
	};

	private static final String MW_HPUX_APPS[][] = {
		{"TemplateName_HPUX_xtermClientName", "7C723371-A055-4204-893A-F1E423394AB9", "(/usr/bin/X11/xterm -v -fn 6x13 -sb -ls -display %IP#% -name %T% &)"},
		{"TemplateName_HPUX_hptermClientName", "3909ACAE-8C29-4091-B08B-CFB34FE0D1C8", "(/usr/bin/X11/hpterm -fn 6x13 -sb -ls -display %IP#% -name %T% &)"}
	};

	private static final String SW_HPUX_APPS[][] = {
	};

	private static final String MW_LINUX_APPS[][] = {
		{"TemplateName_Linux_xtermClientName", "5fad9679-56ad-4953-90da-2cc9fe4c998f", "(dbus-run-session -- /usr/bin/xterm -fn 6x13 -sb -ls -display %IP#% &)"},
		{"TemplateName_Linux_xtermClientName_Legacy", "C0D411E1-E305-4B05-A713-66BF397CFE0B", "(/usr/bin/xterm -fn 6x13 -sb -ls -display %IP#% &)"},
		{"TemplateName_Linux_gnome_terminalClientName", "0d072dfe-e51f-42de-9bc3-e3147b393b9f", "(dbus-run-session -- /usr/bin/gnome-terminal --display=%IP#% --wait)"},
		{"TemplateName_Linux_gnome_terminalClientName_Legacy", "CA533F87-02A2-4A10-97E8-A213F6C0461A", "(/usr/bin/gnome-terminal --display=%IP#% &)"},
		{"TemplateName_Linux_konsoleClientName", "EE38E945-4563-4155-9FCD-03C2080677F3", "(dbus-run-session -- /usr/bin/konsole --display %IP#% &)"}
    };

	/**
	 * The third row's key contains "gnome3", so generateHostTemplate links it to the legacy SWM
	 * session, while the other two rows get the current SWM session.
	 */
	private static final String SW_LINUX_APPS[][] = {
		{"TemplateName_Linux_gnome2_sessionClientName", "8C2BB577-000B-440C-9B9C-8B8B330B8F7D", "(DISPLAY=%IP#% /usr/bin/gnome-session &)"},
		{"TemplateName_Linux_startkdeClientName", "2C3D0470-6477-48DD-932A-C3AC7312E333", "(/usr/bin/startkde &)"},
		{"TemplateName_Linux_gnome3_sessionClientName", "2b04f290-4143-4454-af18-799dc3b20fe0", "(dbus-run-session -- /usr/bin/gnome-session &)"}
	};

	private static final String MW_SOLARIS_APPS[][] = {
		{"TemplateName_Solaris_xtermClientName", "F4A14C4D-5F95-41E5-BC2C-1EB4685E4E58", "(/usr/openwin/bin/xterm -fn 6x13 -sb -ls -display %IP#% -name %T% &)"}
	};

	private static final String SW_SOLARIS_APPS[][] = {
		{"TemplateName_Solaris_XsessionClientName", "AD59DDF7-E4F1-4A46-B333-0F7F4432A4F0", "(/bin/bash -c 'export DISPLAY=%IP#%;/usr/dt/bin/Xsession' &)"},
		{"TemplateName_Solaris_gnome_sessionClientName", "6E562479-C5BB-4AB0-B19E-B568B61DE43B", "(/bin/bash -c 'export DISPLAY=%IP#%;/usr/bin/gnome-session' &)"}
	};

	private static final String MW_VMS_APPS[][] = {
		{"TemplateName_VMS_DECtermClientName", "719C2152-CCEB-495D-8186-AE538B2EE635", "pipe set display/create/trans=tcpip/node=%IP%/server=%#% ; create/term/wait ; lo"}
	};

	private static final String SW_VMS_APPS[][] = {
		{"TemplateName_VMS_CDE_ClientName", "54ADE924-F10B-4F39-8AE1-8AAC6466AA70", "pipe set display/create/trans=tcpip/node=%IP%/server=%#% ; run cde$system_defaults:[bin]dtsession ; lo"},
		{"TemplateName_VMS_SessionManagerClientName", "10BC9436-93DB-4238-B7C9-AE15B2742BD5", "pipe set display/create/trans=tcpip/node=%IP%/server=%#% ; run sys$system:decw$session ; lo"},
		{"TemplateName_VMS_XsessionClientName", "4F2A6805-BD14-402B-9878-AA7F185F5358", "pipe set display/create/trans=tcpip/node=%IP%/server=%#% ; @sys$common:[cde$defaults.system.bin]xsession ; lo"}
	};

	/**
	 * Built once in the constructor and shared by every file this instance writes; session entries
	 * and definition references all point at these same objects.
	 */
	private final XSessionElement swmSessionElement;
	private final XSessionElement swmSessionElementLegacy;
	private final XSessionElement mwmSessionElement;
	private final XSessionElement mwmSessionElementLegacy;
	/**
	 * One timestamp, taken at construction, stamped on every session, client and XDMCP entry of
	 * every generated file.
	 */
	private final long lastModified;
	private final File templateDir;

    /**
     * Loaded when the class initializes; if the bundle can't be found, getBundle throws at that
     * point and the class can't be used at all.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");


	/**
	 * Only sets up the shared sessions and the timestamp; nothing is written until
	 * generateTemplates or generateHostTemplate is called.
	 */
	TemplateGenerator(final File outputDir)
	{
		templateDir = outputDir;

		// Create one each of the default session elements...
		swmSessionElementLegacy = XSessionElement.create();
		swmSessionElement = XSessionElement.create();
		mwmSessionElement = XSessionElement.create();
        mwmSessionElementLegacy = XSessionElement.create();

		// Taken once here rather than per entry, so all files from one generator share identical
		// modification times.
		lastModified = System.currentTimeMillis();

		// SWM template session
		swmSessionElement.setId(UUID.fromString(SWM_SESSION_UUID));
		swmSessionElement.setName(tokenizeName(SWM_SESSION_NAME));
        // Composite enabled, GLX enabled with forced direct rendering
        swmSessionElement.setCompositeExtension(XProtocolExtensionElement.create(true));
        // GLX is changed in place on the object returned by getGLXExtension, unlike the other
        // extensions, which are replaced by newly created enabled elements.
        swmSessionElement.getGLXExtension().setEnabled(true);
        swmSessionElement.getGLXExtension().setDirectRenderingForced(true);

        // RandR Extension default template
        swmSessionElement.setRandRExtension(XProtocolExtensionElement.create(true));

        // XDirectAccess
        swmSessionElement.setXDirectAccessExtension(XProtocolExtensionElement.create(true));
        // XKeyboard
        swmSessionElement.setXKeyboardExtension(XProtocolExtensionElement.create(true));

		// SWM template session LEGACY
		swmSessionElementLegacy.setId(UUID.fromString(SWM_SESSION_UUID_LEGACY));
		// The legacy SWM session gets only an id and a name; its extensions and other settings
		// keep whatever XSessionElement.create() gives.
		swmSessionElementLegacy.setName(tokenizeName(SWM_SESSION_NAME_LEGACY));

		// MWM template session
		mwmSessionElement.setId(UUID.fromString(MWM_SESSION_UUID));
		mwmSessionElement.setName(tokenizeName(MWM_SESSION_NAME));
		// Marks the session as multi-window; the SWM sessions never call this, so they keep the
		// value create() gives.
		mwmSessionElement.setSingleWindowMode(false);

        // Composite enabled, GLX enabled with forced direct rendering
        mwmSessionElement.setCompositeExtension(XProtocolExtensionElement.create(true));
        mwmSessionElement.getGLXExtension().setEnabled(true);
        mwmSessionElement.getGLXExtension().setDirectRenderingForced(true);

        // RandR Extension default template
        mwmSessionElement.setRandRExtension(XProtocolExtensionElement.create(true));

        // XDirectAccess
        mwmSessionElement.setXDirectAccessExtension(XProtocolExtensionElement.create(true));
        // XKeyboard
        mwmSessionElement.setXKeyboardExtension(XProtocolExtensionElement.create(true));

        // MWM template session LEGACY
		mwmSessionElementLegacy.setId(UUID.fromString(MWM_SESSION_UUID_LEGACY));
		mwmSessionElementLegacy.setName(tokenizeName(MWM_SESSION_NAME_LEGACY));
		mwmSessionElementLegacy.setSingleWindowMode(false);
	}

	/**
	 * Writes seven files in a fixed order; the first RXException stops the run, and files already
	 * written stay on disk. Only Generic and Linux get XDMCP entries, and only Generic is marked
	 * for auto-import.
	 */
	public void generateTemplates()
		throws RXException
	{
		// Create one each of the default host type elements...
		HostTypeElement aixTypeElement = HostTypeElement.createAIX();
		HostTypeElement digitalTypeElement = HostTypeElement.createDigital();
		HostTypeElement genericTypeElement = HostTypeElement.createGeneric();
		HostTypeElement hpuxTypeElement = HostTypeElement.createHPUX();
		HostTypeElement linuxTypeElement = HostTypeElement.createNewLinux();
		HostTypeElement solarisTypeElement = HostTypeElement.createSolaris();
		HostTypeElement vmsTypeElement = HostTypeElement.createVMS();

		generateHostTemplate(AIX_HOST_NAME, aixTypeElement, "TemplateName_AIX_TemplateFileTitle", SW_AIX_APPS,
				MW_AIX_APPS);
		generateHostTemplate(DIGITAL_HOST_NAME, digitalTypeElement, "TemplateName_Digital_TemplateFileTitle",
				SW_DIGITAL_APPS, MW_DIGITAL_APPS);
		generateHostTemplate(GENERIC_HOST_NAME, genericTypeElement, "TemplateName_Generic_TemplateFileTitle",
				SW_GENERIC_APPS, MW_GENERIC_APPS, LEGACY_XDMCP, true);
		generateHostTemplate(HPUX_HOST_NAME, hpuxTypeElement, "TemplateName_HPUX_TemplateFileTitle", SW_HPUX_APPS,
				MW_HPUX_APPS);
		generateHostTemplate(NEW_LINUX_HOST_NAME, linuxTypeElement, "TemplateName_Linux_TemplateFileTitle",
				SW_LINUX_APPS, MW_LINUX_APPS, LINUX_XDMCP, false);
		generateHostTemplate(SOLARIS_HOST_NAME, solarisTypeElement, "TemplateName_Solaris_TemplateFileTitle", SW_SOLARIS_APPS,
				MW_SOLARIS_APPS);
		generateHostTemplate(VMS_HOST_NAME, vmsTypeElement, "TemplateName_VMS_TemplateFileTitle", SW_VMS_APPS,
				MW_VMS_APPS);
	}

	/**
	 * Shorthand for host types without XDMCP entries; the file is not marked for auto-import.
	 */
	public void generateHostTemplate(String hostTypeName, HostTypeElement hostTypeElement, String fileTitle,
			 String swHostApps[][],
			 String mwHostApps[][])
		throws RXException
	{
		generateHostTemplate(hostTypeName, hostTypeElement, fileTitle, swHostApps, mwHostApps, null, false);
	}
	
	/**
	 * Assembles one settings file: session entries, then SWM clients, then MWM clients, then
	 * optional XDMCP entries, and writes it to templateDir. App rows are {key, UUID, command};
	 * XDMCP rows are {key, UUID}.
	 */
	public void generateHostTemplate(String hostTypeName, HostTypeElement hostTypeElement, String fileTitle,
			 String swHostApps[][],
			 String mwHostApps[][],
			 @Nullable String xdmcpApps[][],
			 boolean autoImportOnFirstRun)
		throws RXException
	{
		// Create the new simple settings file with the template name...
		SettingsFile settings = SettingsFile.create();
		// The file title is stored tokenized through setVersion, e.g.
		// "%TemplateName_AIX_TemplateFileTitle%".
		settings.setVersion(tokenizeName(fileTitle));

		// Add-in the default sessions...
		settings.getXSessions().add(XSessionEntry.create(swmSessionElement, lastModified));
		settings.getXSessions().add(XSessionEntry.create(swmSessionElementLegacy, lastModified));
		// The MWM sessions are included only when the host has at least one MW app; every host in
		// generateTemplates has one.
		if (mwHostApps.length > 0)
		{
			settings.getXSessions().add(XSessionEntry.create(mwmSessionElement, lastModified));
			settings.getXSessions().add(XSessionEntry.create(mwmSessionElementLegacy, lastModified));
		}


		// Create a reference to the host...
		DefinitionRefElement hostRef = new DefinitionRefElement(hostTypeElement);
		
		// Create a reference to the default session...
		DefinitionRefElement myDesktopSessionRef = new DefinitionRefElement(mwmSessionElement);
		DefinitionRefElement myDesktopSessionRefLegacy = new DefinitionRefElement(mwmSessionElement);
		// SWM clients and XDMCP entries pick between these two references depending on whether a
		// row mentions "gnome3".
		DefinitionRefElement xTerminalSessionRef = new DefinitionRefElement(swmSessionElement);
		DefinitionRefElement xTerminalSessionRefLegacy = new DefinitionRefElement(swmSessionElementLegacy);

		// Generate all the SWM applications...
		for (String swHostApp[] : swHostApps)
		{
			// Create the new client...
			XClientElement clientElement;
			// The row's three fields are joined into one string like "[key, uuid, command]" and
			// lower-cased, so "gnome3" anywhere in key, UUID or command counts. Matching rows get
			// the legacy SWM session; others get the current one. Both branches mark the client to
			// start a new session.
			if(!Arrays.asList(swHostApp).toString().toLowerCase().contains("gnome3")) {
				clientElement = generateXClient(xTerminalSessionRef, hostRef, swHostApp);
				clientElement.setStartNewSession(true);
				settings.getXClients().add(XClientEntry.create(clientElement, lastModified));				
			} else {
				XClientElement clientElementGnome3;
				clientElementGnome3 = generateXClient(xTerminalSessionRefLegacy, hostRef, swHostApp);
				clientElementGnome3.setStartNewSession(true);
				settings.getXClients().add(XClientEntry.create(clientElementGnome3, lastModified));
			}

		}
		
		// Generate all the MWM applications...
		for (String mwHostApp[] : mwHostApps)
		{
			// Create the new client...
			XClientElement clientElement;
			// MW clients always reference the current MWM session, and none are marked to start a
			// new session.
			clientElement = generateXClient(myDesktopSessionRef, hostRef, mwHostApp);
			settings.getXClients().add(XClientEntry.create(clientElement, lastModified));
		}


		// Null when the five-argument overload is used, so no XDMCP entries are written.
		if (xdmcpApps != null)		
		{
            
            for (String xdmcpApp[] : xdmcpApps)
            {
                // Create the new XDMCP connection...
                XDMCPConfigElement xdmcpConfigElement;
                // Here the branches pair the other way round from the SWM clients: rows without
                // "gnome3" get the legacy SWM session. Neither shown XDMCP table mentions
                // "gnome3", so each of their entries references the legacy SWM session.
                if(!Arrays.asList(xdmcpApp).toString().toLowerCase().contains("gnome3")) {
                    xdmcpConfigElement = generateXDMCP(xTerminalSessionRefLegacy, xdmcpApp);
                    settings.getXdmcpConnections().add(XDMCPConnectionEntry.create(xdmcpConfigElement, lastModified));
                } else {
                    XDMCPConfigElement xdmcpConfigElementGnome3;
                    xdmcpConfigElementGnome3 = generateXDMCP(xTerminalSessionRef, xdmcpApp);
                    settings.getXdmcpConnections().add(XDMCPConnectionEntry.create(xdmcpConfigElementGnome3, lastModified));
                }
            }
			
		}

		// Mark whether these templates are imported automatically on first run.
		settings.setAutoImportOnFirstRun(autoImportOnFirstRun);

		SettingsFileWriter fileWriter = new SettingsFileWriter();
		// The host name is lower-cased with the default locale, so the file name depends on that
		// locale; an existing file of that name is passed to the writer as is.
		File templateFile = new File(templateDir, hostTypeName.toLowerCase(Locale.getDefault()) + "_templates.rxd");
		// Any RXException from the writer propagates to the caller, stopping generateTemplates
		// before later hosts.
		fileWriter.writeToFile(settings, templateFile);
	}

	/**
	 * Reads row[1] as the UUID, row[0] as the name key and row[2] as the command line; a malformed
	 * UUID makes UUID.fromString throw IllegalArgumentException.
	 */
	private XClientElement generateXClient(DefinitionRefElement sessionRef, DefinitionRefElement hostRef, String[] hostApp)
	{
		XClientElement clientElement = XClientElement.create();
		clientElement.setId(UUID.fromString(hostApp[1]));
		clientElement.setName(tokenizeName(hostApp[0]));
		clientElement.setHostTypeRef(hostRef);
		clientElement.setDefaultSessionRef(sessionRef);

		// Add the command object...
		AppCommandsElement commandsElement = new AppCommandsElement();
		commandsElement.setSingleCommand(true);

		// The row's command line becomes the only command, paired with the "%prompt%" token, which
		// matches setSingleCommand(true) above.
		commandsElement.getCommands().add(new ShellPromptElement("%prompt%", hostApp[2], false));
		clientElement.setCommands(commandsElement);

		return clientElement;
	}
	
	/**
	 * XDMCP rows carry only a name key and a UUID; each connection is of direct type and has a
	 * session reference but no host reference.
	 */
	private XDMCPConfigElement generateXDMCP(DefinitionRefElement sessionRef, String[] xdmcpApp)
	{
		XDMCPConfigElement xdmcpConfigElement = XDMCPConfigElement.create();
		xdmcpConfigElement.setId(UUID.fromString(xdmcpApp[1]));
		xdmcpConfigElement.setName(tokenizeName(xdmcpApp[0]));
		xdmcpConfigElement.setXdmcpType(XDMCPType.DIRECT);
		xdmcpConfigElement.setDefaultSessionRef(sessionRef);
		
		return xdmcpConfigElement;
	}

	/**
	 * Wraps a resource key in percent signs, e.g. "TemplateName_VMS_TemplateFileTitle" becomes
	 * "%TemplateName_VMS_TemplateFileTitle%"; translateName undoes this.
	 */
	static String tokenizeName(String name)
	{
		return "%" + name + "%";
	}

	/**
	 * Resolves a name token to its text from the resource bundle, or returns the input unchanged
	 * when it isn't a token or the bundle has no such key.
	 */
	@NotNull
	public static String translateName(@NotNull String inputName)
	{
        String fragment = null;
        // Two forms are accepted, with a key of only letters, digits and underscores: "51%Abc%"
        // gives substring(3, 6) = "Abc", and "%Abc%" gives substring(1, 4) = "Abc". Anything else,
        // such as a key with spaces, leaves fragment null.
        if (inputName.matches("51%[A-Za-z0-9_]+%"))
            fragment = inputName.substring(3, inputName.length()-1);
        else if (inputName.matches("%[A-Za-z0-9_]+%"))
            fragment = inputName.substring(1, inputName.length()-1);
		if (fragment != null)
		{
		    try
            {
                // getString throws MissingResourceException for an unknown key; it is caught
                // below, so the token text itself is returned.
                String val = resources.getString(fragment);
                if (val != null)
                    return val;
            }
            catch (MissingResourceException e)
            {
                // No translation available; fall back to the input name
            }
		}
		return inputName;
	}

	/**
	 * Takes the output directory as its only argument; with no argument, args[0] throws
	 * ArrayIndexOutOfBoundsException before any check runs.
	 */
	public static void main(String[] args)
	{
	    File dir = new File(args[0]);
        // A relative path is resolved against the working directory, e.g. "out" becomes
        // "<user.dir>/out".
        if (!dir.isAbsolute())
            dir = new File(System.getProperty("user.dir"), args[0]);

        // The directory must already exist; nothing is created, and the program exits with status
        // 1 instead.
        if (!dir.exists())
        {
            System.out.println("Output directory does not exist: " + dir.getAbsolutePath());
            System.exit(1);
        }

		TemplateGenerator tg = new TemplateGenerator(dir);

		try
		{
			tg.generateTemplates();
		}
		catch (RXException e)
		{
			// A failure in any host's file ends the run with status 1; files written before it
			// stay on disk.
			e.printStackTrace();
			System.exit(1);
		}
	}
}
