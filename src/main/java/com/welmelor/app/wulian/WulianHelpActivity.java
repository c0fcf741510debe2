/*
 * Shows the usage-instructions screen: it only sets the title bar to the help string over its
 * layout and loads no data.
 */
package com.welmelor.app.wulian;

import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.ui.TitleBar;

/**
 * 描述: 使用说明.
 */
public class WulianHelpActivity extends BaseActivity {

    @Override
    protected void initView() {
        // 初始化头部视图
        initTitle();
    }

    private void initTitle() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.help);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wulian_help;
    }

}
