/*
 * Lets the user write, keep and save an emergency message in the profile flow, with tab buttons
 * that switch to the sibling profile screens or go home. On creation the views are looked up,
 * listeners are attached, the stored message (or a default string resource when none is stored) is
 * put in the field, and then any text kept from a previous instance replaces it. Saving accepts
 * only non-blank trimmed text and writes it through SosSharedPreferences. During first-time setup,
 * saving also registers the message and moves on to HomeActivity. When setup is already complete,
 * saving only shows a confirmation toast. The shared tabHostTapped flag stops repeated tab taps
 * from starting more than one screen.
 */
package com.evvenor.sos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldara.sos.savior.R;
import com.evvenor.sos.core.PageController;

public class EmergencyMessageActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener, View.OnFocusChangeListener {
    private Button mpersonal_details;
    private Button mmedical_info;
    private Button memergency_contacts;
    private Button mhome;
    private Button memergency_message_save;
    private Button memergency_message;
    private EditText mmessage;
    /**
     * Bundle key under which unsaved field text survives recreation of the activity.
     */
    private static final String MESSAGE_VC = "MESSAGE_VC";
    private static final String SCREEN4 = "Screen4";
    /**
     * Only assigned while first-time data entry is unfinished; otherwise it stays null.
     */
    private PageController pageController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sos_emergency_message);
        // Cleared here and in onResume so tab taps are accepted again whenever the screen is
        // shown.
        tabHostTapped = false;
        initviews();
        initlisteners();
        // Must run before resetValues so that text restored from a saved instance overrides the
        // stored message rather than the reverse.
        loadSavedData();
        resetValues(savedInstanceState);
    }

    private void initlisteners() {
        mpersonal_details.setOnClickListener(this);
        mmedical_info.setOnClickListener(this);
        memergency_contacts.setOnClickListener(this);
        mhome.setOnClickListener(this);
        memergency_message_save.setOnClickListener(this);
        memergency_message.setOnClickListener(this);
        mmessage.setOnTouchListener(this);
        mmessage.setOnFocusChangeListener(this);
    }

    private void initviews() {
        mpersonal_details = (Button) findViewById(R.id.sos_personal_details);
        mmedical_info = (Button) findViewById(R.id.sos_mediacl_info);
        memergency_contacts = (Button) findViewById(R.id.sos_emergency_contacts);
        mhome = (Button) findViewById(R.id.home_button);
        memergency_message_save = (Button) findViewById(R.id.emergency_message_save);
        mmessage = (EditText) findViewById(R.id.sos_emergency_message_edittext);
        memergency_message = (Button) findViewById(R.id.sos_emergency_message);
        // The page indicator is configured only during first-time setup, marking page 3 with a
        // page count of 4.
        if (!AppUtills.isUserDataEntryDone(this)) {
            pageController = (PageController) findViewById(R.id.controler);
            pageController
                    .setCurrentPage(3);
            pageController.setPageCnt(4);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.mmessage != null) {
            outState.putString(MESSAGE_VC, mmessage.getText().toString());
        }
    }

    private void resetValues(Bundle savedInstanceState) {
        // On a fresh start the bundle is null and the text loaded from preferences stays.
        if (null != savedInstanceState) {
            String message = savedInstanceState.getString(MESSAGE_VC);
            if (this.mmessage != null) {
                mmessage.setText(message);
            }
        }
    }

    /**
     * Set by the first tab tap so further taps before this activity finishes cannot start a second
     * screen.
     */
    private boolean tabHostTapped;

    @Override
    protected void onResume() {
        super.onResume();
        tabHostTapped = false;
        // Keeps this screen's own tab drawn in its highlighted state.
        memergency_message.setBackgroundResource(R.drawable.emergency_message_hover);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always leads to HomeActivity and closes this screen, with no transition animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(this, HomeActivity.class);
            startActivity(home);
            finish();
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sos_personal_details:
            if (!tabHostTapped) {
                tabHostTapped = true;
                Intent i = new Intent(this, PersonalDetailsActivity.class);
                startActivity(i);
                finish();
                overridePendingTransition(0, 0);
            }
            break;
        case R.id.sos_mediacl_info:
            if (!tabHostTapped) {
                tabHostTapped = true;
                Intent i = new Intent(this, MediaclDetailsActivity.class);
                startActivity(i);
                finish();
                overridePendingTransition(0, 0);
            }
            break;
        case R.id.sos_emergency_contacts:
            if (!tabHostTapped) {
                tabHostTapped = true;
                Intent i = new Intent(this, EmergencyContactsActivity.class);
                startActivity(i);
                finish();
                overridePendingTransition(0, 0);
            }
            break;
        // Home is not guarded by tabHostTapped, so each tap starts HomeActivity.
        case R.id.home_button:
            Intent k = new Intent(this, HomeActivity.class);
            startActivity(k);
            finish();
            overridePendingTransition(0, 0);
            break;
        case R.id.emergency_message_save:
            // Read before savedata, so the branch below depends on the setup state at the moment
            // the button was pressed.
            boolean alreadyDone = AppUtills.isUserDataEntryDone(this);
            // A blank or whitespace-only message is rejected: a prompt is shown, the field gets
            // focus and nothing is written.
            if (AppUtills.getTrimmedString(mmessage).equals("")) {
                String str = AppUtills.preparePleaseEnterStr(this,
                        R.string.emergency_message);
                ToastUtil.getInstance().makeText(this, str);
                mmessage.requestFocus();
            } else {
                hideSoftKeyboard();
                savedata();
                if (alreadyDone) {
                    ToastUtil.getInstance().makeText(this, getString(R.string.saved));
                } else {
                    // First-time path: the message is registered and the flow continues to
                    // HomeActivity instead of staying here.
                    emergencyMessageRegistered();
                    Intent home = new Intent(this, HomeActivity.class);
                    startActivity(home);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
            break;
        // The tab for this screen itself does nothing.
        case R.id.sos_emergency_message:
            break;
        }
    }

    /**
     * Stores the trimmed text, the same value the blank check above tests.
     */
    private void savedata() {
        SosSharedPreferences sharedPreferences = SosSharedPreferences
                .getInstance(getApplicationContext());
        sharedPreferences.putdata(SosSharedPreferences.EMERGENCY_MSG,
                AppUtills.getTrimmedString(mmessage));
    }

    private void loadSavedData() {
        SosSharedPreferences sharedPreferences = SosSharedPreferences
                .getInstance(getApplicationContext());
        SharedPreferences pref = sharedPreferences.getpreferences();
        // The default message resource is shown only when no message was ever stored. A saved
        // message always wins, even if it differs from the default.
        if (pref.contains(SosSharedPreferences.EMERGENCY_MSG)) {
            mmessage.setText(pref.getString(SosSharedPreferences.EMERGENCY_MSG, ""));
        } else {
            mmessage.setText(getApplicationContext().getString(R.string.message_text));
        }
    }

    @Override
    protected String getScreenIdentity() {
        return SCREEN4;
    }

    @Override
    protected int getCurrentActivityUserState() {
        return 4;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Keep the scrolling parent from stealing touches while the message field is touched
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // On press, the parent may not intercept, so the field can scroll its own text.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            break;

        case MotionEvent.ACTION_UP:
            // On release, interception is allowed again so the parent can scroll on later
            // gestures.
            v.getParent().requestDisallowInterceptTouchEvent(false);
            break;
        }

        // The event is handed to the view by hand because returning true consumes it. Without this
        // call the field would get no cursor or text-scroll handling.
        v.onTouchEvent(event);
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focused text is drawn black and unfocused text white.
        if (hasFocus) {
            ((EditText) v).setTextColor(Color.BLACK);
        } else {
            ((EditText) v).setTextColor(Color.WHITE);
        }
    }

}
