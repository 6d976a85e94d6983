/*
 * Shows the medical information form, a blood group spinner and four text fields, and fills it
 * from the shared preferences store. When the activity is recreated, it then overlays the saved
 * instance state so in-progress edits win over stored values. Save validates, writes all five
 * values to preferences, and then either opens the emergency contacts screen or shows a saved
 * toast, depending on isAutoNavigate. Tab buttons switch to sibling screens, guarded by
 * tabHostTapped so repeated taps start only one activity, and canNavigateTo blocks screens 3 and 4
 * when not yet allowed. Back and home both return to HomeActivity.
 */
package com.evvenor.sos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.beldara.sos.savior.R;
import com.evvenor.sos.core.PageController;

/* Mediacal Information screen, which collects all mediacal related information and
 * Auto navigates to next screen after saving, when auto navigation is enabled
 */
public class MediaclDetailsActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener,View.OnFocusChangeListener {

	private Button mmedical_info,mpersonal_details,memergency_contacts,memergency_message, mhome, msave;
	private Spinner mblood_group;
	private EditText mallergies,mbp_count,mdiabetic_info,mOther_medical;
	/**
	 * Set by the first tab tap that starts navigation so further taps before finish() launch
	 * nothing; reset in onCreate, onResume and whenever navigation is refused.
	 */
	private boolean tabHostTapped;
	/**
	 * Bundle keys written in onSaveInstanceState and read back in resetValues; both methods must
	 * use the same key for each field.
	 */
	private static final String BLOOD_GROUP_VC = "BLOOD_GROUP_VC";
	private static final String ALLERGIES_VC = "ALLERGIES_VC";
	private static final String BP_COUNT_SIS_VC = "BP_COUNT_SIS_VC";
	private static final String DIABETIC_INFO_VC = "DIABETIC_INFO_VC";
	private static final String OTHER_VC ="OTHER_VC";
	/**
	 * Only assigned while user data entry is not done, so it stays null otherwise.
	 */
	private PageController pageController;
	private static final String SCREEN2 = "Screen2";
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sos_medical_information);
		
		tabHostTapped=false;
		initviews();
		initlisteners();
		
		// Items come from the blood_groups array; savedata stores the selected item's text and
		// loadSavedData maps that text back to a position in the same array.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, getResources().getStringArray(R.array.blood_groups));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mblood_group.setAdapter(adapter); 
		// Touch Listener for Spinner
		mblood_group.setOnTouchListener(new View.OnTouchListener() {
			// Returning false lets the spinner still handle the touch itself and open its dropdown
			// after the keyboard is hidden.
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the soft keyboard when touching the control
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (getCurrentFocus()!=null){
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				return false;
			}
		});
		// Order matters: stored preferences are loaded first and then overwritten by any saved
		// instance state, so after a rotation the unsaved edits are shown rather than the last
		// saved values.
		loadSavedData();
		resetValues(savedInstanceState);
    }
    
    private void initlisteners() {
      mmedical_info.setOnClickListener(this);
      mpersonal_details.setOnClickListener(this);
      memergency_contacts.setOnClickListener(this);
      memergency_message.setOnClickListener(this);
      mhome.setOnClickListener(this);
      msave.setOnClickListener(this);
      
      // Set Touch Listener While Typing in Text Box
    	mOther_medical.setOnTouchListener(this);
    	
    	// onFocusChange casts the view to EditText, so only EditText views may be registered here.
    	mallergies.setOnFocusChangeListener(this);
    	mbp_count.setOnFocusChangeListener(this);
    	mdiabetic_info.setOnFocusChangeListener(this);
    	mOther_medical.setOnFocusChangeListener(this);
    }

	private void initviews() {
      mmedical_info   = (Button) findViewById(R.id.sos_mediacl_info);
      mpersonal_details = (Button) findViewById(R.id.sos_personal_details);
      memergency_contacts = (Button) findViewById(R.id.sos_emergency_contacts);
      memergency_message = (Button) findViewById(R.id.sos_emergency_message);
      mhome=(Button) findViewById(R.id.home_button);
      msave = (Button)findViewById(R.id.mediacal_save);
      
      mblood_group =(Spinner) findViewById(R.id.sos_blood_group_text);
      mallergies = (EditText) findViewById(R.id.sos_allergies_edit_text);
      mbp_count = (EditText) findViewById(R.id.sos_bpcount_edit_text);
      mdiabetic_info = (EditText) findViewById(R.id.sos_diabetic_info_edit_text);
      mOther_medical = (EditText) findViewById(R.id.sos_other_medical_details_edit_text);
      // The page indicator is only set up (current page 1, page count 4) during the first
      // data-entry flow.
      if (!AppUtills.isUserDataEntryDone(this)){
	      pageController = (PageController) findViewById(R.id.controler);
	      pageController.setCurrentPage(1);
	      pageController.setPageCnt(4);
      }
    }
    
  // This will be called when the screen is changed from portrait to landscape mode 
  @Override
  protected void onSaveInstanceState(Bundle outState) {
      // The spinner position and the four field texts are stored under the _VC keys so resetValues
      // can restore them on recreation.
      super.onSaveInstanceState(outState);
      
      // Save UI state changes to the savedInstanceState.
  	  
      if (mblood_group != null ) {
      outState.putInt(BLOOD_GROUP_VC, mblood_group.getSelectedItemPosition());
      }
      
      if (mallergies != null ) {
      outState.putString(ALLERGIES_VC, mallergies.getText().toString());
      	}
      
      if (mbp_count != null ) {
      outState.putString(BP_COUNT_SIS_VC, mbp_count.getText().toString());
  	  }
      if (mdiabetic_info != null ) {
      outState.putString(DIABETIC_INFO_VC, mdiabetic_info.getText().toString());
  	  }
      if (mOther_medical != null ) {
      outState.putString(OTHER_VC, mOther_medical.getText().toString());
  	  }
      		      
  }
    
    // Reset Values After onSaveInstanceState is Called
  private void resetValues(Bundle savedInstanceState) {
  if (null != savedInstanceState) {
	  
      String allergies = savedInstanceState.getString(ALLERGIES_VC);
      // getInt yields 0 if the key is absent, and position 0 is what inputValidate treats as no
      // blood group chosen.
      int blood_group_position = savedInstanceState.getInt(BLOOD_GROUP_VC);
      String bpSis = savedInstanceState.getString(BP_COUNT_SIS_VC);
      String diabetic = savedInstanceState.getString(DIABETIC_INFO_VC);
      String others = savedInstanceState.getString(OTHER_VC);
      
      if (mallergies != null ) {
      mallergies.setText(allergies);
      }
     	if (mbp_count != null ) {
      mbp_count.setText(bpSis);
     	}
    	if (mdiabetic_info != null ) {
      mdiabetic_info.setText(diabetic);
     	}
     	if (mOther_medical != null ) {
      mOther_medical.setText(others);
     	}
     	if (mblood_group != null ) {
     	mblood_group.setSelection(blood_group_position);
    	 }
     	
    }
  }

  @Override
  protected void onResume() {
  	  tabHostTapped=false;
  	  // Highlights this screen's own tab each time it comes back to the foreground.
  	  mmedical_info.setBackgroundResource(R.drawable.medical_hover);
  	  super.onResume();
  	}
  
  // load saved Data from Shared preferences
	private void loadSavedData() {
		SosSharedPreferences preferences = SosSharedPreferences.getInstance(getApplicationContext());
		SharedPreferences pref = preferences.getpreferences();
		
		// Blood group is stored as item text. The loop selects the array index whose text matches,
		// e.g. a stored value equal to item 3 sets selection 3. If nothing matches, the spinner
		// keeps its default position.
		if(pref.contains(SosSharedPreferences.BLOOD_GRP)){
			String bloodGroups[] =getResources().getStringArray(R.array.blood_groups);
			mblood_group.setSelected(true);
			for(int i=0; i<bloodGroups.length; i++){
			  if(pref.getString(SosSharedPreferences.BLOOD_GRP, "").equals(bloodGroups[i]))
				  mblood_group.setSelection(i);}
		}
		// Missing keys give empty strings, so on first use the fields start blank.
		mallergies.setText(pref.getString(SosSharedPreferences.ALLERGIES,""));
		mbp_count.setText(pref.getString(SosSharedPreferences.BP,""));
		mdiabetic_info.setText(pref.getString(SosSharedPreferences.DIABETIC,""));
		mOther_medical.setText(pref.getString(SosSharedPreferences.OTHER_MEDICAL_INFO,""));
	}
	
	// OnClick Events of All Buttons
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.sos_personal_details: 
				// Personal details is always reachable; only emergency contacts (3) and emergency
				// message (4) are checked with canNavigateTo.
				if(!tabHostTapped){
					tabHostTapped=true;
					intent = new Intent(this, PersonalDetailsActivity.class);
					startActivity(intent);
		  		 	finish();
		  		 	overridePendingTransition(0, 0);
				}
				break;
			case R.id.sos_emergency_contacts:
				if(!tabHostTapped){
					tabHostTapped=true;
					if(canNavigateTo(3)){
						intent = new Intent(this, EmergencyContactsActivity.class);
						startActivity(intent);
			  		 	finish();
			  		 	overridePendingTransition(0, 0);
					}else{
						// When navigation is refused, a toast explains why and the flag is cleared
						// so the user can tap again.
						showToast(3);
						tabHostTapped=false;
					}
				}
				break;
			case R.id.sos_emergency_message:
				if(!tabHostTapped){
					tabHostTapped=true;
					if(canNavigateTo(4)){
						intent = new Intent(this, EmergencyMessageActivity.class);
			  		 	startActivity(intent);
			  		 	finish();
			  		 	overridePendingTransition(0, 0);
					}else{
						showToast(4);
						tabHostTapped=false;
					}
					
				}
				break;
			case R.id.home_button:
		  		 intent = new Intent(this, HomeActivity.class);
		  		 startActivity(intent);
		  		 finish();
		  		 overridePendingTransition(0, 0);
		  		break;
			case R.id.mediacal_save:
				// After validation passes, focus moves to the save button and the keyboard is
				// hidden before the values are written.
				if (inputValidate()){
				  msave.requestFocus();
				  msave.requestFocusFromTouch();
				  hideSoftKeyboard();
				  savedata();
				  if (isAutoNavigate()){
				  // In auto-navigation mode this step is recorded as completed before moving on to
				  // emergency contacts.
				  medicalDetailsRegistered();
				  intent =  new Intent(this,EmergencyContactsActivity.class);
				  startActivity(intent);
		  		  finish();
		  		  overridePendingTransition(0, 0);
				  }else{
				  ToastUtil.getInstance().makeText(this, getString(R.string.saved));
				  }
				}
				break;
		}

	}

	// savedata into shared preferences
	private void savedata() {
		
		SosSharedPreferences preferences = SosSharedPreferences.getInstance(getApplicationContext());
		// The trimmed text of the selected item is stored, matching the text comparison in
		// loadSavedData.
		preferences.putdata(SosSharedPreferences.BLOOD_GRP,mblood_group.getSelectedItem().toString().trim());
		AppUtills.saveData(preferences, SosSharedPreferences.ALLERGIES, mallergies);
		AppUtills.saveData(preferences, SosSharedPreferences.BP, mbp_count);
		AppUtills.saveData(preferences, SosSharedPreferences.DIABETIC, mdiabetic_info);
		AppUtills.saveData(preferences, SosSharedPreferences.OTHER_MEDICAL_INFO, mOther_medical);
	}
	
	// Input validation of EditText Medical Information
	private boolean inputValidate() {
		// Position 0 of the spinner counts as no selection. BP is optional, but a non-empty
		// trimmed value must pass InputValidation.isvalidBP, otherwise a formatted invalid message
		// naming the BP field is shown. Only the first failing rule is reported, and true is
		// returned only when neither fails.
		boolean validate=false;
		    if ( mallergies != null &&  mdiabetic_info != null && mOther_medical != null ) {
			 if (mblood_group != null && mblood_group.getSelectedItemPosition() == 0) {
			  ToastUtil.getInstance().makeText(this,getString(R.string.please_select_blood_group));
			 }else if(mbp_count != null && !AppUtills.getTrimmedString(mbp_count).equals("") && !InputValidation.isvalidBP(AppUtills.getTrimmedString(mbp_count))){
			  String message= String.format(getString(R.string.invalid_1s),	getString(R.string.bp_count));
			  ToastUtil.getInstance().makeText(this,  message);   
			 } else {
			  validate=true;
			 }
		    }
		    return validate;
		}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens HomeActivity and finishes this screen, then still passes the event on to the
		// superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected String getScreenIdentity() {
		return SCREEN2;
	}

	@Override
	protected int getCurrentActivityUserState() {
		return 2;
	}

	// Touch Listener Overriden Method to Scroll the Edittext
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On down, the parent is told not to intercept, so drags scroll the EditText. On up, the
		// parent gets interception back. The event is forwarded to the view by hand and true is
		// returned, so it is consumed here.
		int action = event.getAction();
	      switch (action) {
	      case MotionEvent.ACTION_DOWN:
	        // Disallow ScrollView to intercept touch events.
	        v.getParent().requestDisallowInterceptTouchEvent(true);
	        break;

	      case MotionEvent.ACTION_UP:
	        // Allow ScrollView to intercept touch events.
	        v.getParent().requestDisallowInterceptTouchEvent(false);
	        break;
	      }

	      // Handle EditText touch events.
	      v.onTouchEvent(event);
	      return true;
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focused fields show black text and unfocused ones white.
		if(hasFocus){
			((EditText)v).setTextColor(Color.BLACK);
		}else{
			((EditText)v).setTextColor(Color.WHITE);
		}
	}
}
