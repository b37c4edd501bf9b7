/*
 * Binds a two-level expandable list of departments (groups) and their members (children), drawing
 * member counts, exercise status and selection checkboxes, and keeping selection flags on the bean
 * objects themselves. Group checkboxes select or clear a whole department through
 * MyOnCheckedChangeListener. Child checkboxes set one member's flag and clear the department flag.
 * Each change that needs a redraw calls notifyDataSetChanged, so the rows are rebuilt from those
 * flags. Which checkboxes appear depends on the viewer's IsCompanyAdmin value passed to the
 * constructor and on each member's own admin flag, and tapping the department label in the current
 * user's row fetches the company's department list, shows a loading dialog meanwhile, and opens an
 * EditDialog with the returned names.
 */
package com.example.insai.adapter;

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
import com.example.insai.ui.LoadingDialog;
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
     * The same list object the caller passed in, also handed to each MyOnCheckedChangeListener;
     * selection is written into these beans, so every holder of the list sees it.
     */
    private List<GetUserListInfo.DataBean.ResultBean> userListdate;
    private String CompanyAdminName;
    private String ClubID;
    /**
     * Current user's id, compared with each member's id in getChildView to pick the self layout.
     */
    private int userid;

    public MyExpandListViewAdapter(Context context, List<GetUserListInfo.DataBean.ResultBean> allUserInfos,
                                   int IsCompanyAdmin) {
        this.context = context;
        this.userListdate = allUserInfos;
        this.IsCompanyAdmin = IsCompanyAdmin;
        //获取ClubID
        ClubID = SPUtil.getString(x.app(), "ClubID");
        CompanyAdminName = SPUtil.getString(x.app(), "CompanyAdminName");
        // Integer.parseInt throws NumberFormatException when the stored userId is not a decimal
        // integer, so construction fails in that case.
        userid = Integer.parseInt(SPUtil.getString(x.app(), "userId"));
    }

    @Override
    public int getGroupCount() { //一级列表的个数
        return userListdate.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) { //根据groupPosition确定二级列表的个数
        return userListdate.get(groupPosition).getList().size();
    }

    @Override
    public Object getGroup(int groupPosition) { //一级列表的数据，需要与getGroupCount相对应
        return userListdate.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) { //根据groupPosition来返回二级列表中对应的数据
        return userListdate.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) { //设置一级布局列表中Id
        // Group ids are positions and every child id is 0, so ids do not identify rows across data
        // changes; hasStableIds reports false accordingly.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) { //设置二级布局列表中Id
        return 0;
    }

    @Override
    public boolean hasStableIds() { //设置stable的Id
        return false;
    }
    /**
     * Names from the latest successful department-list response, filled by
     * DepartmentCllBack.onSuccess and handed to showDialog.
     */
    private String[] depatrmentStrings;
    //一级布局填充，每次都重新填充布局
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The condition is constant true, so a new item_club_father view is inflated on every call
        // and the passed convertView is not reused; the else branch is not reached.
        if (true) {
            //Viewholder
            viewHolder = new ViewHolder();
            //填充布局
            convertView = LayoutInflater.from(context).inflate(R.layout.item_club_father, parent, false);
            //给控件设置id
            viewHolder.checkbox_item_clubfather_select = (CheckBox) convertView.findViewById(R.id.checkbox_item_clubfather_select);
            viewHolder.img_item_clubfather_expand = (ImageView) convertView.findViewById(R.id.img_item_clubfather_expand);
            viewHolder.tv_item_clubfather_name = (TextView) convertView.findViewById(R.id.tv_item_clubfather_name);
            viewHolder.tv_item_clubfather_count = (TextView) convertView.findViewById(R.id.tv_item_clubfather_count);
            //给convertView设置tag
            convertView.setTag(viewHolder);
        } else {
            //取出其中的viewHolder
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //取出对应位置的对象
        GetUserListInfo.DataBean.ResultBean mResultBean = userListdate.get(groupPosition);
        // The view was just inflated and its listener is attached only further down, so this
        // setChecked does not fire MyOnCheckedChangeListener and does not rewrite the children's
        // flags.
        if(mResultBean.isSelectDepartment()){
            viewHolder.checkbox_item_clubfather_select.setChecked(true);
        }else {
            viewHolder.checkbox_item_clubfather_select.setChecked(false);
        }
        // Keeping the checkbox out of focus lets the group row keep receiving the taps that expand
        // or collapse it.
        viewHolder.checkbox_item_clubfather_select.setFocusable(false);
        //设置给控件设置响应数据---绑定数据
        viewHolder.checkbox_item_clubfather_select.setClickable(true);

        //根据isExpanded加载不同的图片
        if (isExpanded) {
            viewHolder.img_item_clubfather_expand.setImageResource(R.drawable.add_down);
        } else {
            viewHolder.img_item_clubfather_expand.setImageResource(R.drawable.club_right);
        }
        //设置标题
        viewHolder.tv_item_clubfather_name.setText(mResultBean.getDepartment());
        // A new listener per bind, holding this group's position and the shared list.
        viewHolder.checkbox_item_clubfather_select.setOnCheckedChangeListener(new MyOnCheckedChangeListener(groupPosition, userListdate));

        //需要重新数一下运动人数/总人数
        int sportcount = 0;
        // Counts members with status 1 against the group size: with 5 members of whom 2 have
        // status 1, the label reads "2/5".
        for(GetUserListInfo.DataBean.ResultBean.ListBean listBean:mResultBean.getList()){
            if(listBean.getStatus()==1){
                sportcount++;
            }
        }
        // Viewers whose IsCompanyAdmin is 0 get no group checkbox; any other value shows it.
        if(IsCompanyAdmin==0){
            viewHolder.checkbox_item_clubfather_select.setVisibility(View.INVISIBLE);
           }else {
            viewHolder.checkbox_item_clubfather_select.setVisibility(View.VISIBLE);
        }
        viewHolder.tv_item_clubfather_count.setText(sportcount+"/"+mResultBean.getList().size());
        // The group named "管理员" ends with its checkbox hidden even for admin viewers; a null
        // department name would throw here.
        if(mResultBean.getDepartment().equals("管理员")){
            viewHolder.checkbox_item_clubfather_select.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
    /**
     * Viewer's admin flag from the constructor, read by both binders to decide checkbox
     * visibility.
     */
    private int IsCompanyAdmin;

    //二级布局填充 0正常用户状态的显示
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //判定显示 me的还是people的布局
        if (userListdate.get(groupPosition).getList().get(childPosition).getId() == userid && userListdate.get(groupPosition).getList().get(childPosition).getIsCompanyAdmin()==1
                || userListdate.get(groupPosition).isme() == true) {
            // This branch runs when (the member is the current user and a company admin) or the
            // group's isme() is true, since && binds tighter than ||; it uses the item_club_me
            // layout.
            ViewHolderMe viewHolderMe = null;
            // As in getGroupView the condition is constant true, so item_club_me is inflated on
            // each call.
            if (true) {
                //创建一个viewholder
                viewHolderMe = new ViewHolderMe();
                //填充布局
                convertView = LayoutInflater.from(context).inflate(R.layout.item_club_me, parent, false);
                //给控件设置id
                viewHolderMe.img_clubadmin_me_issport = (ImageView) convertView.findViewById(R.id.img_clubadmin_me_issport);
                viewHolderMe.tv_clubadmin_me_department = (TextView) convertView.findViewById(R.id.tv_clubadmin_me_department);
                viewHolderMe.tv_clubadmin_me_name = (TextView) convertView.findViewById(R.id.tv_clubadmin_me_name);
                viewHolderMe.tv_clubadmin_me_issport = (TextView) convertView.findViewById(R.id.tv_clubadmin_me_issport);
                viewHolderMe.img_clubadmin_meedit = (ImageView) convertView.findViewById(R.id.img_clubadmin_meedit);
                viewHolderMe.checkbox_clubadmin_me= (CheckBox) convertView.findViewById(R.id.checkbox_clubadmin_me);
                viewHolderMe.tv_clubadmin_me_brackets_l=(TextView)convertView.findViewById(R.id.tv_clubadmin_me_brackets_l);
                viewHolderMe.tv_clubadmin_me_brackets_r=(TextView)convertView.findViewById(R.id.tv_clubadmin_me_brackets_r);
            } else {
                //取出其中的tag
                viewHolderMe = (ViewHolderMe) convertView.getTag();
            }
            //取出对应位置的对象
            GetUserListInfo.DataBean.ResultBean.ListBean mListBean = userListdate.get(groupPosition).getList().get(childPosition);
            //给控件设置响应数据---绑定数据
            //0视为未运动
            if (mListBean.getStatus() == 1) {
                // Status 1 shows the icon and label; status 0 hides the icon; any other status
                // leaves the layout's defaults.
                viewHolderMe.img_clubadmin_me_issport.setVisibility(View.VISIBLE);
                viewHolderMe.tv_clubadmin_me_issport.setVisibility(View.VISIBLE);
                viewHolderMe.img_clubadmin_me_issport.setBackgroundResource(R.drawable.club_sported);
            } else if (mListBean.getStatus() == 0) {
                viewHolderMe.img_clubadmin_me_issport.setVisibility(View.INVISIBLE);
                viewHolderMe.img_clubadmin_me_issport.setVisibility(View.INVISIBLE);
            }
            viewHolderMe.tv_clubadmin_me_department.setText(mListBean.getDepartment());
            //获取点击控件
            viewHolderMe.tv_clubadmin_me_department.setOnClickListener(new MyDepartmentselect(mListBean.getCompany()));
            viewHolderMe.tv_clubadmin_me_name.setText(mListBean.getName().toString());
            //设置复选框
            if(mListBean.getIsCompanyAdmin()==0){
                viewHolderMe.checkbox_clubadmin_me.setVisibility(View.VISIBLE);
            }else if(mListBean.getIsCompanyAdmin()==1){
                viewHolderMe.checkbox_clubadmin_me.setVisibility(View.GONE);
            }
            //判断被管辖人是管理员
            if (userListdate.get(groupPosition).getList().get(childPosition).getIsCompanyAdmin() == 1 ) {
                // For an admin member outside the first group, the department text, brackets and
                // edit icon are hidden and the checkbox gets a listener that writes this member's
                // select flag.
                if (groupPosition >= 1) {
                    viewHolderMe.checkbox_clubadmin_me.setVisibility(View.VISIBLE);
                    viewHolderMe.tv_clubadmin_me_department.setVisibility(View.INVISIBLE);
                    viewHolderMe.tv_clubadmin_me_brackets_l.setVisibility(View.GONE);
                    viewHolderMe.tv_clubadmin_me_brackets_r.setVisibility(View.GONE);
                    viewHolderMe.img_clubadmin_meedit.setVisibility(View.GONE);
                    viewHolderMe.checkbox_clubadmin_me.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // Checking only marks the member; unchecking also clears the
                            // department flag and redraws so the group checkbox shows unchecked.
                            // groupPosition and childPosition are the positions at bind time.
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
            } if(mListBean.getIsCompanyAdmin() == 0){
                viewHolderMe.checkbox_clubadmin_me.setVisibility(View.VISIBLE);
            } else if(mListBean.getIsCompanyAdmin() == 1){
                viewHolderMe.checkbox_clubadmin_me.setVisibility(View.INVISIBLE);
            }
            if(mListBean.getIsCompanyAdmin() == 0&& IsCompanyAdmin == 0){
                viewHolderMe.checkbox_clubadmin_me.setVisibility(View.INVISIBLE);
            }
        } else if (userListdate.get(groupPosition).isme() == false) {
            ViewHolderpeopler viewHolderpeopler = null;
            // Constant true again: item_club_child is inflated on each call and its holder stored
            // as the tag.
            if (true) {
                //创建一个viewholder
                viewHolderpeopler = new ViewHolderpeopler();
                //填充布局
                convertView = LayoutInflater.from(context).inflate(R.layout.item_club_child, parent, false);
                //给控件设置id
                viewHolderpeopler.img_item_clubchild_select = (CheckBox) convertView.findViewById(R.id.img_item_clubchild_select);
                viewHolderpeopler.img_item_clubchild_sport = (ImageView) convertView.findViewById(R.id.img_item_clubchild_sport);
                viewHolderpeopler.tv_item_clubchild_name = (TextView) convertView.findViewById(R.id.tv_item_clubchild_name);
                viewHolderpeopler.tv_item_clubchild_sport = (TextView) convertView.findViewById(R.id.tv_item_clubchild_sport);
                convertView.setTag(viewHolderpeopler);
            } else {
                //取出其中的tag
                viewHolderpeopler = (ViewHolderpeopler) convertView.getTag();
            }
            //取出对应位置的对象
            GetUserListInfo.DataBean.ResultBean.ListBean mListBean = userListdate.get(groupPosition).getList().get(childPosition);
            //设置选中状态
            if (mListBean.isSelect()) {
                viewHolderpeopler.img_item_clubchild_select.setChecked(true);
            } else {
                viewHolderpeopler.img_item_clubchild_select.setChecked(false);
            }
            // Admin viewers (IsCompanyAdmin 1) see checkboxes only on non-admin members; viewers
            // with 0 see none; any other viewer value leaves the layout default.
            if (mListBean.getIsCompanyAdmin() == 0 && IsCompanyAdmin == 1) {
                viewHolderpeopler.img_item_clubchild_select.setVisibility(View.VISIBLE);
            } else if (mListBean.getIsCompanyAdmin() == 1 && IsCompanyAdmin == 1) {
                viewHolderpeopler.img_item_clubchild_select.setVisibility(View.INVISIBLE);
            } else if (IsCompanyAdmin == 0) {
                viewHolderpeopler.img_item_clubchild_select.setVisibility(View.INVISIBLE);
            }
            //绑定数据
            if (mListBean.getStatus() == 1) {
                viewHolderpeopler.img_item_clubchild_sport.setVisibility(View.VISIBLE);
                viewHolderpeopler.img_item_clubchild_sport.setBackgroundResource(R.drawable.club_sported);
                viewHolderpeopler.tv_item_clubchild_sport.setVisibility(View.VISIBLE);
            } else {
                viewHolderpeopler.img_item_clubchild_sport.setVisibility(View.INVISIBLE);
                viewHolderpeopler.tv_item_clubchild_sport.setVisibility(View.INVISIBLE);
            }
            // Same rule as the self row: checking marks the member only, unchecking also clears
            // the department flag and redraws.
            viewHolderpeopler.img_item_clubchild_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        userListdate.get(groupPosition).getList().get(childPosition).setSelect(true);
                    } else {
                        userListdate.get(groupPosition).getList().get(childPosition).setSelect(false);
                        userListdate.get(groupPosition).setSelectDepartment(false);
                        notifyDataSetChanged();
                    }
                }
            });
            viewHolderpeopler.tv_item_clubchild_name.setText(mListBean.getName().toString());
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) { //子列表是否可以选择
        // Child rows are not selectable as list items; selection lives in the checkboxes and the
        // bean flags.
        return false;
    }

    //自定义一级列表数据holder
    public class ViewHolder {
        /**
         * Views of one group row, looked up once right after inflation.
         */
        private ImageView img_item_clubfather_expand;
        private CheckBox checkbox_item_clubfather_select;
        private TextView tv_item_clubfather_name;
        private TextView tv_item_clubfather_count;
    }

    /**
     * Views of a child row for members shown with the item_club_child layout.
     */
    public class ViewHolderpeopler {
        private TextView tv_item_clubchild_name;

        private CheckBox img_item_clubchild_select;
        private TextView tv_item_clubchild_sport;
        private ImageView img_item_clubchild_sport;
    }

    /**
     * Views of the current user's row in item_club_me.
     */
    public class ViewHolderMe {
        private CheckBox checkbox_clubadmin_me;
        private ImageView img_clubadmin_me_issport;
        private TextView tv_clubadmin_me_department;
        private TextView tv_clubadmin_me_name;
        private TextView tv_clubadmin_me_issport;
        private ImageView img_clubadmin_meedit;
        private TextView tv_clubadmin_me_brackets_l;
        private TextView tv_clubadmin_me_brackets_r;
    }
    /**
     * Group checkbox listener: applies the group's check to all its members and to the department
     * flag, then redraws.
     */
    private class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private int position;
        List<GetUserListInfo.DataBean.ResultBean> userListdate;
        public MyOnCheckedChangeListener(int position, List<GetUserListInfo.DataBean.ResultBean> userListdate){
            this.position = position;
            this.userListdate = userListdate;
        }
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            GetUserListInfo.DataBean.ResultBean mResultBean = userListdate.get(position);
            // Checking selects every non-admin member and deselects admins, so a group of 3 with
            // one admin ends with 2 selected; unchecking clears all members.
            if(isChecked){
                for(GetUserListInfo.DataBean.ResultBean.ListBean mListBean:mResultBean.getList())
                {
                    if(mListBean.getIsCompanyAdmin()==0)
                        mListBean.setSelect(true);
                    else mListBean.setSelect(false);
                }
                userListdate.get(position).setSelectDepartment(true);
            }else {
                for(GetUserListInfo.DataBean.ResultBean.ListBean mListBean:mResultBean.getList())
                {
                    mListBean.setSelect(false);
                }
                userListdate.get(position).setSelectDepartment(false);
            }
            // Redraw so the child checkboxes, rebuilt from the flags, match the new group state.
            notifyDataSetChanged();
        }
    }

    //编辑1级部门
    private void showDialog(String[] strings, TextView tex, String companyname) {
        // Called only from DepartmentCllBack.onSuccess, with the parsed names and the tapped
        // department text view.
        EditDialog sendDialog = new EditDialog(context);
        sendDialog.getString(strings);
        sendDialog.show();
       // 传入显示Edit的textview
        sendDialog.showItem(tex, context);
    }

    /**
     * Handles the department-list response; onSuccess, onError and onCancelled each close the
     * shared loadingDialog, and onFinished closes it again.
     */
    private class DepartmentCllBack implements Callback.CommonCallback<String>{
        private TextView textView;
        private String companyname;

        public DepartmentCllBack(TextView textView,String companyname){
            this.textView = textView;
            this.companyname = companyname;
        }
        @Override
        public void onSuccess(String result) {
            loadingDialog.close();
            Gson aGson = new Gson();
            SendIDJson json = aGson.fromJson(result, SendIDJson.class);
            // Only code 200 opens the dialog; names are copied in response order, so an empty
            // result gives an empty array and the dialog still opens. Other codes toast the server
            // message.
            if (json.getCode() == 200) {
                List<SendIdInfo> pnames = json.getData().getResult();
                depatrmentStrings = new String[pnames.size()];
                for (int i = 0; i < pnames.size(); i++) {
                    depatrmentStrings[i] = pnames.get(i).getName();
                }
                showDialog(depatrmentStrings,textView,companyname);
            } else {
                T.toast(json.getMessage());
            }
        }
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.close();
            T.toast("似乎已断开与互联网的连接");
        }
        @Override
        public void onCancelled(Callback.CancelledException cex) {
            loadingDialog.close();
            T.toast("网络连接失败");
        }
        @Override
        public void onFinished() {
            loadingDialog.close();
        }
    }
    /**
     * Set by MyDepartmentselect.onClick and closed by DepartmentCllBack; a second tap before the
     * response replaces the reference, and the callback closes whichever dialog is current when it
     * runs.
     */
    private LoadingDialog loadingDialog;
    private class MyDepartmentselect implements View.OnClickListener {
        private String companyname;
        public MyDepartmentselect(String companyname){
            this.companyname = companyname;
        }
        @Override
        public void onClick(View view) {
            // Request body is the company code plus type "1"; the tapped view must be a TextView,
            // since it is cast for the callback.
            Map<String, Object> map = new HashMap<>();
            map.put("code", companyname);
            map.put("type", "1");
            // The post is issued before the loading dialog is created; the callback reads
            // loadingDialog only when it runs.
            XUtil.md5Post("/getdepartmentlist", map, new DepartmentCllBack((TextView) view,companyname), T.getIMEI());
            loadingDialog = new LoadingDialog(context, "正在加载……");
            loadingDialog.show();
        }
    }
}
