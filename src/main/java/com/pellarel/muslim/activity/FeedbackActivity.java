/*
 * Collects feedback text and hands it to an email app as a mailto message. The submit click first
 * runs checkInfo, which puts an error on the field when the entry is empty or only whitespace.
 * Only after that check does initData read the subject, the receiver and the current text, and the
 * click puts them into an ACTION_SENDTO intent.
 */
package com.pellarel.muslim.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pellarel.muslim.R;

public class FeedbackActivity extends Activity {

	private Button submit;
	private EditText content_et;
	private String subject,content,receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_feedback);

		findviews();
		registerListeners();
		
	}
	
	private void initData() {
		subject=getResources().getString(R.string.feekback_subject);
		content="Content:"+content_et.getText().toString();
		receiver=getResources().getString(R.string.feekback_receiver);
	}
	
	private void findviews() {
		content_et=(EditText) findViewById(R.id.feedback_content);
		submit=(Button) findViewById(R.id.feedback_submit);
	}
	
	private void registerListeners() {
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkInfo()){
				try {
					// initData runs at click time so that content holds the text as it is at that
					// moment, prefixed with "Content:".
					initData();
					
					Intent data=new Intent(Intent.ACTION_SENDTO);
					data.setData(Uri.parse("mailto:"+receiver));
					data.putExtra(Intent.EXTRA_SUBJECT, subject);
					data.putExtra(Intent.EXTRA_TEXT, content);
					// If no app handles the mailto intent, startActivity throws, and the catch
					// shows a tip toast instead.
					startActivity(data);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), R.string.feekback_tip, Toast.LENGTH_SHORT).show();
				}
				}
			}
		});
	}
	
	protected boolean checkInfo() {
		String contentText=content_et.getText().toString().trim();
		boolean flag=true;
		if(contentText==null || "".equals(contentText) )
		{
			flag=false;
			content_et.setError(getResources().getString(R.string.feekback_null_tip));
		}
		
		return flag;
	}
	
	
}
