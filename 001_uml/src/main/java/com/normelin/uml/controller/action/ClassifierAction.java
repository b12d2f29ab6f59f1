package com.normelin.uml.controller.action;

import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.diagram.ModelNode;
import com.normelin.uml.util.EclipseHelper;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action on the classifiers of the selected edit parts (diagram nodes or outline entries).
 */
public abstract class ClassifierAction extends SelectionAction implements IEditPartAction {

	public ClassifierAction(IWorkbenchPart part) {
		super(part);
	}

	/**
	 * The classifier of an edit part: the model of its node, or what it adapts to; null if none.
	 */
	private static IClassifierHandle classifier(Object editPart) {
		if (editPart instanceof EditPart) {
			Object model = ((EditPart) editPart).getModel();
			if (model instanceof ModelNode && ((ModelNode) model).model() instanceof IClassifierHandle) {
				return (IClassifierHandle) ((ModelNode) model).model();
			}
		}
		return EclipseHelper.getAdapter(editPart, IClassifierHandle.class);
	}

	/**
	 * The classifiers of the selection in selection order, each once.
	 */
	protected Collection<IClassifierHandle> selectedClassifiers() {
		Set<IClassifierHandle> classifiers = new LinkedHashSet<IClassifierHandle>();
		for (Object selected : getSelectedObjects()) {
			IClassifierHandle classifier = classifier(selected);
			if (classifier != null) {
				classifiers.add(classifier);
			}
		}
		return classifiers;
	}

	@Override
	protected boolean calculateEnabled() {
		return !selectedClassifiers().isEmpty();
	}

	/**
	 * Available when every edit part shows a classifier.
	 */
	public boolean isAvailableFor(List<EditPart> editParts) {
		if (editParts.isEmpty()) {
			return false;
		}
		for (EditPart editPart : editParts) {
			if (classifier(editPart) == null) {
				return false;
			}
		}
		return true;
	}
}
