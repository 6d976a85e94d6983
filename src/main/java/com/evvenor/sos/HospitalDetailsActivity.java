/*
 * Lists hospitals obtained from SOSEventTriggerServiceBinder and, when a row is tapped, offers to
 * call the hospital or open its map link. The list is cast to ArrayList for HospitalListAdapter,
 * and the tapped row is read back from that adapter. When the phone field equals the
 * no_ph_no_found text, only the map action is offered. Back finishes the screen with no transition
 * animation.
 */
package com.evvenor.sos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.beldara.sos.savior.R;
import com.evvenor.sos.core.HospitalInfo;
import com.evvenor.sos.services.SOSEventTriggerServiceBinder;

import java.util.ArrayList;

public class HospitalDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private ListView mHospitalListView;
	private HospitalListAdapter hospitalListAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_details);
		mHospitalListView = (ListView) findViewById(R.id.hospital_list);
		mHospitalListView.setOnItemClickListener(this);
		// The cast requires the returned list to be an ArrayList; a null list shows as empty
		// because getCount returns 0.
		hospitalListAdapter = new HospitalListAdapter(getApplicationContext(), (ArrayList<HospitalInfo>) SOSEventTriggerServiceBinder.getInstance().getHospitalsList());
		mHospitalListView.setAdapter(hospitalListAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final HospitalInfo hospitalInfo = (HospitalInfo) hospitalListAdapter.getItem(position);
		// Rows for failed fetches hold null and open no menu.
		if(hospitalInfo != null){
			String []actions = null;
			if(hospitalInfo.getPhone().equalsIgnoreCase(getString(R.string.no_ph_no_found))){
				actions = new String[] {getString(R.string.locate_in_maps)};
			} else {
				actions = new String[] {getString(R.string.make_call),getString(R.string.locate_in_maps)};
			}
			
			if(actions != null){
				final int actionslength = actions.length;
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.action_item, actions);
				AlertDialog.Builder builder = new AlertDialog.Builder(HospitalDetailsActivity.this);     
				builder.setTitle(R.string.choose_action);
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// With only one action shown, it is always the map action
						which = actionslength == 1 ? 1 : which;
						switch (which) {
						case 0:
						try{
							Intent callintent = new Intent(Intent.ACTION_CALL);

							callintent.setData(Uri.parse("tel:"+ hospitalInfo.getPhone()));
							// If starting the call throws, the exception is printed and the dialog
							// stays open, because dismiss comes after startActivity.
							callintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(callintent);
							dialog.dismiss();
						}catch(Exception e){
							e.printStackTrace();
						}
							break;
						case 1:
						try{
							Intent linkIntent = new Intent(Intent.ACTION_VIEW);
							linkIntent.setData(Uri.parse(hospitalInfo.getMapUrl()));
							startActivity(linkIntent);
							dialog.dismiss();
						}catch(Exception e){
							e.printStackTrace();	
						}
							break;
						}

					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
			
		}

	@Override
	protected String getScreenIdentity() {
		return null;
	}
    /**
     * Back finishes with the animation disabled, then still passes the key to the default handler.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(0, 0);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
