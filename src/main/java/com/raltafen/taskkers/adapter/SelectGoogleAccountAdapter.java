package com.raltafen.taskkers.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raltafen.taskkers.R;
import com.raltafen.taskkers.util.CommonFunctions;

import java.util.List;

/**
 * One row per Google account name, in list order, for the account picker of the Gmail login.
 */
public class SelectGoogleAccountAdapter extends ArrayAdapter<String> {

	public SelectGoogleAccountAdapter(Context context, List<String> accountNames) {
		super(context, R.layout.template_text, accountNames);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setTypeface(CommonFunctions.getRegular(getContext()));
		return row;
	}
}
