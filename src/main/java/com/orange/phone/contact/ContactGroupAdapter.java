/*
 * List adapter that shows ContactGroup items as single text rows. Each row holds the group title,
 * optionally a member count, and a highlight colour for the group whose id matches the
 * SphereManager alias. measureMaxWidth renders every row off-screen to find the widest, and
 * updateSelection refreshes which row is highlighted.
 */
package com.orange.phone.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.sphere.SphereManager;

import java.util.List;

public class ContactGroupAdapter extends BaseAdapter {
    private List groups;
    private String selectedGroupId;

    public ContactGroupAdapter(List groups) {
        this.groups = groups;
    }

    /**
     * Measures each row with an UNSPECIFIED spec, so rows take their natural width, and returns
     * the largest width in pixels, or 0 for an empty list. One view is reused across rows of the
     * same view type, as list recycling would do, and a throwaway FrameLayout serves as the parent
     * for inflation.
     */
    public int measureMaxWidth(Context context) {
        FrameLayout itemParent = null;
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = getCount();
        int itemType = 0;
        int maxWidth = 0;
        View itemView = null;

        for (int i = 0; i < count; i++) {
            int curItemType = getItemViewType(i);
            if (curItemType != itemType) {
                itemView = null;
                itemType = curItemType;
            }
            if (itemParent == null) {
                itemParent = new FrameLayout(context);
            }
            itemView = getView(i, itemView, itemParent);
            itemView.measure(measureSpec, measureSpec);
            int width = itemView.getMeasuredWidth();
            if (width > maxWidth) {
                maxWidth = width;
            }
        }

        return maxWidth;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the groups list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactGroup contactGroup = (ContactGroup) getItem(position);
        View view = null;

        Context context = parent.getContext();
        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(context);
            view = li.inflate(R.layout.group_list_item, parent, false);
        } else {
            view = convertView;
        }
        TextView itemText = (TextView) view.findViewById(R.id.popup_text);
        String onlyMembers = "";
        // The count suffix, e.g. " (12)", is added for every group except the one with id
        // OD_GROUP_ALL_DEFAULT_ID, and only when the setting to show not-callable contacts is on.
        if (!"OD_GROUP_ALL_DEFAULT_ID".equals(contactGroup.groupId)
                && UserSettingsManager.getInstance().isShowNotCallableContacts()) {
            onlyMembers = " (" + contactGroup.memberCount + ")";
        }
        itemText.setText(context.getString(R.string.notification_content, contactGroup.title, onlyMembers));
        // Until updateSelection runs, selectedGroupId is null, so no row gets the highlight
        // colour.
        itemText.setTextColor(contactGroup.groupId.equals(selectedGroupId) ? context.getColor(R.color.cfont_08) : context.getColor(R.color.cfont_02));

        return view;
    }

    /**
     * The adapter does not observe the alias, so this must be called again whenever the
     * SphereManager alias changes for the highlight to follow.
     */
    public void updateSelection() {
        selectedGroupId = SphereManager.getInstance().getAlias();
        notifyDataSetChanged();
    }
}
