/*
 * Holds app-wide settings and helpers: the HTTP user agent, a 512 MiB cache size and cache folder,
 * backend base URLs routed through server(), a styled dialog, activity launchers, a connectivity
 * check and a share intent. Several static fields read MyApp.getInstance() while the class loads,
 * so the class must first be used after MyApp.onCreate has stored the instance.
 */
package ir.galvodex.HamBaziSho;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.util.Util;

import ir.galvodex.HamBaziSho.Activities.PlayActorVideoActivity;
import ir.galvodex.HamBaziSho.Activities.PlayUserVideoActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppHelper {

    public static String userAgent = Util.getUserAgent(MyApp.getInstance(), MyApp.getInstance().getString(R.string.app_name));
    public static int cacheSize = 512 * 1024 * 1024;
    public static File cacheDirectory = MyApp.getInstance().getCacheDir();

    /**
     * Formatted once, when the class loads, so every read in a process yields the same name;
     * Locale.US keeps the digits Western whatever the device locale.
     */
    public static String videoFileName = "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";

    /**
     * When the system property hambazisho.server is given (e.g. http://127.0.0.1:8080/), the
     * backend URL keeps its path under that scheme, host and port; otherwise it stays as written.
     */
    public static String server(String url) {
        String base = System.getProperty("hambazisho.server");
        // The base is used as a regex replacement string, so a $ or backslash in it is treated as
        // a group reference or escape; a path such as v1/x after the host is kept behind the new
        // base.
        return base == null ? url : url.replaceFirst("^https?://[^/]+/", base);
    }

    // App Urls
    public static String latestApkUrl = "https://admin.backend.example/last-version/app.apk";

    /**
     * Unlike latestApkUrl above, these go through server(), so only they follow the override
     * property.
     */
    public static String adminBaseUrl = server("https://admin.backend.example/");
    public static String teaserBaseUrl = server("https://admin.backend.example/");
    public static String actorPicBaseUrl = server("https://admin.backend.example/");
    public static String scenarioBaseUrl = server("https://admin.backend.example/");

    public static String apiBaseUrl = server("https://api.backend.example/");
    public static String userVideoBaseUrl = server("https://api.backend.example/");

    /**
     * Returns the dialog unshown. Its window background is transparent so only the inflated layout
     * draws. Its width is 80% of the activity's visible frame, e.g. 1080 px gives 864, and its
     * height wraps the content.
     */
    public static AlertDialog showCustomDialog(Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setView(LayoutInflater.from(activity).inflate(R.layout.custom_dialog_layout, null, false));
        AlertDialog dialog = alertDialog.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Rect displayRectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.8f), LinearLayout.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    public static void openUserVideo(Context context, int id) {
        context.startActivity(new Intent(context, PlayUserVideoActivity.class).putExtra("userVideo_id", id));
    }

    public static void openActorVideo(Context context, int id) {
        context.startActivity(new Intent(context, PlayActorVideoActivity.class).putExtra("actor_id", id));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True whenever any active network is reported, without checking whether it is connected.
        return activeNetworkInfo != null;
    }

    /**
     * Appends the Android and iOS download lines to the Persian invitation and sends it as plain
     * text through a chooser titled with the share_with string.
     */
    public static void shareApp(Context context) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        String shareBody = "\nسلام. دلت میخواد تو هم ستاره شی، تو هم بازی کنی؟!.\n اپلیکیشن همبازی شو رو از لینک زیر نصب کن\n\nیادت نره تو قسمت کد معرف شماره منو بزنی\n\n";

        String urlAndroid = "لینک دانلود نسخه اندروید\nhttps://admin.backend.example/last-version/app.apk\n\n";
        String urlIOS = "لینک دانلود نسخه IOS\nhttps://anardoni.com/ios/app/APP_ID\n\n";

        shareBody += urlAndroid;
        shareBody += urlIOS;
        String shareSub = context.getString(R.string.app_name);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_with)));
    }
}
