/*
 * Shows a classifier node in the outline tree, listing under it first the nodes it nests, then its
 * attributes, then its operations, each group sorted with its own comparator. While active it
 * listens to the classifier's attribute and operation collections, on top of what the node base
 * class listens to. A change event naming either collection rebuilds the children.
 */
package com.normelin.uml.cls.controller.outline;

import com.normelin.uml.UMLException;
import com.normelin.uml.cls.editor.ClassDiagramOutlinePage;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.cls.model.Nesting;
import com.normelin.uml.cls.model.RelationshipFactory;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.Feature;
import com.normelin.uml.model.Operation;
import com.normelin.uml.model.RelationshipType;
import com.normelin.uml.model.event.ModelEvent;
import com.normelin.uml.model.impl.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ClassifierTreeEditPart extends NodeTreeEditPart {
	public ClassifierTreeEditPart(ClassifierNode model, ClassDiagramOutlinePage outlinePage) {
		super(model, outlinePage);
	}

	@Override
	public ClassifierNode getModel() {
		return (ClassifierNode) super.getModel();
	}
	
	@Override
	public void activate() {
		// The early return keeps a second activate from adding the collection listeners twice, and
		// deactivate guards the same way.
		if (isActive()) return;
		super.activate();
		getModel().model().attributes().addListener(this);
		getModel().model().operations().addListener(this);
	}
	
	@Override
	public void deactivate() {
		if (!isActive()) return;
		super.deactivate();
		getModel().model().attributes().removeListener(this);
		getModel().model().operations().removeListener(this);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected List<Element> getModelChildren() {
		try {
			List<Element> elements = new ArrayList<Element>();
			List<RelationshipNode> nodes = new ArrayList<RelationshipNode>();
			RelationshipFactory factory = getModel().factory(RelationshipType.NESTING);
			// The raw Set cast narrows the factory's relationships to Nesting, which holds because
			// the factory was fetched for the NESTING type. Each nesting contributes the node at
			// its target end.
			for (Nesting nesting : (Set<Nesting>) (Set) factory.relationships()) {
				nodes.add(nesting.targetEnd().node());
			}
			Collections.sort(nodes, new RelationshipNode.Comparator());
			elements.addAll(nodes);
			List<Attribute> attributes = new ArrayList<Attribute>(getModel().model().attributes());
			Collections.sort(attributes, new Feature.Comparator());
			elements.addAll(attributes);
			List<Operation> operations = new ArrayList<Operation>(getModel().model().operations());
			Collections.sort(operations, new Operation.Comparator());
			elements.addAll(operations);
			return elements;
		} catch (UMLException e) {
			// A model failure while reading the relationships is rethrown unchecked, since this
			// override does not declare UMLException.
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void modelChange(ModelEvent event) {
		super.modelChange(event);
		// Only the attributes and operations events change the child list; every event still
		// reaches the base class first.
		if ("attributes".equals(event.attribute()) || "operations".equals(event.attribute())) refreshChildren();
	}
}
