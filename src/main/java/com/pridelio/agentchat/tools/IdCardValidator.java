/*
 * Runs four checks in order and returns the message of the first that fails. The format test comes
 * first, so 18 characters with digits in the first 17 are guaranteed before any substring or digit
 * arithmetic.
 */
package com.pridelio.agentchat.tools;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks an 18-character resident ID number: 17 digits and a check character (digit or X), a known
 * province code, a real birth date between 1900 and today, and the ISO 7064 MOD 11-2 check character.
 */
public class IdCardValidator {

    /**
     * Codes are padded with spaces and searched as " NN ", so only whole two-digit codes match.
     */
    private static final String PROVINCE_CODES =
            " 11 12 13 14 15 21 22 23 31 32 33 34 35 36 37 41 42 43 44 45 46 50 51 52 53 54 61 62 63 64 65 71 81 82 83 91 ";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    /**
     * Returns "ok" for a valid number, otherwise the reason it is not.
     */
    public static String validate(String idNumber) throws ParseException {
        if (idNumber == null || !idNumber.matches("\\d{17}[0-9Xx]")) {
            return "身份证号码应为18位，前17位为数字，最后一位为数字或X";
        }
        if (!PROVINCE_CODES.contains(" " + idNumber.substring(0, 2) + " ")) {
            return "身份证地区编码错误";
        }
        String birth = idNumber.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects impossible dates such as month 13 or February 30; the
        // ParsePosition form returns null on failure instead of throwing.
        format.setLenient(false);
        Date birthDate = format.parse(birth, new ParsePosition(0));
        if (birthDate == null || birthDate.after(new Date()) || birth.compareTo("19000101") < 0) {
            return "身份证出生日期无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
        }
        // Each of the first 17 digits is multiplied by its weight and summed, and sum % 11 indexes
        // CHECK_CHARS. For example, a sum of 167 gives 2, so the last character must be X, in
        // upper or lower case.
        if (Character.toUpperCase(idNumber.charAt(17)) != CHECK_CHARS.charAt(sum % 11)) {
            return "身份证校验码错误";
        }
        return "ok";
    }
}
