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

    // Calls onPause() when the fragment is hidden and onResume() when it is shown again
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

}
