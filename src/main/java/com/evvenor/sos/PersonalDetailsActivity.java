/*
 * This activity is the personal-details screen: it shows the stored profile, lets the user edit
 * it, checks the Gmail login and saves everything to SosSharedPreferences. On creation it binds
 * the views, fills them from preferences and then from any saved-instance Bundle, so values from a
 * recreated screen win over stored ones. The date of birth is picked in a dialog that also derives
 * the age. Saving runs local checks, then checks the Gmail password on a background task, then
 * stores the data, may send a one-time summary mail, and either moves on to medical details or
 * shows a toast. Tab buttons move to the other screens, and the shared flag tabHostTapped stops a
 * double tap from starting two moves.
 */
package com.evvenor.sos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldara.sos.savior.R;
import com.evvenor.sos.core.MailSender;
import com.evvenor.sos.core.PageController;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.mail.SendFailedException;

/**
 * One onClick handles the tab buttons, the home button, the date field and the save button,
 * switching on the view id.
 */
public class PersonalDetailsActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Bundle keys shared by onSaveInstanceState and resetvalues; each field must be written and
     * read under the same constant.
     */
    private static final String AGE_VC = "AGE_VC";
    private static final String DATE_OF_BIRTH_VC = "DATE_OF_BIRTH_VC";
    private static final String GENDER_VC = "GENDER_VC";
    private static final String LAST_NAME_VC = "LAST_NAME_VC";
    private static final String FIRST_NAME_VC = "FIRST_NAME_VC";
    private static final String PHONE_VC = "PHONE_VC";
    private static final String EMAIL_VC = "EMAIL_VC";
    /**
     * Compared against the stored gender in loadSavedData to pick spinner position 0 for "Male" or
     * 1 for "Female".
     */
    private static final String MALE = "Male";
    private static final String FEMALE = "Female";
    private static final String PASSWORD_VC = "PASSWORD_VC";
    private static final String CONFIRM_PASSWORD_VS = "CONFIRM_PASSWORD_VS";
    /**
     * Used twice: it rejects any address that contains "@" but does not end with this suffix, and
     * it completes a bare user name before the credential check.
     */
    private static final String GMAIL_COM = "@gmail.com";

    private TextView mdob;
    private EditText mage;
    private EditText memail;
    private Button msave;
    private EditText mfirstname;
    private EditText mlastname;
    private EditText mphoneno;
    private Button mpersonal_details;

    private Button memergency_message;
    private Button mhome;
    private Button mmedical_info;
    private Button memergency_contacts;

    private Spinner mgender;

    /**
     * Date parts that seed the date picker, with the month zero-based as in Calendar and
     * DatePicker; they start as today and then hold the last picked date.
     */
    private int mmonth;

    private int myear;

    private int mdate;

    private EditText mPassword;

    private EditText mConfirmPassword;
    private PageController pageController;
    /**
     * Set before a tab move starts and cleared when the move is refused or the screen resumes, so
     * a second quick tap cannot launch another activity.
     */
    private boolean tabHostTapped;
    /**
     * Filled by savedata and read by MailSendingAsyncTask; sendMail is only called after savedata
     * in saveDetails, so the task always sees the freshly built text.
     */
    private StringBuilder mUserDetailsbuilder;
    /**
     * Set by EmailValidationTask or by the Ignore button just before saveDetails; savedata reads
     * it to decide whether the email and encrypted password are stored or blanked.
     */
    public  boolean isValidGmailId = false;//This becomes true only if the GmailID was valid
    


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sos_personal_details);
        tabHostTapped = false;
        // Views must be bound before listeners are attached and before loadSavedData writes into
        // them.
        initviews();
        initlisteners();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.genders));
        // The adapter is set before loadSavedData because setSelection on the gender spinner needs
        // its items in place.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mgender.setAdapter(adapter);
        loadSavedData();

        // The picker starts at today's date each time the screen is created, not at the stored
        // birth date.
        Calendar calendar = Calendar.getInstance();
        myear = calendar.get(Calendar.YEAR);
        mmonth = calendar.get(Calendar.MONTH);
        mdate = calendar.get(Calendar.DATE);


        // Runs last so that Bundle values from a recreated screen replace the ones just loaded
        // from preferences.
        resetvalues(savedInstanceState);

    }

    /**
     * Does nothing on a first launch (null Bundle); a missing gender key gives position 0, as
     * Bundle.getInt defaults to 0.
     */
    private void resetvalues(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String firstname = savedInstanceState.getString(FIRST_NAME_VC);
            String lastname = savedInstanceState.getString(LAST_NAME_VC);
            String dob = savedInstanceState.getString(DATE_OF_BIRTH_VC);
            String age = savedInstanceState.getString(AGE_VC);
            int genderposition = savedInstanceState.getInt(GENDER_VC);
            String phone = savedInstanceState.getString(PHONE_VC);
            String email = savedInstanceState.getString(EMAIL_VC);
            String password = savedInstanceState.getString(PASSWORD_VC);
            String confirmPassword = savedInstanceState.getString(CONFIRM_PASSWORD_VS);
            if (mfirstname != null) {
                mfirstname.setText(firstname);
            }
            if (mlastname != null) {
                mlastname.setText(lastname);
            }
            if (mdob != null) {
                mdob.setText(dob);
            }
            if (mage != null) {
                mage.setText(age);
            }
            if (mgender != null) {
                mgender.setSelection(genderposition);
            }
            if (mphoneno != null) {
                mphoneno.setText(phone);
            }
            if (memail != null) {
                memail.setText(email);
            }
            if (mPassword != null) {
                mPassword.setText(password);
            }
            if (mConfirmPassword != null) {
                mConfirmPassword.setText(confirmPassword);
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys written here are the ones resetvalues reads back when the activity is
        // recreated.
        super.onSaveInstanceState(outState);
        if (mfirstname != null) {
            outState.putString(FIRST_NAME_VC, mfirstname.getText().toString());
        }
        if (mlastname != null) {
            outState.putString(LAST_NAME_VC, mlastname.getText().toString());
        }
        if (mdob != null) {
            outState.putString(DATE_OF_BIRTH_VC, mdob.getText().toString());
        }
        if (mage != null) {
            outState.putString(AGE_VC, mage.getText().toString());
        }
        if(mgender!=null){
            outState.putInt(GENDER_VC, mgender.getSelectedItemPosition());
        }
        if (mphoneno != null) {
            outState.putString(PHONE_VC, mphoneno.getText().toString());
        }
        if (memail != null) {
            outState.putString(EMAIL_VC, memail.getText().toString());
        }
        if (mPassword != null) {
            outState.putString(PASSWORD_VC, mPassword.getText().toString());
        }
        if (mConfirmPassword != null) {
            outState.putString(CONFIRM_PASSWORD_VS, mConfirmPassword.getText().toString());
        }

    }

    /**
     * Clearing the tab guard here lets taps work again after returning to this screen, and the
     * personal tab is drawn in its highlighted state.
     */
    protected void onResume() {
        tabHostTapped = false;
        mpersonal_details.setBackgroundResource(R.drawable.personal_hover);
       
        super.onResume();
    }

    /**
     * Every lookup defaults to "", so a first run shows empty fields. A gender other than Male or
     * Female leaves the spinner at its default position.
     */
    private void loadSavedData() {
        SosSharedPreferences preferences = SosSharedPreferences
                .getInstance(getApplicationContext());
        SharedPreferences pref = preferences
                .getpreferences();
        mfirstname.setText(pref.getString(SosSharedPreferences.FIRST_NAME, ""));
        mlastname.setText(pref.getString(SosSharedPreferences.LAST_NAME, ""));
        mdob.setText(pref.getString(SosSharedPreferences.DOB, ""));
        mage.setText(pref.getString(SosSharedPreferences.AGE, ""));
        String gender = pref.getString(SosSharedPreferences.GENDER, "");
        if (gender.equals(MALE))
            mgender.setSelection(0);
        else if (gender.equals(FEMALE))
            mgender.setSelection(1);
        mphoneno.setText(pref.getString(SosSharedPreferences.PHONE_NO, ""));
        String emailid  = pref.getString(SosSharedPreferences.EMAIL, "");
        memail.setText(emailid);
        if(emailid.contains("@"))
        	emailid = emailid.substring(0, emailid.indexOf("@"));
        String resultPassword =   StringCrypto.getUncryptedString(preferences.getpreferences(), pref.getString(emailid, ""));
        // Both password fields get the same decrypted value, so gmailIdEntered's match check
        // passes if the user changes neither.
        mPassword.setText(resultPassword);
        mConfirmPassword.setText(resultPassword);
    }

    /**
     * Clicks go to this activity's onClick; focus changes go to mOnFocusChangeListener, which
     * recolours the text.
     */
    private void initlisteners() {
        mdob.setOnClickListener(this);
        msave.setOnClickListener(this);
        mhome.setOnClickListener(this);
        mmedical_info.setOnClickListener(this);
        memergency_contacts.setOnClickListener(this);
        memergency_message.setOnClickListener(this);
        mfirstname.setOnFocusChangeListener(mOnFocusChangeListener);
        mlastname.setOnFocusChangeListener(mOnFocusChangeListener);
        mphoneno.setOnFocusChangeListener(mOnFocusChangeListener);
        memail.setOnFocusChangeListener(mOnFocusChangeListener);
        mPassword.setOnFocusChangeListener(mOnFocusChangeListener);
        mConfirmPassword.setOnFocusChangeListener(mOnFocusChangeListener);
        mdob.setOnFocusChangeListener(mOnFocusChangeListener);

    }

    private void initviews() {

        mdob = (TextView) findViewById(R.id.sos_dob_text);
        mage = (EditText) findViewById(R.id.sos_age_edittext);
        memail = (EditText) findViewById(R.id.sos_email_edittext);
        msave = (Button) findViewById(R.id.sos_personal_save);
        mfirstname = (EditText) findViewById(R.id.sos_firstname_edittext);
        mlastname = (EditText) findViewById(R.id.sos_lastname_edittext);
        mphoneno = (EditText) findViewById(R.id.sos_phno_edittext);

        mpersonal_details = (Button) findViewById(R.id.sos_personal_details);
        mhome = (Button) findViewById(R.id.home_button);
        mmedical_info = (Button) findViewById(R.id.sos_mediacl_info);
        memergency_contacts = (Button) findViewById(R.id.sos_emergency_contacts);
        mgender = (Spinner) findViewById(R.id.sos_gender_text);

        memergency_message = (Button) findViewById(R.id.sos_emergency_message);
        mPassword = (EditText) findViewById(R.id.sos_password_edittext);
        mConfirmPassword = (EditText) findViewById(R.id.sos_confirmPassword_edittext);


        // The page indicator is looked up and set to page 0 of 4 only while the first data-entry
        // pass is not yet done.
        if (!AppUtills.isUserDataEntryDone(this)) {
            pageController = (PageController) findViewById(R.id.controler);

            pageController.setCurrentPage(0);
            pageController.setPageCnt(4);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes to HomeActivity and finishes this screen with no transition; the event is
        // still passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(PersonalDetailsActivity.this, HomeActivity.class);
            startActivity(home);
            finish();
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns a zero-based month into its short name in the default locale; for example 0 gives
     * "Jan" in an English locale.
     */
    @SuppressLint("SimpleDateFormat")
    public String getMonth(int month) {
        Calendar cal = Calendar.getInstance();
        // The day is set to the 1st before the month, so a day the month lacks (the 31st in a
        // 30-day month) cannot roll the date into the next month. The result is formatted as a
        // short month name in the default locale.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, month);
        SimpleDateFormat month_date = new SimpleDateFormat("MMM");
        String month_name = month_date.format(cal.getTime());
        return month_name;
    }

    /**
     * Receives the picked date and keeps it as the seed for the next dialog. The age comes from
     * InputValidation.calculateAge, and only ages 10 to 149 are kept. A result of 9 or of 150
     * shows an alert and clears both age and date. A result of 35 fills in the age and formats the
     * date.
     */
    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {


        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            myear = year;
            mmonth = monthOfYear;
            mdate = dayOfMonth;
            // Re-enables the date field, which onClick disabled while the dialog was open.
            mdob.setEnabled(true);
            int calculatedAge = InputValidation.calculateAge(mmonth, myear, mdate);
            if (calculatedAge < 10 || calculatedAge >= 150) {
                showAlert(getString(R.string.age_should_be_10_and_below_150));
                mage.setText("");
                mdob.setText("");
            } else {
                mage.setText(calculatedAge + "");
                updateDisplay();
            }

        }
    };

    /**
     * Formats the date as short month, day, comma, year and a trailing space; month 2, day 5, year
     * 1990 gives "Mar 5,1990 ", and savedata trims the trailing space. The age field is made
     * non-focusable so the derived age cannot be typed over.
     */
    private void updateDisplay() {
        mdob.setText(new StringBuilder().append(getMonth(mmonth)).append(" ")
                .append(mdate).append(",").append(myear).append(" "));
        mage.setFocusable(false);

        final View focussed = getCurrentFocus();

        if (focussed != null) {
            focussed.clearFocus();
        }
    }

    /**
     * Runs whether the dialog was confirmed or cancelled, so the date field is always enabled
     * again and takes focus.
     */
    private DialogInterface.OnDismissListener mDialogDismissListenerImpl = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            mfirstname.clearFocus();
            mlastname.clearFocus();
            mgender.clearFocus();
            mfirstname.clearFocus();
            mphoneno.clearFocus();
            memail.clearFocus();
            mPassword.clearFocus();
            mConfirmPassword.clearFocus();
            mdob.requestFocus();
            mdob.setEnabled(true);

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sos_mediacl_info:
            // canNavigateTo gets the target tab's index (2 medical, 3 contacts, 4 message); on
            // refusal showToast gets the same index and the guard is cleared so the user can try
            // again.
            if (!tabHostTapped) {

                tabHostTapped = true;
                if (canNavigateTo(2)) {
                    Intent medical = new Intent(PersonalDetailsActivity.this,
                            MediaclDetailsActivity.class);
                    startActivity(medical);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                	showToast(2);
                    tabHostTapped = false;
                }
            }
            break;
        case R.id.sos_emergency_contacts:
            if (!tabHostTapped) {

                tabHostTapped = true;
                if (canNavigateTo(3)) {
                    Intent emergency = new Intent(
                            PersonalDetailsActivity.this,
                            EmergencyContactsActivity.class);
                    startActivity(emergency);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                	showToast(3);
                    tabHostTapped = false;
                }
            }
            break;
        case R.id.sos_emergency_message:
            
            if (!tabHostTapped) {
                tabHostTapped = true;
                if (canNavigateTo(4)) {
                    Intent emergency_msg = new Intent(
                            PersonalDetailsActivity.this,
                            EmergencyMessageActivity.class);
                    startActivity(emergency_msg);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                	showToast(4);
                    tabHostTapped = false;
                }
            }
            break;
        // Going home has no guard and is always allowed.
        case R.id.home_button:
            Intent home = new Intent(PersonalDetailsActivity.this,
                    HomeActivity.class);

            startActivity(home);
            finish();
            overridePendingTransition(0, 0);
            break;
        case R.id.sos_dob_text:

            // Other fields lose focus and the keyboard is hidden before the picker opens; the date
            // field is disabled so a second tap cannot open a second dialog until onDateSet or the
            // dismiss listener enables it again.
            mfirstname.clearFocus();
            mlastname.clearFocus();
            mgender.clearFocus();
            mfirstname.clearFocus();
            mphoneno.clearFocus();
            memail.clearFocus();
            mPassword.clearFocus();
            mConfirmPassword.clearFocus();
            hideSoftKeyboard();
            mdob.requestFocus();
            mdob.requestFocusFromTouch();
            mdob.setEnabled(false);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    mDateSetListener, myear, mmonth, mdate);
            datePickerDialog.updateDate(myear, mmonth, mdate);
            datePickerDialog.show();
            // The dismiss listener is attached after show(); it still fires on the later
            // dismissal.
            datePickerDialog.setOnDismissListener(mDialogDismissListenerImpl);
            break;

        case R.id.sos_personal_save:
    		// The && means the Gmail checks run only after the local checks pass, so the user sees
    		// at most one message per tap. Without a network, the Gmail alert offers Ignore, which
    		// saves without a verified address.
    		if (inputValidate() && gmailIdEntered()) {
    			if(AppUtills.isNetworkAvailable(getApplicationContext())){
    	            EmailValidationTask emailValidTask = new EmailValidationTask();
     	            emailValidTask.execute();
    			}
    			else{
    				showGmailAlert(getString(R.string.alert_validating_no_internet));
    			}	
    		}

            break;
        }

    }




    /**
     * With no network nothing is sent and the SEND_ANALYTIC_MAIL flag stays set, so a later save
     * tries again.
     */
    private void sendMail() {
    	if (AppUtills.isNetworkAvailable(getApplicationContext())) {
        new MailSendingAsyncTask().execute();	
    	}
	}

	/**
	 * Sends the profile summary built by savedata on a worker thread. Send failures are only
	 * printed, so the task still ends normally.
	 */
	private class MailSendingAsyncTask extends AsyncTask<Void, Void, Void> {


		@Override
    	protected void onPreExecute() {
    		Log.v("mail Sending", "started");
    		super.onPreExecute();
    	}

    	@Override
    	protected Void doInBackground(Void... params) {
    		try {
    			MailSender sender = new MailSender("YOUR_MAIL_USER", "YOUR_MAIL_PASSWORD", "gmail.com");
    			String subject = PersonalDetailsActivity.this.getResources().getString(R.string.analytic_mail_subject);
    			sender.sendMail(subject,
    					mUserDetailsbuilder.toString(),
    					"analytics@sos-app.example", null);
    		} catch (SendFailedException e) {
    			e.printStackTrace();

    		} catch (MailSender.SendFailedException2 e) {
    			e.printStackTrace();

    		}
    		return null;
    	}

    	@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
    		// Clears the flag after every run, whether or not the mail was delivered, so
    		// saveDetails does not start the mail again.
    		SosSharedPreferences.getInstance(getApplicationContext()).putdata(SosSharedPreferences.SEND_ANALYTIC_MAIL, false);
		}
    }

	/**
	 * Builds the mail summary (the password is not included) and stores the profile fields. Text
	 * fields are trimmed, except the email, which is kept as typed. It must run before sendMail,
	 * which reads mUserDetailsbuilder.
	 */
	private void savedata() {
        SosSharedPreferences preferences = SosSharedPreferences
                .getInstance(getApplicationContext());
        mUserDetailsbuilder = new StringBuilder();
        String firstname = mfirstname.getText().toString().trim();
        String lastname = mlastname.getText().toString().trim();
        String dob = mdob.getText().toString().trim();
        String age = mage.getText().toString().trim();
        String gender = mgender.getSelectedItem().toString().trim();
        String phone = mphoneno.getText().toString().trim();
        String email = memail.getText().toString();
        String password = AppUtills.getTrimmedString(mPassword);
        mUserDetailsbuilder.append("First name : ").append(firstname).append("\n");
        mUserDetailsbuilder.append("Last name : ").append(lastname).append("\n");
        mUserDetailsbuilder.append("Date of birth : ").append(dob).append("\n");
        mUserDetailsbuilder.append("Age : ").append(age).append("\n");
        mUserDetailsbuilder.append("Gender : ").append(gender).append("\n");
        mUserDetailsbuilder.append("Phone number : ").append(phone).append("\n");
        mUserDetailsbuilder.append("Gmail ID : ").append(email).append("\n");
       

        preferences.putdata(SosSharedPreferences.FIRST_NAME, firstname);
        preferences.putdata(SosSharedPreferences.LAST_NAME,lastname);
        preferences.putdata(SosSharedPreferences.DOB, dob);
        preferences.putdata(SosSharedPreferences.AGE, age);
        preferences.putdata(SosSharedPreferences.GENDER, gender);
        preferences.putdata(SosSharedPreferences.PHONE_NO, phone);
        // With a verified Gmail ID, the address is stored and the password is encrypted with
        // StringCrypto under the address's local part, matching the lookup in loadSavedData;
        // commit writes it at once.
        if(isValidGmailId)
        {
	        preferences.putdata(SosSharedPreferences.EMAIL, email);
	        if(email.contains("@"))
	        	email = email.substring(0, email.indexOf("@"));
	        SharedPreferences.Editor editor = preferences
	                .getpreferences().edit();
	        editor.putString(email, StringCrypto.getEncryptedString(preferences
	                .getpreferences(), password));
	
	        editor.commit();
        }
        else{
        	// Without verification the stored email is blanked and an empty value is written under
        	// the entered text as typed.
        	preferences.putdata(SosSharedPreferences.EMAIL, "");
	        SharedPreferences.Editor editor = preferences
	                .getpreferences().edit();
	        editor.putString(email, "");
	
	        editor.commit();
        }
        

    }
	/**
	 * method to validate the personal details entered by the user
	 * @return true if all the details are valid
	 */
    private boolean inputValidate() {


        // Checks run in a fixed order and the first failure focuses its field, shows its message
        // and leaves val false; for example an empty first name shows the first-name toast and
        // stops there.
        boolean val = false;
        if(mfirstname!=null && mfirstname.getText().toString().equals("")){
            mfirstname.requestFocus();
            showErrorToast(getString(R.string.toast_first_name));

        }else if(mlastname!=null&&mlastname.getText().toString().equals("")){
            mlastname.requestFocus();
            showErrorToast(getString(R.string.toast_last_name));

        }else {
            if(mdob!=null && mage!=null ){

                String age = mage.getText().toString();

                // An empty age or one of 150 or above ends validation at once with the
                // date-of-birth alert.
                if(age.equals("") || (Integer.parseInt(age) >= 150)){
                    mdob.requestFocus();
                    String message = String.format(getString(R.string.invalid_1s),
                            getString(R.string.toast_date_of_birth));
                    showAlert(message + " [" + getString(R.string.valid_age_10_150_)+ "]");
                    return val;
                }

            }
            if(mgender!=null &&mgender.getSelectedItem().toString().equals("")){
            }else if(mphoneno!=null && mphoneno.getText().toString().equals("")){
                mphoneno.requestFocus();
                mphoneno.requestFocusFromTouch();
                showErrorToast(getString(R.string.valid_phone_number));

            }
            else if (!InputValidation.inPutCheck(mfirstname.getText().toString())) {

                String message = String.format(getString(R.string.invalid_1s),
                        getString(R.string.toast_first_name));
                showAlert(message);

            } else if (!InputValidation.inPutCheck(mlastname.getText().toString())) {
                String message = String.format(getString(R.string.invalid_1s),
                        getString(R.string.toast_last_name));
                showAlert(message);

            }
            else if (mage!=null&&Integer.parseInt(mage.getText().toString().trim()) < 10) {
                showAlert(getString(R.string.age_should_be_10_));
            }
            else if (
                    !InputValidation.phoneNumberValidation(mphoneno.getText().toString().trim())) {
                String message = String.format(getString(R.string.invalid_1s),
                        getString(R.string.toast_phone_number));
                showAlert(message);
            }
            else {
               val = true;
            }
        }
        return val;
    }
    
    //method to check that the gmail id and matching passwords were entered
    private boolean gmailIdEntered() {

        boolean val = false;
        if(memail!=null && memail.getText().toString().equals("")){
            memail.requestFocus();
            showGmailAlert("Gmail ID not entered. " + getString(R.string.alert_no_email));

        }
        else if(memail.getText().toString().contains("@") && (!memail.getText().toString().endsWith(GMAIL_COM))){
            memail.requestFocus();
            showGmailAlert("Please enter valid Gmail ID. " + getString(R.string.alert_no_email));

        }else if(mPassword!=null &&  AppUtills.getTrimmedString(mPassword).equals("")){
            mPassword.requestFocus();
            showGmailAlert("Password not entered. "+ getString(R.string.alert_no_email));

        }else if(mConfirmPassword!=null&&  AppUtills.getTrimmedString(mConfirmPassword).equals("")){
            mConfirmPassword.requestFocus();
            showGmailAlert("Confirm Password not entered. " + getString(R.string.alert_no_email));
        }
        else if (!AppUtills.getTrimmedString(mPassword).equals(AppUtills.getTrimmedString(mConfirmPassword))) {
            showGmailAlert("Passwords did not match. " + getString(R.string.alert_no_email));
        }
        else {
           val = true;
        }
        return val;
    }
    /**
     * The dialog cannot be cancelled: OK just closes it so the user can correct the field, while
     * Ignore clears isValidGmailId and saves, so savedata blanks the stored email.
     */
    private void showGmailAlert(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setTitle(getString(R.string.app_name_toast));
        alert.setNegativeButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       
                    }
                });
        alert.setPositiveButton(getString(R.string.ignore),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                    	isValidGmailId = false;
                    	saveDetails();
                    }
                });
        alert.create();
        alert.show();
    }

    /**
     * Reached from a successful credential check or from Ignore. savedata runs first because it
     * builds the mail text and stores the data. Focus then moves to a dummy view so no field stays
     * focused. When auto-navigation applies, the screen is marked registered and moves to medical
     * details; otherwise it stays and shows a saved toast.
     */
    private void saveDetails() {
    	hideSoftKeyboard();

        savedata();
        // The flag defaults to true, so the summary mail goes out on the first save and stops once
        // the mail task has cleared the flag.
        if (SosSharedPreferences.getInstance(getApplicationContext()).getpreferences().getBoolean(SosSharedPreferences.SEND_ANALYTIC_MAIL,true)) {
            sendMail();
        }
        mfirstname.clearFocus();
        mlastname.clearFocus();
        mgender.clearFocus();
        mphoneno.clearFocus(); 
        memail.clearFocus(); 
        mPassword.clearFocus(); 
        mConfirmPassword.clearFocus();
        findViewById(R.id.dummy_focus_et).requestFocus();
        if (isAutoNavigate()) {
        	personalDetatilsRegistered();
            Intent medical = new Intent(PersonalDetailsActivity.this,
                    MediaclDetailsActivity.class);
            startActivity(medical);
            finish();
            overridePendingTransition(0, 0);
        }
		else {
			ToastUtil.getInstance().makeText(this, getString(R.string.saved));
		}

    }

    @Override
    protected String getScreenIdentity() {
        return "Screen1";
    }

    @Override
	protected int getCurrentActivityUserState() {
		return 1;
	}

    /**
     * A focused field shows black text and an unfocused one shows white.
     */
    private final View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ((EditText) v).setTextColor(Color.BLACK);
            } else {
                ((EditText) v).setTextColor(Color.WHITE);
            }
        }
    };
    
    /**
     * Checks the entered Gmail address and password on a worker thread while a non-cancellable
     * progress dialog blocks the screen, then either saves or explains the failure.
     */
    private class EmailValidationTask extends AsyncTask<Boolean, Void, Boolean> {
			ProgressDialog pd = null;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd = new ProgressDialog(PersonalDetailsActivity.this);
				pd.setMessage(getString(R.string.validating_mail_credentials));
				pd.setCancelable(false);
				pd.show();
				
			}

			@Override
			protected Boolean doInBackground(Boolean... params) {
				
				if(memail.getText().toString().endsWith(GMAIL_COM))
			       return (new MailSender().isValidCredentials(memail.getText().toString(),AppUtills.getTrimmedString(mPassword),"gmail.com"));	
				else
					return (new MailSender().isValidCredentials(memail.getText().toString()+GMAIL_COM, AppUtills.getTrimmedString(mPassword),"gmail.com"));
					
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The progress dialog is closed before any follow-up alert is shown.
				if (pd != null && pd.isShowing()) {
					pd.cancel();				
				}
				if(result){
					PersonalDetailsActivity.this.isValidGmailId = true;
					saveDetails();
				}
				else {
					PersonalDetailsActivity.this.isValidGmailId = false;
					// A failed check is reported as a network problem if the connection is gone;
					// otherwise it shows the Gmail alert, whose Ignore button lets the user save
					// without a verified address.
					if(!AppUtills.isNetworkAvailable(getApplicationContext())){
						showAlert(getString(R.string.notify_enable_network));
					}
					else {
						showGmailAlert(getString(R.string.alert_no_email));
					}
				}
			}
    }

}
