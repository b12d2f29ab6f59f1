/*
 * Opens the Java Type Hierarchy view for the element behind the controller, enabled only when the
 * controller adapts to a language element handle. It clears any pending refresh on an already open
 * hierarchy view, shows the view, and sets the handle's language element as its input. It returns
 * null rather than a GEF command, and wraps view failures in UMLException.
 */
package com.normelin.uml.java;

import com.normelin.uml.UMLException;
import com.normelin.uml.controller.IController;
import com.normelin.uml.controller.action.IActionRunnable;
import com.normelin.uml.model.ILanguageElementHandle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.gef.commands.Command;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.ui.typehierarchy.TypeHierarchyViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class OpenTypeHierarchyActionRunnable implements IActionRunnable {

    @Override
    public boolean isEnabled(IController controller) {
        return controller.getAdapter(ILanguageElementHandle.class) != null;
    }

    @SuppressWarnings("restriction")
    @Override
    public Command run(IController controller) {
        // run assumes isEnabled passed: a null handle here would fail with a NullPointerException
        // at setInputElement.
        ILanguageElementHandle handle = controller.getAdapter(ILanguageElementHandle.class);

        // open the Type Hierarchy view
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try {
            // clear the hierarchy view
            TypeHierarchyViewPart result = (TypeHierarchyViewPart) page.findView("org.eclipse.jdt.ui.TypeHierarchy");
            if (result != null) {
                result.clearNeededRefresh();
            }

            result = (TypeHierarchyViewPart) page.showView("org.eclipse.jdt.ui.TypeHierarchy");
            // The cast requires the handle's language element to be an IJavaElement, otherwise a
            // ClassCastException is thrown.
            result.setInputElement((IJavaElement) handle.getLanguageElement());
        } catch (CoreException e) {
            throw new UMLException("Error Opening Type Hierarchy", e);
        }

        return null;
    }

}
