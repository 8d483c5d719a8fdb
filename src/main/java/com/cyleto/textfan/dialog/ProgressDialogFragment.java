/*
 * Non-cancelable dialog showing a progress bar, with the current and maximum values as text.
 * onCreateDialog inflates the layout and keeps its views, so setProgress and setMaxProgress work
 * only after the dialog has been created; before that, setMaxProgress does nothing.
 */
package com.cyleto.textfan.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyleto.textfan.R;

public class ProgressDialogFragment extends DialogFragment {
    private ProgressBar progressBar;

    private TextView progressText;
    private TextView maxProgressText;

    public void dismissDialog(){
        getDialog().dismiss();
    }

    public void setProgress(int progress) {
        // E.g. setProgress(3) after setMaxProgress(10) shows 3 and 10, with the bar three-tenths
        // full.
        progressText.setText(progress + "");
        progressBar.setProgress(progress);
    }

    public void setMaxProgress(int max) {
        if (maxProgressText != null) {
            maxProgressText.setText(max + "");
            progressBar.setMax(max);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View layout = inflater.inflate(R.layout.sendprogressdlg_layout, null);

        progressText = layout.findViewById(R.id.progress_text);
        progressBar = layout.findViewById(R.id.progressBar);

        maxProgressText = layout.findViewById(R.id.maxprogress_text);
        // Back presses and outside taps leave the dialog open, so callers close it with
        // dismissDialog.
        setCancelable(false);
        builder.setView(layout);

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog already exists here because DialogFragment creates it before onCreateView;
        // the transparent window lets the layout's own background show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
