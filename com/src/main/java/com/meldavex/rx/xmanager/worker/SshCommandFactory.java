package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.identifiable.definition.AppCommandsElement;
import com.meldavex.rx.identifiable.definition.HostTypeElement;
import com.meldavex.rx.service.node.xconnector.client.ClientMacros;
import com.meldavex.rx.service.node.xconnector.client.Command;

import java.util.regex.Matcher;

/**
 * A CommandFactory that understands how to build SSH commands
 */
class SshCommandFactory extends CommandFactory
{
    /**
     * Returned by getScreen when no command so far has carried an embedded screen number.
     */
    public static final int NO_SCREEN_SPECIFIED = -1;

    private final boolean x11Forwarding;
    /**
     * Shared across create() calls. It is set by the first command that has an embedded screen and
     * kept for the life of the factory.
     */
    private int screen = NO_SCREEN_SPECIFIED;

    SshCommandFactory(HostTypeElement hostType, boolean userAuth, boolean x11Forwarding)
    {
        // User authentication is passed to the base class as off whenever X11 forwarding is on.
        super(hostType, userAuth && !x11Forwarding);
        this.x11Forwarding = x11Forwarding;
    }

    @Override
    public Command create(AppCommandsElement commandList)
    {
        Command command = super.create(commandList);

        // Remove a trailing & sign, if present (only whitespace, ')' and ';' may follow it).
        String text = command.getCommand();

        // Scans backwards, skipping whitespace, ')' and ';'. Only the '&' itself is deleted and
        // the result is trimmed. Example: "xterm &)" becomes "xterm )", while "a & b" is left
        // alone because 'b' ends the scan.
        for (int i=text.length()-1; i>=0; i--)
        {
            char c = text.charAt(i);
            if (c=='&')
            {
                StringBuilder buffer = new StringBuilder(text);
                buffer.delete(i, i+1);
                command = new Command(buffer.toString().trim());
                break;
            }
            else if (!Character.isWhitespace(c) && c!=')' && c!=';')
            {
                break;
            }
        }

        // With X11 forwarding on a VMS host, drop the set display command.
        if (x11Forwarding && getHostType().getId().equals(HostTypeElement.VMS_UUID))
        {
            // Matched literally, including the trailing " ; ". Any other spacing leaves the
            // command unchanged.
            String setDisplayCommand = "set display/create/trans=tcpip/node=%IP%/server=%#% ; ";
            int index = command.getCommand().indexOf(setDisplayCommand);
            if(index != -1)
            {
                StringBuilder buffer = new StringBuilder(command.getCommand());
                buffer.delete(index, index + setDisplayCommand.length());
                command = new Command(buffer.toString());
            }
        }

        // Take the screen number out of the display address macro and replace the macro with %ip#%.
        Matcher matcher = ClientMacros.DISPLAY_ADDRESS_WITH_EMBEDDED_SCREEN_MACRO.matcher(command.getCommand());
        // Only the first match supplies the screen number, but replaceAll rewrites every
        // occurrence of the macro.
        if (matcher.find())
        {
            if (screen == NO_SCREEN_SPECIFIED)
            {
                // If more than one screen number is used we'll only honor the first one.
                screen = Integer.parseInt(matcher.group(1));
            }

            matcher.reset();
            command = new Command(matcher.replaceAll("%ip#%"));
        }

        return command;
    }

    public int getScreen()
    {
        return this.screen;
    }
}
