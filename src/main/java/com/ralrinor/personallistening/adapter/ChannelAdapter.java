/*
 * Renders a list of channel-name strings, one row per string, and highlights the row whose string
 * equals the app-wide selected channel name held on App. getView builds a new row or reuses a
 * recycled one, then picks the highlight or plain colours. It re-decodes the stored text from
 * Latin-1 bytes to UTF-8 and strips HTML before showing it. getCount sizes the list from the same
 * list the caller passed in, so the adapter shows whatever that list holds.
 */
package com.ralrinor.personallistening.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrinor.personallistening.App;
import com.ralrinor.personallistening.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ChannelAdapter extends BaseAdapter {

    App app;
    private Context context;
    /**
     * The constructor replaces this with the caller's list object itself, so the empty list
     * created here is never read.
     */
    private ArrayList<String> channelList = new ArrayList<>();

    public ChannelAdapter(Context con, ArrayList<String> mListItems) {
        this.context = con;
        this.channelList = mListItems;
        app = App.getAppInstance();
    }

    class ViewHolder {
        TextView tvChannelName;
        LinearLayout llChannelRaw;
    }

    private Context getContext() {
        return this.context;
    }

    public View getView(int row, View view, ViewGroup paramViewGroup) {
        ViewHolder holder;
        if (view == null) {
            // The cast requires the adapter to be built with an Activity as its context; any other
            // Context throws ClassCastException here.
            view = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.row_channel, paramViewGroup, false);

            holder = new ViewHolder();
            holder.tvChannelName = (TextView) view
                    .findViewById(R.id.tvChannelName);
            holder.llChannelRaw = (LinearLayout) view
                    .findViewById(R.id.llChannelRaw);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // indexOf returns the first matching position or -1. With no match no row is highlighted,
        // and with duplicate names only the first copy is.
        int selected = channelList.indexOf(app.AppSelectedChannelName);
        if (selected == row) {
            // Both branches set both colours, so a recycled row never keeps the highlight of the
            // row it showed before.
            holder.llChannelRaw.setBackgroundColor(getContext().getResources()
                    .getColor(R.color.lightcyan));
            holder.tvChannelName.setTextColor(getContext().getResources()
                    .getColor(R.color.white));
        } else {
            holder.llChannelRaw.setBackgroundColor(getContext().getResources()
                    .getColor(R.color.white));
            holder.tvChannelName.setTextColor(getContext().getResources()
                    .getColor(R.color.black));
        }

        String unicodetext = "";
        try {
            // Turns each char back into one Latin-1 byte and decodes those bytes as UTF-8, which
            // restores text that was read with the wrong charset: "Ã©" becomes bytes C3 A9, which
            // decode to "é". Characters above U+00FF become '?' first.
            unicodetext = new String(channelList.get(row).getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Strips markup and decodes entities, so "&amp;" is displayed as "&".
        String result = Html.fromHtml(unicodetext).toString();

        holder.tvChannelName.setText(result);

        return view;
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
