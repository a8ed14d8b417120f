/*
 * Turns a numbered series of comma-separated entries ("line1", "line2", …) from the configuration
 * map into two lists of ShellPromptElement: commands to run at startup, and prompt/response pairs
 * for the login dialogue. convert must run before validate, because validate only checks the
 * malformed flag and the command list that convert fills. setProperty assigns nothing, so callers
 * read the results through the getters. While reading, convert also records an xauth command, the
 * prompt of the last command and a VAX flag.
 */
package com.meldavex.rx.migrate.reflection.rules;

import com.meldavex.rx.identifiable.definition.ShellPromptElement;
import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.Rule;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * This class is responsible for converting RX command and Shell Prompts from RX specification string to an
 * instance of the respective representations.
 */
public class RXCommandRule<E extends RXCommandRule> extends Rule<E>
{
    // The commands to run on startup
    @NotNull private final List<ShellPromptElement> commands;
    
    // The Shell Prompt to respond with
    @NotNull private final List<ShellPromptElement> shellPromptElementList;
    
    // Preset xauth command.
    private String xauthCommand;

    /**
     * Prompt regex of the last command line read; it stays empty if no command line was converted.
     */
    private String commandPrompt = "";
    private boolean isVax = false;
    /**
     * Set by convert when any line does not split into exactly six fields; validate turns it into
     * an exception.
     */
    private boolean malformedLine = false;


    public RXCommandRule(@NotNull Map<String,String> map)
    {
        // No single key or target element is passed up, because convert reads many lineN keys
        // itself and fills only this rule's own lists.
        super(map, null, null);
        commands = new LinkedList<ShellPromptElement>();
        shellPromptElementList = new LinkedList<ShellPromptElement>();
    }
    
    @NotNull
    public List<ShellPromptElement> getCommands()
    {
        return commands;
    }
    
    @NotNull
    public List<ShellPromptElement> getShellPromptElementList()
    {
       return shellPromptElementList;
    }
    
    public String getXauthCommand()
    {
        return xauthCommand;
    }

    public String getCommandPrompt()
    {
        return commandPrompt;
    }

    public boolean isVax()
    {
        return isVax;
    }

    /**
     * Convert the command list to an appropriate Collection of ShellPromptElements.
     */
    @Override
    public void convert()
    {
        // Keys start at line1 and go up by one, and the loop stops at the first missing key, so a
        // gap (line1, line3) ends reading after line1.
        int lineNum = 1;
        
        while(true)
        {
                // Compute line n
                String key = "line" + lineNum++;
                String value = map.get(key);

                // No more commands.
                if (value == null)
                    return;
                
                // String.split drops trailing empty fields, so a line ending in a comma, such as
                // "a,b,c,d,e,", yields five fields and counts as malformed. Field 5 picks the
                // kind: "1" is a startup command, "0" is a prompt pair, and any other value is
                // skipped without marking the line malformed.
                String[] values = value.split(",");
                if (values.length != 6)
                {
                    malformedLine = true;
                } 
                else if (values[5].equals("1"))
                {
                    // A line holding both "xauth" and "%C%" only sets xauthCommand, and a later
                    // such line overwrites it. It is not added to commands, so it does not satisfy
                    // validate.
                    if (value.contains("xauth") && value.contains("%C%"))
                        xauthCommand = convertToCommandShellPromptElement(value).getResponse();
                    else
                    {
                        ShellPromptElement promptElement = convertToCommandShellPromptElement(value);
                        // A command containing display/create/ marks the host as VAX.
                        if (promptElement.getResponse().contains("display/create/"))
                            isVax = true;
                        
                        // Each command line overwrites this, so the prompt of the last command
                        // line wins.
                        commandPrompt = promptElement.getPrompt();
                        commands.add(promptElement);
                    }
                }
                else
                {
                    if (values[5].equals("0"))
                        shellPromptElementList.add(convertToShellPromptElement(value));
                }
        }
    }

    private ShellPromptElement convertToCommandShellPromptElement(String line)
    {
        String[] values = line.split(",");
        
        String tempPrompt = values[2];
        // This exact prompt is swapped for a regex matching any of $ # % > at line end, optionally
        // followed by spaces or tabs; every other prompt is escaped so that it matches literally.
        if (tempPrompt.equals("%|$|>|#"))
            tempPrompt = "[\\$#%>][ \\t]*$";
        else
            tempPrompt = escapeSpecialCharacters( tempPrompt );
        
        String tempResponse = values[3];
        tempResponse = removeOuterParentheses(tempResponse);
        
        // The third argument is true only when field 4 is exactly "1".
        return new ShellPromptElement (tempPrompt, tempResponse, values[4].equals("1"));
    }


    private String escapeSpecialCharacters(String tempPrompt)
    {
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again; for example, "a.b$" becomes "a\.b\$".
        tempPrompt = tempPrompt.replace("\\", "\\\\");
        tempPrompt = tempPrompt.replace("[", "\\[");
        tempPrompt = tempPrompt.replace("]", "\\]");
        tempPrompt = tempPrompt.replace(".", "\\.");
        tempPrompt = tempPrompt.replace("{", "\\{");
        tempPrompt = tempPrompt.replace("}", "\\}");
        tempPrompt = tempPrompt.replace("^", "\\^");
        tempPrompt = tempPrompt.replace("$", "\\$");
        tempPrompt = tempPrompt.replace("?", "\\?");
        tempPrompt = tempPrompt.replace("*", "\\*");
        tempPrompt = tempPrompt.replace("+", "\\+");
        tempPrompt = tempPrompt.replace("(", "\\(");
        tempPrompt = tempPrompt.replace(")", "\\)");
        return tempPrompt;
    }
    
    
    /**
     * Used to remove the normalizing parentheses that Reflection is in the habit of putting
     * around response strings.
     * @param s The String to strip parentheses from.
     * @return The String with one pair of enclosing parentheses removed, if it has them.
     */
    protected static String removeOuterParentheses (String s)
    {
        // The length check keeps a lone "(" from being stripped; "()" becomes the empty string and
        // "(ls)" becomes "ls".
        if (  s.length() > 1 &&
                s.charAt(0) == '(' &&
                s.charAt(s.length()-1) == ')' )
            s = s.substring(1, s.length()-1 );
        
        return s;
    }
        
    @Override
    public void validate() throws ValidationException
    {
        // One malformed line fails the whole rule even when valid commands were read.
        if (malformedLine)
            throw new ValidationException("Malformed command line");
        
        if (commands.size() == 0)
            throw new ValidationException("Missing commands");
    }

    /**
     * Left empty: the results stay in this rule's fields for callers to read.
     */
    @Override
    protected void setProperty() throws AssignmentException
    {
    }
    
    private ShellPromptElement convertToShellPromptElement(String line)
    {
        String[] values = line.split(",");
        
        // Login and password prompts get fixed regexes and placeholder responses, and field 3 is
        // ignored. The login test comes first, so a prompt holding both texts becomes the login
        // entry.
        if (values[2].contains("login:|Username:"))
            return new ShellPromptElement("login:[ \\t]*$", "%user%", values[4].equals("1"));

        if (values[2].contains("Password:"))
            return new ShellPromptElement("[pP]assword.*:[ \\t]*$", "%password%", values[4].equals("1"));
        
        // Any other prompt is escaped so that it matches literally, and its response loses one
        // pair of outer parentheses.
        String tempPrompt = values[2];
        {
        	tempPrompt = escapeSpecialCharacters( tempPrompt );
        	
        }
        
        String tempResponse = values[3];
        
        tempResponse = removeOuterParentheses(tempResponse);
        return new ShellPromptElement(tempPrompt,tempResponse,values[4].equals("1"));
    }
    
}
