package cn.alvarel.alvarel2s.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.alvarel.alvarel2s.R;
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
        return PrefsManager.INSTANCE.getObject(context, USER_INFO_KEY);
    }

    /**
     * A time stamp (seconds, or milliseconds where it has more than ten digits) as text: style 1
     * and 6 give date and time, 7 and 12 the date, 11 month, day and time.
     */
    public static String formatTime(String time, int style) {
        long millis = Long.parseLong(time);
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
            default:
                pattern = "yyyy-MM-dd HH:mm";
                break;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** Seconds as mm:ss. */
    public static String formatDuration(int seconds) {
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
        if (fileKey.startsWith("file://") || fileKey.startsWith("http")) {
            return fileKey;
        }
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
        int px = (int) (size * context.getResources().getDisplayMetrics().density);
        view.setContentDescription(name);
        view.setImageURI(TextUtils.isEmpty(avatar) ? null : toUri(getImageUrl(context, avatar, px, px, IMGTYPE.WH)));
    }

    /** Opens a stored file in an app that shows it. */
    public static void openFile(Context context, String fileKey, String name, String uuid) {
        Intent intent = new Intent(Intent.ACTION_VIEW, toUri(getFileUrl(context, fileKey)));
        intent.putExtra(Intent.EXTRA_TITLE, name);
        context.startActivity(Intent.createChooser(intent, name));
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** dp to px. */
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The icon of a resource's file type. */
    public static int getFileIcon(String fileType) {
        switch (String.valueOf(fileType)) {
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

    /**
     * Opens a stored document's preview (FileWebViewActivity), from which it is downloaded into
     * folder as path, of size kb, and opened.
     */
    public static void downloadFile(Context context, String fileKey, String title, String sha1, String folder,
                                    String path, int size, String type) {
        context.startActivity(new Intent().setClassName(context, "cn.alvarel.alvarel2s.activity.FileWebViewActivity")
                .putExtra("url", getFileUrl(context, fileKey)).putExtra("title", title).putExtra("E_TYPE", type)
                .putExtra("E_PATH", path).putExtra("E_FILEPATH", folder).putExtra("E_SIZE", size)
                .putExtra("E_FILETYPE", fileKey.substring(fileKey.lastIndexOf('.') + 1))
                .putExtra("E_FILEKEY", fileKey).putExtra("E_SHA1", sha1));
    }
}
