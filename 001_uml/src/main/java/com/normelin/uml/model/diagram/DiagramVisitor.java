package com.normelin.uml.model.diagram;

/**
 * Marker for the visitors of a diagram model; each diagram kind declares its visit methods in a
 * sub-interface (see ClassDiagramVisitor).
 */
public interface DiagramVisitor {
}
