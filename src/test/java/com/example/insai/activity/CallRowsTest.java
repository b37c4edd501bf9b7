/*
 * Checks that two hotline rows start a dialing intent: the About screen's phone row, and the phone
 * row on the FAQ's other-questions page. The test reaches that page by following the started
 * intents from About to FaqActivity to FaqOtherActivity. Each screen is built from the intent its
 * predecessor started, so the navigation is exercised as well. Both rows must fire ACTION_CALL
 * with the same tel URI.
 */
package com.example.insai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.example.insai.R;
import com.example.insai.activity.faqchild.FaqOtherActivity;
import com.example.insai.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The hotline rows of About (from the Me tab) and of the FAQ's "other questions" page dial. */
public class CallRowsTest extends AppTestCase {

    /**
     * Takes the oldest start the activity recorded that has not yet been read, so each call
     * consumes one start.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void aboutAndFaqHotlinesDial() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).setup().get();
        about.findViewById(R.id.tv_telphone).performClick();
        Intent call = next(about);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:4000000000"), call.getData());

        about.findViewById(R.id.rl_problem).performClick();
        // Built from the intent the problem row actually started, so a wrong target fails here
        // instead of being bypassed.
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, next(about)).setup().get();
        faq.findViewById(R.id.rl_faq_other).performClick();
        Intent other = next(faq);
        assertEquals(FaqOtherActivity.class.getName(), other.getComponent().getClassName());
        FaqOtherActivity faqOther = Robolectric.buildActivity(FaqOtherActivity.class, other).setup().get();
        faqOther.findViewById(R.id.tv_faq_other_tel).performClick();
        call = next(faqOther);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:4000000000"), call.getData());
    }
}
