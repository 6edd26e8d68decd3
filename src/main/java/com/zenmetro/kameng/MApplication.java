/*
 * Application subclass whose startup only logs an MD5 digest through Logger; the static baseUrl is
 * not set here.
 */
package com.zenmetro.kameng;

import android.app.Application;

import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.VerifyTool;

public class MApplication extends Application {

    public static String baseUrl = null;

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.debug("MApplication", VerifyTool.md5("13800000000"));
    }
}
