package com.normelin.uml.controller.request;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Group request that carries the label of the command it is to produce.
 */
public class LabeledGroupRequest extends GroupRequest {

	private final String label;

	/**
	 * editParts may be null; the list is then set later by setEditParts.
	 */
	public LabeledGroupRequest(Object type, String label, List<EditPart> editParts) {
		super(type);
		this.label = label;
		if (editParts != null) {
			setEditParts(editParts);
		}
	}

	public String label() {
		return label;
	}

	/**
	 * The list the request holds, not a copy: edit policies may remove edit parts from it. A
	 * request without edit parts gets an empty list.
	 */
	@SuppressWarnings("unchecked")
	public List<EditPart> editParts() {
		if (getEditParts() == null) {
			setEditParts(new ArrayList<EditPart>());
		}
		return getEditParts();
	}
}
