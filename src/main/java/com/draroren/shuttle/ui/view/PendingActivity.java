/*
 * Shows the waiting-for-approval layout with a back button in the title bar.
 */
package com.draroren.shuttle.ui.view;

import android.os.Bundle;

import com.draroren.shuttle.R;

/**
 * 账号待审核
 */
public class PendingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pending_layout);
		super.onCreate(savedInstanceState);
		setTitle("等待审核");
		setLeftBtnVisible();
	}
}
