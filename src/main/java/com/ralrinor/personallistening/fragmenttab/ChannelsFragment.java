/*
 * Shows the venue's channels in a pull-to-refresh list and opens the player for a tapped channel.
 * The names come from one of two sources, chosen by app.mWhichServer. For PLUTO, libListenWiFi
 * fetches the list and calls back processSuccess or processFail; otherwise GetDataTask reads names
 * from App.mLibWadc off the UI thread and passes them to updateUI. Both paths write into
 * mListItems, which backs the adapter, and restore the scroll position saved when a pull started.
 * isRefreshClicked marks a refresh the user started and is reset once its result or failure
 * reaches the list.
 */
package com.ralrinor.personallistening.fragmenttab;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.eldavan.libwadc.LibWadc;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrinor.personallistening.App;
import com.ralrinor.personallistening.BaseTabActivity;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.SplashActivity;
import com.ralrinor.personallistening.adapter.ChannelAdapter;
import com.ralrinor.personallistening.main.PlayerActivity;
import com.sdk.ralrinor.inerfaces.OnChannelResponse;
import com.sdk.ralrinor.libListenWiFi;
import com.sdk.ralrinor.model.Channel;
import com.sdk.ralrinor.model.OpenIpPort;
import com.sdk.ralrinor.utils.AppConstants;
import com.sdk.ralrinor.utils.L;
import com.sdk.ralrinor.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Acts as the OnChannelResponse listener for libListenWiFi, so the PLUTO callbacks below arrive
 * here and move to the UI thread before they touch the list.
 */
public class ChannelsFragment extends BaseFragment implements OnChannelResponse {

	/**
	 * Set to the fragment on every onResume, so it always refers to the most recently resumed
	 * instance.
	 */
	public static ChannelsFragment cInstance;
	private PullToRefreshListView lstChannel;
	/**
	 * The one list the adapter shows; every update clears and refills it in place rather than
	 * replacing the reference.
	 */
	public ArrayList<String> mListItems = new ArrayList<String>();
	private ChannelAdapter adapter;
	private boolean isRefreshClicked;
	private TextView venueName;
	/**
	 * Holds the delay of the channel whose port matches the saved playing port, parsed in
	 * processSuccess and passed to updateDelay.
	 */
	private int delay;
	/**
	 * listViewIndex and listViewTop hold the first visible row and its pixel offset, captured when
	 * a pull starts and reapplied after each rebuild so the list does not jump to the top.
	 */
	private int listViewIndex;
	private int listViewTop;
	private View rootView;
	/**
	 * Reset to true before each port search in processSuccess; a match sets it false.
	 */
	private boolean portNotFound = true;
	private GetDataTask getdata;

	@Override
	public void onResume() {
		super.onResume();
		L.e("");
		cInstance = this;
		// The adapter is rebuilt only if one already exists, which means onViewCreated has already
		// run and lstChannel is set.
		if (adapter != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adapter = new ChannelAdapter(getActivity(), mListItems);
					lstChannel.setAdapter(adapter);
				}
			});
		}
		// Only the PLUTO path registers the activity with libListenWiFi and marks the channel
		// screen as visible.
		if (app.mWhichServer == AppConstants.PLUTO) {
			L.e("");
			libListenWiFi.getInstance().setContextForChannel(getActivity());
			app.AppIsChannelVisible = true;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		L.e("");
	}
	
	/**
	 * Does the same adapter rebuild as onResume so the rows are redrawn from mListItems when
	 * called from outside the fragment.
	 */
	public void channelHighlight(){
		L.e("");
		if (adapter != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adapter = new ChannelAdapter(getActivity(), mListItems);
					lstChannel.setAdapter(adapter);
				}
			});
		}
	}

	/**
	 * Relies on lstChannel having been assigned in onCreateView. That holds because onCreateView
	 * runs on the UI thread, where runOnUiThread runs its Runnable at once instead of posting it.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		L.e("");
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter = new ChannelAdapter(getActivity(), mListItems);
				lstChannel.setAdapter(adapter);
			}
		});
		if (app.mWhichServer == AppConstants.PLUTO) {
			app.AppIsChannelVisible = true;
			// AppIsLoadFirstTime is cleared before the fetch, so the PLUTO list is requested
			// automatically only once; later loads need a pull.
			if (app.AppIsLoadFirstTime) {
				app.AppIsLoadFirstTime = false;
				libListenWiFi.getInstance().refreshChannelList(this);
			}
		} else {

			// On Honeycomb and later, executeOnExecutor with the thread pool lets this task run
			// alongside other AsyncTasks instead of queuing behind them on the serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getdata = (GetDataTask) new GetDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				getdata = (GetDataTask) new GetDataTask().execute();
			}

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.e("");
		rootView = inflater.inflate(R.layout.fragment_channel, container, false);
		BaseTabActivity.ivActionBtnBack.setVisibility(View.GONE);

		venueName = (TextView) rootView.findViewById(R.id.venueName);
		setVenueName();

		// The dialog is skipped if the preference key exists at all, whatever its value, or if the
		// in-memory flag was set earlier by Continue.
		if (!prefs.contains("isShowBluetoothMessage") && !app.isShowBluetoothMessage) {
			showBluetoothMessage();
		}

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				lstChannel = (PullToRefreshListView) rootView.findViewById(R.id.lstChannel);

				lstChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View itemView, int playingChannel,
											long id) {

						if (Utils.isNetworkAvailable(getActivity())) {
							itemView.setSelected(true);
							// the pull-to-refresh header occupies position 0
							app.AppSelectedPlayingChannel = playingChannel - 1;

							app.AppSelectedChannelName = mListItems.get(app.AppSelectedPlayingChannel);
							// This ends any refresh spinner still shown before the player opens.
							lstChannel.onRefreshComplete();

							Intent intentPlayer = new Intent(getActivity(), PlayerActivity.class);
							intentPlayer.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intentPlayer.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							// The PLUTO player receives only the index, while the other player
							// receives the full list of names.
							if(app.mWhichServer == AppConstants.PLUTO){
								intentPlayer.putExtra("position", app.AppSelectedPlayingChannel);
							}else{
								intentPlayer.putExtra("listData", mListItems);
							}
							
							startActivity(intentPlayer);

						} else {
							Utils.showMessage(getActivity(), app.caption.get("XXGPGOTOSETTINGANDONWIFI").captionValue, app.caption.get("XXGOK").captionValue);
						}

					}
				});

				lstChannel.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						if (Utils.isNetworkAvailable(getActivity())) {

							// The scroll position is saved before any reload so that updateUI,
							// processSuccess or processFail can restore it.
							listViewIndex = lstChannel.getRefreshableView().getFirstVisiblePosition();
							View v = lstChannel.getRefreshableView().getChildAt(0);
							listViewTop = (v == null) ? 0 : v.getTop();

							if(app.mWhichServer == AppConstants.PLUTO){
								isRefreshClicked = true;
								libListenWiFi.getInstance().refreshChannelList(ChannelsFragment.this);
							}else{
								// The library object is replaced and AppIsInit cleared.
								// isRefreshClicked is set before the task starts because
								// doInBackground reads it to decide whether to call initLibrary
								// and wait for a server.
								App.mLibWadc.destroy();
								App.mLibWadc = new LibWadc();
								app.AppIsInit = false;
								isRefreshClicked = true;
								app.isNewList = true;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									getdata = (GetDataTask) new GetDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									getdata = (GetDataTask) new GetDataTask().execute();
								}
							}

						} else {
							// With no network, the list is emptied. The spinner stays until the
							// dialog's button calls onRefreshComplete in showMessage.
							mListItems.clear();
							adapter.notifyDataSetChanged();

							isRefreshClicked = false;
							showMessage(getActivity(), app.caption.get("XXGPGOTOSETTINGANDONWIFI").captionValue,app.caption.get("XXGOK").captionValue);

						}
					}
				});
			}
		});

		return rootView;
	}



	public void showMessage(Context ctx, String msg, String button) {

		new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(button, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The refresh is completed here so that a pull ended by an error dialog stops
				// animating when the user confirms.
				lstChannel.onRefreshComplete();
				dialog.dismiss();

			}
		}).create().show();
	}

	private void showBluetoothMessage() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custome_bluetooth_dailog, null, false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setContentView(layout);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView tvForTitle = (TextView) dialog.findViewById(R.id.tvForTitle);
		TextView tvClose = (TextView) dialog.findViewById(R.id.tvClose);
		TextView tvTurnofbl = (TextView) dialog.findViewById(R.id.tvTurnofbl);

		TextView tvCloseother = (TextView) dialog.findViewById(R.id.tvCloseother);

		Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
		final Button dialogButtonAgain = (Button) dialog.findViewById(R.id.dialogButtonAgain);

		tvForTitle.setText(app.caption.get("XXGFTBAEXP").captionValue);
		tvClose.setText(Html.fromHtml("&#8226; " + app.caption.get("XXGCWIFISP").captionValue));
		tvTurnofbl.setText(Html.fromHtml("&#8226; " + app.caption.get("XXGTURNOFFBT").captionValue));
		tvCloseother.setText(Html.fromHtml("&#8226; " + app.caption.get("XXGCLOSEOTHERAPPS").captionValue));

		dialogButtonCancel.setText(app.caption.get("XXGCONTINUE").captionValue);
		dialogButtonAgain.setText(app.caption.get("XXGDONTSHOWAGAIN").captionValue);
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Continue only sets the in-memory flag, so the dialog can return in a later
				// process. Don't show again writes the preference key that onCreateView checks.
				app.isShowBluetoothMessage = true;
				dialog.dismiss();
			}
		});
		dialogButtonAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor edt = prefs.edit();
				edt.putBoolean("isShowBluetoothMessage", true);
				edt.commit();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Copies the names because mListItems must stay the adapter's list. Nothing changes if
	 * lstChannel is still null, and isRefreshClicked then stays set.
	 */
	public void updateUI(final ArrayList<String> mListItemsTemp) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (lstChannel != null) {
					mListItems.clear();
					// Notifying between the clear and the refill keeps the adapter's count in step
					// with the list at each change.
					adapter.notifyDataSetChanged();

					for (String item : mListItemsTemp) {
						mListItems.add(item);
					}

					adapter.notifyDataSetChanged();
					lstChannel.onRefreshComplete();
					lstChannel.getRefreshableView().setSelectionFromTop(listViewIndex, listViewTop);

					if (isRefreshClicked) {
						if(app.mWhichServer != AppConstants.PLUTO){
							if(app.AppSelectedPlayingChannel >= 0){
								// Channel positions can shift after the list is rebuilt, so the
								// playing channel is looked up by its saved name. indexOf gives -1
								// when the name is gone, and then the channel is left as it is.
								int index = mListItems.indexOf(app.AppSelectedChannelName);
								if (app.AppIsPlaying && index >= 0) {
									App.mLibWadc.setChannel(index);
								}
							}
						}
						isRefreshClicked = false;

					}

				}
			}
		});

	}


	/**
	 * Returns the lowercase hex MD5 of the string's default-charset bytes, two characters per byte
	 * for 32 in all, or an empty string if MD5 is unavailable.
	 */
	public String md5(String s) {
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	@SuppressLint("NewApi")
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		/**
		 * Filled in doInBackground and read in onPostExecute. Because onPreExecute creates it
		 * fresh, a failed run hands an empty list to updateUI.
		 */
		public ArrayList<String> mListItemsTemp;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mListItemsTemp = new ArrayList<String>();
		}

		@Override
		protected String doInBackground(Void... params) {
			L.e("doInBackground");

			try {
				// The automatic load from onViewCreated runs with isRefreshClicked false, so it
				// reads channels from the existing library without initialising it or waiting for
				// a server.
				if (isRefreshClicked) {
					app.initLibrary();

					// wait up to five seconds for the server to be discovered
					int counterPL = 0;
					// The sleep comes before each foundServer check, so the fifth failed check
					// returns after about five seconds. An interrupted sleep throws before
					// counterPL++, so it does not count toward the limit.
					while (true) {
						try {
							L.e("counterPL::" + counterPL);
							Thread.sleep(1000);
							counterPL++;

							if (App.mLibWadc.foundServer()) {
								break;
							} else {
								if (counterPL < SplashActivity.TIME_TO_FOUND) {
									continue;
								} else {
									return null;
								}
							}

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				int totalChannel = App.mLibWadc.getTotalChannelCount();
				L.e("totalChannel::" + totalChannel);
				// A count of zero or less falls through to return null, which onPostExecute treats
				// as a failure. For example, 3 channels give names for indexes 0, 1 and 2, and the
				// method returns "".
				if (totalChannel > 0) {
					mListItemsTemp.clear();

					for (int i = 0; i < totalChannel; i++) {
						mListItemsTemp.add(App.mLibWadc.getChannelName(i));
					}
					return "";
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			L.e("onPostExecute");

			// doInBackground returns only "" or null. "" refreshes the list; null empties it
			// through updateUI and shows the connection message.
			if (result != null) {
				if (result.isEmpty()) {
					updateUI(mListItemsTemp);
				} else {
					updateUI(mListItemsTemp);
					showMessage(getActivity(), app.caption.get("XXGCNOTCPLEASESELECTANOTHERWIFI").captionValue, app.caption.get("XXGOK").captionValue);
				}
			} else {
				updateUI(mListItemsTemp);
				showMessage(getActivity(), app.caption.get("XXGCNOTCPLEASESELECTANOTHERWIFI").captionValue, app.caption.get("XXGOK").captionValue);
			}

			super.onPostExecute(result);
		}

	}




	@Override
	public void processFail(final int errorCode, final String errorMessage) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Failures from the automatic first load are ignored. Only a user refresh empties
				// the list, stops the spinner and resets the flag.
				if(isRefreshClicked){
					mListItems.clear();
					adapter.notifyDataSetChanged();
					lstChannel.onRefreshComplete();
					lstChannel.getRefreshableView().setSelectionFromTop(listViewIndex, listViewTop);
					isRefreshClicked = false;
				}
			}
		});

	}

	@Override
	public void plutoServerFoundSuccess(final OpenIpPort oip) {
	}

	@Override
	public void processSuccess(final ArrayList<Channel> modelList) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mListItems.clear();
				for (int i = 0; i < modelList.size(); i++) {
					mListItems.add(modelList.get(i).getName());
				}
				adapter.notifyDataSetChanged();
				portNotFound = true;

				// Each channel is checked against the saved playing port; if several match, the
				// last one sets the name and delay.
				for (int i = 0; i < modelList.size(); i++) {
					if(app.AppSelectedPlayingPort != null){
						if (app.AppSelectedPlayingPort.equals(modelList.get(i).getPlayingPort())) {
							app.AppSelectedChannelName = modelList.get(i).getName();
							delay = Integer.parseInt(modelList.get(i).getDelay_ms());
							portNotFound = false;
						}
					}

				}

				lstChannel.onRefreshComplete();
				lstChannel.getRefreshableView().setSelectionFromTop(listViewIndex, listViewTop);
				if (isRefreshClicked) {
					isRefreshClicked = false;
				}
				setVenueName();
				try {
					// When no channel uses the saved port, the selection is cleared. Otherwise
					// libListenWiFi gets the matched channel's delay.
					if (portNotFound) {
						L.e("");
						app.AppSelectedChannelName = "";
						app.AppSelectedPlayingPort = null;
					} else {
						libListenWiFi.getInstance().updateDelay(delay);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}


	public void setVenueName() {
		// If the venue name is null the label keeps its current text. If re-encoding fails, name
		// stays "" and the label is cleared.
		if (libListenWiFi.getInstance().getVenueName() != null) {
			String name = "";
			try {
				// re-decode the venue name, delivered as ISO-8859-1, as UTF-8
				name = new String(libListenWiFi.getInstance().getVenueName().getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Html.fromHtml turns HTML entities and tags in the name into plain text before
			// display.
			String decodedName = Html.fromHtml(name).toString();
			venueName.setText(decodedName);
		}

	}

}
