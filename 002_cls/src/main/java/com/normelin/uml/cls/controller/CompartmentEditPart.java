/*
 * Keeps a class-diagram compartment figure for a feature list in step with its parent classifier.
 * The model is narrowed to a FeatureList and the parent to a ClassifierEditPart. On each visual
 * refresh, the figure takes the parent's background color and is shown or hidden by the
 * classifier's attribute or operation filter. Add and remove events rebuild the children on the
 * display thread, but only while this compartment's filter shows it.
 */
package com.normelin.uml.cls.controller;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.cls.model.ClassifierNode;
import com.normelin.uml.model.AttributeList;
import com.normelin.uml.model.FeatureList;
import com.normelin.uml.model.OperationList;
import com.normelin.uml.model.event.ModelEvent;
import com.normelin.uml.util.EclipseHelper;
import com.normelin.uml.view.CompartmentFigure;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CompartmentEditPart extends com.normelin.uml.controller.CompartmentEditPart {
    private static final Logger LOG = FeatureActivator.logger(CompartmentEditPart.class);

    @Override
    public FeatureList<?> getModel() {
        // The cast assumes the model is a FeatureList; any other model type throws
        // ClassCastException.
        return (FeatureList<?>)super.getModel();
    }

    @Override
    public ClassifierEditPart getParent() {
        return (ClassifierEditPart)super.getParent();
    }

    @Override
    public void refreshVisuals() {
        if(LOG.isLoggable(Level.FINER))
            LOG.entering(getClass().getName(), "refreshVisuals");

        super.refreshVisuals();
        // Visibility is worked out again after the base refresh, so a changed display filter takes
        // effect on the next refresh.
        determineVisibility();
    }

    public void determineVisibility() {
        CompartmentFigure figure = (CompartmentFigure)getFigure();
        figure.setBackgroundColor(getParent().getBackgroundColor());
        final ClassifierNode classifier = getParent().getModel();
        // A feature list that is neither an AttributeList nor an OperationList keeps whatever
        // visibility it already had; only the background is set.
        if(getModel() instanceof AttributeList) {
            figure.setVisible(classifier.classifierDisplayOptions().attributeFilter().show());
        }
        else if(getModel() instanceof OperationList) {
            figure.setVisible(classifier.classifierDisplayOptions().operationFilter().show());
        }
    }

    @Override
    public void eventFired(ModelEvent event) {
        // Three conditions must all hold: the event is ADD or REMOVE, it names "attributes" or
        // "operations", and this compartment's own kind is shown by its filter. A hidden
        // compartment therefore skips the child refresh.
        if((event.getType() == ModelEvent.Type.ADD || event.getType() == ModelEvent.Type.REMOVE) &&
           ("attributes".equals(event.attribute()) || "operations".equals(event.attribute())) &&
           (getModel() instanceof AttributeList &&
            getParent().getModel().classifierDisplayOptions().attributeFilter().show() ||
            getModel() instanceof OperationList && 
            getParent().getModel().classifierDisplayOptions().operationFilter().show()))
            EclipseHelper.syncInDisplayThread(new Runnable() {
                @Override
                public void run() {
                    // The refresh runs through EclipseHelper.syncInDisplayThread, so the edit part
                    // children are rebuilt in the display thread.
                    refreshChildren();                
                }
            });
    }
}
