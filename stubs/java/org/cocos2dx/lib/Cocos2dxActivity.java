/*
 * Stand-in for cocos2d-x's Cocos2dxActivity (the engine and its renderer), which can't be had here.
 * The content view is a plain FrameLayout; there is no GL thread or surface, so runOnGLThread posts
 * to the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity
{
    private FrameLayout mFrameLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    public FrameLayout getFrameLayout()
    {
        return mFrameLayout;
    }

    public void runOnGLThread(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
