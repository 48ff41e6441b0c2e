/*
 * Builds screens that share a title bar. A subclass calls initActionBar first; this loads the
 * frame layout, wires the back button to finish and colours the bar from getStatuBgColor.
 * setAbContentView then inflates the screen's own layout into the content area and injects its
 * @ViewInject fields.
 */
package com.iflytek.ahxf.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.ahxf.R;

/**
 * 带标题栏的基类：initActionBar()设置标题栏框架，setAbContentView()把布局放入其下的内容区
 */
public class CircleBaseActivity extends RootActivity {

    protected LayoutInflater mInflater;
    protected ViewGroup titleTextLayout;
    private View titleBar;
    private ViewGroup contentLayout;

    protected void initActionBar() {
        // RootActivity's setContentView, not a subclass override that may call back here
        super.setContentView(R.layout.activity_circle_base);
        mInflater = LayoutInflater.from(this);
        titleBar = findViewById(R.id.ab_title_bar);
        titleTextLayout = (ViewGroup) findViewById(R.id.ab_title_text);
        contentLayout = (ViewGroup) findViewById(R.id.ab_content);
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleLayoutBackground(getStatuBgColor());
    }

    /**
     * Needs initActionBar to have run first, since that sets mInflater and contentLayout.
     */
    protected void setAbContentView(int layoutResID) {
        mInflater.inflate(layoutResID, contentLayout);
        injectViews();
    }

    /** 标题栏背景色资源 */
    public int getStatuBgColor() {
        // Read once in initActionBar; override it to give the bar another colour resource.
        return android.R.color.black;
    }

    protected void setTitleLayoutBackground(int colorRes) {
        titleBar.setBackgroundResource(colorRes);
    }
}
