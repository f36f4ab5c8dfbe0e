/*
 * Shows FAQ entries in an ExpandableListView. Each group is one FaqItem: its question is the
 * header and its answer, rendered from HTML, is the group's single child. getGroupView and
 * getChildView read the same element of groups, so the list must hold FaqItem objects only.
 */
package app.ui.adapter;

import app.config.FaqItem;

import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.w38s.R;

import java.util.ArrayList;

public class ExpandableInfoAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the list passed in by the caller; changes the caller makes to it appear after
     * notifyDataSetChanged is called.
     */
    private final ArrayList groups;

    public ExpandableInfoAdapter(ArrayList groups) {
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Returns the group's FaqItem, because each group has exactly one child, which shows that
        // item's answer.
        return groups.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(parent.getContext(), R.layout.expandable_info_adapter_child_layout, null);
        TextView txtListChild = convertView.findViewById(R.id.content);

        // From API 24 the overload with flags is used in compact mode; older versions fall back to
        // the single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtListChild.setText(Html.fromHtml(
                    ((FaqItem) groups.get(groupPosition)).getAnswer(),
                    Html.FROM_HTML_MODE_COMPACT
            ));
        } else {
            txtListChild.setText(Html.fromHtml(((FaqItem) groups.get(groupPosition)).getAnswer()));
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child: the answer text.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(parent.getContext(), R.layout.expandable_info_adapter_parent_layout, null);
        ((TextView) convertView.findViewById(R.id.group_title)).setText(((FaqItem) groups.get(groupPosition)).getQuestion());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they change when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
