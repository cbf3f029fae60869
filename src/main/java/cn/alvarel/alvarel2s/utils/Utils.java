package cn.alvarel.alvarel2s.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zhihu.matisse.ui.MatisseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.activity.FileWebViewActivity;
import cn.alvarel.alvarel2s.prefs.PrefsManager;
import cn.alvarel.alvarel2s.response.UserInfoModel;

public class Utils {

    /** Where sign-in keeps the signed-in user. */
    public static final String USER_INFO_KEY = "user_info";

    /** How an image address asks for its size: width and height, or width only. */
    public enum IMGTYPE {
        WH, W
    }

    public static UserInfoModel getUserInfo(Context context) {
        // Reads back the object that sign-in stored under USER_INFO_KEY.
        return PrefsManager.INSTANCE.getObject(context, USER_INFO_KEY);
    }

    /**
     * A time stamp (seconds, or milliseconds where it has more than ten digits) as text: style 1
     * and 6 give date and time, 7 and 12 the date, 11 month, day and time.
     */
    public static String formatTime(String time, int style) {
        // The text must be a whole number; anything else throws NumberFormatException.
        long millis = Long.parseLong(time);
        // Decided by digit count: "1700000000" (10 digits) is seconds and becomes 1700000000000
        // ms; 13 digits are taken as milliseconds already.
        if (time.length() <= 10) {
            millis *= 1000;
        }
        String pattern;
        switch (style) {
            case 7:
            case 12:
                pattern = "yyyy-MM-dd";
                break;
            case 11:
                pattern = "MM-dd HH:mm";
                break;
            // Style 1, style 6 and any unknown style get date and time.
            default:
                pattern = "yyyy-MM-dd HH:mm";
                break;
        }
        // The time is formatted in the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** Seconds as mm:ss. */
    public static String formatDuration(int seconds) {
        // 125 gives "02:05"; minutes do not roll into hours, so 3725 gives "62:05".
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The address of a stored file. */
    public static String getFileUrl(Context context, String fileKey) {
        return context.getString(R.string.server_url) + "file/" + fileKey;
    }

    /** Where files are uploaded to. */
    public static String getUploadUrl(Context context) {
        return context.getString(R.string.server_url) + "upload";
    }

    /** A stored picture's address, asking for the given size; a local or full address stays. */
    public static String getImageUrl(Context context, String fileKey, int width, int height, IMGTYPE type) {
        // The "http" prefix covers https too.
        if (fileKey.startsWith("file://") || fileKey.startsWith("http")) {
            return fileKey;
        }
        // Width 200 and height 100 give "?w=200&h=100"; with W the height is ignored and this
        // gives "?w=200".
        String size = type == IMGTYPE.WH ? "?w=" + width + "&h=" + height : "?w=" + width;
        return getFileUrl(context, fileKey) + size;
    }

    public static Uri toUri(String path) {
        return Uri.parse(path);
    }

    public static void initRecyclerView(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public static void initGridRecyclerView(Context context, RecyclerView recyclerView, int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
    }

    /** The address of a stored voice answer. */
    public static String getVoiceUrl(Context context, String voiceKey) {
        return getFileUrl(context, voiceKey);
    }

    /** The icon of an attachment's file type. */
    public static int getFileIcon(String fileType) {
        // fileType must not be null, because a switch on a null String throws
        // NullPointerException. Unknown types get the generic icon.
        switch (fileType) {
            case "word":
                return R.drawable.file_word;
            case "pdf":
                return R.drawable.file_pdf;
            case "ppt":
                return R.drawable.file_ppt;
            case "excel":
                return R.drawable.file_excel;
            case "video":
                return R.drawable.file_video;
            case "audio":
                return R.drawable.file_audio;
            default:
                return R.drawable.file_other;
        }
    }

    /** Shows a stored document, from which it can be downloaded and opened in another app. */
    public static void openFile(Context context, String fileKey, String title, String sha1) {
        // The extension is taken without its dot: "a/b.pdf" gives "pdf".
        String extension = fileKey.substring(fileKey.lastIndexOf('.') + 1);
        String dir = FileUtils.getInstance().getDownloadDir();
        // context must be an Activity, or the cast throws ClassCastException. The local copy is
        // named title.extension inside the download folder.
        FileWebViewActivity.start((Activity) context, title, getFileUrl(context, fileKey),
                dir + "/" + title + "." + extension, dir, 0, extension, sha1, fileKey);
    }

    /** The letter of the option at index i: A, B, C... */
    public static String toOptionLetter(int i) {
        // 0 gives A and 25 gives Z; past that the next characters in order follow.
        return String.valueOf((char) ('A' + i));
    }

    public static boolean isTablet(Context context) {
        // Large and xlarge screen layouts both count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Lets the user pick up to maxCount pictures in the image picker; the picked paths come back
     * to onActivityResult under "extra_result_selection_path".
     */
    public static void selectImages(Activity activity, int maxCount, int requestCode, int mode) {
        // Only the count is passed to the picker. The result comes back with requestCode.
        activity.startActivityForResult(new Intent(activity, MatisseActivity.class)
                .putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, maxCount), requestCode);
    }

    /** A new hash naming one batch of attachments. */
    public static String createHash() {
        // 32 lowercase hex characters, without the dashes.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public interface ImagePathCallback {
        void onResult(String path);
    }

    /** Hands back the picture at path scaled to at most 1280 px a side, as JPEG, for uploading. */
    public static void prepareImage(Context context, String path, ImagePathCallback callback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles until the longer side fits. A 4000x3000 picture needs 4 and
        // decodes to 1000x750. When the size cannot be read, the loop does not run.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded is handed back unchanged.
        if (bitmap == null) {
            callback.onResult(path);
            return;
        }
        // Each call writes a new cache file named by the current time in milliseconds.
        File out = new File(context.getCacheDir(), "upload" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            callback.onResult(out.getPath());
        } catch (IOException e) {
            callback.onResult(path);
        }
    }

    /** A picture request for the address. */
    public static ImageRequest buildImageRequest(String url) {
        return ImageRequestBuilder.newBuilderWithSource(toUri(url)).build();
    }

    /** A controller that shows the request's picture in a drawee view. */
    public static DraweeController buildController(ImageRequest request) {
        return Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
    }

    /** A person's avatar at size dp square; without one the view shows its placeholder. */
    public static void loadAvatar(Context context, String name, String sex, SimpleDraweeView view, String avatar, int size) {
        // Truncated: 40 dp at density 2.75 gives 110 px, and that value is asked for as both width
        // and height.
        int px = (int) (size * context.getResources().getDisplayMetrics().density);
        view.setContentDescription(name);
        // An empty or null avatar gives a null URI, so the view shows its placeholder.
        view.setImageURI(TextUtils.isEmpty(avatar) ? null : toUri(getImageUrl(context, avatar, px, px, IMGTYPE.WH)));
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** dp to px. */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, so 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Opens a stored document's preview (FileWebViewActivity), from which it is downloaded into
     * folder as path, of size kb, and opened.
     */
    public static void downloadFile(Context context, String fileKey, String title, String sha1, String folder,
                                    String path, int size, String type) {
        // E_FILETYPE is the file key's extension without its dot.
        context.startActivity(new Intent(context, FileWebViewActivity.class)
                .putExtra("url", getFileUrl(context, fileKey)).putExtra("title", title).putExtra("E_TYPE", type)
                .putExtra("E_PATH", path).putExtra("E_FILEPATH", folder).putExtra("E_SIZE", size)
                .putExtra("E_FILETYPE", fileKey.substring(fileKey.lastIndexOf('.') + 1))
                .putExtra("E_FILEKEY", fileKey).putExtra("E_SHA1", sha1));
    }
}
