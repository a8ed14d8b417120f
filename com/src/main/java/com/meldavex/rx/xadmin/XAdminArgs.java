/*
 * Parses command-line switches for the admin tool. It captures the domain, user and password
 * values and hands any other switch to BaseArgs; the is...Set methods then report which of the
 * three were given with non-empty text.
 */
package com.meldavex.rx.xadmin;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.xmanager.BaseArgs;
import com.meldavex.rx.xmanager.DomainArgs;

import java.util.Iterator;

public class XAdminArgs extends BaseArgs implements DomainArgs
{
    public static XAdminArgs create(String[] args) throws RXException
    {
        XAdminArgs ins = new XAdminArgs();
        ins.processArguments(args);

        return ins;
    }

    private String domain, user, password;

    @Override
    protected boolean processSwitch(String name, Iterator<String> args)
            throws RXException
    {
        // A help switch, "?" or "help", ends parsing by throwing instead of returning a result.
        if(name.equals("?") || name.equals("help"))
        {
            throw new RXException(new RXInternalError());
        }
        else if(name.equals(OPTION_DOMAIN))
        {
            this.domain = parseArgument(name, args);
            return true;
        }
        else if(name.equals(OPTION_USER))
        {
            this.user = parseArgument(name, args);
            return true;
        }
        else if(name.equals(OPTION_PASSWORD))
        {
            this.password = parseArgument(name, args);
            return true;
        }
        else
        {
            // Returning the base result lets BaseArgs decide whether an unknown switch is
            // accepted.
            return super.processSwitch(name, args);
        }
    }

    @Override
    public boolean isDomainSet()
    {
        // Null and an empty value both count as not set; getDomain still returns the raw value in
        // either case.
        return domain!=null && !domain.isEmpty();
    }

    @Override
    public String getDomain()
    {
        return domain;
    }

    @Override
    public boolean isPasswordSet()
    {
        return password!=null && !password.isEmpty();
    }

    @Override
    public String getPassword()
    {
        return password;
    }

    @Override
    public boolean isUserSet()
    {
        return user!=null && !user.isEmpty();
    }

    @Override
    public String getUser()
    {
        return user;
    }

}
