package com.ralrinor.personallistening.share;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.widget.PickerFragment;
import com.facebook.widget.PlacePickerFragment;
import com.ralrinor.personallistening.App;
import com.ralrinor.personallistening.R;

/**
 * Shows the Facebook place picker around the location given in the intent. A picked place is
 * stored with App.setSelectedPlace and the activity finishes with RESULT_OK.
 */
public class PickPlaceActivity extends FragmentActivity {

	private PlacePickerFragment placePickerFragment;

	public static void populateParameters(Intent intent, Location location, String searchText) {
		intent.putExtra(PlacePickerFragment.LOCATION_BUNDLE_KEY, location);
		intent.putExtra(PlacePickerFragment.SEARCH_TEXT_BUNDLE_KEY, searchText);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_place);
		if (savedInstanceState == null) {
			placePickerFragment = new PlacePickerFragment(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.place_picker_fragment, placePickerFragment).commit();
		} else {
			placePickerFragment = (PlacePickerFragment) getSupportFragmentManager().findFragmentById(R.id.place_picker_fragment);
		}

		placePickerFragment.setOnSelectionChangedListener(new PickerFragment.OnSelectionChangedListener() {

			@Override
			public void onSelectionChanged(PickerFragment<?> fragment) {
				// Single selection: a tapped row is the pick.
				if (placePickerFragment.getSelection() != null) {
					finishActivity();
				}
			}
		});
		placePickerFragment.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {

			@Override
			public void onDoneButtonClicked(PickerFragment<?> fragment) {
				finishActivity();
			}
		});
		placePickerFragment.setOnErrorListener(new PickerFragment.OnErrorListener() {

			@Override
			public void onError(PickerFragment<?> fragment, FacebookException error) {
				Toast.makeText(PickPlaceActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loads places for the location with the active session; it throws when neither a
		// location nor a search text was given.
		try {
			placePickerFragment.loadData(false);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void finishActivity() {
		App.getAppInstance().setSelectedPlace(placePickerFragment.getSelection());
		setResult(Activity.RESULT_OK);
		finish();
	}
}
