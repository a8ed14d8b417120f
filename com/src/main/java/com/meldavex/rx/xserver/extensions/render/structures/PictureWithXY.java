/*
 * A mutable pair of a picture and an x, y position. All fields are public and can be reassigned
 * after construction.
 */
package com.meldavex.rx.xserver.extensions.render.structures;

import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;

import org.jetbrains.annotations.NotNull;

public class PictureWithXY {

	@NotNull
	public IPicture picture;

	public int x;

	public int y;

	public PictureWithXY(@NotNull IPicture picture, int x, int y) {
		this.picture = picture;
		this.x = x;
		this.y = y;
	}
}
