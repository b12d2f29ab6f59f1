/*
 * Workbench action that opens the type hierarchy for the selected classifier; unlike the source
 * action, its id and labels are set in the init override rather than in the constructor.
 */
package com.normelin.uml.controller.action;

import com.normelin.uml.model.IClassifierHandle;

import java.util.Iterator;

import org.eclipse.ui.IWorkbenchPart;

public class OpenTypeHierarchyAction extends ClassifierAction implements IEditPartAction {

	public static final String ID = "org.eclipse.jdt.ui.actions.OpenTypeHierarchy";

	public OpenTypeHierarchyAction(IWorkbenchPart editor) {
		super(editor);
	}

	@Override
	protected void init() {
		super.init();
		setId(ID);
		setText("Open &Type Hierarchy");
		setToolTipText("Open Type Hierarchy");
	}

	@Override
	public void run() {
		Iterator<IClassifierHandle> iterator = selectedClassifiers().iterator();
		// An empty selection does nothing; with several selected, only the first classifier the
		// iterator yields gets a hierarchy.
		if (!iterator.hasNext()) {
			return;
		}
		IClassifierHandle classifier = iterator.next();
		classifier.openTypeHierarchy();
	}
	
}
