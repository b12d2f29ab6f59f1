/*
 * Fills the context menu each time it opens by walking every action in the editor's registry. For
 * each action it checks whether the action applies to the current selection, then sorts it into a
 * standard group by its id and, for some ids, into a submenu inside that group. Submenus are
 * created lazily and reused by label, so all actions of one kind share one submenu. The decisions
 * rest only on action ids and on each action's own availability checks.
 */
package com.normelin.uml.cls.editor;

import com.normelin.uml.cls.controller.action.AddRelationshipsAction;
import com.normelin.uml.cls.controller.action.MergeAssociationsAction;
import com.normelin.uml.cls.controller.action.SplitAssociationAction;
import com.normelin.uml.controller.action.AddClassifierFromDialogAction;
import com.normelin.uml.controller.action.IEditPartAction;
import com.normelin.uml.controller.action.MultiSelectAction;
import com.normelin.uml.controller.action.OpenSourceAction;
import com.normelin.uml.controller.action.OpenTypeHierarchyAction;
import com.normelin.uml.controller.action.RefreshAction;
import com.normelin.uml.controller.action.RouteConnectionAction;
import com.normelin.uml.controller.action.SaveAsImageAction;
import com.normelin.uml.editor.ComparableMenuManager;
import com.normelin.uml.model.diagram.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Context menu of the class diagram editor and its outline: the editor's actions that apply to the
 * selected edit parts (the diagram's when nothing is selected), in the standard groups and
 * submenus, sorted by label.
 */
public class ClassDiagramContextMenuProvider extends ContextMenuProvider {

	private final ClassDiagramEditor editor;

	public ClassDiagramContextMenuProvider(EditPartViewer viewer, ClassDiagramEditor editor) {
		super(viewer);
		this.editor = editor;
	}

	/**
	 * The selected edit parts; the viewer's contents when nothing is selected.
	 */
	@SuppressWarnings("unchecked")
	private List<EditPart> selectedEditParts() {
		// The selection is copied into a new list, so adding the contents below leaves the
		// viewer's own list unchanged.
		List<EditPart> editParts = new ArrayList<EditPart>(getViewer().getSelectedEditParts());
		// With no contents either, the list stays empty, and edit part actions are asked about an
		// empty selection.
		if (editParts.isEmpty() && getViewer().getContents() != null) {
			editParts.add(getViewer().getContents());
		}
		return editParts;
	}

	@Override
	public void buildContextMenu(IMenuManager menu) {
		// The groups must exist before appendToGroup is called below, since that call needs an
		// existing group.
		GEFActionConstants.addStandardActionGroups(menu);
		List<EditPart> editParts = selectedEditParts();
		// Keyed by submenu label, so each label gets one manager, created with the first action
		// that needs it.
		Map<String, MenuManager> submenus = new LinkedHashMap<String, MenuManager>();
		for (Iterator<?> i = editor.getActionRegistry().getActions(); i.hasNext();) {
			IAction action = (IAction) i.next();
			String id = action.getId();
			// Group and submenu matching compare ids, so actions without an id are left out.
			if (id == null || !isShown(action, editParts)) {
				continue;
			}
			String group = group(id);
			// A null group means the id matched no rule, and the action stays out of the menu.
			if (group == null) {
				continue;
			}
			String submenu = submenu(id);
			if (submenu == null) {
				menu.appendToGroup(group, action);
			} else {
				MenuManager manager = submenus.get(submenu);
				if (manager == null) {
					manager = new ComparableMenuManager(submenu);
					submenus.put(submenu, manager);
					// The new submenu is appended to the group of the first action that needs it;
					// later actions with the same label join it wherever their own group would be.
					menu.appendToGroup(group, manager);
				}
				manager.add(action);
			}
		}
	}

	/**
	 * Undo and redo always; an edit part action if it applies to the edit parts; any other
	 * action if enabled.
	 */
	private static boolean isShown(IAction action, List<EditPart> editParts) {
		String id = action.getId();
		// Undo and redo are listed even when there is nothing to undo or redo.
		if (ActionFactory.UNDO.getId().equals(id) || ActionFactory.REDO.getId().equals(id)) {
			return true;
		}
		// Updating first lets the enabled state read below reflect the current selection.
		if (action instanceof UpdateAction) {
			((UpdateAction) action).update();
		}
		if (action instanceof IEditPartAction) {
			// Edit part actions are decided by the selected parts and not by their enabled state.
			return ((IEditPartAction) action).isAvailableFor(editParts);
		}
		return action.isEnabled();
	}

	/**
	 * The standard group of the action; null for actions the menu does not show (save, print).
	 */
	private static String group(String id) {
		// The checks run in order and the first match wins, so an id that starts with DISPLAY and
		// also ends with DEFAULT still lands in the view group.
		if (ActionFactory.UNDO.getId().equals(id) || ActionFactory.REDO.getId().equals(id)) {
			return GEFActionConstants.GROUP_UNDO;
		} else if (ActionFactory.DELETE.getId().equals(id) || MultiSelectAction.ID_ALL.equals(id)
				|| MultiSelectAction.ID_NODES.equals(id) || MultiSelectAction.ID_CONNECTIONS.equals(id)) {
			return GEFActionConstants.GROUP_EDIT;
		} else if (id.startsWith(AddClassifierFromDialogAction.ID) || isAddRelationships(id)) {
			return GEFActionConstants.GROUP_ADD;
		} else if (OpenSourceAction.ID.equals(id) || OpenTypeHierarchyAction.ID.equals(id)) {
			return GEFActionConstants.GROUP_FIND;
		} else if (RouteConnectionAction.ID.equals(id) || MergeAssociationsAction.ID.equals(id)
				|| SplitAssociationAction.ID.equals(id) || ClassDiagramEditor.LAYOUT.equals(id) || RefreshAction.ID.equals(id)) {
			return GEFActionConstants.GROUP_REST;
		} else if (id.startsWith(ClassDiagramEditor.DISPLAY) || id.endsWith(ClassDiagramEditor.DEFAULT) || isCorner(id)) {
			return GEFActionConstants.GROUP_VIEW;
		} else if (SaveAsImageAction.ID.equals(id) || id.startsWith(ClassDiagramEditor.AUTOMATIC_IMAGE)) {
			return GEFActionConstants.GROUP_SAVE;
		}
		return null;
	}

	/**
	 * The submenu of the action within its group; null for none.
	 */
	private static String submenu(String id) {
		// The more specific prefixes come before DISPLAY alone: an id of DISPLAY + "attributes.x"
		// gets &Attributes, while DISPLAY + "x" gets &Display.
		if (isAddRelationships(id)) {
			return "Add &Relationships";
		} else if (id.startsWith(ClassDiagramEditor.DISPLAY + "attributes.")) {
			return "&Attributes";
		} else if (id.startsWith(ClassDiagramEditor.DISPLAY + "operations.")) {
			return "&Operations";
		} else if (id.startsWith(ClassDiagramEditor.DISPLAY)) {
			return "&Display";
		} else if (id.endsWith(ClassDiagramEditor.DEFAULT)) {
			return "&New Relationships";
		} else if (isCorner(id)) {
			return "Self &Connection Corner";
		} else if (id.startsWith(ClassDiagramEditor.AUTOMATIC_IMAGE)) {
			return "Automatic &Image";
		}
		return null;
	}

	private static boolean isAddRelationships(String id) {
		return AddRelationshipsAction.ID_RELATIONSHIP.equals(id) || AddRelationshipsAction.ID_GENERALIZATION.equals(id)
				|| AddRelationshipsAction.ID_REALIZATION.equals(id) || AddRelationshipsAction.ID_ASSOCIATION.equals(id)
				|| AddRelationshipsAction.ID_DEPENDENCY.equals(id) || AddRelationshipsAction.ID_NESTING.equals(id);
	}

	/**
	 * The SetCornerActions have the corners' names as ids.
	 */
	private static boolean isCorner(String id) {
		// An id counts as a corner only when it equals a corner's toString exactly.
		for (Node.Corner corner : Node.Corner.values()) {
			if (corner.toString().equals(id)) {
				return true;
			}
		}
		return false;
	}
}
