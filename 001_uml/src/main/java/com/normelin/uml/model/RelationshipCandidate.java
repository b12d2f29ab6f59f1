package com.normelin.uml.model;

/**
 * A relationship the code of a classifier offers: its type and the identifiers of both ends,
 * plus an optional attribute name (associations). Candidates are values: two candidates are equal
 * when all parts are equal.
 */
public class RelationshipCandidate {

	private final RelationshipType type;
	private final LanguageElementIdentifier source;
	private final LanguageElementIdentifier target;
	private final String attributeName;

	public RelationshipCandidate(RelationshipType type, LanguageElementIdentifier source, LanguageElementIdentifier target) {
		this(type, source, target, null);
	}

	public RelationshipCandidate(RelationshipType type, LanguageElementIdentifier source, LanguageElementIdentifier target,
			String attributeName) {
		this.type = type;
		this.source = source;
		this.target = target;
		this.attributeName = attributeName;
	}

	public RelationshipType type() {
		return type;
	}

	public LanguageElementIdentifier source() {
		return source;
	}

	public LanguageElementIdentifier target() {
		return target;
	}

	/**
	 * Null for relationships not made by an attribute.
	 */
	public String attributeName() {
		return attributeName;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof RelationshipCandidate)) {
			return false;
		}
		RelationshipCandidate candidate = (RelationshipCandidate) other;
		return type == candidate.type && equal(source, candidate.source) && equal(target, candidate.target)
				&& equal(attributeName, candidate.attributeName);
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		int result = type == null ? 0 : type.hashCode();
		result = 31 * result + (source == null ? 0 : source.hashCode());
		result = 31 * result + (target == null ? 0 : target.hashCode());
		return 31 * result + (attributeName == null ? 0 : attributeName.hashCode());
	}

	@Override
	public String toString() {
		return type + "[" + source + " -> " + target + (attributeName == null ? "" : " " + attributeName) + "]";
	}
}
