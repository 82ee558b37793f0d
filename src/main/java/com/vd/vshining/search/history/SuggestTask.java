/*
 * An AsyncTask taking String parameters and returning an Object, with an empty Callback interface
 * that HistoryFragment implements.
 */
package com.vd.vshining.search.history;

import android.os.AsyncTask;

public class SuggestTask extends AsyncTask<String, Void, Object> {

    public void runTask() {
        throw null;
    }

    @Override
    protected Object doInBackground(String... params) {
        throw new AbstractMethodError();
    }

    interface Callback {

    }

}
