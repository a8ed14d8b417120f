/*
 * Combines validate, compose and fill into one picture-operations contract.
 */
package com.meldavex.rx.xserver.extensions.render.picture;

public interface IPictureOps extends IPictureOpsValidate, IPictureOpsCompose, IPictureOpsFill {
}
