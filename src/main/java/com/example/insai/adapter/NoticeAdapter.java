/*
 * Renders a flat list of notices in three layouts chosen from each notice's type: 4 gets the
 * item_notice_chufang summary row, 5 gets item_notice_huodong with activity details parsed from
 * JSON content, and every other type gets the plain item_notice_xitong text row. getItemViewType
 * and getViewTypeCount tell the list which kind each row is, so recycled views are matched by
 * kind, and getView builds each row through CommonViewHolder.getCVH. All three layouts show the
 * creation time cut to 19 characters, with the character at index 10 turned into a space.
 */
package com.example.insai.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.bean.ContentInfo;
import com.example.insai.bean.NewNoticeJsonInfo;
import com.example.insai.utils.CommonViewHolder;
import com.google.gson.Gson;

import java.util.List;

import org.xutils.x;

public class NoticeAdapter extends BaseAdapter {


    Context mContext;
    List<NewNoticeJsonInfo.DataBean.ResultBean> notices;

    /**
     * Scratch references reassigned during getView for the row being built; they carry nothing
     * from one row to the next.
     */
    private TextView tv_notice;
    private TextView tv_notice_Hcoin_list;
    private TextView tv_accept;
    TextView tex;
    LayoutInflater inflater;

    public NoticeAdapter(Context mcontext, List<NewNoticeJsonInfo.DataBean.ResultBean> notices) {
        this.notices = notices;
        this.mContext = mcontext;

    }

    LinearLayout linearLayout = null;
    /**
     * getItemViewType returns only 0, 1 or 2, so a count of 3 keeps every type below
     * getViewTypeCount as the list requires.
     */
    final int VIEW_TYPE = 3;// 类型的数目
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    final int TYPE_3 = 2;


    @Override
    public int getCount() {
        // Both branches yield the list size; a null list would throw.
        return notices.size() == 0 ? 0 : notices.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the notice bean, and every item id is 0.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override

    public int getItemViewType(int position) {
        int noticeType = notices.get(position).getType();
        Log.i("position1", noticeType + "");
        // Type 4 maps to TYPE_2, type 5 to TYPE_3, and all other values, unknown ones included, to
        // TYPE_1.
        if (noticeType == 4) {
            return TYPE_2;

        } else if (noticeType == 5) {
            return TYPE_3;

        } else {
            return TYPE_1;

        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View convertView;
        int type = getItemViewType(i);

        switch (type) {
            case TYPE_1:
                CommonViewHolder vh = CommonViewHolder.getCVH(view, x.app(),
                        R.layout.item_notice_xitong);

                //获取消息内容
                String content = notices.get(i).getContent();
                //获取控件
                vh.getView(R.id.tv_notice_item_xitong, TextView.class).setText(content);
                //获取时间
                String time_type1 = notices.get(i).getCtime();
                // substring(0, 19) throws StringIndexOutOfBoundsException for a ctime shorter than
                // 19 characters. replace swaps every occurrence of the index-10 character, not
                // just that one: for a value shaped like "yyyy-MM-ddTHH:mm:ss" the T becomes a
                // space.
                time_type1 = time_type1.substring(0, 19);
                //获取间隔字符
                String jiange = time_type1.substring(10, 11);
                //将间隔字符替换为空格
                String time_type1_update = time_type1.replace(jiange, " ");
                vh.getView(R.id.tv_time, TextView.class).setText(time_type1_update);
                convertView = vh.convertView;
                break;
            case TYPE_2:
                CommonViewHolder vh2 = CommonViewHolder.getCVH(view, x.app(),
                        R.layout.item_notice_chufang);
                String time_type2 = notices.get(i).getCtime();
                time_type2 = time_type2.substring(0, 19);
                //获取间隔字符
                String jiange2 = time_type2.substring(10, 11);
                //将间隔字符替换为空格
                String time_type2_update = time_type2.replace(jiange2, " ");
                vh2.getView(R.id.tv_time, TextView.class).setText(time_type2_update);
                tv_notice = vh2.getView(R.id.tv_notice_Hcoin_all, TextView.class);
                tv_accept = vh2.getView(R.id.tv_accept, TextView.class);
                //获取内容
                String str = "您本次活动共过得%1$sH币,完成了%2$s个活动如下：";
                // The summary uses the fixed arguments "50" and "4", not values from the notice.
                String Hcoin_all = String.format(str, "50", "4");
                tv_notice.setText(Hcoin_all);
                int status = notices.get(i).getStatus();
                // Status 1 hides the accept label; any other status shows it.
                if (status == 1) {
                    tv_accept.setVisibility(View.GONE);
                } else {
                    tv_accept.setVisibility(View.VISIBLE);
                }

                convertView = vh2.convertView;
                break;
            case TYPE_3:
                CommonViewHolder vh3 = CommonViewHolder.getCVH(view, x.app(),
                        R.layout.item_notice_huodong);
                tv_notice = vh3.getView(R.id.tv_notice_endtime, TextView.class);
                String time = notices.get(i).getCtime();
                time = time.substring(0, 19);
                //获取间隔字符
                String jiange3 = time.substring(10, 11);
                //将间隔字符替换为空格
                String time_update = time.replace(jiange3, " ");

                String jsonContent = notices.get(i).getContent();
                Gson aGson = new Gson();
                // Type-5 content must be JSON matching ContentInfo; malformed JSON makes Gson
                // throw JsonSyntaxException.
                ContentInfo content_json = aGson.fromJson(jsonContent, ContentInfo.class);
                String huodongname = content_json.getName();
                String huodongstime = content_json.getSTime();
                String huodongetime = content_json.getETime();

                vh3.getView(R.id.tv_time, TextView.class).setText(time_update);
                vh3.getView(R.id.tv_notice_name, TextView.class).setText("活动名称：" + huodongname);
                vh3.getView(R.id.tv_notice_starttime, TextView.class).setText("开始时间：" + huodongstime);
                vh3.getView(R.id.tv_notice_endtime, TextView.class).setText("结束时间：" + huodongetime);

                tv_accept = vh3.getView(R.id.tv_tongzhi_accept, TextView.class);
                int status3 = notices.get(i).getStatus();
                // Status 1 shows the joined label enabled; any other status shows the not-joined
                // label disabled.
                if (status3 == 1) {
                    tv_accept.setText("已参加");
                    tv_accept.setEnabled(true);
                } else {
                    tv_accept.setText("未参加");
                    tv_accept.setEnabled(false);
                }
                convertView = vh3.convertView;
                break;
            // Not reached, because getItemViewType returns only the three type constants.
            default:
                convertView = null;
                break;
        }
        return convertView;

    }
}
