/*
 * Parses the starter's positional arguments: the first must name an InstalledApplication, the
 * optional second is the URI of the tuning file, and any further ones are passed to BaseArgs.
 * validateArgDependencies rejects an empty argument list, so getApplicationName can be used once
 * create succeeds. getTuningURI is null when no second argument was given.
 */
package com.meldavex.rx.javatuner.appstarter;

import com.meldavex.rx.javatuner.environment.InstalledApplication;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.javatuner.InvalidApplicationName;
import com.meldavex.rx.messages.javatuner.InvalidTuningPropertiesURI;
import com.meldavex.rx.messages.migration.NoOptionsSpecifiedError;
import com.meldavex.rx.xmanager.BaseArgs;

import java.net.URI;
import java.net.URISyntaxException;

import org.jetbrains.annotations.NotNull;

public class RxAppStarterArgs extends BaseArgs {

    public static RxAppStarterArgs create(String... args) throws RXException {
        RxAppStarterArgs argsObj = new RxAppStarterArgs();
        argsObj.processArguments(args);
        return argsObj;
    }

    private String applicationName = null;
    private URI tuningURI = null;

    private RxAppStarterArgs() {
    }

    @NotNull
    public String getApplicationName() {
        assert applicationName != null;
        return applicationName;
    }

    @Override
    protected boolean processArgument(String arg) throws RXException {
        // Which field is still null decides how each argument is read, so the order on the command
        // line matters.
        if (applicationName == null) {
            validateApplicationName(arg);
            applicationName = arg;
            return true;
        } else if (tuningURI == null) {
            try {
                // Any string java.net.URI accepts is taken, including a relative one; a syntax
                // error such as an embedded space becomes InvalidTuningPropertiesURI.
                tuningURI = new URI(arg);
                return true;
            } catch (URISyntaxException e) {
                throw new RXException(new InvalidTuningPropertiesURI(arg), e);
            }
        } else {
            return super.processArgument(arg);
        }
    }

    private void validateApplicationName(String arg) throws RXException {
        // The match is exact and case-sensitive against each constant's toString.
        for (InstalledApplication app : InstalledApplication.values()) {
            if (arg.equals(app.toString())) {
                return;
            }
        }
        throw new RXException(new InvalidApplicationName(arg));
    }

    @Override
    protected void validateArgDependencies() throws RXException {
        if (applicationName == null) {
            throw new RXException(new NoOptionsSpecifiedError());
        }
    }

    public URI getTuningURI() {
        return tuningURI;
    }
}
