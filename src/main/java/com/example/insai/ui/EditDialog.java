/*
 * Bottom-anchored dialog that lists strings in a grid and writes the chosen cell's text into a
 * caller's TextView. Call getString first, because it stores the array and attaches the adapter.
 * Then call one of the showItem methods to register the click handling. The simple variant closes
 * the dialog at once. The other variant sends a join-club request with the chosen text, and
 * MyCallBack closes the dialog and refreshes the admin user list.
 */
package com.example.insai.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.activity.ClubAdminActivity;
import com.example.insai.bean.ClubProfileJson;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * pop 弹窗
 */

public class EditDialog extends Dialog {

    protected EditDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public EditDialog(Context context) {
        super(context, R.style.EditDialog);
        View dialogView = View.inflate(context, R.layout.dialog_edit, null);
        this.gv_dialog = (GridView) dialogView.findViewById(R.id.gv_dialog);
        this.setContentView(dialogView);
        // The window is placed at the bottom, wrapping its content height, and a touch outside
        // closes it.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        this.setCanceledOnTouchOutside(true);
    }
    private Context context;
    private GridView gv_dialog;
    private HashMap<Integer, View> viewMap;
    private String[] string;

    public void getString(String[] string) {
        this.string = string;
        gv_dialog.setAdapter(Myadapter);
    }

    /**
     * Reads the string field on every call, so a later getString call with a new array is
     * reflected once the adapter is set again.
     */
    private BaseAdapter Myadapter = new BaseAdapter() {
        @Override
        public String getItem(int position) {
            return string[position];
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; click handling uses the position, not the id.
            return 0;
        }

        @Override
        public int getCount() {
            // Returns the array length; an empty array gives an empty grid.
            return string.length == 0 ? 0 : string.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String s = string[position];
            // Rows are inflated only when the grid has no view to recycle; the new holder attaches
            // itself as the view's tag, so the getTag cast below works for both new and recycled
            // rows.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.dialog_edit_item, null);
                new ViewHolder(convertView);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.tv_dialog_edit.setText(string[position]);
            return convertView;
        }
    };

    /**
     * Caches the row's TextView so recycled rows skip another view lookup.
     */
    private static class ViewHolder {
        private TextView tv_dialog_edit;

        public ViewHolder(View view) {
            tv_dialog_edit = (TextView) view.findViewById(R.id.tv_dialog_edit);
            view.setTag(this);
        }
    }

    public void showItem(final TextView outtextView) {
        gv_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("position", position + "");
                String result;
                // getChildAt indexes only the visible children, so the adapter position is shifted
                // by the first visible position; for example, position 7 with first visible 4
                // reads child 3. The cast requires the root of the item layout to be a TextView.
                TextView text = (TextView) gv_dialog.getChildAt(position - gv_dialog.getFirstVisiblePosition());
                result = text.getText().toString();
                Log.i("position", result);
                outtextView.setText(result);
                EditDialog.this.dismiss();
            }
        });
    }

    /**
     * Same selection as above, then posts a join request with the chosen text as department; the
     * dialog is closed only from MyCallBack.onSuccess and onError.
     */
    public void showItem(final TextView outtextView, Context context) {
        gv_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("position", position + "");
                String result;
                TextView text = (TextView) gv_dialog.getChildAt(position - gv_dialog.getFirstVisiblePosition());
                result = text.getText().toString();
                Log.i("position", result);
                outtextView.setText(result);
                Map<String, Object> map = new HashMap<>();
                // Club id and company name come from values saved earlier in SPUtil under these
                // keys; the department is the chosen text.
                map.put("code", SPUtil.getString(x.app(),"ClubID"));
                map.put("company", SPUtil.getString(x.app(), "CompanyAdminName"));
                map.put("department", result);
                // The passed context goes to MyCallBack, which later casts it to
                // ClubAdminActivity, so this variant needs that activity as its context.
                XUtil.md5Post("/JoinClub", map, new MyCallBack(context), T.getIMEI());

            }
        });
    }

    /**
     * Handles the join-club response for the second showItem variant.
     */
    public class MyCallBack implements Callback.CommonCallback<String> {
        private Context context;
        public MyCallBack(Context context) {
            this.context = context;
        }

        @Override
        public void onSuccess(String result) {
            Log.i("sendData", result);
            Gson aGson = new Gson();
            // The response must parse as ClubProfileJson; any code other than 200 closes the
            // dialog and shows the server's message without refreshing.
            ClubProfileJson reviewJson = aGson.fromJson(result, ClubProfileJson.class);
            if (reviewJson.getCode() != 200) {
                EditDialog.this.dismiss();
                T.toast(reviewJson.getMessage());
                return;
            }
            ((ClubAdminActivity)context).getUserList();
            EditDialog.this.dismiss();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            EditDialog.this.dismiss();
            // Any request error closes the dialog and shows a fixed network-loss message.
            T.toast("似乎已断开与互联网的连接");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Like MyCallBack but without the refresh; it also closes the dialog on cancel.
     */
    private Callback.CommonCallback<String> mCallBack = new Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            Log.i("sendData", result);
            Gson aGson = new Gson();
            ClubProfileJson reviewJson = aGson.fromJson(result, ClubProfileJson.class);
            if (reviewJson.getCode() != 200) {
                EditDialog.this.dismiss();
                T.toast(reviewJson.getMessage());
                return;
            }
            EditDialog.this.dismiss();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // 可根据返回的错误类型做不同的处理
            EditDialog.this.dismiss();
            T.toast("似乎已断开与互联网的连接");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            EditDialog.this.dismiss();
        }

        @Override
        public void onFinished() {

        }
    };
}
