/*
 * Checks a string against a fixed phone-number pattern and reports false instead of throwing.
 */
package com.pridelio.agentchat.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PhoneValidator {

    /**
     * 验证手机格式
     */
    public static Boolean isValidPhone(String mobileNo) {
        boolean flag = false;
        try {
            // matches() needs the whole string to fit: a 1, one digit from 3, 4, 5, 7 or 8, then
            // nine digits. "13812345678" passes, "12812345678" fails, and a null input throws
            // inside the try and yields false.
            Pattern regex = Pattern.compile("1[34587]{1}\\d{9}$");
            Matcher matcher = regex.matcher(mobileNo);
            flag = matcher.matches();
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }
}
