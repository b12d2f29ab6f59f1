package com.normelin.uml.java;

import com.normelin.uml.model.IAssociationCandidateFactory;

import org.eclipse.jdt.core.IType;

/**
 * Associations of Java attributes: besides the generic collections of an associated type, arrays
 * and raw collections and maps can make an association, since their element type is not written
 * in the attribute's type.
 */
public class JavaAssociationCandidateFactory implements IAssociationCandidateFactory {

	private static final String COLLECTION = "java.util.Collection";
	private static final String MAP = "java.util.Map";

	public boolean supportsNonGenericAssociation(String projectName, String typeName) {
		if (typeName == null) {
			return false;
		}
		if (typeName.endsWith("]")) {
			return true;
		}
		String name = JavaHelper.getNonGenericTypeName(typeName);
		if (JavaHelper.isPrimitive(name) || projectName == null) {
			return false;
		}
		IType type = JavaHelper.findType(projectName, name);
		if (type == null) {
			return false;
		}
		IType collection = JavaHelper.findType(projectName, COLLECTION);
		IType map = JavaHelper.findType(projectName, MAP);
		return collection != null && JavaHelper.isInstanceOf(type, collection)
				|| map != null && JavaHelper.isInstanceOf(type, map);
	}
}
