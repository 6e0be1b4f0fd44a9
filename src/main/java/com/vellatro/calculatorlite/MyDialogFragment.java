/*
 * Builds the About dialog as an AlertDialog with a title, the about text and an OK button that
 * only closes it.
 */
package com.vellatro.calculatorlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.vellatro.mcalculatorPro.R;

/**
 * The About dialog that the action bar's About item shows.
 */
public class MyDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.about)
                .setMessage(R.string.about_text)
                .setPositiveButton("OK", null)
                .create();
    }
}
