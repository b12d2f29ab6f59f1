/*
 * Selection action for the diagram editor whose id decides what it selects: top-level nodes, their
 * outgoing connections, or both. It walks the diagram edit part's children inside a busy cursor,
 * collects the matching edit parts into one list, and then replaces the viewer selection with that
 * list.
 */
package com.normelin.uml.controller.action;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.controller.ConnectionEditPart;
import com.normelin.uml.controller.DiagramEditPart;
import com.normelin.uml.controller.ModelNodeEditPart;
import com.normelin.uml.editor.DiagramEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

public class MultiSelectAction extends WorkbenchPartAction {

	private static final Logger LOG = FeatureActivator.logger(MultiSelectAction.class);

	public final static String ID_ALL = "com.normelin.uml.select.all";
	/**
	 * Reuses the workbench's standard Select All id, so the usual Select All command selects nodes
	 * only.
	 */
	public final static String ID_NODES = ActionFactory.SELECT_ALL.getId();
	public final static String ID_CONNECTIONS = "com.normelin.uml.select.connections";

	public MultiSelectAction(IWorkbenchPart part, String id, String text, String toolTipText) {

		super(part);
		setId(id);
		setText(text);
		setToolTipText(toolTipText);
	}

	@Override
	protected boolean calculateEnabled() {
		return true;
	}

	@Override
	public void run() {
		LOG.entering(getClass().getName(), "run()");

		final DiagramEditor editor = (DiagramEditor) getWorkbenchPart();
		final GraphicalViewer viewer = editor.getGraphicalViewer();
		RootEditPart rootEditPart = viewer.getRootEditPart();
		final DiagramEditPart contents = (DiagramEditPart) rootEditPart.getContents();
		final List<EditPart> editParts = new ArrayList<EditPart>();
		// A null display makes the busy indicator use the current one; the runnable runs
		// synchronously before run returns.
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				Iterator<?> i = contents.getChildren().iterator();
				while (i.hasNext()) {

					//append root contents
					// Assumes every diagram child is a ModelNodeEditPart; any other child type
					// throws ClassCastException.
					ModelNodeEditPart nodeEditPart = (ModelNodeEditPart) i.next();
					// An unrecognized id adds nothing, which leaves an empty selection.
					if (ID_ALL.equals(getId()) || ID_NODES.equals(getId())) {
						editParts.add(nodeEditPart);
					}
					if (ID_ALL.equals(getId()) || ID_CONNECTIONS.equals(getId())) {
						//for each diagram child, append connections
						Iterator<?> j = nodeEditPart.getSourceConnections().iterator();
						while (j.hasNext()) {
							ConnectionEditPart connectionEditPart = (ConnectionEditPart) j.next();
							editParts.add(connectionEditPart);
						}
					}
				}
				LOG.finest("selecting EditParts");
				selectEditParts(viewer, editParts);
			}
		});
		LOG.exiting(getClass().getName(), "run()");
	}

	public static void selectEditParts(GraphicalViewer viewer, List<EditPart> editParts) {
		// Deselecting first and then setting the list leaves exactly the collected parts selected;
		// an empty list ends with nothing selected.
		viewer.deselectAll();
		viewer.setSelection(new StructuredSelection(editParts));
	}
}
