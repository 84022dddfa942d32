/*
 * Robolectric tests of the change-password screen against the sign-up stub. The screen takes the
 * signed-in number from the "saimanHktS" preferences under "usernames". change builds a fresh
 * activity, fills the old, new and repeated passwords, and submits. Checks made on the device
 * toast at once, while the stub's reply is waited for with awaitToast. A successful change closes
 * the screen.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.linphone.SignupStub.awaitToast;

import android.content.Context;
import android.widget.TextView;

import com.huakongtx.www.hkt.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UppasswordTest {
	@BeforeClass
	public static void startService() throws Exception {
		SignupStub.start();
	}

	@AfterClass
	public static void stopService() {
		SignupStub.stop();
	}

	/**
	 * Returns the activity so the caller can check whether it is finishing.
	 */
	private static Uppassword change(String old, String pass, String again) {
		Uppassword activity = Robolectric.buildActivity(Uppassword.class).setup().get();
		((TextView) activity.findViewById(R.id.editTextId_rechargeItem_old)).setText(old);
		((TextView) activity.findViewById(R.id.editTextId_rechargeItem_pass)).setText(pass);
		((TextView) activity.findViewById(R.id.editTextId_rechargeItem_agen)).setText(again);
		activity.findViewById(R.id.buttonId_rechargeItem_tijiao).performClick();
		return activity;
	}

	@Test
	public void changesThePasswordOfTheSignedInNumber() throws Exception {
		// The stub makes the account and texts a random six-digit password, which is read back on
		// the next line.
		SignupStub.call("signup_mobile_3.php?usernumber=13900000003");
		String password = SignupStub.sms("13900000003");
		// commit writes synchronously, so the activity built afterwards finds the number.
		RuntimeEnvironment.getApplication().getSharedPreferences("saimanHktS", Context.MODE_PRIVATE)
				.edit().putString("usernames", "13900000003").commit();

		Uppassword activity = change(password, "abc357", "abc357");
		awaitToast("密码修改成功！");
		assertTrue(activity.isFinishing());
		String request = SignupStub.printed("signup_mobile_resetpwd.php?usernumber=13900000003");
		// The stub prints each request's URI, so neither password may appear in the query string.
		assertFalse(request, request.contains(password) || request.contains("abc357"));

		ShadowToast.reset();
		// The old password has been replaced by abc357, so the stub answers "no".
		activity = change(password, "xyz468", "xyz468");
		awaitToast("密码修改失败！");
		assertFalse(activity.isFinishing());
		activity = change("abc357", "xyz468", "xyz468");
		awaitToast("密码修改成功！");
	}

	@Test
	public void checksTheFormBeforeSending() {
		// A five-character old password is refused before anything is sent.
		change("12345", "abc357", "abc357");
		assertEquals("请正确输入原始密码！", ShadowToast.getTextOfLatestToast());
		change("abc357", "abc35", "abc35");
		assertEquals("新密码不能低于6位！", ShadowToast.getTextOfLatestToast());
		change("abc357", "abc357", "abc358");
		assertEquals("新密码不一致！", ShadowToast.getTextOfLatestToast());
		// 1 to 6 in order fails the rule against consecutive digits.
		change("abc357", "123456", "123456");
		assertEquals("新密码不能为连续数字！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderNumericMeansAllDigitsEachOneMore() {
		// Each digit is one more than the last: 3, 4 and so on up to 9.
		assertTrue(Uppassword.isOrderNumeric("3456789"));
		// The step from 4 to 6 breaks the run.
		assertFalse(Uppassword.isOrderNumeric("123465"));
		assertFalse(Uppassword.isOrderNumeric("12345a"));
	}

	@Test
	public void backCloses() {
		Uppassword activity = Robolectric.buildActivity(Uppassword.class).setup().get();
		activity.findViewById(R.id.back_id).performClick();
		assertTrue(activity.isFinishing());
	}
}
