/*
 * Sets up every screen that extends it: onCreate hides the title bar, inflates the layout id the
 * subclass returns from getLayoutId, registers the activity with AppManager and looks up views
 * that many layouts share. A button with id btn_goback, when the layout has one, closes the
 * screen. The root of the inflated layout is kept in contentView, which is set to fit system
 * windows and is used by toggleSoftInput.
 */
package com.zenmetro.kameng;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Null when the subclass layout has no view with id noData.
     */
    protected View      noDataView;
    View                contentView;

    protected abstract int getLayoutId ();

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        // A window feature has to be requested before setContentView, so this call stays ahead of
        // it.
        supportRequestWindowFeature (Window.FEATURE_NO_TITLE); // request a window without title bar
        setContentView(getLayoutId());

        AppManager.getInstance ().addActivity (this);

        // 隐藏/显示 没有数据提示
        noDataView = findViewById (R.id.noData);

        Button mGoBack = (Button) findViewById (R.id.btn_goback);
        if (mGoBack != null)
        {
            mGoBack.setOnClickListener (new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }

        // The first child of android.R.id.content is the root view of the layout inflated just
        // above.
        contentView= ( (ViewGroup) findViewById (android.R.id.content)).getChildAt (0);

        if (contentView != null && Build.VERSION.SDK_INT>=14)
        {
            contentView.setFitsSystemWindows (true);
        }
    }

    protected void toggleSoftInput()
    {
        InputMethodManager imm= (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard and hides it again at once; contentView must already be set by
        // onCreate, or these calls throw on null.
        imm.showSoftInput (contentView, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow (contentView.getWindowToken(), 0);
    }
}
