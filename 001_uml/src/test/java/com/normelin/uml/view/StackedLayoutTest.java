/*
 * Tests that the stacked layout places children top to bottom at the container's full width, skips
 * hidden children, and gives the last visible child the rest of the height.
 */
package com.normelin.uml.view;

import static org.junit.Assert.assertEquals;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.Test;

public class StackedLayoutTest {

    private static IFigure child(IFigure container, int height, boolean visible) {
        IFigure child = new Figure();
        // Width 50 is preferred, yet the layout gives each child the container's width of 100.
        child.setPreferredSize(new Dimension(50, height));
        child.setVisible(visible);
        container.add(child);
        return child;
    }

    @Test
    public void hiddenChildBetweenVisibleOnesTakesNoRoom() {
        IFigure container = new Figure();
        container.setBounds(new Rectangle(0, 0, 100, 100));
        child(container, 30, true);
        child(container, 40, false);
        IFigure last = child(container, 20, true);
        new StackedLayout().layout(container);
        // The first child takes y 0 to 30, the hidden one takes nothing, and the last gets the
        // remaining 100 - 30 = 70.
        assertEquals(new Rectangle(0, 30, 100, 70), last.getBounds());
    }
}
