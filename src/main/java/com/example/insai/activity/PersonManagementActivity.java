/*
 * Reviews pending club members. It parses a GetUserListInfo JSON passed as "jsondata", collects
 * every list entry whose IsReview is 0 into mypersondata and shows them through
 * PersonnelmanagementAdapter, or shows an empty-state image and text when there are none. The
 * select-all and clear-all images set every entry's select flag and swap places. Accept and refuse
 * scan userListdate for selected entries that are not in flight, mark them in flight and post
 * their ids to "/UpUserReview" with type 1 or 2. getUpuserReview then sets IsAccept or clears the
 * in-flight flag according to the outcome, reading those flags through mypersondata, which holds
 * the entries taken from the same lists.
 */
package com.example.insai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.adapter.PersonnelmanagementAdapter;
import com.example.insai.bean.ClubProfileJson;
import com.example.insai.bean.GetUserListInfo;
import com.example.insai.bean.PersonnelInfo;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 人员审核界面
 */
public class PersonManagementActivity extends Activity implements View.OnClickListener {
    /**
     * Only one of this image and checkbox_personnelmanagement_all_no_select is visible at a time:
     * this one selects every entry, the other clears every entry, and each click swaps them.
     */
    private ImageView checkbox_personnelmanagement_allselect;
    private ImageView checkbox_personnelmanagement_all_no_select;
    private XListView xlistview_personnelmanagement;
    private RelativeLayout rlayout_personnelmanagement_allselect;
    //接受
    private TextView tv_personnelmanagement_accept;
    //拒绝
    private TextView tv_personnelmanagement_refuse;
    //返回
    private RelativeLayout rl_personnelmanagement_back;
    //没人的时候显示
    private ImageView image_personmamagement_noperson;
    private TextView tv_personmamagement_noperson;
    private  PersonnelmanagementAdapter personnelmanagementAdapter;
    private ArrayList<PersonnelInfo> infolist;

    private GetUserListInfo getUserListInfo;
    /**
     * Backs the adapter and holds only unreviewed entries; the callbacks update these entries and
     * then notify the adapter.
     */
    private ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> mypersondata= new ArrayList<>();
    private List<GetUserListInfo.DataBean.ResultBean> userListdate;

    //是否选中
    private boolean isselect;
    private String ClubID;
    private int IsCompanyAdmin;
    /**
     * Sent to the server as "type" by addPerson (1) and deletePerson (2); the callback uses it to
     * choose IsAccept 0 for accept or 1 for refuse.
     */
    private final int SELETE_TYPE_ADD = 1;
    private final int SELETE_TYPE_DELETE = 2;
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_management);
        Intent intent=getIntent();
        // Both "jsondata" and "ClubID" must be present, since toString() on a missing extra
        // throws.
        String jsondata =intent.getStringExtra("jsondata").toString();
        ClubID=intent.getStringExtra("ClubID").toString();
        getUserListInfo=new Gson().fromJson(jsondata,GetUserListInfo.class);
        userListdate=getUserListInfo.getData().getResult();
        //遍历找出未审核(0)的人员
        for (GetUserListInfo.DataBean.ResultBean resultBean:userListdate) {
            for (GetUserListInfo.DataBean.ResultBean.ListBean listBean :resultBean.getList()) {
                if(listBean.getIsReview()==0){
                    mypersondata.add(listBean);
                }
            }
        }

        checkbox_personnelmanagement_allselect = (ImageView) findViewById(R.id.checkbox_personnelmanagement_allselect);
        checkbox_personnelmanagement_all_no_select = (ImageView) findViewById(R.id.checkbox_personnelmanagement_all_no_select);
        xlistview_personnelmanagement = (XListView) findViewById(R.id.xlistview_personnelmanagement);
        tv_personnelmanagement_accept = (TextView) findViewById(R.id.tv_personnelmanagement_accept);
        tv_personnelmanagement_refuse = (TextView) findViewById(R.id.tv_personnelmanagement_refuse);
        rlayout_personnelmanagement_allselect=(RelativeLayout) findViewById(R.id.rlayout_personnelmanagement_allselect);
        image_personmamagement_noperson=(ImageView)findViewById(R.id.image_personmamagement_noperson);
        tv_personmamagement_noperson=(TextView)findViewById(R.id.tv_personmamagement_noperson);
        rl_personnelmanagement_back=(RelativeLayout)findViewById(R.id.rl_personnelmanagement_back);
        rl_personnelmanagement_back.setOnClickListener(this);
        tv_personnelmanagement_accept.setOnClickListener(this);
        tv_personnelmanagement_refuse.setOnClickListener(this);
        // The adapter gets the same list object, so later changes to mypersondata appear after
        // notifyDataSetChanged.
        personnelmanagementAdapter = new PersonnelmanagementAdapter(this, mypersondata,ClubID);
        xlistview_personnelmanagement.setAdapter(personnelmanagementAdapter);
        //代表数据为空
        if (mypersondata.size() == 0) {
            rlayout_personnelmanagement_allselect.setVisibility(View.GONE);
            xlistview_personnelmanagement.setVisibility(View.GONE);
            image_personmamagement_noperson.setVisibility(View.VISIBLE);
            tv_personmamagement_noperson.setVisibility(View.VISIBLE);
        } else {
            rlayout_personnelmanagement_allselect.setVisibility(View.VISIBLE);
            xlistview_personnelmanagement.setVisibility(View.VISIBLE);
            image_personmamagement_noperson.setVisibility(View.INVISIBLE);
            tv_personmamagement_noperson.setVisibility(View.INVISIBLE);
        }
        checkbox_personnelmanagement_allselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mypersondata != null) {
                        for (int i = 0; i < mypersondata.size(); i++) {
                            // Sets the flag on every unreviewed entry, including ones already in
                            // flight; accept and refuse skip those later.
                            mypersondata.get(i).setSelect(true);
                }
                    checkbox_personnelmanagement_all_no_select.setVisibility
                            (View.VISIBLE);
                    checkbox_personnelmanagement_allselect.setVisibility
                            (View.GONE);
                    personnelmanagementAdapter.notifyDataSetChanged();
            }
        }});

        checkbox_personnelmanagement_all_no_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //未选中状态
                if (mypersondata != null) {

                    for (int i = 0; i < mypersondata.size(); i++) {
                        mypersondata.get(i).setSelect(false);
                    }
                   checkbox_personnelmanagement_all_no_select.setVisibility(View.GONE);
                   checkbox_personnelmanagement_allselect.setVisibility(View.VISIBLE);
                    personnelmanagementAdapter.notifyDataSetChanged();
                }
                }

        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_personnelmanagement_back:
                //代表退出上一个界面
              finish();
                break;
            case R.id.tv_personnelmanagement_refuse:
                //代表为删除人员
                deletePerson(SELETE_TYPE_DELETE);
                // Clicks are blocked for 3000 ms after each tap; the isIsmove flag set in
                // deletePerson separately stops the same ids from being sent while their request
                // is pending.
                tv_personnelmanagement_refuse.setClickable(false);
                //三秒钟之后恢复点击
                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_personnelmanagement_refuse.setClickable(true);
                    }
                },3000);
                break;
            case R.id.tv_personnelmanagement_accept:
                //代表接受人员加入
                addPerson(SELETE_TYPE_ADD);
                tv_personnelmanagement_accept.setClickable(false);
                //三秒钟之后恢复点击
                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_personnelmanagement_accept.setClickable(true);
                    }
                },3000);
                break;
        }
    }
    //删除人员
    public void deletePerson( final int deletetype) {
        //传送数据
        Map<String,Object> map=new HashMap<>();
        ArrayList<Integer> list=new ArrayList<Integer>();
              // Scans every entry of userListdate, not only mypersondata, and takes those selected
              // and not in flight, marking each in flight at once. Example: ids 5 and 7 selected,
              // 7 still pending, gives list [5].
              for(int i=0;i<userListdate.size();i++){
                  for(int j=0;j<userListdate.get(i).getList().size();j++){
                  if(userListdate.get(i).getList().get(j).isSelect()&&!userListdate.get(i).getList().get(j).isIsmove()){
                      list.add(userListdate.get(i).getList().get(j).getId());
                      userListdate.get(i).getList().get(j).setIsmove(true);
                     }
                  }
              }
              // Unboxes the ids into an int array for md5PostUserReview.
              int[] arrays = new int[list.size()];
              for (int i = 0; i < list.size(); i++) {
                 arrays[i] = list.get(i);
              }

                if(arrays.length>0) {   //有选中的人员
                    map.put("name", SPUtil.getString(x.app(), "CompanyAdminName"));
                    // ClubID must be a decimal integer string, or parseInt throws
                    // NumberFormatException.
                    map.put("code", Integer.parseInt(ClubID));
                    // The type sent is always this constant; the deletetype argument only reaches
                    // the callback.
                    map.put("type", SELETE_TYPE_DELETE);
                    //post请求
                    XUtil.md5PostUserReview("/UpUserReview", map, arrays, "uids[]", new getUpuserReview(deletetype, list), T.getIMEI());
                } else {  //没有选中的人员
                    // Shown both when nothing is selected and when every selected entry is already
                    // in flight.
                    T.toast("请选择人员");
                }

  }
    //增加人员
    public void addPerson( final int addtype){
        //传送数据
        Map<String,Object> map=new HashMap<>();
        ArrayList<Integer> list=new ArrayList<Integer>();

        // Same selection and in-flight marking as deletePerson, but the request carries type 1.
        for(int i=0;i<userListdate.size();i++){
            for(int j=0;j<userListdate.get(i).getList().size();j++){
                if(userListdate.get(i).getList().get(j).isSelect()&&!userListdate.get(i).getList().get(j).isIsmove()){
                    list.add(userListdate.get(i).getList().get(j).getId());
                    userListdate.get(i).getList().get(j).setIsmove(true);
                }
            }
        }
        int[] arrays = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arrays[i] = list.get(i);
        }

            if(arrays.length>0) {   //有选中的人员
                map.put("name", SPUtil.getString(x.app(), "CompanyAdminName"));
                // Integer.parseInt throws NumberFormatException if ClubID is not numeric.
                map.put("code", Integer.parseInt(ClubID));
                map.put("type", SELETE_TYPE_ADD);
                //post请求
                XUtil.md5PostUserReview("/UpUserReview", map, arrays, "uids[]", new getUpuserReview(addtype, list), T.getIMEI());
            } else {  //没有选中的人员
                T.toast("请选择人员");
            }
    }
    //选择全部
    public void selectItems(){
        // The swap is posted with a zero delay rather than run directly, so it happens after the
        // current message on mhandler's looper finishes; it shows the select-all image again.
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkbox_personnelmanagement_all_no_select.setVisibility(View.GONE);
                checkbox_personnelmanagement_allselect.setVisibility(View.VISIBLE);
            }
        }, 0);
        }
    //选择未选中全部
    public void selectNoAllItems(){
        // The reverse swap of selectItems, showing the clear-all image, also deferred through
        // mhandler.
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkbox_personnelmanagement_all_no_select.setVisibility(View.VISIBLE);
                checkbox_personnelmanagement_allselect.setVisibility(View.GONE);
            }
        }, 0);
    }
    /**
     * Updates the items whose ids this accept (type 1) or refuse (type 2) request sent. On success,
     * they keep isIsmove true, so they are never sent again.
     */
    public class getUpuserReview implements Callback.CommonCallback<String>{

        /**
         * 1 or 2, matching SELETE_TYPE_ADD or SELETE_TYPE_DELETE, selects the IsAccept value set
         * on success.
         */
        private int type;
        /**
         * Exactly the ids this request sent, so overlapping requests for other entries are not
         * disturbed.
         */
        private List<Integer> ids;
        public getUpuserReview(int type, List<Integer> ids){
            this.type=type;
            this.ids=ids;
        }
        @Override
        public void onSuccess(String s) {
           Log.i("deleteuser",s);
            // The response is parsed as ClubProfileJson, so only its code and message fields are
            // used.
            ClubProfileJson clubProfileJson = new Gson().fromJson(s, ClubProfileJson.class);
            // Only code 200 counts as success; for any other code the server message is shown and
            // the sent items leave the in-flight state, so the next tap sends them again.
            if(clubProfileJson.getCode()==200){
                //点击成功
                if(type==SELETE_TYPE_DELETE){
                    for(int i=0;i<mypersondata.size();i++){
                        // Only items this request sent that are still at IsAccept 2 change: refuse
                        // sets them to 1, and accept below sets them to 0.
                        if(ids.contains(mypersondata.get(i).getId())&&mypersondata.get(i).getIsAccept()==2&&
                          mypersondata.get(i).isIsmove()){
                            mypersondata.get(i).setIsAccept(1);
                        }
                    }
                    // Redraws the rows so the changed IsAccept values are visible.
                    personnelmanagementAdapter.notifyDataSetChanged();
                    T.toast("删除成功");
                }else if(type==SELETE_TYPE_ADD){
                    // Accept applies the same filter as refuse but sets IsAccept to 0.
                    for(int i=0;i<mypersondata.size();i++){
                        if(ids.contains(mypersondata.get(i).getId())&&mypersondata.get(i).getIsAccept()==2&&
                            mypersondata.get(i).isIsmove()){
                            mypersondata.get(i).setIsAccept(0);
                        }
                    }
                    personnelmanagementAdapter.notifyDataSetChanged();
                    T.toast("审核成功");
                }
            }else{
                for(int i=0;i<mypersondata.size();i++){
                    if(ids.contains(mypersondata.get(i).getId())){
                        mypersondata.get(i).setIsmove(false);
                    }
                }
                // The server's message is shown as is; a response without a message would throw
                // here.
                T.toast(clubProfileJson.getMessage().toString());
            }
           }
        @Override
        public void onError(Throwable throwable, boolean b) {

            // After a network error, the items this request sent go back to IsAccept 2 and leave
            // the in-flight state, so the next tap sends them again.
            for(int i=0;i<mypersondata.size();i++){
                if(ids.contains(mypersondata.get(i).getId())&& mypersondata.get(i).isIsmove()){
                    mypersondata.get(i).setIsAccept(2);
                    mypersondata.get(i).setIsmove(false);
                }
            }
            T.toast("似乎已断开与互联网的连接");
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
            // Cancellation restores the entries the same way as a network error, differing only in
            // the toast.
            for(int i=0;i<mypersondata.size();i++){
                if(ids.contains(mypersondata.get(i).getId())&&mypersondata.get(i).isIsmove()){
                    mypersondata.get(i).setIsAccept(2);
                    mypersondata.get(i).setIsmove(false);
                }
            }
            T.toast("审核失败");
        }

        @Override
        public void onFinished() {
        }
    }
}
