/*
 * Checks each contact validator on one valid value and on near misses.
 */
package com.privilin.cnrvideo.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StrUtilTest {
	/** FeedbackActivity accepts a contact when either check passes. */
	@Test
	public void contactIsPhoneOrEmail() {
		assertTrue(StrUtil.checkPhone("13912345678"));
		// Ten digits is rejected, one short of the eleven that passed.
		assertFalse(StrUtil.checkPhone("1391234567"));
		assertFalse(StrUtil.checkPhone("abc12345678"));
		assertTrue(StrUtil.checkEmailUserName("li.ming@example.com.cn"));
		assertFalse(StrUtil.checkEmailUserName("li.ming@example"));
		assertFalse(StrUtil.checkEmailUserName("13912345678"));
	}
}
