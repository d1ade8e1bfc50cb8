/*
 * Stand-in for the sign-in screen of the Sina Weibo client that single sign-on opens (not the real
 * client): signs the stand-in service's test account in and answers with its token.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.WeiboStandInService;

public class WeiboSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtras(WeiboStandInService.signIn()));
        finish();
    }
}
