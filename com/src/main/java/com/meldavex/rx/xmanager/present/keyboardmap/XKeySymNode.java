/*
 * Leaf of the keysym tree that wraps one XKeySym. As XKeySymTree builds it, its parent is the
 * category node whose category equals the keysym's own.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.tree.AbstractNode;
import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.xserver.dix.device.XKeySym;

import org.jetbrains.annotations.Nullable;

/**
 * Leaf node in tree of all defined XKeySym values.
 */
public class XKeySymNode extends AbstractNode<XKeySymCategoryNode, Node> {
	private final XKeySym xKeySym;

	public XKeySymNode(@Nullable XKeySymCategoryNode parent, XKeySym xKeySym) {
		super(parent);
		this.xKeySym = xKeySym;
	}


	public XKeySym getxKeySym() {
		return xKeySym;
	}
}
