/*
 * Keeps one shared instance that draws a random four-digit code as black text on a white 160 by 60
 * picture and remembers it, so getCode returns the code of the latest createBitmap call.
 */
package org.linphone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class Code {
	private static Code code;
	private final Random random = new Random();
	private String text;

	public static Code getInstance() {
		if (code == null) {
			code = new Code();
		}
		return code;
	}

	// 生成新的4位数字验证码，并画在图片上
	public Bitmap createBitmap() {
		// nextInt(9000) gives 0 to 8999, so the code runs 1000 to 9999 and never starts with zero.
		text = String.valueOf(1000 + random.nextInt(9000));
		Bitmap bitmap = Bitmap.createBitmap(160, 60, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(44);
		canvas.drawText(text, 20, 46, paint);
		return bitmap;
	}

	/**
	 * Null until createBitmap has run once.
	 */
	public String getCode() {
		return text;
	}
}
