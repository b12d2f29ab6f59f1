package com.normelin.uml.model.persistence;

import com.normelin.uml.model.diagram.DiagramVisitor;

/**
 * Base of the visitors that turn a diagram model into its persisted form. The visit of the
 * diagram itself creates the persisted diagram; the visits of its elements add to it.
 *
 * @param <P> the persisted diagram type
 */
public abstract class MarshalDiagramVisitor<P> implements DiagramVisitor {

	protected P persistedDiagram;

	/**
	 * The persisted diagram built by the visit; null before the diagram was visited.
	 */
	public P persistedDiagram() {
		return persistedDiagram;
	}
}
