/*
 * Value-setting delegate over a node's position rectangle; the new value it offers is null, and
 * the parent class applies it through the accessor.
 */
package com.normelin.uml.controller.action;

import com.normelin.uml.model.Accessor;
import com.normelin.uml.model.diagram.Node;

import org.eclipse.draw2d.geometry.Rectangle;

public class AutoLocateActionDelegate extends SetValueActionDelegate<Rectangle> {

	public AutoLocateActionDelegate() {
		super(new Accessor<Rectangle>() {
			public Rectangle value() {
				return element().position();
			}

			public void setValue(Rectangle value) {
				element().setPosition(value);
			}

			@Override
			public Node element() {
				return (Node) super.element();
			}
		});
	}

	@Override
	protected boolean calculateEnabled() {
		// With an element present, enablement depends only on that element having a position, and
		// the parent's result is ignored.
		boolean result = super.calculateEnabled();
		if (accessor().element() != null) {
			return ((Node) accessor().element()).position() != null;
		} else {
			return result;
		}
	}

	@Override
	protected Rectangle newValue() {
		return null;
	}

}
