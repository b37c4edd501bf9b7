/*
 * A parameterized Robolectric test: activities() reads the activity names from the manifest file
 * and makes one run for each, leaving out names that end in "EntryActivity". Each run builds that
 * activity with the extras produced by addCallersExtras and checks that the content view has at
 * least one child. bikeVideoKeepsItsNumericId runs once per parameter but only checks anything in
 * the MainActivity run.
 */
package com.example.insai.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.view.ViewGroup;

import com.example.insai.R;
import com.example.insai.bean.ActivityInfo;
import com.example.insai.bean.EvaList;
import com.example.insai.bean.ResultInfo;
import com.example.insai.bean.SportInfo;
import com.example.insai.db.info.SportListDBInfo;
import com.example.insai.testing.AppTestCase;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Every Activity of the manifest opens with the extras its callers pass and inflates its layout
 * (a missing layout, view or resource throws here); and the bike video keeps its numeric id.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensInflateTest extends AppTestCase {
    /**
     * The android:name exactly as the manifest writes it, in the relative ".activity.X" form,
     * because the class is later found by putting the package in front.
     */
    private final String name;

    public ScreensInflateTest(String name) {
        this.name = name;
    }

    /**
     * The name pattern labels each run with its activity name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> activities() throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // directory.
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("activity");
        List<Object[]> names = new ArrayList<Object[]>();
        for (int i = 0; i < nodes.getLength(); i++) {
            String name = ((Element) nodes.item(i)).getAttribute("android:name");
            if (!name.endsWith("EntryActivity")) { // WeChat's callbacks show no layout of their own
                names.add(new Object[]{name});
            }
        }
        return names;
    }

    @Test
    public void opensAndInflatesItsLayout() throws Exception {
        startServer();
        loggedInAs("13800000001");
        serveStepService();
        // A name written fully qualified in the manifest would get the package twice and throw
        // ClassNotFoundException.
        Class<?> type = Class.forName("com.example.insai" + name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // The simple class name selects the extras; screens not matched in addCallersExtras get a
        // bare Intent.
        addCallersExtras(type.getSimpleName(), intent);
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // A child in android.R.id.content shows that the layout was set.
        assertTrue(name + " shows nothing", content.getChildCount() > 0);
    }

    @Test
    public void bikeVideoKeepsItsNumericId() {
        // Every parameter runs this method, so it returns early everywhere except one run and the
        // check is made once.
        if (!name.equals(".activity.MainActivity")) {
            return;
        }
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Pins the generated constant, then checks that the runtime resource table maps the same
        // id back to raw/bike_video.
        assertEquals(2131099649, R.raw.bike_video);
        assertEquals("raw/bike_video", res.getResourceTypeName(2131099649) + "/" + res.getResourceEntryName(2131099649));
    }

    /**
     * Each branch gives extras with the keys and value types that screen's callers use; for
     * example, "id" is an Integer 19 for SportListActivity and the String "1" for GetCoinActivity.
     */
    private static void addCallersExtras(String screen, Intent intent) {
        // A single movement with id 55 whose video URL points at loopback; it serves as both
        // "sportInfo" and "resultInfo".
        SportInfo sport = new SportInfo(55, "01.伸展运动", 1, 3000, 8, "", "http://127.0.0.1/media/m55.mp4",
                "", "", "", 0);
        // An empty plan list for the screens that expect "sportDbInfos".
        ArrayList<SportListDBInfo> plan = new ArrayList<SportListDBInfo>();
        if (screen.equals("SportListActivity")) {
            intent.putExtra("id", Integer.valueOf(19));
            intent.putExtra("SportName", "基础版工间操(新)");
            intent.putExtra("webViewUrl", "");
            intent.putExtra("video", Integer.valueOf(0));
        } else if (Arrays.asList("TestSportActivity", "TestVideoViewActivity").contains(screen)) {
            intent.putExtra("sportInfo", sport);
            intent.putExtra("testid", 19);
            intent.putExtra("index", 0);
            intent.putParcelableArrayListExtra("sportDbInfos", plan);
        } else if (screen.equals("SportDetailActivity")) {
            intent.putExtra("resultInfo", sport);
            intent.putExtra("isFromHome", "0");
        } else if (screen.equals("StartSportActivity")) {
            intent.putParcelableArrayListExtra("sportDbInfos", plan);
        } else if (Arrays.asList("VideoViewActivity", "VideoBikeActivity").contains(screen)) {
            intent.putExtra("sportId", 16);
        } else if (screen.equals("SignDateActivity")) {
            intent.putExtra("innum", Integer.valueOf(3));
        } else if (screen.equals("BikeSportActivity")) {
            // A remote device with a fixed address taken from the default Bluetooth adapter under
            // Robolectric.
            intent.putExtra("Devices", BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        } else if (screen.equals("PersonManagementActivity")) {
            // The smallest club answer: code 200, an empty profile and no members.
            intent.putExtra("jsondata", "{\"Code\":200,\"data\":{\"clubprofile\":\"\",\"result\":[]}}");
            intent.putExtra("ClubID", "42");
        } else if (screen.equals("WebActivity")) {
            // Gson builds each bean with only its url field set.
            intent.putExtra("resultInfo", new Gson().fromJson("{\"url\":\"http://127.0.0.1/a.html\"}", ResultInfo.class));
        } else if (screen.equals("EvaWebActivity")) {
            intent.putExtra("evaList", new Gson().fromJson("{\"url\":\"http://127.0.0.1/e.html?uid=\"}", EvaList.class));
        } else if (screen.equals("MyStateActivity")) {
            intent.putExtra("activityInfo", new Gson().fromJson("{\"day\":3,\"num\":5,\"hcoin\":15}", ActivityInfo.class));
        } else if (Arrays.asList("InfoActivity", "RankingActivity").contains(screen)) {
            intent.putExtra("activityAid", 1);
            intent.putExtra("orgid", 0);
        } else if (screen.equals("MovementDetailsActivity")) {
            intent.putExtra("position", 0);
            intent.putExtra("name", "基础版工间操(新)");
            intent.putExtra("time", "2026-12-16");
            intent.putExtra("perfect", "80");
            intent.putExtra("integral", "32");
            intent.putExtra("score", "80");
            intent.putStringArrayListExtra("namestr", new ArrayList<String>(Arrays.asList("伸展运动")));
        } else if (screen.equals("GetCoinActivity")) {
            intent.putExtra("hCoin", "20");
            intent.putExtra("id", "1");
        } else if (screen.equals("PayEventActivity")) {
            intent.putExtra("payinfo", "");
            intent.putExtra("id", 4);
        } else if (screen.equals("JionErrActivity")) {
            intent.putExtra("message", "活动已结束");
        } else if (screen.equals("ExpActivity")) {
            intent.putExtra("exp", 120);
        } else if (Arrays.asList("ShareScoreActivity", "ShareRandomCoinActivity", "ShareCoinActivity").contains(screen)) {
            intent.putExtra("hCoin", "5");
            intent.putExtra("CALORIES", 30);
            intent.putExtra("mileage", 1.5);
        } else if (screen.equals("PerfactCoinActivity")) {
            intent.putExtra("perfectscore", 80);
        } else if (screen.equals("SportExplainWebActivity")) {
            intent.putExtra("webViewUrl", "http://127.0.0.1/explain.html");
        }
    }
}
