/*
 * Shows a company's member applications as list rows and lets an admin accept or refuse each one.
 * Each row reads a ListBean from a list shared with the caller: isAccept 2 (pending) shows the
 * accept/refuse area, while 0 and 1 hide the checkbox and show a coloured result text instead.
 * Checking a box stores the choice in the bean and reports the overall selection to
 * PersonManagementActivity. The accept and refuse buttons act only on a checked bean and post a
 * review request through upPerson; on a 200 reply getUpuserReview updates that bean's isAccept and
 * re-binds the list.
 */
package com.example.insai.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.activity.PersonManagementActivity;
import com.example.insai.bean.ClubProfileJson;
import com.example.insai.bean.GetUserListInfo;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

/*公司人员管理
 * */
public class PersonnelmanagementAdapter extends BaseAdapter {
    boolean IsAddperson = false;
    boolean Isdeleteperson = false;
    private Context context;
    /**
     * Member rows, shared by reference with the caller and with every listener created in getView,
     * so selection flags and review results written here are also visible to the activity.
     */
    private ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> mypersondata;
    private List<GetUserListInfo.DataBean.ResultBean> userListdate;
    /**
     * Club code sent as the code parameter of every review request.
     */
    private String ClubID;
    /**
     * The same object as context, kept with its concrete type so the checkbox listener can call
     * selectNoAllItems and selectItems on it.
     */
    private PersonManagementActivity personManagementActivity;

    public PersonnelmanagementAdapter(PersonManagementActivity context, ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> mypersondata, String ClubID) {
        this.mypersondata = mypersondata;

        this.ClubID = ClubID;
        this.context = context;
        personManagementActivity = context;
    }

    private void initData() {

    }

    @Override
    public int getCount() {
        return mypersondata.size();
    }

    @Override
    public Object getItem(int position) {

        return mypersondata.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // a fresh row is inflated every time; recycled views are not reused
        ViewHolder holder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.item_personnel_management_list, parent, false);
        holder.checkbox_personnelmanagement_list_select = (CheckBox) convertView.findViewById(R.id.checkbox_personnelmanagement_list_select);
        holder.tv_personnelmanagement_list_name = (TextView) convertView.findViewById(R.id.tv_personnelmanagement_list_name);
        holder.tv_personnelmanagement_list_refuse = (TextView) convertView.findViewById(R.id.tv_personnelmanagement_list_refuse);
        holder.tv_personnelmanagement_list_accept = (TextView) convertView.findViewById(R.id.tv_personnelmanagement_list_accept);
        holder.rlayout_personnelmanagement_select = (RelativeLayout) convertView.findViewById(R.id.rlayout_personnelmanagement_select);
        holder.rlayout_personnelmanagement_result = (RelativeLayout) convertView.findViewById(R.id.rlayout_personnelmanagement_result);
        holder.tv_personnelmanagement_list_result = (TextView) convertView.findViewById(R.id.tv_personnelmanagement_list_result);
        holder.tv_personnelmanagement_list_phone = (TextView) convertView.findViewById(R.id.tv_personnelmanagement_list_phone);
        convertView.setTag(holder);

        // isAccept 2 shows the accept/refuse area and hides the result area, while 0 and 1 hide
        // the checkbox and show the result text; any value outside 0 to 2 leaves the row exactly
        // as inflated.
        if (mypersondata.get(position).getIsAccept() == 2) {
            holder.rlayout_personnelmanagement_select.setVisibility(View.VISIBLE);
            holder.rlayout_personnelmanagement_result.setVisibility(View.GONE);
            //0=>已接受1=>已拒绝2=>存在审核中
        }
        if (mypersondata.get(position).getIsAccept() == 0) {
            holder.checkbox_personnelmanagement_list_select.setVisibility(View.INVISIBLE);
            holder.rlayout_personnelmanagement_select.setVisibility(View.GONE);
            holder.rlayout_personnelmanagement_result.setVisibility(View.VISIBLE);
            holder.tv_personnelmanagement_list_result.setTextColor(ContextCompat.getColor(context, R.color.activity_myhb_tv_blue));
            holder.tv_personnelmanagement_list_result.setText("已接受");
            //0=>已接受1=>已拒绝2=>存在审核中
        }
        if (mypersondata.get(position).getIsAccept() == 1) {
            holder.checkbox_personnelmanagement_list_select.setVisibility(View.INVISIBLE);
            holder.rlayout_personnelmanagement_select.setVisibility(View.GONE);
            holder.rlayout_personnelmanagement_result.setVisibility(View.VISIBLE);
            holder.tv_personnelmanagement_list_result.setTextColor(ContextCompat.getColor(context, R.color.activity_myhb_tv_black));
            holder.tv_personnelmanagement_list_result.setText("已拒绝");
            //0=>已接受1=>已拒绝2=>存在审核中
        }

        // The checkbox is freshly inflated and gets its listener only further down, so this
        // setChecked does not fire MyCheckedChangeListener; attaching the listener first would run
        // the activity selection callbacks during binding.
        if (mypersondata.get(position).isSelect() == true) {
            holder.checkbox_personnelmanagement_list_select.setChecked(true);
        } else {
            holder.checkbox_personnelmanagement_list_select.setChecked(false);
        }

        holder.tv_personnelmanagement_list_name.setText(mypersondata.get(position).getName().toString());

        // Each listener captures the row's position and the shared list, so a click acts on
        // whatever bean sits at that index at click time.
        DeleteOnClickListener deleteOnClickListener = new DeleteOnClickListener(position, mypersondata);
        holder.tv_personnelmanagement_list_refuse.setOnClickListener(deleteOnClickListener);

        AcceptOnClickListener acceptOnClickListener = new AcceptOnClickListener(position, mypersondata);
        holder.tv_personnelmanagement_list_accept.setOnClickListener(acceptOnClickListener);

        MyCheckedChangeListener myitemchangelistenter = new MyCheckedChangeListener(position, mypersondata);
        holder.checkbox_personnelmanagement_list_select.setOnCheckedChangeListener(myitemchangelistenter);

        holder.tv_personnelmanagement_list_phone.setText(mypersondata.get(position).getAccount());


        return convertView;
    }

    /**
     * Builds the review request: uids is the member id, name is the admin name stored under
     * CompanyAdminName, code is the club code, and type is 1 for accept or 2 for refuse. The
     * callback keeps type and position so that the reply updates the same row.
     */
    public void upPerson(int id, int type, int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("uids", id);
        map.put("name", SPUtil.getString(x.app(), "CompanyAdminName"));
        map.put("code", ClubID);
        map.put("type", type);
        // The reply arrives later in getUpuserReview, and until then the row keeps isAccept 2 and
        // its pending layout.
        XUtil.md5Post("/UpUserReview", map, new getUpuserReview(type, position), T.getIMEI());
    }

    /**
     * Copies a checkbox change into the bean's select flag and tells the activity about the
     * overall selection.
     */
    private class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private int position;
        ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> infolist;

        public MyCheckedChangeListener(int position, ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> infolist) {
            this.position = position;
            this.infolist = infolist;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {

                infolist.get(position).setSelect(isChecked);
                //判断全选
                boolean Isall = true;
                for (int i = 0; i < infolist.size(); i++) {
                    boolean selected = infolist.get(i).isIsSelect();
                    if (selected == false) {
                        Isall = false;
                    }
                }
                if (Isall) {
                    personManagementActivity.selectNoAllItems();
                }

            } else {
                if (!isChecked) {
                    // Unchecking any row clears its flag and calls selectItems whenever the
                    // activity reference is present.
                    infolist.get(position).setSelect(false);
                    if (personManagementActivity != null) {
                        personManagementActivity.selectItems();
                    }

                }
            }
        }
    }

    //刪除
    private class DeleteOnClickListener implements View.OnClickListener {
        private int position;
        ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> mypersondata;

        public DeleteOnClickListener(int position, ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> mypersondata) {
            this.position = position;
            this.mypersondata = mypersondata;
        }

        @Override
        public void onClick(View v) {
            // Refuse proceeds only for a checked row and sends type 2, while an unchecked row gets
            // the 请选择人员 prompt and no request is sent.
            if (mypersondata.get(position).isIsSelect() == true) {
                Isdeleteperson = true;
                mypersondata.get(position).setSelect(true);
                upPerson(mypersondata.get(position).getId(), 2, position);
            } else {
                T.toast("请选择人员");
            }

        }
    }

    //添加
    private class AcceptOnClickListener implements View.OnClickListener {
        private int position;
        ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> mypersondata;

        public AcceptOnClickListener(int position, ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> mypersondata) {
            this.position = position;
            this.mypersondata = mypersondata;
        }

        @Override
        public void onClick(View v) {
            // Accept sends type 1 for a checked row, and the select flag stays true so the reply
            // handler's isSelect test still matches this row.
            if (mypersondata.get(position).isIsSelect() == true) {
                IsAddperson = true;
                upPerson(mypersondata.get(position).getId(), 1, position);
                mypersondata.get(position).setSelect(true);
            } else {
                T.toast("请选择人员");
            }
        }
    }

    public class ViewHolder {
        private CheckBox checkbox_personnelmanagement_list_select;//选择
        private TextView tv_personnelmanagement_list_name;//姓名
        private TextView tv_personnelmanagement_list_phone;//号码
        private TextView tv_personnelmanagement_list_refuse;//拒绝
        private TextView tv_personnelmanagement_list_accept;//接受
        private TextView tv_personnelmanagement_list_result;//结果
        private RelativeLayout rlayout_personnelmanagement_select;//选择
        private RelativeLayout rlayout_personnelmanagement_result;//结果
    }

    /**
     * Handles the /UpUserReview reply for one click, identified by the type and position it was
     * built with.
     */
    public class getUpuserReview implements Callback.CommonCallback<String> {
        private int type;
        int position;

        public getUpuserReview(int type, int position) {
            this.type = type;
            this.position = position;
        }

        @Override
        public void onSuccess(String s) {
            Log.i("deleteuser", s);
            // The reply is parsed as ClubProfileJson, and only code 200 counts as success; any
            // other code shows the server's message instead.
            ClubProfileJson clubProfileJson = new Gson().fromJson(s, ClubProfileJson.class);
            if (clubProfileJson.getCode() == 200) {

                // Only the bean at the clicked position changes, and only if it is still selected
                // and pending: type 1 sets isAccept 0 and type 2 sets 1. Accepting row 3 turns its
                // value to 0, and the re-bind then shows 已接受 in blue with the checkbox hidden.
                for (int i = 0; i < mypersondata.size(); i++) {
                    if (mypersondata.get(i).isSelect() == true && mypersondata.get(i).getIsAccept() == 2) {
                        if (i == position) {
                            if (type == 1) {
                                mypersondata.get(i).setIsAccept(0);
                            } else if (type == 2) {
                                mypersondata.get(i).setIsAccept(1);
                            }
                        }
                    }
                }

                if (type == 2) {
                    T.toast("删除成功");
                } else {
                    T.toast("审核成功");
                }
                // Re-binds every row so the new isAccept values switch each row between the
                // pending and result layouts.
                notifyDataSetChanged();
            } else {
                T.toast(clubProfileJson.getMessage().toString());
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            // On a network error the matched row stays at isAccept 2 and still shows as pending,
            // and no re-bind is triggered.
            for (int i = 0; i < mypersondata.size(); i++) {
                if (mypersondata.get(i).isSelect() == true && mypersondata.get(i).getIsAccept() == 2) {
                    if (i == position) {
                        mypersondata.get(i).setIsAccept(2);
                    }
                }
            }
            T.toast("似乎已断开与互联网的连接");
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
            // Cancellation is handled the same way as an error, with a different message.
            for (int i = 0; i < mypersondata.size(); i++) {
                if (mypersondata.get(i).isSelect() == true && mypersondata.get(i).getIsAccept() == 2) {
                    if (i == position) {
                        mypersondata.get(i).setIsAccept(2);
                    }
                }
            }
            T.toast("审核失败");
        }

        @Override
        public void onFinished() {

        }
    }
}
