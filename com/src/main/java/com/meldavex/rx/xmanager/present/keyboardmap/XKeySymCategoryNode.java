/*
 * Groups the keysym leaf nodes of one KeySymCategory under the tree root. Its children list comes
 * from the caller, which in XKeySymTree is a filtered view keeping only the leaves of this
 * category.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.tree.NodeWithChildren;
import com.meldavex.rx.xserver.dix.device.KeySymCategory;

import org.jetbrains.annotations.Nullable;

/**
 * Node for a category of XKeySym values.
 */
public class XKeySymCategoryNode extends NodeWithChildren<XKeySymRootNode, XKeySymNode> {

	/**
	 * Identifies the node; the tree matches keysyms to this node by comparing this value by
	 * identity.
	 */
	private final KeySymCategory category;

	public XKeySymCategoryNode(@Nullable XKeySymRootNode parent, ObservableList<XKeySymNode> children, KeySymCategory category) {
		super(parent, children);
		this.category = category;
	}


	public KeySymCategory getCategory() {
		return category;
	}

	@Override
	public String toString() {
		return "XKeySymCategoryNode " + category.toString();
	}
}
