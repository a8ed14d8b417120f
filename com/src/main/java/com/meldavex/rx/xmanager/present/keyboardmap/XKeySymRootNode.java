/*
 * Top of the keysym tree: it has no parent, hence the null passed to the superclass, and its
 * children are the category nodes.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.bind.model.tree.NodeWithChildren;

/**
 * Root node in tree of all XKeySym values.
 */
public class XKeySymRootNode extends NodeWithChildren<Node,XKeySymCategoryNode> {

	public XKeySymRootNode(ObservableList<XKeySymCategoryNode> children) {
		super(null, children);
	}
}
