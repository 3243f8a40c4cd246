/*
 * Shows a scenario given by the "scenario_pdf_url" extra. If the URL contains "pdf" or "PDF", it
 * is handed to another app through ACTION_VIEW and this screen finishes. Otherwise it is loaded as
 * an image into the page, with a loading dialog shown until the load succeeds or fails. The
 * download button runs DownloadTask on the same URL once storage permissions are held. The static
 * listener registered in onCreate gets progress strings, which update the download dialog, and
 * then a file name, which is opened through a chooser from the HambaziSho folder in external
 * storage.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.utils.DownloadListener;
import ir.galvodex.HamBaziSho.utils.DownloadTask;

import java.io.File;

public class ScenarioContentActivity extends BaseActivity implements View.OnClickListener {

    private Button downloadButton;
    /**
     * Created anew by each startDownload and used later by the download listener and the
     * permission callback, so both rely on startDownload having run first.
     */
    private ProgressDialog downloadDialog;
    private ProgressDialog loadingDialog;
    /**
     * Read from the extras; it chooses the display path in onCreate and is also the address the
     * download fetches.
     */
    private String pdfUrl;
    ImageView scenarioImage;


    private void onBackClick(View view) {

        onBackPressed();
    }

    private void setupDownloadButton() {
        downloadButton = (Button)findViewById(R.id.btnDownload);
        downloadButton.setOnClickListener(this);
    }

    /**
     * The dialog is shown before the permission check, so it is already on screen when the
     * permission result or download progress later updates or dismisses it.
     */
    private void startDownload() {

        downloadDialog = new ProgressDialog(this);
        downloadDialog.setCancelable(true);
        downloadDialog.setMessage("درحال دریافت فیلمنامه ");
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setProgress(0);
        downloadDialog.show();

        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        //if device has API 23 and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Both permissions are requested together, and either one missing defers the download
            // to onRequestPermissionsResult; the request code 100 is not checked there.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(permissions, 100);
                return;
            } else {
                DownloadTask downloadTask = new DownloadTask(ScenarioContentActivity.this);
                downloadTask.execute(pdfUrl);
            }

        }
        //if device is under API 23
        else {

            DownloadTask downloadTask = new DownloadTask(ScenarioContentActivity.this);
            downloadTask.execute(pdfUrl);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnDownload) {

            startDownload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scenario);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = findViewById(R.id.toolbar_pageTitle);
        title.setText(R.string.activityScenarioContent_title);
        scenarioImage = findViewById(R.id.imgScenario);

        ((ImageView) findViewById(R.id.toolbar_backIcon)).setOnClickListener(this::onBackClick);
        RelativeLayout mainLayout = findViewById(R.id.lnBg);

        // The background drawable loads asynchronously. It is applied only on API 16 and up, so
        // older devices keep the layout's own background.
        Glide.with(ScenarioContentActivity.this).load(R.drawable.appbg).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    mainLayout.setBackground(resource);
            }
        });

        initBaseActivity();


        // Replace the VM policy with an empty one so file URIs can be handed to other apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        setupDownloadButton();

        pdfUrl = getIntent().getExtras().getString("scenario_pdf_url");


        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage("درحال بارگذاری");
        loadingDialog.show();


        // A case-sensitive substring test on the whole URL: ".../file.pdf" opens externally, while
        // ".../file.Pdf" fails both tests and takes the image path.
        if (pdfUrl.contains("pdf") || pdfUrl.contains("PDF")) {

            // No image load follows on this path, so the dialog is dismissed here before the
            // activity finishes.
            loadingDialog.dismiss();
            finish();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(pdfUrl));
            startActivity(intent);

        } else {

            scenarioImage.setVisibility(View.VISIBLE);
            // Both callbacks return false, so the library still handles the result and sets the
            // image into scenarioImage; they only close the loading dialog.
            Glide.with(ScenarioContentActivity.this).load(pdfUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    loadingDialog.dismiss();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    loadingDialog.dismiss();
                    return false;
                }
            }).into(scenarioImage);
        }


        // setListeners is called on the class rather than on a task instance, so the tasks created
        // later in startDownload and onRequestPermissionsResult report through this listener.
        DownloadTask.setListeners(new DownloadListener() {
            @Override
            public void onProgress(String result) {

                // Progress arrives as a decimal string and is parsed to an int; "42" moves the bar
                // to 42, and only the exact string "100" closes the dialog.
                downloadDialog.setProgress(Integer.valueOf(result));

                if (result.equals("100")) {

                    downloadDialog.dismiss();
                }
            }

            @Override
            public void onComplete(String result) {

                // The result is taken as a file name inside the HambaziSho folder; "a.pdf" becomes
                // external storage root + "/HambaziSho/a.pdf". Nothing opens if that file is
                // absent.
                String path = Environment.getExternalStorageDirectory() + "/HambaziSho/" + result;
                File pdfFile = new File(path);

                Log.d("dev_tag", "OnDownloadComplete: " + result);

                if (pdfFile.exists()) {
                    try {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                        // NO_HISTORY keeps the chosen viewer out of the back stack once the user
                        // leaves it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(Intent.createChooser(intent, "در پوشه همبازی شو ذخیره شد میتوانید آن را باز کنید:"));

                    } catch (Exception e) {
                        Log.d("dev_tag", "OnDownloadComplete: " + e.getMessage());
                    }
                }

            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result, the read permission in the order requested, decides whether the
        // download starts.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            DownloadTask downloadTask = new DownloadTask(ScenarioContentActivity.this);
            downloadTask.execute(pdfUrl);
        } else {
            // On denial, the dialog that startDownload put on screen is closed, because no
            // download will run.
            downloadDialog.dismiss();
            Toast.makeText(this, "دسترسی داده نشد", Toast.LENGTH_SHORT).show();
        }
    }
}
