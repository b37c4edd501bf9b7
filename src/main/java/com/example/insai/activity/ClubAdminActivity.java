/*
 * Shows one club's members, headcounts and profile text, and lets a company administrator edit the
 * profile, add members, delete selected members and share the club ID. onCreate reads the role,
 * club ID, user id, token and cached profile from SPUtil. It then sets up the views for either an
 * ordinary user (IsCompanyAdmin 0) or an administrator (1), and calls getUserList.
 * UserListCallback turns the /GetUserList response into grouped rows for MyExpandListViewAdapter,
 * the header counts and the profile text; the add and delete flows later read the parsed groups
 * and raw JSON it keeps. Profile edits go through setClubProfile and ClubProfileListCallback, and
 * editstrcache holds the text last shown or saved so that checkChange can decide whether leaving
 * needs a save prompt. Child screens report back through onActivityResult using the three request
 * codes.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.example.insai.R;
import com.example.insai.adapter.MyExpandListViewAdapter;
import com.example.insai.bean.ClubProfileJson;
import com.example.insai.bean.GetUserListInfo;
import com.example.insai.ui.EditDialog;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.utils.InputMethod;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Acts as the click listener for the views registered in onCreate; the profile EditText gets its
 * own inline click listeners instead.
 */
public class ClubAdminActivity extends Activity implements View.OnClickListener{
	private TextView tv_clubadmin_id,btn_clubadmin_edit,btn_clubadmin_save,tv_clubadmin_delete_deptperson,tv_clubadmin_companyname,tv_clubadmin_sportperson,tv_clubadmin_personcountl,tv_clubadmin_department_phone;
	private EditText editvtext_clubadmin;
	/**
	 * Member groups from the last successful list response, with the synthetic 管理员 and 我 groups
	 * inserted at the front; the delete flow reads the isSelect flag of each row here.
	 */
	private List<GetUserListInfo.DataBean.ResultBean> userListdate = new ArrayList<>();
	private GetUserListInfo getUserListInfo;
	private LoadingDialog dialog;
	private MyExpandListViewAdapter myExpandListViewAdapter;
	private TextView tv_clubadmin_departperson_count;
	private LinearLayout linlayout_clubadmin_newpersonnel;
	private ImageView img_clubadmin_imgedit;

	private RelativeLayout rlinlayout_inputId,rl_clubadmin_back,rl_clubadmin_share;

	/**
	 * Club code sent with the list, profile and delete requests; after onCreate it holds the
	 * zero-padded form, which is also the form the share text shows.
	 */
	private String ClubID;
	private String editstr;
	private int IsCompanyAdmin;  //判断是管理员还是普通用户
	/**
	 * Request codes passed to startActivityForResult and switched on in onActivityResult: 1 for
	 * the add-member screen, 2 for the ID entry screen, 3 for the delete confirmation screen.
	 */
	public static final int ACTIVITY_REQUESTCODE = 1;
	public static final int ACTIVITY_REQUESTCODE_CLUBID = 2;
	public static final int ACTIVITY_REQUESTCODE_DELETEPERSON = 3;
	private ExpandableListView expandListView;  //用户列表
	/**
	 * Passed unchanged to PersonManagementActivity; null until the first list response arrives.
	 */
	private String getuserjson; //用户列表json
	private ArrayList<String> dePartmentName = new ArrayList<>(); //部门群里的名字

	private String editStart,token,userid;

	/**
	 * Profile text that counts as unchanged: set in onCreate from the cached profile, after each
	 * list load to the text shown, and after a successful save; checkChange compares the EditText
	 * against it.
	 */
	private String editstrcache; //EditText的缓存

	private String CompanyName;  //公司的名字，用于分享时使用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_admin);

		dialog = new LoadingDialog(this,"加载中...");

		// Defaults to 0, so a missing preference gives the ordinary-user layout.
		IsCompanyAdmin = SPUtil.getInt(this,"IsCompanyAdmin",0);
		CompanyName = SPUtil.getString(this,"CompanyAdminName");
		// Must hold a numeric user id, because the list callback parses it with Integer.parseInt
		// to find the rows for the 我 group.
		userid = SPUtil.getString(x.app(),"userId");   //用户的id

		StatusBarUtils.setColor(this,this.getResources().getColor(R.color.header_bg));

		rlinlayout_inputId =  findViewById(R.id.linlayout_clubadmin_inputid);
		rl_clubadmin_share = findViewById(R.id.rl_clubadmin_share);
		rl_clubadmin_back = findViewById(R.id.rl_clubadmin_back);

		btn_clubadmin_save = findViewById(R.id.btn_clubadmin_save);
		btn_clubadmin_edit = findViewById(R.id.btn_clubadmin_edit);
		editvtext_clubadmin = findViewById(R.id.editvtext_clubadmin);
		tv_clubadmin_id = findViewById(R.id.tv_clubadmin_id);

		linlayout_clubadmin_newpersonnel = findViewById(R.id.linlayout_clubadmin_newpersonnel);
		expandListView = findViewById(R.id.expandlistview_clubadmin);
		tv_clubadmin_delete_deptperson = findViewById(R.id.tv_clubadmin_delete_deptperson);
		tv_clubadmin_departperson_count = findViewById(R.id.tv_clubadmin_departperson_count);
		tv_clubadmin_personcountl = findViewById(R.id.tv_clubadmin_personcount);
		tv_clubadmin_sportperson = findViewById(R.id.tv_clubadmin_sportperson);
		tv_clubadmin_companyname  = findViewById(R.id.tv_clubadmin_companyname);
		img_clubadmin_imgedit = findViewById(R.id.img_clubadmin_imageedit);
		tv_clubadmin_department_phone = findViewById(R.id.tv_clubadmin_department_phone);

		ClubID = SPUtil.getString(x.app(),"ClubID");
		// The profile cached by the previous list load, shown until the new response replaces it.
		editstr = SPUtil.getString(x.app(),"editstr");

		//ID不足5位时前面补0
		if(ClubID.length() <=5){
			// Left-pads with zeros to five characters, adding padCount+1 zeros: "12" gives
			// padCount 2, three zeros, "00012". An ID of exactly five characters gives padCount -1
			// and is left as is, and longer IDs skip padding.
			int padCount = 4-ClubID.length();
			for(int i=0;i<=padCount;i++){
				ClubID = "0"+ClubID;
			}
			tv_clubadmin_id.setText(ClubID);
		}else{
			tv_clubadmin_id.setText(ClubID);
		}

		// Set before any TextWatcher is attached, so this fill does not swap the edit and save
		// buttons.
		editvtext_clubadmin.setText(editstr);
		editstrcache = editstr;

		tv_clubadmin_companyname.setText(SPUtil.getString(x.app(),"CompanyAdminName"));

		linlayout_clubadmin_newpersonnel.setOnClickListener(this); //新成员
		btn_clubadmin_edit.setOnClickListener(this);
		btn_clubadmin_save.setOnClickListener(this);
		rl_clubadmin_back.setOnClickListener(this);
		rl_clubadmin_share.setOnClickListener(this);
		rlinlayout_inputId.setOnClickListener(this);
		tv_clubadmin_delete_deptperson.setOnClickListener(this);    //删除部门人员


		token = SPUtil.getString(x.app(),"token");

		//隐藏默认的组标签
		expandListView.setGroupIndicator(null);

		// Only 0 and 1 are handled; any other stored value leaves the layout as inflated.
		if(IsCompanyAdmin == 0){

			// Ordinary users see the profile read-only and can only tap the ID row, which opens
			// AddIDActivity.
			btn_clubadmin_edit.setVisibility(View.GONE);
			btn_clubadmin_save.setVisibility(View.GONE);
			tv_clubadmin_department_phone.setVisibility(View.GONE);
			editvtext_clubadmin.setEnabled(false);    //禁止编辑


			linlayout_clubadmin_newpersonnel.setVisibility(View.GONE);    //新成员
			tv_clubadmin_delete_deptperson.setVisibility(View.GONE);  //删除部门人员
			rlinlayout_inputId.setEnabled(true);  //点击添加ID
			rl_clubadmin_share.setVisibility(View.GONE); //分享
			img_clubadmin_imgedit.setVisibility(View.VISIBLE);     //修改ID的图片

		}else if(IsCompanyAdmin==1){    //如果当前是管理员

			// Administrators get an editable profile; any text change, including a programmatic
			// setText, swaps the edit button for save.
			tv_clubadmin_department_phone.setVisibility(View.VISIBLE);

			//设置Edit的监听
			editvtext_clubadmin.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					// Runs after every change, so even text that ends up equal to the saved
					// profile still shows the save button; checkChange, not the buttons, decides
					// whether leaving prompts.
					editStart = editvtext_clubadmin.getText().toString();

					btn_clubadmin_edit.setVisibility(View.GONE);
					btn_clubadmin_save.setVisibility(View.VISIBLE);
					if(editStart.length()>80){
						T.toast("输入不得超过80个字符");
						// Cutting to 80 characters puts the text back at the limit, so the
						// setText below fires this watcher once more without cutting again. For
						// example, 81 typed characters come back as 80.
						editStart = editStart.substring(0,80);
						editvtext_clubadmin.setText(editStart);
						editvtext_clubadmin.setSelection(editStart.length());
					}
				}
			});

			// Tapping the field starts editing without pressing the edit button.
			editvtext_clubadmin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editvtext_clubadmin.setCursorVisible(true);
					btn_clubadmin_edit.setVisibility(View.GONE);
					btn_clubadmin_save.setVisibility(View.VISIBLE);
				}
			});

			linlayout_clubadmin_newpersonnel.setVisibility(View.VISIBLE);    //新成员
			tv_clubadmin_delete_deptperson.setVisibility(View.VISIBLE);  //删除部门人员
			// The ID row is disabled for administrators, so they cannot open AddIDActivity from
			// here.
			rlinlayout_inputId.setEnabled(false);  //点击添加ID
			img_clubadmin_imgedit.setVisibility(View.INVISIBLE);     //修改ID的图片

		}

		// Loaded on every creation; onActivityResult and the delete callback call it again to
		// refresh.
		getUserList();     //获取列表

	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取列表
	 */

	public void getUserList(){
		// Posts the club code through XUtil.md5Post and shows a fresh LoadingDialog stored in the
		// shared dialog field, so the callback closes this newest dialog. The 3000 ms post closes
		// it after 3 s even if no callback has arrived yet.
		Map<String,Object> map = new HashMap<>();
		map.put("code",ClubID);
		XUtil.md5Post("/GetUserList", map, new UserListCallback(),T.getIMEI());
		dialog = new LoadingDialog(this,"数据加载中……");
		dialog.show();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.close();
			}
		},3000);
	}

	/**
	 * 修改俱乐部简介
	 */

	private void setClubProfile(String profile){
		// Any space, including one between words, blocks the request with a toast; nothing else is
		// checked here, and the 80-character cap comes only from the TextWatchers.
		if(profile.contains(" ")){
			T.toast("输入内容不能有空格");
		}else{
			Map<String,Object> map = new HashMap<>();
			map.put("code",ClubID);
			map.put("profile",profile);
			XUtil.md5Post("/UpClubProfile", map, new ClubProfileListCallback(),T.getIMEI());
		}


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.rl_clubadmin_back:    //返回键

				if(!checkChange()){  //检查是否有编辑，有编辑提示是否需要保存
					showDialogsubmit();
				}else{
					finish();
				}

				break;

			case R.id.rl_clubadmin_share: //分享
				showShare();    //分享
				break;

			case R.id.linlayout_clubadmin_newpersonnel://添加新成员
				//传递进入
				Intent newpersonner = new Intent(this, PersonManagementActivity.class);
				// The new-member screen gets the raw list JSON rather than the parsed groups; its
				// result always triggers a reload in onActivityResult.
				newpersonner.putExtra("jsondata",getuserjson);
				newpersonner.putExtra("ClubID",ClubID);
				startActivityForResult(newpersonner,ACTIVITY_REQUESTCODE);
				break;
			case R.id.tv_clubadmin_delete_deptperson:  //删除部门人员
				ArrayList<Integer> list = new ArrayList<>();
				// userListdate is filled only by a successful list response; until then it is
				// empty.
				for(GetUserListInfo.DataBean.ResultBean resultBean:userListdate){
					for(GetUserListInfo.DataBean.ResultBean.ListBean listBean:resultBean.getList()){
						if(listBean.isSelect()&&listBean.getIsCompanyAdmin()==0){   //如果不是管理员  0代表普通用户
							list.add(listBean.getId());
						}
					}
				}

				// Only selected ordinary members count, so a selection of administrators alone
				// gets the toast. These IDs only decide whether ClubDeletePersonActivity opens;
				// they are gathered again when it returns.
				if(list.size()>0){
					Intent intent = new Intent(this,ClubDeletePersonActivity.class);
					startActivityForResult(intent,ACTIVITY_REQUESTCODE_DELETEPERSON);
				}else{
					T.toast("请选择要删除的成员");
				}
				break;

			case R.id.linlayout_clubadmin_inputid:
				Intent clubsetIntent = new Intent(this,AddIDActivity.class);
				startActivityForResult(clubsetIntent,ACTIVITY_REQUESTCODE_CLUBID);
				break;

			case R.id.btn_clubadmin_edit: //俱乐部介绍的修改
				// Makes the field editable and opens the keyboard; each press attaches one more
				// TextWatcher with the same 80-character cut.
				editvtext_clubadmin.setEnabled(true);
				editvtext_clubadmin.setCursorVisible(true);
				editvtext_clubadmin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editvtext_clubadmin.setCursorVisible(true);
					}
				});
				//设置Edit的监听
				editvtext_clubadmin.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						editvtext_clubadmin.setCursorVisible(true);
						editStart = editvtext_clubadmin.getText().toString();

						btn_clubadmin_edit.setVisibility(View.GONE);
						btn_clubadmin_save.setVisibility(View.VISIBLE);
						if(editStart.length()>80){
							T.toast("输入不得超过80个字符");
							editStart = editStart.substring(0,80);
							editvtext_clubadmin.setText(editStart);
							editvtext_clubadmin.setSelection(editStart.length());
						}
					}
				});
				InputMethod.openInputMethod(editvtext_clubadmin);
				btn_clubadmin_save.setVisibility(View.VISIBLE);
				btn_clubadmin_edit.setVisibility(View.GONE);
				break;
			case R.id.btn_clubadmin_save:   //保存事件
				// Save stays disabled for 3 s; ClubProfileListCallback re-enables it at once on
				// failure, while a rejection for spaces leaves it to the timer.
				btn_clubadmin_save.setEnabled(false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						btn_clubadmin_save.setEnabled(true);
					}
				},3000);
				setClubProfile(editvtext_clubadmin.getText().toString());
			// The save case has no break and falls through to here, which only breaks.
			default:
				break;
		}
	}

	/**
	 * 返回的结果
	 *
	 * @param requestCode 请求码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case ACTIVITY_REQUESTCODE:
				// Reloads whatever the resultCode, so leaving the add-member screen without
				// changes also refreshes.
				getUserList();  //刷新用户列表
				break;
			case ACTIVITY_REQUESTCODE_CLUBID:
				// Any result other than 3 opens FirstAddIdWiatActivity with ClubID read again from
				// SPUtil rather than the padded field, then closes this screen; result 3 stays
				// here.
				if(resultCode!=3){
					Intent intent = new Intent(this,FirstAddIdWiatActivity.class);
					intent.putExtra("aid",SPUtil.getString(x.app(),"ClubID"));
					startActivity(intent);
					finish();
				}
				break;
			case ACTIVITY_REQUESTCODE_DELETEPERSON:
				//收集选中的普通成员id
				if(resultCode==1){
					// Only result 1 goes on to delete, using the selection in userListdate as it
					// stands when the delete screen returns.
					ArrayList<Integer> list = new ArrayList<>();
					for(GetUserListInfo.DataBean.ResultBean resultBean:userListdate){
						for(GetUserListInfo.DataBean.ResultBean.ListBean listBean:resultBean.getList()){
							if(listBean.isSelect()&&listBean.getIsCompanyAdmin()==0){
								list.add(listBean.getId());
							}
						}
					}
					if(list.size()>0){
						Map<String,Object> map = new HashMap<>();
						map.put("name",SPUtil.getString(x.app(),"CompanyAdminName"));
						// The padded ID is parsed back to an int, e.g. "00012" becomes 12; a
						// non-numeric ID would throw NumberFormatException here.
						map.put("code",Integer.parseInt(ClubID));
						map.put("type",2);
						// The boxed IDs are copied into an int array, which md5PostUserReview
						// sends under the uids[] key along with name, code and type 2.
						int[] arrays = new int[list.size()];
						for(int i=0;i<list.size();i++){
							arrays[i] = list.get(i);
						}
						XUtil.md5PostUserReview("/UpUserReview", map,arrays,"uids[]", new getUpuserReview(),T.getIMEI());
					}else{
						T.toast("请选择删除需要删除的人员");
					}
				}
				break;
		}
	}

	//初始化获得用户列表返回的数据

	public class UserListCallback implements Callback.CommonCallback<String> {

		/**
		 * Keeps the raw body for PersonManagementActivity before parsing. A code other than 200 or
		 * 0 changes nothing on screen except the admin buttons at the end.
		 */
		@Override
		public void onSuccess(String s) {
			dialog.close();
			Log.i("userlistcallback", s);

			getuserjson = s;
			int count = 0;
			int sportcount = 0;
			int personcount = 0;

			getUserListInfo = new Gson().fromJson(s, GetUserListInfo.class);
			if (getUserListInfo.getCode() == 200) {

				userListdate = getUserListInfo.getData().getResult();
				GetUserListInfo.DataBean.ResultBean meResultBean = new GetUserListInfo.DataBean.ResultBean(); //自己的对象
				GetUserListInfo.DataBean.ResultBean adminResultBean = new GetUserListInfo.DataBean.ResultBean(); //管理员的对象

				adminResultBean.setDepartment("管理员");  //手动设置部门
				meResultBean.setDepartment("我");       //手动设置部门

				List<GetUserListInfo.DataBean.ResultBean.ListBean> melist = new ArrayList<>();  //用于存储自己的
				List<GetUserListInfo.DataBean.ResultBean.ListBean> adminlist = new ArrayList<>(); //用于存储管理员的
				//统计待审核人数和已审核人数
				for (GetUserListInfo.DataBean.ResultBean resultBean : userListdate) {
					// Counts come from the server groups before the synthetic groups are added, so
					// each row is counted once: isReview 0 is pending, 1 is a member, and other
					// values count in neither.
					for (GetUserListInfo.DataBean.ResultBean.ListBean listBean : resultBean.getList()) {
						if (listBean.getIsReview() == 0) {
							count++;
						}
						if (listBean.getIsReview() == 1) {
							personcount++;
						}
					}
				}
				//统计今日运动人数，找出自己和管理员
				for (int p = 0; p < userListdate.size(); p++) {
					// A row counts as exercising today when status is 1 and isReview is 1. Rows
					// whose id equals the stored user id go to the 我 group and rows with
					// isCompanyAdmin 1 to the 管理员 group. These groups hold the same row objects as
					// the server groups, so a row can be listed twice.
					for (int q = 0; q < userListdate.get(p).getList().size(); q++) {
						GetUserListInfo.DataBean.ResultBean.ListBean listBean = userListdate.get(p).getList().get(q);
						if (listBean.getStatus() == 1&&listBean.getIsReview()==1) {
							sportcount++;
						}
						Log.i("userId", userid);
						if (listBean.getId() == Integer.parseInt(userid)) {
							melist.add(listBean);
							meResultBean.setList(melist);
						}

						if (listBean.getIsCompanyAdmin() == 1) { //管理员
							adminlist.add(listBean);
							adminResultBean.setList(adminlist);
						}
					}
				}

				// The 我 group is added only for ordinary users; both inserts use index 0, so when
				// both apply 管理员 ends up first and 我 second.
				if (!meResultBean.getList().isEmpty() && IsCompanyAdmin == 0) {
					meResultBean.setIsme(true);
					userListdate.add(0, meResultBean);    //将"我"这个集合传进去
				}

				if (adminResultBean.getList() != null && !adminResultBean.getList().isEmpty()) {  //有管理员时添加"管理员"分组
					adminResultBean.setAdmin(true);
					userListdate.add(0, adminResultBean);    //将"管理员"这个集合传进去
				}


				//去除未审核的人员
				for (int s1 = 0; s1 < userListdate.size(); s1++) {
					// Removes pending rows from every group, synthetic ones included; q-- keeps
					// the index so the row that shifts into it is checked next, e.g. removing
					// index 2 of [a,b,c,d] moves d to index 2.
					for (int q = 0; q < userListdate.get(s1).getList().size(); q++) {
						GetUserListInfo.DataBean.ResultBean.ListBean listBean = userListdate.get(s1).getList().get(q);
						if (listBean.getIsReview() == 0) {
							userListdate.get(s1).getList().remove(q);
							q--;
						}
					}

				}
				//再次去除未审核的人员
				for (int s1 = 0; s1 < userListdate.size(); s1++) {

					for (int q = 0; q < userListdate.get(s1).getList().size(); q++) {
						GetUserListInfo.DataBean.ResultBean.ListBean listBean = userListdate.get(s1).getList().get(q);
						if (listBean.getIsReview() == 0) {
							userListdate.get(s1).getList().remove(q);
							q--;
						}

					}
				}




				tv_clubadmin_companyname.setText(SPUtil.getString(x.app(), "CompanyAdminName"));

				//待审核人数和总人数
				if (count > 0) {
					// The pending badge shows only when at least one row awaits review.
					tv_clubadmin_departperson_count.setVisibility(View.VISIBLE);
					tv_clubadmin_departperson_count.setText(count + "");
				} else {
					tv_clubadmin_departperson_count.setVisibility(View.GONE);
				}
				tv_clubadmin_personcountl.setText("俱乐部总人数  " + personcount);
				tv_clubadmin_sportperson.setText( sportcount + "  今日运动人数");

				userListdate = getUserListInfo.getData().getResult();

				myExpandListViewAdapter = new MyExpandListViewAdapter(ClubAdminActivity.this, userListdate,IsCompanyAdmin);
				expandListView.setAdapter(myExpandListViewAdapter);

				// Objects.toString maps a null profile to "", which is cached under editstr for
				// the next onCreate.
				String editstr = Objects.toString(getUserListInfo.getData().getClubprofile(), "");
				SPUtil.put(x.app(), "editstr", editstr);

				// A blank profile stays blank and editable for administrators, while ordinary
				// users see a placeholder; editstrcache takes whatever is shown so checkChange
				// treats the freshly loaded text as unchanged.
				if (editstr == null || editstr.isEmpty() || editstr.trim().equals("")) {
					if (IsCompanyAdmin != 0) {
						editvtext_clubadmin.setText(editstr);
						editstrcache = editstr;
					} else {
						editvtext_clubadmin.setText("管理员很懒，还没有完成俱乐部的介绍哦~~");
						editstrcache = editvtext_clubadmin.getText().toString();  //管理员很懒没有输入的时候
					}
				} else {
					editvtext_clubadmin.setText(editstr);
					editstrcache = editstr;
				}

			} else if (getUserListInfo.getCode() == 0) {
				T.toast(getUserListInfo.getMessage());
			}
			// For administrators the setText calls above fire the TextWatcher, which shows save;
			// this swaps back to the edit button. It also runs when the response code is not 200.
			if (IsCompanyAdmin == 1) {
				btn_clubadmin_edit.setVisibility(View.VISIBLE);
				btn_clubadmin_save.setVisibility(View.GONE);
			}

		}

		@Override
		public void onError(Throwable throwable, boolean isOnCallback) {
			// The same toast is shown for any error; onFinished also closes the dialog.
			T.toast("似乎已断开与互联网的连接");
			dialog.close();
		}

		@Override
		public void onCancelled(CancelledException e) {
			dialog.close();
		}

		@Override
		public void onFinished() {
			dialog.close();
		}
	}


	//显示选项对话框

	private void showDialog(String[] string, TextView view) {

		// Fills an EditDialog with the given options and shows it; showItem receives the target
		// TextView and this activity.
		EditDialog sendDialog = new EditDialog(this);
		sendDialog.getString(string);
		sendDialog.show();
		sendDialog.showItem(view,this);
	}


	/**
	 * 为了获取SharedSDK发消息之后返回的情况，所设置的回调
	 */
	private PlatformActionListener callback = new PlatformActionListener() {
		// Share outcomes are only logged; nothing on screen changes.
		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			Log.i("share","分享失败");
		}

		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
			Log.i("share","分享成功");
		}

		@Override
		public void onCancel(Platform platform, int i) {
			Log.i("share","分享取消");
		}
	};


	/**
	 * 使用什么平台分享的时候
	 */
	private void showShare() {
		String rootPath = Environment.getExternalStorageDirectory().toString();
		String fileName = "/share80.png";

		String path = rootPath+"/DCIM" + fileName; //存储路径

		// Builds one invitation whose text joins CompanyName with the ID as currently displayed,
		// which is the zero-padded form.
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle("8H工间操");

		// 分享图片的链接
		oks.setImageUrl("http://app.example/icon.png");


		oks.setTitleUrl("http://app.example/down.html");

		// text是分享文本，所有平台都需要这个字段
		oks.setText(CompanyName+"邀请您参加，请在8H工间操里，填写我们的俱乐部ID"+tv_clubadmin_id.getText().toString());

		// url在微信、微博，Facebook等平台中使用
		oks.setUrl("http://app.example/down.html");

		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(CompanyName+"邀请您参加，请在8H工间操里，填写我们的俱乐部ID"+tv_clubadmin_id.getText().toString());

		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));

		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://app.example/down.html");

		 /*在微信中需要区别分享给朋友或者朋友圈*/
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Runs per platform before sending: the three WeChat targets and Sina Weibo get a
				// text-only share with the full invitation, while QQ and QZone move the company
				// name into the title and shorten the text. Other platforms keep the fields set
				// above.
				if ("Wechat".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_TEXT);
					paramsToShare.setText(CompanyName + "邀请您参加，请在8H工间操里，填写我们的俱乐部ID" + tv_clubadmin_id.getText().toString());
					paramsToShare.setTitle("8H工间操");
				}
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_TEXT);
					paramsToShare.setText(CompanyName + "邀请您参加，请在8H工间操里，填写我们的俱乐部ID" + tv_clubadmin_id.getText().toString());
				}
				if ("WechatFavorite".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_TEXT);
					paramsToShare.setText(CompanyName + "邀请您参加，请在8H工间操里，填写我们的俱乐部ID" + tv_clubadmin_id.getText().toString());
					paramsToShare.setTitle("8H工间操");
				}
				if ("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_TEXT);
					paramsToShare.setText(CompanyName + "邀请您参加，请在8H工间操里，填写我们的俱乐部ID" + tv_clubadmin_id.getText().toString());
					paramsToShare.setTitle("8H工间操");
				}

				if ("QQ".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_TEXT);
					paramsToShare.setText("请在8H工间操里，填写俱乐部ID" + tv_clubadmin_id.getText().toString());
					paramsToShare.setTitle(CompanyName + "邀请您参加");
				}
				if ("QZone".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_TEXT);
					paramsToShare.setText("请在8H工间操里，填写俱乐部ID" + tv_clubadmin_id.getText().toString());
					paramsToShare.setTitle(CompanyName + "邀请您参加");
				}
			}
		});


		// 启动分享GUI
		oks.show(this);
		oks.setCallback(callback);
	}


	/**
	 * 返回键：有未保存的编辑时提示是否保存
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key uses the same unsaved-edit check as the header back button; false is
		// returned for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!checkChange()){  //检查是否有编辑，有编辑提示是否需要保存
				showDialogsubmit();
			}else{
				finish();
			}
		}

		return false;
	}

	/**
	 * 删除成员的回调
	 */

	public class getUpuserReview implements Callback.CommonCallback<String>{

		/**
		 * Parses the reply with the same ClubProfileJson shape as the profile save, and reloads
		 * the list once the server reports 200.
		 */
		@Override
		public void onSuccess(String s) {
			Log.i("deleteuser", s);
			ClubProfileJson clubProfileJson = new Gson().fromJson(s, ClubProfileJson.class);
			if (clubProfileJson.getCode() == 200) {
				getUserList();
				T.toast("删除成功");
			} else {
				T.toast(clubProfileJson.getMessage().toString());
			}
		}

		@Override
		public void onError(Throwable throwable, boolean b) {
			T.toast("似乎已断开与互联网的连接");
		}

		@Override
		public void onCancelled(CancelledException e) {

		}

		@Override
		public void onFinished() {

		}
	}


	/**
	 *  修改俱乐部简介的回调
	 */
	public class ClubProfileListCallback implements Callback.CommonCallback<String>{

		/**
		 * On success the UI updates are posted to handler with no delay; afterwards editstrcache
		 * matches the field, so leaving no longer prompts. Failures re-enable save at once instead
		 * of waiting for the 3 s timer.
		 */
		@Override
		public void onSuccess(String s) {
			Log.i("ClubProfileListCallback", s);
			ClubProfileJson mClubProfileJson = new Gson().fromJson(s, ClubProfileJson.class);
			if (mClubProfileJson.getCode() == 200) {

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editvtext_clubadmin.getWindowToken(), 0); //强制隐藏键盘

						btn_clubadmin_save.setVisibility(View.GONE);
						btn_clubadmin_edit.setVisibility(View.VISIBLE);
						editstrcache= editvtext_clubadmin.getText().toString();
						editvtext_clubadmin.setCursorVisible(false);
						T.toast("保存成功");
					}
				},0);

			} else {
				btn_clubadmin_save.setEnabled(true);
				T.toast("数据保存失败请重新提交");
			}
		}

		@Override
		public void onError(Throwable throwable, boolean b) {
			btn_clubadmin_save.setEnabled(true);
			T.toast("似乎已断开与互联网的连接");
		}

		@Override
		public void onCancelled(CancelledException e) {
			btn_clubadmin_save.setEnabled(true);
			T.toast("数据保存失败");
		}

		@Override
		public void onFinished() {

		}
	}

	/**
	 * Handles no messages; it only runs the Runnables posted and delayed by this activity, on the
	 * looper of the thread that created it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};


	/**
	 * 检查是否有输入
	 * @return false表示编辑过了
	 */
	private boolean checkChange(){
		// Returns true when nothing changed. Both sides are trimmed, so edits that only add or
		// remove leading or trailing whitespace count as unchanged, e.g. cache "abc" and field
		// "abc  ".
		String strGetedit = editvtext_clubadmin.getText().toString().trim();
		if(editstrcache.trim().equals(strGetedit)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 *  提示是否保存的对话框
	 */
	private void showDialogsubmit() {
		// Not cancelable, so one button must be chosen: 保存 re-enables save and sends the profile
		// but keeps the screen open, while 退出 closes it without saving.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否保存俱乐部介绍的更新？");
		builder.setCancelable(false);
		builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				btn_clubadmin_save.setEnabled(true);
				setClubProfile(editvtext_clubadmin.getText().toString());
			}
		});

		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}

}
