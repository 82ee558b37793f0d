/*
 * Collects a feedback description and an optional email contact, validates them, and submits them
 * through FeedbackSubmitter on a background thread. onViewsBound binds the fields and adds the
 * submit icon to the title bar. onPrepare uses those views to wire the 200-character counter, the
 * submit click and a triple-tap on the title, so it must run after onViewsBound. A valid submit
 * disables the inputs and calls listener.onAction; the listener is this activity itself, set in
 * onCreate. The submitter reports back through onSucceeded or onFailed from its worker thread, and
 * both hop to the UI thread.
 */
package com.ralsadex.settings.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.Drawables;
import app.res.FeedbackSettings;
import app.res.Ids;
import app.core.settings.Layouts;
import app.res.ResourceIds;
import app.settings.activity.BaseTitleActivity;
import app.settings.callback.ActionCallback;
import app.lib.settings.util.DeviceInfo;

import com.briteria.common.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FeedbackActivity extends BaseTitleActivity implements
        ActionCallback, FeedbackSubmitter.SubmitCallback {

	private EditText descriptionEdit;
	private EditText contactEdit;
	private TextView countView;

	private CharSequence lastText;
	private boolean hasText = false;
	/**
	 * Volatile because startSubmit replaces it on worker threads while onDestroy reads it on the
	 * main thread.
	 */
	private volatile FeedbackSubmitter submitter;

	private long lastClickTime;
	/**
	 * Counts quick consecutive taps on the title for the device-id toast wired in onPrepare.
	 */
	private int clickCount = 0;
	private String savedContact = "";

	/**
	 * When no view has focus, a new unattached View supplies the window token.
	 */
	public static void hideSoftInput(Activity activity) {
		final InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = activity.getCurrentFocus();
		if (v == null) {
			v = new View(activity);
		}
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideSoftInput(this);
	}

	public void setListener(ActionCallback listener) {
		// onCreate passes this activity, so the submit button ends up calling the activity's own
		// onAction.
		this.listener = listener;

	}

	private void updateSubmitIcon(boolean isSend) {

		int drawable = isSend ? Drawables.ic_feedback_can_send : Drawables.ic_feedback_not_send;
		submitView.setImageResource(drawable);
	}

	private ImageView submitView;

	private void initViews() {
		View inflateView = View.inflate(this, Layouts.layout_feedback_title_submit,
				titleLayout);
		submitView = inflateView.findViewById(Ids.feedback_title_submit);

	}

	/**
	 * An empty contact and the device phone number that getDefaultContact fills in are accepted;
	 * any other value must pass EmailValidator.
	 */
	private boolean isContactValid() {
		String contact = contactEdit.getText().toString();
		if (TextUtils.isEmpty(contact) || contact.equals(DeviceInfo.getPhoneNumber(this)))
			return true;
		return EmailValidator.isValid(contact);
	}

	private boolean isFormValid() {
		String description = descriptionEdit.getText().toString().trim();
		return description.length() > 0
				&& isContactValid();
	}

	@Override
	public void onFailed() {
		showSubmitFailure();

	}

	/**
	 * Prefers the contact saved in FeedbackSettings, then the device phone number. It returns null
	 * when neither exists, so the field is left unset.
	 */
	private String getDefaultContact() {
		if (!TextUtils.isEmpty(FeedbackSettings.getContact()))
			return FeedbackSettings.getContact();
		if (!TextUtils.isEmpty(DeviceInfo.getPhoneNumber(this))) {
			return DeviceInfo.getPhoneNumber(this);
		}
		return null;
	}

	/**
	 * Mirrors isFormValid: an empty description is reported first. Otherwise the failure must come
	 * from the contact, so the email error is shown.
	 */
	private int getValidationMessage() {
		int id = ResourceIds.setting_tip_email_error;
		if (descriptionEdit.getText().toString().trim().length() <= 0) {
			id = ResourceIds.setting_tip_empty_question_descript;
		}
		return id;
	}

	private void showSubmitFailure() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skipped once the activity is finishing, because the callback can arrive after
				// the user has left.
				if (!isFinishing()) {
					ToastUtil.showToast(FeedbackActivity.this,
							ResourceIds.setting_http_request_failed, false);
					submitView.setEnabled(true);
					descriptionEdit.setEnabled(true);
					contactEdit.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onSucceeded() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					ToastUtil.showToast(FeedbackActivity.this,
							ResourceIds.setting_thx_feedback, false);
					savedContact = contactEdit.getText().toString();
					submitView.setEnabled(true);
					descriptionEdit.setEnabled(true);
					contactEdit.setEnabled(true);
					descriptionEdit.setText("");
					contactEdit.setText("");

					FeedbackSettings.setContact(savedContact);

					finish();
				}
			}
		});
	}

	private void startSubmit() {
		// Any earlier submitter is cancelled first. Its callback is cleared, so it cannot report
		// into this activity once the new one starts.
		if (submitter != null)
			submitter.cancel();
		submitter = new FeedbackSubmitter(getApplicationContext(), descriptionEdit
				.getText().toString(), contactEdit.getText().toString(), null, this);

		submitter.submit();
	}

	@Override
	public void onAction() {
		// submit makes a blocking network call, so it runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				startSubmit();
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling clears the submitter's callback, so no result reaches the destroyed activity.
		if (submitter != null)
			submitter.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onViewsBound() {
		descriptionEdit = findViewById(Ids.et_description);
		contactEdit = findViewById(Ids.et_contact);
		countView = findViewById(Ids.tv_count);
		initViews();
	}

	@Override
	protected int getContentLayoutId() {
		return Layouts.content_feedback;
	}

	@Override
	protected int getTitleResId() {
		return ResourceIds.setting_feedback_title;
	}

	@Override
	protected void onPrepare() {
		descriptionEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Example: with 200 characters and the cursor at 200, typing one more gives length
				// 201 and cursor 201. The range 200 to 201 is deleted, the text is set again and
				// the cursor goes back to 200.
				int selectionStart = descriptionEdit.getSelectionStart() - 1;
				int selectionEnd = descriptionEdit.getSelectionEnd();

				if (lastText.length() > 200) {
					ToastUtil.showToast(getApplicationContext(),
							ResourceIds.setting_tip_question_descript_too_much,
							false);
					s.delete(selectionStart, selectionEnd);
					descriptionEdit.setText(s.toString());
					descriptionEdit.setSelection(selectionStart);
				}

				// The submit icon shows the can-send image whenever the description is non-empty,
				// whether or not the form would pass validation.
				hasText = lastText.length() > 0;
				updateSubmitIcon(hasText);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				lastText = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Shows the current length against the 200-character limit enforced in
				// afterTextChanged.
				countView.setText(s.length() + "/200");
			}
		});
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				descriptionEdit.clearFocus();
				contactEdit.clearFocus();
				if (isFormValid()) {
					// The inputs stay disabled until onSucceeded or onFailed enables them again,
					// which blocks a second submit while one is running.
					submitView.setEnabled(false);
					descriptionEdit.setEnabled(false);
					contactEdit.setEnabled(false);
					if (listener != null) {
						listener.onAction();
					}
				} else
					ToastUtil.showToast(getApplication(),
							getValidationMessage(), false);
			}
		});

		// Fills in the contact only when a saved contact or a phone number exists.
		if (getDefaultContact() != null)
			contactEdit.setText(getDefaultContact());

		findViewById(Ids.tv_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((System.currentTimeMillis() - lastClickTime) > 1000){//如果两次点击时间超过1s，则点击数清零重新开始计数
					clickCount = 0;
				}else{
					clickCount++;
				}
				// Trace: the first tap after a pause resets the count to 0, and two more taps,
				// each within a second, raise it to 2. So three quick taps show the device id with
				// a minute timestamp and then restart the count.
				lastClickTime = System.currentTimeMillis();
				if (clickCount==2){
					ToastUtil.showToast(v.getContext().getApplicationContext(),DeviceInfo.getDeviceId(v.getContext().getApplicationContext())+"_"+new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).format(new Date())
					, false);
					clickCount = 0;
					lastClickTime = 0;
				}
			}
		});
	}

	private ActionCallback listener;
}
