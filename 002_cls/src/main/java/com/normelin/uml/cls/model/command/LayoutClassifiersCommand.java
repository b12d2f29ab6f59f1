package com.normelin.uml.cls.model.command;

import com.normelin.uml.cls.editor.ClassDiagramEditor;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.Relationship;
import com.normelin.uml.cls.model.RelationshipNode;
import com.normelin.uml.model.RelationshipType;
import com.normelin.uml.model.diagram.Connection;
import com.normelin.uml.model.diagram.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;

/**
 * Places nodes so that none overlaps another: in rows, super classifiers above the classifiers
 * that extend or implement them, each row centred. The block of rows is centred on the given
 * point, or starts at the top left of the diagram without one. With avoidOtherNodes, the block
 * also keeps clear of the diagram's other nodes. Sizes come from the nodes' figures in the editor
 * when there is one, else from the nodes' bounds. Only locations change; undo puts every node back.
 */
public class LayoutClassifiersCommand extends Command
{
    static final int HORIZONTAL_GAP = 40;
    static final int VERTICAL_GAP = 60;
    static final int MARGIN = 20;
    static final Dimension DEFAULT_SIZE = new Dimension( 120, 80 );

    private final List<RelationshipNode> nodes;
    private final Point center;
    private final boolean avoidOtherNodes;
    private final ClassDiagramEditor editor;
    private final Map<RelationshipNode, Rectangle> oldPositions = new LinkedHashMap<RelationshipNode, Rectangle>();
    private Map<RelationshipNode, Rectangle> newPositions;

    /**
     * @param label the command label, null for a default one
     * @param nodes the nodes to place
     * @param center the point to place them around, or null
     * @param avoidOtherNodes whether to keep clear of the nodes of the diagram not given
     * @param editor the editor showing the diagram, or null
     */
    public LayoutClassifiersCommand( String label, Collection<RelationshipNode> nodes, Point center,
            boolean avoidOtherNodes, ClassDiagramEditor editor )
    {
        super( label == null ? "Layout" : label );
        this.nodes = new ArrayList<RelationshipNode>( nodes );
        this.center = center == null ? null : center.getCopy();
        this.avoidOtherNodes = avoidOtherNodes;
        this.editor = editor;
    }

    @Override
    public boolean canExecute()
    {
        return !nodes.isEmpty();
    }

    @Override
    public void execute()
    {
        oldPositions.clear();
        for ( RelationshipNode node : nodes )
            oldPositions.put( node, node.position() == null ? null : node.position().getCopy() );
        newPositions = layout();
        redo();
    }

    @Override
    public void redo()
    {
        for ( Map.Entry<RelationshipNode, Rectangle> entry : newPositions.entrySet() )
            entry.getKey().setPosition( entry.getValue().getCopy() );
    }

    @Override
    public void undo()
    {
        for ( Map.Entry<RelationshipNode, Rectangle> entry : oldPositions.entrySet() )
            entry.getKey().setPosition( entry.getValue() == null ? null : entry.getValue().getCopy() );
    }

    /**
     * The new bounds of every node: its location from the layout, its width and height as they
     * were (-1 for a node sized by its figure).
     */
    Map<RelationshipNode, Rectangle> layout()
    {
        List<List<RelationshipNode>> rows = rows();
        Map<RelationshipNode, Dimension> sizes = new HashMap<RelationshipNode, Dimension>();
        for ( RelationshipNode node : nodes )
            sizes.put( node, size( node ) );

        int width = 0;
        int height = 0;
        List<Integer> rowWidths = new ArrayList<Integer>();
        List<Integer> rowHeights = new ArrayList<Integer>();
        for ( List<RelationshipNode> row : rows )
        {
            int rowWidth = 0;
            int rowHeight = 0;
            for ( RelationshipNode node : row )
            {
                rowWidth += sizes.get( node ).width + ( rowWidth == 0 ? 0 : HORIZONTAL_GAP );
                rowHeight = Math.max( rowHeight, sizes.get( node ).height );
            }
            rowWidths.add( rowWidth );
            rowHeights.add( rowHeight );
            width = Math.max( width, rowWidth );
            height += rowHeight + ( height == 0 ? 0 : VERTICAL_GAP );
        }

        Point origin = center == null ? new Point( MARGIN, MARGIN )
                : new Point( Math.max( MARGIN, center.x - width / 2 ), Math.max( MARGIN, center.y - height / 2 ) );
        if ( avoidOtherNodes )
            origin = clear( new Rectangle( origin, new Dimension( width, height ) ) ).getLocation();

        Map<RelationshipNode, Rectangle> result = new LinkedHashMap<RelationshipNode, Rectangle>();
        int y = origin.y;
        for ( int i = 0; i < rows.size(); i++ )
        {
            int x = origin.x + ( width - rowWidths.get( i ) ) / 2;
            for ( RelationshipNode node : rows.get( i ) )
            {
                Dimension size = sizes.get( node );
                Rectangle old = node.position();
                // a node sized by its figure is placed by its centre, as its edit part shows it
                result.put( node, old != null && old.width >= 0 && old.height >= 0 ? new Rectangle( x, y, old.width, old.height )
                        : new Rectangle( x + size.width / 2, y + size.height / 2, -1, -1 ) );
                x += size.width + HORIZONTAL_GAP;
            }
            y += rowHeights.get( i ) + VERTICAL_GAP;
        }
        return result;
    }

    /**
     * Moves the block down, below each other node it overlaps, until it overlaps none.
     */
    private Rectangle clear( Rectangle block )
    {
        List<Rectangle> others = new ArrayList<Rectangle>();
        ClassDiagram diagram = nodes.get( 0 ).diagram();
        if ( diagram != null )
        {
            for ( Node node : diagram.nodes() )
            {
                if ( !nodes.contains( node ) && node.position() != null )
                    others.add( bounds( node ) );
            }
        }
        boolean moved = true;
        while ( moved )
        {
            moved = false;
            for ( Rectangle other : others )
            {
                if ( block.intersects( other.getExpanded( HORIZONTAL_GAP / 2, VERTICAL_GAP / 2 ) ) )
                {
                    block.y = other.bottom() + VERTICAL_GAP;
                    moved = true;
                }
            }
        }
        return block;
    }

    /**
     * The rows: a node comes one row below the lowest of its super classifiers among the nodes;
     * within a row, nodes are ordered by name, and long rows are wrapped.
     */
    List<List<RelationshipNode>> rows()
    {
        Map<RelationshipNode, Integer> levels = new HashMap<RelationshipNode, Integer>();
        for ( RelationshipNode node : nodes )
            level( node, levels, new ArrayList<RelationshipNode>() );
        List<RelationshipNode> sorted = new ArrayList<RelationshipNode>( nodes );
        Collections.sort( sorted, new RelationshipNode.Comparator() );

        int totalWidth = 0;
        for ( RelationshipNode node : nodes )
            totalWidth += size( node ).width + HORIZONTAL_GAP;
        int maxRowWidth = Math.max( 800, (int)Math.sqrt( (double)totalWidth * DEFAULT_SIZE.width * 4 ) );

        List<List<RelationshipNode>> rows = new ArrayList<List<RelationshipNode>>();
        int maxLevel = Collections.max( levels.values() );
        for ( int level = 0; level <= maxLevel; level++ )
        {
            List<RelationshipNode> row = new ArrayList<RelationshipNode>();
            int rowWidth = 0;
            for ( RelationshipNode node : sorted )
            {
                if ( levels.get( node ) != level )
                    continue;
                int nodeWidth = size( node ).width + HORIZONTAL_GAP;
                if ( !row.isEmpty() && rowWidth + nodeWidth > maxRowWidth )
                {
                    rows.add( row );
                    row = new ArrayList<RelationshipNode>();
                    rowWidth = 0;
                }
                row.add( node );
                rowWidth += nodeWidth;
            }
            if ( !row.isEmpty() )
                rows.add( row );
        }
        return rows;
    }

    private int level( RelationshipNode node, Map<RelationshipNode, Integer> levels, List<RelationshipNode> path )
    {
        Integer known = levels.get( node );
        if ( known != null )
            return known;
        if ( path.contains( node ) )
            return 0;
        path.add( node );
        int level = 0;
        for ( Connection connection : node.sourceConnections() )
        {
            if ( !( connection instanceof Relationship ) )
                continue;
            Relationship relationship = (Relationship)connection;
            RelationshipType type = relationship.type();
            Node target = relationship.targetEnd().node();
            if ( ( type == RelationshipType.GENERALIZATION || type == RelationshipType.REALIZATION )
                    && target != node && nodes.contains( target ) )
                level = Math.max( level, level( (RelationshipNode)target, levels, path ) + 1 );
        }
        path.remove( node );
        levels.put( node, level );
        return level;
    }

    private Rectangle bounds( Node node )
    {
        Rectangle position = node.position();
        Dimension size = node instanceof RelationshipNode ? size( (RelationshipNode)node )
                : new Dimension( Math.max( position.width, 0 ), Math.max( position.height, 0 ) );
        if ( position.width < 0 || position.height < 0 )
            return new Rectangle( position.getLocation().translate( -size.width / 2, -size.height / 2 ), size );
        return new Rectangle( position.getLocation(), size );
    }

    /**
     * The size of the node's figure in the editor, else its own size, else a default size.
     */
    Dimension size( RelationshipNode node )
    {
        if ( editor != null && editor.getGraphicalViewer() != null )
        {
            Object part = editor.getGraphicalViewer().getEditPartRegistry().get( node );
            if ( part instanceof GraphicalEditPart )
            {
                GraphicalEditPart editPart = (GraphicalEditPart)part;
                Rectangle bounds = editPart.getFigure().getBounds();
                if ( bounds.width > 0 && bounds.height > 0 && node.position() != null && node.position().width > 0 )
                    return bounds.getSize();
                Dimension preferred = editPart.getFigure().getPreferredSize();
                if ( preferred.width > 0 && preferred.height > 0 )
                    return preferred.getCopy();
            }
        }
        Rectangle position = node.position();
        if ( position != null && position.width > 0 && position.height > 0 )
            return position.getSize();
        return DEFAULT_SIZE.getCopy();
    }
}
