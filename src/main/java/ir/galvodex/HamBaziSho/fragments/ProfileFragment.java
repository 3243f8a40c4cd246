/*
 * Shows the signed-in user's profile: name and mobile come from the "User" JSON in shared
 * preferences, three counters come from the server, and a two-tab pager sits below. Tapping the
 * picture or its placeholder opens a bottom-sheet picker. A camera photo (request 999) or a
 * gallery pick (request 888) is cropped square into picFile (request 777), then read, decoded,
 * rotated and uploaded as multipart. A successful upload writes the returned user and token back
 * to preferences and refreshes both profile images. picFile is assigned by a task posted to the
 * main thread when the camera or gallery is launched, and the crop step writes into it.
 */
package ir.galvodex.HamBaziSho.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.Activities.LoginActivity;
import ir.galvodex.HamBaziSho.Activities.MainActivity;
import ir.galvodex.HamBaziSho.Models.Response.UserResponse;
import ir.galvodex.HamBaziSho.Models.User;
import ir.galvodex.HamBaziSho.Models.UserGeneralInfoResponse;
import ir.galvodex.HamBaziSho.adapters.TabPagerAdapter;
import ir.galvodex.HamBaziSho.api.ApiClient;
import ir.galvodex.HamBaziSho.api.ApiService;
import ir.galvodex.HamBaziSho.utils.BitmapUtils;
import ir.galvodex.HamBaziSho.utils.exif.ExifUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ProfileFragment extends Fragment {



    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Inflated in onCreateView before setupViews runs; every rootView.findViewById lookup here,
     * including those inside network callbacks, depends on it.
     */
    View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView selectedImageView;
    private View emptyImageContainer;
    private TextView nameText;
    private TextView mobileText;
    /**
     * The sheet embedded in the fragment layout; its behavior is collapsed before the picker
     * dialog is shown.
     */
    private View bottomSheetView;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * The picker dialog currently open, or null once it is dismissed, so onResume only dismisses a
     * live one.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Created in startPicFileInit on the calling thread, so tasks posted through it run on that
     * thread's looper.
     */
    private Handler handler;
    /**
     * Holds the last crop result after decoding and EXIF rotation.
     */
    Bitmap bitmap;
    /**
     * Points to ProfilePicture/Picture.jpg in the app's internal files dir; it is both the crop
     * output and the file that is uploaded.
     */
    File picFile;

    /**
     * Looked up from the activity rather than rootView, because the drawer belongs to the host
     * layout.
     */
    DrawerLayout drawerLayout;

    private void onBottomSheetDismissed(DialogInterface dialogInterface) {
        // Clearing the field here lets onResume tell whether a picker dialog is still open.
        bottomSheetDialog = null;
    }

    /**
     * Asks for location and camera under request code 200, which onRequestPermissionsResult
     * handles; below API 23 permissions are granted at install time, so nothing is requested.
     */
    private void requestLocationAndCameraPermissions(final DialogInterface dialog, int which) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA},
                    200
            );
        }
    }

    private void onRetryConnectionClicked(AlertDialog dialog, View view) {
        // Retry only works once a network is back; otherwise the non-cancelable dialog stays up.
        // setupViews then binds the views and reloads everything again.
        if (AppHelper.isNetworkAvailable(getActivity())) {
            dialog.dismiss();
            setupViews();

        }
    }

    /**
     * Cancel has no listener, so it only closes the dialog.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    private void showNoInternetDialog() {
        final AlertDialog dialog = AppHelper.showCustomDialog(getActivity());
        // The dialog is shown before its views are looked up, because an AlertDialog installs its
        // content view only when it is created, and show() creates it.
        dialog.show();
        // Not cancelable, so retry is the only way out of the dialog.
        dialog.setCancelable(false);
        TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
        TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
        LinearLayout dialogContent = dialog.findViewById(R.id.dialog_content);

        Button ok = dialog.findViewById(R.id.dialog_btn_ok);
        Button no = dialog.findViewById(R.id.dialog_btn_no);
        Button cancel = dialog.findViewById(R.id.dialog_btn_cancel);
        dialogTitle.setText("عدم اتصال به اینترنت");
        ok.setText(R.string.dialog_btn_tryAgain);
        // Only the retry button stays visible; the handlers on the hidden No and Cancel buttons do
        // nothing.
        no.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        dialogMessage.setText("اتصال اینترنت خود را بررسی نمایید");
        dialogMessage.setVisibility(View.VISIBLE);

        ok.setOnClickListener( view -> onRetryConnectionClicked(dialog, view));
        no.setOnClickListener( view -> onNoClicked(view) );
        cancel.setOnClickListener( view -> onCancelClicked(view) );
    }

    private static void onCancelClicked(View view) {

    }

    private static void onNoClicked(View view) {

    }

    /**
     * Must run after rootView is inflated. BottomSheetBehavior.from throws if bottom_sheet is not
     * a CoordinatorLayout child that carries a BottomSheetBehavior.
     */
    private void bindViews() {
        drawerLayout = getActivity().findViewById(R.id.drawer_layout);
        viewPager = rootView.findViewById(R.id.viewpager);
        tabLayout = rootView.findViewById(R.id.tabs);
        selectedImageView = rootView.findViewById(R.id.selectedImageView);
        emptyImageContainer = rootView.findViewById(R.id.emptyImageContainer);
        nameText = rootView.findViewById(R.id.tv_userName);
        mobileText = rootView.findViewById(R.id.txtMobile);
        bottomSheetView = rootView.findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
    }

    private void onEmptyImageClicked(View view) {


        showImagePicker();
    }

    /**
     * Each call builds a new BottomSheetDialog from select_pic, with a camera row and a gallery
     * row; the in-layout sheet is collapsed first if it is expanded.
     */
    private void showImagePicker() {
        // Code For Bottding Sheet

        if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View view = getLayoutInflater().inflate(R.layout.select_pic, null);
        view.findViewById(R.id.lnCamera).setOnClickListener( v -> onCameraClicked(v));
        view.findViewById(R.id.lnGallery).setOnClickListener( v -> openGallery(v));

        bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        bottomSheetDialog.show();
        // The listener is attached after show(), but it still fires on any later dismiss and
        // clears the field.
        bottomSheetDialog.setOnDismissListener( dialog -> onBottomSheetDismissed(dialog));
    }

    private void onSelectedImageClicked(View view) {
        showImagePicker();
    }

    /**
     * When nothing is stored, getString returns null and Gson's fromJson returns null, so user is
     * null. Mobile is set only for a stored user. The full name needs both parts: a first name of
     * "A" with a null last name shows the placeholder string.
     */
    private void loadUserName() {
        SharedPreferences appPrefs = getActivity().getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        User user = gson.fromJson(appPrefs.getString("User", null), User.class);
        if (user != null) {
            mobileText.setText(user.getMobile());
            Log.d("robin", "setUserName: " + user.getMobile());
        }
        if (user != null && user.getFirst_name() != null && user.getLast_name() != null) {
            nameText.setText(user.getFirst_name() + " " + user.getLast_name());
        } else {
            nameText.setText(R.string.navigation_emptyUserName);
        }
    }

    /**
     * Sends the stored token (empty if none) and an APP_KEY header, showing the spinner and hiding
     * the counters until either callback runs. HTTP 500 shows a toast. On a 2xx, the body's own
     * code decides the outcome: 200 fills the counters, 401 goes to login, and any other value is
     * only logged. Other HTTP statuses just hide the spinner.
     */
    private void loadUserGeneralInfo() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        SharedPreferences appPrefs = getActivity().getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        String api_token = appPrefs.getString("api_token", "");
        Map<String, String> headerOptions = new HashMap<>();
        headerOptions.put("APP_KEY", "YOUR_APP_KEY");

        Call<UserGeneralInfoResponse> generalInfoResponseCall = apiService.getGeneralProfileInfo(api_token, headerOptions);

        final View loading = rootView.findViewById(R.id.userGeneralInfoLoading);
        final View container = rootView.findViewById(R.id.userGeneralInfoContainer);

        loading.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);

        generalInfoResponseCall.enqueue(new Callback<UserGeneralInfoResponse>() {
            @Override
            public void onResponse(Call<UserGeneralInfoResponse> call, Response<UserGeneralInfoResponse> response) {
                String methodName = "getUserGeneralInfoFromServer";
                // The spinner and container are toggled before the isAdded check, because the
                // closure holds them directly and does not need the host.
                loading.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                // An answer that arrives after the fragment has left its activity has no host to
                // show it in.
                if (!isAdded()) return;

                if (response.code() == 500){
                    Log.v("API_RESPONSE", "ProfileFragment->"+methodName+"->2131755222");
                    Toast.makeText(getActivity(), R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                }else if (response.isSuccessful()){
                    Log.v("API_RESPONSE", "ProfileFragment->"+methodName+"->2131755227");
                    if (response.body() != null) {
                        // The body carries its own result code, separate from the HTTP status that
                        // has already passed isSuccessful.
                        if (response.body().getCode() == 200){
                            UserGeneralInfoResponse generalInfoResponse = response.body();
                            TextView myVideoCount = rootView.findViewById(R.id.myVideoCount);
                            TextView mySumPoints = rootView.findViewById(R.id.mySumPoints);
                            TextView myLikedVideoCount = rootView.findViewById(R.id.myLikedVideoCount);

                            // String.valueOf turns each count into text; an int passed straight to
                            // setText would be read as a string resource id.
                            myVideoCount.setText(String.valueOf(generalInfoResponse.getCount_MyVideos()));
                            mySumPoints.setText(String.valueOf(generalInfoResponse.getSum_points()));
                            myLikedVideoCount.setText(String.valueOf(generalInfoResponse.getVideo_likes_count()));
                        }else if (response.body().getCode() == 401){
                            Log.v("API_RESPONSE", "ProfileFragment->"+methodName+"->2131755222");
                            Toast.makeText(getActivity(), R.string.message_other_person, Toast.LENGTH_LONG).show();
                            /* go the login activity*/
                            getActivity().finish();
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);

                        }else {
                            Log.v("API_RESPONSE", "ProfileFragment->"+methodName+"->"+response.body().getMessage());
                        }
                    }else {
                        Log.v("API_RESPONSE", "ProfileFragment->"+methodName+"->2131755224");
                    }
                }
            }


            @Override
            public void onFailure(Call<UserGeneralInfoResponse> call, Throwable t) {
                String methodName = "getUserGeneralInfoFromServer";
                loading.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                if (!isAdded()) return;

                Log.v("API_RESPONSE", "ProfileFragment->"+methodName+"->"+t.getMessage());
                Toast.makeText(getActivity(), R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();

            }
        });



    }

    /**
     * Reads preferences on every call, so after an upload saves the new user it reflects the fresh
     * picture path.
     */
    private boolean hasProfilePic() {
        SharedPreferences appPrefs = getActivity().getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        User user = gson.fromJson(appPrefs.getString("User", null), User.class);
        // No stored user, or a null or empty pic string, count as no picture.
        return user != null && user.getPic() != null &&  ! user.getPic().equals("");
    }

    /**
     * Callers check hasProfilePic first, so a stored user with a picture path exists here. The
     * path is appended to AppHelper.apiBaseUrl and loaded with a circle crop.
     */
    private void loadProfilePic() {
        SharedPreferences appPrefs = getActivity().getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        User user = gson.fromJson(appPrefs.getString("User", null), User.class);
        Glide.with(getActivity()).load(AppHelper.apiBaseUrl + user.getPic()).apply(RequestOptions.circleCropTransform()).into(selectedImageView);
    }

    /**
     * Updates the drawer header's images in the host activity. Only a null path counts as no
     * picture here, unlike hasProfilePic, which also treats an empty string that way.
     */
    private void updateNavigationImage() {
        ImageView navigation_userImage = getActivity().findViewById(R.id.navigation_userImage);
        ImageView navigation_emptyImage = getActivity().findViewById(R.id.navigation_emptyImage);
            SharedPreferences appPrefs = getActivity().getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            User user = gson.fromJson(appPrefs.getString("User", null), User.class);
            if (user!=null && user.getPic() != null) {
                navigation_emptyImage.setVisibility(View.GONE);
                navigation_userImage.setVisibility(View.VISIBLE);
                String userImageUrl = AppHelper.apiBaseUrl + user.getPic();
                Glide.with(getActivity()).load(userImageUrl).apply(RequestOptions.circleCropTransform()).into(navigation_userImage);
            }else {
                navigation_emptyImage.setVisibility(View.VISIBLE);
                navigation_userImage.setVisibility(View.GONE);
            }
    }

    private void setupViewPager() {
        // Uses the child fragment manager, because the pages are nested inside this fragment.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new MyVideosFragment(), getString(R.string.myVideosFragmentTitle));
        adapter.addFragment(new UserInfoFragment(), getString(R.string.myUserInfoFragmentTitle));
        viewPager.setAdapter(adapter);
        // With two pages, getCount() - 1 is 1, so the user info tab opens by default.
        viewPager.setCurrentItem( adapter.getCount() - 1 );
        Bundle extras = getActivity().getIntent().getExtras();
        // An intent extra "fromIAlsoActivity" set to true switches the start page to 0, the videos
        // tab.
        if (extras != null && extras.containsKey("fromIAlsoActivity") && extras.getBoolean("fromIAlsoActivity")){
            viewPager.setCurrentItem( 0 );
        }
    }

    private void setupTabIcons() {
        // Indices follow the addFragment order. Tabs exist only after setupWithViewPager, so this
        // must run after it, or getTabAt returns null.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_videocam_colored);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_account_colored);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        /* check network state */
        if (!AppHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
            // The dialog is shown, but the view is still inflated and set up; retry calls
            // setupViews once more when the network returns.
            showNoInternetDialog();
        }


        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        setupViews();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The same external path that launchCamera hands to the camera as its output.
        File f = new File(Environment.getExternalStorageDirectory(), "/smartcity/Picture.jpg");

        // A camera result: the photo already sits in f, so f is cropped square, at most 768x768,
        // into picFile, and the crop reports back with code 777.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            Uri source = Uri.fromFile(f);

            Crop.of(source, Uri.fromFile(picFile)).withMaxSize(768, 768).asSquare().start(getContext(), this, 777);
        }

        if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
            // A gallery result: the picked image's Uri comes from the returned intent and goes
            // through the same crop into picFile.
            Uri source = data.getData();

            Crop.of(source, Uri.fromFile(picFile)).withMaxSize(768, 768).asSquare().start(getContext(), this, 777);
        }

        if (requestCode == 777 && resultCode == Activity.RESULT_OK) {
            // The camera temp file is deleted once a crop finishes, whichever source fed it.
            f.delete();

            // Posted to the view's queue, so the file is read on the main thread after this result
            // handling returns.
            selectedImageView.post(() -> cropAndProcessPicture() );
        }
    }

    private void cropAndProcessPicture() {

        try {
            // The whole cropped file is read into one array sized to its length. The loop stops
            // when the array is full or read returns -1; for a 100000-byte file, reads of 65536
            // and then 34464 fill it.
            int len = (int) picFile.length();

            FileInputStream fin = new FileInputStream(picFile);

            int readLen = 0, totalLen = 0;
            byte[] b = new byte[len];
            while (readLen != -1 && totalLen < len) {
                readLen = fin.read(b, totalLen, len - totalLen);
                totalLen += readLen;
            }
            fin.close();
             // The bytes are decoded with a 512x512 target, rotated to the EXIF orientation read
             // from the same file, and then uploaded.
             bitmap = BitmapUtils.decodeSampledBitmap(b, 512, 512);

            int orientation = ExifUtils.getOrientation(picFile);
            bitmap = BitmapUtils.rotateBitmap(bitmap, orientation);
            uploadUserImage();
        } catch (Exception e) {
            e.printStackTrace();

            Log.v("CROP_IMAGE", String.valueOf(e.getMessage()));
            Toast.makeText(getActivity(), R.string.message_unknownErrorHappened, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends picFile as multipart part "pic" with its file name, the token in the params map and
     * APP_KEY as a header. The progress bar stays visible until a callback runs. HTTP 500 shows a
     * toast. On a 2xx, body code 200 stores the returned user and token and then refreshes the
     * images, 401 goes to login, and any other value is only logged.
     */
    private void uploadUserImage(){
        String methodName = "updateUserImageInServer";
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        SharedPreferences appPrefs = getActivity().getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor appPrefsEditor = appPrefs.edit();
        String api_token = appPrefs.getString("api_token", "");
        Map<String, String> params = new HashMap<>();
        params.put("api_token", api_token);
        Map<String, String> headOptions = new HashMap<>();
        headOptions.put("APP_KEY", "YOUR_APP_KEY");
        // A new File on the same path, so the upload reads the cropped file's current contents.
        File imgFile = new File(picFile.getPath());
        RequestBody photo = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);
        MultipartBody.Part profileImg = MultipartBody.Part.createFormData("pic", imgFile.getName(), photo);
        Call<UserResponse> call = apiService.updateProfilePic(profileImg, params, headOptions);
        final View prgbar_uploadUserImage = rootView.findViewById(R.id.prgbr_uploadUserImage);
        prgbar_uploadUserImage.setVisibility(View.VISIBLE);

        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                prgbar_uploadUserImage.setVisibility(View.GONE);

                if (response.code() == 500){
                    Log.v("API_RESPONSE", "ProfileFragment->" + methodName + "->2131755222");
                    // After the fragment has left its activity there is no host to show a message
                    // in; only a new user is still stored below.
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), R.string.serverRequestResponse500Message, Toast.LENGTH_SHORT).show();
                } else if (response.isSuccessful()) {
                    Log.v("API_RESPONSE", "ProfileFragment->" + methodName + "->2131755227");

                    if (response.body() == null) {
                        Log.v("API_RESPONSE", "ProfileFragment->" + methodName + "->2131755224");
                        return;
                    } else {
                        if (response.body().getCode() == 200) {
                            //save user info in shared pref file;
                            Gson gson = new Gson();
                            String userString = gson.toJson(response.body().getUser());
                            // The stored user and token are replaced before the isAdded check, so
                            // preferences are updated even when the fragment has already left.
                            appPrefsEditor.putString("User", userString);
                            appPrefsEditor.putString("api_token", response.body().getUser().getApi_token());
                            appPrefsEditor.apply();
                            if (!isAdded()) return;
                            // Re-reads the just-saved user, so the picture shown matches the
                            // server's reply.
                            if (hasProfilePic()) {
                                emptyImageContainer.setVisibility(View.GONE);
                                selectedImageView.setVisibility(View.VISIBLE);
                                loadProfilePic();
                                // Also refreshes the drawer header, so it matches the new picture.
                                updateNavigationImage();
                            } else {
                                emptyImageContainer.setVisibility(View.VISIBLE);
                                selectedImageView.setVisibility(View.GONE);
                            }
                            Toast.makeText(getActivity(), "اطلاعات شما با موفقیت ثبت گردید", Toast.LENGTH_SHORT).show();
                        }else if (response.body().getCode() == 401){
                            Log.v("API_RESPONSE", "ProfileFragment->"+methodName+"->2131755222");
                            if (!isAdded()) return;
                            Toast.makeText(getActivity(), R.string.message_other_person, Toast.LENGTH_LONG).show();
                            /* go the login activity*/
                            getActivity().finish();
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }else {
                            Log.v("API_RESPONSE", "ProfileFragment->"+methodName+"->"+response.body().getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                prgbar_uploadUserImage.setVisibility(View.GONE);
                if (!isAdded()) return;
                // Only an IOException, meaning a network or I/O failure, gets a toast; any other
                // failure just hides the progress bar.
                if (t instanceof IOException) {
                    Log.v("API_RESPONSE", "ProfileFragment->" + methodName + "->" + t.getMessage());
                    Toast.makeText(getActivity(), R.string.serverRequestResponseFailureMessage, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 100 comes from launchCamera, and 200 from requestLocationAndCameraPermissions.
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0) {
                    // The indices follow launchCamera's request order: read, then write, then
                    // camera. When all three are granted, launchCamera is called again, and its
                    // checks now pass.
                    boolean readAllowed = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    boolean writeAllowed = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
                    boolean cameraAllowed = (grantResults[2] == PackageManager.PERMISSION_GRANTED);

                    if (readAllowed && writeAllowed && cameraAllowed) {
                        Log.v("taylor", "permissions is ok");

                        launchCamera();
                    }
                }
                break;
            }
            case 200: {

                if (grantResults.length > 0) {
                    // The order is location, then camera, as in
                    // requestLocationAndCameraPermissions.
                    boolean ACCESS_FINE_LOCATION = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean CAMERA = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (ACCESS_FINE_LOCATION && CAMERA) {
                        Toast.makeText(getActivity(), "دسترسی به دوربین تایید شد!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "دسترسی به دوربین رد شد!", Toast.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The explanation dialog appears only when the system allows a
                            // rationale for location; its OK button asks for both permissions
                            // again.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                showMessageDialog( "You need to allow access to both the permissions", ( dialog, which ) -> requestLocationAndCameraPermissions(dialog, which));
                            }
                        }
                    }
                }
            }
        }
    }

    private void openGallery(View view) {
        // picFile is prepared first, so it is ready by the time the pick returns and the crop
        // writes into it.
        startPicFileInit();
        // Picks from the external image store; the chosen Uri comes back with request code 888.
        startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 888);
    }

    // Prepares the internal profile picture file on the main thread
    private void startPicFileInit() {
        // A Handler made without a looper binds to the current thread. Called from click handlers,
        // that is the main thread, so createPicFile runs there after the background thread posts
        // it.
        handler = new Handler();

        (new Thread( () -> {postPicFileInit(); } )).start();
    }

    private void setupViews() {
        // Order matters: views are bound first, the adapter is set before tabs are linked, and
        // icons go on tabs that exist only after linking.
        bindViews();
        setupViewPager();
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

        loadUserName();
        loadUserGeneralInfo();
        if (hasProfilePic()) {
            emptyImageContainer.setVisibility(View.GONE);
            selectedImageView.setVisibility(View.VISIBLE);
            loadProfilePic();
        } else {
            emptyImageContainer.setVisibility(View.VISIBLE);
            selectedImageView.setVisibility(View.GONE);
        }
        // Both the picture and its placeholder open the same picker; only one is visible at a
        // time.
        selectedImageView.setOnClickListener( view -> onSelectedImageClicked(view) );
        emptyImageContainer.setOnClickListener( view -> onEmptyImageClicked(view) );
    }

    private void onCameraClicked(View view) {
        launchCamera();
    }

    /**
     * On API 23 and above, a missing read, write or camera permission triggers a request with code
     * 100 and no launch; onRequestPermissionsResult then calls this again. Otherwise the method
     * prepares picFile and recreates an empty smartcity/Picture.jpg as the capture target. Nothing
     * happens if no app handles ACTION_IMAGE_CAPTURE.
     */
    private void launchCamera(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA},
                        100);

            }

            else {
                startPicFileInit();
                File path = new File(Environment.getExternalStorageDirectory(), "/smartcity/");
                path.mkdirs();
                File f = new File(path, "Picture.jpg");

                try {
                    // Deleting and then recreating the file leaves an empty target, so a previous
                    // capture does not linger in it.
                    f.delete();
                    f.createNewFile();
                } catch (IOException e) {
                }

                // A content Uri through FileProvider with this authority; getUriForFile throws if
                // the file is outside the provider's configured paths.
                Uri outputFileUri = FileProvider.getUriForFile(getActivity().getApplicationContext(), "ir.galvodex.HamBaziSho.provider", f);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                intent.setFlags(0);
                if (intent.resolveActivity(getContext().getPackageManager()) != null)
                    startActivityForResult(intent, 999);
            }
        }

        else {
            startPicFileInit();
            File path = new File(Environment.getExternalStorageDirectory(), "/smartcity/");
            path.mkdirs();
            File f = new File(path, "Picture.jpg");

            try {
                f.delete();
                f.createNewFile();
            } catch (IOException e) {
            }

            // Below API 23 a plain file Uri is handed to the camera.
            Uri outputFileUri = Uri.fromFile(f);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            intent.setFlags(0);
            if (intent.resolveActivity(getContext().getPackageManager()) != null)
                startActivityForResult(intent, 999);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes a picker left open, such as when returning from the camera, gallery or crop
        // screen.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs on the background thread started by startPicFileInit and only hands createPicFile to
     * the main-thread handler.
     */
    private void postPicFileInit() {

        handler.post( () -> { createPicFile(); } );
    }

    private void createPicFile() {
        try {
            // Uses internal storage, so no storage permission is needed. picFile first names the
            // directory for mkdirs and then the file inside it, for example
            // <filesDir>/ProfilePicture/Picture.jpg; a leading slash in the child name still
            // resolves under the parent.
            if (getContext().getFilesDir() != null) {
                picFile = new File(getContext().getFilesDir(), "/ProfilePicture");
                picFile.mkdirs();
                picFile = new File(picFile, "/Picture.jpg");
                // An existing file is kept, and the next crop writes over it.
                if (!picFile.exists())
                    picFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
