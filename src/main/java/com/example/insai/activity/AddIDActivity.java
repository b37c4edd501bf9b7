/*
 * Lets the user join a club by typing its numeric ID and reports the outcome to the caller through
 * result codes. An empty entry, or the ID already stored under "ClubID", returns result 3 at once.
 * Any other ID is posted to /JoinClub, and selectCallBack handles the reply. On code 200 the new
 * ID and club name replace the stored values, the club cache is cleared and result 5 carries the
 * ID back. The cancel label, back press and back key all return 3.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.bean.ClubProfileJson;
import com.example.insai.bean.SendIDJson;
import com.example.insai.bean.SendIdInfo;
import com.example.insai.utils.CleanCache;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class AddIDActivity extends Activity {

    private EditText et_id;
    private TextView sure;
    private TextView end;
    /**
     * aid is overwritten on each confirm tap and read again by selectCallBack when the reply
     * arrives, so the callback stores and returns the most recently typed ID.
     */
    private String aid, token;
    private TextView tv_id_telphone;
    private String CompanyName;
    private String ClubID;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_add_id );

        et_id = (EditText) findViewById( R.id.et_id );
        sure = (TextView) findViewById( R.id.tv_id_sure );
        end = (TextView) findViewById( R.id.tv_id_end );
        tv_id_telphone = (TextView) findViewById( R.id.tv_id_telphone );
        token = SPUtil.getString( x.app(), "token" );
        CompanyName = SPUtil.getString( this, "CompanyAdminName" );

        ClubID = SPUtil.getString( x.app(), "ClubID" );

        sure.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                aid = et_id.getText().toString();
                // The button stays disabled for 2000 ms so quick repeated taps don't send several
                // join requests. The Handler is created on the UI thread, so the re-enable also
                // runs there.
                sure.setEnabled( false );
                new Handler().postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        sure.setEnabled( true );
                    }
                }, 2000 );
                if ( aid.trim().equals( "" ) ) {
                    T.toast( "请输入正确的俱乐部ID" );
                    Intent intent = new Intent();
                    setResult( 3, intent );
                    finish();
                } else {
                    // Both IDs are compared as integers, so an entry of "007" matches a stored "7"
                    // and is treated as already joined.
                    int intaid = Integer.parseInt( aid );
                    int intclubID = Integer.parseInt( ClubID );
                    if ( intaid == intclubID ) {
                        T.toast( "您已加入" + CompanyName );
                        Intent intent = new Intent();
                        intent.putExtra( "aid", "" );
                        intent.putExtra( "cname", "" );
                        setResult( 3, intent );
                        finish();
                    } else {
                        // The request carries the typed code with empty company and department
                        // fields, and XUtil.md5Post also receives the device IMEI from T.getIMEI.
                        Map<String, Object> map = new HashMap<>();
                        map.put( "code", aid );
                        map.put( "company", "" );
                        map.put( "department", "" );
                        XUtil.md5Post( "/JoinClub", map, selectCallBack, T.getIMEI() );
                    }
                }

            }
        } );
        end.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent intent = new Intent();
                setResult( 3, intent );
                finish();
            }
        } );
        tv_id_telphone.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                //打电话
                String Telphone = tv_id_telphone.getText().toString();
                Uri uri = Uri.parse( "tel:" + Telphone );
                //创建意图 intent
                Intent intent = new Intent();
                intent.setAction( Intent.ACTION_CALL );
                intent.setData( uri );
                startActivity( intent );
            }
        } );
    }

    /**
     * Parses a SendIDJson reply. On code 200 it returns result 3 with the typed ID and the reply's
     * cname as extras. On any other code it shows the reply's message and re-enables the confirm
     * button.
     */
    private Callback.CommonCallback<String> mCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess( String result ) {
            Log.i( "sendData", result );
            Gson aGson = new Gson();
            SendIDJson json = aGson.fromJson( result, SendIDJson.class );
            if ( json.getCode() == 200 ) {
                Log.i( "sendData", json.getData().toString() );
                String cname = json.getData().getCname();
                Log.i( "sendData", cname );

                List<SendIdInfo> pnames = json.getData().getResult();
                if ( pnames == null || pnames.size() == 0 ) {
                    T.toast( "您输入的ID无效，请重新输入" );
                }
                Log.i( "sendData", pnames.toString() );
                Intent intent = new Intent();
                intent.putExtra( "aid", aid );
                intent.putExtra( "cname", cname );
                setResult( 3, intent );
                finish();
            } else {
                T.toast( json.getMessage() );
                sure.setEnabled( true );
            }
        }

        @Override
        public void onError( Throwable throwable, boolean b ) {
            T.toast( "网络请求错误" );
        }

        @Override
        public void onCancelled( CancelledException e ) {
        }

        @Override
        public void onFinished() {
        }
    };


    /**
     * Handles the /JoinClub reply parsed as ClubProfileJson, and code 200 is the only path that
     * returns result 5. Code 1015 shows the invalid-ID message and leaves the screen open for
     * another try. Any other code shows the server's message.
     */
    private Callback.CommonCallback<String> selectCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess( String result ) {
            Log.i( "sendData", result );
            Gson aGson = new Gson();
            ClubProfileJson json = aGson.fromJson( result, ClubProfileJson.class );
            int code = json.getCode();
            if ( code == 200 ) {
                // The new ID is stored under "ClubID" before the cache is cleared. The club name
                // from the reply becomes the CompanyAdminName that the already-joined message
                // shows on a later visit.
                SPUtil.put( AddIDActivity.this, "ClubID", aid );

                Intent intent = new Intent();
                intent.putExtra( "ClubID", aid );
                SPUtil.put( x.app(), "ClubID", aid );
                CleanCache.CleanAddClubIdCache();
                SPUtil.put( x.app(), "CompanyAdminName", json.getData().getName() );
                setResult( 5, intent );
                finish();

            } else if ( code == 1015 ) {
                T.toast( "请输入正确的俱乐部ID" );
            } else {
                T.toast( json.getMessage() );
            }
        }

        @Override
        public void onError( Throwable throwable, boolean b ) {
            // Network failures only show a message: the screen stays open, and the button turns
            // itself back on when the 2000 ms delay ends.
            T.toast( "似乎已断开与互联网的连接" );
        }

        @Override
        public void onCancelled( CancelledException e ) {
            T.toast( "数据提交失败" );
        }

        @Override
        public void onFinished() {
        }
    };


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Returns the same bare result 3 as the cancel label, with no extras.
        Intent intent = new Intent();
        setResult( 3, intent );
        finish();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // The back key finishes with result 3 here as well; every key code, back included, then
        // falls through to the false return.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent intent = new Intent();
            setResult( 3, intent );
            finish();
        }
        return false;
    }
}
