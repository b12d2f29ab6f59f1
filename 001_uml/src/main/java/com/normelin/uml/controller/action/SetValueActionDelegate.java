package com.normelin.uml.controller.action;

import com.normelin.uml.model.Accessor;
import com.normelin.uml.model.IElement;
import com.normelin.uml.model.command.SetValueCommand;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.CompoundCommand;

/**
 * Object contribution on edit parts that sets one property, reached through an
 * {@link Accessor}, of each selected model to {@link #newValue()}, as one undoable command.
 */
public abstract class SetValueActionDelegate<T> extends ObjectActionDelegate {

	private final Accessor<T> accessor;

	public SetValueActionDelegate(Accessor<T> accessor) {
		this.accessor = accessor;
	}

	/**
	 * The accessor, bound to the first selected model by the last enablement check (null if
	 * nothing is selected).
	 */
	protected Accessor<T> accessor() {
		return accessor;
	}

	/**
	 * The value to set; the accessor is bound to the model it is set on.
	 */
	protected abstract T newValue();

	/**
	 * The models of the selected edit parts.
	 */
	protected List<IElement> selectedElements() {
		List<IElement> elements = new ArrayList<IElement>();
		for (Object selected : selection().toList()) {
			if (selected instanceof EditPart && ((EditPart) selected).getModel() instanceof IElement) {
				elements.add((IElement) ((EditPart) selected).getModel());
			}
		}
		return elements;
	}

	@Override
	protected boolean calculateEnabled() {
		List<IElement> elements = selectedElements();
		accessor.setElement(elements.isEmpty() ? null : elements.get(0));
		return accessor.element() != null;
	}

	@Override
	public void run() {
		CompoundCommand command = new CompoundCommand(label());
		for (IElement element : selectedElements()) {
			accessor.setElement(element);
			Accessor<T> elementAccessor = accessor.clone();
			elementAccessor.setNewValue(newValue());
			command.add(new SetValueCommand(label(), elementAccessor));
		}
		execute(command.unwrap());
	}
}
