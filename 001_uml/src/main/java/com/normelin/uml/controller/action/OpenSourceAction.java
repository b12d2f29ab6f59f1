/*
 * Workbench action that opens the source editor for the classifiers selected in a diagram, using
 * the Java compilation-unit icon and the Java tools' open action id.
 */
package com.normelin.uml.controller.action;

import com.normelin.uml.model.IClassifierHandle;

import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.ui.IWorkbenchPart;

public class OpenSourceAction extends ClassifierAction implements IEditPartAction {

	public static final String ID = "org.eclipse.jdt.ui.actions.Open";

	public OpenSourceAction(IWorkbenchPart editor) {
		super(editor);
		setId(ID);
		setText("Open &Source");
		setToolTipText("Open Source in Editor");
		setImageDescriptor(JavaPluginImages.DESC_OBJS_CUNIT);
	}

	@Override
	public void run() {
		// Every selected classifier is opened, so a multi-selection opens several editors and an
		// empty selection opens none.
		for (IClassifierHandle classifier : selectedClassifiers()) {
			classifier.openInEditor();
		}
	}
	
}
