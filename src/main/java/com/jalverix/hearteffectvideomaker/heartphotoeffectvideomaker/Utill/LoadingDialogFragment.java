package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;

import java.util.Objects;

@SuppressLint("ValidFragment")
public final class LoadingDialogFragment extends DialogFragment {

    public TextView loadingText;
    Dialog loadingDialog;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window settings must happen before setContentView, because requestFeature throws
        // once content has been set.
        this.loadingDialog = super.onCreateDialog(savedInstanceState);
        // The value 1 is Window.FEATURE_NO_TITLE.
        Objects.requireNonNull(this.loadingDialog.getWindow()).requestFeature(1);
        // A transparent background lets the shape of the dialog_loading layout show through.
        this.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.loadingDialog.setContentView(R.layout.dialog_loading);
        // The layout uses MATCH_PARENT width and WRAP_CONTENT height.
        this.loadingDialog.getWindow().setLayout(-1, -2);
        this.loadingText = (TextView) this.loadingDialog.findViewById(R.id.text);
        this.loadingText.setText("Loading Ad...");
        return this.loadingDialog;
    }

}
