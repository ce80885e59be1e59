/*
 * Adapts a list of GroupEntity objects to an ExpandableListView. Each group row shows the group's
 * Name, and each child row shows the Name of the matching entry in that group's
 * GroupItemCollection. Row views passed back as convertView are reused, and every row view, new or
 * reused, goes through Language_Setting before its title is set. Ids are plain positions and are
 * declared unstable.
 */
package org.talbevo.lazyloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

import org.talbevo.entity.GroupEntity;
import org.talbevo.freshclub.R;
import org.talbevo.freshclub.customizedItems.Language_Setting;

/**
 * Sub-categories as groups (row with group_title) and their own sub-categories as children.
 * getChild gives the child's name.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * This is the caller's list itself, not a copy, so later changes to it show up after a
	 * notifyDataSetChanged.
	 */
	private List<GroupEntity> groups;
	private LayoutInflater inflater;
	private Language_Setting myLangs;

	public ExpandableListAdapter(Context pContext,
			ExpandableListView pExpandableListView, List<GroupEntity> pGroupCollection) {
		groups = pGroupCollection;
		inflater = (LayoutInflater) pContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myLangs = new Language_Setting(pContext);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public int getChildrenCount(int groupPosition) {
		// The count comes straight from the group's GroupItemCollection, so a group with an empty
		// collection shows no children.
		return groups.get(groupPosition).GroupItemCollection.size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public String getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).GroupItemCollection.get(childPosition).Name;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Only the child position is returned, so children of different groups share ids;
		// hasStableIds returning false tells the list not to rely on them.
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View vi = convertView;
		// The row is inflated against the parent but not attached to it, because the list attaches
		// the returned view itself.
		if (convertView == null)
			vi = inflater.inflate(R.layout.expandable_list_group_row, parent, false);
		// This runs on reused rows too, so a row inflated before a language change still gets the
		// current setting.
		myLangs.setLangage((ViewGroup) vi);

		TextView title = (TextView) vi.findViewById(R.id.group_title);
		title.setText(groups.get(groupPosition).Name);
		return vi;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.expandable_list_child_row, parent, false);
		myLangs.setLangage((ViewGroup) vi);

		TextView title = (TextView) vi.findViewById(R.id.child_title);
		title.setText(getChild(groupPosition, childPosition));
		return vi;
	}

	/** Children open their product list, so they must be selectable. */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
