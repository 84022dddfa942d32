/*
 * Requests an SMS for one-tap registration from a phone number guarded by a locally drawn image
 * code. onCreate shows a fresh code image, lets taps on it draw another, and fills in the number
 * from the SIM line number when the telephony service gives one. Submit requires an 11- or
 * 12-character number and typed text equal to Code's current code, then GETs the server with the
 * number. Any non-empty reply counts as success and closes the screen.
 */
package org.linphone;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import org.linphone.mediastream.Log;

public class Yijianzhuce extends Activity implements View.OnClickListener {
	private EditText editTextId_back_name,verCode;
	private ImageView back,yanzhengma;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhcuezhanghu);
		
		editTextId_back_name = (EditText) findViewById(R.id.editTextId_back_name);
		yanzhengma=(ImageView) findViewById(R.id.yanzhegnma);
		yanzhengma.setImageBitmap(Code.getInstance().createBitmap());
		// Tapping the image draws a new one; see switchImageView.
		switchImageView();
		verCode = (EditText) findViewById(R.id.verCode);

		back = (ImageView) findViewById(R.id.back_id);
		ImageButton buttonId_back_submit = (ImageButton) findViewById(R.id.buttonId_back_submit);

		back.setOnClickListener(this);
		buttonId_back_submit.setOnClickListener(this);
		
		//获取本机号码
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
		if(tm != null){
			tm.getDeviceId(); 
			String tel = tm.getLine1Number();
			if(tel!=null){ 
			       // Longer numbers lose their first three characters, e.g. '+8613800000000'
			       // becomes '13800000000'.
			       if(tel.length()>11){
			       	tel  = tel.substring(3); 				       	
			       }
			       Log.e("本机号"+tel); 
			       editTextId_back_name.setText(tel);
				}  
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_id:
			finish();
			break;
		case R.id.buttonId_back_submit:

			String backName = editTextId_back_name.getText().toString();
			String v = verCode.getText().toString();
			String c = Code.getInstance().getCode();
			if(backName==null||"".equals(backName)){
				Toast.makeText(this,"您的手机号有误！",Toast.LENGTH_SHORT).show();
				return;
			}
			// A 12-character entry is accepted as well as an 11-character one.
			if (backName.length() != 11 &&backName.length() != 12) {
					Toast.makeText(this,"您的手机号有误！",Toast.LENGTH_SHORT).show();
					return;
			}
			// String.equals makes this comparison exact and case-sensitive.
			if(v.equals(c)){
				showTypesEnroll(backName);
			}else{
				Toast.makeText(this, "您的验证码不一致！", Toast.LENGTH_LONG).show();
			}

			break;
		}
	}

	private void showTypesEnroll(String phoneName) {
		RequestQueue newRequestQueue = Volley.newRequestQueue(this);

		StringRequest stringRequest = new StringRequest(
				Request.Method.GET,
				System.getProperty("hkt.server", "http://203.0.113.10:8000")
						+ "/a2badmin/signup/signup_mobile_3.php"
						+"?usernumber="+Uri.encode(phoneName),
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								// The reply content is not parsed; any non-empty body shows the
								// success toast and finishes the screen.
								if (null == response || "".equals(response)) {
									Toast.makeText(Yijianzhuce.this,
											"操作失败，请重新操作",
											Toast.LENGTH_SHORT).show();

								} else {
									Toast.makeText(
											Yijianzhuce.this,
											"操作成功，请查收您的短信",
											Toast.LENGTH_SHORT).show();
									finish();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								Toast.makeText(Yijianzhuce.this, "操作失败，请重新操作", Toast.LENGTH_SHORT).show();
							}
						});
		// 设置超时时限与连接
		RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1,
				1.0f);
		stringRequest.setRetryPolicy(retryPolicy);
		// 将请求添加到队列中
		newRequestQueue.add(stringRequest);
	}
	
	/**
	 * Only the image is redrawn on tap; text already typed into verCode is left as it is.
	 */
	private void switchImageView(){
		yanzhengma.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				yanzhengma.setImageBitmap(Code.getInstance().createBitmap());
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//友盟统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
