/*
 * Base for a screen that inflates its own layout, keeps the root view and handles its own clicks.
 */
package com.u2.sdk.view;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A screen built from an inflated layout.
 */
public abstract class BaseView implements View.OnClickListener {

    protected LayoutInflater inflater;
    protected View content_view;

    public abstract View getContentView();
}
