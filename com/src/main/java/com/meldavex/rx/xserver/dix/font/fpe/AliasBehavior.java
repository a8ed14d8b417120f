/*
 * Choices for how font aliases are handled when listing fonts.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

public enum AliasBehavior {
	NormalAliasBehavior,
	ListAliasesAndTargetNames,
	IgnoreScalableAliases
}
