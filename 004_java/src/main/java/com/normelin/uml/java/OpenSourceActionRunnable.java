/*
 * isEnabled checks that the controller adapts to IJavaElement, and run opens that adapter with
 * JavaUI.openInEditor.
 */
package com.normelin.uml.java;

import com.normelin.uml.UMLException;
import com.normelin.uml.controller.IController;
import com.normelin.uml.controller.action.IActionRunnable;

import org.eclipse.gef.commands.Command;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.ui.PartInitException;

/**
 * Opens a Java element in an editor
 */
public class OpenSourceActionRunnable implements IActionRunnable
{

    @Override
    public boolean isEnabled(IController editPart)
    {
        return editPart.getAdapter(IJavaElement.class) != null;
    }

    @Override
    public Command run(IController controller)
    {
        IJavaElement javaElement = controller.getAdapter(IJavaElement.class);

        try
        {
            JavaUI.openInEditor(javaElement);
        }
        catch (PartInitException e)
        {
            // Editor and model failures are both wrapped in UMLException with the same message; on
            // success run returns null because no command is produced.
            throw new UMLException("Error Opening Source", e);
        }
        catch (JavaModelException e)
        {
            throw new UMLException("Error Opening Source", e);
        }
        return null;
    }

}
