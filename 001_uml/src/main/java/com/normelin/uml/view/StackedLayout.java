package com.normelin.uml.view;

import com.normelin.uml.FeatureActivator;

import java.util.Iterator;
import java.util.logging.Logger;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Layout manager that places children one after another, either horizontally or
 * vertically.
 * 
 * <p>
 * If <code>children</code> implement {@link LocationProvider}, then steps
 * <code>1.-6.</code> are performed for every child <code>f</code>, with

 * <code>container</code>:
 * <ul>
 * <li><code>1.</code> calculate the position using
 *	(LocationProvider)<code>f</code>.calculateLocation(<code>container</code>.getClientArea().getSize()),
 * <li><code>2.</code> (if vertical)
 * 	<code>x<sub>f</sub></code> = <code>x<sub>container</sub></code> + <code>x<sub>f</sub></code>
 * <li><code>3.</code> (if vertical)
 * 	<code>y<sub>f</sub></code> = <i>y-position of previous</i>
 * <li><code>3'.</code> (if horizontal)
 * 	<code>y<sub>f</sub></code> = <code>y<sub>container</sub></code> + <code>y<sub>f</sub></code>
 * <li><code>2'.</code> (if horizontal)
 * 	<code>x<sub>f</sub></code> = <i>x-position of previous</i>
 * <li><code>4.</code> Set position to <code>f</code>
 * <li><code>5.</code> Balance available space
 * </ul>
 * 
 * If <code>children</code> do not implement {@link LocationProvider}, only the
 * steps 4. and 5. are performed for each child <code>f</code>.</p>
 */
public class StackedLayout extends AbstractLayout {
	private static final Logger LOG = FeatureActivator.logger(StackedLayout.class);

	private final boolean verticalLayout;
	
	/**
	 * Create a vertical StackedLayout.
	 */
	public StackedLayout() {
		verticalLayout = true;
	}
	
	/**
	 * Create optionally horizontal StackedLayout. 
	 * @param verticalLayout If false, create horizontal layout.
	 */
	public StackedLayout(boolean verticalLayout) {
		this.verticalLayout = verticalLayout;
	}
	
	/**
	 * @see org.eclipse.draw2d.AbstractLayout#calculatePreferredSize(
	 * org.eclipse.draw2d.IFigure, int, int)
	 */
	@Override
	protected Dimension calculatePreferredSize(
			IFigure container,
			int wHint,
			int hHint) {
		Dimension preferred = new Dimension(0,0);

    	// An invisible container reports 0x0, and its insets are not added.
    	if (container.isVisible()) {
			Iterator<?> i = container.getChildren().iterator();
			
			while (i.hasNext()) {
				IFigure child = (IFigure)i.next();
	
				Dimension current = child.getPreferredSize(wHint, hHint);
				if (verticalLayout) {
					preferred.height += current.height;
					preferred.width = Math.max(
							preferred.width,
							current.width);
				} else {
					preferred.width += current.width;					
					preferred.height = Math.max(
							preferred.height,
							current.height);
				}
			}

			Insets insets = container.getInsets();
			// Insets are added once, after all children are summed.
			preferred.expand(insets.getWidth(), insets.getHeight());
    	}

    	LOG.finest("container={"+container+"} preferred="+preferred);
    	return preferred;
	}

	/**
	 * @see org.eclipse.draw2d.AbstractLayout#getMinimumSize(
	 * org.eclipse.draw2d.IFigure, int, int)
	 * 
	 * <p>Minimum size of a stack is the preferred size of its first element. If
	 * empty, minimum size is 0, 0.</p>
	 */
	@Override
	public Dimension getMinimumSize(IFigure container, int wHint, int hHint) {
    	if (container.getChildren().size() == 0) {
    		return new Dimension(0,0);
    	} else {
    		// The first child's preferred size is returned even if that child is invisible.
    		return ((IFigure)container.getChildren().get(0))
    			.getPreferredSize(wHint, hHint);
    	}
    }

	/**
	 * Arranges children vertically or horizontally. 
	 * @see org.eclipse.draw2d.AbstractLayout#layout(org.eclipse.draw2d.IFigure)
	 */
	@Override
	public void layout(IFigure container) {
	    Rectangle clientArea = container.getClientArea();

		LOG.finest("container="+container+" clientArea="+clientArea);

		// Layout is either full height or width, based on Layout type. Switch
		// for Horizontal or Vertical layout. Do this both for setting the
		// remaining size in a loop over the children, and pre-setting
		// previous to pass attributes to the first element.
		int maxDimension;
		Rectangle previous;
		if (verticalLayout) {
			maxDimension = clientArea.height;
			// The seed rectangle sits at the client origin with zero height, so the first child
			// starts at clientArea.y. Because it carries the full client width, the vertical width
			// below works out to clientArea.width unless the previous child was placed by a
			// LocationProvider.
			previous = new Rectangle(
					clientArea.x,
					clientArea.y,
					clientArea.width,
					/* prevHeight */ 0);
		} else {
			maxDimension = clientArea.width;
			previous = new Rectangle(
					clientArea.x,
					clientArea.y,
					/* prevWidth */ 0,
					clientArea.height);
		}
		Iterator<?> i = container.getChildren().iterator();

		while (i.hasNext()) {
			IFigure child = (IFigure)i.next();

			Dimension childSize = new Dimension(0, 0);

			// invisible children keep a 0x0 size; for visible ones the
			// previous extent is subtracted from the remaining area.
			if (child.isVisible()) {
				if (verticalLayout) {
					// This subtracts the extent of the visible child placed before this one, so the
					// first visible child sees the full client extent because the seed has zero
					// extent. Invisible children are skipped here and do not become previous.
					maxDimension -= previous.height;
				} else {
					maxDimension -= previous.width;
				}

				// use the preferred size of visible children
				childSize = child.getPreferredSize();
			}
			Rectangle bounds = null;
			
			if (child instanceof LocationProvider) {
				// if the child provides its own location, use it
				LocationProvider boundsProvider = (LocationProvider)child;
				Point location = boundsProvider
					.calculateLocation(clientArea.getSize());
				
				bounds = new Rectangle(location, childSize);
				
				// Only the cross-axis coordinate from the provider is kept, offset by the client
				// origin; the stacking coordinate always follows the previous child.
				if (verticalLayout) {
					bounds.x += clientArea.x;	
					bounds.y = previous.y + previous.height;
				} else {
					bounds.y += clientArea.y;
					bounds.x = previous.x + previous.width;
				}
			} else
				// else, simply increase the previous dimension by the value 
				if (verticalLayout) {
					// width follows the widest child so far, limited to the
					// client area; the last child takes the remaining height
					bounds = new Rectangle(
						clientArea.x,
						/* y */ previous.y + previous.height,
						/* width */
							Math.min(clientArea.width,
									Math.max(childSize.width, previous.width)),
						/* height */ childSize.height);

					// The last child, and any child taller than the remaining space, gets exactly
					// the remaining height. With client height 100 and a first child 30 tall, a
					// second child preferring 90 or 20 gets 70 either way. This also applies when
					// the last child is invisible.
					if (!i.hasNext()
							|| (bounds.height > maxDimension)) {
						bounds.height = maxDimension;
					}
				} else {
					// stretch the whole height
					bounds = new Rectangle(
							/* x */previous.x + previous.width,
							/* y */previous.y,
							/* width */childSize.width,
							/* height */previous.height);					
				}

			// Invisible children still get bounds, but only visible children become previous, so
			// the next visible child follows and subtracts the last visible one.
			child.setBounds(bounds);
			if (child.isVisible())
				previous = bounds;

			LOG.finest("child "+child+" visible="+child.isVisible()+" bounds="+bounds);
		}
	}
}
