package com.example.insai.sport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.example.insai.R;
import com.example.insai.XutilsApplication;
import com.example.insai.db.info.SportListDBInfo;
import com.example.insai.activity.SportListActivity;
import com.example.insai.testing.AppTestCase;
import com.example.insai.ui.AnimDownloadProgressButton;

import org.robolectric.Robolectric;
import org.xutils.x;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/** Steps the sport tests share: a plan's movement list opened as ProgrammeActivity opens it. */
final class SportKit {
    private SportKit() {
    }

    /** The folder the app keeps the movement videos in. */
    static File video(String name) {
        return new File(Environment.getExternalStorageDirectory(), "game9666/" + name);
    }

    /** A file of the stub server's media folder. */
    static File media(String name) {
        return new File("stubs/server/media/" + name);
    }

    /** A video in place as a finished download leaves it. */
    static void downloaded(String name) throws java.io.IOException {
        video("").mkdirs();
        java.nio.file.Files.copy(media(name).toPath(), video(name).toPath());
    }

    /** SportListActivity with the extras ProgrammeActivity passes for a plan of the stub server. */
    static SportListActivity openPlan(int id, String label, int video) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SportListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("SportName", label);
        intent.putExtra("webViewUrl", "");
        intent.putExtra("video", video);
        final SportListActivity list = Robolectric.buildActivity(SportListActivity.class, intent).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_sportlist);
        AppTestCase.waitFor("the plan's movements", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() > 1 && AppTestCase.text(list, R.id.bt_add_plan).length() > 0
                        && list.findViewById(R.id.bt_add_plan).isEnabled();
            }
        });
        return list;
    }

    /** The rows of the current plan in the app's database (SportListDBInfo). */
    static java.util.List<SportListDBInfo> currentPlan() throws Exception {
        java.util.List<SportListDBInfo> rows = ((XutilsApplication) x.app()).getDbManager().findAll(SportListDBInfo.class);
        return rows == null ? new java.util.ArrayList<SportListDBInfo>() : rows;
    }

    /** Row i of the movement list as it is on screen. */
    static View row(SportListActivity list, int i) {
        ListView rows = (ListView) list.findViewById(R.id.lv_sportlist);
        shadowOf(rows).populateItems();
        return rows.getChildAt(i - rows.getFirstVisiblePosition());
    }

    static AnimDownloadProgressButton rowButton(SportListActivity list, int i) {
        return (AnimDownloadProgressButton) row(list, i).findViewById(R.id.bt_download);
    }

    /** "全部下载", then waits until the footer offers the next step. */
    static void downloadAll(final SportListActivity list) throws Exception {
        list.findViewById(R.id.bt_add_plan).performClick();
        AppTestCase.waitFor("every video", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewById(R.id.bt_add_plan).isEnabled();
            }
        });
    }
}
