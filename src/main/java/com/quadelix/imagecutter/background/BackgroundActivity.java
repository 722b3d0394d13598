/*
 * Builds an edited image on a chosen background. Freehand strokes go on a drawing layer, and
 * pictures from a folder of cropped images or text rendered by TextActivity go into a picture
 * frame. Touches on the picture layer are tracked per pointer in ptrMap: one finger drags the
 * touched picture, and two fingers rotate and scale it. The selected picture's child index lives
 * in touchPosition, and listViews holds one ClsView per frame child in the same order, so
 * additions, deletions and reorders must update both together. Saving renders mainParent to a
 * bitmap on the UI thread, writes it on a worker thread, and then finishes the activity through
 * handler.
 */
package com.quadelix.imagecutter.background;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.quadelix.imagecutter.R;
import com.quadelix.imagecutter.drawtext.TextActivity;
import com.quadelix.imagecutter.keyinterface.KeyInterface;
import com.quadelix.imagecutter.model.ClsPaint;
import com.quadelix.imagecutter.model.ClsView;
import com.quadelix.imagecutter.utility.ButtonHighLighter;
import com.quadelix.imagecutter.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class BackgroundActivity extends Activity implements View.OnClickListener, KeyInterface, View.OnTouchListener, Animation.AnimationListener, SeekBar.OnSeekBarChangeListener {

    private final static String TAG = BackgroundActivity.class.getSimpleName();

    /**
     * Receives ptrMap after every touch event the picture layer handles while interactive.
     */
    private Slate drawingSurface;
    private FrameLayout mainParent;
    private FrameLayout frmParent;
    private FrameLayout grandParent;
    private FrameLayout frmCanvas;
    private FrameLayout frmErase;
    private RelativeLayout relMainContainer;
    /**
     * Next picture tag. It starts at 0, each added picture takes the current value and then
     * increments it, so pictures get tags 0, 1, 2 and so on, and findViewWithTag can locate a
     * picture from the tag kept in a TouchPoint.
     */
    private int tagCount;

    /**
     * Fade-in length in milliseconds for a newly added picture; touches on the picture layer are
     * ignored until it ends.
     */
    final int PICTURE_ADD_DURATION = 500;

    private final int SCRUB_FACTOR = 2;

    /**
     * Keyed by pointer id. Each entry holds the pointer's last seen position and, when valid, the
     * tag of the picture it grabbed. Entries stay after the pointer lifts but are marked invalid,
     * so later moves for that id do nothing.
     */
    private Hashtable<Integer, TouchPoint> ptrMap = new Hashtable<>();

    /**
     * Cleared when a picture is added or its animation starts and set again when the animation
     * ends; onTouch ignores every event while it is false.
     */
    private boolean isInteractive = true;


    private boolean isInEditMode = false;

    private Context mContext = null;

    private TextView txtUserText = null;

    private int initialColor = Color.WHITE;
    /**
     * Child index in frmParent of the selected picture, and also its index in listViews; -1 means
     * nothing is selected.
     */
    private int touchPosition = -1;

    /**
     * Font asset name for rendered text. The default is applied at startup, and after a delete the
     * default name is reapplied directly.
     */
    private String type = "AshleyScriptMTStd.otf";

    private HorizontalScrollView galleryView = null;

    private DrawView drawView = null;

    private RelativeLayout layoutStroke = null;
    private SeekBar seekStroke = null;

    private Paint paint = null;
    /**
     * Each finished or in-progress stroke maps to the colour and width in force at its latest
     * move. HashMap iteration gives no fixed order, so overlapping strokes may draw in any order.
     */
    private HashMap<Path, ClsPaint> paintMemory = new HashMap<>();
    /**
     * Parallel to frmParent's children: entry i describes child i, which is why deletion removes
     * the same index from both.
     */
    private ArrayList<ClsView> listViews = new ArrayList<>();

    private View viewColor = null;
    private ImageView imgPaint = null;
    private ImageView imgText = null;
    private ImageView imgClear = null;
    private ImageView imgImages = null;
    private ImageView imgDelete = null;

    private View viewPaint = null;
    private View viewText = null;
    private View viewClear = null;
    private View viewImage = null;

    private ProgressBar progressBar = null;

    public static boolean disableFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_background);
        initControls();
    }

    private void initControls() {

        // Set before anything else because DrawView and insertPhoto build views with it.
        mContext = this;

        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.advance_edit);

        ImageView imgDone = (ImageView) findViewById(R.id.imgDone);
        imgDone.setVisibility(View.VISIBLE);
        imgDone.setImageResource(R.mipmap.ic_save);
        imgDone.setOnTouchListener(new ButtonHighLighter(imgDone));
        imgDone.setOnClickListener(this);

        galleryView = (HorizontalScrollView) findViewById(R.id.galleryView);

        relMainContainer = (RelativeLayout) findViewById(R.id.relMainContainer);
        frmCanvas = (FrameLayout) findViewById(R.id.frmCanvas);


        // Creating DrawView also creates the shared paint field, which the seek bar, the colour
        // picker and the Clear button later modify, so this must come before any of them can fire.
        drawView = new DrawView(mContext);
        frmCanvas.addView(drawView);

        frmParent = (FrameLayout) findViewById(R.id.frmParent);
        grandParent = (FrameLayout) findViewById(R.id.frmGrandParent);
        mainParent = (FrameLayout) findViewById(R.id.mainParent);
        frmErase = (FrameLayout) findViewById(R.id.frmErase);


        txtUserText = (TextView) findViewById(R.id.txtUserText);
        Typeface tf = Typeface.createFromAsset(getAssets(), type);
        txtUserText.setTypeface(tf);
        // With tagCount still 0 the frame gets tag -1, which no picture tag can equal, so a tag
        // lookup for a picture never matches the frame itself.
        frmParent.setTag(tagCount - 1);

        drawingSurface = new Slate(this);
        grandParent.setOnTouchListener(this);
        grandParent.addView(drawingSurface);

        Bundle bundle = getIntent().getExtras();

        // The background is a resource id passed as "pic"; a missing key reads as 0.
        if (bundle != null) {
            int pic = bundle.getInt("pic");
            mainParent.setBackgroundResource(pic);
        }


        myGallery = (LinearLayout) findViewById(R.id.myGallery);

        // Thumbnails come from the app's crop folder on external storage. listFiles returns null
        // when the folder does not exist or cannot be read, and the gallery then stays empty.
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + java.io.File.separator + getString(R.string.app_name) + java.io.File.separator + getString(R.string.crop));
        File[] allFiles = folder.listFiles();
        if (allFiles != null) {
            for (File file : allFiles) {
                myGallery.addView(insertPhoto(file.getAbsolutePath()));
            }
        }

        layoutStroke = (RelativeLayout) findViewById(R.id.layoutStroke);
        seekStroke = (SeekBar) findViewById(R.id.seekStroke);
        seekStroke.setOnSeekBarChangeListener(this);

        viewColor = findViewById(R.id.viewColor);
        viewColor.setOnClickListener(this);

        ((RelativeLayout) findViewById(R.id.layoutPaint)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layoutText)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layoutClear)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layoutImage)).setOnClickListener(this);

        imgPaint = (ImageView) findViewById(R.id.imgPaint);
        imgText = (ImageView) findViewById(R.id.imgText);
        imgClear = (ImageView) findViewById(R.id.imgClear);
        imgImages = (ImageView) findViewById(R.id.imgImages);
        imgDelete = (ImageView) findViewById(R.id.imgDelete);
        imgDelete.setOnClickListener(this);
        setDeleteVisibility();

        viewPaint = findViewById(R.id.viewPaint);
        viewText = findViewById(R.id.viewText);
        viewClear = findViewById(R.id.viewClear);
        viewImage = findViewById(R.id.viewImage);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }


    private void setDeleteVisibility() {

        // Acts only on transitions: it shows the delete icon when the first item appears and hides
        // it when the list empties, clearing the selection at the same time. In any other state it
        // does nothing, so repeated calls are harmless.
        if (imgDelete.getVisibility() == View.GONE && listViews.size() > 0) {
            imgDelete.setVisibility(View.VISIBLE);
            setAnimation(R.anim.slide_left_in);
        } else if (imgDelete.getVisibility() == View.VISIBLE && listViews.size() <= 0) {
            setAnimation(R.anim.slide_right_out);
            imgDelete.setVisibility(View.GONE);
            touchPosition = -1;
        }
    }
    private void setAnimation(int anim) {
        Animation animation = AnimationUtils.loadAnimation(mContext, anim);
        imgDelete.startAnimation(animation);
    }

    private View insertPhoto(final String path) {

        // Only a small sampled thumbnail is kept for the strip; the full file is decoded again
        // when the thumbnail is tapped.
        Bitmap bm = Utility.decodeSampledBitmapFromUri(path, 100, 100);

        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 0, 5, 0);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bm);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tag "no" keeps the strip's recorded state in step with its visibility for the
                // toggle in showImages.
                galleryView.setTag("no");
                galleryView.setVisibility(View.GONE);
                addDrawableToParent(BitmapFactory.decodeFile(path), false, new ClsView());
                setDeleteVisibility();
            }
        });

        layout.addView(imageView);

        return layout;
    }

    private LinearLayout myGallery = null;

    @Override
    public void onClick(View v) {


        switch (v.getId()) {


            // A picture must first be selected by touching it; that touch sets touchPosition.
            case R.id.imgDelete:
                if (touchPosition != -1) {
                    askToConfirmDelete();
                } else {
                    Utility.openAlertDialog(this, getString(R.string.please_select_image_to_delete));
                }
                break;

            case R.id.viewColor:
                openColorPickerDialog();
                break;
            case R.id.layoutPaint:
                // Every tool button first resets all icons and indicators, then marks only its own
                // as selected.
                setDefaultImages();
                hideBottomView();
                imgPaint.setImageResource(R.mipmap.ic_edit_selected);
                viewPaint.setVisibility(View.VISIBLE);
                // Paint puts the drawing canvas on top so DrawView receives touches; Text and
                // Image instead raise the picture layer so onTouch receives them.
                bringCanvasViewToTop();
                layoutStroke.setVisibility(View.VISIBLE);
                break;
            case R.id.layoutText:
                setDefaultImages();
                hideBottomView();
                imgText.setImageResource(R.mipmap.ic_text_selected);
                viewText.setVisibility(View.VISIBLE);
                layoutStroke.setVisibility(View.GONE);
                bringParentViewToTop();
                // tagCount is sent as POSITION. It is echoed back into the text picture's ClsView
                // and matches the tag that picture receives if nothing else is added first.
                callTextActivity(isInEditMode, tagCount);
                break;

            case R.id.layoutImage:
                setDefaultImages();
                hideBottomView();
                imgImages.setImageResource(R.mipmap.ic_eraser_selected);
                viewImage.setVisibility(View.VISIBLE);
                layoutStroke.setVisibility(View.GONE);
                bringParentViewToTop();
                showImages();
                break;

            case R.id.layoutClear:
                setDefaultImages();
                hideBottomView();
                imgClear.setImageResource(R.mipmap.ic_undo_selected);
                viewClear.setVisibility(View.VISIBLE);

                // setProgress(0) can fire onProgressChanged and set the width to 0, so the width
                // is set back to 5 afterwards; swapping these two lines would leave a zero-width
                // brush.
                seekStroke.setProgress(0);
                paint.setStrokeWidth(5);
                layoutStroke.setVisibility(View.GONE);

                // Strokes, pictures and their ClsView records are all cleared, which keeps
                // listViews empty alongside an empty frame.
                if (drawView != null) {
                    drawView.clear();
                }

                frmParent.removeAllViews();
                listViews.clear();
                setDeleteVisibility();

                if (galleryView.getVisibility() == View.VISIBLE) {
                    galleryView.setTag("no");
                    galleryView.setVisibility(View.GONE);
                }

                break;

            case R.id.imgDone:

                if (galleryView.getVisibility() == View.VISIBLE) {
                    galleryView.setTag("no");
                    galleryView.setVisibility(View.GONE);
                }

                // Saving needs at least one placed picture. The views are captured here on the UI
                // thread; only the write runs off it, and the handler then hides the progress bar,
                // shows the toast and finishes on the UI thread.
                if (frmParent.getChildCount() > 0) {
                    imgDelete.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    removePicBackground();
                    final Bitmap bitmap = screenShot(mainParent);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveImage(bitmap);
                            handler.sendEmptyMessage(0);
                        }
                    }).start();
                } else {
                    Toast.makeText(mContext, R.string.please_add_atleast_one_image, Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    /**
     * Yes deletes the picture at touchPosition; No only closes the dialog.
     */
    private void askToConfirmDelete() {
        new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.are_you_sure_want_to_delete)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        deletePhotographView();

                    }

                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();

    }


    private void deletePhotographView() {
        // The bounds check covers a touchPosition left from an earlier touch after the frame has
        // shrunk.
        if (touchPosition != -1 && frmParent.getChildCount() > touchPosition) {
            // Both removals use the same index so listViews stays aligned with the frame's
            // children.
            frmParent.removeViewAt(touchPosition);
            listViews.remove(touchPosition);
            txtUserText.setText("");
            txtUserText.setTypeface(Typeface.createFromAsset(getAssets(), "AshleyScriptMTStd.otf"));
            txtUserText.setTextColor(Color.BLACK);
            setDeleteVisibility();
            // Reset after setDeleteVisibility, because that call only clears the selection when
            // the list has become empty.
            touchPosition = -1;
        } else {
            Utility.openAlertDialog(this, getString(R.string.please_select_image_to_delete));
        }
    }

    private void hideBottomView() {
        viewPaint.setVisibility(View.GONE);
        viewText.setVisibility(View.GONE);
        viewClear.setVisibility(View.GONE);
        viewImage.setVisibility(View.GONE);
    }

    private void setDefaultImages() {
        imgPaint.setImageResource(R.mipmap.ic_edit_normal);
        imgText.setImageResource(R.mipmap.ic_text_normal);
        imgClear.setImageResource(R.mipmap.ic_undo_normal);
        imgImages.setImageResource(R.mipmap.ic_eraser_normal);
    }

    /**
     * Built with the activity on the main thread, so handleMessage runs there. Any message ends
     * the save flow and closes the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(mContext, R.string.image_saved_you_can_access_anytime_from_your_creations_section, Toast.LENGTH_LONG).show();
            finish();
        }
    };

    /**
     * Writes the capture. Before it is taken, every picture is made transparent and non-removable
     * so that highlight and marker drawing stay out of the saved image.
     */
    private void saveImage(Bitmap bitmap) {
        Utility.saveToSDCard(bitmap, mContext, false, null, false);
    }

    /**
     * Returns null when the view has not been laid out yet (zero width or height). Otherwise it
     * draws the view and all its children, background included, into a full-size ARGB_8888 bitmap.
     */
    private Bitmap screenShot(View view) {

        Bitmap bitmap = null;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Utility.log("getWidth", "" + view.getWidth());
            Utility.log("getHeight", "" + view.getHeight());
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }
        return bitmap;
    }


    /**
     * Casts every child to Photograph; in this class pictures are added to frmParent only by
     * addDrawableToParent. An exception from setRemovable is swallowed so the remaining pictures
     * are still processed.
     */
    private void removePicBackground() {
        for (int i = 0; i < frmParent.getChildCount(); i++) {

            Photograph photograph = (Photograph) frmParent.getChildAt(i);
            photograph.setTransparent(true);

            try {
                photograph.setRemovable(false);
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Live selection and OK both apply the colour to the swatch and the brush. Cancel only
     * dismisses, so a colour already applied by a live selection stays. initialColor makes the
     * next opening start from the last choice.
     */
    private void openColorPickerDialog() {

        ColorPickerDialogBuilder
                .with(this)
                .setTitle(getString(R.string.choose_color))
                .initialColor(initialColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                        initialColor = selectedColor;
                        viewColor.setBackgroundColor(selectedColor);
                        paint.setColor(selectedColor);
                    }
                })
                .setPositiveButton(getString(R.string.ok), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        initialColor = selectedColor;
                        viewColor.setBackgroundColor(selectedColor);
                        paint.setColor(selectedColor);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .build()
                .show();
    }

    /*
        Bring drawing canvas to top
    */
    private void bringCanvasViewToTop() {
        frmCanvas.bringToFront();
        frmCanvas.invalidate();
    }

    /*
        Bring parent to top
     */
    private void bringParentViewToTop() {
        // Raising this frame puts the picture touch listener above the drawing canvas.
        grandParent.bringToFront();
        grandParent.invalidate();
    }

    /*
        Bring Erase View
     */
    private void bringEraseViewToTop() {
        frmErase.setVisibility(View.VISIBLE);
        frmErase.bringToFront();
        frmErase.invalidate();
    }


    /**
     * Toggles the thumbnail strip, with the tag "yes" or "no" recording whether it is shown.
     * getTag is compared directly, so the strip must already carry a tag before the first toggle.
     */
    private void showImages() {

        if (myGallery.getChildCount() > 0) {
            if (galleryView.getTag().equals("no")) {

                galleryView.setTag("yes");
                galleryView.setVisibility(View.VISIBLE);
            } else {

                galleryView.setTag("no");
                galleryView.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(this, R.string.no_images_available, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Starts the text screen with empty text, a transparent colour and no font; the isInEditMode
     * argument is not put into the intent.
     */
    private void callTextActivity(boolean isInEditMode, int position) {
        Intent mIntent = new Intent(this, TextActivity.class);
        mIntent.putExtra("USER_TEXT", "");
        mIntent.putExtra("TEXT_COLOR", Color.TRANSPARENT);
        mIntent.putExtra("TEXT_TYPE", "");
        mIntent.putExtra("POSITION", position);
        startActivityForResult(mIntent, REQUEST_CODE_TEXT_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utility.log(TAG, "Request code : " + requestCode);
        // Only a successful result for this request code adds text; a cancelled text screen
        // changes nothing.
        if (requestCode == REQUEST_CODE_TEXT_ACTIVITY && resultCode == RESULT_OK) {
            txtUserText.setText(data.getStringExtra("USER_TEXT"));
            txtUserText.setTextColor(data.getIntExtra("TEXT_COLOR", 0));
            isInEditMode = data.getBooleanExtra("EDIT_MODE", false);

            type = data.getStringExtra("TEXT_TYPE");

            txtUserText.setTypeface(Typeface.createFromAsset(getAssets(), type));

            // Size depends on length and font. For example, "Hello" (5 characters) gets 80, or 100
            // with TheMedicRegular, and a 12-character string gets 30, or 60 with that font.
            if (txtUserText.length() > 10) {
                txtUserText.setTextSize(30);
                if (type.equalsIgnoreCase("TheMedicRegular.ttf")) {
                    txtUserText.setTextSize(60);
                }
            } else {
                txtUserText.setTextSize(80);
                if (type.equalsIgnoreCase("TheMedicRegular.ttf")) {
                    txtUserText.setTextSize(100);
                }
            }
            // The styled TextView is rendered to a bitmap and then placed like any gallery
            // picture, with its text settings kept in the ClsView.
            Bitmap bitmapText = Utility.drawText(txtUserText);
            ClsView clsView = getClsViewForText(data, bitmapText);
            addDrawableToParent(bitmapText, true, clsView);
            isInEditMode = false;
            setDeleteVisibility();
        }
    }

    @NonNull
    private ClsView getClsViewForText(Intent data, Bitmap bitmapText) {
        ClsView clsView = new ClsView();
        clsView.setBitmap(bitmapText);
        clsView.setPosition(data.getIntExtra("POSITION", 0));
        clsView.setIsEditMode(data.getBooleanExtra("EDIT_MODE", false));
        clsView.setIsFrom(IS_FROM_TEXT);
        clsView.setColor(data.getIntExtra("TEXT_COLOR", 0));
        clsView.setStyle(data.getStringExtra("TEXT_TYPE"));
        clsView.setText(data.getStringExtra("USER_TEXT"));
        return clsView;
    }



    public void addDrawableToParent(Bitmap bitmap, boolean isFromText, ClsView clsView) {
        // Touch handling is blocked at once, before the fade-in begins, and onAnimationEnd
        // restores it.
        isInteractive = false;
        // Image-gallery pictures get a fresh ClsView marked IS_FROM_IMAGE. Text pictures keep the
        // one built from the text screen's result (IS_FROM_TEXT).
        if (!isFromText) {
            clsView = new ClsView();
            clsView.setBitmap(bitmap);
            clsView.setPosition(tagCount);
            clsView.setIsEditMode(false);
            clsView.setIsFrom(IS_FROM_IMAGE);
        }
        Utility.log("add view Position", "======= " + clsView.getPosition());
        // Appended before the view is added, so the record lands at the same index as the new last
        // child.
        listViews.add(clsView);
        int deviceWidth = Utility.getDeviceWidth((Activity) mContext);
        Utility.log(TAG, "Width : " + bitmap.getWidth() + " " + deviceWidth);
        Bitmap lowBmp;
        // Narrow bitmaps are scaled up to the device width with the aspect ratio kept. For
        // example, on a 1080-wide device a 540x300 bitmap gives 540/1080 = 0.5 and a height of
        // 300/0.5 = 600, so lowBmp is 1080x600. Bitmaps at least as wide as the device are used as
        // they are.
        if (deviceWidth > bitmap.getWidth()) {
            int height = (int) (bitmap.getHeight() / ((float) bitmap.getWidth() / deviceWidth));
            lowBmp = Utility.getResizedBitmap(bitmap, deviceWidth, height);
        } else {
            lowBmp = bitmap;
        }
        Photograph pic = new Photograph(this, bitmap, lowBmp, 0, bitmap.getWidth(), 3, false);


        // The tag is taken before the increment, so the first picture gets 0.
        pic.setTag(tagCount++);
        pic.setTransparent(true);
        Utility.log("pic tag", "======= " + pic.getTag());
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(PICTURE_ADD_DURATION);
        anim.setAnimationListener(this);
        frmParent.addView(pic);
        pic.startAnimation(anim);
        // Raises the picture layer so the new picture can be touched straight away.
        bringParentViewToTop();
    }


    public void callInEditMode(int position) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        isInteractive = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        isInteractive = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (isInteractive) {
            int action = event.getAction();
            int count = event.getPointerCount();
            int actionResolved = action & MotionEvent.ACTION_MASK;
            // Folds pointer actions into plain ones: ACTION_POINTER_DOWN (5) becomes ACTION_DOWN
            // (0) and ACTION_POINTER_UP (6) becomes ACTION_UP (1), so extra fingers go through the
            // same handlers.
            if (actionResolved < 7 && actionResolved > 4) {
                actionResolved = actionResolved - 5;
            }
            int ptrIndex = 0;
            // With several pointers the acting pointer's index is taken from the action bits; with
            // one pointer it is always 0.
            if (count > 1) {
                ptrIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >>> MotionEvent.ACTION_POINTER_ID_SHIFT;
            }

            int ptrId = event.getPointerId(ptrIndex);
            int x = (int) event.getX(ptrIndex);
            int y = (int) event.getY(ptrIndex);

            // This runs on every event, not only on down. When no Photograph contains the point,
            // getClickedPosition gives -1, which selects nothing.
            touchPosition = getClickedPosition(x, y);

            // Exactly the picture under the touch is highlighted and drawn opaque; all others go
            // transparent. refresh runs only when a picture's state changes.
            for (int i = 0; i < frmParent.getChildCount(); i++) {
                Photograph photograph = (Photograph) frmParent.getChildAt(i);
                if (touchPosition == i && !photograph.isHighlighted) {
                    photograph.isHighlighted = true;
                    photograph.setTransparent(false);
                    photograph.refresh();
                } else if (touchPosition != i && photograph.isHighlighted) {
                    photograph.isHighlighted = false;
                    photograph.setTransparent(true);
                    photograph.refresh();
                }
            }


            switch (actionResolved) {
                case MotionEvent.ACTION_DOWN: {
                    handleActionDown(ptrIndex, ptrId, event);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    handleActionUp(ptrIndex, ptrId, event);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    handleActionMove(count, event);
                    break;
                }
            }

            // Sends the updated pointer map to the drawing surface after each handled event.
            drawingSurface.update(ptrMap);
        }
        // Returns true even while not interactive, so the rest of the gesture keeps arriving at
        // this listener.
        return true;
    }

    private void handleActionDown(int ptrIndex, int ptrId, MotionEvent event) {

        int x = (int) event.getX(ptrIndex);
        int y = (int) event.getY(ptrIndex);
        View touchedView = getTouchedView(x, y);
        // A TouchPoint is recorded for every down. It stays invalid unless the point hits a
        // picture, so later moves of that pointer are ignored.
        TouchPoint tp = new TouchPoint(x, y, ptrId, ptrIndex, touchedView.getTag());
        tp.setValidity(false);
        tp.isDown = true;


        if (touchedView instanceof Photograph) {
            Photograph pic = (Photograph) touchedView;

            RectF r = pic.markerRectFillRemove;
            if (r != null) {
                Utility.log("====>", "x-yRemove :: " + x + " " + y);
                boolean contains = r.contains(x, y);

                // A down inside the picture's remove marker resets the text preview to its
                // defaults. The hit position is only logged, and the picture itself is not removed
                // here.
                if (contains) {
                    int position = getClickedPosition(x, y);
                    Utility.log(TAG, "Clicked Delete....." + position);
                    txtUserText.setText("");
                    txtUserText.setTypeface(Typeface.createFromAsset(getAssets(), "AshleyScriptMTStd.otf"));
                    txtUserText.setTextColor(Color.BLACK);
                }

            }
            pic.addTouchPoint(new TouchPoint(x, y, ptrId, ptrIndex, null));
            pic.isHighQuality = true;
            // The contact count drives handleActionMove: one contact drags and two rotate and
            // scale. A third contact clears the marked and locked flags.
            if (pic.getCountPointsOfContact() == 3) {
                pic.isMarked = false;
                pic.isLocked = false;
            }

            // listViews follows the picture to the end, so its indices keep matching the children.
            listViews.add(listViews.remove(frmParent.indexOfChild(touchedView)));
            // bringToFront makes the picture the last child, which is why its listViews entry was
            // just moved to the end.
            touchedView.bringToFront();
            touchedView.invalidate();
            frmParent.invalidate();
            tp.extra = touchedView.getTag();
            tp.setValidity(true);
        }
        // Stored even when nothing was hit, so the matching up finds an entry.
        ptrMap.put(ptrId, tp);
    }

    private void handleActionUp(int ptrIndex, int ptrId, MotionEvent event) {
        int x = (int) event.getX(ptrIndex);
        int y = (int) event.getY(ptrIndex);
        TouchPoint tp = ptrMap.get(ptrId);
        // no down was recorded for this pointer (e.g. pressed while not interactive)
        if (tp == null) {
            return;
        }
        if (tp.isValid()) {
            // The picture is found again by the tag saved at down; it is null if the picture was
            // removed in the meantime.
            Photograph pic = (Photograph) frmParent.findViewWithTag(tp.extra);
            if (pic != null) {
                pic.removeTouchPoint(ptrId);
                pic.isHighQuality = false;
            }
        }


        tp.setValidity(false);
        tp.isDown = false;
        ptrMap.put(ptrId, tp);
    }

    /**
     * Each pointer is compared with its last stored position. Movement under 3 pixels on both axes
     * is not applied, but the stored position is still updated, so slow drags are measured event
     * by event rather than accumulated.
     */
    private void handleActionMove(int ptrCount, MotionEvent event) {
        for (int index = 0; index < ptrCount; index++) {
            int ptrId = event.getPointerId(index);
            int x = (int) event.getX(index);
            int y = (int) event.getY(index);
            TouchPoint tp = ptrMap.get(ptrId);
            if (tp != null && tp.isValid()) {
                int dx = x - tp.getX();
                int dy = y - tp.getY();

                if (dx == 0 && dy == 0) {
                    continue;
                }

                if (Math.abs(dx) >= 3 || Math.abs(dy) >= 3) {
                    Photograph pic = (Photograph) frmParent.findViewWithTag(tp.extra);

                    if (pic != null) {
                        int numPtsContact = pic.getCountPointsOfContact();
                        Utility.log("----------NUM PTS:", "" + numPtsContact + " dx:" + dx + " dy:" + dy);
                        pic.refresh();
                        if (numPtsContact == 1) {
                            try {
                                pic.translate(dx, dy);
                            } catch (NullPointerException npe) {
                                Utility.log(TAG, npe.toString());
                            }
                        } else if (numPtsContact == 2) {

                            try {
                                TouchPoint ptsOfContact[] = pic.getPointsOfContact();
                                TouchPoint fixPointWrtPic;
                                // The other finger on the picture serves as the pivot; the moving
                                // pointer's change relative to it gives the scale and the
                                // rotation.
                                if (ptsOfContact[0].pointerId != ptrId) {
                                    fixPointWrtPic = ptsOfContact[0]; // for scaling
                                } else {
                                    fixPointWrtPic = ptsOfContact[1]; // for scaling
                                }
                                // diff is positive when the fingers spread. For example, a pivot
                                // at (0,0) with the finger moving from (100,0) to (130,0) gives
                                // 130 - 100 = 30.
                                float oldDistBetweenPoints = Utility.getDistance(fixPointWrtPic.getX(), fixPointWrtPic.getY(), tp.getX(), tp.getY());
                                float newDistBetweenPoints = Utility.getDistance(fixPointWrtPic.getX(), fixPointWrtPic.getY(), x, y);
                                float diff = newDistBetweenPoints - oldDistBetweenPoints;

                                float angleOld = Utility.getInclination(fixPointWrtPic.getX(), fixPointWrtPic.getY(), tp.getX(), tp.getY());
                                float angleNew = Utility.getInclination(fixPointWrtPic.getX(), fixPointWrtPic.getY(), x, y);
                                float theta = angleNew - angleOld;

                                // A rotation step larger than 100 in getInclination's units is
                                // dropped rather than applied.
                                if (Math.abs(theta) > 100) {
                                    theta = 0;
                                }
                                pic.setAngle(pic.getAngle() + theta);
                                // The distance change is truncated to an int before it is passed
                                // with the 0.005 factor.
                                pic.setScale((int) diff, 0.005f);
                            } catch (NullPointerException npe) {
                                Utility.log(TAG, npe.toString());
                            }
                        }
                    }
                }
            }
            // For a pointer with no recorded down, tp is null; putXY then throws, and the catch
            // skips that pointer.
            try {
                tp.putXY(x, y); // update location
                ptrMap.put(ptrId, tp);
            } catch (NullPointerException exc) {
            }
        }
    }


    /**
     * Scans from the last child, which is drawn on top, so the topmost picture under the point
     * wins. The frame itself is returned when no picture contains the point.
     */
    private View getTouchedView(int x, int y) {
        int numViews = frmParent.getChildCount();
        for (int i = numViews - 1; i >= 0; i--) {
            if (frmParent.getChildAt(i) instanceof Photograph) {
                Photograph pic = (Photograph) frmParent.getChildAt(i);

                if (pic.isPointInROI(x, y)) {
                    Utility.log(TAG, "pos : " + i);
                    return pic;
                }
            }
        }
        return frmParent;
    }

    private View getTouchedViewFrame(int x, int y) {
        int numViews = frmParent.getChildCount();
        for (int i = numViews - 1; i >= 0; i--) {
            if (frmParent.getChildAt(i) instanceof FrameLayout) {
                Photograph pic = (Photograph) ((FrameLayout) frmParent.getChildAt(i)).getChildAt(0);
                if (pic.isPointInROI(x, y)) {
                    Utility.log(TAG, "pos : " + i);
                    return pic;
                }
            }
        }
        return frmParent;
    }

    /**
     * The same top-down scan as getTouchedView. It returns the child index of the first picture
     * whose region contains the point, or -1 when none does.
     */
    private int getClickedPosition(int x, int y) {
        int position = -1;
        int numViews = frmParent.getChildCount();
        for (int i = numViews - 1; i >= 0; i--) {
            if (frmParent.getChildAt(i) instanceof Photograph) {
                Photograph pic = (Photograph) frmParent.getChildAt(i);

                if (pic.isPointInROI(x, y)) {
                    Utility.log(TAG, "pos : " + i);
                    position = i;
                    return position;
                }
            }
        }
        return position;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress becomes the stroke width directly, so 0 is possible.
        paint.setStrokeWidth(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Freehand drawing layer. Strokes are stored in paintMemory with their own colour and width
     * and are redrawn in full on every invalidate.
     */
    private class DrawView extends View implements View.OnTouchListener {

        private Context mContext = null;

        private Path drawPath = null;

        private float touchX = 0;
        private float touchY = 0;

        public DrawView(Context context) {

            super(context);
            mContext = context;
            init();
        }

        private void init() {
            setFocusable(true);
            setFocusableInTouchMode(true);
            setOnTouchListener(this);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(5);
            paint.setColor(Color.BLACK);
        }


        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Each stroke is drawn with a copy of the shared paint carrying the stored width and
            // colour, so changing the brush later never restyles earlier strokes.
            for (Path p : paintMemory.keySet()) {
                Paint newPaint = new Paint(paint);
                newPaint.setStrokeWidth(paintMemory.get(p).getStrokeWidth());
                newPaint.setColor(paintMemory.get(p).getColor());
                canvas.drawPath(p, newPaint);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            touchX = event.getX();
            touchY = event.getY();

            switch (event.getAction()) {

                // A new path starts on each down. It enters paintMemory only on its first move, so
                // a tap without movement leaves nothing drawn.
                case MotionEvent.ACTION_DOWN:
                    drawPath = new Path();
                    drawPath.moveTo(touchX, touchY);
                    break;

                case MotionEvent.ACTION_MOVE:
                    drawPath.lineTo(touchX, touchY);
                    ClsPaint clsPaint = new ClsPaint();
                    clsPaint.setColor(paint.getColor());
                    clsPaint.setStrokeWidth(paint.getStrokeWidth());
                    // The same path is re-put on each move, which updates its colour and width to
                    // the brush's current values.
                    paintMemory.put(drawPath, clsPaint);
                    break;

                case MotionEvent.ACTION_UP:
                    drawPath.lineTo(touchX, touchY);
                    break;
                default:
                    // Actions outside down, move and up are not consumed. For ACTION_POINTER_DOWN
                    // and ACTION_POINTER_UP, getAction also carries the pointer index bits, so
                    // those values land here as well.
                    return false;
            }

            invalidate();
            return true;
        }

        /**
         * Removes every stored stroke and empties the current path, so a drag that continues after
         * Clear starts from an empty path.
         */
        public void clear() {
            paintMemory.clear();
            if (drawPath != null) {
                drawPath.reset();
            }

            invalidate();
        }
    }

}
