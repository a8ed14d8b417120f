package com.meldavex.rx.launcher.thirdpartypath;

/**
 * ThirdPartyEmptyPath with no additional classpath
 */
public class ThirdPartyEmptyPath extends ThirdPartyPath
{
}
