/*
 * Shows a photo from a file path scaled to fit the screen, lets the user place movable text over
 * it, and then saves or shares a screenshot of the whole fragment view. The path, title, link and
 * mode go into the arguments bundle and are read back in onCreate. onActivityCreated binds the
 * views and calls startUp, which decodes, rotates and scales the bitmap and wires every button.
 * Two toolbars take turns: the main one for save, share and new photo, and the style one for font,
 * colour and size while a text is being edited. Both share and saveToGallery capture through
 * getPrintScreen, which hides the toolbars first so they stay out of the picture.
 */
package pt.sapo.android.muzika.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.PopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pt.sapo.android.muzika.MainActivity;
import pt.sapo.android.muzika.R;
import pt.sapo.android.muzika.models.AnalyticsContentType;
import pt.sapo.android.muzika.models.Article;
import pt.sapo.android.muzika.services.Analytics;
import pt.sapo.android.muzika.services.CustomChooser;
import pt.sapo.android.muzika.ui.MovableTextViews;
import pt.sapo.android.muzika.utils.Helper;
import pt.sapo.android.muzika.utils.IO;
import pt.sapo.mobile.android.sapokit.common.Log;

public class EditPhotoFragment extends BaseFragment {

    private ImageView image;
    private TextView title;
    private LinearLayout mainToolbar;
    private LinearLayout styleToolbar;

    /**
     * Overlay that holds the added texts; the font, colour and size buttons act on its current
     * text, and hideStyleBar clears that selection.
     */
    private MovableTextViews movableTextViews;

    private String imagePath;
    private String titleString;
    private String articleLink;
    /**
     * When 1, the source file is deleted once its picture has been shown, and the media index is
     * asked to refresh.
     */
    private int mode;

    /**
     * Each flag is set true just before its popup shows and cleared when an item is picked, so the
     * dismiss listener tracks a cancel only when nothing was chosen; being static, the flags are
     * shared by every instance.
     */
    private static boolean newTextPopupCancelled;
    private static boolean predefinedTextPopupCancelled;

    /**
     * The system recreates a fragment through this constructor; onCreate then takes the picture,
     * the title, the link and the mode back from the arguments that the other constructor stored.
     */
    public EditPhotoFragment() {
        titleResourceId = R.string.editPhoto;
    }

    /**
     * Keeps the values in fields and also in the arguments bundle, so a fragment rebuilt through
     * the empty constructor gets them back in onCreate.
     */
    public EditPhotoFragment(String imagePath, String title, String link, int mode) {
        titleResourceId = R.string.editPhoto;

        this.imagePath = imagePath;
        this.titleString = title;
        this.articleLink = link;
        this.mode = mode;

        Bundle arguments = new Bundle();
        arguments.putString("imagePath", imagePath);
        arguments.putString("title", title);
        arguments.putString("link", link);
        arguments.putInt("mode", mode);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        imagePath = getArguments().getString("imagePath");
        titleString = getArguments().getString("title");
        articleLink = getArguments().getString("link");
        mode = getArguments().getInt("mode");

        // The section and subsection last recorded by Analytics, and the content fields, are all
        // set before super.onCreate runs.
        section = Analytics.getLastSection();
        subSection = Analytics.getLastSubSection();

        content.content = titleString;
        content.contentType = AnalyticsContentType.PhotoEditor;

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // While MainActivity.POPING is set, no views are bound and startUp does not run.
        if (MainActivity.POPING) return;

        this.image = (ImageView) getView().findViewById(R.id.image);
        this.title = (TextView) getView().findViewById(R.id.title);
        this.mainToolbar = (LinearLayout) getView().findViewById(R.id.mainToolbar);
        this.styleToolbar = (LinearLayout) getView().findViewById(R.id.styleToolbar);
        this.movableTextViews = (MovableTextViews) getView().findViewById(R.id.movableTextViews);

        // Editing starts on the main toolbar; the style toolbar appears only once a text is added
        // or selected.
        mainToolbar.setVisibility(View.VISIBLE);
        styleToolbar.setVisibility(View.GONE);

        startUp();
    }

    @Override
    protected void startUp() {
        title.setText(titleString);
        movableTextViews.setParent(this);

        // A null, empty or nonexistent path leaves the image blank, but the buttons further down
        // are still wired.
        if (imagePath != null && !imagePath.isEmpty()) {
            File file = new File(imagePath);

            if (file.exists()) {
                try {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

                    // The first pass reads only the image size, so inSampleSize can be chosen
                    // before any pixels are decoded.
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath, opts);
                    opts.inSampleSize = calculateInSampleSize(opts, displayMetrics.heightPixels);
                    opts.inJustDecodeBounds = false;
                    // RGB_565 uses two bytes per pixel instead of four, halving memory at the cost
                    // of any alpha channel.
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    Bitmap bm = BitmapFactory.decodeFile(imagePath, opts);

                    // The EXIF orientation decides the rotation; flipped or unknown values leave
                    // the matrix as identity, so the bitmap is copied unrotated.
                    ExifInterface ei = new ExifInterface(imagePath);
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

                    Matrix matrix = new Matrix();

                    switch(orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            matrix.postRotate(90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            matrix.postRotate(180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            matrix.postRotate(270);
                            break;
                    }

                    Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

                    // The smaller ratio is used so the whole picture fits on screen: a 1000x1333
                    // bitmap on a 720x1280 screen gives 0.96 for height and 0.72 for width, so
                    // 0.72 wins and the result is 720x959.
                    float newSizeRatio;
                    float newSizeRatioHeight = ((float) displayMetrics.heightPixels)/rotatedBitmap.getHeight();
                    float newSizeRatioWidth =  ((float) displayMetrics.widthPixels)/rotatedBitmap.getWidth();

                    if (newSizeRatioHeight > newSizeRatioWidth)
                        newSizeRatio = newSizeRatioWidth;
                    else
                        newSizeRatio = newSizeRatioHeight;

                    int newWidth = (int) (rotatedBitmap.getWidth() * newSizeRatio);
                    int newHeight = (int) (rotatedBitmap.getHeight() * newSizeRatio);

                    Bitmap bitmapScaled = Bitmap.createScaledBitmap(rotatedBitmap, newWidth, newHeight, false);

                    image.setImageBitmap(bitmapScaled);

                    // In mode 1 the file is removed once its pixels are in memory; a media scan on
                    // KitKat and later, or a media-mounted broadcast on older releases, lets the
                    // media store catch up, and any failure there is ignored.
                    if (mode == 1 && file.exists()) {
                        file.delete();

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                MediaScannerConnection.scanFile(getActivity(),
                                        new String[] { imagePath },
                                        null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                                Log.v("Muzika", "Scanned " + path + ":");
                                                Log.v("Muzika", "-> uri=" + uri);
                                            }
                                        });
                            }
                            else {
                                getActivity().sendBroadcast(new Intent(
                                        Intent.ACTION_MEDIA_MOUNTED,
                                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                            }
                        }
                        catch(Exception e) {
                            // ignore..
                        }
                    }

                    // The page view is tracked only after the picture is displayed; any exception
                    // in decoding, rotation or scaling is logged and skips it.
                    trackPageView();
                }
                catch(Exception e) {
                    Log.v("Muzika", e.toString());
                }
            }
        }

        // Listeners are attached only while the fragment view exists.
        if (getView() != null) {
            getView().findViewById(R.id.addTextButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClick("Adicionar Texto", titleString, null, AnalyticsContentType.PhotoEditor);

                    showPopupNewText(v);
                }
            });

            getView().findViewById(R.id.editPhotoShareButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });

            getView().findViewById(R.id.editPhotoNewButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a photo (id 0) is always offered; taking one (id 1) is added only
                    // when some activity resolves ACTION_IMAGE_CAPTURE.
                    PopupMenu popup = new PopupMenu(getActivity(), getView().findViewById(R.id.editPhotoNewButton));
                    popup.getMenu().add(Menu.NONE, 0, 0, getString(R.string.pickPhotoMenuItem));

                    // Check if there is a camera.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null)
                        popup.getMenu().add(Menu.NONE, 1, 1, getString(R.string.takePhotoMenuItem));

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            trackClick("Guardar e Fotografar", titleString, null, AnalyticsContentType.PhotoEditor);

                            // The current composition is saved and this fragment left before the
                            // gallery or the camera opens with the same title and link.
                            saveToGallery();

                            MainActivity.instance.goBack();

                            if (item.getItemId() == 0)
                                MainActivity.instance.showUserImagesGallery(titleString, articleLink);
                            else
                                MainActivity.instance.takePhoto(titleString, articleLink);

                            return true;
                        }
                    });
                    popup.show();
                }
            });

            getView().findViewById(R.id.editPhotoSaveButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClick("Guardar e Sair", titleString, null, AnalyticsContentType.PhotoEditor);

                    // Saves the screenshot, then leaves the editor through the activity's back
                    // handling.
                    saveToGallery();

                    getActivity().onBackPressed();
                }
            });

            getView().findViewById(R.id.fontButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClick("Escolher tema de fonte", titleString, null, AnalyticsContentType.PhotoEditor);

                    // Font, colour and size changes act on the overlay's current text.
                    movableTextViews.changeFont();
                }
            });

            getView().findViewById(R.id.colorButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClick("Cor da fonte", titleString, null, AnalyticsContentType.PhotoEditor);

                    movableTextViews.changeColor();
                }
            });

            getView().findViewById(R.id.biggerButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClick("Aumentar fonte", titleString, null, AnalyticsContentType.PhotoEditor);

                    movableTextViews.increaseSize();
                }
            });

            getView().findViewById(R.id.smallerButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClick("Reduzir fonte", titleString, null, AnalyticsContentType.PhotoEditor);

                    movableTextViews.decreaseSize();
                }
            });

            // On the style toolbar, adds another text through the same popup as the main add
            // button.
            getView().findViewById(R.id.newButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupNewText(v);
                }
            });

            // Ends styling by clearing the selection and bringing back the main toolbar.
            getView().findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideStyleBar();
                }
            });
        }
    }

    /**
     * Returns 1 when both sides fit within reqSize, else the larger rounded ratio of side to
     * reqSize: a 3000x4000 image against 1280 gives round(3.125)=3 for height and round(2.34)=2
     * for width, so 3, decoding roughly 1000x1333. Only the screen height is passed in, so both
     * sides are measured against it.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqSize) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqSize || width > reqSize)
        {
            // Calculate ratios of height and width to requested size
            final int heightRatio = Math.round((float) height / (float) reqSize);
            final int widthRatio = Math.round((float) width / (float) reqSize);

            // Use the larger of the two ratios as inSampleSize value.
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Offers writing a new text (id 0), which switches to the style toolbar and adds a default
     * text, or choosing a predefined one (id 1), which opens a second popup anchored on the same
     * view.
     */
    private void showPopupNewText(final View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenu().add(Menu.NONE, 0, 0, getString(R.string.editPhotoWriteTextMenuItem));
        popup.getMenu().add(Menu.NONE, 1, 1, getString(R.string.editPhotoPredefinedTextMenuItem));

        newTextPopupCancelled = true;

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                newTextPopupCancelled = false;

                // The picked item's own title is sent as the click label.
                trackClick(item.getTitle().toString(), titleString, null, AnalyticsContentType.PhotoEditor);

                if (item.getItemId() == 0) {
                    if (mainToolbar.getVisibility() == View.VISIBLE) {
                        mainToolbar.setVisibility(View.GONE);
                        styleToolbar.setVisibility(View.VISIBLE);
                    }

                    movableTextViews.addText(getString(R.string.editPhotoDefaultNewText));
                }
                else {
                    showPopupPredefinedTextOption(v);
                }

                return true;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                if (newTextPopupCancelled)
                    trackClick("Cancelar", null, null, AnalyticsContentType.PhotoEditor);
            }
        });
        popup.show();
    }

    /**
     * Offers six fixed texts; the picked item's title itself becomes the added text, and the style
     * toolbar replaces the main one if needed.
     */
    private void showPopupPredefinedTextOption(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenu().add(Menu.NONE, 0, 0, getString(R.string.editPhotoPredefinedText1));
        popup.getMenu().add(Menu.NONE, 1, 1, getString(R.string.editPhotoPredefinedText2));
        popup.getMenu().add(Menu.NONE, 2, 2, getString(R.string.editPhotoPredefinedText3));
        popup.getMenu().add(Menu.NONE, 3, 3, getString(R.string.editPhotoPredefinedText4));
        popup.getMenu().add(Menu.NONE, 4, 4, getString(R.string.editPhotoPredefinedText5));
        popup.getMenu().add(Menu.NONE, 5, 5, getString(R.string.editPhotoPredefinedText6));

        predefinedTextPopupCancelled = true;

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                predefinedTextPopupCancelled = false;

                if (mainToolbar.getVisibility() == View.VISIBLE) {
                    mainToolbar.setVisibility(View.GONE);
                    styleToolbar.setVisibility(View.VISIBLE);
                }

                trackClick(item.getTitle().toString(), titleString, null, AnalyticsContentType.PhotoEditor);

                movableTextViews.addText(item.getTitle().toString());
                return true;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                if (predefinedTextPopupCancelled)
                    trackClick("Cancelar", null, null, AnalyticsContentType.PhotoEditor);
            }
        });

        popup.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_photo, container, false);
    }

    /**
     * Clears the current text selection first, then swaps back to the main toolbar only if the
     * style toolbar is showing.
     */
    public void hideStyleBar() {
        movableTextViews.setCurrent(null);

        if (styleToolbar.getVisibility() == View.VISIBLE) {
            mainToolbar.setVisibility(View.VISIBLE);
            styleToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the style toolbar is GONE, so a repeated call changes nothing.
     */
    public void showStyleBar() {
        if (styleToolbar.getVisibility() == View.GONE) {
            mainToolbar.setVisibility(View.GONE);
            styleToolbar.setVisibility(View.VISIBLE);
        }
    }

    public void share() {
        Bitmap printScreen = getPrintScreen();

        String fullPath = Environment.getExternalStorageDirectory() + File.separator + "share.png";

        File file = new File(fullPath);

        if (file.exists()) file.delete();

        IO.saveImageToSDIgnoreCache(printScreen, fullPath);

        // The bitmap is recycled as soon as it is on disk; later steps use only the file.
        printScreen.recycle();

        Article article = new Article();
        article.title = titleString;
        // An article that carries only the title is left on MainActivity for the share flow.
        MainActivity.instance.shareArticle = article;

        final List<Intent> targetedShareIntents = new ArrayList<Intent>();

        // only want to find apps that can handle the "image/*" sent to them
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");

        PackageManager pm = getActivity().getBaseContext().getPackageManager();
        final List<ResolveInfo> activityList = pm.queryIntentActivities(sharingIntent, 0);

        // collect the list of email clients
        if (MainActivity.instance.emailPackages == null) {
            // The email package list is built once and kept on MainActivity, so later shares reuse
            // it.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:some@emaildomain.com")); // only email apps should handle this
            final List<ResolveInfo> emailActivityList = pm.queryIntentActivities(emailIntent, 0);

            MainActivity.instance.emailPackages = new ArrayList<String>();
            for (final ResolveInfo app : emailActivityList)
                MainActivity.instance.emailPackages.add(app.activityInfo.packageName);
        }

        for (final ResolveInfo app : activityList) {
            String packageName = app.activityInfo.packageName;
            final Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
            targetedShareIntent.setType("text/plain");
            targetedShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, titleString);
            targetedShareIntent.putExtra(Intent.EXTRA_TITLE, titleString);
            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, articleLink);
            targetedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            targetedShareIntent.setType("image/*");
            targetedShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            targetedShareIntent.setPackage(packageName);
            targetedShareIntents.add(targetedShareIntent);
        }

        new CustomChooser(getActivity(), activityList, targetedShareIntents, 2);

        // getPrintScreen hid the main toolbar, so it is shown again after the capture.
        mainToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Inserts the screenshot into the system image store with titleString as both title and
     * description, then recycles it and restores the main toolbar.
     */
    public void saveToGallery() {
        Bitmap printScreen = getPrintScreen();

        MediaStore.Images.Media.insertImage(getView().getContext().getContentResolver(), printScreen, titleString, titleString);

        printScreen.recycle();

        mainToolbar.setVisibility(View.VISIBLE);

        Helper.logHeap();
    }

    /**
     * Hides both toolbars so neither is captured, and leaves them hidden; callers must show the
     * main toolbar again. The drawing cache is copied before it is disabled, because disabling it
     * releases the cached bitmap.
     */
    private Bitmap getPrintScreen() {
        hideStyleBar();
        mainToolbar.setVisibility(View.GONE);

        getView().setDrawingCacheEnabled(true);
        getView().buildDrawingCache(true);
        Bitmap printScreen = Bitmap.createBitmap(getView().getDrawingCache());
        getView().setDrawingCacheEnabled(false);

        return printScreen;
    }
}
