/*
 * Shows the accumulated cycling totals (distance, calories and ride count) from a /GetBikeInfo
 * reply. A loading dialog opens first. If ACache holds a non-blank reply under the key
 * "/GetBikeInfo", that reply is parsed and shown at once. Otherwise an empty request is posted,
 * and bikeInfoCallBack shows and caches the result. setData formats the figures, and
 * closeLoadingDialog lets every callback path close the dialog without double-closing it.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.bean.BikeInfoJson;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.utils.ACache;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xutils.common.Callback;

public class BikeAccumulatedDataActivity extends Activity {
    private TextView tv_bike_accumulated_mileage;
    private TextView tv_bike_accumulated_kcal;
    private TextView tv_bike_accumulated_often;
    private RelativeLayout rl_bike_accumulated_back;
    private ACache mACache;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_bike_accumulated_data );
        StatusBarUtils.setColor( this, getResources().getColor( R.color.header_bg ) );
        mACache = ACache.get( this );
        tv_bike_accumulated_mileage = (TextView) findViewById( R.id.tv_bike_accumulated_mileage );
        tv_bike_accumulated_kcal = (TextView) findViewById( R.id.tv_bike_accumulated_kcal );
        tv_bike_accumulated_often = (TextView) findViewById( R.id.tv_bike_accumulated_often );
        rl_bike_accumulated_back = (RelativeLayout) findViewById( R.id.rl_bike_accumulated_back );

        String cacheString = mACache.getAsString( "/GetBikeInfo" );
        loadingDialog = new LoadingDialog( this, "正在加载……" );
        loadingDialog.show();
        // Null, empty and whitespace-only cache strings all count as a miss and trigger a network
        // request.
        if ( cacheString == null || cacheString.isEmpty() ||  cacheString.trim().equals( "" )) {
            Map<String, Object> map = new HashMap<>();
            XUtil.md5Post( "/GetBikeInfo", map, bikeInfoCallBack, T.getIMEI() );
        } else {
            Gson g = new Gson();
            BikeInfoJson bikeInfoJson = g.fromJson( cacheString, BikeInfoJson.class );
            if ( loadingDialog.isShow ) {
                loadingDialog.close();
            }
            setData( bikeInfoJson.getData() );
        }
        rl_bike_accumulated_back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                finish();
            }
        } );
    }

    private Callback.CommonCallback<String> bikeInfoCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess( String s ) {
            Log.i( "bikeInfoCallBack", s );
            //关闭加载中对话框
            closeLoadingDialog();
            Gson gson = new Gson();
            if ( s != null && !s.trim().equals( "" ) ) {

                BikeInfoJson bikeInfoJson = gson.fromJson( s, BikeInfoJson.class );
                if ( bikeInfoJson.getCode() == 200 ) {
                    // Only code-200 replies are cached, with a lifetime argument of 60*60*24 =
                    // 86400 (one day when counted in seconds). Openings within that time skip the
                    // request.
                    mACache.put( "/GetBikeInfo", s, 60 * 60 * 24 );
                    BikeInfoJson.DataBean data = bikeInfoJson.getData();
                    setData( data );
                } else {
                    T.toast( bikeInfoJson.getMessage() );
                }
            } else {
                T.toast( "网络连接错误" );
            }
        }

        @Override
        public void onError( Throwable throwable, boolean b ) {
            closeLoadingDialog();
            T.toast( "网络连接错误" );
        }

        @Override
        public void onCancelled( CancelledException e ) {
            closeLoadingDialog();
        }

        @Override
        public void onFinished() {
            // onFinished also runs after onSuccess or onError, so the dialog may be asked to close
            // twice; the isShow check in closeLoadingDialog makes the second call do nothing.
            closeLoadingDialog();
        }
    };

    public void setData( BikeInfoJson.DataBean data ) {
        // Locale.US fixes the decimal separator as a point, so the formatted text parses back with
        // Double.parseDouble even where the default locale uses a comma; ".#" keeps one decimal
        // place.
        DecimalFormat decimalFormat = new DecimalFormat( ".#", DecimalFormatSymbols.getInstance( Locale.US ) );
        // Example: a distance of 12,345,000 divides to 12.345, which the one-decimal format rounds
        // to "12.3" and the label shows as 12.3.
        double scaledDistance = data.getDistance() / 1000 / 1000.0;
        double distance = Double.parseDouble( decimalFormat.format( scaledDistance ) );
        tv_bike_accumulated_mileage.setText( distance + "" );
        float calorie = data.getCalorie();
        // Calories are divided by 1000 and rounded the same way, so 1234 shows as 1.2.
        double kcalValue = calorie / 1000.0;
        double kcal = Double.parseDouble( decimalFormat.format( kcalValue ) );
        tv_bike_accumulated_kcal.setText( kcal + "" );
        tv_bike_accumulated_often.setText( data.getCyclingCount() + "" );
    }

    public void closeLoadingDialog() {
        // The isShow check lets every callback call this, whether or not the dialog is still open.
        if ( loadingDialog.isShow ) {
            loadingDialog.close();
        }
    }
}
