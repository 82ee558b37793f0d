package com.vd.vshining.search;

import android.content.Context;
import android.support.v4.app.Fragment;

public class LazyFragment extends Fragment {

    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    // Calls M() when the fragment becomes visible and N() when it is hidden
    @Override
    public void a(boolean isVisibleToUser) {
        super.a(isVisibleToUser);
        if (isVisibleToUser) {
            M();
        } else {
            N();
        }
    }

}
