/*
 * A menu listener that sorts a menu's contributions by label in place just before the menu shows.
 * It reaches ContributionManager's private contributions list through reflection and caches the
 * Field after the first lookup. Items between group markers are sorted as separate runs, and
 * submenus are sorted recursively. A marker whose id is exactly DO_NOT_SORT stops sorting at that
 * level only. A run following a marker with a null id, or an id ending in DO_NOT_SORT, keeps its
 * order.
 */
package com.normelin.uml.editor;

import com.normelin.uml.util.ReflectionHelper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.action.AbstractGroupMarker;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionManager;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.menus.CommandContributionItem;

public class SortMenuListener implements IMenuListener 
{
	public static final String DO_NOT_SORT = "do-not-sort";
	private Field contributionsField = null;

	public void menuAboutToShow(IMenuManager manager) 
	{
		sort((MenuManager)manager);
	}

	@SuppressWarnings("unchecked")
	protected void sort(MenuManager menu)
	{
		// This is the manager's live list, so sorting its sublists changes the order the shown
		// menu uses.
		List<IContributionItem> items = (List<IContributionItem>)
			ReflectionHelper.getFieldValue(getContributionsField(), menu);
		
		boolean doNotSort = false;
		// Only an exact id match disables the whole level; a suffix match is checked per run
		// below.
		for (IContributionItem item : items) 
		{
			if (!(item instanceof AbstractGroupMarker))
				continue;

			AbstractGroupMarker group = (AbstractGroupMarker)item;
			
			if (DO_NOT_SORT.equals(group.getId())) 
			{
				doNotSort = true;
				break;
			}
		}
		

		// Items between group markers form a run sorted by label. The last item closes the final
		// run and belongs to it unless it is a marker. For example, [A, marker, C, B] sorts
		// positions 2 to 4 into B, C.
		int groupBegin = 0;
		AbstractGroupMarker group = null;
		for (int i = 0; i < items.size(); i++) 
		{
			IContributionItem item = items.get(i);
				
			if (item instanceof MenuManager) 
			{
				// The recursion happens before the doNotSort check, so submenus are still sorted
				// when this level is not.
				sort((MenuManager)item);
			} 
			if (!doNotSort && (item instanceof AbstractGroupMarker || i == items.size() - 1)) 
			{
				// When group is null, the run starts at the top of the menu.
				if (group == null || group.getId() != null && !group.getId().endsWith(DO_NOT_SORT))
				{
					int groupEnd = (i == items.size() - 1 && !(item instanceof AbstractGroupMarker)) ? i + 1 : i;
					// Runs of zero or one item need no sorting.
					if (groupEnd - groupBegin > 1) 
					{
						Collections.sort(items.subList(groupBegin, groupEnd), 
								new Comparator<IContributionItem>()
						{
							@Override
							public int compare(IContributionItem item1, IContributionItem item2)
							{
								String label1 = getLabel(item1);
								String label2 = getLabel(item2);
								// String.compareTo is case-sensitive, so "Zoom" sorts before
								// "align".
								return label1.compareTo(label2);
							}
						});
					}
				}
				
				// The next run starts after this item, and the marker that opens it decides
				// whether that run is sorted.
				groupBegin = i + 1;
				group = item instanceof AbstractGroupMarker
						? (AbstractGroupMarker)item : null;
			}
		}
	}
	
	/**
	 * Builds a slash-separated path from each menu's id, or its text when the id is null. The path
	 * climbs until a parent is not a MenuManager, and that top level is excluded. For example,
	 * root > file > (text "Recent") gives "file/Recent".
	 */
	protected String getPath(MenuManager menu)
	{
		StringBuilder builder = new StringBuilder();
		for (MenuManager m = menu; 
				m != null && m.getParent() instanceof MenuManager; 
				m = (MenuManager)m.getParent())
		{
			if (builder.length() > 0)
				builder.insert(0, '/');
			builder.insert(0, m.getId() != null ? m.getId() : m.getMenuText());
		}
		return builder.toString();
	}

	@SuppressWarnings("restriction")
	protected String getLabel(IContributionItem contributionItem)
	{
		String label;
		if (contributionItem instanceof ActionContributionItem)
		{
			ActionContributionItem item = (ActionContributionItem)contributionItem;
			label = item.getAction().getText();
		}
		else if (contributionItem instanceof MenuManager)
		{
			MenuManager menu = (MenuManager)contributionItem;
			label = menu.getMenuText();
		}
		else if (contributionItem instanceof AbstractGroupMarker)
		{
			AbstractGroupMarker separator = (AbstractGroupMarker)contributionItem;
			label = separator.getGroupName();
			if (label == null)
				label = "separator";
		}
		else if (contributionItem instanceof CommandContributionItem)
		{
			// The label is read by field name through ReflectionHelper.
			label = (String)ReflectionHelper.getFieldValue(contributionItem, "label");
			
			if (label == null)
				label = "command";
		}
		else if (contributionItem instanceof IMenuManager)
		{
			IMenuManager menu = (IMenuManager)contributionItem;
			label = menu.getId();
		}
		else
		{
			label = "";
		}
		
		if (label == null)
			label = "";
		else
			label = label.replace("&", "");
			
		return label;
	}
	
	/**
	 * The field is looked up once per listener and made accessible, so later calls reuse it.
	 */
	public Field getContributionsField()
	{
		if (contributionsField == null) 
		{
			contributionsField = ReflectionHelper.getField(ContributionManager.class, "contributions", List.class);
			contributionsField.setAccessible(true);
		}
		return contributionsField;
	}
}
