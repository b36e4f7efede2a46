/*
 * Shows a title-less, transparent, full-width dialog built from the dialog_loading layout, with
 * its text view set to "Loading Ad...".
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;

import java.util.Objects;

@SuppressLint("ValidFragment")
public final class LoadingDialogFragment extends DialogFragment {

    /**
     * Public so callers can change the text; it stays null until onCreateDialog runs.
     */
    public TextView loadingText;
    Dialog loadingDialog;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        this.loadingDialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before setContentView, or the window throws
        // AndroidRuntimeException.
        Objects.requireNonNull(this.loadingDialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        this.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.loadingDialog.setContentView(R.layout.dialog_loading);
        // Applied after setContentView so the width matches the screen and the height wraps the
        // layout.
        this.loadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.loadingText = this.loadingDialog.findViewById(R.id.text);
        this.loadingText.setText("Loading Ad...");
        return this.loadingDialog;
    }

}
