/*
 * Runs MusicRetriever.prepare on the AsyncTask worker thread, then calls the listener on the UI
 * thread, so the retriever's items exist before the listener reads them.
 */
package com.sdk.ralrinor.myservices;

import android.os.AsyncTask;

/**
 * Prepares a MusicRetriever in the background and then tells the listener.
 */
public class PrepareMusicRetrieverTask extends AsyncTask<Void, Void, Void> {
    MusicRetriever mRetriever;
    MusicRetrieverPreparedListener mListener;

    public PrepareMusicRetrieverTask(MusicRetriever retriever,
                                     MusicRetrieverPreparedListener listener) {
        mRetriever = retriever;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        // The item list is rebuilt here, off the main thread.
        mRetriever.prepare();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Called even when the channel list was null and no items were built; the listener must
        // not be null.
        mListener.onMusicRetrieverPrepared();
    }

    public interface MusicRetrieverPreparedListener {
        public void onMusicRetrieverPrepared();
    }
}
