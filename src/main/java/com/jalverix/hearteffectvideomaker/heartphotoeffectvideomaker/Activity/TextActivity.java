/*
 * Runs a text-styling screen: the user types into an EditText, then picks a font from the assets
 * "fonts" folder, a text color, a background color, an opacity and a shadow. Five tabs each show
 * one matching panel at a time. On confirm, the styled area is drawn into the static textBitmap
 * and the activity finishes with RESULT_OK, first waiting for an interstitial ad to close when one
 * is shown. onCreate calls loadColors before wiring the color grids, because their adapters read
 * the static arrays it fills.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StickerManager;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.text.FontAdapter;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.text.TextBgColorAdapter;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.text.TextColorAdapter;
import ads.AdManager;

import java.io.IOException;

public class TextActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Filled by loadColors from the textcolorbgarray resource; a tap at grid position p applies
     * textBgColors[p], so the array order is the order the adapter shows.
     */
    public static int[] textBgColors;
    public static int[] textColors;
    /**
     * Set on each confirm to a rendering of screenView and kept static so the calling screen can
     * read it after this activity finishes; it holds the previous capture until the next confirm
     * replaces it.
     */
    public static Bitmap textBitmap;
    /**
     * Asset paths with the "fonts/" prefix already added, indexed like the font grid; stays null
     * if listing the folder throws.
     */
    private String[] fontFiles;
    private EditText edText;
    private ImageView okButton;
    private LinearLayout screenView;

    private ImageView shadowIcon;
    private TextView shadowLabel;

    private ImageView bgIcon;
    private TextView bgLabel;

    private ImageView opacityIcon;
    private TextView opacityLabel;

    private ImageView colorIcon;
    private TextView colorLabel;

    private ImageView fontIcon;
    private TextView fontLabel;

    private LinearLayout fontPanel;
    private LinearLayout colorPanel;
    private LinearLayout opacityPanel;
    private LinearLayout shadowPanel;
    private LinearLayout bgPanel;

    private GridView fontGrid;
    private GridView textColorGrid;
    private GridView bgGrid;

    private ProgressBar saveProgress;
    private Button yesShadowBtn, noShadowBtn;


    /**
     * Hides all five option panels and then shows the chosen one, so exactly one is visible.
     */
    private void showPanel(LinearLayout panelToShow) {
        colorPanel.setVisibility(View.GONE);
        fontPanel.setVisibility(View.GONE);
        bgPanel.setVisibility(View.GONE);
        opacityPanel.setVisibility(View.GONE);
        shadowPanel.setVisibility(View.GONE);
        panelToShow.setVisibility(View.VISIBLE);
    }

    /**
     * Black shadow with blur radius 3, offset one pixel left and one pixel down.
     */
    private void applyShadow(View view) {
        edText.setShadowLayer(3.0f, -1.0f, 1.0f, getResources().getColor(R.color.black));
    }

    /**
     * A radius of 0 removes the shadow layer, so the color passed here has no visible effect.
     */
    private void clearShadow(View view) {
        edText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onFontSelected(AdapterView<?> parent, View view, int position, long id) {
        // The stored path already includes "fonts/", so it can go straight to createFromAsset; a
        // new Typeface is loaded on every tap.
        edText.setTypeface(Typeface.createFromAsset(getAssets(), fontFiles[position]));
    }

    private void onTextColorSelected(AdapterView<?> parent, View view, int position, long id) {
        // The hint takes the same color so that empty-field placeholder text also previews the
        // choice.
        edText.setTextColor(textColors[position]);
        edText.setHintTextColor(textColors[position]);
    }

    private void onBgColorSelected(AdapterView<?> parent, View view, int position, long id) {
        edText.setBackgroundColor(textBgColors[position]);
    }

    /**
     * Copies both color resource arrays into the static int arrays; an entry that is not a color
     * falls back to 0. Each TypedArray is recycled once read.
     */
    private void loadColors() {
        TypedArray textArray = getApplication().getResources().obtainTypedArray(R.array.textcolorarray);
        textColors = new int[textArray.length()];
        for (int i = 0; i < textArray.length(); i++) {
            textColors[i] = textArray.getColor(i, 0);
        }
        textArray.recycle();
        TypedArray bgArray = getApplication().getResources().obtainTypedArray(R.array.textcolorbgarray);
        textBgColors = new int[bgArray.length()];
        for (int i = 0; i < bgArray.length(); i++) {
            textBgColors[i] = bgArray.getColor(i, 0);
        }
        bgArray.recycle();
    }

    private void loadFonts() {
        try {
            // list returns bare names, e.g. "a.ttf", which become "fonts/a.ttf" below; on
            // IOException nothing is assigned and the font grid gets no adapter.
            fontFiles = getAssets().list("fonts");
            if (fontFiles != null) {
                for (int i = 0; i < fontFiles.length; i++) {
                    fontFiles[i] = "fonts/" + fontFiles[i];
                }
                FontAdapter fontAdapter = new FontAdapter(fontFiles, this);
                fontGrid.setAdapter(fontAdapter);
                fontGrid.setOnItemClickListener((parent, view, position, id) -> onFontSelected(parent, view, position, id));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts all five tabs into the unselected look (black icon, black label on white); each tab
     * case in onClick calls this first and then highlights only its own tab.
     */
    private void resetTabs() {
        fontIcon.setColorFilter(getResources().getColor(R.color.black));
        shadowIcon.setColorFilter(getResources().getColor(R.color.black));
        bgIcon.setColorFilter(getResources().getColor(R.color.black));
        colorIcon.setColorFilter(getResources().getColor(R.color.black));
        opacityIcon.setColorFilter(getResources().getColor(R.color.black));

        fontLabel.setTextColor(getResources().getColor(R.color.black));
        colorLabel.setTextColor(getResources().getColor(R.color.black));
        shadowLabel.setTextColor(getResources().getColor(R.color.black));
        bgLabel.setTextColor(getResources().getColor(R.color.black));
        opacityLabel.setTextColor(getResources().getColor(R.color.black));

        fontLabel.setBackgroundColor(getResources().getColor(R.color.white));
        colorLabel.setBackgroundColor(getResources().getColor(R.color.white));
        shadowLabel.setBackgroundColor(getResources().getColor(R.color.white));
        bgLabel.setBackgroundColor(getResources().getColor(R.color.white));
        opacityLabel.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Any click hides the soft keyboard so it does not cover the option panels.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        // Each tab has two ids, one on the label and one on the other view, and both reach the
        // same case; bgTxt and txtBg are separate cases with identical bodies.
        switch (view.getId()) {
            case R.id.bgTxt:
                resetTabs();
                bgIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                bgLabel.setTextColor(getResources().getColor(R.color.white));
                bgLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                showPanel(bgPanel);
                return;
            case R.id.imgTextOk: {

                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusView = getCurrentFocus();
                if (focusView == null) {
                    focusView = new View(this);
                }
                if (imm != null) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }

                // Empty text is rejected before anything is captured or the screen is left.
                if (edText.length() == 0) {
                    Toast.makeText(this, "Please Enter Some Text", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The confirm button is hidden for the rest of the save and the progress bar is
                // shown; onResume restores both.
                okButton.setVisibility(View.GONE);
                saveProgress.setVisibility(View.VISIBLE);
                // Hiding the cursor and clearing focus before drawing keeps the cursor out of the
                // captured bitmap.
                edText.setCursorVisible(false);
                edText.clearFocus();
                final InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusViewAfter = getCurrentFocus();
                if (focusViewAfter == null) {
                    focusViewAfter = new View(this);
                }
                if (imm2 != null) {
                    imm2.hideSoftInputFromWindow(focusViewAfter.getWindowToken(), 0);
                }
                // Render the edited text area into a bitmap for the calling screen
                Bitmap captured = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888);
                screenView.draw(new Canvas(captured));

                textBitmap = captured;
                // When this call returns true, setting the result and finishing wait for the
                // listener's onAdClosed; when it returns false they happen at once below.
                if (AdManager.showInterstitial(TextActivity.this, true)) {
                    MyApplication.interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AdManager.showInterstitial(TextActivity.this, false);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    return;
                }

                setResult(RESULT_OK);
                finish();
                return;
            }


            case R.id.opacityTxt:
            case R.id.txtOpacity:
                resetTabs();
                opacityIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                opacityLabel.setTextColor(getResources().getColor(R.color.white));
                opacityLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                showPanel(opacityPanel);

                return;
            case R.id.shadowTxt:
            case R.id.txtShadow:
                resetTabs();
                shadowIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                shadowLabel.setTextColor(getResources().getColor(R.color.white));
                shadowLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                showPanel(shadowPanel);

                // These listeners are attached only when the shadow tab is opened, so the Yes and
                // No buttons do nothing here until that first happens; they are reattached on
                // every later opening.
                yesShadowBtn.setOnClickListener(view1 -> applyShadow(view1));
                noShadowBtn.setOnClickListener(view1 -> clearShadow(view1));

                return;

            case R.id.txtBg:
                resetTabs();
                bgIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                bgLabel.setTextColor(getResources().getColor(R.color.white));
                bgLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                showPanel(bgPanel);

                return;
            case R.id.colorTxt:
            case R.id.txtColor:
                resetTabs();
                colorIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                colorLabel.setTextColor(getResources().getColor(R.color.white));
                colorLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                showPanel(colorPanel);

                return;
            case R.id.fontTxt:
            case R.id.txtFont:
                resetTabs();
                fontIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                fontLabel.setTextColor(getResources().getColor(R.color.white));
                fontLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                showPanel(fontPanel);

                return;
            default:
                return;

        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_textnew);

        StickerManager.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        findViewById(R.id.ivBack).setOnClickListener(view -> onBackClick(view));
        this.saveProgress = findViewById(R.id.ProgressBarsaveData);
        this.saveProgress.setVisibility(View.GONE);
        findViewById(R.id.txtFont).setOnClickListener(this);
        findViewById(R.id.txtColor).setOnClickListener(this);
        findViewById(R.id.txtShadow).setOnClickListener(this);
        findViewById(R.id.txtBg).setOnClickListener(this);
        findViewById(R.id.txtOpacity).setOnClickListener(this);

        AdManager.loadBannerAd(this, findViewById(R.id.llAdBanner));
        AdManager.loadBannerAd(this, findViewById(R.id.llAdBanner1));
        this.okButton = findViewById(R.id.imgTextOk);
        this.okButton.setOnClickListener(this);
        new ProgressDialog(this).setMessage("Please wait...");
        // Runs before the color grids are set up further down, since their adapters use the arrays
        // it fills.
        loadColors();

        this.screenView = findViewById(R.id.ll_screenshort);
        this.shadowIcon = findViewById(R.id.icShadow);
        this.bgIcon = findViewById(R.id.iv_bg);
        this.opacityIcon = findViewById(R.id.iv_opacity);
        this.colorIcon = findViewById(R.id.iv_color);
        this.fontIcon = findViewById(R.id.iv_font);
        this.fontLabel = findViewById(R.id.fontTxt);
        this.colorLabel = findViewById(R.id.colorTxt);
        this.shadowLabel = findViewById(R.id.shadowTxt);
        this.bgLabel = findViewById(R.id.bgTxt);
        this.opacityLabel = findViewById(R.id.opacityTxt);
        this.fontLabel.setOnClickListener(this);
        this.colorLabel.setOnClickListener(this);
        this.shadowLabel.setOnClickListener(this);
        this.bgLabel.setOnClickListener(this);
        this.opacityLabel.setOnClickListener(this);
        this.fontPanel = findViewById(R.id.llFonts);
        this.colorPanel = findViewById(R.id.llTextColor);
        this.opacityPanel = findViewById(R.id.llTextOpacity);
        this.shadowPanel = findViewById(R.id.llShadow);
        this.bgPanel = findViewById(R.id.llTextBg);
        this.fontGrid = findViewById(R.id.gridFont);
        this.textColorGrid = findViewById(R.id.gridTextColor);
        this.bgGrid = findViewById(R.id.gridTextBg);
        this.edText = findViewById(R.id.edText);
        // Focuses the text field and asks for the keyboard so the user can type right away.
        this.edText.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.edText, InputMethodManager.SHOW_IMPLICIT);
        SeekBar opacityBar = findViewById(R.id.seekBarOpacity);
        // Starting at 255 matches the listener's mapping, where 255 gives alpha 1.0, fully opaque.
        opacityBar.setProgress(255);
        loadFonts();
        // Guards the static arrays before they are handed to an adapter.
        if (textColors != null) {
            TextColorAdapter colorAdapter = new TextColorAdapter(textColors, this);
            this.textColorGrid.setAdapter(colorAdapter);
            this.textColorGrid.setOnItemClickListener((parent, view, position, id) -> onTextColorSelected(parent, view, position, id));
        }
        if (textBgColors != null) {
            TextBgColorAdapter bgColorAdapter = new TextBgColorAdapter(textBgColors, this);
            this.bgGrid.setAdapter(bgColorAdapter);
            this.bgGrid.setOnItemClickListener((parent, view, position, id) -> onBgColorSelected(parent, view, position, id));
        }
        // The font panel is the one visible when the screen opens.
        showPanel(this.fontPanel);
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Float division maps progress to alpha: 255 gives 1.0, 128 about 0.5, 0 fully
                // transparent; integer division would give 0 for every value below 255.
                edText.setAlpha(progress / 255.0f);
            }


            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }


            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Looked up here, after the click listeners are set; the shadow tab that uses them can
        // only be opened once onCreate has returned.
        noShadowBtn = findViewById(R.id.noShadowBtn);
        yesShadowBtn = findViewById(R.id.yesShadowBtn);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings back the confirm button and hides the progress bar when the screen returns to the
        // foreground, so the user can confirm again.
        if (this.saveProgress != null && this.okButton != null) {
            this.saveProgress.setVisibility(View.GONE);
            this.okButton.setVisibility(View.VISIBLE);
        }
    }
}
