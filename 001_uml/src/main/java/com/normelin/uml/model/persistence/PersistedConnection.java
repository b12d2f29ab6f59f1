package com.normelin.uml.model.persistence;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;

/**
 * Base of the persisted connections of a diagram file; each keeps its bendpoints.
 */
public abstract class PersistedConnection extends PersistedElement<Object> {

	/**
	 * The bendpoints from source to target; never null.
	 */
	public abstract List<Point> bendpoints();

	/**
	 * Stores copies of the points, so later edits of the diagram do not reach the persisted ones.
	 */
	public abstract void setBendpoints(List<Point> bendpoints);
}
