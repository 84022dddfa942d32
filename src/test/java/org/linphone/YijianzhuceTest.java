/*
 * Robolectric tests of the one-tap sign-up screen. It fills the phone field from the SIM's line
 * number and shows a picture code drawn by the shared Code instance. Submit compares the typed
 * code with Code.getInstance().getCode() and checks the number on the device. When both pass, the
 * request reaches the sign-up stub, which texts a six-digit password. Success closes the screen.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.linphone.SignupStub.awaitToast;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.huakongtx.www.hkt.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YijianzhuceTest {
	@BeforeClass
	public static void startService() throws Exception {
		SignupStub.start();
	}

	@AfterClass
	public static void stopService() {
		SignupStub.stop();
	}

	private static Yijianzhuce open() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
				.setLine1Number("+8613800138000");
		return Robolectric.buildActivity(Yijianzhuce.class).setup().get();
	}

	private static void submit(Yijianzhuce activity, String code) {
		((TextView) activity.findViewById(R.id.verCode)).setText(code);
		activity.findViewById(R.id.buttonId_back_submit).performClick();
	}

	@Test
	public void signsUpTheSimNumberWithThePictureCode() throws Exception {
		Yijianzhuce activity = open();
		assertEquals("13800138000", ((TextView) activity.findViewById(R.id.editTextId_back_name)).getText().toString());
		// Types the code currently shown on the picture.
		submit(activity, Code.getInstance().getCode());
		// Stub passwords run 100000 to 999999, so always six digits.
		assertEquals(6, SignupStub.sms("13800138000").length());
		awaitToast("操作成功，请查收您的短信");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusesAWrongCodeOrNumber() {
		Yijianzhuce activity = open();
		// Adding a digit gives five characters, which can never equal the four-digit code.
		submit(activity, Code.getInstance().getCode() + "0");
		assertEquals("您的验证码不一致！", ShadowToast.getTextOfLatestToast());
		// An empty number and a ten-digit one both fail the screen's own check.
		for (String number : new String[] {"", "1380013800"}) {
			ShadowToast.reset();
			((TextView) activity.findViewById(R.id.editTextId_back_name)).setText(number);
			submit(activity, Code.getInstance().getCode());
			assertEquals("您的手机号有误！", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aTapOnThePictureMakesANewCode() {
		Yijianzhuce activity = open();
		Set<String> codes = new HashSet<>();
		for (int i = 0; i < 3; i++) {
			// The test expects each tap to redraw the picture with a new code. Three draws from
			// 9000 values are all equal with odds of 1 in 81,000,000.
			activity.findViewById(R.id.yanzhegnma).performClick();
			codes.add(Code.getInstance().getCode());
		}
		assertTrue(codes.size() > 1);
	}

	@Test
	public void backCloses() {
		Yijianzhuce activity = open();
		activity.findViewById(R.id.back_id).performClick();
		assertTrue(activity.isFinishing());
	}
}
