package com.dorrezo.writer.ui.statistics;

import android.os.Bundle;

import api.book.ServerUrls;

import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.BaseStoreFragment;

/**
 * Statistics tab of the main screen: the income page of the web store, shown full screen (the
 * main screen hides its top bar on this tab).
 */
public class StaticFragment extends BaseStoreFragment {

    public StaticFragment() {
        // The same arguments BaseStoreFragment.newInstance sets: layout and page URL.
        Bundle args = new Bundle();
        args.putInt("store_id", R.layout.fragment_base_store);
        args.putString("web_url", ServerUrls.incomingUrl);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "/static";
    }
}
