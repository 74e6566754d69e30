/*
 * Shared base for the cashier screens. onCreate gives the window's content frame an opaque
 * bg_white background, tints the status bar orange and installs the toolbar as the action bar.
 * startActivity and finish both swap in the same slide animation pair. Every override calls its
 * superclass before its own step, and the back and close click handlers just finish.
 */
package io.brabevel.cashier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.stat.m;

import io.brabevel.cashier.R;

import net.zenviza.android.util.ResourceUtils;
import net.zenviza.android.util.UI.StatusBarUtil;
import net.zenviza.android.widget.swipeBackLayout.SwipeBackActivity;

public class BaseCashierActivity extends SwipeBackActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentBackground forces full opacity, so bg_white is painted opaque even if the
        // resource carries alpha.
        setContentBackground(ResourceUtils.getColor(this, R.color.bg_white));

        int color = ResourceUtils.getColor(this, R.color.orange);
        StatusBarUtil.setColor(this, color);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //将toolbar作为appBar；
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m.a(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        m.b(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        m.c(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        System.gc();
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Android only applies the transition when it is overridden right after
        // super.startActivity, and finish() below does the same with the same slide pair.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onBackBtnClick(View v)
    {
        finish();
    }

    public void onCloseTvClick(View v)
    {
        finish();
    }


    protected void setContentBackground(@ColorInt int color) {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // An affectAlpha of 0x00 gives factor 1, so the channels pass through unchanged and only
        // the alpha byte is forced to 0xff.
        int c = applyAlpha(color, 0x00);
        content.setBackgroundColor(c);
    }

    // 按affectAlpha压暗颜色，结果始终不透明
    private int applyAlpha(@ColorInt int color, int affectAlpha) {
        // Worked example: affectAlpha 51 gives factor 0.8, so a channel of 200 becomes (int)(160.0
        // + 0.5) = 160. The +0.5 rounds instead of truncating.
        float alpha = 1 - (float) affectAlpha / 255;
        int red = (int) (((color >> 16) & 0xff) * alpha + 0.5);
        int green = (int) (((color >> 8) & 0xff) * alpha + 0.5);
        int blue = (int) (((color) & 0xff) * alpha + 0.5);
        return 0xff000000 | (red << 16) | (green << 8) | blue;
    }


}
