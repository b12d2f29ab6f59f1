package com.normelin.uml.java;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;
import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.HandleManager;
import com.normelin.uml.model.ILanguageElementFactory;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.LanguageElementType;
import com.normelin.uml.model.impl.Element;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Handle of a Java element shown on diagrams: packages and package fragment roots (components)
 * use it as it is, types through {@link JavaClassifierHandle}. The element may be unbound (a
 * diagram file names it but it is not found) and is bound again when it is found.
 */
public class JavaElementHandle extends Element implements ILanguageElementHandle {

	private static final Logger LOG = FeatureActivator.logger(JavaElementHandle.class);

	protected final JavaElementFactory factory;
	private LanguageElementIdentifier identifier;
	private LanguageElementType type;
	private IJavaElement languageElement;
	private boolean binary;
	private final Set<DiagramHandle<?>> diagrams = new HashSet<DiagramHandle<?>>();

	/**
	 * Set by refreshLanguageElement until the element has been reread.
	 */
	private boolean stale;

	public JavaElementHandle(JavaElementFactory factory, LanguageElementIdentifier identifier, LanguageElementType type) {
		this.factory = factory;
		this.identifier = identifier;
		this.type = type;
	}

	public LanguageElementIdentifier identifier() {
		return identifier;
	}

	/**
	 * The manager's maps follow: the handle moves to the new path's set and is rekeyed under the
	 * new identifier, when the manager holds it.
	 */
	public void setIdentifier(String projectName, String qualifiedName, IPath path) {
		LanguageElementIdentifier oldIdentifier = identifier;
		identifier = factory.createIdentifier(projectName, qualifiedName, path);
		firePropertyChange("identifier", oldIdentifier, identifier);
		HandleManager manager = factory.manager();
		if (manager == null || manager.languageElementHandlesByIdentifier().get(oldIdentifier) != this) {
			return;
		}
		Set<ILanguageElementHandle> handles = manager.languageElementHandles(oldIdentifier.path());
		if (handles != null && handles.contains(this) && path != null && !path.equals(oldIdentifier.path())) {
			manager.remove(oldIdentifier);
			manager.add(this);
		} else {
			manager.updateIdentifier(oldIdentifier, identifier);
		}
	}

	public ILanguageElementFactory factory() {
		return factory;
	}

	public Set<DiagramHandle<?>> diagrams() {
		return diagrams;
	}

	public LanguageElementType getType() {
		return type;
	}

	public Object languageElement() {
		return languageElement;
	}

	public IJavaElement javaElement() {
		return languageElement;
	}

	public boolean hasLanguageElement() {
		return languageElement != null;
	}

	/**
	 * Binds the element, takes its kind and binary flag and rereads what the handle derives from
	 * it, notifying the listeners.
	 */
	public void setLanguageElement(Object languageElement) {
		IJavaElement oldElement = this.languageElement;
		this.languageElement = (IJavaElement) languageElement;
		if (this.languageElement != null) {
			LanguageElementType elementType = factory.getLanguageElementType(this.languageElement);
			if (elementType != null) {
				type = elementType;
			}
			binary = isBinary(this.languageElement);
		}
		stale = false;
		reload();
		firePropertyChange("languageElement", oldElement, languageElement);
	}

	private static boolean isBinary(IJavaElement javaElement) {
		IPackageFragmentRoot root = (IPackageFragmentRoot) javaElement.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
		try {
			return root != null && root.getKind() == IPackageFragmentRoot.K_BINARY;
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
	}

	/**
	 * Rereads what the handle derives from its element; packages and components derive nothing.
	 */
	protected void reload() {
	}

	/**
	 * Same kind of element and same identifier.
	 */
	public boolean isMatchingElement(Object languageElement) {
		if (languageElement == null || !factory.understands(languageElement)) {
			return false;
		}
		LanguageElementType elementType = factory.getLanguageElementType(languageElement);
		if (type != null && elementType != type) {
			return false;
		}
		LanguageElementIdentifier elementIdentifier = factory.createIdentifier(languageElement);
		return elementIdentifier.qualifiedName().equals(identifier.qualifiedName())
				&& (identifier.projectName() == null || identifier.projectName().equals(elementIdentifier.projectName()));
	}

	/**
	 * Looks the element up again by identifier at once (a refactoring's diagram changes come after
	 * its code changes), and again on the display thread once the running workspace operation is
	 * done (an undo's code changes come after its diagram changes). An element that is not found
	 * leaves the handle as it is.
	 */
	public void refreshLanguageElement() {
		stale = true;
		rereadIfStale();
		final Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : null;
		if (display == null || display.isDisposed()) {
			return;
		}
		stale = true;
		Job job = new Job("Reread " + identifier) {
			protected IStatus run(IProgressMonitor monitor) {
				if (!display.isDisposed()) {
					display.asyncExec(new Runnable() {
						public void run() {
							rereadIfStale();
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}

	/**
	 * Rereads a stale handle.
	 */
	protected void rereadIfStale() {
		if (!stale) {
			return;
		}
		stale = false;
		Object found = factory.findLanguageElement(identifier);
		if (found == null || !isMatchingElement(found)) {
			LOG.fine("not found: " + identifier);
			return;
		}
		setLanguageElement(found);
	}

	public boolean isBinary() {
		return binary;
	}

	void setBinary(boolean binary) {
		this.binary = binary;
	}

	/**
	 * Opens the element in the Java editor.
	 */
	public void openInEditor() {
		if (languageElement == null) {
			throw new UMLException("Cannot open " + identifier + ": the element is not found");
		}
		try {
			JavaUI.openInEditor(languageElement);
		} catch (PartInitException e) {
			throw new UMLException("Error Opening Source", e);
		} catch (JavaModelException e) {
			throw new UMLException("Error Opening Source", e);
		}
	}

	@Override
	protected String getInfo() {
		return identifier.toString();
	}
}
