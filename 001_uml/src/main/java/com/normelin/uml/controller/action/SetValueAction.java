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
 * Sets one property, reached through an {@link Accessor}, of the models of the selected edit
 * parts (of the diagram when nothing is selected). The action id is the request type the edit
 * policies answer with the command; the request carries a copy of the accessor holding the new
 * value. For a boolean property the action is a check box showing the value of the first
 * selected model that has the property, and the new value is its negation.
 */
public class SetValueAction<T> extends CommandAction {

	private final Accessor<T> accessor;

	public SetValueAction(IWorkbenchPart part, String id, String text, String toolTipText, Accessor<T> accessor) {
		super(part, id, text, toolTipText, null, 1, Integer.MAX_VALUE);
		this.accessor = accessor;
	}

	/**
	 * The accessor, bound by the last enablement check to the model of the first selected edit
	 * part that has the property; its element is null if none has.
	 */
	protected Accessor<T> accessor() {
		return accessor;
	}

	/**
	 * The value to set. Boolean properties toggle the value of the bound model (null while no
	 * model is bound); other value types override this.
	 */
	@SuppressWarnings("unchecked")
	protected T newValue() {
		if (accessor.element() == null) {
			return null;
		}
		Object value = accessor.value();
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
	 * Binds the accessor to the model of the first edit part that understands the request and
	 * whose model the accessor accepts; an accessor may only read the models of those.
	 */
	private boolean bind(List<EditPart> editParts) {
		accessor.setElement(null);
		Request request = createRequest();
		for (EditPart editPart : editParts) {
			if (editPart.understandsRequest(request) && editPart.getModel() instanceof IElement) {
				accessor.setElement((IElement) editPart.getModel());
				if (accessor.element() != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Binds the accessor before the check, so the state of the property is known to the check
	 * and to subclasses.
	 */
	@Override
	protected boolean calculateEnabled() {
		if (!bind(selectedEditParts())) {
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
		return bind(editParts) && super.isAvailableFor(editParts);
	}
}
