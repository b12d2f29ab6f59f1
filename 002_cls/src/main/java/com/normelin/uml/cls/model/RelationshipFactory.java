package com.normelin.uml.cls.model;

import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.LanguageElementType;
import com.normelin.uml.model.Operation;
import com.normelin.uml.model.Parameter;
import com.normelin.uml.model.RelationshipCandidate;
import com.normelin.uml.model.RelationshipType;
import com.normelin.uml.model.diagram.Connection;
import com.normelin.uml.util.KeySet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;

/**
 * The relationships of one kind that start at one node: those attached on the diagram
 * (relationships()), and those the code of the node's element offers (candidates()). The static
 * methods work out the relationships between a node and other nodes from the handles: a
 * generalization for each super classifier of the same kind, a realization for each interface a
 * class implements, an association for each attribute whose type (also as array element or type
 * argument, then with multiplicity 0..*) is another node's classifier, a dependency on the types
 * the operations use, and nesting for elements whose qualified name lies directly inside another's.
 */
public class RelationshipFactory {

	private final RelationshipNode node;
	private final RelationshipType type;

	RelationshipFactory(RelationshipNode node, RelationshipType type) {
		this.node = node;
		this.type = type;
	}

	public RelationshipNode node() {
		return node;
	}

	public RelationshipType type() {
		return type;
	}

	/**
	 * The attached relationships of this kind whose source is the node.
	 */
	public Set<Relationship> relationships() {
		Set<Relationship> result = new LinkedHashSet<Relationship>();
		for (Connection connection : node.sourceConnections()) {
			if (connection instanceof Relationship && ((Relationship) connection).type() == type) {
				result.add((Relationship) connection);
			}
		}
		return result;
	}

	/**
	 * What the code of the node's element offers for this kind, from the node towards the other
	 * nodes of its diagram (and towards every super classifier, on the diagram or not).
	 */
	public Set<RelationshipCandidate> candidates() {
		ClassDiagram diagram = node.diagram();
		Map<LanguageElementIdentifier, RelationshipNode> nodes = diagram == null
				? new LinkedHashMap<LanguageElementIdentifier, RelationshipNode>() : diagram.relationshipNodes();
		Set<RelationshipCandidate> result = new LinkedHashSet<RelationshipCandidate>();
		for (Link link : links(nodes.values())) {
			result.add(link.candidate());
		}
		if (type == RelationshipType.GENERALIZATION || type == RelationshipType.REALIZATION) {
			IClassifierHandle classifier = classifier(node);
			if (classifier != null && classifier.getSuperClassifiers() != null) {
				for (IClassifierHandle superClassifier : classifier.getSuperClassifiers()) {
					if (superKind(classifier, superClassifier) == type) {
						result.add(new RelationshipCandidate(type, classifier.identifier(), superClassifier.identifier()));
					}
				}
			}
		}
		return result;
	}

	/**
	 * One relationship the code offers, before it becomes a Relationship.
	 */
	static class Link {
		final RelationshipType type;
		final RelationshipNode source;
		final RelationshipNode target;
		final Attribute attribute;
		final boolean many;

		Link(RelationshipType type, RelationshipNode source, RelationshipNode target, Attribute attribute, boolean many) {
			this.type = type;
			this.source = source;
			this.target = target;
			this.attribute = attribute;
			this.many = many;
		}

		RelationshipCandidate candidate() {
			return new RelationshipCandidate(type, source.model().identifier(), target.model().identifier(),
					attribute == null ? null : attribute.name());
		}
	}

	/**
	 * The relationships of this kind the code offers from the node to the given nodes (the node
	 * itself included).
	 */
	List<Link> links(Collection<RelationshipNode> nodes) {
		List<RelationshipNode> targets = new ArrayList<RelationshipNode>(nodes);
		if (!targets.contains(node)) {
			targets.add(node);
		}
		List<Link> result = new ArrayList<Link>();
		IClassifierHandle classifier = classifier(node);
		switch (type) {
		case GENERALIZATION:
		case REALIZATION:
			if (classifier != null && classifier.getSuperClassifiers() != null) {
				for (IClassifierHandle superClassifier : classifier.getSuperClassifiers()) {
					if (superKind(classifier, superClassifier) != type) {
						continue;
					}
					RelationshipNode target = find(targets, superClassifier.identifier());
					if (target != null && target != node) {
						result.add(new Link(type, node, target, null, false));
					}
				}
			}
			break;
		case ASSOCIATION:
			if (classifier != null && classifier.attributes() != null) {
				for (Attribute attribute : classifier.attributes()) {
					Set<RelationshipNode> seen = new LinkedHashSet<RelationshipNode>();
					for (TypeReference reference : TypeReference.parse(attribute.typeName())) {
						RelationshipNode target = resolve(targets, reference.name);
						// An enumeration's constants are attributes of its own type.
						if (target == null || target == node && classifier.getType() == LanguageElementType.ENUMERATION
								|| !(target instanceof ClassifierNode) || !seen.add(target)) {
							continue;
						}
						result.add(new Link(type, node, target, attribute, reference.many));
					}
				}
			}
			break;
		case DEPENDENCY:
			if (classifier != null && classifier.operations() != null) {
				Set<RelationshipNode> associated = new LinkedHashSet<RelationshipNode>();
				for (RelationshipType stronger : new RelationshipType[] { RelationshipType.ASSOCIATION,
						RelationshipType.GENERALIZATION, RelationshipType.REALIZATION }) {
					for (Link link : node.factory(stronger).links(targets)) {
						associated.add(link.target);
					}
				}
				Set<RelationshipNode> used = new LinkedHashSet<RelationshipNode>();
				for (Operation operation : classifier.operations()) {
					List<String> typeNames = new ArrayList<String>();
					typeNames.add(operation.typeName());
					if (operation.getParameters() != null) {
						for (Parameter parameter : operation.getParameters()) {
							typeNames.add(parameter.getTypeName());
						}
					}
					for (String typeName : typeNames) {
						for (TypeReference reference : TypeReference.parse(typeName)) {
							RelationshipNode target = resolve(targets, reference.name);
							if (target != null && target != node && target instanceof ClassifierNode
									&& !associated.contains(target) && used.add(target)) {
								result.add(new Link(type, node, target, null, false));
							}
						}
					}
				}
			}
			break;
		case NESTING:
			String name = qualifiedName(node);
			if (name != null) {
				for (RelationshipNode target : targets) {
					String targetName = qualifiedName(target);
					if (target != node && targetName != null && targetName.length() > name.length() + 1
							&& targetName.startsWith(name) && isSeparator(targetName.charAt(name.length()))
							&& !containsSeparator(targetName.substring(name.length() + 1))) {
						result.add(new Link(type, node, target, null, false));
					}
				}
			}
			break;
		default:
			break;
		}
		return result;
	}

	private static IClassifierHandle classifier(RelationshipNode node) {
		ILanguageElementHandle handle = node.model();
		return handle instanceof IClassifierHandle ? (IClassifierHandle) handle : null;
	}

	/**
	 * A class (or enumeration) realizes the interfaces among its super classifiers; every other
	 * super classifier it generalizes.
	 */
	static RelationshipType superKind(IClassifierHandle classifier, IClassifierHandle superClassifier) {
		if (superClassifier.getType() == LanguageElementType.INTERFACE
				&& classifier.getType() != LanguageElementType.INTERFACE
				&& classifier.getType() != LanguageElementType.ANNOTATION) {
			return RelationshipType.REALIZATION;
		}
		return RelationshipType.GENERALIZATION;
	}

	private static String qualifiedName(RelationshipNode node) {
		return node.model() == null || node.model().identifier() == null ? null : node.model().identifier().qualifiedName();
	}

	private static boolean isSeparator(char c) {
		return c == '.' || c == '$';
	}

	private static boolean containsSeparator(String name) {
		return name.indexOf('.') >= 0 || name.indexOf('$') >= 0;
	}

	private static RelationshipNode find(Collection<RelationshipNode> nodes, LanguageElementIdentifier identifier) {
		for (RelationshipNode node : nodes) {
			if (identifier.equals(node.model().identifier())) {
				return node;
			}
		}
		return identifier.qualifiedName() == null ? null : resolve(nodes, identifier.qualifiedName());
	}

	/**
	 * The node whose element has the type name: the qualified name itself (nested types written
	 * with '.' or '$'), else the only node whose qualified name ends with it.
	 */
	static RelationshipNode resolve(Collection<RelationshipNode> nodes, String typeName) {
		if (typeName == null || typeName.length() == 0) {
			return null;
		}
		String name = typeName.replace('$', '.');
		RelationshipNode found = null;
		int count = 0;
		for (RelationshipNode node : nodes) {
			String qualifiedName = qualifiedName(node);
			if (qualifiedName == null) {
				continue;
			}
			qualifiedName = qualifiedName.replace('$', '.');
			if (qualifiedName.equals(name)) {
				return node;
			}
			if (qualifiedName.endsWith("." + name)) {
				found = node;
				count++;
			}
		}
		return count == 1 ? found : null;
	}

	/**
	 * A type named in a type expression: List&lt;p.A&gt; names List once and p.A many times.
	 */
	static class TypeReference {
		final String name;
		final boolean many;

		TypeReference(String name, boolean many) {
			this.name = name;
			this.many = many;
		}

		static List<TypeReference> parse(String typeName) {
			List<TypeReference> result = new ArrayList<TypeReference>();
			if (typeName != null) {
				parse(typeName.replaceAll("\\s+", " ").trim(), false, result);
			}
			return result;
		}

		private static void parse(String type, boolean many, List<TypeReference> result) {
			type = type.trim();
			if (type.startsWith("? extends ") || type.startsWith("? super ")) {
				type = type.substring(type.indexOf(' ', 2) + 1).trim();
			}
			if (type.length() == 0 || type.equals("?")) {
				return;
			}
			boolean array = false;
			while (type.endsWith("[]") || type.endsWith("...")) {
				type = type.substring(0, type.length() - (type.endsWith("[]") ? 2 : 3)).trim();
				array = true;
			}
			int open = type.indexOf('<');
			if (open < 0) {
				result.add(new TypeReference(type, many || array));
				return;
			}
			int close = type.lastIndexOf('>');
			result.add(new TypeReference(type.substring(0, open).trim() + type.substring(close + 1).trim(), many || array));
			String arguments = type.substring(open + 1, close < open ? type.length() : close);
			int depth = 0;
			int start = 0;
			for (int i = 0; i < arguments.length(); i++) {
				char c = arguments.charAt(i);
				if (c == '<') {
					depth++;
				} else if (c == '>') {
					depth--;
				} else if (c == ',' && depth == 0) {
					parse(arguments.substring(start, i), true, result);
					start = i + 1;
				}
			}
			parse(arguments.substring(start), true, result);
		}
	}

	/**
	 * The relationships between the node and the other nodes that the code offers and the diagram
	 * does not show yet, of the kinds the node's diagram adds (all kinds, when all is true).
	 */
	public static Set<Relationship> createRelationships(RelationshipNode node,
			Map<LanguageElementIdentifier, RelationshipNode> nodes, boolean all) {
		ClassDiagram diagram = node.diagram();
		RelationshipAddOptions options = diagram == null ? new RelationshipAddOptions() : diagram.relationshipAddOptions();
		Set<Relationship> result = new KeySet<Relationship>(new Relationship.KeyFactory());
		for (RelationshipType type : RelationshipType.values()) {
			if (all || options.adds(type)) {
				result.addAll(createRelationships(node, nodes, type));
			}
		}
		return result;
	}

	/**
	 * The relationships of one kind between the node and the other nodes that the code offers and
	 * the diagram does not show yet, whatever the diagram's options. Two attributes of two
	 * classifiers that refer to each other make one bidirectional association.
	 */
	public static Set<Relationship> createRelationships(RelationshipNode node,
			Map<LanguageElementIdentifier, RelationshipNode> nodes, RelationshipType type) {
		List<RelationshipNode> all = new ArrayList<RelationshipNode>(nodes.values());
		if (!all.contains(node)) {
			all.add(node);
		}
		List<Link> links = new ArrayList<Link>(node.factory(type).links(all));
		for (RelationshipNode other : all) {
			if (other == node) {
				continue;
			}
			for (Link link : other.factory(type).links(all)) {
				if (link.target == node) {
					links.add(link);
				}
			}
		}
		Set<Relationship> result = new KeySet<Relationship>(new Relationship.KeyFactory());
		if (type == RelationshipType.ASSOCIATION) {
			createAssociations(links, result);
		} else {
			Set<Object> shown = new LinkedHashSet<Object>();
			for (Relationship relationship : attachedRelationships(node, type)) {
				shown.add(relationship.key());
			}
			for (Link link : links) {
				Relationship relationship = create(type);
				relationship.sourceEnd().setNode(link.source);
				relationship.targetEnd().setNode(link.target);
				if (!shown.contains(relationship.key())) {
					result.add(relationship);
				}
			}
		}
		return result;
	}

	private static List<Relationship> attachedRelationships(RelationshipNode node, RelationshipType type) {
		List<Relationship> result = new ArrayList<Relationship>();
		List<Connection> connections = new ArrayList<Connection>(node.sourceConnections());
		connections.addAll(node.targetConnections());
		for (Connection connection : connections) {
			if (connection instanceof Relationship && ((Relationship) connection).type() == type
					&& !result.contains(connection)) {
				result.add((Relationship) connection);
			}
		}
		return result;
	}

	/**
	 * Leaves out the attributes an attached association already shows, and those an attached
	 * association in the opposite direction could take at its free end (RelationshipHelper merges
	 * them); pairs the remaining attributes of two classifiers that refer to each other.
	 */
	private static void createAssociations(List<Link> links, Set<Relationship> result) {
		List<Link> open = new ArrayList<Link>();
		for (Link link : links) {
			if (!isShown(link) && RelationshipHelper.complementable(link.source, link.target, link.attribute) == null) {
				open.add(link);
			}
		}
		while (!open.isEmpty()) {
			Link link = open.remove(0);
			Link opposite = null;
			if (link.source != link.target) {
				for (Link other : open) {
					if (other.source == link.target && other.target == link.source) {
						opposite = other;
						break;
					}
				}
			}
			if (opposite != null) {
				open.remove(opposite);
			}
			result.add(createAssociation(link, opposite));
		}
	}

	private static boolean isShown(Link link) {
		return link.source instanceof ClassifierNode
				&& ((ClassifierNode) link.source).associationEnd(link.attribute) != null;
	}

	/**
	 * An association from the link's source (showing its attribute) to its target; with an
	 * opposite link, the target shows that link's attribute too.
	 */
	static Association createAssociation(Link link, Link opposite) {
		Association association = new Association();
		association.sourceEnd().setNode(link.source);
		association.targetEnd().setNode(link.target);
		showAttribute(association.sourceEnd(), link);
		if (opposite != null) {
			showAttribute(association.targetEnd(), opposite);
		}
		return association;
	}

	/**
	 * The end shows the link's attribute and multiplicity; the opposite end becomes navigable.
	 */
	static void showAttribute(AssociationEnd end, Link link) {
		end.setAttributeNode(new AttributeNode((ClassifierNode) link.source, link.attribute));
		end.setMultiplicityNode(new MultiplicityNode(end, "0", link.many ? "*" : "1"));
		end.oppositeEnd().setNavigable(true);
	}

	private static Relationship create(RelationshipType type) {
		switch (type) {
		case ASSOCIATION:
			return new Association();
		case DEPENDENCY:
			return new Dependency();
		case GENERALIZATION:
			return new Generalization();
		case REALIZATION:
			return new Realization();
		case NESTING:
			return new Nesting();
		default:
			throw new IllegalArgumentException(String.valueOf(type));
		}
	}

	/**
	 * One undoable command that attaches the relationships, in their order; null for none.
	 */
	public static Command makeAddConnectionCommands(String label, Set<Relationship> relationships) {
		if (relationships == null || relationships.isEmpty()) {
			return null;
		}
		CompoundCommand command = new CompoundCommand(label == null ? "Add Relationships" : label);
		for (Relationship relationship : relationships) {
			command.add(new AttachCommand(relationship));
		}
		return command;
	}

	/**
	 * Attaches a relationship made by the factory; undo detaches it.
	 */
	static class AttachCommand extends Command {
		private final Relationship relationship;

		AttachCommand(Relationship relationship) {
			super("Add " + relationship.type().name().toLowerCase());
			this.relationship = relationship;
		}

		@Override
		public boolean canExecute() {
			return !relationship.isAttached() && relationship.sourceEnd().node() != null
					&& relationship.targetEnd().node() != null;
		}

		@Override
		public void execute() {
			relationship.attach();
		}

		@Override
		public void undo() {
			relationship.detach();
		}
	}

	@Override
	public String toString() {
		return "RelationshipFactory[" + type + " " + node + "]";
	}
}
