/*
 * Keeps an ordered node list on behalf of a parent element. Every add, move or remove has the
 * parent fire a structure event under the nodes property. Adding a node also makes the parent its
 * parent.
 */
package com.normelin.uml.model.diagram;

import com.normelin.uml.UMLException;
import com.normelin.uml.model.ElementList;
import com.normelin.uml.model.IElementList;
import com.normelin.uml.model.impl.Element;

/**
 * Node container with convenient change event notification.
 */
public class NodeContainerImpl<N extends Node> implements NodeContainer<N> {

  private final Element parent;
  
  public NodeContainerImpl(Element parent) {
    this.parent = parent;
  }

  @Override
  public String toString() {
    return super.toString() + " nodes={" + nodes.size() + "}"; 
  }
  
  private IElementList<N> nodes = new ElementList<N>();
  
  public IElementList<N> nodes() {
    return this.nodes;
  }

  public void addNode(N child) {
    // Uses the current size as the index, so in an empty container the child goes to position 0.
    this.addNode(this.nodes.size(), child);
  }
  
  public void addNode(int index, N node) {
    
    // A node already present is refused with UMLException rather than being listed twice.
    if (this.nodes.contains(node)) {
      throw new UMLException(node.message() + " is already in container.");
    }
    
    this.nodes.add(index, node);
    node.setParent(this.parent);
    this.parent.fireStructureAdd(PROP_NODES, node);
  }

  public int setNodeIndex(int index, N node) {
    int oldIndex = this.nodes.indexOf(node);
    
    if (oldIndex == -1) {
      throw new UMLException("Container does not contain " + node);
    }
    
    // The index counts positions after removal: moving a to 2 in [a,b,c] gives [b,c,a] and returns
    // 0; the event fired is an add.
    this.nodes.remove(oldIndex);
    this.nodes.add(index, node);
    
    this.parent.fireStructureAdd(PROP_NODES, node);
    
    return oldIndex;
  }

  public int removeNode(N node) {

    int index = this.nodes.indexOf(node);
    
    if (index == -1) {
      throw new UMLException("Container does not contain " + node);
    }
    
    // The node's parent reference is left as it was; only the list and the event change.
    this.nodes.remove(index);
    this.parent.fireStructureRemove(PROP_NODES, node);
    
    return index;
  }
}
