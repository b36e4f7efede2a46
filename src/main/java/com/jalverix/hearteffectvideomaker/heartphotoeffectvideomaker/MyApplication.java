/*
 * Holds the app's process-wide state: static lists, flags, sizes and directories, plus instance
 * fields for the current selection, gallery scan and editing flags, all reached through
 * getInstance() or the static members. onCreate sets instance and appContext first, then fills
 * filterItems with 27 preview entries built from the filter_test drawable. Those are one
 * unfiltered "None" entry, ten GPUImage entries and sixteen photofilters entries, in that order.
 * It then scans MediaStore images when StoragePermissionHelper reports no permission is needed,
 * and sets up OneSignal. addItem and removeItemAt keep each ImageData's selectCount in step with
 * selectedItems, and resetState clears the selection and rescans the gallery.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.onesignal.OneSignal;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music.AudioListFragment.AudioItem;

import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.AppPrefs;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill.StoragePermissionHelper;
import data.ImageData;
import data.ImageFolder;
import data.JalveRix;
import data.ShareItem;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubFilter;
import transition.TransitionPreset;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MyApplication extends Application {

    public static InterstitialAd interstitialAd;

    public static RewardedVideoAd rewardedAd;

    static{
        // Runs once when the class is initialized, before onCreate, so the native image-processing
        // library is loaded before any photofilters preview is rendered below.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Both are assigned in onCreate, so they are null for any code that runs before the
     * Application has been created.
     */
    private static Context appContext;
    private static MyApplication instance;

    /**
     * Returns null until onCreate has run; after that it is the single Application object of the
     * process.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    public static int maxWidth = 1000, maxHeight = 1000;

    public static File filesDir, cacheDir;

    public static ArrayList<MoreAppItem> firstMoreApps = new ArrayList<>();

    public static ArrayList<MoreAppItem> secondMoreApps = new ArrayList<>();

    public static ArrayList<MoreAppItem> moreApps = new ArrayList<>();

    public static boolean hasPermission = false, isAdShown = false;

    public static String appFolderName = "HeartVideoMaker";

    public static ArrayList<String> imagePaths = new ArrayList<>();
    public static ArrayList<String> videoPaths = new ArrayList<>();
    public static ArrayList<ImageFolder> imageFolders = new ArrayList<>();
    public static ArrayList<String> startImages = new ArrayList<>();
    public static ArrayList<String> endImages = new ArrayList<>();
    public static ArrayList<String> thumbnails = new ArrayList<>();
    public static ArrayList<String> titleThumbUrls = new ArrayList<>();
    public static ArrayList<String> selectedImages = new ArrayList<>();

    public static String startImageKey = "Get_video_Start_image";
    public static String endImageKey = "Get_video_End_image";

    public static int defaultDuration = 3, defaultSpeed = 1, frameRate = 7,maxImages = 4;

    public static String outputPath = "";

    public boolean hasLoaded, isFilterApplied = false, isMusicSelected = false,isSaved;

    public static String currentTheme = "theme1";
    public static int selectedPosition = 0,selectedIndex = -1;
    public ArrayList<String> videoImages = new ArrayList<>();
    public static boolean isProcessing = false;

    public static ArrayList<AudioItem> audioItems = new ArrayList<>();

    public float secondsPerImage = 2.0f;

    public ArrayList<ImageData> selectedItems = new ArrayList<>();
    public ArrayList<ImageData> previewItems = new ArrayList<>();

    /**
     * Maps a MediaStore bucket id to that bucket's non-GIF images, in the order the query returned
     * them. Null until loadGalleryImages runs, and null again while resetState is rescanning.
     */
    public HashMap<String, ArrayList<ImageData>> imagesByBucket;

    /**
     * Distinct bucket ids in the order they were first met during the scan; bucketId keeps the id
     * from the first row of the cursor.
     */
    private ArrayList<String> bucketIds;
    private String bucketId = "";

    public ShareItem selectedMusic;

    public static int adInterval = 4, interstitialInterval = 3, outputSize = 400, videoWidth = 400, videoHeight = 400;
    public static String filterName = "";
    public static boolean isFromEditor, pauseCreation, stopCreation;
    public static ArrayList<String> selectedImagesMirror = new ArrayList<>();
    // Base URLs of the store server; the host's start and the tests point them at the stand-in.
    public static String storeUrl = "https://store.example/", apiUrl = "http://api.example/";
    public boolean titlesAdded, titleCountApplied, arranging, reloadRequired, isEditing, isEditingTitles, showAdOnResume;




    public int minIndex = Integer.MAX_VALUE;
    /**
     * Starts at Shine, the same default getSavedTheme returns when no theme has been saved.
     */
    public TransitionPreset selectedTheme = TransitionPreset.Shine;
    /**
     * Static preview list rebuilt by onCreate; the position of an entry is the order in which
     * onCreate adds it.
     */
    public static ArrayList<JalveRix> filterItems = new ArrayList<>();
    public static Bitmap croppedBitmap;

    /**
     * Indexes at or past the end are ignored, but a negative index throws
     * IndexOutOfBoundsException. selectCount is decremented only when an item is really removed, so
     * it stays equal to the number of times that item sits in selectedItems.
     */
    public void removeItemAt(int i) {

        // Only the upper bound is checked; for example, with three items, removeItemAt(3) does
        // nothing, while removeItemAt(-1) throws from ArrayList.remove.
        if (i < selectedItems.size()) {
            ImageData item = this.selectedItems.remove(i);
            item.selectCount--;
        }
    }

    /**
     * There is no duplicate check. Adding the same ImageData twice puts it in the list twice and
     * leaves its selectCount at 2.
     */
    public void addItem(ImageData item) {
        this.selectedItems.add(item);
        item.selectCount++;
    }




    /**
     * A new track always starts out with isMusicSelected false.
     */
    public void setSelectedMusic(ShareItem music) {
        this.isMusicSelected = false;
        this.selectedMusic = music;
    }




    /**
     * Renders the shared test drawable, scaled to 640x640, through the GPU filter chosen by name.
     * GPU entries get filterType 2, the same as the None entry, while photofilters entries from
     * createFilterItem get 1.
     */
    private JalveRix createGpuFilterItem(String name) {
        // filterType 2 marks a GPUImage entry, and filterName keeps the lookup name so
        // applyFilterByName can be called again with it later.
        JalveRix item = new JalveRix();
        item.filterType = 2;
        item.filterName = name;

        // Each call decodes and scales the drawable afresh and creates its own GPUImage, so no two
        // entries share a filter object or source bitmap.
        GPUImage filter = new GPUImage(getApplicationContext());
        filter.setImage(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.filter_test), 640, 640, false));
        // For a name applyFilterByName does not recognise, no filter is set and the preview comes
        // back with GPUImage's default pass-through filter.
        applyFilterByName(name, filter);
        item.bitmap = filter.getBitmapWithFilterApplied();

        return item;
    }

    // Apply filter method
    public static void applyFilterByName(String name, GPUImage filter) {
        Log.e("sdshakjhdjs", " --- filterr "+name);
        GPUImageFilter gpuFilter;

        if (name.equalsIgnoreCase("hue")) {
            gpuFilter = new GPUImageHueFilter(50f);
        } else if (name.equalsIgnoreCase("gamma")) {
            gpuFilter = new GPUImageGammaFilter(2.0f);
        } else if (name.equalsIgnoreCase("sepia")) {
            gpuFilter = new GPUImageSepiaToneFilter();
        } else if (name.equalsIgnoreCase("grayscale")) {
            gpuFilter = new GPUImageGrayscaleFilter();
        } else if (name.equalsIgnoreCase("posterize")) {
            gpuFilter = new GPUImagePosterizeFilter();
        } else if (name.equalsIgnoreCase("rgb")) {
            gpuFilter = new GPUImageRGBFilter();
        } else if (name.equalsIgnoreCase("lookup")) {
            gpuFilter = new GPUImageLookupFilter(-0.5f);
        } else if (name.equalsIgnoreCase("haze")) {
            gpuFilter = new GPUImageHazeFilter(-0.3f, -0.3f);
        } else if (name.equalsIgnoreCase("colorbalance")) {
            // The three arrays hold the same values, so shadows, midtones and highlights all get
            // an identical colour shift.
            gpuFilter = new GPUImageColorBalanceFilter();
            ((GPUImageColorBalanceFilter) gpuFilter).setShowdows(new float[]{0.0f,0.5f,0.5f});
            ((GPUImageColorBalanceFilter) gpuFilter).setMidtones(new float[]{0.0f,0.5f,0.5f});
            ((GPUImageColorBalanceFilter) gpuFilter).setHighlights(new float[]{0.0f,0.5f,0.5f});
        } else if (name.equalsIgnoreCase("vibrance")) {
            gpuFilter = new GPUImageVibranceFilter(-0.6f);
        }else {
            // Unknown names leave the filter unchanged, so the caller must not rely on this method
            // to reset a previous filter.
            return;
        }
        filter.setFilter(gpuFilter);
    }

    /**
     * Null before onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in onCreate, so code later in this method can call
        // getInstance(); the handler registered at the end reads its context through instance.
        instance = this;

        appContext = getApplicationContext();
        filesDir = this.getBaseContext().getFilesDir();
        // These lists are replaced with new objects rather than cleared, so a reference taken
        // before onCreate would still point at the old list.
        startImages = new ArrayList<>();
        endImages = new ArrayList<>();
        thumbnails = new ArrayList<>();
        titleThumbUrls = new ArrayList<>();
        selectedImages = new ArrayList<>();
        // filterItems is cleared instead, and ends this method with exactly the 27 entries added
        // below.
        filterItems.clear();

        AppPrefs.init();

        // The None entry shows the drawable scaled to 640x640 with no processing; its empty
        // filterName matches no case in applyFilterByName.
        Bitmap previewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.filter_test);
        previewBitmap = Bitmap.createScaledBitmap(previewBitmap, 640, 640, false);

        //filter None
        JalveRix item = new JalveRix();
        item.filterType = 2;
        item.bitmap = previewBitmap;
        item.filterName="";
        filterItems.add(item);


        // GPU filters -> (Grayscale, Hue, Gamma, Sepia, Posterize, Rgb, Lookup, Haze, ColorBalance, Vibrance)

        filterItems.add(createGpuFilterItem("grayscale"));
        // Indexes 1 to 10 hold the GPU entries in this call order, starting with grayscale; the
        // photofilters entries follow from index 11.
        filterItems.add(createGpuFilterItem("hue"));
        filterItems.add(createGpuFilterItem("gamma"));
        filterItems.add(createGpuFilterItem("sepia"));
        filterItems.add(createGpuFilterItem("posterize"));
        filterItems.add(createGpuFilterItem("rgb"));
        filterItems.add(createGpuFilterItem("lookup"));
        filterItems.add(createGpuFilterItem("haze"));
        filterItems.add(createGpuFilterItem("colorbalance"));
        filterItems.add(createGpuFilterItem("vibrance"));

        Context context = getApplicationContext();
        Point[] rgbKnots;
        Point[] redKnots;
        Point[] greenKnots;
        Point[] blueKnots;

        // Struck
        rgbKnots = new Point[]{
                new Point(0f, 0f),
                new Point(80f, 43f),
                new Point(149f, 102f),
                new Point(201f, 173f),
                new Point(255f, 255f)};

        // New arrays are assigned to the knot variables rather than existing ones being edited, so
        // each filter built earlier keeps its own curve points.
        redKnots = new Point[]{
                new Point(0f, 0f),
                new Point(125f, 147f),
                new Point(177f, 199f),
                new Point(213f, 228f),
                new Point(255f, 255f)};

        greenKnots = new Point[]{
                new Point(0f, 0f),
                new Point(57f, 76f),
                new Point(103f, 130f),
                new Point(167f, 192f),
                new Point(211f, 229f),
                new Point(255f, 255f)};

        blueKnots = new Point[]{
                new Point(0f, 0f),
                new Point(38f, 62f),
                new Point(75f, 112f),
                new Point(116f, 158f),
                new Point(171f, 204f),
                new Point(212f, 233f),
                new Point(255f, 255f)};

        // Filter entries from createFilterItem get filterType 1 and carry the Filter object
        // itself.
        Filter myfilter = new Filter();
        myfilter.setName(context.getString(photofilters.R.string.struck));
        myfilter.addSubFilter(new ToneCurveSubFilter(rgbKnots, redKnots, greenKnots, blueKnots));
        filterItems.add(createFilterItem(myfilter));

        // Clarendon

        redKnots = new Point[]{
                new Point(0f, 0f),
                new Point(56f, 68f),
                new Point(196f, 206f),
                new Point(255f, 255f)};

        greenKnots = new Point[]{
                new Point(0f, 0f),
                new Point(46f, 77f),
                new Point(160f, 200f),
                new Point(255f, 255f)};

        blueKnots = new Point[]{
                new Point(0f, 0f),
                new Point(33f, 86f),
                new Point(126f, 220f),
                new Point(255f, 255f)};

        // Sub-filters run in the order they are added: contrast, then brightness, then the tone
        // curve. Passing null for the RGB curve gives this filter no combined curve, only the
        // three channel curves.
        myfilter = new Filter(context.getString(photofilters.R.string.clarendon));
        myfilter.addSubFilter(new ContrastSubFilter(1.5f));
        myfilter.addSubFilter(new BrightnessSubFilter(-10));
        myfilter.addSubFilter(new ToneCurveSubFilter(null, redKnots, greenKnots, blueKnots));
        filterItems.add(createFilterItem(myfilter));


        // Oldman

        myfilter = new Filter(context.getString(photofilters.R.string.oldman));
        myfilter.addSubFilter(new BrightnessSubFilter(30));
        myfilter.addSubFilter(new SaturationSubFilter(0.8f));
        myfilter.addSubFilter(new ContrastSubFilter(1.3f));
        // Vignette strength 100 here; the colour overlay takes a depth of 100 followed by red,
        // green and blue factors of 0.2, 0.2 and 0.
        myfilter.addSubFilter(new VignetteSubFilter(context, 100));
        myfilter.addSubFilter(new ColorOverlaySubFilter(100, .2f, .2f, .0f));
        filterItems.add(createFilterItem(myfilter));

        // Mars

        myfilter = new Filter(context.getString(photofilters.R.string.mars));
        myfilter.addSubFilter(new ContrastSubFilter(1.5f));
        myfilter.addSubFilter(new BrightnessSubFilter(10));
        filterItems.add(createFilterItem(myfilter));

        //rise

        blueKnots = new Point[]{
                new Point(0f, 0f),
                new Point(39f, 70f),
                new Point(150f, 200f),
                new Point(255f, 255f)};

        // Rise and April use the same red and blue knot values, held in separate arrays; they
        // differ in contrast (1.9 vs 1.5), brightness (60 vs 5) and vignette (200 vs 150).
        redKnots = new Point[]{
                new Point(0f, 0f),
                new Point(45f, 64f),
                new Point(170f, 190f),
                new Point(255f, 255f)};

        myfilter = new Filter(context.getString(photofilters.R.string.rise));
        myfilter.addSubFilter(new ContrastSubFilter(1.9f));
        myfilter.addSubFilter(new BrightnessSubFilter(60));
        myfilter.addSubFilter(new VignetteSubFilter(context, 200));
        myfilter.addSubFilter(new ToneCurveSubFilter(null, redKnots, null, blueKnots));
        filterItems.add(createFilterItem(myfilter));

        //april

        blueKnots = new Point[]{
                new Point(0f, 0f),
                new Point(39f, 70f),
                new Point(150f, 200f),
                new Point(255f, 255f)};

        redKnots = new Point[]{
                new Point(0f, 0f),
                new Point(45f, 64f),
                new Point(170f, 190f),
                new Point(255f, 255f)};

        myfilter = new Filter(context.getString(photofilters.R.string.april));
        myfilter.addSubFilter(new ContrastSubFilter(1.5f));
        myfilter.addSubFilter(new BrightnessSubFilter(5));
        myfilter.addSubFilter(new VignetteSubFilter(context, 150));
        myfilter.addSubFilter(new ToneCurveSubFilter(null, redKnots, null, blueKnots));
        filterItems.add(createFilterItem(myfilter));

        // amazon

        blueKnots = new Point[]{
                new Point(0f, 0f),
                new Point(11f, 40f),
                new Point(36f, 99f),
                new Point(86f, 151f),
                new Point(167f, 209f),
                new Point(255f, 255f)};

        // Only the blue channel is curved, after a mild contrast boost of 1.2.
        myfilter = new Filter(context.getString(photofilters.R.string.amazon));
        myfilter.addSubFilter(new ContrastSubFilter(1.2f));
        myfilter.addSubFilter(new ToneCurveSubFilter(null, null, null, blueKnots));
        filterItems.add(createFilterItem(myfilter));

        // Starlit

        rgbKnots = new Point[]{
                new Point(0f, 0f),
                new Point(34f, 6f),
                new Point(69f, 23f),
                new Point(100f, 58f),
                new Point(150f, 154f),
                new Point(176f, 196f),
                new Point(207f, 233f),
                new Point(255f, 255f)};

        // The name is set through setName instead of the constructor, the same as for Struck,
        // Whisper, Lime and Blue Messy.
        myfilter = new Filter();
        myfilter.setName(context.getString(photofilters.R.string.starlit));
        myfilter.addSubFilter(new ToneCurveSubFilter(rgbKnots, null, null, null));
        filterItems.add(createFilterItem(myfilter));

        // Whisper

        rgbKnots = new Point[]{
                new Point(0f, 0f),
                new Point(174f, 109f),
                new Point(255f, 255f)};

        redKnots = new Point[]{
                new Point(0f, 0f),
                new Point(70f, 114f),
                new Point(157f, 145f),
                new Point(255f, 255f)};

        greenKnots = new Point[]{
                new Point(0f, 0f),
                new Point(109f, 138f),
                new Point(255f, 255f)};

        blueKnots = new Point[]{
                new Point(0f, 0f),
                new Point(113f, 152f),
                new Point(255f, 255f)};

        myfilter = new Filter();
        myfilter.setName(context.getString(photofilters.R.string.whisper));
        myfilter.addSubFilter(new ContrastSubFilter(1.5f));
        myfilter.addSubFilter(new ToneCurveSubFilter(rgbKnots, redKnots, greenKnots, blueKnots));
        filterItems.add(createFilterItem(myfilter));

        // Lime

        blueKnots = new Point[]{
                new Point(0f, 0f),
                new Point(165f, 114f),
                new Point(255f, 255f)};

        myfilter = new Filter();
        myfilter.setName(context.getString(photofilters.R.string.lime));
        myfilter.addSubFilter(new ToneCurveSubFilter(null, null, null, blueKnots));
        filterItems.add(createFilterItem(myfilter));

        // Haan

        greenKnots = new Point[]{
                new Point(0f, 0f),
                new Point(113f, 142f),
                new Point(255f, 255f)};

        // Only the green channel gets a curve, combined with contrast, brightness and a vignette
        // of strength 200.
        myfilter = new Filter(context.getString(photofilters.R.string.haan));
        myfilter.addSubFilter(new ContrastSubFilter(1.3f));
        myfilter.addSubFilter(new BrightnessSubFilter(60));
        myfilter.addSubFilter(new VignetteSubFilter(context, 200));
        myfilter.addSubFilter(new ToneCurveSubFilter(null, null, greenKnots, null));
        filterItems.add(createFilterItem(myfilter));

        // Blue Messy

        redKnots = new Point[]{
                new Point(0f, 0f),
                new Point(86f, 34f),
                new Point(117f, 41f),
                new Point(146f, 80f),
                new Point(170f, 151f),
                new Point(200f, 214f),
                new Point(225f, 242f),
                new Point(255f, 255f)};

        myfilter = new Filter();
        myfilter.setName(context.getString(photofilters.R.string.bluemess));
        // The curve is added first, so it runs before brightness and contrast; the contrast factor
        // of 1.0f is the last step.
        myfilter.addSubFilter(new ToneCurveSubFilter(null, redKnots, null, null));
        myfilter.addSubFilter(new BrightnessSubFilter(30));
        myfilter.addSubFilter(new ContrastSubFilter(1.0f));
        filterItems.add(createFilterItem(myfilter));

        // Adele

        myfilter = new Filter(context.getString(photofilters.R.string.adele));
        // Adele uses saturation alone; Cruz below starts from the same -100 saturation and then
        // adds contrast and brightness.
        myfilter.addSubFilter(new SaturationSubFilter(-100f));
        filterItems.add(createFilterItem(myfilter));

        // Cruz

        myfilter = new Filter(context.getString(photofilters.R.string.cruz));
        myfilter.addSubFilter(new SaturationSubFilter(-100f));
        myfilter.addSubFilter(new ContrastSubFilter(1.3f));
        myfilter.addSubFilter(new BrightnessSubFilter(20));
        filterItems.add(createFilterItem(myfilter));

        // Metropolis

        myfilter = new Filter(context.getString(photofilters.R.string.metropolis));
        // Unlike Adele, Cruz and Audrey, which pass -100f, Metropolis passes -1f to the saturation
        // sub-filter.
        myfilter.addSubFilter(new SaturationSubFilter(-1f));
        myfilter.addSubFilter(new ContrastSubFilter(1.7f));
        myfilter.addSubFilter(new BrightnessSubFilter(70));
        filterItems.add(createFilterItem(myfilter));

        // Audrey

        myfilter = new Filter(context.getString(photofilters.R.string.audrey));

        // The red knots are built after the Filter is constructed but before the tone curve is
        // added, which is all addSubFilter needs.
        redKnots = new Point[]{
                new Point(0f, 0f),
                new Point(124f, 138f),
                new Point(255f, 255f)};

        myfilter.addSubFilter(new SaturationSubFilter(-100f));


        myfilter.addSubFilter(new ContrastSubFilter(1.3f));
        myfilter.addSubFilter(new BrightnessSubFilter(20));
        myfilter.addSubFilter(new ToneCurveSubFilter(null, redKnots, null, null));
        filterItems.add(createFilterItem(myfilter));


        // At this point the list holds 1 None entry, 10 GPU entries and 16 photofilters entries,
        // 27 in total.
        Log.e("dadjslkajdksa "," -- filter size"+ MyApplication.filterItems.size());


        cacheDir = this.getBaseContext().getCacheDir();

        // When the helper reports that permission is still needed, no scan happens here and
        // imagesByBucket stays null until loadGalleryImages or resetState runs.
        if (!new StoragePermissionHelper(this).isPermissionNeeded()) {
            loadGalleryImages();
        }

        //OneSignal
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        // OneSignal Initialization
        OneSignal.initWithContext(this);

        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");

        // The handler receives the application context, not an activity, which is why it adds
        // FLAG_ACTIVITY_NEW_TASK to each intent it starts.
        OneSignal.setNotificationOpenedHandler(new NotificationOpenedHandler(instance.getApplicationContext()));
    }

    /**
     * Builds a photofilters preview entry: the name travels inside the Filter, and filterName is
     * not assigned here.
     */
    private JalveRix createFilterItem(Filter filter) {
        JalveRix item = new JalveRix();

        item.filter = filter;

        // Load preview bitmap
        Bitmap previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.filter_test);
        previewBitmap = Bitmap.createScaledBitmap(previewBitmap, 640, 640, false);

        item.bitmap = filter.processFilter(previewBitmap);
        item.filterType = 1;

        return item;
    }

    /**
     * Rebuilds bucketIds and imagesByBucket from scratch on each call by querying external images
     * sorted by bucket display name in descending order. For example, rows a.jpg and c.png in
     * bucket X plus b.gif give bucketIds [X] and imagesByBucket {X: [a.jpg, c.png]}.
     */
    public void loadGalleryImages() {

        bucketIds = new ArrayList<>();
        imagesByBucket = new HashMap<>();

        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.Media.DATE_TAKEN};

        Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " DESC");

        if (cursor.moveToFirst()) {
            int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            // Taken from the first row even when that row is a GIF that the loop then skips.
            this.bucketId = cursor.getString(bucketIdColumn);
            do {
                ImageData data = new ImageData();
                int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                data.imagePath = cursor.getString(dataColumn);

                // The check is case-sensitive, so a path ending in ".GIF" is kept.
                if (!data.imagePath.endsWith(".gif")) {
                    String bucketName = cursor.getString(bucketNameColumn);
                    String bucketId = cursor.getString(bucketIdColumn);

                    if (!this.bucketIds.contains(bucketId)) {
                        this.bucketIds.add(bucketId);
                    }

                    // Looks up the bucket's list or creates one; put stores a new list the first
                    // time a bucket appears, and later rows append to that same list.
                    ArrayList<ImageData> bucketItems = this.imagesByBucket.get(bucketId);
                    if (bucketItems == null) {
                        bucketItems = new ArrayList<>();
                    }
                    data.folderName = bucketName;
                    bucketItems.add(data);

                    this.imagesByBucket.put(bucketId, bucketItems);
                }
            } while (cursor.moveToNext());
        }
        // Closed only after the loop, whether or not any rows matched.
        cursor.close();
    }



    /**
     * Clearing selectedItems here leaves each removed item's selectCount unchanged, unlike
     * removeItemAt. If the rescan throws, imagesByBucket stays null.
     */
    public void resetState() {
        videoImages.clear();
        imagesByBucket = null;
        selectedItems.clear();
        previewItems.clear();
        // Only a hint to the runtime; the rescan below repopulates imagesByBucket whether or not a
        // collection happens.
        System.gc();
        loadGalleryImages();
    }

    /**
     * Writes to the "theme" preferences file under "current_theme", the key getSavedTheme reads;
     * commit writes synchronously and its boolean result is ignored.
     */
    public void saveTheme(String theme) {
        SharedPreferences sharedPreferences = getSharedPreferences("theme", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("current_theme", theme);
        editor.commit();
    }

    public String getSavedTheme() {
        SharedPreferences sharedPreferences = getSharedPreferences("theme", Context.MODE_PRIVATE);
        // With nothing saved, this returns the name of TransitionPreset.Shine, the same value
        // selectedTheme starts with.
        String theme = sharedPreferences.getString("current_theme", TransitionPreset.Shine.toString());
        return theme;
    }
}
