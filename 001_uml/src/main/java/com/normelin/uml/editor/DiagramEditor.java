package com.normelin.uml.editor;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;
import com.normelin.uml.controller.DiagramEditPart;
import com.normelin.uml.controller.action.ImageType;
import com.normelin.uml.controller.action.SaveAsImageAction;
import com.normelin.uml.controller.request.DefaultCreationFactory;
import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.diagram.Diagram;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.EventObject;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.gef.ui.properties.UndoablePropertySheetEntry;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * Base of the graphical diagram editors: opens the {@link DiagramHandle} of its file, shows the
 * handle's diagram, saves through the handle, and turns selections dropped from the workbench
 * (Package Explorer, Project Explorer) into "file drop" create requests on the diagram.
 */
public abstract class DiagramEditor extends GraphicalEditor {

	private static final Logger LOG = FeatureActivator.logger(DiagramEditor.class);

	/**
	 * Object type of the create request of a dropped selection; the new object is the selection.
	 */
	public static final String FILE_DROP = "file drop";

	private DiagramHandle<?> handle;

	/**
	 * Follows moves and renames of the file: the editor's input and title become the new file.
	 */
	private final IResourceChangeListener moveListener = new IResourceChangeListener() {
		public void resourceChanged(IResourceChangeEvent event) {
			IFile file = ((IFileEditorInput) getEditorInput()).getFile();
			IResourceDelta delta = event.getDelta() == null ? null : event.getDelta().findMember(file.getFullPath());
			if (delta == null || delta.getKind() != IResourceDelta.REMOVED || (delta.getFlags() & IResourceDelta.MOVED_TO) == 0) {
				return;
			}
			final IFile movedFile = ResourcesPlugin.getWorkspace().getRoot().getFile(delta.getMovedToPath());
			getSite().getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					setInputWithNotify(new FileEditorInput(movedFile));
					setPartName(movedFile.getName());
				}
			});
		}
	};

	/**
	 * Last mouse location over the viewer's control, in viewer (absolute) coordinates.
	 */
	private Point mouseLocation;

	public DiagramEditor() {
		setEditDomain(new DefaultEditDomain(this));
	}

	/**
	 * The edit part factory of the diagram's model.
	 */
	protected abstract EditPartFactory createEditPartFactory();

	/**
	 * The context menu of the diagram viewer; registered with the site, so object contributions
	 * for edit parts show in it.
	 */
	protected abstract ContextMenuProvider createContextMenuProvider(EditPartViewer viewer);

	/**
	 * The page shown in the Outline view.
	 */
	protected abstract IContentOutlinePage createOutlinePage();

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof IFileEditorInput)) {
			throw new PartInitException("Not a diagram file: " + input.getName());
		}
		IFile file = ((IFileEditorInput) input).getFile();
		IPath path = file.getFullPath();
		try {
			handle = FeatureActivator.manager().diagramHandle(path);
			if (handle == null) {
				handle = FeatureActivator.manager().addDiagram(path, true);
			}
		} catch (UMLException e) {
			throw new PartInitException("Cannot open diagram " + path + ": " + e.getMessage(), e);
		}
		if (handle == null) {
			throw new PartInitException("No diagram factory for " + path);
		}
		super.init(site, input);
		setPartName(file.getName());
		handle.setEditor(this);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(moveListener, IResourceChangeEvent.POST_CHANGE);
	}

	@Override
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(moveListener);
		if (handle != null && handle.editor() == this) {
			handle.setEditor(null);
		}
		// A part whose init failed has no site, on which GraphicalEditor.dispose would fail.
		if (getSite() != null) {
			super.dispose();
		}
	}

	/**
	 * The handle of the diagram file this editor shows.
	 */
	public DiagramHandle<?> handle() {
		return handle;
	}

	/**
	 * The diagram shown: the contents of the viewer.
	 */
	public Diagram diagram() {
		return (Diagram) handle.diagram();
	}

	/**
	 * Widened to public: actions, outline parts and the diagram handle reach the viewer.
	 */
	@Override
	public GraphicalViewer getGraphicalViewer() {
		return super.getGraphicalViewer();
	}

	/**
	 * Widened to public: the diagram handle executes and undoes the changes of refactorings and
	 * code changes on the open editor's command stack.
	 */
	@Override
	public CommandStack getCommandStack() {
		return super.getCommandStack();
	}

	@Override
	public DefaultEditDomain getEditDomain() {
		return super.getEditDomain();
	}

	@Override
	public ActionRegistry getActionRegistry() {
		return super.getActionRegistry();
	}

	@Override
	public SelectionSynchronizer getSelectionSynchronizer() {
		return super.getSelectionSynchronizer();
	}

	/**
	 * The edit part of the diagram: the viewer's contents.
	 */
	public DiagramEditPart diagramEditPart() {
		return (DiagramEditPart) getGraphicalViewer().getContents();
	}

	/**
	 * Where the mouse was last seen over the diagram (absolute viewer coordinates), so actions of
	 * the context menu act at the point it was opened. Before the mouse entered the diagram, the
	 * centre of its visible area.
	 */
	public Point mouseLocation() {
		if (mouseLocation != null) {
			return mouseLocation.getCopy();
		}
		org.eclipse.swt.graphics.Rectangle area = getGraphicalViewer().getControl().getBounds();
		return new Rectangle(0, 0, area.width, area.height).getCenter();
	}

	/**
	 * Registers an action with the editor's registry; selection actions are updated on each
	 * selection change and, like the undo and redo actions, after each command.
	 */
	@SuppressWarnings("unchecked")
	protected void registerAction(IAction action) {
		getActionRegistry().registerAction(action);
		if (action instanceof SelectionAction) {
			getSelectionActions().add(action.getId());
			getStackActions().add(action.getId());
		}
	}

	@Override
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		final GraphicalViewer viewer = getGraphicalViewer();
		viewer.setRootEditPart(new ScalableFreeformRootEditPart());
		viewer.setEditPartFactory(createEditPartFactory());

		KeyHandler keyHandler = new GraphicalViewerKeyHandler(viewer);
		keyHandler.put(KeyStroke.getPressed(SWT.DEL, 127, 0), getActionRegistry().getAction(ActionFactory.DELETE.getId()));
		viewer.setKeyHandler(keyHandler);

		ContextMenuProvider provider = createContextMenuProvider(viewer);
		viewer.setContextMenu(provider);
		// the editor has its own Save As Image action: the diagram file's contributions stay out
		getEditorSite().registerContextMenu(provider, viewer, false);
		// sorted after the workbench's contributions are added, so they are sorted too
		provider.addMenuListener(new SortMenuListener());

		viewer.getControl().addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				mouseLocation = new Point(e.x, e.y);
			}
		});
		viewer.getControl().addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				mouseLocation = new Point(e.x, e.y);
			}

			public void mouseUp(MouseEvent e) {
			}
		});
		viewer.addDropTargetListener(new SelectionDropTargetListener(viewer));
	}

	@Override
	protected void initializeGraphicalViewer() {
		getGraphicalViewer().setContents(handle.diagram());
	}

	/**
	 * Shows the handle's diagram again, after the handle has read its file anew; the commands of
	 * the former diagram can no longer be undone.
	 */
	public void updateContents() {
		getCommandStack().flush();
		getGraphicalViewer().setContents(handle.diagram());
		firePropertyChange(PROP_DIRTY);
	}

	@Override
	public void commandStackChanged(EventObject event) {
		super.commandStackChanged(event);
		firePropertyChange(PROP_DIRTY);
	}

	/**
	 * Dirty with unsaved commands, or with changes the handle made while no editor was open.
	 */
	@Override
	public boolean isDirty() {
		return getCommandStack().isDirty() || handle.isDirty();
	}

	/**
	 * Saves the diagram through its handle and, if the diagram asks for an automatic image, the
	 * image beside the diagram file.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		handle.save(monitor);
		saved();
		Diagram diagram = diagram();
		if (diagram.automaticImage() != null) {
			saveAutomaticImage(diagram.automaticImage(), monitor);
		}
	}

	/**
	 * The diagram was written to its file: no longer dirty.
	 */
	public void saved() {
		getCommandStack().markSaveLocation();
		firePropertyChange(PROP_DIRTY);
	}

	/**
	 * The image has the diagram's file name with the image type's extension, e.g. Classes.png
	 * for Classes.ucls.
	 */
	protected void saveAutomaticImage(ImageType type, IProgressMonitor monitor) {
		IPath imagePath = handle.path().removeFileExtension().addFileExtension(type.extension.toLowerCase());
		IFile imageFile = ResourcesPlugin.getWorkspace().getRoot().getFile(imagePath);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		SaveAsImageAction.run(getGraphicalViewer(), type, outputStream);
		ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
		try {
			if (imageFile.exists()) {
				imageFile.setContents(inputStream, true, false, monitor);
			} else {
				imageFile.create(inputStream, true, monitor);
			}
		} catch (CoreException e) {
			throw new UMLException("Cannot save the image " + imagePath, e);
		}
		LOG.fine("saved automatic image " + imagePath);
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class type) {
		if (type == IContentOutlinePage.class) {
			return createOutlinePage();
		}
		if (type == IPropertySheetPage.class) {
			PropertySheetPage page = new PropertySheetPage();
			page.setRootEntry(new UndoablePropertySheetEntry(getCommandStack()));
			return page;
		}
		if (type == GraphicalViewer.class) {
			return getGraphicalViewer();
		}
		if (type == DiagramHandle.class) {
			return handle;
		}
		return super.getAdapter(type);
	}

	/**
	 * Drops of workbench selections (Java elements, resources) become create requests of type
	 * {@link DiagramEditor#FILE_DROP} whose new object is the dropped selection.
	 */
	private static class SelectionDropTargetListener extends AbstractTransferDropTargetListener {

		public SelectionDropTargetListener(EditPartViewer viewer) {
			super(viewer, LocalSelectionTransfer.getTransfer());
		}

		@Override
		public boolean isEnabled(DropTargetEvent event) {
			return super.isEnabled(event) && LocalSelectionTransfer.getTransfer().getSelection() instanceof IStructuredSelection;
		}

		@Override
		protected Request createTargetRequest() {
			CreateRequest request = new CreateRequest();
			request.setFactory(new DefaultCreationFactory(LocalSelectionTransfer.getTransfer().getSelection(), FILE_DROP));
			return request;
		}

		@Override
		protected void updateTargetRequest() {
			((CreateRequest) getTargetRequest()).setLocation(getDropLocation());
		}

		@Override
		protected void handleDragOver() {
			// Elements are copied into the diagram, never moved out of their view.
			getCurrentEvent().detail = DND.DROP_COPY;
			super.handleDragOver();
		}

		@Override
		protected void handleDrop() {
			getCurrentEvent().detail = DND.DROP_COPY;
			super.handleDrop();
		}
	}
}
