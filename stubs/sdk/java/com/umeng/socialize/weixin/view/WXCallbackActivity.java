// 替身：友盟社会化组件（com.umeng.socialize）的微信回调页面。本项目中是一个什么也不做的 Activity。
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * 微信回调页面，不做额外的事。
 */
public class WXCallbackActivity extends Activity {
}
