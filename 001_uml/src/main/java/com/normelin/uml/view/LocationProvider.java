package com.normelin.uml.view;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * A figure that computes its own location within its container; see {@link StackedLayout}.
 */
public interface LocationProvider {

	/**
	 * @param containerSize the size of the container's client area
	 * @return the location relative to the client area's origin
	 */
	public Point calculateLocation(Dimension containerSize);
}
