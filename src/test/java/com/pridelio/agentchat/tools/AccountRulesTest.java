/*
 * Plain JUnit checks of PhoneValidator and IdCardValidator, run with no Android runtime.
 */
package com.pridelio.agentchat.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input rules the account screens rest on. */
public class AccountRulesTest {

    @Test
    public void phoneNumbers() {
        for (String phone : new String[] {"13800000001", "14700000001", "15912345678", "17012345678", "18612345678"}) {
            assertTrue(phone, PhoneValidator.isValidPhone(phone));
        }
        // Rejected cases: the prefixes 12 and 16, ten and twelve digits, a first digit other than
        // 1, a leading space, non-digits, empty and null.
        for (String phone : new String[] {"12800000001", "16800000001", "1380000000", "138000000012", "23800000001",
                " 13800000001", "ZY0002", "", null}) {
            assertFalse(String.valueOf(phone), PhoneValidator.isValidPhone(phone));
        }
    }

    @Test
    public void idNumbers() throws Exception {
        assertEquals("ok", IdCardValidator.validate("110105198801011236"));
        assertEquals("ok", IdCardValidator.validate("44030419950511050X"));
        // Each of these gives the same format message: seventeen characters, an X that is not
        // last, and null.
        for (String form : new String[] {"11010519880101123", "1101051988010112X6", null}) {
            assertEquals("身份证号码应为18位，前17位为数字，最后一位为数字或X", IdCardValidator.validate(form));
        }
        assertEquals("身份证地区编码错误", IdCardValidator.validate("990105198801011236"));
        // These are rejected: month 13, year 1899 and year 2099.
        for (String birth : new String[] {"110105198813011233", "110105189912311237", "110105209901011234"}) {
            assertEquals("身份证出生日期无效", IdCardValidator.validate(birth));
        }
        // Only the last digit differs from the first valid number, so only the check digit fails.
        assertEquals("身份证校验码错误", IdCardValidator.validate("110105198801011234"));
    }
}
