package com.normelin.uml.controller.action;

import com.normelin.uml.UMLException;
import com.normelin.uml.controller.request.SetValueRequest;
import com.normelin.uml.model.Accessor;
import com.normelin.uml.model.IElement;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Sets one property, reached through an {@link Accessor}, of the models of the selected edit parts
 * (or of the diagram when nothing is selected). The action id is the request type the edit
 * policies answer with the command; the request carries a copy of the accessor holding the new
 * value. For a boolean property the action is a check box showing the value of the first
 * selected model and the new value is its negation.
 */
public class SetValueAction<T> extends CommandAction {

	private final Accessor<T> accessor;

	public SetValueAction(IWorkbenchPart part, String id, String text, String toolTipText, Accessor<T> accessor) {
		super(part, id, text, toolTipText, null, 1, Integer.MAX_VALUE);
		this.accessor = accessor;
	}

	/**
	 * The accessor bound to the model of the first selected edit part by the last enablement
	 * check; its element is null if that model has no such property.
	 */
	protected Accessor<T> accessor() {
		return accessor;
	}

	/**
	 * The value to set. Boolean properties toggle; other value types override this.
	 */
	@SuppressWarnings("unchecked")
	protected T newValue() {
		Object value = accessor.element() == null ? null : accessor.value();
		if (value instanceof Boolean) {
			return (T) Boolean.valueOf(!((Boolean) value));
		}
		throw new UMLException("No new value for " + getId() + " of " + accessor.element());
	}

	@Override
	protected Request createRequest() {
		Accessor<T> request = accessor.clone();
		request.setNewValue(newValue());
		return new SetValueRequest(getId(), getToolTipText(), request);
	}

	/**
	 * Binds the accessor to the first selected model before the check, so the state of the
	 * property is known to the check and to subclasses.
	 */
	@Override
	protected boolean calculateEnabled() {
		List<EditPart> editParts = selectedEditParts();
		Object model = editParts.isEmpty() ? null : editParts.get(0).getModel();
		accessor.setElement(model instanceof IElement ? (IElement) model : null);
		if (accessor.element() == null) {
			return false;
		}
		T value = accessor.value();
		if (value instanceof Boolean) {
			setChecked((Boolean) value);
		}
		return super.calculateEnabled();
	}

	@Override
	public boolean isAvailableFor(List<EditPart> editParts) {
		Object model = editParts.isEmpty() ? null : editParts.get(0).getModel();
		accessor.setElement(model instanceof IElement ? (IElement) model : null);
		return accessor.element() != null && super.isAvailableFor(editParts);
	}
}
