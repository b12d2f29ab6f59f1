/*
 * Maps each outline model object to its tree edit part and hands every part the same outline page.
 * The type checks run in order and the first match wins, so ClassifierNode is tested before
 * PackageNode and ComponentNode. Any other model stops creation with a RuntimeException that names
 * it.
 */
package com.normelin.uml.cls.controller.outline;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.cls.editor.ClassDiagramEditor;
import com.normelin.uml.cls.editor.ClassDiagramOutlinePage;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.cls.model.ComponentNode;
import com.normelin.uml.cls.model.PackageNode;
import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.Operation;

import java.util.logging.Logger;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class TreePartFactory implements EditPartFactory {
	/**
	 * The logger is taken under the editor class, so these entries appear in that class's logging
	 * category.
	 */
	private static final Logger LOG = FeatureActivator.logger(ClassDiagramEditor.class);
    private final ClassDiagramOutlinePage outlinePage;

    public TreePartFactory(ClassDiagramOutlinePage outlinePage) {
        this.outlinePage = outlinePage;
    }

    @Override
	public EditPart createEditPart(EditPart context, Object model) {
    	// Entry logging with the model as parameter is recorded at the FINER level.
    	LOG.entering(getClass().getName(), "createEditPart", model);
    	if (model instanceof ClassDiagram) {
            return new DiagramTreeEditPart((ClassDiagram) model, outlinePage);
    	} else if (model instanceof ClassifierNode) {
        	return new ClassifierTreeEditPart((ClassifierNode) model, outlinePage);
    	} else if (model instanceof Attribute) {
        	return new AttributeTreeEditPart((Attribute) model, outlinePage);
    	} else if (model instanceof Operation) {
        	return new OperationTreeEditPart((Operation) model, outlinePage);
    	} else if (model instanceof PackageNode) {
        	return new PackageTreeEditPart((PackageNode) model, outlinePage);
    	} else if (model instanceof ComponentNode) {
        	return new ComponentTreeEditPart((ComponentNode) model, outlinePage);
    	} else {
            // Unlike a factory that returns null for unknown models, this one fails loudly, so
            // every model child shown in the outline needs a branch above.
            throw new RuntimeException("Unknown model: " + model);
    	}
    }
}
