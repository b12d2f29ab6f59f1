/*
 * Base delegate usable as a window, view, object or plain workbench action delegate. Each
 * framework callback stores the context it receives, and subclasses read it back through the
 * getters. The action field is overwritten by every callback that passes one, so it holds the most
 * recent action. Here run only records it, and overriding subclasses do the work.
 */
package com.normelin.uml.controller.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public abstract class ActionDelegate implements IActionDelegate2, IWorkbenchWindowActionDelegate, IViewActionDelegate, IObjectActionDelegate {

	private IWorkbenchWindow window;
	private IViewPart view;
	private IAction action;
	private IWorkbenchPart targetPart;
	private ISelection selection;

	public void run(IAction action) {
		this.action = action;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.action = action;
		this.selection = selection;
	}

	public void init(IAction action) {
		this.action = action;
	}

	/**
	 * The SWT event is dropped, so event-driven invocations behave exactly like run.
	 */
	public void runWithEvent(IAction action, Event event) {
		run(action);
	}

	public void dispose() {}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void init(IViewPart view) {
		this.view = view;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.action = action;
		this.targetPart = targetPart;
	}

	public IWorkbenchWindow getWindow() {
		return window;
	}

	public IViewPart getView() {
		return view;
	}

	public IAction getAction() {
		return action;
	}

	public IWorkbenchPart getTargetPart() {
		return targetPart;
	}

	public ISelection getSelection() {
		return selection;
	}

	/**
	 * Returns null for a null selection or any non-structured kind, so callers must check.
	 */
	public IStructuredSelection getStructuredSelection() {
		if (selection instanceof IStructuredSelection) {
			return (IStructuredSelection) selection;
		} else {
			return null;
		}
	}

	/**
	 * Prefers the window's shell, then the view's site shell, and falls back to the current
	 * display's active shell only when neither init was called.
	 */
	public Shell getShell() {
		if (window != null) {
			return window.getShell();
		} else if (view != null) {
			return view.getSite().getShell();
		} else {
			return Display.getCurrent().getActiveShell();
		}
	}

}
