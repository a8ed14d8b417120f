/*
 * Parses command-line arguments through the static create factory, which runs
 * BaseArgs.processArguments. The overridden processSwitch takes the "test" switch to set the
 * automated-test flag and hands every other switch to the base class.
 */
package com.meldavex.rx.replay.aversion3.app;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.xmanager.BaseArgs;

import java.util.Iterator;

public class ReplayArgs extends BaseArgs
{
    private static final String OPTION_TEST = "test";

    private boolean automatedTest = false;

    public static ReplayArgs create(String... args) throws RXException
    {
        ReplayArgs argsObj = new ReplayArgs();
        argsObj.processArguments(args);
        return argsObj;
    }

    private ReplayArgs()
    {
    }

    @Override
    protected boolean processSwitch(String name, Iterator<String> args) throws RXException
    {
        if(name.equals(OPTION_TEST))
        {
            automatedTest = true;
            return true;
        }
        else
            return super.processSwitch(name, args);
    }

    /**
     * Always false, so ReplayV3 always takes its GUI path.
     */
    public boolean isNoUI()
    {
        return false;
    }

    public boolean isAutomatedTest()
    {
        return automatedTest;
    }
}
