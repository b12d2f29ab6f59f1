/*
 * Contract for an element owning an ordered, indexed list of child nodes.
 */
package com.normelin.uml.model.diagram;

import com.normelin.uml.model.IElementList;

public interface NodeContainer<N extends Node> {

  final String PROP_NODES = "nodes";
  
  IElementList<N> nodes();
  
  void addNode(N child);
  
  void addNode(int index,N child);
  
  int setNodeIndex(int index,N child);
  
  int removeNode(N node);
}
