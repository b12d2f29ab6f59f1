package com.normelin.uml.outline;

import com.normelin.uml.editor.DiagramEditor;
import com.normelin.uml.editor.SortMenuListener;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.IPageSite;

/**
 * Outline of a diagram editor: a tree of the diagram's elements sharing the editor's edit domain
 * (so its commands go to the editor's command stack) and selection, with the editor's undo,
 * redo and delete actions.
 *
 * @param <E> the editor type, so that a subclass declared with it gets its editor typed
 */
public abstract class DiagramOutlinePage<E extends DiagramEditor> extends ContentOutlinePage {

	private final E editor;

	public DiagramOutlinePage(E editor) {
		super(new TreeViewer());
		this.editor = editor;
	}

	public E editor() {
		return editor;
	}

	/**
	 * The context menu of the tree.
	 */
	protected abstract ContextMenuProvider createContextMenuProvider();

	/**
	 * The factory of the tree's edit parts.
	 */
	protected abstract EditPartFactory createEditPartFactory();

	@Override
	public void init(IPageSite pageSite) {
		super.init(pageSite);
		ActionRegistry registry = editor.getActionRegistry();
		IActionBars bars = pageSite.getActionBars();
		String[] ids = { ActionFactory.UNDO.getId(), ActionFactory.REDO.getId(), ActionFactory.DELETE.getId() };
		for (String id : ids) {
			bars.setGlobalActionHandler(id, registry.getAction(id));
		}
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		getViewer().setEditDomain(editor.getEditDomain());
		getViewer().setEditPartFactory(createEditPartFactory());
		ContextMenuProvider provider = createContextMenuProvider();
		getViewer().setContextMenu(provider);
		getSite().registerContextMenu(provider.getId() != null ? provider.getId() : getClass().getName(), provider, getViewer());
		provider.addMenuListener(new SortMenuListener());
		editor.getSelectionSynchronizer().addViewer(getViewer());
		getViewer().setContents(editor.diagram());
	}

	@Override
	public void dispose() {
		editor.getSelectionSynchronizer().removeViewer(getViewer());
		super.dispose();
	}
}
