/*
 * Declares two plain enum constants, with no fields, methods or per-constant behaviour.
 */
package com.meldavex.rx.xadmin.present.preferences;

public enum DomainStatusTabEnum
{
    RUNNING_SESSIONS,
    NODE_STATUS
}
