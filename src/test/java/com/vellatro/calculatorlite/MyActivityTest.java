/*
 * Robolectric tests that build MyActivity from its real resources, click its keys and check the
 * text they write to the tape EditText. Each test gets a fresh activity from the @Before method.
 * Tests that depend on settings write them to the default SharedPreferences before pressing a key.
 * Menu items are clicked through the activity's shadow, and the dialog, preference and vibrator
 * effects are read back through shadows.
 */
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
    /**
     * Each key id that startsWithTapeFontKeysAndMenu requires to resolve to a Button.
     */
    private static final int[] KEYS = {R.id.mCBtn, R.id.mRBtn, R.id.mMinuesBtn, R.id.mPlusBtn,
            R.id.historyBtn, R.id.perLeftBtn, R.id.perRightBtn, R.id.percentageBtn, R.id.deleteBtn,
            R.id.clearBtn, R.id.zeroBtn, R.id.oneBtn, R.id.twoBtn, R.id.threeBtn, R.id.fourBtn,
            R.id.fiveBtn, R.id.sixBtn, R.id.sevenBtn, R.id.eightBtn, R.id.nineBtn, R.id.plusBtn,
            R.id.minusBtn, R.id.multiplayBtn, R.id.divideBtn, R.id.taxPlusBtn, R.id.taxMinusBtn,
            R.id.tipPlusBtn, R.id.dotBtn, R.id.equalBtn};

    private MyActivity activity;
    private EditText tape;

    /**
     * Runs before every test, so tape state and memory never carry over between tests.
     */
    @Before
    public void start() {
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        tape = activity.findViewById(R.id.edit_message);
    }

    /**
     * performClick runs each key's real click listener, in the given order.
     */
    private void press(int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    private String tape() {
        return tape.getText().toString();
    }

    /**
     * Callers commit the edit before pressing a key, so the activity reads the new value on that
     * press.
     */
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
        // onCreateOptionsMenu is called directly on a RoboMenu, so the inflated items can be
        // looked up without a rendered action bar.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_settings));
        assertNotNull(menu.findItem(R.id.About));
    }

    @Test
    public void digitsAndOneDotPerOperand() {
        press(R.id.oneBtn, R.id.dotBtn, R.id.fiveBtn, R.id.dotBtn, R.id.twoBtn, R.id.plusBtn, R.id.dotBtn, R.id.fiveBtn);
        assertEquals("1.52+.5", tape());
    }

    @Test
    public void operatorsReplaceATrailingOneAndContinueFromAResult() {
        // A second operator replaces the trailing one, giving "1-". After "=1", pressing "*"
        // starts the next line from the result, giving "1*4".
        press(R.id.oneBtn, R.id.plusBtn, R.id.minusBtn);
        assertEquals("1-", tape());
        press(R.id.clearBtn, R.id.minusBtn, R.id.twoBtn, R.id.plusBtn, R.id.threeBtn, R.id.equalBtn,
                R.id.multiplayBtn, R.id.fourBtn, R.id.equalBtn);
        assertEquals("-2+3\n=1\n1*4\n=4\n", tape());
    }

    @Test
    public void parenthesesMultiplyAndMismatchIsWritten() {
        // "2(3)" gives 6, so a number before a parenthesis multiplies. "(2" writes the parser's
        // error message as the result line.
        press(R.id.twoBtn, R.id.perLeftBtn, R.id.threeBtn, R.id.perRightBtn, R.id.equalBtn);
        assertEquals("2(3)\n=6\n", tape());
        press(R.id.clearBtn, R.id.perLeftBtn, R.id.twoBtn, R.id.equalBtn);
        assertEquals("(2\n=Mismatched parentheses\n", tape());
    }

    @Test
    public void percentIsOfTheLeftOperand() {
        // Percent is taken of the operand before it: 50+10% adds 5, and in "50+10%+40+5%" the 5%
        // is of 40, so 50+5+40+2 = 97. Likewise 2.5+10% is 2.5+0.25 = 2.75.
        press(R.id.fiveBtn, R.id.zeroBtn, R.id.plusBtn, R.id.oneBtn, R.id.zeroBtn, R.id.percentageBtn, R.id.equalBtn);
        assertEquals("50+10%\n=55\n", tape());
        for (String[] sum : new String[][] {{"10%", "0.1"}, {"10%+5", "5.1"}, {"2.5+10%", "2.75"},
                {"50+10%+40+5%", "97"}}) {
            tape.setText(sum[0]);
            // Keys act at the cursor, so it is moved to the end after setText.
            tape.setSelection(tape.length());
            press(R.id.equalBtn);
            assertEquals(sum[0] + "\n=" + sum[1] + "\n", tape());
        }
    }

    @Test
    public void keysAtTheStartOfTheTapeDoNotCrash() {
        // With the cursor at 0, operator and percent keys must leave the tape unchanged. A digit
        // at cursor 1 is inserted after the "=", giving "=10\n5".
        tape.setText("=0\n5");
        for (int key : new int[] {R.id.plusBtn, R.id.minusBtn, R.id.multiplayBtn, R.id.divideBtn, R.id.percentageBtn}) {
            tape.setSelection(0);
            press(key);
            assertEquals("=0\n5", tape());
        }
        tape.setSelection(1);
        press(R.id.oneBtn);
        assertEquals("=10\n5", tape());
    }

    @Test
    public void equalsWritesGroupedResultAndSavesHistory() {
        press(R.id.oneBtn, R.id.plusBtn, R.id.twoBtn, R.id.equalBtn);
        assertEquals("1+2\n=3\n", tape());
        // The history is stored under this preferences file and key, with a leading "=" before the
        // expression.
        assertEquals("=1+2\n=3\n", activity.getSharedPreferences("FileName_11_10_15", Context.MODE_PRIVATE)
                .getString("editTextHistory", null));
        press(R.id.nineBtn, R.id.nineBtn, R.id.nineBtn, R.id.plusBtn, R.id.threeBtn, R.id.fiveBtn, R.id.fourBtn,
                R.id.dotBtn, R.id.fiveBtn, R.id.equalBtn);
        // The result is grouped with commas: 999+354.5 is shown as 1,353.5.
        assertTrue(tape().endsWith("999+354.5\n=1,353.5\n"));
    }

    @Test
    public void previewShowsTheResultOfAnExpressionOnly() {
        EditText preview = activity.findViewById(R.id.edit_message2);
        press(R.id.oneBtn);
        // The preview stays empty for a lone number and shows "Result: 3" once the tape holds
        // "1+2".
        assertEquals("", preview.getText().toString());
        press(R.id.plusBtn, R.id.twoBtn);
        assertEquals("Result: 3", preview.getText().toString());
    }

    @Test
    public void deleteRemovesBeforeCursorAndClearEmpties() {
        press(R.id.oneBtn, R.id.twoBtn, R.id.deleteBtn);
        assertEquals("1", tape());
        press(R.id.clearBtn);
        assertEquals("", tape());
    }

    @Test
    public void taxKeysAddAndSubtractTheRate() {
        press(R.id.oneBtn, R.id.zeroBtn, R.id.zeroBtn, R.id.taxPlusBtn);
        // With the default 6%, the tax key writes the expression line "100+6" with its label, then
        // the result 106.
        assertEquals("100\n=100+6(+Tax:6%)\n=106\n", tape());
        press(R.id.clearBtn, R.id.oneBtn, R.id.zeroBtn, R.id.zeroBtn, R.id.taxMinusBtn);
        assertEquals("100\n=100-6(-Tax:6%)\n=94\n", tape());
    }

    @Test
    public void emptyTaxRateFallsBackToSixAndThousandsStillSubtract() {
        // An empty rate falls back to 6. The grouped "1,000-60" still evaluates to 940 because the
        // parser strips commas.
        settings().putString("taxRate", "").commit();
        press(R.id.oneBtn, R.id.zeroBtn, R.id.zeroBtn, R.id.taxPlusBtn);
        assertTrue(tape().endsWith("=106\n"));
        press(R.id.clearBtn, R.id.oneBtn, R.id.zeroBtn, R.id.zeroBtn, R.id.zeroBtn, R.id.taxMinusBtn);
        assertEquals("1000\n=1,000-60(-Tax:6%)\n=940\n", tape());
    }

    @Test
    public void tipKeyAddsTheTipRate() {
        press(R.id.fiveBtn, R.id.zeroBtn, R.id.tipPlusBtn);
        assertEquals("50\n=50+10(+Tip:20%)\n=60\n", tape());
    }

    @Test
    public void memoryKeysAddSubtractRecallAndClear() {
        // Memory survives the clear key. M+ 5 then MR gives 5. Then 2 M- leaves 3, and MC then MR
        // gives 0. Then 1005 M+ and 5 M+ recall as 1,010.
        press(R.id.fiveBtn, R.id.mPlusBtn, R.id.mRBtn);
        assertEquals("5\n=5(M+)\n=5\n", tape());
        press(R.id.clearBtn, R.id.twoBtn, R.id.mMinuesBtn, R.id.mRBtn, R.id.mCBtn, R.id.mRBtn);
        assertEquals("2\n=2(M-)\n=3\nMemory Cleared.\n=0\n", tape());
        press(R.id.clearBtn, R.id.oneBtn, R.id.zeroBtn, R.id.zeroBtn, R.id.fiveBtn, R.id.mPlusBtn,
                R.id.clearBtn, R.id.fiveBtn, R.id.mPlusBtn, R.id.clearBtn, R.id.mRBtn);
        assertEquals("=1,010\n", tape());
    }

    @Test
    public void historyKeyShowsOnlyTheProNotice() {
        press(R.id.historyBtn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("This is Pro version feature."));
        // The history key shows only the notice message, with no list of past entries.
        assertNull(dialog.getListView());
    }

    @Test
    public void settingsOpenThePreferenceScreenAndItsTaxRateIsUsed() {
        // Clicking Settings starts an intent. The test builds ShowPreferences from that intent to
        // check all four preference keys, then checks that a rate of 8 is used.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        MyActivity.ShowPreferences preferences = Robolectric.buildActivity(MyActivity.ShowPreferences.class, started).setup().get();
        for (String key : new String[] {"taxRate", "tipRate", "vibrate", "keepAwake"}) {
            assertNotNull(key, preferences.findPreference(key));
        }
        settings().putString("taxRate", "8").commit();
        press(R.id.oneBtn, R.id.zeroBtn, R.id.zeroBtn, R.id.taxPlusBtn);
        assertEquals("100\n=100+8(+Tax:8%)\n=108\n", tape());
    }

    @Test
    public void aboutShowsTheDialogFragment() {
        shadowOf(activity).clickMenuItem(R.id.About);
        // Idling the main looper lets the fragment transaction run before the fragment is looked
        // up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment about = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MyDialogFragmentTag");
        assertTrue(about instanceof MyDialogFragment);
        assertTrue(about.getDialog().isShowing());
    }

    @Test
    public void keysVibrateUnlessTurnedOff() {
        // With vibrate off, a key press must not vibrate. With it on, the press vibrates for 20
        // ms.
        settings().putBoolean("vibrate", false).commit();
        press(R.id.oneBtn);
        assertFalse(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        settings().putBoolean("vibrate", true).commit();
        press(R.id.oneBtn);
        assertEquals(20, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void keepAwakeSetsAndClearsTheScreenFlag() {
        // The keep-awake setting takes effect on the next key press, which sets or clears
        // FLAG_KEEP_SCREEN_ON.
        settings().putBoolean("keepAwake", true).commit();
        press(R.id.oneBtn);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        settings().putBoolean("keepAwake", false).commit();
        press(R.id.oneBtn);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
