package com.normelin.uml.cls.model;

import com.normelin.uml.model.diagram.Node;

/**
 * Label of an association end that shows how many objects the attribute at that end refers to.
 */
public class MultiplicityNode extends Node {

	/**
	 * Bounds of a multiplicity: minimum and maximum as written, "*" for no upper bound.
	 */
	public static class Multiplicity {
		private final String minimum;
		private final String maximum;

		public Multiplicity(String minimum, String maximum) {
			this.minimum = minimum;
			this.maximum = maximum;
		}

		public String minimum() {
			return minimum;
		}

		public String maximum() {
			return maximum;
		}

		@Override
		public boolean equals(Object other) {
			if (!(other instanceof Multiplicity)) {
				return false;
			}
			Multiplicity multiplicity = (Multiplicity) other;
			return equal(minimum, multiplicity.minimum) && equal(maximum, multiplicity.maximum);
		}

		private static boolean equal(Object a, Object b) {
			return a == null ? b == null : a.equals(b);
		}

		@Override
		public int hashCode() {
			return (minimum == null ? 0 : minimum.hashCode()) * 31 + (maximum == null ? 0 : maximum.hashCode());
		}

		/**
		 * "1" for equal bounds, "0..*" otherwise; a missing bound leaves only the other.
		 */
		@Override
		public String toString() {
			if (minimum == null || maximum == null) {
				return minimum == null ? (maximum == null ? "" : maximum) : minimum;
			}
			return minimum.equals(maximum) ? minimum : minimum + ".." + maximum;
		}
	}

	private final Multiplicity multiplicity;

	public MultiplicityNode(AssociationEnd end, String minimum, String maximum) {
		this.multiplicity = new Multiplicity(minimum, maximum);
		setParent(end);
	}

	public Multiplicity multiplicity() {
		return multiplicity;
	}

	/**
	 * The end showing this label, or null.
	 */
	public AssociationEnd end() {
		return getParent() instanceof AssociationEnd ? (AssociationEnd) getParent() : null;
	}

	@Override
	protected String getInfo() {
		return multiplicity.toString();
	}
}
