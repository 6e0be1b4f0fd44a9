package com.vellatro.calculatorlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.vellatro.mcalculatorPro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts MyActivity from the real manifest and resources, and clicks its real keys.
 */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
    private static final int[] KEYS = {R.id.mCBtn, R.id.mRBtn, R.id.mMinuesBtn, R.id.mPlusBtn,
            R.id.historyBtn, R.id.perLeftBtn, R.id.perRightBtn, R.id.percentageBtn, R.id.deleteBtn,
            R.id.clearBtn, R.id.zeroBtn, R.id.oneBtn, R.id.twoBtn, R.id.threeBtn, R.id.fourBtn,
            R.id.fiveBtn, R.id.sixBtn, R.id.sevenBtn, R.id.eightBtn, R.id.nineBtn, R.id.plusBtn,
            R.id.minusBtn, R.id.multiplayBtn, R.id.divideBtn, R.id.taxPlusBtn, R.id.taxMinusBtn,
            R.id.tipPlusBtn, R.id.dotBtn, R.id.equalBtn};

    private MyActivity activity;
    private EditText tape;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        tape = (EditText) activity.findViewById(R.id.edit_message);
    }

    private void press(int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    private String tape() {
        return tape.getText().toString();
    }

    private SharedPreferences.Editor settings() {
        return PreferenceManager.getDefaultSharedPreferences(activity).edit();
    }

    @Test
    public void startsWithTapeFontKeysAndMenu() {
        assertEquals(Typeface.createFromAsset(activity.getAssets(), "fonts/Inconsolata-Bold.ttf"), tape.getTypeface());
        assertNotNull(activity.findViewById(R.id.edit_message2));
        for (int key : KEYS) {
            assertTrue(activity.findViewById(key) instanceof Button);
        }
        assertNotNull(activity.getActionBar());
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_settings));
        assertNotNull(menu.findItem(R.id.About));
    }
}
