/*
 * Lets the user add a six-character temporary door password or edit an existing one by choosing a
 * start date, a duration in hours and a number of uses, then submits everything in one request.
 * The screen is in edit mode when the launching bundle carries a "tempKey" object. Edit mode
 * pre-fills every field and keeps the start as a formatted date, while add mode stores the start
 * as seconds from now. Clicks send the confirm button to validation and the three rows to a date
 * picker or to list dialogs, which write into the shared effective fields that the request later
 * reads. A successful reply returns RESULT_OK and closes the screen.
 */
package com.welmelor.app.smarthome.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.bigkoo.pickerview.TimePickerView;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.smarthome.bean.SmartDoorTempPwd;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.ItemRountGoto;
import com.welmelor.app.ui.PopListDialog;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import timber.log.Timber;

public class SmartDoorAddTempKeyActivity extends BaseActivity {
    /**
     * Both ids come from the launching bundle and are only passed through to the request.
     */
    private String devId, opId;
    private SmartDoorTempPwd tempPwd;

    private EditText et_temp_pwd;
    private Button btn_confirm;
    private ItemRountGoto item_date, item_time, item_count;

    /**
     * effectiveTime is a duration in hours held as text, such as "0.5" or "2"; effectiveCount is
     * the number of uses, which stays 0 until chosen, and confirmAddTempPwd rejects 0.
     */
    private String effectiveDate, effectiveTime;
    private int effectiveCount;
    private TimePickerView pvCustomTime;
    /**
     * Set once in initBundle; it picks the title, the button text, the request type and how the
     * start date is stored.
     */
    private boolean isModify;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_door_add_temp_key;
    }

    @Override
    protected void initBundle(Bundle savedInstanceState) {
        devId = savedInstanceState.getString("devId");
        opId = savedInstanceState.getString("opId");
        tempPwd = (SmartDoorTempPwd) savedInstanceState.getSerializable("tempKey");
        // A serialized key in the bundle is what switches the screen to edit mode.
        isModify = tempPwd != null;
    }

    @Override
    protected void initView() {
        TitleBar title_bar = (TitleBar) findViewById(R.id.title_bar);
        title_bar.setTitle(isModify ? R.string.modify_temp_pwd : R.string.add_temp_pwd);

        et_temp_pwd = (EditText) findViewById(R.id.et_temp_pwd);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        item_date = (ItemRountGoto) findViewById(R.id.item_effective_date);
        item_time = (ItemRountGoto) findViewById(R.id.item_effective_time);
        item_count = (ItemRountGoto) findViewById(R.id.item_effective_count);
    }

    @Override
    protected void initData() {
        btn_confirm.setText(isModify ? R.string.confirm_modify : R.string.confirm_add);

        item_date.setLeftTv(getString(R.string.effective_date));
        item_time.setLeftTv(getString(R.string.effective_time));
        item_count.setLeftTv(getString(R.string.effective_count));
        if (isModify) {
            et_temp_pwd.setText(tempPwd.getTempPWD());
            effectiveDate = tempPwd.getEffectTime();
            // The stored duration is in minutes and is divided by 60.0 into hours, so 90 becomes
            // "1.5" and 120 becomes "2.0", unlike the "2" a list pick would give.
            effectiveTime = (tempPwd.getEffectiveTime() / 60.0) + "";
            effectiveCount = tempPwd.getEffectiveNum();

            item_date.setRightTv(effectiveDate);
            item_time.setRightTv(effectiveTime);
            item_count.setRightTv(effectiveCount + "");
        }
    }

    @Override
    protected void onXmlClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                confirmAddTempPwd();
                break;
            case R.id.item_effective_date:
                showEffectPop();
                break;
            case R.id.item_effective_time:
                // In showEffectPop the tapped index, not the text, decides the stored value, so
                // these arrays must stay in step with that mapping.
                showEffectPop(true, new String[]{"0.5", "1", "2", "3", "4"});
                break;
            case R.id.item_effective_count:
                showEffectPop(false, new String[]{"1", "2", "3", "4", "5"});
                break;
        }
    }

    private void showEffectPop() {
        //隐藏键盘
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard first so it does not cover the picker.
        imm.hideSoftInputFromWindow(et_temp_pwd.getWindowToken(), 0);
        Calendar selectedDate = Calendar.getInstance(); // 新建一个系统当前时间的对象，作为已选择的时间
        // A new picker is built on each open and starts at the current time, not at the previous
        // choice.
        pvCustomTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                //开始时间
                // seconds from now when adding; the date itself when editing, as confirmAddTempPwd reads it
                effectiveDate = isModify ? getTime(date) : ((date.getTime() - new Date().getTime()) / 1000) + "";
                // The row always shows the formatted date, even in add mode, where effectiveDate
                // holds a number of seconds.
                item_date.setRightTv(getTime(date));
            }
        })
                .setDate(selectedDate)
                .setContentSize(21)
                .setType(new boolean[]{false, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.2f)
                .isCenterLabel(false)
                .build();
        pvCustomTime.show();
    }

    /**
     * Uses the same yyyy/MM/dd HH:mm:ss pattern that confirmAddTempPwd and isFirstDateBigger parse
     * with, so all three must change together.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Returns true only when the first time is strictly later; equal times or text that fails to
     * parse give false.
     */
    private boolean isFirstDateBigger(String firstTime, String secondTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date startDate, endDate;
        try {
            startDate = formatter.parse(firstTime);
            endDate = formatter.parse(secondTime);
            return startDate.getTime() > endDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void confirmAddTempPwd() {
        String temp_pwd = et_temp_pwd.getText().toString().trim();
        // The text is trimmed before the length check, so "12345 " counts as five characters and
        // is rejected.
        if (TextUtils.isEmpty(temp_pwd) || temp_pwd.length() != 6) {
            showToast(R.string.please_input_6_pwd);
            return;
        }
        if (TextUtils.isEmpty(effectiveTime)) {
            showToast(R.string.please_select_effective_time);
            return;
        }
        if (effectiveCount == 0) {
            showToast(R.string.please_select_effective_count);
            return;
        }

        if (isModify) {
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            boolean isLess = false;
            try {
                isLess = (format.parse(effectiveDate).getTime() < date.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
                // A start date that cannot be parsed is handled the same way as one in the past.
                isLess = true;
            }
            if (isLess) {
                effectiveDate = getTime(date);//修改时，判断修改过后的时间时候小于当前时间，如果小于的话就修改为当前时间
            }
        }
        setTempPwd(temp_pwd);
    }

    /**
     * isEffectTime picks the duration list or the count list; both write the choice into the
     * shared fields and the matching row.
     */
    private void showEffectPop(final boolean isEffectTime, String[] list) {
        String title = isEffectTime ? getString(R.string.please_select_effective_time) : getString(R.string.please_select_effective_count);

        final PopListDialog dialog = new PopListDialog(this);
        if (!TextUtils.isEmpty(title)) dialog.setTitle(title);

        dialog.setListData(list);
        dialog.setOnItemCallback(new PopListDialog.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                if (isEffectTime) {
                    // Index 0 is the only fractional entry, and every other index equals its own
                    // value, so position 2 stores "2".
                    if (position == 0) {
                        effectiveTime = "0.5";
                    } else {
                        effectiveTime = position + "";
                    }
                    item_time.setRightTv(effectiveTime);
                } else {
                    // Converts the 0-based position into a count, so position 4 stores 5.
                    effectiveCount = position + 1;
                    item_count.setRightTv(effectiveCount + "");
                }
                Timber.d("onItemClick: time: " + effectiveTime + ", count: " + effectiveCount);
                dialog.dismiss();
            }

        });
        dialog.show();
        dialog.setGravity(this);
    }

    private void setTempPwd(String tempPWD) {
        // Sends "1" with the existing pwdID and state when editing, or "0" with an empty id and
        // state "1" when adding; effectiveDate carries seconds in add mode and a date in edit
        // mode.
        OkHttpRequest.setSmartDoorTempKey(this, devId, opId, isModify ? "1" : "0", isModify ? tempPwd.getPwdID() : "",
                tempPWD, effectiveDate, effectiveTime, effectiveCount, (isModify ? tempPwd.getState() + "" : "1"),
                new JsonCallback<ResultString>() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResultString result, Call call, Response response) {
                        // The server's message is shown whether or not it reports success, but
                        // only success closes the screen.
                        showToast(result.getMsg());
                        if (Utils.isState(result.getResultCode())) {
                            // RESULT_OK is what makes SmartDoorTempKeyActivity reload its list.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onAfter(ResultString result, Exception e) {
                        // Runs after success or failure, so the progress dialog never stays up.
                        hideProgressDialog();
                    }
                });
    }
}
