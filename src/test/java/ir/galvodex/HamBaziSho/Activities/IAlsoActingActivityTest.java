/*
 * Walks the five-step acting sign-up screen against the server. Step 1 picks an actor from the
 * adult or child tab, and step 2 fills and uploads the profile. Step 3 needs the rules box ticked,
 * step 4 pays, and step 5 picks a video and thumbnail and uploads them. answer hands back a result
 * for the next activity the screen started for result. pickAndCrop chains the gallery pick and the
 * crop screen, and choosePicture opens the source chooser first. Tests can start at a later step
 * through the step, scenario_id and scenario_price extras given to open.
 */
package ir.galvodex.HamBaziSho.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zarinpal.ewallets.purchase.ZarinPal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.server.StandInData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IAlsoActingActivityTest extends AppTestBase {

    /**
     * Bytes of a picture the server already holds. They serve as the cropped picture, so uploads
     * can be compared byte for byte.
     */
    private static byte[] png() {
        return server.file("uploads/users/1.png").bytes;
    }

    /**
     * Waits only until the actor list has an adapter set.
     */
    private static IAlsoActingActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IAlsoActingActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        IAlsoActingActivity a = Robolectric.buildActivity(IAlsoActingActivity.class, intent).setup().get();
        waitFor(() -> rows(a).getAdapter() != null);
        return a;
    }

    private static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.rv_actors);
    }

    private static void tapActor(Activity a, int position) {
        RecyclerView rv = rows(a);
        // Laid out at 1080 by 4000 so the holder for position exists; a click on its item view
        // acts as a tap.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void showTab(Activity a, int buttonId) {
        // Each tab button sets a new adapter, so a different adapter object means the new tab has
        // loaded.
        RecyclerView.Adapter<?> before = rows(a).getAdapter();
        a.findViewById(buttonId).performClick();
        waitFor(() -> rows(a).getAdapter() != before);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static CharSequence error(Activity a, int layoutId) {
        return ((TextInputLayout) a.findViewById(layoutId)).getError();
    }

    /** Answers a started activity for result as the picker or the crop screen would. */
    private static Intent answer(Activity a, Intent result) {
        // getNextStartedActivityForResult removes the request it returns, and receiveResult hands
        // RESULT_OK with the given data back to the screen.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The short idle lets the screen react before the caller checks anything.
        idle(100);
        return started.intent;
    }

    /** Picks a picture from the gallery; the crop screen writes it to its output. */
    private static void pickAndCrop(Activity a) throws IOException {
        // The first answer gives the gallery pick a content URI; the screen then starts the crop
        // screen.
        Intent pick = answer(a, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Intent crop = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        // The crop intent names its output file in the output extra. Writing the PNG there does
        // the crop screen's work before OK is reported.
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath())) {
            out.write(png());
        }
        answer(a, new Intent());
    }

    private static void choosePicture(Activity a, int viewId) throws IOException {
        a.findViewById(viewId).performClick();
        android.support.v7.app.AlertDialog chooser = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the chooser list leads to the ACTION_PICK checked in pickAndCrop.
        chooser.getListView().performItemClick(null, 1, 1);
        pickAndCrop(a);
    }

    @Test
    public void actorFormRulesAndPaymentStaysUnpaid() throws IOException {
        signIn();
        IAlsoActingActivity a = open(null);
        assertTrue(shown(a, R.id.step1container));
        showTab(a, R.id.btn_childActorList);
        // The child tab lists 3 actors; the adult tab is then shown again for the pick.
        assertEquals(3, rows(a).getAdapter().getItemCount());
        showTab(a, R.id.btn_actorList);
        // Position 4 of the adult tab; the selected-name button must end with that actor's name.
        tapActor(a, 4);
        assertTrue(text(a, R.id.btn_selectedActorName).endsWith("داوود شریفی"));
        a.findViewById(R.id.btn_nextStep1).performClick();
        waitFor(() -> shown(a, R.id.step2container));
        // The scenario price shows with its unit joined without a space, and the stored first name
        // fills the form.
        assertEquals("18000تومان", text(a, R.id.tv_paymentAmount));
        assertEquals("سارا", text(a, R.id.input_firstName));

        choosePicture(a, R.id.selectedImageView);
        a.findViewById(R.id.input_birthDate).performClick();
        AlertDialog datePicker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The pickers come in year, month, day order and open on the preset date. The values set
        // here must appear in the birth date field as year/month/day.
        List<NumberPicker> ymd = pickers(datePicker.getWindow().getDecorView(), new ArrayList<>());
        assertEquals(Arrays.asList(1370, 7, 1), Arrays.asList(ymd.get(0).getValue(), ymd.get(1).getValue(), ymd.get(2).getValue()));
        ymd.get(0).setValue(1365);
        ymd.get(1).setValue(12);
        ymd.get(2).setValue(29);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("1365/12/29", text(a, R.id.input_birthDate));
        a.findViewById(R.id.input_gender).performClick();
        Dialog genderDialog = ShadowDialog.getLatestDialog();
        // The radio group is the last child of the dialog content, and its first button is what
        // the server later stores as gender 1.
        ViewGroup content = genderDialog.findViewById(R.id.dialog_content);
        ((RadioGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0).performClick();
        genderDialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertEquals("آقا", text(a, R.id.input_gender));
        ((EditText) a.findViewById(R.id.input_lastName)).setText(" ");
        // A single space counts as empty, so the last name error shows and step 2 stays.
        a.findViewById(R.id.btn_nextStep2).performClick();
        assertEquals(a.getString(R.string.err_msg_last_name), error(a, R.id.input_layout_lastName));
        ((EditText) a.findViewById(R.id.input_lastName)).setText("احمدی");
        a.findViewById(R.id.btn_nextStep2).performClick();
        // Once the form is valid the profile is sent. The server's user then has the new birth
        // date, gender 1 and a new picture path holding the same bytes.
        waitFor(() -> shown(a, R.id.step3container));
        StandInData.User me = server.userByToken(StandInData.DEMO_TOKEN);
        assertEquals("1365/12/29", me.birth);
        assertEquals(Integer.valueOf(1), me.gender);
        assertArrayEquals(png(), server.file(me.pic).bytes);
        assertNotEquals("uploads/users/1.png", me.pic);

        // Step 3 loads its rules text, and the next button does nothing until checkBox_rules is
        // ticked.
        waitFor(() -> text(a, R.id.tv_rule).startsWith("قوانین ارسال ویدئو"));
        a.findViewById(R.id.btn_nextStep3).performClick();
        assertTrue(shown(a, R.id.step3container));
        a.findViewById(R.id.checkBox_rules).performClick();
        a.findViewById(R.id.btn_nextStep3).performClick();
        assertTrue(shown(a, R.id.step4container));

        a.findViewById(R.id.btn_payment).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        // The payment screen gets the scenario id as product_id and the price as a string.
        assertEquals("15", pay.getStringExtra("product_id"));
        assertEquals("18000", pay.getStringExtra("scenario_price"));
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        WebView web = payment.findViewById(R.id.webView);
        // A result URL with a negative code makes the payment screen finish with a failure toast.
        // Step 4 then stays locked with no tracking code shown.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://api.gamepay.example/paymentResult_app?code=-51", null);
        assertTrue(payment.isFinishing());
        assertEquals("پرداخت انجام نشد", ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.btn_nextStep4).isEnabled());
        assertFalse(shown(a, R.id.payment_trackingCode_container));
    }

    /**
     * A one-row cursor whose every column reads take.mp4, so a query on the picked URI yields that
     * file name.
     */
    private static class VideoCursor extends BaseCursor {
        @Override
        public boolean moveToFirst() {
            return true;
        }

        @Override
        public int getColumnIndex(String column) {
            return 0;
        }

        @Override
        public String getString(int column) {
            return "take.mp4";
        }

        @Override
        public void close() {
        }
    }

    /** Picks a 30-second landscape take and confirms its compression; returns its bytes. */
    private static byte[] pickVideo(Activity a) {
        byte[] take = "a landscape take".getBytes();
        // The resolver returns the take's bytes for this URI. The metadata for the same data
        // source reports 30 s at 1280 by 720 with no rotation, which makes it a landscape take.
        Uri video = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADCIM%2Ftake.mp4");
        shadowOf(a.getContentResolver()).setCursor(video, new VideoCursor());
        shadowOf(a.getContentResolver()).registerInputStream(video, new ByteArrayInputStream(take));
        DataSource source = DataSource.toDataSource(a, video);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        a.findViewById(R.id.btn_selectVideoFile).performClick();
        answer(a, new Intent().setData(video));
        // OK on the dialog that follows confirms compression, and the thumbnail button is enabled
        // once that work ends.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        waitFor(() -> a.findViewById(R.id.btn_selectVideoThumbnail).isEnabled());
        return take;
    }

    @Test
    public void stepFivePicksVideoAndThumbnailAndUploads() throws IOException {
        signIn();
        // The storage permission is granted before the screen opens, so no permission request
        // comes between the steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Starts directly at step 5 for scenario 14.
        Intent extras = new Intent().putExtra("step", 5).putExtra("scenario_id", 14);
        IAlsoActingActivity a = open(extras);
        assertTrue(shown(a, R.id.step5container));
        assertFalse(a.findViewById(R.id.btn_selectVideoThumbnail).isEnabled());

        byte[] take = pickVideo(a);
        a.findViewById(R.id.btn_selectVideoThumbnail).performClick();
        pickAndCrop(a);
        assertTrue(shown(a, R.id.videoThumbnailImageView));
        assertTrue(a.findViewById(R.id.btn_uploadVideo).isEnabled());
        ((EditText) a.findViewById(R.id.input_videoDescription)).setText("برداشت اول");
        a.findViewById(R.id.btn_uploadVideo).performClick();
        StandInData.User me = server.userByToken(StandInData.DEMO_TOKEN);
        // The upload counts as done when the server holds a video for scenario 14 in state 1. Its
        // comment, video bytes and thumbnail bytes are compared after that.
        waitFor(() -> server.videosOf(me).stream().anyMatch(v -> v.scenarioId == 14 && v.state == 1));
        StandInData.Video sent = server.videosOf(me).stream().filter(v -> v.scenarioId == 14).findFirst().get();
        assertEquals("برداشت اول", sent.userComment);
        assertArrayEquals(take, server.file(sent.video).bytes);
        assertArrayEquals(png(), server.file(sent.thumbnail).bytes);
        // The latest dialog may have no message view, hence the null check before its text is
        // read.
        waitFor(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
            return message != null && "ویدئوی شما با موفقیت ارسال شد".equals(message.getText().toString());
        });
    }

    @Test
    public void cancelledProfilePictureLeavesTheThumbnailPickToTheThumbnail() throws IOException {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IAlsoActingActivity a = open(new Intent().putExtra("step", 2).putExtra("scenario_id", 15).putExtra("scenario_price", "18000"));
        // The profile picture pick is cancelled at the gallery, so no crop starts for it.
        a.findViewById(R.id.selectedImageView).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        a.findViewById(R.id.btn_nextStep2).performClick();
        waitFor(() -> shown(a, R.id.step3container));
        a.findViewById(R.id.checkBox_rules).performClick();
        a.findViewById(R.id.btn_nextStep3).performClick();
        // setAnswerForTest fixes what the payment check returns. Tapping accept on the receipt
        // screen built from the return URI lets step 4's next button move on.
        ZarinPal.setAnswerForTest(true, "4821");
        Intent receipt = new Intent(RuntimeEnvironment.getApplication(), ReceiptDialogActivity.class)
                .setData(Uri.parse("return://zarinpalpayment?Authority=000000000000000000000000000000012345&Status=OK"));
        Robolectric.buildActivity(ReceiptDialogActivity.class, receipt).setup().get().findViewById(R.id.btnAccept).performClick();
        a.findViewById(R.id.btn_nextStep4).performClick();
        assertTrue(shown(a, R.id.step5container));

        pickVideo(a);
        a.findViewById(R.id.btn_selectVideoThumbnail).performClick();
        pickAndCrop(a);
        assertTrue(shown(a, R.id.videoThumbnailImageView));
        // Nothing else waits for a result, so the thumbnail pick did not also start a profile
        // crop.
        assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void stepTwoRefusesMissingPictureAndEmptyFields() throws IOException {
        Gson gson = new Gson();
        signIn();
        // A copy of the signed-in user made through Gson, with its picture, names, birth date and
        // gender emptied, is stored under User so the form opens blank.
        StandInData.User bare = gson.fromJson(gson.toJson(server.userByToken(StandInData.DEMO_TOKEN)), StandInData.User.class);
        bare.pic = null;
        bare.first_name = bare.last_name = bare.birth = null;
        bare.gender = null;
        prefs().edit().putString("User", gson.toJson(bare)).commit();
        IAlsoActingActivity a = open(null);
        // With no actor tapped, step 1 refuses with a toast.
        a.findViewById(R.id.btn_nextStep1).performClick();
        assertEquals(a.getString(R.string.play_step1_message_selectAnActor), ShadowToast.getTextOfLatestToast());

        a = open(new Intent().putExtra("step", 2).putExtra("scenario_id", 15).putExtra("scenario_price", "18000"));
        assertTrue(shown(a, R.id.step2container));
        a.findViewById(R.id.btn_nextStep2).performClick();
        assertEquals("عکس خود را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        choosePicture(a, R.id.emptyImageContainer);
        assertTrue(shown(a, R.id.selectedImageView));
        // Each row gives the layout that shows the error, the expected message and the field to
        // fill next. Each press of next shows the error of the first empty field, so filling the
        // fields in order walks through all four.
        int[][] steps = {
                {R.id.input_layout_firstName, R.string.err_msg_first_name, R.id.input_firstName},
                {R.id.input_layout_lastName, R.string.err_msg_last_name, R.id.input_lastName},
                {R.id.input_layout_birthDate, R.string.err_msg_birthDate, R.id.input_birthDate},
                {R.id.input_layout_gender, R.string.err_msg_gender, R.id.input_gender}};
        for (int[] step : steps) {
            a.findViewById(R.id.btn_nextStep2).performClick();
            // The same text fills every field, since the checks here only look at whether a field
            // is empty.
            assertEquals(a.getString(step[1]), error(a, step[0]));
            ((EditText) a.findViewById(step[2])).setText("1370/1/1");
        }
        idle(500);
        // Next is not pressed after the last field is filled, so nothing is sent and the server
        // keeps the stored first name.
        assertEquals("سارا", server.userByToken(StandInData.DEMO_TOKEN).first_name);
    }

    @Test
    public void registerCheckAnswersKeepStepOne() {
        signIn();
        IAlsoActingActivity a = open(null);
        // A 500 on the registration check shows the 500 toast. The two other answers that follow,
        // already registered and no active script, also leave step 1 showing.
        server.failWith500("checkStateRegisterInScenario");
        tapActor(a, 4);
        a.findViewById(R.id.btn_nextStep1).performClick();
        waitFor(() -> a.getString(R.string.serverRequestResponse500Message).equals(ShadowToast.getTextOfLatestToast()));
        server.clearFailures();
        // Actor 0 is one the demo user has already registered for.
        tapActor(a, 0);
        a.findViewById(R.id.btn_nextStep1).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("شما قبلا برای این ویدئو ثبت نام کرده اید"));
        // Child actor 2 has no active script.
        showTab(a, R.id.btn_childActorList);
        tapActor(a, 2);
        a.findViewById(R.id.btn_nextStep1).performClick();
        waitFor(() -> "این بازیگر فیلمنامه فعالی ندارد".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(a, R.id.step1container));
        assertFalse(shown(a, R.id.step2container));
    }

    @Test
    public void unknownTokenLeadsToLogin() {
        signIn();
        // A token the server does not know, with a stored user, makes the screen finish and open
        // LoginActivity with the other-person message.
        prefs().edit().putString("api_token", "ended-session").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IAlsoActingActivity.class);
        IAlsoActingActivity a = Robolectric.buildActivity(IAlsoActingActivity.class, intent).setup().get();
        waitFor(a::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(a.getString(R.string.message_other_person), ShadowToast.getTextOfLatestToast());
    }
}
