/*
 * Lets the user pick between two display choices and saves the pick as the boolean "isPressRoom"
 * in the private "cfg" preferences file. The pick is also copied to the static
 * SmartConfigs.isPressRoom. initData reads the saved value and checks the matching radio button,
 * and the group listener set up in initView writes every later change back to both places.
 */
package com.welmelor.app.smarthome.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.smarthome.until.SmartConfigs;

public class IndividuationActivity extends BaseActivity {

	// 个性化设置
	private IndividuationActivity instance = this;
	private RelativeLayout left_rl;
	private RadioGroup groupInd;
	private RadioButton RBtnPressRoom, RBtnByList;
	private SharedPreferences sp;
	private boolean isPressRoom;

	@Override
	public void initView() {
		left_rl = findViewById(R.id.left_rl);
		groupInd = findViewById(R.id.groupInd);
		RBtnPressRoom = findViewById(R.id.RBtnPressRoom);
		RBtnByList = findViewById(R.id.RBtnByList);
		setListener();
	}

	public void setListener() {
		left_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		groupInd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The preferences are committed and SmartConfigs is updated in the same branch, so
				// the stored value and the in-memory flag always agree; any other checkedId
				// changes neither.
				SharedPreferences.Editor editor = sp.edit();
				if (checkedId == RBtnPressRoom.getId()) {
					editor.putBoolean("isPressRoom", true);
					editor.commit();
					SmartConfigs.isPressRoom = true;
				} else if (checkedId == RBtnByList.getId()) {
					editor.putBoolean("isPressRoom", false);
					editor.commit();
					SmartConfigs.isPressRoom = false;
				}
			}
		});
	}

	@Override
	public void initData() {
		// sp has to be assigned before the setChecked calls below, because checking a button
		// inside the group runs the listener, which calls sp.edit().
		sp = instance.getSharedPreferences("cfg", MODE_PRIVATE);
		// The default is true, so on first launch the RBtnPressRoom option is selected and then
		// saved by the listener.
		isPressRoom = sp.getBoolean("isPressRoom", true);
		if (isPressRoom) {
			RBtnPressRoom.setChecked(true);
		} else {
			RBtnByList.setChecked(true);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.individuation;
	}
}
