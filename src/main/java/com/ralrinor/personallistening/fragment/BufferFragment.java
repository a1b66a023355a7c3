/*
 * Lets the user pick a buffer level with three radio buttons and saves the choice in the inherited
 * prefs. On creation the stored "Delay" label re-checks the matching button, and none is checked
 * when nothing is stored yet. Each selection change maps the button's text to a numeric
 * "bufferValue" of 10, 50 or 100 and commits it with the label. Both directions compare against
 * the localized strings R.string.none, low and high, so the button texts must equal those
 * resources.
 */
package com.ralrinor.personallistening.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrinor.personallistening.App;
import com.ralrinor.personallistening.BaseTabActivity;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.fragmenttab.SettingsFragment;

public class BufferFragment extends SettingsFragment {

    private RadioGroup radioGroupRating;
    private RadioButton radio_button_low, radio_button_none, radio_button_high;
    private String rating;
    TextView tvBuffer;
    App app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_buffer_settings,
                container, false);
        app = App.getAppInstance();

        radioGroupRating = (RadioGroup) rootView
                .findViewById(R.id.radio_group_rating);
        radio_button_none = (RadioButton) rootView
                .findViewById(R.id.radio_button_none);
        radio_button_low = (RadioButton) rootView
                .findViewById(R.id.radio_button_low);
        radio_button_high = (RadioButton) rootView
                .findViewById(R.id.radio_button_high);
        tvBuffer = (TextView) rootView.findViewById(R.id.tvBuffer);

        // The listener is attached before the restore below, so the setChecked calls there also
        // fire it and rewrite the stored values.
        radioGroupRating
                .setOnCheckedChangeListener(onRadioButtonCheckedChangeListener);
        BaseTabActivity.ivActionBtnBack.setVisibility(View.VISIBLE);


        if (prefs.contains("Delay")) {
            rating = prefs.getString("Delay", "");
            // A stored label that matches none of the three strings leaves every button unchecked.
            if (rating.equals(getActivity().getResources().getString(
                    R.string.none))) {
                radio_button_none.setChecked(true);
            } else if (rating.equals(getActivity().getResources().getString(
                    R.string.low))) {
                radio_button_low.setChecked(true);
            } else if (rating.equals(getActivity().getResources().getString(
                    R.string.high))) {
                radio_button_high.setChecked(true);
            }
        } else {
            // On first use this check also runs the listener, which stores bufferValue 10 and the
            // none label.
            radio_button_none.setChecked(true);
        }

        return rootView;
    }

    private RadioGroup.OnCheckedChangeListener onRadioButtonCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton checkedRadioButton = (RadioButton) group
                    .findViewById(checkedId);
            // After the group's selection is cleared, checkedId is -1 and no button is found, so
            // nothing is saved.
            if (checkedRadioButton != null) {
                rating = checkedRadioButton.getText().toString();
                // 10 is kept when the text matches no label; picking the button whose text equals
                // R.string.low stores 50 and that text.
                int buffer = 10;

                if (rating
                        .equals(getActivity().getResources().getString(R.string.none))) {
                    buffer = 10;
                } else if (rating.equals(getActivity().getResources().getString(
                        R.string.low))) {
                    buffer = 50;
                } else if (rating.equals(getActivity().getResources().getString(
                        R.string.high))) {
                    buffer = 100;
                }
                SharedPreferences.Editor edt = prefs.edit();
                edt.putInt("bufferValue", buffer);
                edt.putString("Delay", rating);
                // commit writes synchronously, so both keys are stored before the handler returns.
                edt.commit();

            }
        }
    };

}
