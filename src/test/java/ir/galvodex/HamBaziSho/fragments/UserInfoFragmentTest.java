/*
 * Robolectric tests of the user-info form in the profile. openUserInfo signs in, goes from home to
 * the profile, waits for the form and sets main, which field and error read. The tests fill the
 * form through its date picker and option dialogs and check validation of the last name, email and
 * national code. An accepted update must reach the server, the stored "User" and both name views,
 * even after the profile was left. A 500 leaves the server unchanged, and a rejected token leads
 * to login.
 */
package ir.galvodex.HamBaziSho.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ir.galvodex.HamBaziSho.Activities.LoginActivity;
import ir.galvodex.HamBaziSho.Activities.MainActivity;
import ir.galvodex.HamBaziSho.AppTestBase;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.server.StandInData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoFragmentTest extends AppTestBase {

    /**
     * Set by openUserInfo; field and error read from it, so every test calls openUserInfo first.
     */
    private MainActivity main;

    private MainActivity openUserInfo() {
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.homePageContentContainer).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.action_profile).performClick();
        waitFor(() -> {
            idle(20);
            return main.findViewById(R.id.input_firstName) != null;
        });
        return main;
    }

    private EditText field(int id) {
        return main.findViewById(id);
    }

    private CharSequence error(int layoutId) {
        return ((TextInputLayout) main.findViewById(layoutId)).getError();
    }

    private StandInData.User me() {
        return server.userByToken(StandInData.DEMO_TOKEN);
    }

    /**
     * Taps the field, then clicks the option-th child of the last child of dialog_content in the
     * dialog that opens, and confirms with OK.
     */
    private void pick(int fieldId, int option) {
        main.findViewById(fieldId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog.findViewById(R.id.dialog_content);
        ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(option).performClick();
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
    }

    @Test
    public void editsWithThePickersAndUpdatesServerPrefsAndNames() {
        openUserInfo();
        assertEquals("سارا", field(R.id.input_firstName).getText().toString());
        assertEquals("1370/7/1", field(R.id.input_birthDate).getText().toString());

        field(R.id.input_birthDate).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // pickers gathers the dialog's NumberPickers, which come out here as year, month and day.
        List<NumberPicker> p = pickers(picker.getWindow().getDecorView(), new ArrayList<>());
        assertEquals(1370, p.get(0).getValue());
        assertEquals(7, p.get(1).getValue());
        assertEquals(1, p.get(2).getValue());
        // 1375 is a leap year, so month 12 can take day 30, and the field must show the date as
        // set.
        p.get(0).setValue(1375);
        p.get(1).setValue(12);
        p.get(2).setValue(30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("1375/12/30", field(R.id.input_birthDate).getText().toString());
        // Option 0 of gender and of province reaches the server as 1, and option 5 of education as
        // 5, as checked after the update.
        pick(R.id.input_gender, 0);
        pick(R.id.input_education, 5);
        pick(R.id.input_province, 0);
        assertEquals(main.getResources().getStringArray(R.array.provinceList)[0], field(R.id.input_province).getText().toString());

        // A blank last name fails validation, so the layout shows err_msg_last_name and a toast
        // says the input is invalid.
        field(R.id.input_lastName).setText(" ");
        main.findViewById(R.id.btn_updateUserInfo).performClick();
        assertEquals(main.getString(R.string.err_msg_last_name), error(R.id.input_layout_lastName));
        assertEquals(main.getString(R.string.err_msg_updateProfileInputIsInvalid), ShadowToast.getTextOfLatestToast());

        field(R.id.input_firstName).setText("نرگس");
        field(R.id.input_lastName).setText("کاظمی");
        main.findViewById(R.id.btn_updateUserInfo).performClick();
        // The stored User is rewritten when the update's answer arrives, so the server holds the
        // new values by the time it contains the new last name.
        waitFor(() -> prefs().getString("User", "").contains("کاظمی"));
        assertEquals("1375/12/30", me().birth);
        assertEquals(Integer.valueOf(1), me().gender);
        assertEquals(Integer.valueOf(5), me().education);
        assertEquals(Integer.valueOf(1), me().province);
        assertEquals("نرگس کاظمی", ((TextView) main.findViewById(R.id.tv_userName)).getText().toString());
        // Both tv_userName and navigation_userName must show the new first and last name.
        assertEquals("نرگس کاظمی", ((TextView) main.findViewById(R.id.navigation_userName)).getText().toString());
    }

    @Test
    public void anUpdateAnsweredAfterLeavingTheProfileIsStillStored() {
        openUserInfo();
        field(R.id.input_firstName).setText("نرگس");
        main.findViewById(R.id.btn_updateUserInfo).performClick();
        // Leaving right after the click means the answer arrives after the profile is gone, and it
        // must still be written to the stored User.
        main.findViewById(R.id.action_home).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> prefs().getString("User", "").contains("نرگس"));
    }

    @Test
    public void emailAndNationalCodeAreCheckedOnlyWhenFilled() {
        openUserInfo();
        field(R.id.input_email).setText("sara@");
        main.findViewById(R.id.btn_updateUserInfo).performClick();
        assertEquals(main.getString(R.string.err_msg_email_incorrect), error(R.id.input_layout_email));

        field(R.id.input_email).setText("");
        // With the email emptied, a nine-digit national code is rejected; the server still holding
        // its old email shows that nothing was sent.
        field(R.id.input_nationalCode).setText("123456789");
        main.findViewById(R.id.btn_updateUserInfo).performClick();
        assertEquals(main.getString(R.string.err_msg_nationalCode), error(R.id.input_layout_nationalCode));
        assertEquals("sara@example.com", me().email);

        field(R.id.input_nationalCode).setText("");
        // With both optional fields empty the update goes through, and the server stores both as
        // null.
        main.findViewById(R.id.btn_updateUserInfo).performClick();
        waitFor(() -> me().email == null);
        assertNull(me().national_code);
    }

    @Test
    public void http500ShowsItsMessageAndA401BodyLeadsToLogin() {
        openUserInfo();
        // The failure lasts until clearFailures; the first name stays as before and the button is
        // enabled again for a retry.
        server.failWith500("updateUserProfile");
        field(R.id.input_firstName).setText("نرگس");
        main.findViewById(R.id.btn_updateUserInfo).performClick();
        waitFor(() -> main.getString(R.string.serverRequestResponse500Message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("سارا", me().first_name);
        assertTrue(main.findViewById(R.id.btn_updateUserInfo).isEnabled());

        server.clearFailures();
        synchronized (server) {
            // Changing the server's token under its lock gets the next update rejected, which must
            // finish the screen, start LoginActivity and toast message_other_person.
            me().api_token = "signed-in-elsewhere";
        }
        main.findViewById(R.id.btn_updateUserInfo).performClick();
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(main.getString(R.string.message_other_person), ShadowToast.getTextOfLatestToast());
    }
}
