package com.normelin.uml.model.diagram;

import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.IResourceChangeProcessor;

import org.eclipse.core.runtime.IPath;

/**
 * Factory of one diagram kind, contributed through the diagramFactories extension point and
 * chosen by file extension.
 *
 * @param <D> the diagram model type
 * @param <H> the diagram handle type
 */
public interface IDiagramFactory<D extends Diagram, H extends DiagramHandle<D>> {

	/**
	 * The extension of this kind's diagram files, without the dot.
	 */
	String fileExtension();

	/**
	 * A new handle for the diagram file; it is read by the caller (unmarshalFile).
	 */
	H createHandle(IPath path);

	/**
	 * The processor for changes of the language element files this kind shows, or null.
	 */
	IResourceChangeProcessor getResourceChangeProcessor();
}
