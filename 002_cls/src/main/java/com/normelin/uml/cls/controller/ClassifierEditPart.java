package com.normelin.uml.cls.controller;

import com.normelin.uml.cls.model.AnnotationNode;
import com.normelin.uml.cls.model.ClassifierDisplayOptions;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.cls.model.EnumerationNode;
import com.normelin.uml.cls.model.InterfaceNode;
import com.normelin.uml.view.StackedLayout;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;

/**
 * Edit part of a classifier node: the box with the classifier's name and, below it, the
 * compartments of its attributes and operations, drawn as the node's display options say.
 */
public class ClassifierEditPart extends RelationshipNodeEditPart {

	private IFigure compartments;

	@Override
	public ClassifierNode getModel() {
		return (ClassifierNode) super.getModel();
	}

	@Override
	protected String stereotype() {
		if (getModel() instanceof InterfaceNode) {
			return "interface";
		} else if (getModel() instanceof EnumerationNode) {
			return "enumeration";
		} else if (getModel() instanceof AnnotationNode) {
			return "annotation";
		}
		return null;
	}

	@Override
	protected boolean showPackageName() {
		return Boolean.TRUE.equals(getModel().classifierDisplayOptions().showPackageName());
	}

	/**
	 * The header, then the compartments, which take the rest of the box.
	 */
	@Override
	protected IFigure createFigure() {
		IFigure figure = super.createFigure();
		compartments = new Figure();
		compartments.setLayoutManager(new StackedLayout());
		figure.add(compartments);
		return figure;
	}

	@Override
	public IFigure getContentPane() {
		return compartments;
	}

	/**
	 * The attribute and the operation list of the classifier, each shown by a compartment.
	 */
	@Override
	protected List<?> getModelChildren() {
		List<Object> children = new ArrayList<Object>();
		children.add(getModel().model().attributes());
		children.add(getModel().model().operations());
		return children;
	}

	/**
	 * Display options reach the compartments and their features before the node's size is taken.
	 */
	@Override
	protected void refreshVisuals() {
		for (Object child : getChildren()) {
			if (child instanceof CompartmentEditPart) {
				CompartmentEditPart compartment = (CompartmentEditPart) child;
				compartment.refresh();
				for (Object feature : compartment.getChildren()) {
					((EditPart) feature).refresh();
				}
			}
		}
		super.refreshVisuals();
	}

	/**
	 * A node sized automatically keeps its location and takes its figure's preferred size.
	 */
	@Override
	protected Rectangle constraint() {
		Rectangle constraint = super.constraint();
		ClassifierDisplayOptions options = getModel().classifierDisplayOptions();
		if (Boolean.TRUE.equals(options.autoSize()) && constraint.width >= 0 && constraint.height >= 0) {
			return new Rectangle(constraint.x, constraint.y, -1, -1);
		}
		return constraint;
	}
}
