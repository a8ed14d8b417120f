package com.meldavex.rx.xserver.protocol.datatypes.hostaccess;

import com.meldavex.rx.xserver.dix.structures.hostaccess.IHost;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

/**
 * Prospective access item for a host.  Performs mild pre-validation
 * during conversion.
 */
public interface IHostEditor {

	/**
	 * Validate and convert this host editor into its system item.
	 */
	@NotNull
	public IHost validate() throws ErrorException;
}
