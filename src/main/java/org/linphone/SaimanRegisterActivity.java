/*
 * Registers a new account by phone number in two server round trips. The get-code button checks
 * for an 11-character number, starts a 60-second countdown that locks that button, and POSTs the
 * number to request an SMS code. The submit button checks both password fields and a 6-character
 * code, then POSTs the number and code in the query and the password in the body. Both replies
 * have all whitespace removed, are wrapped in brackets and parsed as JSON, and their status and
 * info fields pick the toast shown. onDestroy cancels the countdown and closes the shared popup
 * helper.
 */
package org.linphone;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.huakongtx.www.hkt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.ui.SaimanPopupitem;

public class SaimanRegisterActivity extends Activity implements View.OnClickListener {
	private ClearEditText editTextId_enroll_name, editTextId_enroll_password,
	editTextId_enroll_passwordagen;
	private SaimanPopupitem saimanPopupitem = null;
	private String enrollName, passwordStr, passwordagenStr, zidong;
	private TimeCount time;
	private EditText editTextId_enroll_passworcode;
	private TextView imageViewtime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saiman_register);

		// The instance is discarded, so only what its constructor does matters here.
		new PhoneInfoid(this);

		// Singleton popup helper, also used by other screens; it is closed on request errors and
		// in onDestroy.
		saimanPopupitem = SaimanPopupitem.getSaimanPopupitem();

		editTextId_enroll_name = (ClearEditText) findViewById(R.id.editTextId_enroll_phone);

		editTextId_enroll_password = (ClearEditText) findViewById(R.id.password);
		editTextId_enroll_passwordagen = (ClearEditText) findViewById(R.id.passwordagen);
		editTextId_enroll_passworcode = (EditText) findViewById(R.id.log_code);
		imageViewtime = (TextView) findViewById(R.id.getcode);

		// 60000 ms in total with 1000 ms ticks, so the get-code label counts whole seconds down
		// and stays unclickable until onFinish enables it again.
		time = new TimeCount(60000, 1000);

		TextView buttonId_enroll_submit = (TextView) findViewById(R.id.buttonId_enroll_submit);
		TextView buttonId_enroll_back = (TextView) findViewById(R.id.backid);

		buttonId_enroll_submit.setOnClickListener(this);
		imageViewtime.setOnClickListener(this);
		buttonId_enroll_back.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			return true;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcode:
			enrollName = editTextId_enroll_name.getText().toString();
			
			// An empty number does nothing at all; any length other than 11 shows a toast and
			// returns before the timer starts.
			if (enrollName.length() != 0) {
				if(enrollName.length() != 11){
					Toast.makeText(SaimanRegisterActivity.this, "请正确电话号码！", Toast.LENGTH_LONG).show();
					return;
				}
				
					// The countdown starts before the request is sent, so the button stays locked
					// for the full minute whether or not the request succeeds.
					time.start();
					showTypesEnroll_yanzheng(enrollName);
				
			}
			
			break;
		case R.id.buttonId_enroll_submit:
			String yanzhengma=editTextId_enroll_passworcode.getText().toString();
			enrollName = editTextId_enroll_name.getText().toString();
			 passwordStr = editTextId_enroll_password.getText().toString();
			 passwordagenStr = editTextId_enroll_passwordagen.getText().toString();
			// The checks run in order: length, match, then code. The first failure shows its
			// toast, and break skips the request; e.g. 'abc123' and 'abc124' pass the length check
			// and stop at the mismatch.
			if (passwordStr.length() < 6 ||passwordagenStr.length() < 6) {
				Toast.makeText(this, "密码不少于6位！", Toast.LENGTH_LONG).show();
				break;
			}
				if (!passwordStr.equals(passwordagenStr)) {
				Toast.makeText(this, "您输入的密码不一致！", Toast.LENGTH_LONG).show();
				break;
			}
				if(yanzhengma.length() != 6){
					Toast.makeText(this, "您正确输入验证码！", Toast.LENGTH_LONG).show();
					break;
				}
				
					// The phone number is not checked again on this path, so any text in the field
					// is sent.
					showTypesLoginid(enrollName, passwordStr,yanzhengma);
					break;
				
		case	R.id.backid:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling keeps onTick from writing to imageViewtime after the screen is gone.
		time.cancel();
		saimanPopupitem.closePopupitem();

	}

	private void showTypesEnroll_yanzheng(String phoneName) {
		// Each call builds its own request queue instead of sharing one.
		RequestQueue newRequestQueue = Volley.newRequestQueue(this);

		// The number is URL-encoded into the query string; this request has no body fields.
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,
				System.getProperty("hkt.server", "http://203.0.113.10:8000")
						+ "/a2badmin/signup/signup_mobile_getauthcode.php"
						+ "?usernumber=" + Uri.encode(phoneName),
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								String reply = response;
								// The first alternative, \s*, already matches tabs and line
								// breaks, so replaceAll strips every whitespace character,
								// including spaces inside JSON string values.
								Pattern p = Pattern.compile("\\s*|\t|\r|\n");
								Matcher m = p.matcher(reply);
								reply = m.replaceAll("");

								if (null == reply || "".equals(reply)) {
									Toast.makeText(SaimanRegisterActivity.this, "操作失败，请重新操作",
											Toast.LENGTH_LONG).show();
									saimanPopupitem.closePopupitem();
								} else {
									// Wrapping the reply in brackets lets a single JSON object be
									// read through JSONArray; a reply that is already an array
									// becomes nested, getJSONObject throws, and the catch shows
									// the failure toast.
									String jsonText = '[' + reply + ']';
									try {
										JSONArray jsonArray = new JSONArray(jsonText);
										JSONObject jsonObject;
										for (int i = 0; i < jsonArray.length(); i++) {
											jsonObject = jsonArray.getJSONObject(i);
											// Status 'yes' means the SMS was sent. Otherwise, an
											// info value whose text is not 'null' is treated as
											// already registered, and a JSON null info as a bad
											// number; get throws into the catch if either key is
											// absent.
											if (jsonObject.get("status").toString().equals("yes")) {
												Toast.makeText(SaimanRegisterActivity.this,"操作成功，请查收您的短信", Toast.LENGTH_LONG).show();
											}else if(!jsonObject.get("info").toString().equals("null")){
												Toast.makeText(SaimanRegisterActivity.this, "您已经注册，请您登陆！",Toast.LENGTH_LONG).show();
											}else{
												Toast.makeText(SaimanRegisterActivity.this, "请正确输入手机号！",Toast.LENGTH_LONG).show();
											}
											
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(SaimanRegisterActivity.this, "操作失败，请重新操作", Toast.LENGTH_LONG).show();
								       }
									}
								}
							
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								// Errors only close the popup: no toast is shown, and the
								// countdown keeps running.
								saimanPopupitem.closePopupitem();
							}
						});
		// 10 s timeout, one retry, backoff multiplier 1.0, so the retry also waits 10 s.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
		stringRequest.setRetryPolicy(retryPolicy);
		newRequestQueue.add(stringRequest);
	}

	/**
	 * Returns the number without a leading 86 or +86 when the input is that optional prefix plus 1
	 * and ten more digits, else an empty string; e.g. '+8613800000000' gives '13800000000' and
	 * '12345' gives ''.
	 */
	private String checkPhoneNum(String phoneNum) {
		StringBuffer sb = new StringBuffer();

		Pattern p1 = Pattern.compile("^((\\+{0,1}86){0,1})1[0-9]{10}");
		Matcher m1 = p1.matcher(phoneNum);
		if (m1.matches()) {
			Pattern p2 = Pattern.compile("^((\\+{0,1}86){0,1})");
			Matcher m2 = p2.matcher(phoneNum);
			while (m2.find())
				m2.appendReplacement(sb, "");
			m2.appendTail(sb);
		}
		return sb.toString();
	}

	private void showTypesLoginid(String phoneName, final String password,String code) {
		RequestQueue newRequestQueue = Volley.newRequestQueue(this);

		// The phone number and code go in the query string, while the password travels as a form
		// field from getParams.
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,
				System.getProperty("hkt.server", "http://203.0.113.10:8000")
						+ "/a2badmin/signup/signup_mobile_4.php"
						+ "?PhoneNumber=" + Uri.encode(phoneName)
						+ "&VerificationCode=" + Uri.encode(code),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						String reply = response;
						Pattern p = Pattern.compile("\\s*|\t|\r|\n");
						Matcher m = p.matcher(reply);
						reply = m.replaceAll("");
						// A reply that is empty after whitespace removal shows no toast.
						if (null != reply && !"".equals(reply)) {
							JSONArray jsonArray;
							String jsonText = '[' + reply + ']';
							try {
								jsonArray = new JSONArray(jsonText);
								JSONObject jsonObject;
								for (int i = 0; i < jsonArray.length(); i++) {
									jsonObject = jsonArray.getJSONObject(i);
									// Status 'yes' finishes the screen, info 'have reged' means
									// already registered, and any other value or a parse error
									// shows the registration-failure toast.
									if (jsonObject.get("status").toString()
											.equals("yes")) {
										Toast.makeText(SaimanRegisterActivity.this, "注册成功，请您登录！", Toast.LENGTH_LONG).show();
										finish();
									} else if ("have reged".equals(jsonObject
											.get("info").toString())) {
										Toast.makeText(SaimanRegisterActivity.this,
												"您已注册，请您登录", Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(SaimanRegisterActivity.this,
												"注册失败，请联系示例通讯", Toast.LENGTH_LONG).show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(SaimanRegisterActivity.this,
										"注册失败，请联系示例通讯", Toast.LENGTH_LONG).show();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Unlike the code request, errors here also show Volley's error text.
						Toast.makeText(
								SaimanRegisterActivity.this,
								arg0.toString(), Toast.LENGTH_SHORT)
								.show();
						saimanPopupitem.closePopupitem();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return Collections.singletonMap("Password", password);
			}
		};
		RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1,
				1.0f);
		stringRequest.setRetryPolicy(retryPolicy);
		newRequestQueue.add(stringRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can time the session on this screen.
		MobclickAgent.onResume(this);//友盟统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}



	/**
	 * Non-static inner class so it can reach imageViewtime; onTick uses integer division, so 42500
	 * ms left shows 42.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			imageViewtime.setText("重新验证");
			imageViewtime.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			imageViewtime.setClickable(false);
			imageViewtime.setText(millisUntilFinished /1000+"秒");
		}
	}
}
