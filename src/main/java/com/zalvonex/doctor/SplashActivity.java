/*
 * Shows the splash layout with a combined grow-and-fade animation. When the animation ends, it
 * opens either the guide or the login screen and closes itself. Location setup starts in onCreate
 * through MyLocation with a new LocationClient and listener, independently of the animation.
 */
package com.zalvonex.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.zalvonex.doctor.utils.MyLocation;
import com.zalvonex.doctor.utils.MyLocationListener;
import com.zalvonex.doctor.utils.Util;

public class SplashActivity extends Activity implements Animation.AnimationListener {

    private FrameLayout frameLayout;

    private LocationClient client;
    private MyLocation myLocation=null;
    /**
     * Listener handed to MyLocation together with the client.
     */
    private BDLocationListener bdLocationListener = new MyLocationListener();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);


        frameLayout = (FrameLayout) findViewById(R.id.fl_layout);

        SetAnim();
        client = new LocationClient(this);
        myLocation = new MyLocation(client,bdLocationListener);
        // Called once per splash launch, right after the animation is attached to the layout.
        myLocation.getMap();




    }

    /**
     * 设置动画效果
     */
    private void SetAnim() {
        // false lets each child keep its own interpolator. The set ends with its longest child, so
        // the 1.5-second scale from the centre finishes well before the 3.8-second fade, and
        // onAnimationEnd fires after about 3.8 seconds. Fill-after holds the final full-size,
        // opaque state.
        AnimationSet set = new AnimationSet(false);

        // 缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setDuration(1500);
        scaleAnimation.setFillAfter(true);

        // 渐变动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(3800);
        alphaAnimation.setFillAfter(true);

        // 组合动画
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        // 设置监听
        set.setAnimationListener(this);
        // 设置给布局
        frameLayout.setAnimation(set);

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * The only navigation trigger; it runs once the whole animation set has finished.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // 跳转页面
        jumpNextPage();

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Finishes after starting the next screen, so pressing Back there does not return to the
     * splash.
     */
    private void jumpNextPage() {
        // A stored false sends the user to GuideActivity; true goes straight to Login.
        boolean guideSeen = Util.getBoolean("isFirst", this);

        if (!guideSeen) {
            // 进入新手引导页面

            Intent intent = new Intent(SplashActivity.this, GuideActivity.class);

            startActivity(intent);
        } else {
            // 进入登录页面
            Intent intent = new Intent(SplashActivity.this, Login.class);
            startActivity(intent);
        }

        // 关闭闪屏页面

        finish();

    }


}
