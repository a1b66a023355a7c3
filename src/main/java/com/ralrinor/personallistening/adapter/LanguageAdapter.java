/*
 * Shows a list of Language entries as rows with a name, a flag image and a check mark on the
 * language whose id matches the "languageId" string in the given SharedPreferences. getView builds
 * a new row or reuses a recycled one through a ViewHolder. It loads the flag with Picasso from a
 * file URI, an absolute file path or any other string Picasso accepts. It sets the check mark's
 * visibility on every bind.
 */
package com.ralrinor.personallistening.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrinor.personallistening.App;
import com.ralrinor.personallistening.R;
import com.ralrinor.personallistening.model.Language;
import com.sdk.ralrinor.utils.L;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter {

    App app;
    SharedPreferences prefs;
    private Context context;
    /**
     * The constructor replaces this with the caller's list object, so rows and the count follow
     * that list.
     */
    private ArrayList<Language> LanguageList = new ArrayList<>();

    public LanguageAdapter(Context con, ArrayList<Language> mListItems, SharedPreferences prefs) {
        this.context = con;
        this.LanguageList = mListItems;
        app = App.getAppInstance();
        this.prefs = prefs;
    }

    class ViewHolder {
        TextView tvLanguageName;
        ImageView imgFlag;
        ImageView imgRight;
    }

    public View getView(int row, View view, ViewGroup paramViewGroup) {
        ViewHolder holder;
        if (view == null) {
            // The cast requires the adapter to be built with an Activity as its context; any other
            // Context throws ClassCastException.
            view = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.item_select_lang, paramViewGroup, false);

            holder = new ViewHolder();
            holder.tvLanguageName = (TextView) view.findViewById(R.id.tvLanguageName);
            holder.imgFlag = (ImageView) view.findViewById(R.id.imgFlag);
            holder.imgRight = (ImageView) view.findViewById(R.id.imgRight);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tvLanguageName.setText(LanguageList.get(row).languageName);
        L.e("LanguageList.get(position).flag::" + LanguageList.get(row).flag);

        if (LanguageList.get(row).flag.startsWith("file:///")) {
            Picasso.with(context)
                    .load(Uri.parse(LanguageList.get(row).flag))
                    .into(holder.imgFlag);
        } else if(LanguageList.get(row).flag.startsWith("/data/")) {

            File f = new File(LanguageList.get(row).flag);
            Picasso.with(context)
                    .load(f)
                    .into(holder.imgFlag);
        } else {
            Picasso.with(context).load(LanguageList.get(row).flag)
                    .into(holder.imgFlag);
        }

        // The preference is read on every bind, so after it changes, redrawing the list moves the
        // mark without building a new adapter.
        if (prefs.getString("languageId","").equals(LanguageList.get(row).languageId)) {
            holder.imgRight.setVisibility(View.VISIBLE);
        } else {
            // Setting GONE explicitly matters because a recycled row may still show the mark from
            // the language it held before.
            holder.imgRight.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public int getCount() {
        return LanguageList.size();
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
