/*
 * Describes a remote host type as an XML-bound element holding a shell login script, an xauth
 * command template and a list of named launch commands, and builds nine built-in host types. Each
 * create method follows the same steps: a new element, a fixed UUID, a localized name, a
 * ShellLoginElement with ordered prompt/response pairs plus a command-prompt pattern and timeout,
 * then the xauth template and the applications. createDefaults gathers all nine, and getName
 * searches a freshly built list to map an id to its display name. The create...Ref helpers build
 * lightweight references that reuse the matching definition's UUID and resource key.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The schema type name comes from LOCAL_NAME, so the constant and the XML name cannot drift apart.
 */
@XmlType(name = HostTypeElement.LOCAL_NAME)
public class HostTypeElement extends DefinitionElement {
    public static final String LOCAL_NAME = "host-type";
    /**
     * Builds new instances on every call, so callers may edit the returned list and its elements
     * without affecting later calls. The list order (generic first, then the newer Linux type
     * before the older one) is the order consumers see. getName depends only on the ids, and the
     * nine UUIDs are all distinct.
     */
    public static List<HostTypeElement> createDefaults() {
        final List<HostTypeElement> definitions = new ArrayList<HostTypeElement>();

        definitions.add(createGeneric());
        definitions.add(createNewLinux());
        definitions.add(createOldLinux());
        definitions.add(createSolaris());
        definitions.add(createHPUX());
        definitions.add(createAIX());
        definitions.add(createSGI());
        definitions.add(createDigital());
        definitions.add(createVMS());
        
        return definitions;
    }

    /**
     * Passed to setPromptTimeout on every built-in ShellLoginElement. Its unit is whatever that
     * setter expects.
     */
    public static final int         DEFAULT_PROMPT_TIMEOUT = 15;


    /**
     * The lowercase names are used by every type that offers these terminals except
     * createNewLinux, which registers the *_NEW spellings instead.
     */
    public static final String APP_NAME_XTERM = "xterm";
    public static final String APP_NAME_XTERM_NEW = "XTerm";
    

    public static final String APP_NAME_GNOME_TERMINAL = "gnome-terminal";
    public static final String APP_NAME_GNOME_TERMINAL_NEW = "Terminal";

    /**
     * The GNOME3 names are used by createNewLinux and createSolaris. Only createNewLinux adds the
     * classic variant.
     */
    public static final String APP_NAME_GNOME_SESSION = "gnome-session";
    public static final String APP_NAME_GNOME3_SESSION = "GNOME 3+ Desktop";
    public static final String APP_NAME_GNOME3_CLASSIC_SESSION = "GNOME 3+ Classic";


    public static final String APP_NAME_KONSOLE = "konsole";
    public static final String APP_NAME_KDE_SESSION = "startkde";
    public static final String APP_NAME_XSESSION = "Xsession";

    public static final String APP_NAME_XWSH = "xwsh";

    public static final String APP_NAME_HPTERM = "hpterm";

    public static final String APP_NAME_DXTERM = "dxterm";

    public static final String APP_NAME_AIXTERM = "aixterm";

    public static final String APP_NAME_DECTERM = "DECterm";
    public static final String APP_NAME_CDE = "CDE";
    public static final String APP_NAME_SESSION_MANAGER = "Session Manager";

    /**
     * Fixed ids tie each built-in type to its references. Changing one breaks the getName lookup
     * and every DefinitionRefElement created with the old value.
     */
    public static final UUID        GENERIC_UUID = UUID.fromString("5b8b7d9d-bc87-45ea-8773-c5c990e17584");

    /**
     * Matches text ending in "login:" followed only by spaces or tabs. For example, "host login: "
     * matches, but "login: x" does not, because $ requires nothing but blanks after the colon.
     */
    public static final String GENERIC_COMMAND_LOGIN = "login:[ \\t]*$";
    /**
     * [pP] accepts either case, and .* allows any text before the colon. For example, "Password
     * for user: " matches.
     */
    public static final String GENERIC_COMMAND_PASSWORD = "[pP]assword.*:[ \\t]*$";
    /**
     * Matches output whose last non-blank character is $, #, % or >, such as "bash-4.2# ". Each
     * built-in type uses this same pattern.
     */
    public static final String GENERIC_COMMAND_PROMPT = "[\\$#%>][ \\t]*$";
    /**
     * The %IP#% and %C% tokens stay unresolved here. The per-type variants differ only in the
     * xauth path, which is bare on the generic and VMS types.
     */
    public static final String GENERIC_COMMAND_XAUTH = "xauth add %IP#% %C%";

    /**
     * The parentheses run the command in a subshell and the trailing & backgrounds it, so the
     * login shell is not held by the terminal. Only some templates pass -name %T%.
     */
    public static final String GENERIC_APP_XTERM = "(xterm -fn 6x13 -sb -ls -display %IP#% -name %T% &)";

    public static final UUID        OLD_LINUX_UUID = UUID.fromString("297dd361-fc61-499f-9d6d-5eb35eafa7e8");

    public static final String OLD_LINUX_COMMAND_LOGIN = "login:[ \\t]*$";
    public static final String OLD_LINUX_COMMAND_PASSWORD = "[pP]assword.*:[ \\t]*$";
    public static final String OLD_LINUX_COMMAND_PROMPT = "[\\$#%>][ \\t]*$";
    /**
     * The old-Linux patterns repeat the generic ones, and only the absolute executable paths
     * differ.
     */
    public static final String OLD_LINUX_COMMAND_XAUTH = "/usr/bin/xauth add %IP#% %C%";

    public static final String OLD_LINUX_APP_XTERM = "(/usr/bin/xterm -fn 6x13 -sb -ls -display %IP#% &)";
    public static final String OLD_LINUX_APP_GNOME_TERMINAL = "(/usr/bin/gnome-terminal --display=%IP#% &)";
    public static final String OLD_LINUX_APP_GNOME_SESSION = "(/usr/bin/gnome-session --display %IP#% &)";
    public static final String OLD_LINUX_APP_KONSOLE = "(/usr/bin/konsole --display %IP#% &)";
    public static final String OLD_LINUX_APP_KDE_SESSION = "(/usr/bin/startkde &)";
    /**
     * The Xsession script gets the display through an exported DISPLAY variable rather than a
     * command-line option.
     */
    public static final String OLD_LINUX_APP_XSESSION = "(/bin/bash -c 'export DISPLAY=%IP#%;/etc/X11/xdm/Xsession' &)";

    public static final UUID        NEW_LINUX_UUID = UUID.fromString("e7067ef7-8c88-49ca-8e33-7e3783e10cdf");

    public static final String NEW_LINUX_COMMAND_LOGIN = "login:[ \\t]*$";
    public static final String NEW_LINUX_COMMAND_PASSWORD = "[pP]assword.*:[ \\t]*$";
    public static final String NEW_LINUX_COMMAND_PROMPT = "[\\$#%>][ \\t]*$";
    public static final String NEW_LINUX_COMMAND_XAUTH = "/usr/bin/xauth add %IP#% %C%";

    /**
     * dbus-run-session -- starts a private session bus and runs the rest of the line under it.
     */
    public static final String NEW_LINUX_APP_XTERM = "(dbus-run-session -- /usr/bin/xterm -fn 6x13 -sb -ls -display %IP#% &)";
    /**
     * Unlike its neighbours, this command has no trailing & and passes --wait, so it stays in the
     * foreground of the subshell.
     */
    public static final String NEW_LINUX_APP_GNOME_TERMINAL = "(dbus-run-session -- /usr/bin/gnome-terminal --display=%IP#% --wait)";
    /**
     * The DISPLAY=... prefix sets the variable for that one command only.
     */
    public static final String NEW_LINUX_APP_GNOME_SESSION = "(DISPLAY=%IP#% /usr/bin/gnome-session &)";
    public static final String NEW_LINUX_APP_KONSOLE = "(dbus-run-session -- /usr/bin/konsole --display %IP#% &)";
    public static final String NEW_LINUX_APP_KDE_SESSION = "(dbus-run-session -- /usr/bin/startkde &)";

    /**
     * Neither GNOME3 session command carries a display token. The classic one also sets
     * GNOME_SHELL_SESSION_MODE for the launched process and selects the gnome-classic session.
     */
    public static final String GNOME3_LINUX_APP_GNOME_SESSION = "(dbus-run-session -- /usr/bin/gnome-session &)";
    public static final String GNOME3_LINUX_APP_GNOME_CLASSIC_SESSION = "(GNOME_SHELL_SESSION_MODE=classic dbus-run-session -- /usr/bin/gnome-session --session=gnome-classic &)";

    public static final UUID        SOLARIS_UUID = UUID.fromString("f2d38e03-a3f9-4557-af71-a09d4d192641");

    public static final String SOLARIS_COMMAND_LOGIN = "login:[ \\t]*$";
    public static final String SOLARIS_COMMAND_PASSWORD = "[pP]assword.*:[ \\t]*$";
    public static final String SOLARIS_COMMAND_PROMPT = "[\\$#%>][ \\t]*$";
    /**
     * The xauth and xterm commands use the /usr/openwin/bin paths.
     */
    public static final String SOLARIS_COMMAND_XAUTH = "/usr/openwin/bin/xauth add %IP#% %C%";
    
    public static final String SOLARIS_APP_XTERM = "(/usr/openwin/bin/xterm -fn 6x13 -sb -ls -display %IP#% -name %T% &)";
    public static final String SOLARIS_APP_GNOME_SESSION = "(/bin/bash -c 'export DISPLAY=%IP#%;/usr/bin/gnome-session' &)";
    /**
     * The dbus-daemon binary is named explicitly for dbus-run-session.
     */
    public static final String SOLARIS_APP_GNOME3_SESSION = "(dbus-run-session --dbus-daemon=/usr/lib/dbus-daemon -- /usr/bin/gnome-session &)";
    public static final String SOLARIS_APP_XSESSION = "(/bin/bash -c 'export DISPLAY=%IP#%;/usr/dt/bin/Xsession' &)";
    
    public static final UUID        HPUX_UUID = UUID.fromString("c6fe3887-cbbd-4ca5-9101-9110a18a200c");
    
    public static final String HPUX_COMMAND_LOGIN = "login:[ \\t]*$";
    public static final String HPUX_COMMAND_PASSWORD = "[pP]assword.*:[ \\t]*$";
    public static final String HPUX_COMMAND_PROMPT = "[\\$#%>][ \\t]*$";
    /**
     * The xauth and xterm commands use the /usr/bin/X11 paths. The AIX, SGI and Digital constants
     * below use these same paths.
     */
    public static final String HPUX_COMMAND_XAUTH = "/usr/bin/X11/xauth add %IP#% %C%";
    
    public static final String HPUX_APP_XTERM = "(/usr/bin/X11/xterm -v -fn 6x13 -sb -ls -display %IP#% -name %T% &)";
    public static final String HPUX_APP_HPTERM = "(/usr/bin/X11/hpterm -fn 6x13 -sb -ls -display %IP#% -name %T% &)";
    public static final String HPUX_APP_XSESSION = "(/bin/sh -c 'export DISPLAY=%IP#%;/usr/dt/bin/Xsession' &)";
    
    public static final UUID        AIX_UUID = UUID.fromString("f2692615-21bf-43b5-93a6-f1442136b31e");
    
    public static final String AIX_COMMAND_LOGIN = "login:[ \\t]*$";
    public static final String AIX_COMMAND_PASSWORD = "[pP]assword.*:[ \\t]*$";
    public static final String AIX_COMMAND_PROMPT = "[\\$#%>][ \\t]*$";
    public static final String AIX_COMMAND_XAUTH = "/usr/bin/X11/xauth add %IP#% %C%";
    
    public static final String AIX_APP_XTERM = "(/usr/bin/X11/xterm -v -fn 6x13 -sb -ls -display %IP#% -name %T% &)";
    public static final String AIX_APP_AIXXTERM = "(/usr/dt/bin/aixterm -v -fn 6x13 -sb -ls -display %IP#% -name %T% &)";
    public static final String AIX_APP_XSESSION = "(/bin/sh -c 'export DISPLAY=%IP#%;/usr/dt/bin/Xsession' &)";
    
    public static final UUID        SGI_UUID = UUID.fromString("5387aef6-38f1-4c81-b207-6282481a5d43");
    
    public static final String SGI_COMMAND_LOGIN = "login:[ \\t]*$";
    public static final String SGI_COMMAND_PASSWORD = "[pP]assword.*:[ \\t]*$";
    public static final String SGI_COMMAND_PROMPT = "[\\$#%>][ \\t]*$";
    public static final String SGI_COMMAND_XAUTH = "/usr/bin/X11/xauth add %IP#% %C%";
    
    public static final String SGI_APP_XTERM = "(/usr/bin/X11/xterm -v -fn 6x13 -sb -ls -display %IP#% -name %T% &)";
    /**
     * xwsh receives %T% through -title and -icontitle, where the xterm templates use -name.
     */
    public static final String SGI_APP_XWSH = "(/usr/sbin/xwsh -fn 6x13 -display %IP#% -title %T% -icontitle %T% &)";

    public static final UUID        DIGITAL_UUID = UUID.fromString("6d355a47-5ce0-487c-881b-a56a38796e3e");
    
    public static final String DIGITAL_COMMAND_LOGIN = "login:[ \\t]*$";
    public static final String DIGITAL_COMMAND_PASSWORD = "[pP]assword.*:[ \\t]*$";
    public static final String DIGITAL_COMMAND_PROMPT = "[\\$#%>][ \\t]*$";
    public static final String DIGITAL_COMMAND_XAUTH = "/usr/bin/X11/xauth add %IP#% %C%";
    
    /**
     * The dxterm template is the only launch command for this type and carries no %T% token.
     */
    public static final String DIGITAL_APP_DXTERM = "(/usr/bin/X11/dxterm -fn 6x13 -sb -ls -display %IP#% &)";

    public static final UUID        VMS_UUID = UUID.fromString("09b8cbc6-d2a4-404b-93a7-b89a49fd8b05");
    
    /**
     * VMS waits for "Username:" instead of "login:". Its password pattern is the same as the Unix
     * types.
     */
    public static final String VMS_COMMAND_LOGIN = "Username:[ \\t]*$";
    public static final String VMS_COMMAND_PASSWORD = "[pP]assword.*:[ \\t]*$";
    // Question shown after login whose prompt ends in "]:", answered with VMS_COMMAND_POST_LOGIN_RESPONSE
    public static final String VMS_COMMAND_POST_LOGIN_PROMPT =  "\\]:[ \\t]*$";
    public static final String VMS_COMMAND_POST_LOGIN_RESPONSE = "no";

    public static final String VMS_COMMAND_PROMPT = "[\\$#%>][ \\t]*$";
    public static final String VMS_COMMAND_XAUTH = "xauth add %IP#% %C%"; 
    
    /**
     * Unlike the Unix templates, the display is split into %IP% for the node and %#% for the
     * server. The fragment ends in " ; " so a program can be appended directly.
     */
    public static final String VMS_SET_DISPLAY = "set display/create/trans=tcpip/node=%IP%/server=%#% ; ";
    /**
     * Each VMS app is one pipe line built as "pipe " + display setup + program + " ; lo". For
     * example, this one becomes "pipe set display/create/trans=tcpip/node=%IP%/server=%#% ;
     * create/term/wait ; lo".
     */
    public static final String VMS_APP_DECTERM = "pipe " + VMS_SET_DISPLAY + "create/term/wait ; lo";
    public static final String VMS_APP_CDE = "pipe " + VMS_SET_DISPLAY + "run cde$system_defaults:[bin]dtsession ; lo";
    public static final String VMS_APP_SESSION_MANAGER = "pipe " + VMS_SET_DISPLAY + "run sys$system:decw$session ; lo";
    public static final String VMS_APP_XSESSION = "pipe " + VMS_SET_DISPLAY + "@sys$common:[cde$defaults.system.bin]xsession ; lo";
    
    /**
     * Uses the same UUID and resource key as createGeneric, so the reference label matches the
     * full definition's name.
     */
    public static DefinitionRefElement createGenericRef() {
        return new DefinitionRefElement(GENERIC_UUID, getResourceString("XClientsP_LIST_ClientHostType_VALUE_GenericUNIX"));
    }
    
    /**
     * Refers to VMS_UUID and uses the resource key that createVMS uses.
     */
    public static DefinitionRefElement createVaxHostTypeRef() {
        return new DefinitionRefElement(VMS_UUID, getResourceString("XClientsP_LIST_ClientHostType_VALUE_VMS"));
    }
    
    /**
     * The generic type is the only one whose xterm is launched from the PATH rather than an
     * absolute path, which keeps the template independent of the install location.
     */
    public static HostTypeElement createGeneric() {
        HostTypeElement definition = new HostTypeElement();
        definition.setId(GENERIC_UUID);
        definition.setName(getResourceString("XClientsP_LIST_ClientHostType_VALUE_GenericUNIX"));

        final ShellLoginElement loginPrompts = new ShellLoginElement();
        // Each ShellPromptElement pairs a pattern with the reply text. Prompts are added in the
        // order the host shows them. %user% and %password% are tokens, not literal values.
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(GENERIC_COMMAND_LOGIN, "%user%", true));
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(GENERIC_COMMAND_PASSWORD, "%password%", true));
        // The command-prompt pattern is stored apart from the prompt list.
        loginPrompts.setCommandPrompt(GENERIC_COMMAND_PROMPT);
        loginPrompts.setPromptTimeout(DEFAULT_PROMPT_TIMEOUT);
        definition.setLoginPrompts(loginPrompts);

        definition.setXauthCommand(GENERIC_COMMAND_XAUTH);

        // getApplications returns the live list, so add writes straight into the definition.
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_XTERM, GENERIC_APP_XTERM));
        
        return definition;
    }

    /**
     * Registers six applications, with xterm last. All of them use the OLD_LINUX_* templates with
     * absolute paths.
     */
    public static HostTypeElement createOldLinux() {
        HostTypeElement definition = new HostTypeElement();
        definition.setId(OLD_LINUX_UUID);
        definition.setName(getResourceString("XClientsP_LIST_ClientHostType_VALUE_OldLinux"));

        final ShellLoginElement loginPrompts = new ShellLoginElement();
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(OLD_LINUX_COMMAND_LOGIN, "%user%", true));
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(OLD_LINUX_COMMAND_PASSWORD, "%password%", true));
        loginPrompts.setCommandPrompt(OLD_LINUX_COMMAND_PROMPT);
        loginPrompts.setPromptTimeout(DEFAULT_PROMPT_TIMEOUT);
        definition.setLoginPrompts(loginPrompts);

        definition.setXauthCommand(OLD_LINUX_COMMAND_XAUTH);

        definition.getApplications().add(HostApplicationElement.create(APP_NAME_GNOME_SESSION, OLD_LINUX_APP_GNOME_SESSION));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_GNOME_TERMINAL, OLD_LINUX_APP_GNOME_TERMINAL));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_KONSOLE, OLD_LINUX_APP_KONSOLE));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_KDE_SESSION, OLD_LINUX_APP_KDE_SESSION));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_XSESSION, OLD_LINUX_APP_XSESSION));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_XTERM, OLD_LINUX_APP_XTERM));

        return definition;
    }


    /**
     * Registers four applications: both GNOME3 sessions, then the terminal and xterm under their
     * *_NEW display names. The display name comes from the plain "Linux" resource key that
     * createNewLinuxRef also uses.
     */
    public static HostTypeElement createNewLinux() {
        HostTypeElement definition = new HostTypeElement();
        definition.setId(NEW_LINUX_UUID);
        definition.setName(getResourceString("XClientsP_LIST_ClientHostType_VALUE_Linux"));

        final ShellLoginElement loginPrompts = new ShellLoginElement();
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(NEW_LINUX_COMMAND_LOGIN, "%user%", true));
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(NEW_LINUX_COMMAND_PASSWORD, "%password%", true));
        loginPrompts.setCommandPrompt(NEW_LINUX_COMMAND_PROMPT);
        loginPrompts.setPromptTimeout(DEFAULT_PROMPT_TIMEOUT);
        definition.setLoginPrompts(loginPrompts);

        definition.setXauthCommand(NEW_LINUX_COMMAND_XAUTH);

        definition.getApplications().add(HostApplicationElement.create(APP_NAME_GNOME3_SESSION, GNOME3_LINUX_APP_GNOME_SESSION));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_GNOME3_CLASSIC_SESSION, GNOME3_LINUX_APP_GNOME_CLASSIC_SESSION));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_GNOME_TERMINAL_NEW, NEW_LINUX_APP_GNOME_TERMINAL));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_XTERM_NEW, NEW_LINUX_APP_XTERM));

        return definition;
    }

    /**
     * Shares NEW_LINUX_UUID and the "Linux" resource key with createNewLinux.
     */
    public static DefinitionRefElement createNewLinuxRef(){
        return new DefinitionRefElement(NEW_LINUX_UUID, getResourceString("XClientsP_LIST_ClientHostType_VALUE_Linux"));
    }
    
    /**
     * Offers both the GNOME3 and the older gnome-session launchers, plus Xsession and xterm.
     */
    public static HostTypeElement createSolaris() {
        HostTypeElement definition = new HostTypeElement();
        definition.setId(SOLARIS_UUID);
        definition.setName(getResourceString("XClientsP_LIST_ClientHostType_VALUE_Solaris"));

        final ShellLoginElement loginPrompts = new ShellLoginElement();
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(SOLARIS_COMMAND_LOGIN, "%user%", true));
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(SOLARIS_COMMAND_PASSWORD, "%password%", true));
        loginPrompts.setCommandPrompt(SOLARIS_COMMAND_PROMPT);
        loginPrompts.setPromptTimeout(DEFAULT_PROMPT_TIMEOUT);
        definition.setLoginPrompts(loginPrompts);

        definition.setXauthCommand(SOLARIS_COMMAND_XAUTH);

        definition.getApplications().add(HostApplicationElement.create(APP_NAME_GNOME3_SESSION, SOLARIS_APP_GNOME3_SESSION));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_GNOME_SESSION, SOLARIS_APP_GNOME_SESSION));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_XSESSION, SOLARIS_APP_XSESSION));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_XTERM, SOLARIS_APP_XTERM));

        return definition;
    }

    /**
     * Registers hpterm, Xsession and xterm, in that order.
     */
    public static HostTypeElement createHPUX() {
        HostTypeElement definition = new HostTypeElement();
        definition.setId(HPUX_UUID);
        definition.setName(getResourceString("XClientsP_LIST_ClientHostType_VALUE_HPUX"));

        final ShellLoginElement loginPrompts = new ShellLoginElement();
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(HPUX_COMMAND_LOGIN, "%user%", true));
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(HPUX_COMMAND_PASSWORD, "%password%", true));
        loginPrompts.setCommandPrompt(HPUX_COMMAND_PROMPT);
        loginPrompts.setPromptTimeout(DEFAULT_PROMPT_TIMEOUT);
        definition.setLoginPrompts(loginPrompts);

        definition.setXauthCommand(HPUX_COMMAND_XAUTH);

        definition.getApplications().add(HostApplicationElement.create(APP_NAME_HPTERM, HPUX_APP_HPTERM));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_XSESSION, HPUX_APP_XSESSION));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_XTERM, HPUX_APP_XTERM));

        return definition;
    }

    /**
     * The constant AIX_APP_AIXXTERM is registered under APP_NAME_AIXTERM, ahead of Xsession and
     * xterm.
     */
    public static HostTypeElement createAIX() {
        HostTypeElement definition = new HostTypeElement();
        definition.setId(AIX_UUID);
        definition.setName(getResourceString("XClientsP_LIST_ClientHostType_VALUE_AIX"));

        final ShellLoginElement loginPrompts = new ShellLoginElement();
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(AIX_COMMAND_LOGIN, "%user%", true));
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(AIX_COMMAND_PASSWORD, "%password%", true));
        loginPrompts.setCommandPrompt(AIX_COMMAND_PROMPT);
        loginPrompts.setPromptTimeout(DEFAULT_PROMPT_TIMEOUT);
        definition.setLoginPrompts(loginPrompts);

        definition.setXauthCommand(AIX_COMMAND_XAUTH);

        definition.getApplications().add(HostApplicationElement.create(APP_NAME_AIXTERM, AIX_APP_AIXXTERM));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_XSESSION, AIX_APP_XSESSION));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_XTERM, AIX_APP_XTERM));

        return definition;
    }

    /**
     * Registers only two applications, xterm and xwsh.
     */
    public static HostTypeElement createSGI() {
        HostTypeElement definition = new HostTypeElement();
        definition.setId(SGI_UUID);
        definition.setName(getResourceString("XClientsP_LIST_ClientHostType_VALUE_SGI"));

        final ShellLoginElement loginPrompts = new ShellLoginElement();
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(SGI_COMMAND_LOGIN, "%user%", true));
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(SGI_COMMAND_PASSWORD, "%password%", true));
        loginPrompts.setCommandPrompt(SGI_COMMAND_PROMPT);
        loginPrompts.setPromptTimeout(DEFAULT_PROMPT_TIMEOUT);
        definition.setLoginPrompts(loginPrompts);

        definition.setXauthCommand(SGI_COMMAND_XAUTH);

        definition.getApplications().add(HostApplicationElement.create(APP_NAME_XTERM, SGI_APP_XTERM));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_XWSH, SGI_APP_XWSH));

        return definition;
    }
    
    /**
     * Registers a single application, so the list returned by getApplications has exactly one
     * entry.
     */
    public static HostTypeElement createDigital() {
        HostTypeElement definition = new HostTypeElement();
        definition.setId(DIGITAL_UUID);
        definition.setName(getResourceString("XClientsP_LIST_ClientHostType_VALUE_Digital"));

        final ShellLoginElement loginPrompts = new ShellLoginElement();
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(DIGITAL_COMMAND_LOGIN, "%user%", true));
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(DIGITAL_COMMAND_PASSWORD, "%password%", true));
        loginPrompts.setCommandPrompt(DIGITAL_COMMAND_PROMPT);
        loginPrompts.setPromptTimeout(DEFAULT_PROMPT_TIMEOUT);
        definition.setLoginPrompts(loginPrompts);

        definition.setXauthCommand(DIGITAL_COMMAND_XAUTH);

        definition.getApplications().add(HostApplicationElement.create(APP_NAME_DXTERM, DIGITAL_APP_DXTERM));

        return definition;
    }

    /**
     * The login script has three steps instead of two. After the password, the post-login question
     * is answered before the command prompt is awaited.
     */
    public static HostTypeElement createVMS() {
        HostTypeElement definition = new HostTypeElement();
        definition.setId(VMS_UUID);
        definition.setName(getResourceString("XClientsP_LIST_ClientHostType_VALUE_VMS"));

        final ShellLoginElement loginPrompts = new ShellLoginElement();
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(VMS_COMMAND_LOGIN, "%user%", true));
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(VMS_COMMAND_PASSWORD, "%password%", true));
        // The reply here is the literal "no" rather than a token.
        loginPrompts.getLoginPrompts().add(new ShellPromptElement(VMS_COMMAND_POST_LOGIN_PROMPT, VMS_COMMAND_POST_LOGIN_RESPONSE, true));
        loginPrompts.setCommandPrompt(VMS_COMMAND_PROMPT);
        loginPrompts.setPromptTimeout(DEFAULT_PROMPT_TIMEOUT);
        definition.setLoginPrompts(loginPrompts);

        definition.setXauthCommand(VMS_COMMAND_XAUTH);

        // Each VMS application string shares the same pipe and display prefix and differs only in
        // the program run.
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_CDE, VMS_APP_CDE));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_DECTERM, VMS_APP_DECTERM));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_SESSION_MANAGER, VMS_APP_SESSION_MANAGER));
        definition.getApplications().add(HostApplicationElement.create(APP_NAME_XSESSION, VMS_APP_XSESSION));

        return definition;
    }

    /**
     * Rebuilds all nine defaults, including their resource lookups, on every call, and returns the
     * first name whose id matches. For example, getName(VMS_UUID) yields the VMS resource string,
     * while an unknown UUID comes back as its own toString text. A null id matches nothing, and
     * then hostTypeId.toString() throws NullPointerException.
     */
    public static String getName(UUID hostTypeId){
        for(HostTypeElement el : createDefaults()){
            if(el.getId().equals(hostTypeId)){
                return el.getName();
            }
        }
        return hostTypeId.toString();
    }

    /**
     * The field has no initializer, so this returns whatever setLoginPrompts or XML binding stored
     * last. The returned object is the stored one, not a copy.
     */
    public @NotNull ShellLoginElement getLoginPrompts() {
        return this.loginPrompts;
    }

    public void setLoginPrompts(@NotNull ShellLoginElement loginPrompts) {
        this.loginPrompts = loginPrompts;
    }

    /**
     * Returns the live list: additions or removals change this element's equals, hashCode and
     * serialized output.
     */
    public @NotNull List<HostApplicationElement> getApplications() {
        return this.applications;
    }

    public @NotNull String getXauthCommand() {
        return this.xauthCommand;
    }

    public void setXauthCommand(@NotNull String xauthCommand) {
        this.xauthCommand = xauthCommand;
    }

    /**
     * The login-prompts element is required in the schema, and equals and hashCode dereference
     * this field, so it must be set before either is used.
     */
    @XmlElement(name = "login-prompts", required = true)
    private @NotNull ShellLoginElement loginPrompts;

    /**
     * Serialized as an applications wrapper containing one application element per entry. The
     * field is final and starts empty, so it is never replaced, only filled.
     */
    @XmlElementWrapper(name = "applications")
    @XmlElement(name = "application", required = false)
    private final @NotNull List<HostApplicationElement> applications = new ArrayList<HostApplicationElement>();

    /**
     * The xauth-command element is optional in the schema. Every built-in type sets it explicitly.
     */
    @XmlElement(name = "xauth-command", required = false)
    private @NotNull String xauthCommand;

    /**
     * The exact class match means a subclass instance never equals a plain HostTypeElement.
     * super.equals covers inherited state such as the id and name.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) { return true; }
        if (o == null || this.getClass() != o.getClass()) { return false; }
        if (!super.equals(o)) { return false; }

        HostTypeElement that = (HostTypeElement)o;

        // List.equals is order-sensitive, so the same applications in a different order make two
        // elements unequal.
        return this.applications.equals(that.applications) &&
                this.loginPrompts.equals(that.loginPrompts) &&
                this.xauthCommand.equals(that.xauthCommand);

    }

    /**
     * Combines the same three fields as equals, on top of the inherited hash, using the usual 31
     * multiplier. Equal elements therefore always hash alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.loginPrompts.hashCode();
        result = 31 * result + this.applications.hashCode();
        result = 31 * result + this.xauthCommand.hashCode();
        return result;
    }
}
