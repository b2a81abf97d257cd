package com.baidu.push.example;

import android.support.v4.app.FragmentActivity;

/**
 * 所有页面的基类（support-v4 的 FragmentActivity，子页面可用 getSupportFragmentManager）。
 */
public class BaseActivity extends FragmentActivity {
}
