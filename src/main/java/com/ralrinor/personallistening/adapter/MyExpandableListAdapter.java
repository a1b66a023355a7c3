/*
 * Backs an expandable list of Group entries, each holding child entries whose getValue strings are
 * shown as rows. Group headers are CheckedTextViews that are checked while their group is
 * expanded. Child rows switch to a layout with a flag image when their group's value is exactly
 * "Select Language"; that flag's location comes from the "languageFlag" string in the "ListenWiFi"
 * preferences. getGroupView also expands each group it draws, so every group that is shown opens
 * up. Counts and child text are read straight from the list passed to the constructor.
 */
package com.ralrinor.personallistening.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.model.Group;
import com.sdk.ralrinor.utils.L;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Held by reference, not copied; group and child positions index straight into it, so it must
     * not shrink unless the list is refreshed.
     */
    private ArrayList<Group> groupList;
    private LayoutInflater inflater;
    protected SharedPreferences prefs;

    /**
     * Taking an Activity rather than any Context is what lets getGroupView and getChildView cast
     * context to Activity to get its LayoutInflater.
     */
    public MyExpandableListAdapter(Activity context,
                                   ArrayList<Group> globalCategoryList) {
        this.context = context;
        this.groupList = globalCategoryList;
        L.e("groupList:::" + groupList.size());

        // Opened once here and read on each child bind, so a changed "languageFlag" appears the
        // next time a child row is drawn.
        prefs = context.getSharedPreferences("ListenWiFi",
                Context.MODE_PRIVATE);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertview, ViewGroup parent) {
        final CategoryHolder _holder;
        if (convertview == null) {
            inflater = ((Activity) context).getLayoutInflater();
            convertview = inflater.inflate(R.layout.group, parent, false);
            _holder = new CategoryHolder();
            _holder.tvCatGlobal = (CheckedTextView) convertview
                    .findViewById(R.id.tv_cat_global);
            convertview.setTag(_holder);
        } else {
            _holder = (CategoryHolder) convertview.getTag();
        }

        // The empty-string prefix turns whatever getValue returns into text and writes "null" for
        // a null value.
        _holder.tvCatGlobal.setText("" + groupList.get(groupPosition).getValue());
        // Set on every bind, so a recycled header never keeps another group's checked state.
        _holder.tvCatGlobal.setChecked(isExpanded);

        // Assumes the parent is the ExpandableListView itself. Expanding here on every bind keeps
        // each drawn group open, so a collapse is undone when its header is drawn again.
        ExpandableListView eLV = (ExpandableListView) parent;
        eLV.expandGroup(groupPosition);
        return convertview;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastchild, View convertview, ViewGroup parent) {
        // getChild indexes groupList and then that group's child list, so a position out of range
        // throws IndexOutOfBoundsException before any view work.
        String children = getChild(groupPosition, childPosition);
        final CategoryHolder _holder;
        if (convertview == null) {
            inflater = ((Activity) context).getLayoutInflater();
            convertview = inflater.inflate(R.layout.child, parent, false);
            // One holder type serves both layouts; only the fields found in the child layout are
            // filled here, and tvCatGlobal stays null.
            _holder = new CategoryHolder();
            _holder.childTextView = (TextView) convertview
                    .findViewById(R.id.tv_cat_child);

            _holder.imgFlag = (ImageView) convertview.findViewById(R.id.imgFlag);
            _holder.tvLanguageName = (TextView) convertview.findViewById(R.id.tvLanguageName);
            _holder.llItemWithImage = (LinearLayout) convertview.findViewById(R.id.llItemWithImage);
            _holder.llItem = (LinearLayout) convertview.findViewById(R.id.llItem);

            convertview.setTag(_holder);
        } else {
            _holder = (CategoryHolder) convertview.getTag();
        }
        // Compared with the exact English text "Select Language", so any other spelling or a
        // translated group title gets the plain layout. A null group value throws
        // NullPointerException here.
        if (this.groupList.get(groupPosition).getValue().equals("Select Language")) {
            _holder.llItemWithImage.setVisibility(View.VISIBLE);
            _holder.llItem.setVisibility(View.GONE);

            _holder.tvLanguageName.setText(children);
            // Picasso shows the englishmap drawable until the image stored under "languageFlag"
            // has loaded.
            Picasso.with(context).load(prefs.getString("languageFlag", ""))
                    .placeholder(R.drawable.englishmap).into(_holder.imgFlag);
        } else {
            _holder.llItemWithImage.setVisibility(View.GONE);
            _holder.llItem.setVisibility(View.VISIBLE);
        }
        // Set in both branches, so this text view always holds the current child's text whichever
        // layout is visible.
        _holder.childTextView.setText(children);

        return convertview;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        String childName = this.groupList.get(groupPosition).getChildList()
                .get(childPosition).getValue();
        L.e("childe name ::: " + childName);
        return childName;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids carry no meaning; hasStableIds returns false, which tells the list that ids cannot
        // match items across data changes.
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        L.e("childe size ::: "
                + this.groupList.get(groupPosition).getChildList().size());
        return this.groupList.get(groupPosition).getChildList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be clicked and selected.
        return true;
    }

    private class CategoryHolder {
        CheckedTextView tvCatGlobal;
        TextView childTextView;
        ImageView imgFlag;
        TextView tvLanguageName;
        LinearLayout llItemWithImage;
        LinearLayout llItem;
    }
}
