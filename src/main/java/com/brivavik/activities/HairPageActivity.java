/*
 * Shows the hair page: a header with a hair image and the title "Hair" above a list driven by
 * HairPageAdapter. onCreate sets the layout, fills the header, then builds two HairPageModel rows,
 * both named "Jane Doe", and binds them to the list.
 */
package com.brivavik.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.adapter.HairPageAdapter;
import com.brivavik.model.HairPageModel;

import java.util.ArrayList;

public class HairPageActivity extends Activity {
	private ListView activitiesList;
	private ArrayList<HairPageModel> activities;
	private TextView mHeaderText;
	private ImageView mHeaderImage;
	private GridView mGridView;
	private Button mMenuButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hair_page);
		// Must follow setContentView, since setHeader looks up views in the inflated layout.
		setHeader();
		activities = new ArrayList<HairPageModel>();

		// Adds two rows, both with the same name, as the adapter's only data.
		for (int i = 0; i < 2; i++) {

			HairPageModel notify = new HairPageModel();
			notify.setName("Jane Doe");
			activities.add(notify);
		}

		HairPageAdapter notifyAdapter = new HairPageAdapter(this, activities);
		activitiesList = (ListView) findViewById(R.id.hairList);
		activitiesList.setAdapter(notifyAdapter);
	}

	private void setHeader() {
		mMenuButton = (Button) findViewById(R.id.headerMenu);

		mHeaderText = (TextView) findViewById(R.id.headerText);
		mHeaderImage = (ImageView) findViewById(R.id.headerImage);
		mHeaderImage.setBackgroundResource(R.drawable.header_hair);
		mHeaderText.setText("Hair");
	}
}
