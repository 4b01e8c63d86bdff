/*
 * Main screen for a signed-in doctor, with four tab fragments switched by a radio group. On
 * creation it connects the RongIM client with the token that Login left in Constants. On success
 * it registers a user-info provider built from Constants.userid, doctor_nickName and doctorimage,
 * so those fields must be filled before this activity starts. Back works through a two-press exit,
 * and onDestroy logs out of RongIM. A static field exposes the most recently created instance.
 */
package com.zalvonex.doctor;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zalvonex.doctor.config.Constants;
import com.zalvonex.doctor.fragment.DoctorExChange;
import com.zalvonex.doctor.fragment.HomePagerFragment;
import com.zalvonex.doctor.fragment.LineClassFragment;
import com.zalvonex.doctor.fragment.MineFragment;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class MainActivity extends FragmentActivity {

    private FragmentManager fm;
    private RadioGroup radioGroup;

    /**
     * Time of the last Back press in milliseconds; starting at 0 makes the first press always show
     * the hint.
     */
    private long exitTime = 0;
    /**
     * Each tag is used both to add and to find its fragment, so each tab's fragment is created at
     * most once and then reused.
     */
    public final static String fragment1Tag = "fragment1";
    public final static String fragment2Tag = "fragment2";
    public final static String fragment3Tag = "fragment3";
    public final static String fragment4Tag = "fragment4";

    public final static String TAG = MainActivity.class.getSimpleName();
    /**
     * Set in onCreate to the latest instance; onDestroy does not clear it.
     */
    public static MainActivity instance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        connect(Constants.RongYunToken);
        instance = this;
        AppManager.getAppManager().addActivity(this);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // Checked before the listener is attached, so no callback fires here; the home fragment is
        // added separately below.
        radioGroup.check(R.id.controller_homepager);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Hides every existing tab, then either adds the selected one or shows it.
                // Fragments are hidden, never removed, so each keeps its state between switches.
                fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment f1 = fm.findFragmentByTag(fragment1Tag);
                Fragment f2 = fm.findFragmentByTag(fragment2Tag);
                Fragment f3 = fm.findFragmentByTag(fragment3Tag);
                Fragment f4 = fm.findFragmentByTag(fragment4Tag);

                if (f1 != null) {
                    ft.hide(f1);
                }
                if (f2 != null) {
                    ft.hide(f2);
                }
                if (f3 != null) {
                    ft.hide(f3);
                }
                if (f4 != null) {
                    ft.hide(f4);
                }
                switch (checkedId) {
                    case R.id.controller_homepager:
                        if (f1 == null) {
                            f1 = new HomePagerFragment();
                            ft.add(R.id.container, f1, fragment1Tag);
                        } else {
                            ft.show(f1);
                        }
                        break;
                    case R.id.controller_exchange:
                        if (f2 == null) {
                            f2 = new DoctorExChange();
                            ft.add(R.id.container, f2, fragment2Tag);
                        } else {
                            ft.show(f2);
                        }
                        break;
                    case R.id.controller_class:
                        if (f3 == null) {
                            f3 = new LineClassFragment();
                            ft.add(R.id.container, f3, fragment3Tag);
                        } else {
                            ft.show(f3);
                        }
                        break;
                    case R.id.controller_mine:
                        if (f4 == null) {
                            f4 = new MineFragment();
                            ft.add(R.id.container, f4, fragment4Tag);
                        } else {
                            ft.show(f4);
                        }
                        break;
                }
                ft.commit();
            }
        });
        // Only on a fresh start; after recreation the FragmentManager restores the fragments, and
        // onRestoreInstanceState hides the unselected ones.
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            Fragment fragment = new HomePagerFragment();
            manager.beginTransaction()
                    .replace(R.id.container, fragment, fragment1Tag)
                    .commit();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Matches fragments by each radio button's view tag and hides those whose button is not
        // checked. A button whose tag matches no fragment tag leaves nothing to hide. Every child
        // of the group is cast to RadioButton, and each child gets its own transaction.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);

            FragmentManager manager = getSupportFragmentManager();
            Fragment fragment = manager.findFragmentByTag((String) radioButton.getTag());

            FragmentTransaction ft = manager.beginTransaction();
            if (fragment != null) {
                if (!radioButton.isChecked()) {
                    ft.hide(fragment);
                }
            }
            ft.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * A press more than 2000 ms after the last recorded one only shows the hint and records the
     * time; a press within 2000 ms finishes and ends the process. For example, presses at 10000
     * and 11500 exit, while presses at 10000 and 12500 show the hint twice.
     */
    public void exit() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(
                    getApplicationContext(),
                    "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }
    /**
     * Connects only when the current process name equals the package name, so the app's other
     * processes skip it. Only success does more than log.
     */
    private void connect(String token) {
        if (getApplicationInfo().packageName
                .equals(AppContext.getCurProcessName(getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.d("LoginActivity", "--ononTokenIncorrect");
                }

                @Override
                public void onSuccess(String userid) {
                    // The provider is registered only after a successful connection, together with
                    // attaching user info to sent messages.
                    RongYunUserInfoProvider();
                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                    Log.d("LoginActivity", "--onSuccess" + userid + "---"+Constants.userid+"++++"+Constants.doctorId);
                }
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("LoginActivity", "--onError" + errorCode);
                }
            });
        }
    }

    /*
     * 发消息时为当前用户设置一个用户。
     */
    private void RongYunUserInfoProvider() {
        // Gives a UserInfo only for the id equal to Constants.userid, building the avatar URI by
        // appending doctorimage to the server's base path; any other id gets null.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                return s.equals(Constants.userid) ? new UserInfo(Constants.userid,
                        Constants.doctor_nickName, Uri.parse("http://www.clinic.example/mydoctor/" + Constants.doctorimage)) : null;
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every destruction of this activity logs out of RongIM, including the exit path and
        // recreation.
        RongIM.getInstance().logout();
    }
}
