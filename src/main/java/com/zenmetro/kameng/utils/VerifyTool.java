/*
 * Checks phone numbers and passwords against fixed patterns and turns a string into a lowercase
 * hex MD5 digest. Loading this class also loads myNativeLib, which backs nativeMethod.
 */
package com.zenmetro.kameng.utils;

import android.content.Context;
import android.text.TextUtils;

import java.security.MessageDigest;

public class VerifyTool {
    public static boolean isValidPhone(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        }
        // Exactly 11 digits: a 1, then one of 3 to 8, then nine more digits; matches needs the
        // whole string to fit.
        String regex = "[1][345678]\\d{9}";
        return phoneNum.matches(regex);
    }

    public static boolean isValidPassword(String passwordStr) {
        if (TextUtils.isEmpty(passwordStr)) {
            return false;
        }
        // Only 6 to 30 ASCII letters or digits.
        String regex = "^([a-z]|[A-Z]|[0-9]){6,30}$";
        return passwordStr.matches(regex);

    }

    public static String md5(String password) {
        try {
            StringBuffer buffer = new StringBuffer();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(password.getBytes());
            byte[] bytes = messageDigest.digest();
            for (int i = 0; i < bytes.length; i++) {
                //转化为16进制，需要先转为无符号的数字
                int temp = bytes[i];
                // Adding 256 maps a signed byte into 0 to 255, so -1 becomes 255 (ff). The next
                // check pads values below 16, so 10 gives 0a and each byte yields two digits.
                if (temp < 0) {
                    //0xff是占用一个字节的数，十六进制表示
                    temp+=0xff+1;
                }
                if (temp < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(temp));
            }
            return buffer.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the digest throws, for example on a null password.
        return null;
    }


    public native static String nativeMethod(Context context);

    static {
        System.loadLibrary("myNativeLib");
    }

}
