/*
 * A GEF selection action that refreshes the language elements behind the selected diagram nodes.
 * It collects handles from selected edit parts whose model is a ModelNode wrapping an
 * ILanguageElementHandle. It is enabled when at least one such handle exists, and running it calls
 * refreshLanguageElement on each handle.
 */
package com.normelin.uml.controller.action;

import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.diagram.ModelNode;
import com.normelin.uml.util.ImageHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.gef.EditPart;
import org.eclipse.ui.IWorkbenchPart;

public class RefreshAction extends ControllerSelectionAction
{
	public static final String ID = "com.normelin.uml.refresh";

    public RefreshAction(IWorkbenchPart part) 
	{
        super(part);
        setId(ID);
        setText("Refresh");
        setImageDescriptor(ImageHelper.DSC_REFRESH);
    }

    protected boolean calculateEnabled() 
	{
		Set<ILanguageElementHandle> handles = languageElementHandles();
        // An empty selection, or one with no handle-backed nodes, yields an empty set and disables
        // the action.
        return handles.size() > 0;
    }

	private Set<ILanguageElementHandle> languageElementHandles() 
	{
		// The HashSet collapses duplicates, so a handle reached through two selected nodes is
		// refreshed only once.
		Set<ILanguageElementHandle> handles = new HashSet<ILanguageElementHandle>();
		for (Object o : getSelectedObjects()) 
		{
			if (o instanceof EditPart && ((EditPart)o).getModel() instanceof ModelNode) 
			{
				ModelNode node = (ModelNode)((EditPart)o).getModel();
				if (node.model() instanceof ILanguageElementHandle)
					handles.add((ILanguageElementHandle)node.model());
			}
		}
		return handles;
	}

	/**
	 * Answers from getSelectedObjects. It returns false at the first object that is not an edit
	 * part over a handle-backed ModelNode, and true for an empty selection.
	 */
	public boolean isAvailableFor(List<EditPart> editParts) 
	{
		for (Object o : getSelectedObjects()) 
		{
			if (o instanceof EditPart && ((EditPart)o).getModel() instanceof ModelNode) 
			{
				ModelNode node = (ModelNode)((EditPart)o).getModel();
				if (!(node.model() instanceof ILanguageElementHandle))
					return false;
			}
			else
			{
				return false;
			}
		}
		return true;
	}
	
	public void run() 
	{
		// The handles are recomputed from the selection at run time.
		for (ILanguageElementHandle handle : languageElementHandles())
			handle.refreshLanguageElement();
	}
}
