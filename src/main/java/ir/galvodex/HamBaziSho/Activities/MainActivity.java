/*
 * Hosts the signed-in home: a toolbar whose menu icon opens a drawer, a bottom navigation that
 * swaps HomeFragment and ProfileFragment in one container, and drawer entries that open other
 * screens. On creation it shows the user cached in the HamBaziShoPref preferences. It then starts
 * three independent requests with the stored api_token. A user refresh rewrites the cache and
 * redraws the drawer header, the unread count fills the drawer badge, and the latest version info
 * may open an update dialog. A body code of 401 on the user refresh sends the user back to
 * LoginActivity.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.Models.Response.GetUnreadMessageCountResponse;
import ir.galvodex.HamBaziSho.Models.Response.GetVersionInfoResponse;
import ir.galvodex.HamBaziSho.Models.Response.UserResponse;
import ir.galvodex.HamBaziSho.Models.User;
import ir.galvodex.HamBaziSho.api.ApiClient;
import ir.galvodex.HamBaziSho.api.ApiService;
import ir.galvodex.HamBaziSho.fragments.HomeFragment;
import ir.galvodex.HamBaziSho.fragments.ProfileFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The home screen's host: a drawer with the user's header and the other screens, a toolbar, and
 * a bottom navigation that switches between home and profile and opens the co-acting screen.
 */
public class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    private DrawerLayout drawerLayout;
    private TextView inboxCount;
    /**
     * Read once in onCreate from the api_token key; it is empty when nothing was stored, and the
     * requests are still sent with it.
     */
    private String apiToken;

    /**
     * Same per-request APP_KEY header map as the login screen.
     */
    private Map<String, String> headers() {
        Map<String, String> headerOptions = new HashMap<>();
        headerOptions.put("APP_KEY", "YOUR_APP_KEY");
        return headerOptions;
    }

    /**
     * replace drops whatever fragment is in the container, so each tab switch builds a new
     * fragment and no tab state carries over.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Returning true lets the bottom bar mark the item as selected. The co-acting entry returns
     * false, so it opens its screen without becoming the selected tab, and the fragment already
     * shown stays.
     */
    private boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                showFragment(new HomeFragment());
                return true;
            case R.id.action_profile:
                showFragment(new ProfileFragment());
                return true;
            case R.id.action_iAlsoActing:
                startActivity(new Intent(this, IAlsoActingActivity.class));
                return false;
        }
        return false;
    }

    private void openFromDrawer(Class<?> activity) {
        // The drawer is closed before the screen starts, so it is already shut when the user comes
        // back.
        drawerLayout.closeDrawer(GravityCompat.START);
        startActivity(new Intent(this, activity));
    }

    private void bindNavigationHeader() {
        ImageView userImage = findViewById(R.id.navigation_userImage);
        ImageView emptyImage = findViewById(R.id.navigation_emptyImage);
        TextView userName = findViewById(R.id.navigation_userName);
        // Reads the user cached at login or by loadUserInfo. With nothing stored, Gson receives
        // null and returns null, which the checks below treat as no user.
        User user = new Gson().fromJson(getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE).getString("User", null), User.class);

        // Both names must be present; otherwise a placeholder name is shown and null is never
        // printed.
        if (user != null && user.getFirst_name() != null && user.getLast_name() != null) {
            userName.setText(user.getFirst_name() + " " + user.getLast_name());
        } else {
            userName.setText(R.string.navigation_emptyUserName);
        }

        // pic is a path relative to the API base: it is appended to AppHelper.apiBaseUrl and
        // cropped to a circle. With no picture, the placeholder image is shown instead.
        if (user != null && user.getPic() != null && !user.getPic().equals("")) {
            emptyImage.setVisibility(View.GONE);
            userImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(AppHelper.apiBaseUrl + user.getPic()).apply(RequestOptions.circleCropTransform()).into(userImage);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
            userImage.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes this screen before opening login, so Back does not return to a session the server
     * rejected.
     */
    private void openLogin() {
        Toast.makeText(this, R.string.message_other_person, Toast.LENGTH_LONG).show();
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }

    private void loadUserInfo(ApiService apiService) {
        apiService.getUserInfo(apiToken, headers()).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                // HTTP 500 gets a toast; other failures are only logged, because this refresh runs
                // in the background while the cached user is still shown.
                if (response.code() == 500) {
                    Log.v("API_RESPONSE", TAG + "->" + "getUserInfo" + "->" + getString(R.string.serverRequestResponse500Log));
                    Toast.makeText(MainActivity.this, R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!response.isSuccessful() || response.body() == null) {
                    Log.v("API_RESPONSE", TAG + "->" + "getUserInfo" + "->" + response.message());
                    return;
                }
                // A body code of 401 means the token no longer matches a user, so this screen
                // hands over to login.
                if (response.body().getCode() == 401) {
                    openLogin();
                    return;
                }
                // Only a 200 that carries a user overwrites the cache, so a partial reply never
                // replaces the stored user with null.
                if (response.body().getCode() == 200 && response.body().getUser() != null) {
                    getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE).edit()
                            .putString("User", new Gson().toJson(response.body().getUser())).apply();
                    bindNavigationHeader();
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                Log.v("API_RESPONSE", TAG + "->" + "getUserInfo" + "->" + t.getMessage());
            }
        });
    }

    private void loadUnseenMessageCount(ApiService apiService) {
        apiService.getUnseenMessageCount(apiToken, headers()).enqueue(new Callback<GetUnreadMessageCountResponse>() {
            @Override
            public void onResponse(Call<GetUnreadMessageCountResponse> call, Response<GetUnreadMessageCountResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 200) {
                    int count = response.body().getCount();
                    inboxCount.setText(String.valueOf(count));
                    // The badge hides when the count is 0, which is also what a reply without a
                    // count key gives.
                    inboxCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFailure(Call<GetUnreadMessageCountResponse> call, Throwable t) {
                Log.v("API_RESPONSE", TAG + "->" + "getUnseenMessageCount" + "->" + t.getMessage());
            }
        });
    }

    /**
     * Compares dotted version names part by part as numbers; "1.10" is newer than "1.9".
     */
    private static boolean isNewerVersion(String serverVersion, String appVersion) {
        // split takes a regular expression, so the dot is escaped.
        String[] server = serverVersion.split("\\.");
        String[] app = appVersion.split("\\.");
        // Runs to the longer length and treats missing parts as 0, so 1.2 and 1.2.0 compare equal.
        for (int i = 0; i < Math.max(server.length, app.length); i++) {
            // Each non-digit character becomes 0 before parsing, so a part such as 3a reads as 30.
            int s = i < server.length ? Integer.parseInt(server[i].replaceAll("\\D", "0")) : 0;
            int a = i < app.length ? Integer.parseInt(app[i].replaceAll("\\D", "0")) : 0;
            // The first differing part decides: for 1.10 against 1.9 the first parts match, and 10
            // > 9 returns true.
            if (s != a) {
                return s > a;
            }
        }
        // All parts equal means no newer version, so no dialog.
        return false;
    }

    private void showUpdateDialog(GetVersionInfoResponse.VersionInfo versionInfo) {
        // The dialog is shown before its views are looked up, because an AlertDialog installs its
        // content view when it is first shown.
        final AlertDialog dialog = AppHelper.showCustomDialog(this);
        dialog.show();
        // is_force 1 makes the update mandatory: Back and outside taps cannot dismiss the dialog
        // and the cancel button is hidden, leaving only download.
        boolean isForce = versionInfo.getIs_force() == 1;
        dialog.setCancelable(!isForce);

        TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
        TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
        Button ok = dialog.findViewById(R.id.dialog_btn_ok);
        Button no = dialog.findViewById(R.id.dialog_btn_no);
        Button cancel = dialog.findViewById(R.id.dialog_btn_cancel);

        dialogTitle.setText(getString(R.string.dialog_newVersionTitle, versionInfo.getVersion()));
        dialogMessage.setText(versionInfo.getInfo());
        dialogMessage.setVisibility(View.VISIBLE);
        ok.setText(R.string.dialog_btn_download);
        // The shared dialog layout's no button plays no part here.
        no.setVisibility(View.GONE);
        cancel.setVisibility(isForce ? View.GONE : View.VISIBLE);

        // Download opens the latest APK address in whatever app handles the view intent; the
        // dialog is not dismissed, so a forced dialog is still there when the user returns.
        ok.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppHelper.latestApkUrl))));
        cancel.setOnClickListener(view -> dialog.dismiss());
    }

    private void checkForUpdate(ApiService apiService) {
        apiService.getLastVersionInfo(headers()).enqueue(new Callback<GetVersionInfoResponse>() {
            @Override
            public void onResponse(Call<GetVersionInfoResponse> call, Response<GetVersionInfoResponse> response) {
                // A non-2xx status, an empty body, a non-200 body code or missing version info all
                // skip the check, with only a log line.
                if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 200
                        || response.body().getVersion_info() == null) {
                    Log.v("API_RESPONSE", TAG + "->" + "getLastVersionInfo" + "->" + response.message());
                    return;
                }
                try {
                    // The installed app's versionName is compared with the server's version; only
                    // a strictly newer server version opens the dialog.
                    String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    if (isNewerVersion(response.body().getVersion_info().getVersion(), appVersion)) {
                        showUpdateDialog(response.body().getVersion_info());
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.v("API_RESPONSE", TAG + "->" + "getLastVersionInfo" + "->" + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<GetVersionInfoResponse> call, Throwable t) {
                Log.v("API_RESPONSE", TAG + "->" + "getLastVersionInfo" + "->" + t.getMessage());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_pageTitle);
        toolbarTitle.setText(R.string.app_name);
        drawerLayout = findViewById(R.id.drawer_layout);
        findViewById(R.id.toolbar_menuIcon).setOnClickListener(view -> drawerLayout.openDrawer(GravityCompat.START));

        // Runs after setContentView so the right-to-left direction applies to the inflated drawer
        // and toolbar.
        initBaseActivity();

        inboxCount = findViewById(R.id.navigation_inboxCount);
        findViewById(R.id.navigation_inbox).setOnClickListener(view -> openFromDrawer(InboxActivity.class));
        findViewById(R.id.navigation_bestUsers).setOnClickListener(view -> openFromDrawer(BestUsersActivity.class));
        findViewById(R.id.navigation_feedBack).setOnClickListener(view -> openFromDrawer(FeedBackActivity.class));
        findViewById(R.id.navigation_aboutUs).setOnClickListener(view -> openFromDrawer(AboutUsActivity.class));
        findViewById(R.id.navigation_share).setOnClickListener(view -> AppHelper.shareApp(this));
        // Draws the header from the cache now; loadUserInfo redraws it when fresh data arrives.
        bindNavigationHeader();

        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        // The listener is attached before setSelectedItemId, because selecting an item fires it,
        // and that call is what puts the first fragment into the container.
        bottomNavigation.setOnNavigationItemSelectedListener(this::onNavigationItemSelected);
        // Arriving with fromIAlsoActivity set opens the profile tab instead of home.
        if (getIntent().getBooleanExtra("fromIAlsoActivity", false)) {
            bottomNavigation.setSelectedItemId(R.id.action_profile);
        } else {
            bottomNavigation.setSelectedItemId(R.id.action_home);
        }

        apiToken = getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE).getString("api_token", "");
        // The three requests below run side by side; none depends on another's result.
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        loadUserInfo(apiService);
        loadUnseenMessageCount(apiService);
        checkForUpdate(apiService);
    }
}
