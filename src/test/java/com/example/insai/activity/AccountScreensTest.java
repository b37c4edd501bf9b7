/*
 * Drives the account screens under Robolectric against the stub server from AppTestCase. The tests
 * assert on what the screens show (texts, toasts, clickability, finishing) and on the side
 * effects: records in the backend state and keys in the config SharedPreferences, read through
 * SPUtil. Each test starts its server first, and a logged-in user comes from loggedInAs. The
 * address test also runs a second StubServer and stops it in finally, including when an assertion
 * fails.
 */
package com.example.insai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.insai.R;
import com.example.insai.testing.AppTestCase;
import com.example.insai.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.server.Backend;
import stub.server.StubServer;

/**
 * Login and register from the Me tab, the server address set in CheckUrlActivity,
 * binding a phone from Settings, and the first-run tutorial; against the stub server.
 */
public class AccountScreensTest extends AppTestCase {
    /**
     * The Robolectric application, used as the Context for every SPUtil read below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers through the Register link, then logs in with the same phone and password, checking
     * the backend record and each key that login stores.
     */
    @Test
    public void newUserRegistersAndLogsInThenMeTabShowsLoggedIn() throws Exception {
        startServer();
        ActivityController<MainActivity> main = startMain();
        Button bt_login = meTab(main.get());
        // The spaced-out label is the logged-out state of the Me tab.
        assertEquals("登    录", bt_login.getText().toString());

        bt_login.performClick();
        final LoginActivity register = open(LoginActivity.class);
        type(register, R.id.et_login_phone, "13900000077");
        type(register, R.id.et_login_psw, "abc123");
        register.findViewById(R.id.tv_login_register).performClick();
        waitFinishing("register", register);
        // The backend now holds the user, and its numeric id is stored as text under userId.
        Backend.User user = server.state().user("13900000077");
        assertNotNull(user);
        assertEquals(String.valueOf(user.id), SPUtil.getString(app, "userId"));
        // The token from registration is kept so the login below can be shown to replace it.
        String firstToken = SPUtil.getString(app, "token");
        assertFalse(firstToken.isEmpty());

        // The same phone and password log in through /login.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, "13900000077");
        type(login, R.id.et_login_psw, "abc123");
        login.findViewById(R.id.bt_login_sure).performClick();
        waitFinishing("login", login);
        // A different token proves /login wrote a fresh one rather than keeping the old one.
        assertNotEquals(firstToken, SPUtil.getString(app, "token"));
        assertEquals("13900000077", SPUtil.getString(app, "userPhone"));
        assertEquals("abc123", SPUtil.getString(app, "userPsw"));
        assertEquals(user.name, SPUtil.getString(app, "userName"));
        assertEquals(user.registertime, SPUtil.getString(app, "registertime"));
        // tokenOut is read by MainActivity.checkToken in the form yyyy-MM-dd?HH:mm:ss
        assertTrue(SPUtil.getString(app, "tokenOut").matches("\\d{4}-\\d\\d-\\d\\d.\\d\\d:\\d\\d:\\d\\d.*"));
        // A user without a club is stored as ClubID "0", not "".
        assertEquals("0", SPUtil.getString(app, "ClubID"));
        // A successful login starts MainActivity.
        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        // After a pause and resume of MainActivity, the same button shows the logout label.
        main.pause().resume();
        assertEquals("退出登录", bt_login.getText().toString());
    }

    /**
     * Both blank-field checks toast at once, phone before password; a wrong password gets the
     * server's error, and the screen stays.
     */
    @Test
    public void emptyFieldsAndWrongPasswordAreRefusedAndNothingIsStored() throws Exception {
        startServer();
        meTab(startMain().get()).performClick();
        final LoginActivity login = open(LoginActivity.class);

        type(login, R.id.et_login_phone, "");
        type(login, R.id.et_login_psw, "123456");
        login.findViewById(R.id.bt_login_sure).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_phone, "13800000001");
        type(login, R.id.et_login_psw, "");
        login.findViewById(R.id.bt_login_sure).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // No WeChat on this phone: the screen says so and stays.
        login.findViewById(R.id.tv_login_wx).performClick();
        assertEquals("您还未安装微信客户端，请用手机号登录", ShadowToast.getTextOfLatestToast());

        // The phone is still 13800000001 from the earlier step, so only the password is wrong
        // here.
        type(login, R.id.et_login_psw, "wrong-password");
        login.findViewById(R.id.bt_login_sure).performClick();
        // The server's answer arrives asynchronously, so the test waits for the toast.
        waitForToast("手机号或密码错误");
        assertFalse(login.isFinishing());
        // SPUtil.getString gives "" for an absent key, so each equality shows that nothing was
        // written.
        for (String key : new String[]{"token", "tokenOut", "userId", "userPhone", "userPsw", "ClubID"}) {
            assertEquals(key, "", SPUtil.getString(app, key));
        }
    }

    /**
     * Points the app at a second server through CheckUrlActivity and checks that registration
     * lands there, then that an empty address clears ChangeUrl.
     */
    @Test
    public void requestsGoToTheAddressSetInCheckUrl() throws Exception {
        startServer();
        // Port 0 lets the system choose a free port for the second server.
        StubServer other = StubServer.start(0);
        try {
            Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            // Ten quick taps on the icon open the address screen.
            for (int i = 0; i < 10; i++) {
                about.findViewById(R.id.iv_icon).performClick();
            }
            CheckUrlActivity check = open(CheckUrlActivity.class);
            EditText et = (EditText) check.findViewById(R.id.et_checkurl);
            // The field starts with the address of the server currently in use.
            assertEquals(server.baseUrl(), et.getText().toString());
            // Entered with a trailing slash; registration below still reaches that server.
            et.setText(other.baseUrl() + "/");
            check.findViewById(R.id.bt_checkurl_sure).performClick();
            assertTrue(check.isFinishing());

            final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(login, R.id.et_login_phone, "13900000088");
            type(login, R.id.et_login_psw, "abc123");
            login.findViewById(R.id.tv_login_register).performClick();
            waitFinishing("register", login);
            // The user exists only on the newly set server and not on the first one.
            assertNotNull(other.state().user("13900000088"));
            assertNull(server.state().user("13900000088"));

            // Empty: back to the built-in address.
            check = Robolectric.buildActivity(CheckUrlActivity.class).setup().get();
            ((EditText) check.findViewById(R.id.et_checkurl)).setText("");
            check.findViewById(R.id.bt_checkurl_sure).performClick();
            // Clearing the field removes the saved address, which reads back as "".
            assertEquals("", SPUtil.getString(app, "ChangeUrl"));
        } finally {
            other.stop();
        }
    }

    /**
     * Binds a new phone for a logged-in user, checking the code countdown, the refusal of a wrong
     * code, the backend update and the phone shown afterwards in Settings.
     */
    @Test
    public void phoneIsBoundThroughSettingsAndShown() throws Exception {
        startServer();
        Backend.User user = loggedInAs("13800000005");
        MainActivity main = startMain().get();
        meTab(main);
        main.findViewById(R.id.rl_setting).performClick();
        SettingActivity setting = open(SettingActivity.class);
        assertEquals("13800000005", text(setting, R.id.tv_setting_phone));

        setting.findViewById(R.id.rl_setting_bindphone).performClick();
        final BindPhoneActivity bind = open(BindPhoneActivity.class);
        // Nothing in the app asks for READ_PHONE_STATE at run time, so the phone refuses it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // Requests from here on still get a device id: T.getIMEI catches a refused
        // TelephonyManager read and falls back to ANDROID_ID or the saved UUID.
        type(bind, R.id.et_bindphoneNum, "13900000123");
        bind.findViewById(R.id.tv_bindyanzhengma).performClick();
        // Once the code is sent, the button counts down 60 s before a code can be asked again.
        final Button again = (Button) bind.findViewById(R.id.tv_bindyanzhengma);
        // The label format is TimerCount's tick text, so a match means the countdown has started.
        waitFor("the code sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.getText().toString().matches("\\d+秒后重发");
            }
        });
        // The stub backend records the code it sent for that phone.
        assertTrue(server.state().sms.containsKey("13900000123"));
        assertFalse(again.isClickable());
        // Idling past the 60-second countdown lets TimerCount.onFinish restore the label and
        // clicks.
        idleFor(61);
        assertEquals("重新获取", again.getText().toString());
        assertTrue(again.isClickable());

        String code = server.state().sms.get("13900000123");
        type(bind, R.id.et_bindpsw, "newpass1");
        // Changing only the first digit (0 becomes 1, any other digit becomes 0) makes a code that
        // always differs: "4821" becomes "0821".
        type(bind, R.id.et_bindyzm, (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
        bind.findViewById(R.id.rl_bindregister).performClick();
        // Checked right after the click, with no wait, and the screen stays open.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
        type(bind, R.id.et_bindyzm, code);
        bind.findViewById(R.id.rl_bindregister).performClick();
        waitFinishing("the binding", bind);

        // The backend user object itself carries the new phone and password.
        assertEquals("13900000123", user.phone);
        assertEquals("newpass1", user.pwd);
        // The club row logs in again with what is kept.
        assertEquals("newpass1", SPUtil.getString(app, "userPsw"));
        // Settings, opened again, shows the newly bound phone.
        SettingActivity back = open(SettingActivity.class);
        assertEquals("13900000123", text(back, R.id.tv_setting_phone));
    }

    /**
     * The first start of MainActivity opens the three-page tutorial, whose start button appears
     * only on the last page. A second start opens no tutorial.
     */
    @Test
    public void tutorialOpensOnFirstRunOnly() throws Exception {
        startServer();
        startMain();
        TeacheOneActivity teach = open(TeacheOneActivity.class);
        ViewPager pager = (ViewPager) teach.findViewById(R.id.vp_teach);
        assertEquals(3, pager.getAdapter().getCount());
        View start = teach.findViewById(R.id.bt_teach_start);
        // Hidden on the first page and shown once the pager reaches index 2, the last of the
        // three.
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(teach.isFinishing());

        startMain();
        Intent next;
        // Drains every activity start recorded so far, and none of them may be the tutorial.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertNotEquals(TeacheOneActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    /** Opens the Me tab; gives its login button. */
    private static Button meTab(MainActivity main) {
        // Tab index 2 is the Me tab, which holds the login button.
        tab(main, 2);
        return (Button) main.findViewById(R.id.bt_login);
    }
}
