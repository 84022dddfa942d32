/*
 * Robolectric tests of the register screen against the sign-up stub, which runs once per test
 * class and keeps its accounts across tests, so each test uses its own number. Tests type into
 * views by id, tap buttons and check toast text. Replies from the stub arrive off the main thread,
 * so those toasts are waited for with awaitToast. The screen's own form checks toast at once and
 * are read directly. Codes come from the SMS lines that the stub prints.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.linphone.SignupStub.awaitToast;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.huakongtx.www.hkt.R;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaimanRegisterActivityTest {
	/**
	 * JUnit makes a new test instance per method, so every test gets a fresh activity that is
	 * already set up.
	 */
	private final SaimanRegisterActivity activity = Robolectric.buildActivity(SaimanRegisterActivity.class).setup().get();

	@BeforeClass
	public static void startService() throws Exception {
		SignupStub.start();
	}

	@AfterClass
	public static void stopService() {
		SignupStub.stop();
	}

	private void type(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Leaves the phone field as typed earlier and taps submit after filling both password fields
	 * and the code.
	 */
	private void signUp(String password, String again, String code) {
		type(R.id.password, password);
		type(R.id.passwordagen, again);
		type(R.id.log_code, code);
		activity.findViewById(R.id.buttonId_enroll_submit).performClick();
	}

	@Test
	public void signsUpWithTheCodeFromTheSms() throws Exception {
		type(R.id.editTextId_enroll_phone, "13900000001");
		activity.findViewById(R.id.getcode).performClick();
		// Blocks until the stub prints the SMS for this number and returns its last word, the
		// code.
		String code = SignupStub.sms("13900000001");
		awaitToast("操作成功，请查收您的短信");

		signUp("secret1", "secret1", code);
		awaitToast("注册成功，请您登录！");
		assertTrue(activity.isFinishing());
		// The stub prints each request's method and URI, so this checks that the password travels
		// outside the query string.
		assertFalse(SignupStub.printed("signup_mobile_4.php?PhoneNumber=13900000001").contains("secret1"));
	}

	@Test
	public void serviceRefusesAWrongCodeANumberSignedUpBeforeAndAnInvalidNumber() throws Exception {
		type(R.id.editTextId_enroll_phone, "13900000002");
		activity.findViewById(R.id.getcode).performClick();
		awaitToast("操作成功，请查收您的短信");
		// Stub codes run 100000 to 999999, so "000000" can never match and the stub answers with a
		// wrong code.
		signUp("secret1", "secret1", "000000");
		awaitToast("注册失败，请联系示例通讯");
		assertFalse(activity.isFinishing());

		// Signs the number up directly with the texted code, so the next code request meets an
		// existing account.
		SignupStub.call("signup_mobile_4.php?PhoneNumber=13900000002&Password=x&VerificationCode="
				+ SignupStub.sms("13900000002"));
		// Clears the latest toast so the check below can only pass on a toast from this tap.
		ShadowToast.reset();
		activity.findViewById(R.id.getcode).performClick();
		awaitToast("您已经注册，请您登陆！");
		// Eleven digits get past the screen's check, but the stub needs a leading 1 and refuses
		// the number.
		type(R.id.editTextId_enroll_phone, "23900000002");
		activity.findViewById(R.id.getcode).performClick();
		awaitToast("请正确输入手机号！");
	}

	@Test
	public void checksTheFormBeforeSending() {
		type(R.id.editTextId_enroll_phone, "1390000");
		TextView getcode = activity.findViewById(R.id.getcode);
		getcode.performClick();
		// A seven-digit number is refused on the device and never reaches the stub.
		assertEquals("请正确电话号码！", ShadowToast.getTextOfLatestToast());

		// Five characters are under the six-character minimum. Each later call breaks only one
		// rule, so each toast shows which check comes next.
		signUp("12345", "12345", "123456");
		assertEquals("密码不少于6位！", ShadowToast.getTextOfLatestToast());
		signUp("secret1", "secret2", "123456");
		assertEquals("您输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		// A five-digit code is refused because stub codes always have six digits.
		signUp("secret1", "secret1", "12345");
		assertEquals("您正确输入验证码！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void getcodeCountsDownThenOffersARetry() {
		type(R.id.editTextId_enroll_phone, "13900000004");
		TextView getcode = activity.findViewById(R.id.getcode);
		getcode.performClick();
		// After one simulated second the label reads 59秒, a countdown from 60, and the button
		// cannot be tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒", getcode.getText().toString());
		assertFalse(getcode.isClickable());
		// Sixty more seconds run past the end of the countdown, so the button comes back for a
		// retry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新验证", getcode.getText().toString());
		assertTrue(getcode.isClickable());
	}

	@Test
	public void backAndTheBackKeyClose() {
		activity.findViewById(R.id.backid).performClick();
		assertTrue(activity.isFinishing());
		// A second activity is needed because the first is already finishing. A true result from
		// onKeyDown means the screen handled the back key.
		SaimanRegisterActivity other = Robolectric.buildActivity(SaimanRegisterActivity.class).setup().get();
		assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(other.isFinishing());
	}
}
