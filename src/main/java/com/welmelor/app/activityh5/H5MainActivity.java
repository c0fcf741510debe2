package com.welmelor.app.activityh5;

import android.os.Bundle;

import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.fragment.H5Fragment;

/**
 * The home screen of a community whose home is one H5 page (no tab bar from the server): the
 * H5 index page in an H5Fragment.
 */
public class H5MainActivity extends BaseActivity {

    /** The H5 home page, under Config.H5BASE_URL. */
    private static final String INDEX_URL = "/view/index/index.html";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5_main;
    }

    @Override
    protected void initData() {
        H5Fragment fragment = new H5Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", INDEX_URL);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_h5_main, fragment).commit();
    }
}
