/*
 * Base outline tree entry for a diagram node. Its text and image come from a name presenter made
 * once by the model's factory. Adapter requests yield the node's language element or a property
 * source over the node. While active it listens both to the node's model and to the graphical
 * viewer's edit part for the same node, found through the outline page's editor registry. An "end"
 * event refreshes the parent when that parent is the diagram entry, then refreshes this entry's
 * children.
 */
package com.normelin.uml.cls.controller.outline;

import com.normelin.uml.cls.controller.RelationshipNodeEditPart;
import com.normelin.uml.cls.controller.policy.NodeDisplayEditPolicy;
import com.normelin.uml.cls.editor.ClassDiagramOutlinePage;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.controller.LanguageElementPropertySource;
import com.normelin.uml.controller.ModelNodeEditPart;
import com.normelin.uml.controller.policy.NodeComponentEditPolicy;
import com.normelin.uml.model.ILabelPresenter;
import com.normelin.uml.model.event.ModelEvent;

import org.eclipse.gef.EditPolicy;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertySource;

public abstract class NodeTreeEditPart extends BaseTreeEditPart {
	protected ILabelPresenter presenter;
	
	public NodeTreeEditPart(RelationshipNode model, ClassDiagramOutlinePage outlinePage) {
		super(model, outlinePage);
		// Created once per entry and shared by getImage and getText.
		presenter = getModel().model().factory().createPresenter(ILabelPresenter.Type.NAME, null);
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class key) {
		// Any requested class that the language element is an instance of gets the element itself.
		// This is checked before the property source case.
		if (key.isInstance(getModel().model().languageElement())) return getModel().model().languageElement();
		if (key == IPropertySource.class) return new LanguageElementPropertySource(getModel());
		return super.getAdapter(key);
	}
	
	@Override
	public RelationshipNode getModel() {
		return (RelationshipNode) super.getModel();
	}
	
	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new NodeComponentEditPolicy());
		installEditPolicy(NodeDisplayEditPolicy.DISPLAY_ROLE, new NodeDisplayEditPolicy());
	}
	
	@Override
	public void activate() {
		if (isActive()) return;
		super.activate();
		getModel().model().addListener(this);
		// The graphical edit part is looked up by the same model object that keys this tree part.
		RelationshipNodeEditPart editPart = (RelationshipNodeEditPart) outlinePage().editor()
			.getGraphicalViewer().getEditPartRegistry()
			.get(getModel());
		if (editPart != null) {
			// Removing before adding leaves a single registration even if this part was already
			// listening to that edit part.
			editPart.removeEditPartListener(this);
			editPart.addEditPartListener(this);
		}
	}
	
	@Override
	public void deactivate() {
		if (!isActive()) return;
		super.deactivate();
		getModel().model().removeListener(this);
		ModelNodeEditPart editPart = (ModelNodeEditPart) outlinePage().editor()
			.getGraphicalViewer().getEditPartRegistry()
			.get(getModel());
		// A node with no graphical edit part in the registry is skipped, just as in activate.
		if (editPart != null) editPart.removeEditPartListener(this);
	}

	@Override
	public void modelChange(ModelEvent event) {
		if ("end".equals(event.attribute())) {
			// Only the diagram root parent is refreshed here; other parents are left alone.
			if (getParent() instanceof DiagramTreeEditPart) {
				getParent().refresh();
			}
			refreshChildren();
		}
		// The base class handles the event after the refreshes, including for events other than
		// "end".
		super.modelChange(event);
	}
	
	@Override
	protected Image getImage() {
		return presenter.getImage(getModel().model());
	}
	
	@Override
	protected String getText() {
		return presenter.getText(getModel().model());
	}
}
