/*
 * Opens the JDT call hierarchy view for the method behind a diagram element. isEnabled and run
 * both ask the controller for an IMethod adapter, and run invokes CallHierarchyUI by reflection.
 * It tries openView(IMember[], IWorkbenchWindow) first and open(IJavaElement[], IWorkbenchWindow)
 * second, so it uses whichever of the two the installed JDT offers.
 */
package com.normelin.uml.java;

import com.normelin.uml.UMLException;
import com.normelin.uml.controller.IController;
import com.normelin.uml.controller.action.IActionRunnable;
import com.normelin.uml.util.ClassHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.gef.commands.Command;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.internal.ui.callhierarchy.CallHierarchyUI;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class OpenCallHierarchyActionRunnable implements IActionRunnable {

    @Override
    public boolean isEnabled(IController editPart) {
        return editPart.getAdapter(IMethod.class) != null;
    }

    @Override
    public Command run(IController controller) {
        IMethod method = controller.getAdapter(IMethod.class);
        if (method == null)
            return null;
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        window.getActivePage();
        Method invoker = ClassHelper.getMethod(CallHierarchyUI.class, "openView", new Class[] { IMember[].class, IWorkbenchWindow.class });
        // fall back to the alternative entry point
        if (invoker == null) {
            invoker = ClassHelper.getMethod(CallHierarchyUI.class, "open", new Class[] { IJavaElement[].class, IWorkbenchWindow.class });
        }
        try {
            // The target is null because the entry point is static; an IMethod array fits either
            // parameter, since IMethod is both an IMember and an IJavaElement.
            invoker.invoke(null, new IMethod[] { method }, window);
        } catch (IllegalArgumentException e) {
            throw new UMLException(e);
        } catch (IllegalAccessException e) {
            throw new UMLException(e);
        } catch (InvocationTargetException e) {
            throw new UMLException(e);
        }
        // Opening the view produces no undoable command, so null is returned.
        return null;
    }

}
