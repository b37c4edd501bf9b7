/*
 * Adapter for an expandable list that shows departments as groups and their members as children,
 * keeping check-box selection as flags on the caller's beans. Group rows show a department check
 * box, an expand arrow, the name and a count of members with status 1 over all members. Child rows
 * use one of two layouts: a "me" row for the logged-in company admin (or any child of a group
 * whose isme() is true), and a plain member row for everyone else. Check-box listeners write
 * select flags back into the shared list and call notifyDataSetChanged, so every row is rebuilt
 * from the beans. Tapping the department text on the "me" row posts a request and opens an
 * EditDialog listing the returned department names.
 */
package com.example.insai.arl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.bean.GetUserListInfo;
import com.example.insai.bean.SendIDJson;
import com.example.insai.bean.SendIdInfo;
import com.example.insai.ui.EditDialog;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class MyExpandListViewAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The caller's list itself, not a copy, so the group and child listeners below change the
     * caller's beans in place.
     */
    private List<GetUserListInfo.DataBean.ResultBean> userListdate;
    /**
     * 0 hides the group check boxes and the member-row check boxes, and any other value shows
     * them.
     */
    private int IsCompanyAdmin;
    private String ClubID, companyadminname;
    /**
     * Filled by DepartmentCllBack on each successful reply, replacing the previous array.
     */
    private String[] depatrmentStrings;
    /**
     * Compared with each child's getId() to pick the "me" layout.
     */
    private int userid;



    public MyExpandListViewAdapter(Context context,
                                   List<GetUserListInfo.DataBean.ResultBean> userListdate, int IsCompanyAdmin) {
        this.context = context;
        this.userListdate = userListdate;
        this.IsCompanyAdmin = IsCompanyAdmin;
        ClubID = SPUtil.getString(x.app(), "ClubID");
        companyadminname = SPUtil.getString(x.app(), "CompanyAdminName");
        // The stored userId must be a decimal integer string, or parseInt throws
        // NumberFormatException and the adapter is never built.
        userid = Integer.parseInt(SPUtil.getString(x.app(), "userId"));
    }

    @Override
    public int getGroupCount() {
        return userListdate.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group bean's getList() is used directly, so a group must carry a list, even an
        // empty one, for counting and row building to work.
        return userListdate.get(groupPosition).getList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return userListdate.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return userListdate.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0 and hasStableIds() is false, so the list cannot tell children
        // apart by id across data changes.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Always inflates a fresh row; recycled views are not reused
        if (0 == 0) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_club_father, parent, false);
            viewHolder.checkbox_item_clubfather_select = (CheckBox) convertView.findViewById(R.id.checkbox_item_clubfather_select);
            viewHolder.img_item_clubfather_expand = (ImageView) convertView.findViewById(R.id.img_item_clubfather_expand);
            viewHolder.tv_item_clubfather_name = (TextView) convertView.findViewById(R.id.tv_item_clubfather_name);
            viewHolder.tv_item_clubfather_count = (TextView) convertView.findViewById(R.id.tv_item_clubfather_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GetUserListInfo.DataBean.ResultBean mResultBean = userListdate.get(groupPosition);
        // The box is set from the bean before this row's listener is attached, so restoring the
        // state here does not run MyOnCheckedChangeListener.
        if (mResultBean.isSelectDepartment()) {
            viewHolder.checkbox_item_clubfather_select.setChecked(true);

        } else {
            viewHolder.checkbox_item_clubfather_select.setChecked(false);

        }
        // Not focusable but still clickable, so the box takes its own taps while a tap elsewhere
        // on the row still reaches the list to expand or collapse the group.
        viewHolder.checkbox_item_clubfather_select.setFocusable(false);
        viewHolder.checkbox_item_clubfather_select.setClickable(true);

        if (isExpanded) {
            viewHolder.img_item_clubfather_expand.setImageResource(R.drawable.add_down);
        } else {
            viewHolder.img_item_clubfather_expand.setImageResource(R.drawable.club_right);
        }
        viewHolder.tv_item_clubfather_name.setText(mResultBean.getDepartment());
        // A new listener per bind, holding this group's position, so toggling the box acts on the
        // department shown in this row.
        viewHolder.checkbox_item_clubfather_select.setOnCheckedChangeListener(new MyOnCheckedChangeListener(groupPosition, userListdate));
        int sportcount = 0;
        // Counts members with status 1, the same status that shows the sported icon on child rows;
        // a group of 4 members with 3 at status 1 shows "3/4", and an empty group shows "0/0".
        for (GetUserListInfo.DataBean.ResultBean.ListBean listBean : mResultBean.getList()) {

            if (listBean.getStatus() == 1) {
                sportcount++;
            }
        }
        if (IsCompanyAdmin == 0) {
            viewHolder.checkbox_item_clubfather_select.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.checkbox_item_clubfather_select.setVisibility(View.VISIBLE);
        }
        viewHolder.tv_item_clubfather_count.setText(sportcount + "/" + mResultBean.getList().size());
        return convertView;
    }


    /**
     * Applies a department check box to all of its members: the group flag and every child's
     * select flag end up equal to the box.
     */
    private class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private int position;
        List<GetUserListInfo.DataBean.ResultBean> userListdate;

        public MyOnCheckedChangeListener(int position, List<GetUserListInfo.DataBean.ResultBean> userListdate) {
            this.position = position;
            this.userListdate = userListdate;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            GetUserListInfo.DataBean.ResultBean mResultBean = userListdate.get(position);
            // Checking a group of 3 members sets all 3 children to selected and the group flag to
            // true; unchecking clears all 4 flags.
            if (isChecked) {
                for (GetUserListInfo.DataBean.ResultBean.ListBean mListBean : mResultBean.getList()) {
                    mListBean.setSelect(true);
                }
                userListdate.get(position).setSelectDepartment(true);
            } else {
                for (GetUserListInfo.DataBean.ResultBean.ListBean mListBean : mResultBean.getList()) {
                    mListBean.setSelect(false);
                }
                userListdate.get(position).setSelectDepartment(false);
            }
            // Redraws the list so the children's check boxes pick up the flags just written.
            notifyDataSetChanged();
        }
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Because && binds tighter than ||, this reads as (the child is the logged-in user and a
        // company admin) or (the group's isme() is true); either way the "me" layout is used.
        if (userListdate.get(groupPosition).getList().get(childPosition).getId() == userid
                && userListdate.get(groupPosition).getList().get(childPosition).getIsCompanyAdmin() == 1 || userListdate.get(groupPosition).isme()) {
            ViewHolderMe viewHolderMe = null;
            // Always inflates a fresh row; recycled views are not reused
            if (0 == 0) {
                viewHolderMe = new ViewHolderMe();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_club_me, parent, false);
                viewHolderMe.img_clubadmin_me_issport = (ImageView) convertView.findViewById(R.id.img_clubadmin_me_issport);
                viewHolderMe.tv_clubadmin_me_department = (TextView) convertView.findViewById(R.id.tv_clubadmin_me_department);
                viewHolderMe.tv_clubadmin_me_name = (TextView) convertView.findViewById(R.id.tv_clubadmin_me_name);
                viewHolderMe.tv_clubadmin_me_issport = (TextView) convertView.findViewById(R.id.tv_clubadmin_me_issport);
                viewHolderMe.img_clubadmin_meedit = (ImageView) convertView.findViewById(R.id.img_clubadmin_meedit);
                viewHolderMe.checkbox_clubadmin_me = (CheckBox) convertView.findViewById(R.id.checkbox_clubadmin_me);
            } else {
                viewHolderMe = (ViewHolderMe) convertView.getTag();
            }
            // Taken after the layout choice; the same bean feeds the sport state, department, name
            // and check box below.
            final GetUserListInfo.DataBean.ResultBean.ListBean mListBean = userListdate.get(groupPosition).getList().get(childPosition);
            //set issport
            if (mListBean.getStatus() == 1) {
                viewHolderMe.img_clubadmin_me_issport.setVisibility(View.VISIBLE);
                viewHolderMe.tv_clubadmin_me_issport.setVisibility(View.VISIBLE);
                viewHolderMe.img_clubadmin_me_issport.setBackgroundResource(R.drawable.club_sported);
            } else {
                viewHolderMe.img_clubadmin_me_issport.setVisibility(View.INVISIBLE);
                viewHolderMe.tv_clubadmin_me_issport.setVisibility(View.INVISIBLE);
            }
            //set department
            viewHolderMe.tv_clubadmin_me_department.setText(mListBean.getDepartment());
            // The listener keeps this member's company value, which becomes the "code" of the
            // department request when the text is tapped.
            viewHolderMe.tv_clubadmin_me_department.setOnClickListener(new MyDepartmentselect(mListBean.getCompany()));
            //set name
            viewHolderMe.tv_clubadmin_me_name.setText(mListBean.getName().toString());
            //set checkbox

            if (userListdate.get(groupPosition).getList().get(childPosition).getIsCompanyAdmin() == 1 && groupPosition >= 1) {
                viewHolderMe.checkbox_clubadmin_me.setVisibility(View.VISIBLE);
                viewHolderMe.tv_clubadmin_me_department.setVisibility(View.INVISIBLE);
                // Set from the bean before the listener is attached, like the member rows below.
                viewHolderMe.checkbox_clubadmin_me.setChecked(mListBean.isSelect());
                viewHolderMe.checkbox_clubadmin_me.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking only sets this child's flag without a redraw; unchecking also
                        // clears the group flag and redraws so the department box shows unchecked.
                        if (isChecked) {
                            userListdate.get(groupPosition).getList().get(childPosition).setSelect(true);
                        } else {
                            userListdate.get(groupPosition).getList().get(childPosition).setSelect(false);
                            userListdate.get(groupPosition).setSelectDepartment(false);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        } else if (!userListdate.get(groupPosition).isme()) {
            ViewHolderpeopler viewHolderpeopler = null;
            // Always inflates a fresh row; recycled views are not reused
            if (0 == 0) {
                viewHolderpeopler = new ViewHolderpeopler();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_club_child, parent, false);
                viewHolderpeopler.img_item_clubchild_select = (CheckBox) convertView.findViewById(R.id.img_item_clubchild_select);
                viewHolderpeopler.img_item_clubchild_sport = (ImageView) convertView.findViewById(R.id.img_item_clubchild_sport);
                viewHolderpeopler.tv_item_clubchild_name = (TextView) convertView.findViewById(R.id.tv_item_clubchild_name);
                viewHolderpeopler.tv_item_clubchild_sport = (TextView) convertView.findViewById(R.id.tv_item_clubchild_sport);
                convertView.setTag(viewHolderpeopler);
            } else {
                viewHolderpeopler = (ViewHolderpeopler) convertView.getTag();
            }

            final GetUserListInfo.DataBean.ResultBean.ListBean mListBean = userListdate.get(groupPosition).getList().get(childPosition);
            if (mListBean.isSelect()) {
                viewHolderpeopler.img_item_clubchild_select.setChecked(true);
            } else {
                viewHolderpeopler.img_item_clubchild_select.setChecked(false);
            }
            if (mListBean.getStatus() == 1) {
                viewHolderpeopler.img_item_clubchild_sport.setVisibility(View.VISIBLE);
                viewHolderpeopler.img_item_clubchild_sport.setBackgroundResource(R.drawable.club_sported);
                viewHolderpeopler.tv_item_clubchild_sport.setVisibility(View.VISIBLE);
            } else {
                viewHolderpeopler.img_item_clubchild_sport.setVisibility(View.INVISIBLE);
                viewHolderpeopler.tv_item_clubchild_sport.setVisibility(View.INVISIBLE);
            }
            // Same rule as the "me" row: checking a child never sets the group flag, even when all
            // children end up selected, while unchecking one clears the group flag and redraws.
            viewHolderpeopler.img_item_clubchild_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        userListdate.get(groupPosition).getList().get(childPosition).setSelect(true);
                    } else {
                        userListdate.get(groupPosition).getList().get(childPosition).setSelect(false);
                        userListdate.get(groupPosition).setSelectDepartment(false);
                        notifyDataSetChanged();
                    }
                }
            });
            viewHolderpeopler.tv_item_clubchild_name.setText(mListBean.getName().toString());

            // Non-admins see the selection state nowhere, since the same IsCompanyAdmin test hides
            // the group check box too.
            if (IsCompanyAdmin == 0) {
                viewHolderpeopler.img_item_clubchild_select.setVisibility(View.INVISIBLE);
            } else {
                viewHolderpeopler.img_item_clubchild_select.setVisibility(View.VISIBLE);
            }

        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable list items; members are picked only through their check
        // boxes, and the department through its text.
        return false;
    }

    /**
     * Starts the department lookup for one company when the department text on the "me" row is
     * tapped.
     */
    private class MyDepartmentselect implements View.OnClickListener {
        private String companyname;

        public MyDepartmentselect(String companyname) {
            this.companyname = companyname;
        }

        @Override
        public void onClick(View v) {
            // The request body carries the company value as "code" and a fixed type of "1";
            // XUtil.md5Post also receives the device IMEI from T.getIMEI().
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("code", companyname);
            map.put("type", "1");
            // The tapped view is passed on as a TextView, so this listener must only be attached
            // to TextViews, as in getChildView.
            XUtil.md5Post("/getdepartmentlist", map, new DepartmentCllBack((TextView) v, companyname), T.getIMEI());
        }
    }

    /**
     * Turns the department-list reply into an array of names and opens the picker dialog for the
     * TextView that was tapped.
     */
    private class DepartmentCllBack implements Callback.CommonCallback<String> {
        private TextView textView;
        private String companyname;

        public DepartmentCllBack(TextView textView, String companyname) {
            this.textView = textView;
            this.companyname = companyname;
        }

        @Override
        public void onSuccess(String s) {
            Gson aGson = new Gson();
            SendIDJson json = aGson.fromJson(s, SendIDJson.class);
            // Only code 200 opens the dialog; any other code shows the server's message as a toast
            // and leaves the text unchanged.
            if (json.getCode() == 200) {
                List<SendIdInfo> pnames = json.getData().getResult();
                depatrmentStrings = new String[pnames.size()];
                // Names are copied in reply order, so 3 results give a 3-element array that is
                // both stored in depatrmentStrings and handed to the dialog.
                for (int i = 0; i < pnames.size(); i++) {
                    depatrmentStrings[i] = pnames.get(i).getName();
                }
                showDialog(depatrmentStrings, textView, companyname);
            } else {
                T.toast(json.getMessage());
            }

        }

        @Override
        public void onError(Throwable throwable, boolean b) {

        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }


    /**
     * Builds a fresh EditDialog per tap, hands it the names, shows it, then passes the tapped
     * TextView to showItem; companyname is accepted but not used here.
     */
    private void showDialog(String[] string, TextView view, String companyname) {
        EditDialog sendDialog = new EditDialog(context);
        sendDialog.getString(string);
        sendDialog.show();
        sendDialog.showItem(view);
    }


    /**
     * Views of a department row, bound in getGroupView and stored as the row's tag.
     */
    public class ViewHolder {

        private CheckBox checkbox_item_clubfather_select;
        private ImageView img_item_clubfather_expand;
        private TextView tv_item_clubfather_name;
        private TextView tv_item_clubfather_count;

    }

    /**
     * Views of the logged-in admin's own row; the edit image is looked up in getChildView but not
     * set up there.
     */
    public class ViewHolderMe {

        private ImageView img_clubadmin_me_issport;
        private TextView tv_clubadmin_me_department;
        private TextView tv_clubadmin_me_name;
        private TextView tv_clubadmin_me_issport;
        private ImageView img_clubadmin_meedit;
        private CheckBox checkbox_clubadmin_me;

    }

    /**
     * Views of an ordinary member row: selection box, sported icon and label, and name.
     */
    public class ViewHolderpeopler {
        private CheckBox img_item_clubchild_select;
        private ImageView img_item_clubchild_sport;
        private TextView tv_item_clubchild_name;
        private TextView tv_item_clubchild_sport;
    }
}
