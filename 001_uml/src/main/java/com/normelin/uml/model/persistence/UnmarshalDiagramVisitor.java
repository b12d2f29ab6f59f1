package com.normelin.uml.model.persistence;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.diagram.Diagram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Base of the visitors that rebuild a diagram model from its persisted form. The visit of the
 * persisted diagram creates the diagram; elements that cannot be restored (their language element
 * is gone, an end node is missing) are recorded as problem elements and left out.
 */
public abstract class UnmarshalDiagramVisitor {

	private static final Logger LOG = FeatureActivator.logger(UnmarshalDiagramVisitor.class);

	protected final DiagramHandle<?> diagramHandle;
	protected Diagram diagram;
	private final List<PersistedElement<?>> problemElements = new ArrayList<PersistedElement<?>>();

	protected UnmarshalDiagramVisitor(DiagramHandle<?> diagramHandle) {
		this.diagramHandle = diagramHandle;
	}

	/**
	 * The rebuilt diagram; null before the persisted diagram was visited.
	 */
	public Diagram diagram() {
		return diagram;
	}

	/**
	 * Records a persisted element that could not be restored.
	 */
	public void addProblemElement(PersistedElement<?> element) {
		LOG.fine("not restored in " + diagramHandle + ": " + element);
		problemElements.add(element);
	}

	/**
	 * The persisted elements left out of the diagram, in the order met; read-only.
	 */
	public List<PersistedElement<?>> problemElements() {
		return Collections.unmodifiableList(problemElements);
	}
}
