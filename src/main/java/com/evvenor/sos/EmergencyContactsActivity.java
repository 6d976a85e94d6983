/*
 * Manages the emergency contacts screen. It holds up to five personal contacts in expandable slots
 * 0 to 4, plus police and fire numbers at positions 5 and 6, all in mcontactsMap keyed by
 * position, and saveContacts writes them to ContactDatabase. At most one entry may be marked as
 * the contact to call. The slot save, the police and fire checkboxes and validateEmergencyFields
 * each enforce that rule through isPrimaryContactSelected, which caches the current primary's
 * name, position and object. Opening a slot rebinds the shared field references to that slot's
 * views, so saves, picker results and state saving act on the slot opened last. Checkbox states
 * and the sound and lock icon toggles live in SosSharedPreferences and are written only by the
 * screen-wide save.
 */
package com.evvenor.sos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldara.sos.savior.R;
import com.evvenor.sos.core.ContactDatabase;
import com.evvenor.sos.core.ContactInfo;
import com.evvenor.sos.core.PageController;
import com.evvenor.sos.services.LockMonitoringServiceBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The activity itself handles button clicks, long presses on slot headers and focus changes of the
 * edit texts. Checkbox, footer toggle and spinner events go to the listener fields declared near
 * the end of the class.
 */
public class EmergencyContactsActivity extends BaseActivity implements OnClickListener, OnLongClickListener,
        OnFocusChangeListener {

	/**
	 * Column names for the ContentValues built by updateContactInDatabase and
	 * saveContactInDataBase. POLICE and FIRE are stored as the names of the two service entries.
	 */
	private static final String PHONE = "phone";
	private static final String EMAIL = "email";
	private static final String NAME = "name";
	private static final String RELATION = "relation";
	private static final String POSITION = "position";
	private static final String PRIMARY_CNT = "primary_cnt";
	/**
	 * Returned by getScreenIdentity to identify this screen to the base class.
	 */
	private static final String SCREEN3 = "Screen3";
	private static final String POLICE = "police";
	private static final String FIRE = "fire";
	/**
	 * Map keys for the police and fire entries, just past the personal slots 0 to 4.
	 * getOnlyContactsSize subtracts them to count personal contacts.
	 */
	private static final int POLICE_POSITION = 5;
	private static final int FIRE_POSITION = 6;
	private Button mpersonal_details;
	private Button mmedical_info;
	private Button memergency_contacts;
	private Button memergency_message;
	private Button mhome;
	/**
	 * Request code that getActivityResult matches for the system contact picker result.
	 */
	private static final int CONTACT_PICKER_RESULT = 1001;
	/**
	 * Field references for the slot being edited. They are null until a slot is first opened in
	 * onClick and are rebound each time another slot opens.
	 */
	private EditText mContactRelation;
	private EditText mContactEmail;
	private EditText mContactPhone;
	private EditText mContactName;
	private ImageView mContactIcon;
	private Spinner mCallYesOrNo;
	private CheckBox mpolice;
	private EditText mpoliceEdt;
	private CheckBox mfire;
	private EditText mfireEdt;
	private ImageView msound;
	private ImageView mSosIcon;
	private Button msave;
	/**
	 * Header text of the slot last expanded or loaded. loadStoredContacts, expandContactGroup, the
	 * slot save and the picker all write the display name through it.
	 */
	private TextView mgroupContactName;
	private ContactDatabase mcontactDatabase;
	private ImageView mgroupContactIcon;
	private RelativeLayout mExpandedLayout;
	private ImageView mExpandedIcon;
	/**
	 * Slot layouts in position order, so index i is the slot for contact position i. Each slot's
	 * header and save button carry i as a string tag.
	 */
	private ArrayList<View> mGroup = new ArrayList<View>();
	private ArrayList<ContactInfo> mOnlyContacts;
	private ArrayList<LinearLayout> linearLayouts = new ArrayList<LinearLayout>();
	/**
	 * Central state mapping position to contact for the personal slots and the police and fire
	 * entries. Edits land here first, and saveContacts copies every entry to the database.
	 */
	private Map<Integer, ContactInfo> mcontactsMap = new HashMap<Integer, ContactInfo>();
	private RelativeLayout contact_layout;
	private PageController pageController;
	/**
	 * Set once a tab button starts navigation, so a second tap before finish() does not launch
	 * another activity. onResume clears it.
	 */
	private boolean tabHostTapped;
	/**
	 * True while the code itself changes a checkbox or spinner. The police and fire listener then
	 * skips the primary contact conflict check and its alert.
	 */
	private boolean isProgrameticCheck = false;
    /**
     * Cache filled by isPrimaryContactSelected. It is only meaningful right after that method
     * returns true, because a false result leaves the old values in place.
     */
    private String mPrimaryContactName;
    private ContactInfo mPrimaryContact;
    private int mPrimaryContactPosition;	
	
	/**
	 * Bundle keys that carry the open slot's field values across recreation.
	 */
	private static final String CONTACT_NAME_VC= "CONTACT_NAME_VC"; 
	private static final String RELATION_VC = "RELATION_VC";
	private static final String CALL_VC = "CALL_VC";
	private static final String CONTACT_PHONE_VC = "CONTACT_PHONE_VC";
	private static final String CONTACT_EMAIL_VC = "CONTACT_EMAIL_VC";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sos_emergency_contacts);
        tabHostTapped = false;
        // initviews must run before initlisteners, because the listeners attach to the views it
        // looks up.
        initviews();
        initlisteners();
		// The database is created before the loaders below, since both read from it.
		mcontactDatabase = new ContactDatabase(this);
		// loadStoredContacts refills the five personal slots of the map and loadSavedData adds the
		// police and fire entries. isPrimaryContactSelected then needs the full map to cache the
		// current primary.
		mcontactsMap.clear();
		loadStoredContacts();
		loadSavedData();
		isPrimaryContactSelected(mcontactsMap);
		// The restore runs last, so saved field text replaces whatever the loaders put in the
		// bound fields.
		resetvalues(savedInstanceState);	
    }
	
	private void initlisteners() {
		mpersonal_details.setOnClickListener(this);
		mmedical_info.setOnClickListener(this);
		memergency_contacts.setOnClickListener(this);
		memergency_message.setOnClickListener(this);
		mhome.setOnClickListener(this);
		msave.setOnClickListener(this);
		mpolice.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mfire.setOnCheckedChangeListener(mOnCheckedChangeListener);
		msound.setOnClickListener(mFooterToggleListener);
		mSosIcon.setOnClickListener(mFooterToggleListener);
		mpoliceEdt.setOnFocusChangeListener(this);
		mfireEdt.setOnFocusChangeListener(this);
	}
	
	private void initviews() {
		// The five slot containers, added to linearLayouts and mGroup in position order.
		LinearLayout first = (LinearLayout) findViewById(R.id.one); 
		LinearLayout two = (LinearLayout) findViewById(R.id.two);
		LinearLayout three = (LinearLayout) findViewById(R.id.three);
		LinearLayout four = (LinearLayout) findViewById(R.id.four);
		LinearLayout five = (LinearLayout) findViewById(R.id.five);
		linearLayouts.add(first);
		linearLayouts.add(two);
		linearLayouts.add(three);
		linearLayouts.add(four);
		linearLayouts.add(five);
		for (int i = 0; i < linearLayouts.size(); i++) {
            // The contact_layout field is overwritten on each pass and ends as the last slot's
            // header.
            contact_layout = (RelativeLayout) linearLayouts.get(i).findViewById(R.id.contact_layout);
            Button save = (Button) linearLayouts.get(i).findViewById(R.id.sos_contact_save);
            contact_layout.setOnClickListener(this);
            contact_layout.setOnLongClickListener(this);
            save.setOnClickListener(this);
            // The index is stored as a string; onClick and onLongClick parse it back with
            // Integer.parseInt.
            contact_layout.setTag("" + i);
            save.setTag("" + i);
            mGroup.add(linearLayouts.get(i));
        }
        mpersonal_details = (Button) findViewById(R.id.sos_personal_details);
        mmedical_info = (Button) findViewById(R.id.sos_mediacl_info);
        memergency_contacts = (Button) findViewById(R.id.sos_emergency_contacts);
        memergency_message = (Button) findViewById(R.id.sos_emergency_message);
        mhome = (Button) findViewById(R.id.home_button);
        msound = (ImageView) findViewById(R.id.sos_sound);
        mSosIcon = (ImageView) findViewById(R.id.sos_lock_icon);
        msave = (Button) findViewById(R.id.emergency_contact_save);
		mpolice = (CheckBox) findViewById(R.id.sos_police);
		mpoliceEdt = (EditText) findViewById(R.id.sos_police_edittext);
		mfire = (CheckBox) findViewById(R.id.sos_fire);
		mfireEdt = (EditText) findViewById(R.id.sos_fire_edittext);
		// The page indicator is set up only while the first-run data entry is not finished. This
		// screen shows as page 2.
		if(!AppUtills.isUserDataEntryDone(this))
		{
			 pageController = (PageController) findViewById(R.id.controler);
		     pageController.setId(2);
		     pageController.setCurrentPage(2);
		     pageController.setPageCnt(4);// total Screens are four
		}		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each field is bound only once a slot has been opened, so the null checks skip fields
		// that are not bound yet.
		if(mContactName != null){
			String contactName = mContactName.getText().toString();
			outState.putString(CONTACT_NAME_VC,contactName);
		}
		if(mContactRelation != null){
			String contactRelation = mContactRelation.getText().toString();
			outState.putString(RELATION_VC,contactRelation);
		}
		if(mCallYesOrNo != null){
			int callPosition = mCallYesOrNo.getSelectedItemPosition();
			boolean isSelected = false;
			// Spinner position 0 is treated as the call option throughout this class, so it is
			// stored as true.
			if(callPosition == 0){
				isSelected = true;
			}
			outState.putBoolean(CALL_VC,isSelected);
		}
		if(mContactPhone != null){
			String phoneNumber = mContactPhone.getText().toString();
			outState.putString(CONTACT_PHONE_VC, phoneNumber);
		}
		if(mContactEmail != null){
			String phoneEmail = mContactEmail.getText().toString();
			outState.putString(CONTACT_EMAIL_VC, phoneEmail);
		}
	} 	
	
	/**
	 * Writes the values saved by onSaveInstanceState back into the bound slot fields. A null
	 * bundle, as on a first launch, leaves everything as loaded.
	 */
	private void resetvalues(Bundle savedInstanceState) { 
		if(savedInstanceState != null){
			String contactName = savedInstanceState.getString(CONTACT_NAME_VC);
			String contactRelation = savedInstanceState.getString(RELATION_VC);
			boolean isSelected = savedInstanceState.getBoolean(CALL_VC);
			String contactPhone = savedInstanceState.getString(CONTACT_PHONE_VC);
			String contactEmail = savedInstanceState.getString(CONTACT_EMAIL_VC);
			
			if(mContactName != null){
				mContactName.setText(contactName);
			}
			if(mContactPhone != null){
				mContactPhone.setText(contactPhone);
			}
			if(mContactEmail != null){
				mContactEmail.setText(contactEmail);
			}
			if(mContactRelation!= null){
				mContactRelation.setText(contactRelation);
			}
			if(mCallYesOrNo != null){
				// The flag marks the selection change as programmatic, matching the other places
				// that set the call choice from stored data.
				isProgrameticCheck=true;
				if(isSelected){
					mCallYesOrNo.setSelection(0);
				}else{
					mCallYesOrNo.setSelection(1);
				}
				isProgrameticCheck=false;
			} 
		}		
	}
	
	@Override
	protected void onResume() {
		// Clears the double-tap guard on return and highlights this screen's tab button.
		tabHostTapped = false;
		memergency_contacts.setBackgroundResource(R.drawable.emergency_contact_hover);
		super.onResume();
	}
	
				 
	private void loadSavedData(){
		// Reads both checkbox states with a default of false. Then it puts the police and fire
		// rows into the map at their stored positions, fills their edit texts, and sets up the
		// footer toggles.
		SosSharedPreferences preferences = SosSharedPreferences.getInstance(getApplicationContext());
		SharedPreferences pref = preferences.getpreferences();
		// restore loaded values to check boxes 
		boolean police_check = pref.getBoolean(SosSharedPreferences.POLICE_PH_NO_CHECK, false);
		// The flag keeps the checkbox listener from running the primary conflict check and alert
		// while the stored state is restored.
		isProgrameticCheck=true;
		mpolice.setChecked(police_check);
		isProgrameticCheck=false;
		boolean fire_check = pref.getBoolean(SosSharedPreferences.FIRE_PH_NO_CHECK, false);
		isProgrameticCheck=true;
		mfire.setChecked(fire_check);
		isProgrameticCheck=false;
		// read police and fire contacts from database and insert into mcontactsMap
		ArrayList<ContactInfo> policeFireContacts = mcontactDatabase.getPoliceFireContacts();
		for(ContactInfo contactInfo:policeFireContacts){
			mcontactsMap.put(contactInfo.getPosition(), contactInfo);
		}
		try{
			if(mcontactsMap.containsKey(POLICE_POSITION)){
				ContactInfo policecontactInfo = mcontactsMap.get(POLICE_POSITION);
				mpoliceEdt.setText(policecontactInfo.getPh_number());
			}
		}catch(Exception e){
			Log.v("police contact ", "police contact not entered");
		}
		try{
			if(mcontactsMap.containsKey(FIRE_POSITION)){
				ContactInfo firecontactInfo = mcontactsMap.get(FIRE_POSITION);
				mfireEdt.setText(firecontactInfo.getPh_number());
			}
		}catch(Exception e){
			Log.v("fire contact ", "fire contact not entered");
		}
		
		// Both toggles default to on when unset. The Boolean tag holds the state that
		// mFooterToggleListener flips and saveCheckedState reads, so it must be set before either
		// runs.
		boolean soundEnabled = preferences.getpreferences().getBoolean(SosSharedPreferences.SOUND_ENABLED, true);
		if(soundEnabled){
			msound.setBackgroundResource(R.drawable.on);
			msound.setTag(true);
		}else{
			msound.setBackgroundResource(R.drawable.off);
			msound.setTag(false);
		}
		boolean iconEnabled = preferences.getpreferences().getBoolean(SosSharedPreferences.ICON_ENABLED, true);
		if(iconEnabled){
			mSosIcon.setBackgroundResource(R.drawable.on);
			mSosIcon.setTag(true);
		}else{
			mSosIcon.setBackgroundResource(R.drawable.off);
			mSosIcon.setTag(false);
		}
	}
	
	/**
	 * Resets every slot to its collapsed, empty look with the header "contact N", where N is
	 * position + 1. It then fills the slot from the i-th personal contact returned by the
	 * database.
	 */
	private void loadStoredContacts() {
		for (int i = 0; i < mGroup.size(); i++) {
			// Only the personal slot is cleared; the police and fire entries stay in the map.
			mcontactsMap.remove(i);
			LinearLayout contact_group_layout = (LinearLayout) mGroup.get(i);
			RelativeLayout contact_layout = (RelativeLayout) contact_group_layout.findViewById(R.id.contact_layout);
			mgroupContactName = (TextView) contact_layout.findViewById(R.id.group_text);
			String contactHeader = String.format(getString(R.string.contact_1d), i + 1);
			mgroupContactName.setText(contactHeader);
			mgroupContactIcon = (ImageView) contact_layout.findViewById(R.id.group_plus_icon);
			mgroupContactIcon.setImageResource(R.drawable.add);
			RelativeLayout contact_feilds_layout = (RelativeLayout) contact_group_layout.findViewById(R.id.contact_relative);
			contact_feilds_layout.setVisibility(View.GONE);
			try {
				// The list is fetched again on each pass. When i is past its end, get throws and
				// the empty catch leaves that slot empty with its default header.
				mOnlyContacts = mcontactDatabase.getOnlyContacts();
				ContactInfo c = mOnlyContacts.get(i);
				Log.v("contact positin", ""+c.getPosition());
				mcontactsMap.put(c.getPosition(), c);
				loadContactsFields(i);
				// The header shows the name only when the i-th contact's stored position equals i.
				// Names longer than 20 characters show their first 20 characters plus "...", so a
				// 25-character name appears as 20 characters and an ellipsis.
				if (c.getPosition() == i) {
					String name = c.getName();
					Log.v("contact name", name);
					if (name.length() > 20) {
						String substring = name.substring(0, 20);
						mgroupContactName.setText(substring + "...");
					} else {
						mgroupContactName.setText(name);
					}
				}
				 
			} catch (Exception e) {}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.contact_layout:
			// The slot index comes from the string tag set in initviews.
			int selectedContactPosition = Integer.parseInt(v.getTag().toString());
			// Only filled slots and the first empty one can open. With contacts at 0 and 1 plus
			// police and fire, the count is 4 - 2 = 2, so slots 0 to 2 open. Tapping slot 3 asks
			// the user to fill contact 3, which is the count + 1.
			if(!isGroupExpandable(selectedContactPosition)){
				String message = String.format(getString(R.string.please_fill_contact_1d), getOnlyContactsSize(mcontactsMap)+1);
				showAlert(message);
				break;
			}
			// selectedGroupPos remembers the opened slot for the save button and for validation.
			selectedGroupPos = selectedContactPosition;
			// Hides the soft keyboard from whichever view has focus before the layout changes.
			InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
			if(getCurrentFocus()!=null){
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			// check if expanded then remove it		
			LinearLayout contact_group_layout = (LinearLayout) mGroup.get(selectedGroupPos);
			expandContactGroup(contact_group_layout);
			final LinearLayout group_layout = (LinearLayout) mGroup.get(selectedGroupPos);
			// Rebinds the shared field references to this slot's views, so later saves, picker
			// results and state saving target this slot.
			mContactName = (EditText) group_layout.findViewById(R.id.sos_contact_name_edit_text);
			mContactPhone = (EditText) group_layout.findViewById(R.id.sos_contact_ph_number_edit_text);
			mContactEmail = (EditText) group_layout.findViewById(R.id.sos_contact_email_id_editText);
			mContactRelation = (EditText) group_layout.findViewById(R.id.sos_contact_relation_editText);
			mCallYesOrNo = (Spinner) group_layout.findViewById(R.id.sos_contact_call);
			mCallYesOrNo.setOnItemSelectedListener(mOnItemSelectedListener);
			// A new adapter is set on each open. Selection 1 (not calling) is the default,
			// replaced below when the slot has a stored contact.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item,getResources().getStringArray(R.array.call_yes_no));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mCallYesOrNo.setAdapter(adapter);
			mCallYesOrNo.setSelection(1);
			mContactIcon = (ImageView) group_layout.findViewById(R.id.sos_contact_add_contact);
			mContactIcon.setOnClickListener(this);
			mContactName.setOnFocusChangeListener(this);
			mContactPhone.setOnFocusChangeListener(this);
			mContactEmail.setOnFocusChangeListener(this);
			mContactRelation.setOnFocusChangeListener(this);
			// check and load already added data to that group
			loadContactsFields(selectedGroupPos);
			break;

		case R.id.sos_contact_add_contact:
			// Opens the system contacts list for picking. The chosen contact comes back through
			// onActivityResult.
			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
			break;

		case R.id.sos_contact_save:
			// check selected call yes has been already selected.
			if(validateContactFields()){
				// When call is chosen, the save is refused if another position already holds the
				// primary. validateContactFields makes the same check first.
				if(mCallYesOrNo.getSelectedItemPosition()==0){
					if(isPrimaryContactSelected(mcontactsMap) && getmPrimaryContactPosition()!= selectedGroupPos){
						String message = String.format(getString(R.string.primary_contact_1s_already_selected),getmPrimaryContactName());
						showAlert(message);
						break;
					}					
				}else{
					// Choosing not to call on the slot that is currently primary clears the call
					// flag on the map entry at the primary's database position.
					if(isPrimaryContactSelected(mcontactsMap) && getmPrimaryContactPosition()== selectedGroupPos){
						removePrimaryContact(mcontactDatabase.getPrimaryContact());
					}
				}
				try {
					String email = mContactEmail.getText().toString().trim();
					String name = mContactName.getText().toString().trim();
					String phone = mContactPhone.getText().toString().trim();
					String relation = mContactRelation.getText().toString().trim();
					if (mcontactsMap != null) {
						Log.v("map size",mcontactsMap.size() + "Contacts" );
						// A new ContactInfo replaces this slot's map entry. saveContacts below
						// then writes every map entry, not just this one.
						saveContactInMap(name, phone, email, relation, mCallYesOrNo.getSelectedItemPosition()==0, selectedGroupPos);
						// The same 20-character truncation as in loadStoredContacts.
						// mgroupContactName points at this slot's header because
						// expandContactGroup set it on open.
						if (name.length() > 20) {
							String substring = name.substring(0, 20);
							mgroupContactName.setText(substring + "...");
						} else {
							mgroupContactName.setText(name);
						}
						saveContacts(mcontactsMap);
					} 
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("-----", "error while adding contact");
				}
				// After a valid save the slot collapses and shows the add icon again.
				LinearLayout layout = (LinearLayout) mGroup.get(selectedGroupPos);
				ImageView groupImage = (ImageView) layout.findViewById(R.id.group_plus_icon);
				groupImage.setImageResource(R.drawable.add);
				layout.findViewById(R.id.contact_relative).setVisibility(View.GONE);
				hideSoftKeyboard();
			}
			Log.v("TAG", "^^^^^^^^^ "+mContactName.getText().toString());
			break;

		case R.id.emergency_contact_save:
			// The screen-wide save for the police and fire entries and the footer toggles. It runs
			// only when validateEmergencyFields passes.
			if(validateEmergencyFields()){
				hideSoftKeyboard();
				// Checkbox and toggle states go to preferences first. The police and fire entries
				// are then rebuilt from the edit texts and checkboxes and saved with the whole
				// map.
				saveCheckedState();
				// An entry is stored even when the number is empty; validation only demands a
				// number for a checked box.
				saveContactInMap(POLICE, AppUtills.getTrimmedString(mpoliceEdt), "", "", mpolice.isChecked(), POLICE_POSITION);
				saveContactInMap(FIRE, AppUtills.getTrimmedString(mfireEdt), "", "", mfire.isChecked(), FIRE_POSITION);
				saveContacts(mcontactsMap);
				// When isAutoNavigate is true, the screen marks contacts as registered and moves
				// on to the message screen; otherwise it stays and shows a toast.
				if(isAutoNavigate()){
					emergencyContactsRegistered();
					Intent medical = new Intent(this, EmergencyMessageActivity.class);
					startActivity(medical);
					finish();
					overridePendingTransition(0, 0);
				}else{
					ToastUtil.getInstance().makeText(this,getString(R.string.saved));
				}
			}
			break;

		case R.id.sos_personal_details:
			// The guard stops a second tap from starting another activity while this one finishes.
			if (!tabHostTapped) {
				tabHostTapped = true;
				Intent personal = new Intent(this, PersonalDetailsActivity.class);
				startActivity(personal);
				finish();
				overridePendingTransition(0, 0);
			}
			break;

		case R.id.sos_mediacl_info:
			if (!tabHostTapped) {
				tabHostTapped = true;
				Intent medical_info = new Intent(this, MediaclDetailsActivity.class);
				startActivity(medical_info);
				finish();
				overridePendingTransition(0, 0);
			}
			break;

		

		case R.id.sos_emergency_message:
			if (!tabHostTapped) {
				tabHostTapped = true;
				// canNavigateTo(4) decides whether the message screen may open. On refusal the
				// guard is reset so the user can tap again.
				if (canNavigateTo(4)) {
					Intent emergency_msg = new Intent(this, EmergencyMessageActivity.class);
					startActivity(emergency_msg);
					finish();
					overridePendingTransition(0, 0);
				} else {
					showToast(4);
					tabHostTapped = false;
				}
			}
			break;

			// Goes home without writing the map or preferences.
			case R.id.home_button:
				Intent home = new Intent(this, HomeActivity.class);
				startActivity(home);
				finish();
				overridePendingTransition(0, 0);
			break;
		}
	}

	/**
	 * Only one slot is open at a time. mExpandedLayout and mExpandedIcon remember the open one, so
	 * opening another collapses it first.
	 */
	private void expandContactGroup(LinearLayout contact_group_layout) {
		// Also points mgroupContactName and mgroupContactIcon at this slot's header, which onClick
		// and loadContactsFields then write through.
		RelativeLayout contact_feilds_layout = (RelativeLayout) contact_group_layout.findViewById(R.id.contact_relative);
		RelativeLayout contact_layout = (RelativeLayout) contact_group_layout.findViewById(R.id.contact_layout);
		mgroupContactName = (TextView) contact_layout.findViewById(R.id.group_text);
		mgroupContactIcon = (ImageView) contact_layout.findViewById(R.id.group_plus_icon);
		// Opening a slot collapses the remembered slot first, then shows this one and marks it
		// with the minus icon.
		if (contact_feilds_layout.getVisibility() != View.VISIBLE) {
			if (mExpandedLayout != null) {
				if (mExpandedIcon != null) {
					mExpandedIcon.setImageResource(R.drawable.add);
					mExpandedLayout.setVisibility(View.GONE);
				}
			}
			contact_feilds_layout.setVisibility(View.VISIBLE);
			mExpandedLayout = contact_feilds_layout;
			mExpandedIcon = mgroupContactIcon;
			mExpandedIcon.setImageResource(R.drawable.minus);
		} else {
			// Closing the open slot. mExpandedIcon is this slot's icon, because the only visible
			// slot is the one last expanded here.
			contact_feilds_layout.setVisibility(View.GONE);
			mExpandedIcon.setImageResource(R.drawable.add);
		}
	}
	
	/**
	 * Writes each non-null entry. It updates when the database returns a row whose position
	 * matches, and otherwise inserts a new row. Entries are written in the map's iteration order.
	 */
	private void saveContacts(Map<Integer, ContactInfo> contactsMap){
		for(Entry<Integer, ContactInfo> contactInfoEntry:contactsMap.entrySet()){
			ContactInfo contactInfo = contactInfoEntry.getValue();
			if(contactInfo != null){
				String name = contactInfo.getName();
				String phone = contactInfo.getPh_number();
				String email = contactInfo.getEmail();
				String relation = contactInfo.getRelation();
				boolean call = contactInfo.isCall();
				int grpPos = contactInfo.getPosition();
				
				if (mcontactDatabase != null) {
					ContactInfo contact = mcontactDatabase.getContact(grpPos);
					if (contact != null) {
						// A matching row was updated, so the insert below is skipped.
						if(contact.getPosition() == grpPos){
							updateContactInDatabase(name, phone, email, relation, call, grpPos);
							continue;
						}else{
							saveContactInDataBase(name, phone, email, relation, call, grpPos);
						}
					}else{
						saveContactInDataBase(name, phone, email, relation, call, grpPos);
					}
				}
			}
		}
	}
	
	/**
	 * Returns true at the first entry with its call flag set and caches that entry's name,
	 * position and object. If several entries are set, which one wins depends on the map's
	 * iteration order. On false the caches keep their older values.
	 */
	private boolean isPrimaryContactSelected(Map<Integer, ContactInfo> contactsMap){
		for(Entry<Integer, ContactInfo> contactInfoEntry:contactsMap.entrySet()){
			ContactInfo contactInfo = contactInfoEntry.getValue();
			if((contactInfo != null) && contactInfo.isCall()){
				setmPrimaryContactName(contactInfo.getName());
				setmPrimaryContactPosition(contactInfo.getPosition());
				setPrimaryContact(contactInfo);
				return true;
			}
		}
		return false;
	}
	
	private void setPrimaryContact(ContactInfo contactInfo) {
		this.mPrimaryContact = contactInfo;
	}

	/**
	 * A slot can open when its position is at most the number of personal contacts, meaning any
	 * filled slot or the next empty one.
	 */
	private boolean isGroupExpandable(int groupPosition){
		return groupPosition <= getOnlyContactsSize(mcontactsMap);
	}
	
	/**
	 * Counts personal contacts as the map size minus whichever of the police and fire keys are
	 * present. This holds only while personal entries use keys 0 to 4.
	 */
	private int getOnlyContactsSize(Map<Integer, ContactInfo> contactsMap){
		int contactsSize = contactsMap.size();
		if(contactsMap.containsKey(POLICE_POSITION)){
			--contactsSize;
		}
		if(contactsMap.containsKey(FIRE_POSITION)){
			--contactsSize;
		}
		return contactsSize;
	}
	
	/**
	 * Runs the checks in order, shows the first failure as an alert, and returns true only when
	 * all pass. primaryContactSelected is computed once up front, so every check sees the same
	 * cached primary.
	 */
	private boolean validateEmergencyFields() {
		boolean result = false;
		boolean primaryContactSelected = isPrimaryContactSelected(mcontactsMap);
		if (mpolice != null && mpolice.isChecked() && AppUtills.getTrimmedString(mpoliceEdt).equals("")) {
			mpoliceEdt.requestFocus();
			String please_enter = getString(R.string.please_enter_1s);
			String name = getString(R.string.police_number);
			String message = String.format(please_enter, name);
			showAlert(message);
		} else if (mpolice != null && !AppUtills.getTrimmedString(mpoliceEdt).equals("") && AppUtills.getTrimmedString(mpoliceEdt).length() < 3) {
			mpoliceEdt.requestFocus();
			String please_enter = getString(R.string.invalid_1s);
			String name = getString(R.string.police_number);
			String message = String.format(please_enter, name);
			showAlert(message);
		}else if(mpolice != null && mpolice.isChecked() 
				&& primaryContactSelected
				&& getmPrimaryContactPosition() != POLICE_POSITION){
			// Checking police is refused while a different position holds the primary. Police
			// being the primary itself passes.
			String message = String.format(getString(R.string.primary_contact_1s_already_selected),getmPrimaryContactName());
			showAlert(message);
		}
		else if (mfire != null && mfire.isChecked() && AppUtills.getTrimmedString(mfireEdt).equals("")) {
			mfireEdt.requestFocus();
			String please_enter = getString(R.string.please_enter_1s);
			String name = getString(R.string.fire_number);
			String message = String.format(please_enter, name);
			showAlert(message);
		} else if (mfire != null && !AppUtills.getTrimmedString(mfireEdt).equals("") && AppUtills.getTrimmedString(mfireEdt).length() < 3) {
			mfireEdt.requestFocus();
			String please_enter = getString(R.string.invalid_1s);
			String name = getString(R.string.fire_number);
			String message = String.format(please_enter, name);
			showAlert(message);
		}else if (mfire != null && mfire.isChecked() 
				&& primaryContactSelected
				&& getmPrimaryContactPosition() != FIRE_POSITION) {
			String message = String.format(getString(R.string.primary_contact_1s_already_selected),getmPrimaryContactName());
			showAlert(message);
		}
		else{
			// After the field checks, at least one personal contact must already be in the
			// database, and police and fire cannot both be checked.
			ArrayList<ContactInfo> onlyContacts = mcontactDatabase.getOnlyContacts();
			if(onlyContacts != null && onlyContacts.size() == 0 ){
				showAlert(getString(R.string.please_add_atleast_one_contact));
			}else if(mpolice.isChecked() && mfire.isChecked()){
				showAlert(getString(R.string.please_select_any_one_contact_to_be_called_in_emergency));
			}
			else{
				result = true;
			}
		}
		return result;
	}

	/**
	 * Overwrites the database row at grpPosition with these values, including the position column.
	 * The delete flow uses this to copy a contact into the position below it. Returns false on any
	 * exception.
	 */
	private boolean updateContactInDatabase(String name, String phone, String email, String relation, boolean iscall, int grpPosition) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(NAME, name);
		contentValues.put(PHONE, phone);
		contentValues.put(EMAIL, email);
		contentValues.put(RELATION, relation);
		contentValues.put(PRIMARY_CNT, iscall);
		contentValues.put(POSITION, grpPosition);
		try {
			return mcontactDatabase.updateContact(contentValues, grpPosition);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {}
		return false;
	}

	/**
	 * Inserts a new row and returns the database's result, or false after printing any exception.
	 */
	private boolean saveContactInDataBase(String name, String phone, String email, String relation, boolean iscall, int grpPos) {
		boolean result = false;
		ContentValues contentValues = new ContentValues();
		contentValues.put(NAME, name);
		contentValues.put(PHONE, phone);
		contentValues.put(EMAIL, email);
		contentValues.put(RELATION, relation);
		contentValues.put(POSITION, grpPos);
		// The call flag is stored as 1 or 0.
		contentValues.put(PRIMARY_CNT, iscall ? 1 : 0);
		try {
			result = mcontactDatabase.putValues(contentValues);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A fresh object replaces whatever was at grpPos, so the previous entry's call flag does not
	 * carry over.
	 */
	private void saveContactInMap(String name, String phone, String email, String relation, boolean isPrimary, int grpPos) {
		ContactInfo contact = new ContactInfo();
		contact.setCall(isPrimary);
		contact.setEmail(email);
		contact.setName(name);
		contact.setPh_number(phone);
		contact.setRelation(relation);
		contact.setPosition(grpPos);
		if (mcontactsMap != null) {
			mcontactsMap.put(grpPos, contact);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens the home screen and finishes this one. Edits not yet saved are not
		// written.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent home = new Intent(this, HomeActivity.class);
			startActivity(home);
			finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker result is handled before the call to super.
		getActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks in order: name present, phone present, no primary conflict, email valid if given,
	 * phone format valid. The first failure is shown as an alert. The conflict check compares with
	 * selectedGroupPos, so re-saving the current primary slot with call chosen passes.
	 */
	private boolean validateContactFields() {
		boolean result = false;
		if (mContactName != null && mContactName.getText().toString().trim().equals("")) {
			mContactName.requestFocus();
			String please_enter = getString(R.string.please_enter_1s);
			String name = getString(R.string.toast_name);
			String message = String.format(please_enter, name);
			showAlert(message);
		} else if (mContactPhone != null && mContactPhone.getText().toString().trim().equals("")) {
			mContactPhone.requestFocus();
			String message = AppUtills.preparePleaseEnterStr(this, R.string.toast_phone_number);
			showAlert(message);
		} else if(mCallYesOrNo.getSelectedItemPosition()==0 && isPrimaryContactSelected(mcontactsMap)&& getmPrimaryContactPosition()!= selectedGroupPos){
			String message = String.format(getString(R.string.primary_contact_1s_already_selected),getmPrimaryContactName());
			showAlert(message);
		}else if(AppUtills.getTrimmedString(mContactEmail).length()>0 && !InputValidation.checkEmail(mContactEmail.getText().toString().trim())){
			mContactEmail.requestFocus();
			String invalid = getString(R.string.invalid_1s);
			String item = getString(R.string.email_id);
			String message = String.format(invalid,item);
			showAlert(message);
		}else if(!InputValidation.phoneNumberValidation(mContactPhone.getText().toString().trim())){
			mContactPhone.requestFocus();
			String invalid = getString(R.string.invalid_1s);
			String item = getString(R.string.phone_number);
			String message = String.format(invalid,item);
			showAlert(message);
		}else {
			result = true;
		}
		return result;
	}

	/**
	 * Fills the header and the bound fields from the database row at selectedPosition, or clears
	 * that slot when no row exists. The field references must be bound to the same slot. Any
	 * exception is caught and printed.
	 */
	private void loadContactsFields(int selectedPosition) {
		try {
			ContactInfo info = null;
			if (mcontactDatabase != null) {
				info = mcontactDatabase.getContact(selectedPosition);
			}
			if (info != null) {
				String name = info.getName();
				if (name.length() > 20) {
					String substring = name.substring(0, 20);
					mgroupContactName.setText(substring + "...");
				} else {
					mgroupContactName.setText(name);
				}
				mContactName.setText(info.getName());
				mContactPhone.setText(info.getPh_number());
				mContactEmail.setText(info.getEmail());
				mContactRelation.setText(info.getRelation());
				// The call choice is restored from the stored flag, with position 0 meaning call.
				isProgrameticCheck=true;
				if(info.isCall()){
					mCallYesOrNo.setSelection(0);
				}else{
					mCallYesOrNo.setSelection(1);
				}
				isProgrameticCheck=false;
			}else{
				removeFieldsData(selectedPosition);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Clears the call flag on every map entry whose position matches the given contact. Only the
	 * in-memory map changes, and the database sees the change at the next saveContacts. A null
	 * argument does nothing.
	 */
	private void removePrimaryContact(ContactInfo primaryContact){
		if(primaryContact != null){
			for(Entry<Integer, ContactInfo> contactInfoEntry:mcontactsMap.entrySet()){
				ContactInfo contactInfo = contactInfoEntry.getValue();
				if(contactInfo.getPosition() == primaryContact.getPosition()){
					contactInfo.setCall(false);
				}
			}
		}
	}

	/**
	 * Handles only an OK result for the picker request. The last path segment of the returned
	 * contact URI is the contact id used by both queries. Email is filled first, then name and
	 * phone. Any exception, including one from a null intent, is logged.
	 */
	private void getActivityResult(int requestCode, int resultCode, Intent data){
		if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case CONTACT_PICKER_RESULT:
                try {
                    Uri result = data.getData();
                    Log.i("Got a contact result: ", result.toString());
                    String id = result.getLastPathSegment();
                    getEmailFromContact(id);
                    getPhoneNumberAndName(id);
                } catch (Exception e) {
                    Log.i("Failed to get email data", "" + e);
                }
                break;
                
            default:
            	break;
            }
        } else {
            Log.w("---", "Warning: activity result not ok");
        }
		
	}
	
	/**
	 * Clears name and phone, then reads all phone rows for the contact id. The name comes from the
	 * first row. Each row adds "label[number]" with all whitespace removed, so "555 0100" labelled
	 * Mobile becomes "Mobile[5550100]".
	 */
	private void getPhoneNumberAndName(String id) {
		mContactPhone.setText("");
		mContactName.setText("");
		Cursor cursor = getContentResolver().query(
				Phone.CONTENT_URI, null,
				Phone.CONTACT_ID + "=?", new String[] { id },
				null);
		int numberindex = cursor.getColumnIndex(Phone.NUMBER);
		int nameindex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
		
		if (cursor.moveToFirst()) {
			List<String> phoneNumbers = new ArrayList<String>();
			String name = cursor.getString(nameindex);
			// An empty display name shows an alert and leaves the name field blank.
			if(name.length()==0){
				String name_not_found = String.format(getString(R.string.no_1s_found_for_this_contact),getString(R.string.name));
				showAlert(name_not_found);
				mContactName.setText("");
			}else{
				mContactName.setText(name);
				if (name.length() > 20) {
					String substring = name.substring(0, 20);
					mgroupContactName.setText(substring + "...");
				} else {
					mgroupContactName.setText(name);
				}
			}
			String number;
			do {
				final int type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
	            final String customLabel = cursor.getString(cursor.getColumnIndex(Phone.LABEL));
	            final CharSequence phoneType = Phone.getTypeLabel(getResources(), type, customLabel);
				number = cursor.getString(numberindex).replaceAll("\\s","");
				phoneNumbers.add(phoneType.toString()+"["+number+"]");
			} while (cursor.moveToNext());
			// Several numbers open a chooser. A single number is copied straight in by taking the
			// text between the brackets.
			if(phoneNumbers.size() > 1){
				showContactMulipleDetails(phoneNumbers, mContactPhone);
			}else if(phoneNumbers.size() == 1){
				String displayNumber = phoneNumbers.get(0);
				int startIndex = displayNumber.indexOf('[')+1;
				int endIndex = displayNumber.indexOf(']');
				mContactPhone.setText(displayNumber.substring(startIndex, endIndex));
			}else{
				if(number.length()==0){
					String no_1s_found_for_this_contact = String.format(getString(R.string.no_1s_found_for_this_contact),getString(R.string.phone_number));
					showAlert(no_1s_found_for_this_contact);
					mContactPhone.setText("");
				}
			}
			
		}else {
			// With no phone rows, name and phone stay cleared.
			Log.i("---------","No results");
		}
		cursor.close();
	}

	/**
	 * Follows the same pattern for email rows, but values are only trimmed rather than stripped of
	 * all whitespace. When there are no email rows, an alert says none was found and the field
	 * stays cleared.
	 */
	private void getEmailFromContact(String id) {
		mContactEmail.setText("");
		Cursor emailcursor = getContentResolver().query(
				CommonDataKinds.Email.CONTENT_URI, null,
				CommonDataKinds.Email.CONTACT_ID + "=?", new String[] { id },
				null);
		int emailIdx = emailcursor.getColumnIndex(CommonDataKinds.Email.DATA);
		if (emailcursor.moveToFirst()) {
			List<String> emails = new ArrayList<String>();
			String email ;
			do {
				email = emailcursor.getString(emailIdx).trim();
				final int type = emailcursor.getInt(emailcursor.getColumnIndex(CommonDataKinds.Email.TYPE));
	            final String customLabel = emailcursor.getString(emailcursor.getColumnIndex(CommonDataKinds.Email.LABEL));
	            final CharSequence emailType = CommonDataKinds.Email.getTypeLabel(getResources(), type, customLabel);
				emails.add(emailType.toString()+"["+email+"]");
			} while (emailcursor.moveToNext());
			if(emails.size() > 1){
				showContactMulipleDetails(emails, mContactEmail);
			}else if(emails.size() == 1){
				String displayEmail = emails.get(0);
				int startIndex = displayEmail.indexOf('[')+1;
				int endIndex = displayEmail.indexOf(']');
				mContactEmail.setText(displayEmail.substring(startIndex, endIndex));
			}else{
				mContactEmail.setText("");
			}
			
			Log.v("Got email: ", email);
		} else {
			Log.w("No results", "");
			String no_1s_found_for_this_contact = String.format(getString(R.string.no_1s_found_for_this_contact),getString(R.string.email_id));
			showAlert(no_1s_found_for_this_contact);
		}
		emailcursor.close();
	}

	/**
	 * Lists the "label[value]" strings. The chosen item's text between its first '[' and first ']'
	 * is written into editText.
	 */
	private void showContactMulipleDetails(final List<String> details, final EditText editText) {
		ArrayAdapter<String> adapter =new ArrayAdapter<String>(getApplicationContext(), R.layout.action_item,details);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.multiple_details_found_);
		builder.setAdapter(adapter,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which >= 0){
					dialog.dismiss();
					String string = details.get(which);
					int startIndex = string.indexOf('[')+1;
					int endIndex = string.indexOf(']');
					editText.setText(string.substring(startIndex, endIndex));
				}
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Together with getCurrentActivityUserState, identifies this screen to the base class with the
	 * key "Screen3" and user state 3.
	 */
	@Override
    protected String getScreenIdentity() {
	    return SCREEN3;
    }
	
	@Override
    protected int getCurrentActivityUserState() {
	    return 3;
    }

	private String getmPrimaryContactName() {
    	return mPrimaryContactName;
    }

	
	private void setmPrimaryContactName(String mPrimaryContactName) {
    	this.mPrimaryContactName = mPrimaryContactName;
    }

	private int getmPrimaryContactPosition() {
    	return mPrimaryContactPosition;
    }

	private void setmPrimaryContactPosition(int mPrimaryContactPosition) {
    	this.mPrimaryContactPosition = mPrimaryContactPosition;
    }
	
	// long click on group
	@Override
    public boolean onLongClick(View v) {
		// Only positions present in the map offer deletion. Returning false reports the long press
		// as not consumed.
		String contactPositionString = (String) v.getTag();
		int position = Integer.parseInt(contactPositionString);
		if(mcontactsMap.containsKey(position)){
			showDeleteAlertDialog(position);
		}
		return false;
    }

	/**
	 * Deleting keeps database positions contiguous from 0, and slot 0 cannot be deleted while it
	 * is the only contact. For contacts at 0, 1 and 2, deleting 1 rewrites row 1 with contact 2
	 * and removes row 2. Deleting 2 removes row 2 directly, because the size 3 equals 2 + 1.
	 */
	private void showDeleteAlertDialog(final int selectedPosition) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name_toast);
		builder.setMessage(R.string.do_you_want_to_delete_);
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try{
					ArrayList<ContactInfo> onlyContacts = mcontactDatabase.getOnlyContacts();
					int noOfContacts = onlyContacts.size();
					if(selectedPosition==0 && noOfContacts == 1){
						showAlert(getString(R.string.toast_unable_to_delete_contact));
					}else{
						removeFieldsData(selectedPosition);
						mcontactsMap.remove(selectedPosition);
						// With contiguous positions the last contact sits at size - 1, so any
						// other choice needs the shift below.
						if(onlyContacts.size()!=selectedPosition+1){
							Iterator<ContactInfo> iterator = mcontactDatabase.getOnlyContacts().iterator();
							int lastcontactPosition = 0;
							// Each visited slot's views are cleared. Rows above the deleted
							// position are copied one position down, and the last position visited
							// is removed afterwards.
							while(iterator.hasNext()){
								ContactInfo contactInfo = iterator.next();
								int contactposition = contactInfo.getPosition();
								removeFieldsData(contactposition);
								if(contactposition>selectedPosition){
									Log.v("selceted pos`",""+contactposition);
									updateContactInDatabase(contactInfo.getName(), contactInfo.getPh_number(), contactInfo.getEmail(), contactInfo.getRelation(), contactInfo.isCall(), contactposition-1);
									removeFieldsData(contactposition);
								}
								lastcontactPosition = contactposition;
							}
							mcontactDatabase.removeContact(lastcontactPosition);
						}else{
							mcontactDatabase.removeContact(selectedPosition);
						}
						// Rebuilds map entries 0 to 4 and the headers from the database after the
						// shift.
						loadStoredContacts();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		// Cancel only closes the dialog.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Resets one slot's views: the header goes back to "contact N" with N = position + 1, the edit
	 * texts are emptied, and the spinner returns to 1 (not calling). The map and database are not
	 * touched.
	 */
	protected void removeFieldsData(int position){
		final LinearLayout group_layout = (LinearLayout) mGroup.get(position);
		TextView contactHeader = (TextView) group_layout.findViewById(R.id.contact_layout).findViewById(R.id.group_text);
		String contactHeaderString = String.format(getString(R.string.contact_1d), position+1);
		contactHeader.setText(contactHeaderString);
		((EditText) group_layout.findViewById(R.id.sos_contact_name_edit_text)).setText("");
		((EditText) group_layout.findViewById(R.id.sos_contact_ph_number_edit_text)).setText("");
		((EditText) group_layout.findViewById(R.id.sos_contact_email_id_editText)).setText("");
		((EditText) group_layout.findViewById(R.id.sos_contact_relation_editText)).setText("");
		Spinner contactCall =  (Spinner) group_layout.findViewById(R.id.sos_contact_call);
		contactCall.setSelection(1);
	}
	
	/**
	 * Persists both checkboxes and the two footer toggles. The lock icon setting is also pushed to
	 * LockMonitoringServiceBinder at once.
	 */
	private void saveCheckedState(){
		SosSharedPreferences preferences = SosSharedPreferences.getInstance(getApplicationContext());
		preferences.putdata(SosSharedPreferences.POLICE_PH_NO_CHECK, mpolice.isChecked());
		preferences.putdata(SosSharedPreferences.FIRE_PH_NO_CHECK, mfire.isChecked());
		// The casts rely on the Boolean tags that loadSavedData sets and mFooterToggleListener
		// flips.
		if((Boolean)msound.getTag()){
			preferences.putdata(SosSharedPreferences.SOUND_ENABLED, true);
		}else{
			preferences.putdata(SosSharedPreferences.SOUND_ENABLED, false);
		}
		if((Boolean)mSosIcon.getTag()){
			preferences.putdata(SosSharedPreferences.ICON_ENABLED, true);
			LockMonitoringServiceBinder.getInstance().setLockScreenIconEnabled(true);
		}else{
			preferences.putdata(SosSharedPreferences.ICON_ENABLED, false);
			LockMonitoringServiceBinder.getInstance().setLockScreenIconEnabled(false);
		}
	}
	
	/**
	 * Position of the slot last opened, used by the slot save and by the primary conflict checks.
	 */
	private int selectedGroupPos;
	/**
	 * Flips the view's Boolean tag and its on or off background. The new state is saved only when
	 * saveCheckedState runs on the screen-wide save.
	 */
	private final OnClickListener mFooterToggleListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isOn = (Boolean) v.getTag();
				// toggle the state
				if (isOn) {
					v.setBackgroundResource(R.drawable.off);
					v.setTag(false);
				} else {
					v.setBackgroundResource(R.drawable.on);
					v.setTag(true);
				}
			}
		};
		
		/**
		 * If the user checks police or fire while another position holds the primary, the check is
		 * reverted with an alert. Unchecking the entry that is the cached primary clears its call
		 * flag in the map.
		 */
		private final OnCheckedChangeListener mOnCheckedChangeListener = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				switch (buttonView.getId()) {

				case R.id.sos_contact_call:
					buttonView.setButtonDrawable(isChecked ? R.drawable.checkbox_hover : R.drawable.checkbox);
					break;
					
				case R.id.sos_police:
					if(isChecked){
						mpolice.setButtonDrawable(R.drawable.checkbox_hover);
						if(!isProgrameticCheck 
								&& isPrimaryContactSelected(mcontactsMap)
								&& getmPrimaryContactPosition()!= POLICE_POSITION){
							String message = String.format(getString(R.string.primary_contact_1s_already_selected),getmPrimaryContactName());
							// The revert calls this listener again with false. Since the cached
							// primary is at another position, that pass only resets the drawable.
							mpolice.setChecked(false);
							mpolice.setButtonDrawable(R.drawable.checkbox);
							showAlert(message);
						}
					}else{
						mpolice.setButtonDrawable(R.drawable.checkbox);
						// mPrimaryContact is whatever the last isPrimaryContactSelected call
						// cached.
						if(mPrimaryContact != null && mPrimaryContact.getPosition() == POLICE_POSITION){
							removePrimaryContact(mPrimaryContact);
						}
					}
					
					break;
					
				case R.id.sos_fire:
					if(isChecked){
						mfire.setButtonDrawable(R.drawable.checkbox_hover);
						if(!isProgrameticCheck 
								&& isPrimaryContactSelected(mcontactsMap)
								&& getmPrimaryContactPosition()!= FIRE_POSITION){
							String message = String.format(getString(R.string.primary_contact_1s_already_selected),getmPrimaryContactName());
							mfire.setChecked(false);
							mfire.setButtonDrawable(R.drawable.checkbox);
							showAlert(message);
						}
					}else{
						mfire.setButtonDrawable(R.drawable.checkbox);
						if(mPrimaryContact != null && mPrimaryContact.getPosition() == FIRE_POSITION){
							removePrimaryContact(mPrimaryContact);
						}
					}
					break;

				default:
					break;
				}
			}
		};
		
		/**
		 * Does nothing. The call choice is read from the spinner's selected position at save time.
		 */
		private final OnItemSelectedListener mOnItemSelectedListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		/**
		 * Focused fields show black text and others white. The cast holds because this listener is
		 * only registered on edit texts.
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				((EditText) v).setTextColor(Color.BLACK);
			} else {
				((EditText) v).setTextColor(Color.WHITE);
			}
		}
		
}
