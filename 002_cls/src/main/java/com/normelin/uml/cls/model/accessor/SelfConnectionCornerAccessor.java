/*
 * Reads and writes a diagram Node's self-connection corner setting; both calls need the bound
 * element to be a Node.
 */
package com.normelin.uml.cls.model.accessor;

import com.normelin.uml.model.Accessor;
import com.normelin.uml.model.diagram.Node;

public class SelfConnectionCornerAccessor extends Accessor<Node.Corner> {
	
	@Override public Node.Corner value() {
		return ((Node)element()).selfConnectionCorner();
	}
	
	public void setValue(Node.Corner value) {
		((Node)element()).setSelfConnectionCorner(value);
	}

}
