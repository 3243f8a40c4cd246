/*
 * Lets the user view and edit their profile. On creation it reads the stored user as JSON from the
 * "HamBaziShoPref" preferences and fills the text fields. It turns the stored gender, education
 * and province codes into the list positions that the radio-button dialogs use, and the birth date
 * into a PersianCalendar for the date picker. On submit it checks the required fields and sends
 * every field to the server through Retrofit. A successful reply replaces the stored user and
 * token and refreshes the name labels in the host activity. The index fields and selectedDate are
 * shared by the loading, dialog, picker and submit paths, so each path must keep their encoding.
 */
package ir.galvodex.HamBaziSho.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.Activities.LoginActivity;
import ir.galvodex.HamBaziSho.Models.Response.UserResponse;
import ir.galvodex.HamBaziSho.Models.User;
import ir.galvodex.HamBaziSho.api.ApiClient;
import ir.galvodex.HamBaziSho.api.ApiService;
import ir.galvodex.HamBaziSho.utils.PersianDateHelper;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UserInfoFragment extends Fragment {
    /**
     * Radio position of the chosen gender, 0 or 1; fillFields maps stored code 1 to position 0 and
     * any other stored code to position 1.
     */
    public int genderIndex;
    /**
     * Education position, equal to the education code sent to the server (0 to 5 when loaded from
     * a stored user).
     */
    public int educationIndex;
    /**
     * Province code as sent to the server, one more than its position in R.array.provinceList; 0
     * means no province has been chosen.
     */
    public int provinceIndex;
    private View rootView;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText nationalCodeField;
    private EditText birthDateField;
    private EditText addressField;
    private EditText genderField;
    private EditText educationField;
    private EditText jobField;
    private EditText provinceField;
    private EditText cityField;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout nationalCodeLayout;
    private TextInputLayout birthDateLayout;
    private TextInputLayout addressLayout;
    private TextInputLayout genderLayout;
    private TextInputLayout educationLayout;
    private TextInputLayout jobLayout;
    private TextInputLayout provinceLayout;
    private TextInputLayout cityLayout;
    private Button updateButton;

    /**
     * Date shown when the picker opens; onCreateView replaces it with the parsed stored birth
     * date, and the picker listener replaces it again.
     */
    ir.hamsaa.persiandatepicker.calendar.PersianCalendar selectedDate = new ir.hamsaa.persiandatepicker.calendar.PersianCalendar();

    private static void onEducationNoClicked(View view) {
    }

    private static void onProvinceNoClicked(View view) {
    }

    /**
     * Closes the dialog when its cancel button is pressed; the clicked view is ignored, and the
     * same holds for the other two dismiss helpers.
     */
    private static void dismissGenderDialog(android.support.v7.app.AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void onGenderNoClicked(View view) {
    }

    private static void dismissEducationDialog(android.support.v7.app.AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void dismissProvinceDialog(android.support.v7.app.AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * The empty check comes first, so null or "" is rejected without running the pattern;
     * validateEmail only calls this for non-empty text.
     */
    private boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up on this inflated root, so rootView must be set before findViews and
        // fillFields run.
        rootView = inflater.inflate(R.layout.fragment_my_user_info, container, false);

        findViews();

        Gson gson = new Gson();
        // A missing "User" entry gives a null string, which Gson turns into a null user rather
        // than throwing, so the null check below covers both a missing and an empty store.
        User user = gson.fromJson(getActivity().getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE).getString("User", null), User.class);

        // Fields are filled before the watchers are attached. Otherwise loading the saved values
        // would fire afterTextChanged and enable the update button as if the user had edited
        // something. With no stored user the fields stay empty.
        if (user != null) fillFields(user);

        // Each field gets its own watcher, but every watcher only enables the shared update
        // button, so a change to any of the eleven fields, including text set by the dialogs or
        // the date picker, enables it.
        firstNameField.addTextChangedListener(new EnableUpdateWatcher(firstNameField));
        lastNameField.addTextChangedListener(new EnableUpdateWatcher(lastNameField));
        emailField.addTextChangedListener(new EnableUpdateWatcher(emailField));
        nationalCodeField.addTextChangedListener(new EnableUpdateWatcher(nationalCodeField));
        birthDateField.addTextChangedListener(new EnableUpdateWatcher(birthDateField));
        addressField.addTextChangedListener(new EnableUpdateWatcher(addressField));
        genderField.addTextChangedListener(new EnableUpdateWatcher(genderField));
        educationField.addTextChangedListener(new EnableUpdateWatcher(educationField));
        jobField.addTextChangedListener(new EnableUpdateWatcher(jobField));
        provinceField.addTextChangedListener(new EnableUpdateWatcher(provinceField));
        cityField.addTextChangedListener(new EnableUpdateWatcher(cityField));
        // parseDate catches the exception that a null or badly formed birth date raises, so with
        // no stored user this still yields a fresh calendar instead of crashing.
        selectedDate = parseDate(user != null ? user.getBirth() : null);

        // The gender, education, province and birth date fields open a dialog or picker on click
        // and get their text from the choice made there.
        birthDateField.setOnClickListener(this::onBirthDateClicked);
        educationField.setOnClickListener(this::onEducationClicked);
        genderField.setOnClickListener(this::onGenderClicked);
        provinceField.setOnClickListener(this::onProvinceClicked);
        updateButton.setOnClickListener(this::onSubmitClicked);

        return rootView;
    }

    /**
     * Null strings become "" so setText never gets null. Codes that match no case below leave the
     * index field and its text unchanged. For example, a stored education of 7 keeps
     * educationIndex at 0 and the field empty.
     */
    private void fillFields(User user) {
        firstNameField.setText(user.getFirst_name() == null ? "" : user.getFirst_name());
        lastNameField.setText(user.getLast_name() == null ? "" : user.getLast_name());
        emailField.setText(user.getEmail() == null ? "" : user.getEmail());
        nationalCodeField.setText(user.getNational_code() == null ? "" : user.getNational_code());
        birthDateField.setText(user.getBirth() == null ? "" : user.getBirth());
        addressField.setText(user.getAddress() == null ? "" : user.getAddress());
        jobField.setText(user.getJob() == null ? "" : user.getJob());
        cityField.setText(user.getCity() == null ? "" : user.getCity());

        if (user.getGender() != null) {
            String[] genders = getResources().getStringArray(R.array.gender);
            // Gender code 1 becomes position 0; every other non-null code, such as -1 as sent by
            // sendUpdateRequest, becomes position 1.
            genderIndex = user.getGender() == 1 ? 0 : 1;
            genderField.setText(user.getGender() == 1 ? genders[0] : genders[1]);
        }

        if (user.getEducation() != null) {
            String[] educations = getResources().getStringArray(R.array.education);
            // Education codes 0 to 5 are used directly as both the index and the array position,
            // so code 3 shows educations[3].
            switch (user.getEducation()) {
                case 0:
                    educationIndex = 0;
                    educationField.setText(educations[0]);
                    break;
                case 1:
                    educationIndex = 1;
                    educationField.setText(educations[1]);
                    break;
                case 2:
                    educationIndex = 2;
                    educationField.setText(educations[2]);
                    break;
                case 3:
                    educationIndex = 3;
                    educationField.setText(educations[3]);
                    break;
                case 4:
                    educationIndex = 4;
                    educationField.setText(educations[4]);
                    break;
                case 5:
                    educationIndex = 5;
                    educationField.setText(educations[5]);
                    break;
            }
        }

        if (user.getProvince() != null) {
            String[] provinces = getResources().getStringArray(R.array.provinceList);
            // Province codes are 1-based while the array is 0-based. For code 5, provinceIndex
            // becomes 5 and the text is provinces[4]. The dialog and selectProvince rely on this
            // one-off offset.
            switch (user.getProvince()) {
                case 1:
                    provinceIndex = 1;
                    provinceField.setText(provinces[0]);
                    break;
                case 2:
                    provinceIndex = 2;
                    provinceField.setText(provinces[1]);
                    break;
                case 3:
                    provinceIndex = 3;
                    provinceField.setText(provinces[2]);
                    break;
                case 4:
                    provinceIndex = 4;
                    provinceField.setText(provinces[3]);
                    break;
                case 5:
                    provinceIndex = 5;
                    provinceField.setText(provinces[4]);
                    break;
                case 6:
                    provinceIndex = 6;
                    provinceField.setText(provinces[5]);
                    break;
                case 7:
                    provinceIndex = 7;
                    provinceField.setText(provinces[6]);
                    break;
                case 8:
                    provinceIndex = 8;
                    provinceField.setText(provinces[7]);
                    break;
                case 9:
                    provinceIndex = 9;
                    provinceField.setText(provinces[8]);
                    break;
                case 10:
                    provinceIndex = 10;
                    provinceField.setText(provinces[9]);
                    break;
                case 11:
                    provinceIndex = 11;
                    provinceField.setText(provinces[10]);
                    break;
                case 12:
                    provinceIndex = 12;
                    provinceField.setText(provinces[11]);
                    break;
                case 13:
                    provinceIndex = 13;
                    provinceField.setText(provinces[12]);
                    break;
                case 14:
                    provinceIndex = 14;
                    provinceField.setText(provinces[13]);
                    break;
                case 15:
                    provinceIndex = 15;
                    provinceField.setText(provinces[14]);
                    break;
                case 16:
                    provinceIndex = 16;
                    provinceField.setText(provinces[15]);
                    break;
                case 17:
                    provinceIndex = 17;
                    provinceField.setText(provinces[16]);
                    break;
                case 18:
                    provinceIndex = 18;
                    provinceField.setText(provinces[17]);
                    break;
                case 19:
                    provinceIndex = 19;
                    provinceField.setText(provinces[18]);
                    break;
                case 20:
                    provinceIndex = 20;
                    provinceField.setText(provinces[19]);
                    break;
                case 21:
                    provinceIndex = 21;
                    provinceField.setText(provinces[20]);
                    break;
                case 22:
                    provinceIndex = 22;
                    provinceField.setText(provinces[21]);
                    break;
                case 23:
                    provinceIndex = 23;
                    provinceField.setText(provinces[22]);
                    break;
                case 24:
                    provinceIndex = 24;
                    provinceField.setText(provinces[23]);
                    break;
                case 25:
                    provinceIndex = 25;
                    provinceField.setText(provinces[24]);
                    break;
                case 26:
                    provinceIndex = 26;
                    provinceField.setText(provinces[25]);
                    break;
                case 27:
                    provinceIndex = 27;
                    provinceField.setText(provinces[26]);
                    break;
                case 28:
                    provinceIndex = 28;
                    provinceField.setText(provinces[27]);
                    break;
                case 29:
                    provinceIndex = 29;
                    provinceField.setText(provinces[28]);
                    break;
                case 30:
                    provinceIndex = 30;
                    provinceField.setText(provinces[29]);
                    break;
                case 31:
                    provinceIndex = 31;
                    provinceField.setText(provinces[30]);
                    break;
            }
        }
    }

    /**
     * Every id must exist in fragment_my_user_info; a missing one leaves its field null and the
     * first use in onCreateView fails.
     */
    private void findViews() {
        firstNameField = rootView.findViewById(R.id.input_firstName);
        lastNameField = rootView.findViewById(R.id.input_lastName);
        emailField = rootView.findViewById(R.id.input_email);
        nationalCodeField = rootView.findViewById(R.id.input_nationalCode);
        birthDateField = rootView.findViewById(R.id.input_birthDate);
        addressField = rootView.findViewById(R.id.input_address);
        genderField = rootView.findViewById(R.id.input_gender);
        educationField = rootView.findViewById(R.id.input_education);
        jobField = rootView.findViewById(R.id.input_job);
        provinceField = rootView.findViewById(R.id.input_province);
        cityField = rootView.findViewById(R.id.input_city);

        firstNameLayout = rootView.findViewById(R.id.input_layout_firstName);
        lastNameLayout = rootView.findViewById(R.id.input_layout_lastName);
        emailLayout = rootView.findViewById(R.id.input_layout_email);
        nationalCodeLayout = rootView.findViewById(R.id.input_layout_nationalCode);
        birthDateLayout = rootView.findViewById(R.id.input_layout_birthDate);
        addressLayout = rootView.findViewById(R.id.input_layout_address);
        genderLayout = rootView.findViewById(R.id.input_layout_gender);
        educationLayout = rootView.findViewById(R.id.input_layout_education);
        jobLayout = rootView.findViewById(R.id.input_layout_job);
        provinceLayout = rootView.findViewById(R.id.input_layout_province);
        cityLayout = rootView.findViewById(R.id.input_layout_city);

        updateButton = rootView.findViewById(R.id.btn_updateUserInfo);
    }

    private void onGenderClicked(View view) {
        showGenderDialog();
    }

    /**
     * Builds the dialog list from R.array.gender and preselects genderIndex. Since that is always
     * 0 or 1 and a user cannot uncheck a radio group, some button is always checked when OK is
     * pressed.
     */
    private void showGenderDialog() {
        final android.support.v7.app.AlertDialog dialog = AppHelper.showCustomDialog(getActivity());
        // Shown before the lookups below, because a dialog builds its content views when it is
        // first shown.
        dialog.show();

        final TextView titleView = dialog.findViewById(R.id.dialog_title);
        final LinearLayout contentHolder = dialog.findViewById(R.id.dialog_content);
        final Button okButton = dialog.findViewById(R.id.dialog_btn_ok);
        final Button noButton = dialog.findViewById(R.id.dialog_btn_no);
        final Button cancelButton = dialog.findViewById(R.id.dialog_btn_cancel);

        titleView.setText("جنسیت");

        okButton.setText(R.string.dialog_btn_select);
        // Only OK and cancel remain visible; the "no" handler bound below is attached to this
        // hidden button.
        noButton.setVisibility(View.GONE);
        final String[] genderList = getResources().getStringArray(R.array.gender);
        final RadioGroup radioButtonGroup = createRadioGroup(genderList);
        radioButtonGroup.check(genderIndex);
        contentHolder.addView(radioButtonGroup);
        // Each dialog builds a new RadioGroup, so the current index is applied again on every
        // opening rather than kept in the view.
        okButton.setOnClickListener((view) -> selectGender(genderList, radioButtonGroup, dialog, view));
        noButton.setOnClickListener(UserInfoFragment::onGenderNoClicked);
        cancelButton.setOnClickListener((view) -> dismissGenderDialog(dialog, view));
    }

    /**
     * Radio button ids equal their array positions (see createRadioGroup), so the checked id both
     * picks the label and becomes the new genderIndex.
     */
    private void selectGender(String[] genders, RadioGroup radioButtonGroup, android.support.v7.app.AlertDialog dialog, View view) {
        String gender = genders[radioButtonGroup.getCheckedRadioButtonId()];
        genderField.setText(gender);
        genderIndex = radioButtonGroup.getCheckedRadioButtonId();
        dialog.dismiss();
    }

    private void onEducationClicked(View view) {

        showEducationDialog();
    }

    /**
     * Works like the gender dialog, with the education array. educationIndex defaults to 0, so the
     * first option is preselected even when no education was stored.
     */
    private void showEducationDialog() {
        final android.support.v7.app.AlertDialog dialog = AppHelper.showCustomDialog(getActivity());
        dialog.show();

        final TextView titleView = dialog.findViewById(R.id.dialog_title);
        final LinearLayout contentHolder = dialog.findViewById(R.id.dialog_content);
        final Button okButton = dialog.findViewById(R.id.dialog_btn_ok);
        final Button noButton = dialog.findViewById(R.id.dialog_btn_no);
        final Button cancelButton = dialog.findViewById(R.id.dialog_btn_cancel);

        titleView.setText("تحصیلات");

        okButton.setText(R.string.dialog_btn_select);
        noButton.setVisibility(View.GONE);
        final String[] educationList = getResources().getStringArray(R.array.education);
        final RadioGroup radioButtonGroup = createRadioGroup(educationList);
        radioButtonGroup.check(educationIndex);
        contentHolder.addView(radioButtonGroup);
        okButton.setOnClickListener((view) -> selectEducation(educationList, radioButtonGroup, dialog, view));
        noButton.setOnClickListener(UserInfoFragment::onEducationNoClicked);
        cancelButton.setOnClickListener((view) -> dismissEducationDialog(dialog, view));
    }

    /**
     * The checked id is the array position and is stored unchanged as the education code sent on
     * submit.
     */
    private void selectEducation(String[] educationList, RadioGroup radioButtonGroup, android.support.v7.app.AlertDialog dialog, View view) {
        String education = educationList[radioButtonGroup.getCheckedRadioButtonId()];
        educationField.setText(education);
        educationIndex = radioButtonGroup.getCheckedRadioButtonId();
        dialog.dismiss();
    }

    private void onProvinceClicked(View view) {
        showProvinceDialog();
    }

    /**
     * Same pattern as the other dialogs, but the province list is long, so the dialog window and
     * its scroll area are resized after showing.
     */
    private void showProvinceDialog() {

        final android.support.v7.app.AlertDialog dialog = AppHelper.showCustomDialog(getActivity());
        dialog.show();

        final TextView titleView = dialog.findViewById(R.id.dialog_title);
        final LinearLayout contentHolder = dialog.findViewById(R.id.dialog_content);
        final Button okButton = dialog.findViewById(R.id.dialog_btn_ok);
        final Button noButton = dialog.findViewById(R.id.dialog_btn_no);
        final Button cancelButton = dialog.findViewById(R.id.dialog_btn_cancel);

        titleView.setText("استان");

        okButton.setText(R.string.dialog_btn_select);
        noButton.setVisibility(View.GONE);
        final String[] provinceList = getResources().getStringArray(R.array.provinceList);
        final RadioGroup radioButtonGroup = createRadioGroup(provinceList);
        // Converts the 1-based code back to a position. With provinceIndex 0 this checks -1, which
        // clears the group so that no province starts selected.
        radioButtonGroup.check(provinceIndex - 1);
        contentHolder.addView(radioButtonGroup);

        // The activity's visible frame excludes system bars, so the dialog is sized against the
        // area the user actually sees.
        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        // Width is 80% and height 70% of that frame. A 1080x1920 frame gives 864x1344, truncated
        // to whole pixels.
        dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.8f), (int) (displayRectangle.height() * 0.7f));
        ScrollView scrollView = dialog.findViewById(R.id.contentContainer);

        ViewGroup.LayoutParams layParams = scrollView.getLayoutParams();
        // Layout params are in pixels, so this scroll height is 350 px whatever the screen
        // density.
        layParams.height = 350;

        scrollView.setLayoutParams(layParams);
        okButton.setOnClickListener((view) -> selectProvince(provinceList, radioButtonGroup, dialog, view));
        noButton.setOnClickListener(UserInfoFragment::onProvinceNoClicked);
        cancelButton.setOnClickListener((view) -> dismissProvinceDialog(dialog, view));
    }

    /**
     * Unlike gender and education, the province group can start with nothing checked, so OK must
     * tolerate a -1 id and keep the dialog open.
     */
    private void selectProvince(String[] provinceList, RadioGroup radioButtonGroup, android.support.v7.app.AlertDialog dialog, View view) {
        if (radioButtonGroup.getCheckedRadioButtonId() < 0) {
            // Nothing chosen yet
            return;
        }
        String province = provinceList[radioButtonGroup.getCheckedRadioButtonId()];
        provinceField.setText(province);
        // Province codes start at 1, radio button ids at 0
        provinceIndex = radioButtonGroup.getCheckedRadioButtonId() + 1;
        dialog.dismiss();
    }

    /**
     * Each button's id is set to its index i, which makes getCheckedRadioButtonId return the array
     * position. For example, the third entry has id 2. All select methods depend on this.
     */
    private RadioGroup createRadioGroup(String[] contentList) {
        RadioGroup radioGroup = new RadioGroup(getActivity());
        radioGroup.setOrientation(RadioGroup.VERTICAL);

        for (int i = 0; i < contentList.length; i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setText(contentList[i]);
            radioButton.setId(i);
            radioButton.setTextColor(getResources().getColor(android.R.color.white));
            // Button tint lists exist only from Lollipop on; on older devices only the text and
            // highlight colors are set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                radioButton.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), android.R.color.white)));
            }
            radioButton.setHighlightColor(getResources().getColor(android.R.color.white));
            radioButton.setTypeface(android.support.v4.content.res.ResourcesCompat.getFont(getActivity(), R.font.vazir));
            radioGroup.addView(radioButton);
        }
        return radioGroup;
    }

    /**
     * Accepts only "year/month/day" with a four-character year and a one- or two-character month
     * and day. For "1370/5/12", the length is 9, the parts are 1370, 5 and 12, and these are set
     * as a Persian date. Anything else, including null (length() throws and the catch swallows it)
     * or non-numeric parts, returns the calendar unchanged as created.
     */
    private ir.hamsaa.persiandatepicker.calendar.PersianCalendar parseDate(String date) {
        ir.hamsaa.persiandatepicker.calendar.PersianCalendar _selectedDate = new ir.hamsaa.persiandatepicker.calendar.PersianCalendar();

        try {
            // The shortest string that can pass the checks below is 8 characters, as in
            // "1370/1/1", so shorter input is skipped without splitting.
            if (date.length() > 7) {
                String[] dateParts = date.split("/");
                if (dateParts.length == 3 && (dateParts[0].length() == 4) && (dateParts[1].length() > 0 && dateParts[1].length() < 3) && (dateParts[2].length() > 0 && dateParts[2].length() < 3)) {
                    _selectedDate.setPersianDate(Integer.parseInt(dateParts[0].trim()),
                            Integer.parseInt(dateParts[1].trim()),
                            Integer.parseInt(dateParts[2].trim()));
                }
            }
        } catch (Exception ex) {
        }
        // Callers always get a usable calendar and never null, whatever the input.
        return _selectedDate;
    }

    /**
     * Formats the current selection as year/month/day and passes it through parseDate again, so
     * the picker opens at the last chosen or loaded date.
     */
    private void onBirthDateClicked(View view) {
        showDatePicker(selectedDate.getYear() + "/" + selectedDate.getMonth() + "/" + selectedDate.getDay());
    }

    private void showDatePicker(String date) {
        // Replaces selectedDate before the dialog is built so that setInitDate receives the parsed
        // value.
        selectedDate = parseDate(date);

        // The picker's lowest year is 1300. The listener runs only when the positive button
        // confirms a date; dismissing it leaves selectedDate and the field unchanged.
        PersianDatePickerDialog picker = new PersianDatePickerDialog(getContext())
                .setPositiveButtonString("باشه")
                .setNegativeButton("بیخیال")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setInitDate(selectedDate)
                .setMaxYear(-1).setMinYear(1300)
                .setActionTextColor(Color.BLACK).setBackgroundColor(Color.WHITE)
                .setPickerBackgroundColor(Color.GRAY).setTitleColor(Color.BLACK)
                .setListener(new ir.hamsaa.persiandatepicker.Listener() {
                    @Override
                    public void onDateSelected(ir.hamsaa.persiandatepicker.calendar.PersianCalendar persianCalendar) {
                        // The confirmed calendar becomes the shared selection, so the next opening
                        // starts from it.
                        selectedDate = persianCalendar;
                        setCurrentDate();
                    }

                    @Override
                    public void onDismissed() {
                    }
                });
        picker.show();
    }

    /**
     * Writes selectedDate into the birth date field as year/month/day. That text later goes to the
     * server unchanged and can be parsed back by parseDate.
     */
    private void setCurrentDate() {
        PersianDateHelper dateHelper = new PersianDateHelper();
        dateHelper.setDate(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        dateHelper.convert();
        selectedDate.getYear();

        // Setting this text fires the field's watcher, which enables the update button.
        birthDateField.setText(selectedDate.getYear() + "/" + selectedDate.getMonth() + "/" + selectedDate.getDay());
    }

    private void onSubmitClicked(View view) {
        validateAndSubmit();
    }

    /**
     * Address, job, city, education and province are not checked here. Because of the
     * short-circuit, only the first failing field gets an error and focus, and fields after it
     * keep whatever error text they showed before.
     */
    private void validateAndSubmit() {

        // Stops at the first invalid input
        if (!validateFirstName() || !validateLastName() || !validateEmail() || !validateNationalCode() || !validateBirthDate() || !validateGender()) {

            Toast.makeText(getActivity(), getString(R.string.err_msg_updateProfileInputIsInvalid), Toast.LENGTH_SHORT).show();
            return;
        }

        sendUpdateRequest();
    }

    /**
     * Builds and sends the update request with every form field. The progress bar is shown and the
     * button disabled until onResponse or onFailure runs, and both undo this first. Only a reply
     * whose body code is 200 changes the stored user.
     */
    public void sendUpdateRequest() {
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A missing token is sent as "", and the server's reply decides the outcome.
        String apiToken = preferences.getString("api_token", "");
        Map<String, String> header = new HashMap<>();
        header.put("APP_KEY", "YOUR_APP_KEY");
        // Text fields are trimmed before sending, while education and province go as their numeric
        // codes from the index fields.
        Call<UserResponse> updateUserProfileCall = service.updateUserProfile(
                firstNameField.getText().toString().trim(),
                lastNameField.getText().toString().trim(),
                emailField.getText().toString().trim(),
                nationalCodeField.getText().toString().trim(),
                birthDateField.getText().toString().trim(),
                // The server expects 1 for the first gender option and -1 for the other
                genderIndex == 0 ? 1 : -1,
                educationIndex,
                jobField.getText().toString().trim(),
                provinceIndex,
                cityField.getText().toString().trim(),
                apiToken,
                header

        );
        // Looked up here rather than in findViews, and captured by the callback so it can be
        // hidden when the call ends.
        View progressBar = rootView.findViewById(R.id.prgbr_updateUserInfo);
        progressBar.setVisibility(View.VISIBLE);
        updateButton.setEnabled(false);
        // Retrofit runs the call in the background and delivers these callbacks later, by which
        // time the fragment may have left its activity; the isAdded checks below cover that.
        updateUserProfileCall.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                // Progress and button state are reset first on every reply, before any early
                // return.
                progressBar.setVisibility(View.GONE);
                updateButton.setEnabled(true);

                String METHOD_NAME = "updateUserInfoInServer";
                String TAG = "HomeFragment";
                Toast toast = null;

                // HTTP 500 gets its own message. Every other status goes to the default branch,
                // where a non-2xx status returns with no message and the body's own code field
                // decides what happens next.
                switch (response.code()) {
                    case 500: {
                        Log.v("API_RESPONSE", TAG + "->" + METHOD_NAME + "->" + 2131755222);
                        // After the fragment has left its activity there is no host to show a
                        // message in; only a new user is still stored below.
                        if (!isAdded()) return;
                        toast = Toast.makeText(
                                getActivity(),
                                R.string.serverRequestResponse500Message,
                                Toast.LENGTH_SHORT
                        );
                        break;
                    }
                    default: {
                        // Other HTTP errors, such as 404, end here with no message shown.
                        if (!response.isSuccessful())
                            return;

                        Log.v("API_RESPONSE", TAG + "->" + METHOD_NAME + "->" + 2131755227);

                        // A 2xx reply with no parsable body is logged and dropped.
                        UserResponse userResponse = response.body();
                        if (userResponse == null) {
                            Log.v("API_RESPONSE", TAG + "->" + METHOD_NAME + "->" + 2131755224);
                            return;
                        }
                        // While detached, only a body code of 200 continues, so the new user and
                        // token are still saved. Every branch below that uses getActivity
                        // therefore runs only while attached.
                        if (!isAdded() && userResponse.getCode() != 200) return;

                        // A body code of 409 shows the duplicate-email message and keeps the form
                        // as it is.
                        if (userResponse.getCode() == 409) {
                            Toast.makeText(
                                    getActivity(),
                                    R.string.serverRequestResponseEmailIsDuplicateMessage,
                                    Toast.LENGTH_SHORT
                            ).show();
                            Log.v("API_RESPONSE", TAG + "->" + METHOD_NAME + "->" + userResponse.getMessage());
                            return;
                        }

                        if (userResponse.getCode() != 200) {

                            // A body code of 401 closes the current activity and opens
                            // LoginActivity. Any other non-200 code is only logged.
                            if (userResponse.getCode() == 401) {
                                Log.v("API_RESPONSE", TAG + "->" + METHOD_NAME + "->" + 2131755222);
                                Toast.makeText(
                                        getActivity(),
                                        R.string.message_other_person,
                                        Toast.LENGTH_LONG
                                ).show();

                                getActivity().finish();
                                UserInfoFragment.this.startActivity(new Intent(getActivity(), LoginActivity.class));
                                return;
                            }

                            Log.v("API_RESPONSE", TAG + "->" + METHOD_NAME + "->" + userResponse.getMessage());
                            return;
                        }

                        // Reached only with body code 200. The returned user is stored as JSON in
                        // the same "User" key that onCreateView and the refresh methods read.
                        Gson gson = new Gson();
                        String json = gson.toJson(userResponse.getUser());

                        // The token is also replaced from the returned user, so later requests use
                        // whatever token the server sent back.
                        editor.putString("User", json);
                        editor.putString("api_token", userResponse.getUser().getApi_token());
                        // apply() updates the in-memory preferences at once and writes to disk
                        // later, so the refresh methods below already read the new user.
                        editor.apply();
                        // Saving happens before this check, so a reply that arrives after the user
                        // left the screen is still stored.
                        if (!isAdded()) return;
                        refreshUserName();
                        refreshNavigationUserName();
                        toast = Toast.makeText(getActivity(), "اطلاعات شما با موفقیت ثبت گردید", Toast.LENGTH_SHORT);
                        break;
                    }
                }

                // Every path that reaches here has assigned toast in its branch, since all others
                // return earlier.
                toast.show();
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable throwable) {
                // Network or conversion failures also reset the progress bar and button first,
                // then show a generic failure message only while attached.
                progressBar.setVisibility(View.GONE);
                updateButton.setEnabled(true);
                if (!isAdded()) return;

                String METHOD_NAME = "updateUserInfoInServer";
                String TAG = "HomeFragment";

                Log.v("API_RESPONSE",
                        TAG + "->" +
                                METHOD_NAME + "->" + throwable.getMessage()
                );

                Toast.makeText(
                        getActivity(),
                        R.string.serverRequestResponseFailureMessage,
                        Toast.LENGTH_SHORT
                ).show();

                if (throwable instanceof IOException) {

                }
            }
        });

    }

    /**
     * Rebuilds the "first last" name label in the host activity from the stored user and falls
     * back to R.string.navigation_emptyUserName if either name is missing.
     */
    private void refreshUserName() {
        TextView userName = getActivity().findViewById(R.id.tv_userName);
        Gson gson = new Gson();
        User user = gson.fromJson(getActivity().getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE).getString("User", null), User.class);

        if (user != null && user.getFirst_name() != null && user.getLast_name() != null)
            userName.setText(user.getFirst_name().concat(" ").concat(user.getLast_name()));
        else
            userName.setText(R.string.navigation_emptyUserName);
    }

    /**
     * Same as refreshUserName, but for the label with id navigation_userName. Both read the user
     * back from preferences rather than from the response.
     */
    private void refreshNavigationUserName() {
        TextView userName = getActivity().findViewById(R.id.navigation_userName);

        Gson gson = new Gson();
        User user = gson.fromJson(getActivity().getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE).getString("User", null), User.class);

        if (user != null && user.getFirst_name() != null && user.getLast_name() != null)
            userName.setText(user.getFirst_name().concat(" ").concat(user.getLast_name()));
        else
            userName.setText(R.string.navigation_emptyUserName);
    }

    /**
     * Whitespace-only text counts as empty. On success the error is set to "", which clears any
     * message left from an earlier attempt.
     */
    private boolean validateFirstName() {
        if (firstNameField.getText().toString().trim().isEmpty()) {
            firstNameLayout.setError(getString(R.string.err_msg_first_name));
            focusInput(firstNameField);
            return false;
        }

        firstNameLayout.setError("");

        return true;
    }

    private boolean validateLastName() {
        if (lastNameField.getText().toString().trim().isEmpty()) {
            lastNameLayout.setError(getString(R.string.err_msg_last_name));
            focusInput(lastNameField);
            return false;
        }

        lastNameLayout.setError("");

        return true;
    }

    /**
     * Email is optional: empty text passes, and only non-empty text must match
     * Patterns.EMAIL_ADDRESS.
     */
    private boolean validateEmail() {
        String email = emailField.getText().toString().trim();

        if (!email.isEmpty() && !(isValidEmail(email))) {
            emailLayout.setError(getString(R.string.err_msg_email_incorrect));
            focusInput(emailField);
            return false;
        }

        emailLayout.setError("");

        return true;

    }

    /**
     * Optional, but when present it must have at least 10 characters. "123456789" fails and
     * "1234567890" passes. Longer values and non-digit characters are not rejected here.
     */
    private boolean validateNationalCode() {
        String nationalCode = nationalCodeField.getText().toString().trim();

        if (!nationalCode.isEmpty() && (nationalCode.length() < 10)) {
            nationalCodeLayout.setError(getString(R.string.err_msg_nationalCode));
            focusInput(nationalCodeField);
            return false;
        }

        nationalCodeLayout.setError("");

        return true;

    }

    /**
     * Only checks that a date is present; its format comes from the picker.
     */
    private boolean validateBirthDate() {
        if (birthDateField.getText().toString().trim().isEmpty()) {
            birthDateLayout.setError(getString(R.string.err_msg_birthDate));
            focusInput(birthDateField);
            return false;
        }

        birthDateLayout.setError("");

        return true;
    }

    private boolean validateGender() {
        if (genderField.getText().toString().trim().isEmpty()) {
            genderLayout.setError(getString(R.string.err_msg_gender));
            focusInput(genderField);
            return false;
        }

        genderLayout.setError("");

        return true;
    }

    /**
     * The keyboard is forced visible only if the field actually took focus.
     */
    private void focusInput(View input) {
        if (input.requestFocus())
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            );
    }

    /**
     * Enables the update button after any edit. The EditText passed in is not kept, so every
     * instance behaves the same whichever field it watches.
     */
    private class EnableUpdateWatcher implements TextWatcher {

        public EnableUpdateWatcher(EditText editText) {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only enables the button; disabling happens in sendUpdateRequest while a request is
            // running.
            updateButton.setEnabled(true);
        }
    }
}
