/*
 * Declares the user, domain and password switch names, and a getter for each value with a flag
 * telling whether that switch was given.
 */
package com.meldavex.rx.xmanager;

import com.meldavex.rx.launcher.CommandLineSwitch;

/**
 * Domain related command line arguments.
 */
public interface DomainArgs
{
    String OPTION_USER = CommandLineSwitch.USER.getName();
    String OPTION_DOMAIN = CommandLineSwitch.DOMAIN.getName();
    String OPTION_PASSWORD = CommandLineSwitch.PASSWORD.getName();

    /**
     * The is-set flag lets callers tell a switch that was absent from one given with a value.
     */
    boolean isDomainSet();
    String getDomain();

    boolean isPasswordSet();
    String getPassword();
    
    boolean isUserSet();
    String getUser();
}
