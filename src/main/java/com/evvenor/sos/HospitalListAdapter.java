/*
 * Renders a hospital list as numbered rows for a ListView, reusing row views through a ViewHolder
 * stored in each view's tag. A null list counts as empty. A null entry renders as a numbered
 * fetching_failed row with its phone and link hidden.
 */
package com.evvenor.sos;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldara.sos.savior.R;
import com.evvenor.sos.core.HospitalInfo;

import java.util.ArrayList;

public class HospitalListAdapter extends BaseAdapter {
	Context context;
	/**
	 * May be null; getCount treats null as zero rows.
	 */
	ArrayList<HospitalInfo> hospitalsList;

	public HospitalListAdapter(Context aContext, ArrayList<HospitalInfo> aHospitalsList) {
		context = aContext;
		hospitalsList = aHospitalsList;
	}

	@Override
	public int getCount() {
		return hospitalsList == null ? 0 : hospitalsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for entries that failed to fetch, and HospitalDetailsActivity checks for
		// this.
		return hospitalsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row inflates its layout and looks up its four TextViews; recycled rows
		// reuse the holder from their tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.hospital_details_item,
					null);
			holder.hospital_no = (TextView) convertView
					.findViewById(R.id.hospital_no);
			holder.hospital_name = (TextView) convertView
					.findViewById(R.id.hospital_name);
			holder.hospital_number = (TextView) convertView
					.findViewById(R.id.hospital_ph_number);
			holder.hospital_link =  (TextView) convertView
					.findViewById(R.id.hospital_link);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		final HospitalInfo hospitalInfo = hospitalsList.get(position);
		if(hospitalInfo != null){
			// Numbers are 1-based, so position 0 shows as "1. ".
			holder.hospital_no.setText((position+1)+". ");
			holder.hospital_name.setText(hospitalInfo.getHospitalName());
			holder.hospital_number.setText(hospitalInfo.getPhone());
			holder.hospital_link.setText(hospitalInfo.getMapUrl());
			// Visibility is restored explicitly because a recycled row may have been hidden by the
			// null branch.
			holder.hospital_number.setVisibility(View.VISIBLE);
			holder.hospital_link.setVisibility(View.VISIBLE);
		} else {
			holder.hospital_no.setText((position+1)+". ");
			holder.hospital_name.setText(context.getString(R.string.fetching_failed));
			holder.hospital_number.setVisibility(View.GONE);
			holder.hospital_link.setVisibility(View.GONE);
			Log.v("Hospital details list adapter",""+hospitalInfo);
		}
		return convertView;
	}
	class ViewHolder {
		TextView hospital_no;
		TextView hospital_name;
		TextView hospital_number;
		TextView hospital_link;
	}
}
