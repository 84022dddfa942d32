/*
 * Changes the logged-in user's password. Submit checks that the old password has at least 6
 * characters, and that both new entries have at least 6 characters, match and are not an ascending
 * digit run. It then reads the phone number from the saimanHktS preferences and POSTs the old and
 * new passwords as form fields. The reply, stripped of whitespace, must be exactly yes to count as
 * success, which finishes the screen; other non-empty replies show a failure toast, and network
 * errors show the error text.
 */
package org.linphone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.linphone.ui.SaimanPopupitem;

public class Uppassword extends Activity {
	private ClearEditText odClearEditText;
	private ClearEditText passClearEditText;
	private ClearEditText agenClearEditText;
	private SaimanPopupitem saimanPopupitem = null;
	private	 ImageView imageViewback;
	private Button bt;
	private SharedPreferences sharedPreferences;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uppassword);
		// The phone number is read from this store under key usernames at submit time; if nothing
		// was stored, an empty string is sent.
		sharedPreferences = getSharedPreferences("saimanHktS", Context.MODE_PRIVATE);
		saimanPopupitem = SaimanPopupitem.getSaimanPopupitem();
		odClearEditText = (ClearEditText) findViewById(R.id.editTextId_rechargeItem_old);
		passClearEditText = (ClearEditText) findViewById(R.id.editTextId_rechargeItem_pass);
		agenClearEditText = (ClearEditText) findViewById(R.id.editTextId_rechargeItem_agen);
		bt = (Button) findViewById(R.id.buttonId_rechargeItem_tijiao);
		imageViewback = (ImageView) findViewById(R.id.back_id);
		imageViewback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		init();
	}
	private void init(){
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String old = odClearEditText.getText().toString();
				String pass = passClearEditText.getText().toString();
				String passAgen = agenClearEditText.getText().toString();
				
				// Only the length of the old password is checked here; whether it is correct is
				// left to the server.
				if(old.length()<6){
					Toast.makeText(	Uppassword.this, "请正确输入原始密码！", Toast.LENGTH_LONG).show();
					return;
				}
				// Both new entries must reach 6 characters before the match and pattern checks
				// run; otherwise the too-short toast is shown.
				if(pass.length()>=6&&passAgen.length()>=6){
					if (!pass.equals(passAgen)) {
						Toast.makeText(Uppassword.this, "新密码不一致！", Toast.LENGTH_LONG).show();
						return;
					}
					
					// Rejects e.g. 123456 but accepts 654321 or 112233.
					if(isOrderNumeric(pass)){
						Toast.makeText(Uppassword.this, "新密码不能为连续数字！", Toast.LENGTH_LONG).show();
						return;
					}
					String saimanPhonename = sharedPreferences.getString("usernames", "");
					upPassword(saimanPhonename, old, passAgen);
					
				}else{
					Toast.makeText(Uppassword.this, "新密码不能低于6位！", Toast.LENGTH_LONG).show();
					return;
				}
				
				
			}
		});
	}
	
	/**
	 * True only when every character is a digit and each digit is one more than the one before.
	 * '345678' gives true; '123457' fails at 7, where 6 was expected, and gives false; 'a12345'
	 * gives false. An empty string or a single digit passes both loops and returns true.
	 */
	public static boolean isOrderNumeric(String numOrStr) {
		boolean isNumeric = true;
		boolean isConsecutive = true;
		for (int i = 0; i < numOrStr.length(); i++) { 
			if (!Character.isDigit(numOrStr.charAt(i))) { 
				isNumeric = false;
				break;
			} 
		}
		if (isNumeric){
			for (int i = 0; i < numOrStr.length(); i++) {  
				//第一个跳过
				if(i>0){
					if((Integer.parseInt(String.valueOf(numOrStr.charAt(i)))!=(Integer.parseInt(String.valueOf(numOrStr.charAt(i-1)))+1))){
						isConsecutive = false;
						return isConsecutive;
					}
				}
			} 
		} else {
			isConsecutive = false;
		}
		return isConsecutive;
		}
	
	private void upPassword(String phoneName, final String oldStr,final String newStr) {
		RequestQueue newRequestQueue = Volley.newRequestQueue(this);
		
		// The phone number goes in the query string and both passwords in the form body.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				System.getProperty("hkt.server", "http://203.0.113.10:8000")
				+ "/a2badmin/signup/signup_mobile_resetpwd.php"
						+"?usernumber="+Uri.encode(phoneName),
						new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						
						
						String reply = response;
						Pattern p = Pattern.compile("\\s*|\t|\r|\n");
						Matcher m = p.matcher(reply);
						 reply = m.replaceAll("");
						
						// The popup is closed only for a non-empty reply; an empty reply shows
						// nothing.
						if (null != reply && !"".equals(reply)) {
							
							saimanPopupitem.closePopupitem();
							// The whole stripped reply is compared as plain text, not JSON, so '
							// yes\n' counts as success.
							if(!"yes".equals(reply)){
								Toast.makeText(Uppassword.this, "密码修改失败！", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(Uppassword.this, "密码修改成功！", Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(Uppassword.this,
								arg0.toString(), Toast.LENGTH_SHORT).show();
						saimanPopupitem.closePopupitem();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("pwd", oldStr);
				params.put("newpwd", newStr);
				return params;
			}
		};
		// 设置超时时限与连接
		RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1,
				1.0f);
		stringRequest.setRetryPolicy(retryPolicy);
		// 将请求添加到队列中
		newRequestQueue.add(stringRequest);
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
