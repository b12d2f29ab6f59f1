package com.normelin.uml.model.diagram;

import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.IResourceChangeProcessor;

/**
 * Base of the diagram factories: keeps the file extension and the resource change processor,
 * made once on first use.
 */
public abstract class DiagramFactory<D extends Diagram, H extends DiagramHandle<D>> implements IDiagramFactory<D, H> {

	private final String fileExtension;
	private IResourceChangeProcessor resourceChangeProcessor;

	protected DiagramFactory(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public String fileExtension() {
		return fileExtension;
	}

	public synchronized IResourceChangeProcessor getResourceChangeProcessor() {
		if (resourceChangeProcessor == null) {
			resourceChangeProcessor = createResourceChangeProcessor();
		}
		return resourceChangeProcessor;
	}

	/**
	 * Makes the processor returned by getResourceChangeProcessor; null when the diagram kind needs
	 * none.
	 */
	protected abstract IResourceChangeProcessor createResourceChangeProcessor();

	/**
	 * A new node of this diagram kind for the language element of the handle, not yet added to a
	 * diagram.
	 */
	public abstract LanguageElementNode createLanguageNode(ILanguageElementHandle handle);
}
