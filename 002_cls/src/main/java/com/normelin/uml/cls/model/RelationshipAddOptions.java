package com.normelin.uml.cls.model;

import com.normelin.uml.model.RelationshipType;

/**
 * Which relationship kinds a class diagram adds by itself, when nodes are added and when the code
 * changes. A null value given to a setter keeps the current value, so diagrams saved before an
 * option existed keep its default.
 */
public class RelationshipAddOptions {

	private boolean alwaysAddRelationships = true;
	private boolean addGeneralizations = true;
	private boolean addRealizations = true;
	private boolean addAssociations = true;
	private boolean addDependencies = false;
	private boolean addNestingRelationships = true;

	public Boolean alwaysAddRelationships() {
		return alwaysAddRelationships;
	}

	public void setAlwaysAddRelationships(Boolean alwaysAddRelationships) {
		if (alwaysAddRelationships != null)
			this.alwaysAddRelationships = alwaysAddRelationships;
	}

	public Boolean addGeneralizations() {
		return addGeneralizations;
	}

	public void setAddGeneralizations(Boolean addGeneralizations) {
		if (addGeneralizations != null)
			this.addGeneralizations = addGeneralizations;
	}

	public Boolean addRealizations() {
		return addRealizations;
	}

	public void setAddRealizations(Boolean addRealizations) {
		if (addRealizations != null)
			this.addRealizations = addRealizations;
	}

	public Boolean addAssociations() {
		return addAssociations;
	}

	public void setAddAssociations(Boolean addAssociations) {
		if (addAssociations != null)
			this.addAssociations = addAssociations;
	}

	public Boolean addDependencies() {
		return addDependencies;
	}

	public void setAddDependencies(Boolean addDependencies) {
		if (addDependencies != null)
			this.addDependencies = addDependencies;
	}

	public Boolean addNestingRelationships() {
		return addNestingRelationships;
	}

	public void setAddNestingRelationships(Boolean addNestingRelationships) {
		if (addNestingRelationships != null)
			this.addNestingRelationships = addNestingRelationships;
	}

	/**
	 * Whether relationships of the given kind are added; unknown kinds are never added.
	 */
	public boolean adds(RelationshipType type) {
		switch (type) {
		case GENERALIZATION:
			return addGeneralizations;
		case REALIZATION:
			return addRealizations;
		case ASSOCIATION:
			return addAssociations;
		case DEPENDENCY:
			return addDependencies;
		case NESTING:
			return addNestingRelationships;
		default:
			return false;
		}
	}

	@Override
	public String toString() {
		return "RelationshipAddOptions[always=" + alwaysAddRelationships + " generalizations=" + addGeneralizations
				+ " realizations=" + addRealizations + " associations=" + addAssociations + " dependencies="
				+ addDependencies + " nesting=" + addNestingRelationships + "]";
	}
}
