/*
 * Persists one user's login details as strings in the private "userInfo" preferences file and
 * rebuilds a ContactDetail from them. Saving and clearing both return commit's success flag.
 * Reading gives null for absent keys, so before any save or after clearing it still returns a
 * ContactDetail whose fields are all null.
 */
package com.zenmetro.kameng.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenmetro.kameng.model.ContactDetail;

/**
 *
 * @description: 数据存储
 */

public class UserInfoStore {

    //数据存储
    public static Boolean saveUserInfo(Context context, ContactDetail user) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("passWord", user.getPassword());
        // The login name goes under the "mobile" key, and getUserInfo reads it back from that same
        // key, so key names must change in both methods together.
        editor.putString("mobile",user.getLoginName());
        editor.putString("uid",user.getUid());
        editor.putString("url",user.getUrl());
        editor.putString("userMess",user.getUserMess());
        // commit writes synchronously and reports success, which is what the Boolean result
        // carries.
        return editor.commit();
    }

    //数据获取
    public static ContactDetail getUserInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if(null != sharedPreferences){
            String passWord = sharedPreferences.getString("passWord",null);
            String mobile = sharedPreferences.getString("mobile",null);
            String url = sharedPreferences.getString("url",null);
            String uid = sharedPreferences.getString("uid",null);
            String userMess = sharedPreferences.getString("userMess",null);

            ContactDetail user = new ContactDetail();
            user.setPassword(passWord);
            user.setUid(uid);
            user.setUserMess(userMess);
            user.setUrl(url);
            user.setLoginName(mobile);
            return user;
        }
        return null;
    }


    //数据存清除
    public static Boolean clearUserInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every key in this preferences file, not only the five that saveUserInfo writes.
        editor.clear();
        return editor.commit();
    }


}
