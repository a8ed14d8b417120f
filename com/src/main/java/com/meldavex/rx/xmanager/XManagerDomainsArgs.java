package com.meldavex.rx.xmanager;

import com.meldavex.rx.launcher.CommandLineSwitch;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.commandline.CommandLineOptionARequiresOptionBError;
import com.meldavex.rx.messages.commandline.XMgrDomainsCommandLineHelpError;

import java.util.Iterator;

/**
* The command line arguments for Domain XManager
*/
public class XManagerDomainsArgs extends BaseXManagerArgs implements DomainArgs
{
	private final static String OPTION_OWNER = CommandLineSwitch.OWNER.getName();

	private String domain;
	private String user;
	private String password;

	/**
	 * Create and initialize the XManagerDomainsArgs based on the supplied command line arguments
	 *
	 * @param args the command line arguments to parse
	 * @return the XManagerDomainsArgs with the population from the command line arguments
	 */
    public static XManagerDomainsArgs create(String... args) throws RXException
	{
		XManagerDomainsArgs ins = new XManagerDomainsArgs();
		ins.processArguments(args);
		return ins;
	}

	@Override
    protected boolean processSwitch(String name, Iterator<String> args) throws RXException
	{
		if (name.equals("?") || name.equals("help"))
        {
            throw new RXException(new XMgrDomainsCommandLineHelpError());
        }
        else if (name.equals(OPTION_DOMAIN))
		{
			domain = parseArgument(name, args);
		}
		else if (name.equals(OPTION_USER))
		{
			user = parseArgument(name, args);
		}
		else if (name.equals(OPTION_PASSWORD))
		{
			password = parseArgument(name, args);
		}
		else if (name.equals(OPTION_OWNER) ||
				name.equals(CommandLineSwitch.CLIENT_OWNER.getName()) ||
				name.equals(CommandLineSwitch.SESSION_OWNER.getName()))
		{
			// Owner switches attach to the last entry of startList. They must therefore come after
			// an option that added a start definition, and they affect only that most recent one.
			StartDefinition lastDefinition = null;
			if (startList.size() > 0)
			{
				lastDefinition = startList.get(startList.size() - 1);
			}
			if (lastDefinition == null)
			{
				// The error names OPTION_OWNER and OPTION_CLIENT even when the client-owner or
				// session-owner form was the one given.
				throw new RXException(new CommandLineOptionARequiresOptionBError(OPTION_OWNER, OPTION_CLIENT));
			}
			lastDefinition.setOwner(parseArgument(name, args));
		}
		else
		{
			return super.processSwitch(name, args);
		}

		return true;
	}

	@Override
	public boolean isDomainSet()
	{
		// An empty value counts as not set, here and in isPasswordSet and isUserSet.
		return domain != null && !domain.isEmpty();
	}

    @Override
	public String getDomain()
	{
		return domain;
	}

    @Override
	public boolean isPasswordSet()
	{
		return password != null && !password.isEmpty();
	}

    @Override
	public String getPassword()
	{
		return password;
	}

    @Override
	public boolean isUserSet()
	{
		return user != null && !user.isEmpty();
	}

    @Override
	public String getUser()
	{
		return user;
	}

    /**
	 * Test to determine if any of the required logon options are missing.
	 *
	 * @return <code>true</code> if one or more of the required logon options is missing,
	 *         <code>false</code> otherwise
	 */
	public boolean isRequiredLogonOptionMissing()
	{
		// Logon needs all three of domain, user and password, each non-null and non-empty.
		return !isDomainSet() || !isUserSet() || !isPasswordSet();
	}

}
