package com.zalvonex.doctor.ui;

import android.app.Activity;

/** 界面基类 */
public class BaseActivity extends Activity {
}
