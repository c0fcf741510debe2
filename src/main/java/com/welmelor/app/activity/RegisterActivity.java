/*
 * Runs two flows on one screen, chosen by the isBind extra: registering a new user and binding the
 * current user to a community. On start it requests a location fix. The listener passes the
 * coordinates to mHandler, which loads the province, city and community tree for that point and
 * remembers the community returned with it. The user picks a community in a three-level picker,
 * which sets communityId and communityName. Registration then runs a chain of requests, each
 * started from the previous callback: register, login, gateway config and main index, ending in
 * MainActivity, H5MainActivity or finish. Binding sends one request and returns RESULT_OK.
 */
package com.welmelor.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.brirolor.code.ui.skin.ButtonSkinWrapper;
import com.brirolor.global.Constants;
import com.brirolor.global.entity.Community;
import com.brirolor.global.entity.ResultObj;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.entity.UserInfo;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.util.AppManager;
import com.brirolor.global.util.BDMaplocUtil;
import com.welmelor.app.R;
import com.welmelor.app.activityh5.H5Activity;
import com.welmelor.app.activityh5.H5MainActivity;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.entity.AreaBean;
import com.welmelor.app.entity.BaseCities;
import com.welmelor.app.entity.BaseCountry;
import com.welmelor.app.entity.BaseProvinces;
import com.welmelor.app.entity.GatewayInfo;
import com.welmelor.app.entity.Navigation;
import com.welmelor.app.entity.NavigationBean;
import com.welmelor.app.entity.SmsInfo;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.CommonDialog;
import com.welmelor.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import timber.log.Timber;

/**
 * 注册界面以及绑定小区界面
 */
public class RegisterActivity extends BaseActivity {
    /**
     * SMS button. While the countdown runs it is made unclickable and shows the seconds left.
     */
    private TextView tv_send;
    private TextView tv_title;
    private EditText et_code, et_name;
    private TextView btn_register;

    /**
     * Last location fix as decimal strings. They stay null until the first successful fix and are
     * passed as they are to area queries and login.
     */
    private String lat, lng;
    private TextView tv_community;

    /**
     * Countdown for the SMS button. It is kept in a field so onDestroy can cancel it.
     */
    private CountDownTimer downTimer;
    private ButtonSkinWrapper wrapper_btn_register;
    private String communityId;
    private String communityName;

    /**
     * When true, a location fix no longer starts the automatic area query.
     */
    private boolean isSelectedCommunity;
    /**
     * Set from the isBind extra. It switches the title, the hidden rows, the button text and which
     * action btn_register runs.
     */
    private boolean isBindCommunity;
    /**
     * Handles location results on the thread that created the activity, so the UI and network
     * calls start there rather than in the location callback.
     */
    private Handler mHandler = new Handler() {

        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case LOCATION_SUCCESS:
                    String[] latlng = (String[]) msg.obj;
                    if (!isSelectedCommunity) {
                        queryAreaByLocation(latlng[0], latlng[1], true);
                    }
                    break;
                case LOCATION_FAILED:
                    showToast(R.string.location_failed);
                    break;
            }
        }
    };
    private static final int LOCATION_SUCCESS = 10;

    /**
     * Starts the shared location client. Results arrive through locationListener, which initData
     * registers before calling this.
     */
    public void startLocate() {
        BDMaplocUtil.get(this).start();
    }

    /**
     * Unregisters the listener before stopping, so no later fix reaches mHandler. It is called on
     * the first fix, when the user opens the community row and in onDestroy.
     */
    public void stopLocate() {
        BDMaplocUtil.get(this).unregisterListener();
        BDMaplocUtil.get(this).stop();
    }

    private static final int LOCATION_FAILED = 11;
    private ListView lv;
    private BDMaplocUtil.TCLocationListener locationListener = new BDMaplocUtil.TCLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation loc) {
            Timber.d("onReceiveLocation: 获取定位信息");
            // A null location or location type 167 is reported as a failure. Every other result is
            // treated as a fix.
            if (loc == null || loc.getLocType() == 167) {
                Timber.d("onReceiveLocation: 定位失败");
                mHandler.obtainMessage(LOCATION_FAILED).sendToTarget();
            } else {
                Timber.d("onReceiveLocation: " + loc.getLatitude() + ", " + loc.getLongitude());
                lat = loc.getLatitude() + "";
                lng = loc.getLongitude() + "";
                // Posts the coordinates as a two-element array {lat, lng}, then stops locating so
                // only this first fix is used.
                mHandler.obtainMessage(LOCATION_SUCCESS, new String[]{lat, lng}).sendToTarget();
                stopLocate();
            }
        }
    };


    private List<Community> communityList;
    /**
     * Tree from the last area query: provinces hold cities and cities hold communities. Null or
     * empty means it must be fetched before the picker can open.
     */
    private List<BaseProvinces> provincesList;
    private List<BaseCities> citiesList;

    @Override
    protected void initBundle(Bundle extras) {
        // 得到从上个界面传过来的值，注册还是绑定小区
        if (extras != null) {
            // Stays in registration mode when extras is null or the extra is missing.
            isBindCommunity = extras.getBoolean("isBind", false);
        }
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Reads isBindCommunity, so initBundle must already have run for bind mode to show
        // correctly.
        tv_title.setText(isBindCommunity ? R.string.bind_community : R.string.register);
        et_name = (EditText) findViewById(R.id.et_register_name);
        et_code = (EditText) findViewById(R.id.et_register_code);
        tv_send = (TextView) findViewById(R.id.tv_send_sms);
        tv_community = (TextView) findViewById(R.id.tv_community);
        btn_register = (TextView) findViewById(R.id.btn_register);
        wrapper_btn_register = new ButtonSkinWrapper(btn_register);
        wrapper_btn_register.setSimpleStateWatcher(et_name, et_code);

        // Bind mode hides the SMS row, the code input and the user agreement, leaving only the
        // community choice.
        if (isBindCommunity) {
            findViewById(R.id.rl_register_num).setVisibility(View.GONE);
            et_code.setVisibility(View.GONE);
            findViewById(R.id.ll_user_agreement).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.btn_register)).setText(R.string.commit_space);
        }
    }

    @Override
    protected void initData() {
        // Registers the listener before starting, so the first fix cannot arrive before anyone is
        // listening.
        BDMaplocUtil.get(this).registerListener(locationListener);
        startLocate();
    }

    private int flag = 0;
    /**
     * Names of the last choice as {province, city, community}. initPickerData uses them to find
     * picker indices to preselect.
     */
    private String[] oldCity = new String[3];
    /**
     * Picker indices that match oldCity. They are overwritten only when a name matches, so
     * otherwise they keep earlier values, starting at zero.
     */
    private int[] option = new int[3];


    @Override
    protected void onXmlClick(View view) {
        switch (view.getId()) {
            case R.id.tv_user_agreement:
                //用户协议H5
                Bundle bundle = new Bundle();
                bundle.putString("url", Constants.H5URL_USER_AGREEMENT);
                startActivity(H5Activity.class, bundle);
                break;
            case R.id.btn_exit:
                finish();
                break;
            case R.id.btn_register:
                if (isBindCommunity) {
                    bindCommunity();
                } else {
                    register();
                }
                break;
            case R.id.ll_community:
                // Stops locating so a late fix cannot start an automatic query while the user is
                // choosing. Without a loaded tree it queries with isLocation false, which opens
                // the picker once data arrives; lat and lng may still be null here.
                stopLocate();
                if (provincesList == null || provincesList.size() == 0) {
                    queryAreaByLocation(lat, lng, false);
                } else {
                    showPickerView();
                }
                break;
            case R.id.tv_send_sms:
                sendSms();
                break;
        }
    }

    /**
     * 发送短信
     */
    private void sendSms() {
        // Only checks for a non-empty account of exactly 11 characters; the characters themselves
        // are not checked.
        String account = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, R.string.zhang_hao_bu_neng_wei_kong, Toast.LENGTH_SHORT).show();
            return;
        } else if (account.length() != 11) {
            Toast.makeText(this, R.string.qing_shu_ru_zheng_que_shou_ji_hao_ma, Toast.LENGTH_SHORT).show();
            return;
        }
        // A timer is built on every tap but started only when the server accepts the request, so a
        // failed send leaves the button usable. Each tick shows whole seconds left; for example,
        // 45500 ms remaining shows 45 followed by the seconds label.
        downTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_send.setText((millisUntilFinished / 1000) + getString(R.string.tv_second));
                tv_send.setClickable(false);
            }

            @Override
            public void onFinish() {
                Timber.d("onFinish: ");
                tv_send.setClickable(true);
                tv_send.setText(R.string.tv_send_again);
            }
        };
        OkHttpRequest.sendSms(this, account, "0", new JsonCallback<ResultObj<SmsInfo>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<SmsInfo> result, Call call, Response response) {
                showToast(result.getMsg());
                // The server message is shown whatever the outcome. The countdown runs only when
                // the result code passes Utils.isState.
                if (Utils.isState(result.getResultCode())) {
                    downTimer.start();
                }
            }

            @Override
            public void onAfter(ResultObj<SmsInfo> result, Exception e) {
                hideProgressDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels any countdown so its ticks stop touching views of a destroyed activity. It also
        // stops locating so the listener no longer posts to this screen.
        if (downTimer != null) {
            downTimer.cancel();
        }
        stopLocate();
        super.onDestroy();
    }

    /**
     * Phone number captured by register(). requestRegist and login read it later from their
     * callbacks, so it must be set before the confirm dialog opens.
     */
    private String account;

    /**
     * 注册
     */
    private void register() {
        account = et_name.getText().toString().trim();
        final String code = et_code.getText().toString().trim();
        // Checks run in order: an 11-character phone number, a non-empty code, then a chosen
        // community. The first failure shows its message and stops.
        if (TextUtils.isEmpty(account) || account.length() != 11) {
            showToast(R.string.qing_shu_ru_zheng_que_shou_ji_hao_ma);
            et_name.requestFocus();
            return;
        } else if (TextUtils.isEmpty(code)) {
            showToast(R.string.please_enter_verification_code);
            et_code.requestFocus();
            return;
        } else if (TextUtils.isEmpty(communityId)) {
            showToast(R.string.please_select_your_community_first);
            return;
        } else {
            final CommonDialog dialog = new CommonDialog(this);
            // Asks the user to confirm the chosen community by name. Choosing again reopens the
            // picker, fetching the tree first if it is not loaded.
            dialog.setMessage(String.format(getString(R.string.string_comfirm_register_community), communityName));
            dialog.setCancelClickListener(getString(R.string.select_again), new CommonDialog.OnCancelClickListener() {
                @Override
                public void onCancelClick() {
                    dialog.dismiss();
                    if (provincesList == null || provincesList.size() == 0) {
                        queryAreaByLocation(lat, lng, false);
                    } else {
                        showPickerView();
                    }
                }
            });
            dialog.setConfirmClickListener(getString(R.string.confirm), new CommonDialog.OnConfirmClickListener() {
                @Override
                public void onConfirmClick() {
                    dialog.dismiss();
                    requestRegist(code);
                }
            });
            dialog.show();
        }
    }

    private void requestRegist(String code) {
        // Sends the account, the code, a fixed literal and communityId. A passing result logs in
        // straight away with the same account.
        OkHttpRequest.regist(this, account, code, "123456", communityId, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString result, Call call, Response response) {
                // The account is saved to the session cache before the result code is checked, so
                // it is stored even when registration fails.
                SessionCache.get().setAccount(account);
                if (Utils.isState(result.getResultCode())) {
                    showToast(R.string.register_successful);
                    login();
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onAfter(ResultString result, Exception e) {
                hideProgressDialog();
            }
        });
    }


    /**
     * 根据经纬度查询省市及小区数据
     */
    private void queryAreaByLocation(String lat, String lng, boolean isLocation) {
        // isLocation true means a location fix made this call: the tree is stored and the returned
        // community is copied into oldCity without opening the picker. False means the user asked
        // for the picker, which opens once the tree is stored. An empty province list or a failing
        // result shows a network error and leaves provincesList unchanged.
        OkHttpRequest.queryAreaByLocation(this, lat, lng, new JsonCallback<ResultObj<AreaBean>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<AreaBean> result, Call call, Response response) {
                if (Utils.isState(result.getResultCode()) && result.getData() != null) {
                    AreaBean data = result.getData();
                    if (data.getBaseProvinces() != null && data.getBaseProvinces().size() > 0) {
                        RegisterActivity.this.provincesList = data.getBaseProvinces();
                        if (isLocation) {
                            BaseProvinces provinces = data.getCurrentCity();
                            Community oldCommunity = data.getCommunityBean();
                            String cityName = "";
                            // oldCity is filled only when both the current city and a community
                            // come back. The city name is the first city under the returned
                            // province, or empty if there is none; an empty name keeps
                            // initPickerData from treating the choice as complete.
                            if (oldCommunity != null && provinces != null) {
                                List<BaseCities> cityList = provinces.getBaseCities();
                                if (cityList != null && cityList.size() > 0) {
                                    BaseCities citys = cityList.get(0);
                                    cityName = citys.getName();
                                }
                                RegisterActivity.this.oldCity[0] = provinces.getName();
                                RegisterActivity.this.oldCity[1] = cityName;
                                RegisterActivity.this.oldCity[2] = oldCommunity.getName();
                            }
                        } else {
                            RegisterActivity.this.showPickerView();
                        }
                    } else {
                        showToast(R.string.network_exception);
                    }

                } else {
                    showToast(R.string.network_exception);
                }
            }

            @Override
            public void onAfter(ResultObj<AreaBean> result, Exception e) {
                hideProgressDialog();
            }
        });

    }

    /**
     * Becomes true once oldCity holds all three names and is never cleared afterwards, so every
     * later picker preselects the stored indices.
     */
    boolean isSelected = false;

    private void showPickerView() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard so it does not cover the picker.
        imm.hideSoftInputFromWindow(et_code.getWindowToken(), 0);
        //弹出选择器
        initPickerData();
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(RegisterActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                oldCity[0] = options1Items.get(options1);
                oldCity[1] = options2Items.get(options1).get(option2);
                oldCity[2] = options3Items.get(options1).get(option2).get(options3);
                // Shows the three names joined without separators and keeps the community name for
                // the confirm dialog.
                tv_community.setText(oldCity[0] + oldCity[1] + oldCity[2]);
                communityName = oldCity[2];
                BaseCities bs = provincesList.get(options1).getBaseCities().get(option2);
                // A city without communities shows one empty entry. Picking it sets communityId to
                // null, so register and bind still reject the choice.
                communityId = (bs.getBaseCities() == null || bs.getBaseCities().size() == 0)
                        ? null : bs.getBaseCities().get(options3).getId();
                Timber.d("onOptionsSelect: " + communityId);
            }
        }).setTitleText(getString(R.string.cart_commnuity)).setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20).build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        // Preselects the indices from initPickerData. Names not found in the current tree leave
        // earlier or default zero indices.
        if (isSelected) {//如果之前已有选中的小区
            for (int oo : option) {
                Timber.d("showPickerView: " + oo);
            }
            pvOptions.setSelectOptions(option[0], option[1], option[2]);
        }
        pvOptions.show();
    }

    /**
     * Parallel picker data: options1Items[i] is a province, options2Items[i][j] a city in it, and
     * options3Items[i][j][k] a community in that city. The indices match provincesList, so picker
     * positions map back to entries.
     */
    private ArrayList<String> options1Items = new ArrayList<>();
    private List<ArrayList<String>> options2Items = new ArrayList<>();
    private List<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Rebuilds the picker data on every call. For province A with city X (communities c1, c2) and
     * city Y (none), it builds [A], [[X, Y]] and [[[c1, c2], [""]]]; with oldCity A, X, c2, option
     * becomes 0, 0, 1.
     */
    private void initPickerData() {
        if (!TextUtils.isEmpty(oldCity[0]) && !TextUtils.isEmpty(oldCity[1]) && !TextUtils.isEmpty(oldCity[2])) {
            isSelected = true;
        }
        //每次重新生成选择器数据
        options1Items.clear();
        options2Items.clear();
        options3Items.clear();
        for (int i = 0; i < provincesList.size(); i++) {//遍历省份
            BaseProvinces provinceBean = provincesList.get(i);
            ArrayList<String> options2 = new ArrayList<>();
            ArrayList<ArrayList<String>> options3 = new ArrayList<>();
            String province = provinceBean.getName();
            // Matching is nested: a city only matches inside the matched province, and a community
            // only inside the matched city.
            boolean provinceMatched = isSelected && oldCity[0].equals(province);
            if (provinceMatched) {
                option[0] = i;
            }
            for (int j = 0; j < provinceBean.getBaseCities().size(); j++) {//遍历该省份的所有城市
                BaseCities cityBean = provinceBean.getBaseCities().get(j);
                String city = cityBean.getName();
                boolean cityMatched = provinceMatched && oldCity[1].equals(city);
                if (cityMatched) {
                    option[1] = j;
                }
                options2.add(city);

                ArrayList<String> options3Item = new ArrayList<>();
                //该城市没有小区
                if (cityBean.getBaseCities() == null || cityBean.getBaseCities().size() == 0) {
                    // Keeps a placeholder so each city has one third-column list and the three
                    // lists stay aligned.
                    options3Item.add("");
                } else {
                    for (int k = 0; k < cityBean.getBaseCities().size(); k++) {//遍历该城市的所有地区
                        String areaName = cityBean.getBaseCities().get(k).getName();
                        if (cityMatched && oldCity[2].equals(areaName)) {
                            option[2] = k;
                        }
                        options3Item.add(areaName);
                    }
                }
                options3.add(options3Item);
            }
            options1Items.add(province);
            options2Items.add(options2);
            options3Items.add(options3);
        }
    }

    /**
     * 绑定小区
     */
    private void bindCommunity() {
        // Needs a picked community. A passing result returns RESULT_OK to the caller and closes;
        // any other result shows the server message and stays open.
        if (TextUtils.isEmpty(communityId)) {
            showToast(R.string.please_select_your_community_first);
            return;
        } else {
            OkHttpRequest.bindCommunity(this, communityId, new JsonCallback<ResultString>() {
                @Override
                public void onBefore(BaseRequest request) {
                    showProgressDialog();
                }

                @Override
                public void onSuccess(ResultString result, Call call, Response response) {
                    if (Utils.isState(result.getResultCode())) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast(result.getMsg());
                    }
                }

                @Override
                public void onAfter(ResultString result, Exception e) {
                    hideProgressDialog();
                }
            });
        }
    }


    private void login() {
        // Logs in with the registered account, an empty string, a fixed literal, the JPush
        // registration ID and the last fix, which may be null. A passing result without a
        // community ID shows a message and closes; a failing result or an error also closes.
        OkHttpRequest.login(this, account, "", "9", JPushInterface.getRegistrationID(RegisterActivity.this), lat, lng, new JsonCallback<ResultObj<UserInfo>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<UserInfo> result, Call call, Response response) {
                if (Utils.isState(result.getResultCode())) {
                    if (result.getData() == null || TextUtils.isEmpty(result.getData().getComId())) {
                        showToast(R.string.location_failed_hand);
                        finish();
                    } else {
                        UserInfo userInfo = result.getData();
                        // Stores the user and the name in the session before the gateway step,
                        // which gets its account and index type from the same user.
                        SessionCache.get().setUserInfo(userInfo);
                        SessionCache.get().setIdnName(result.getIdnName());
                        getGatewayConfig(userInfo.getIndexType(), userInfo.getAccount());
                    }
                } else {
                    showToast(result.getMsg());
                    finish();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                finish();
            }

            @Override
            public void onAfter(ResultObj<UserInfo> result, Exception e) {
                hideProgressDialog();
            }
        });
    }

    private boolean isZigbee;

    /**
     * isZigbee is true only when the result passes and the company ID equals "2"; a failing, empty
     * or error result leaves it false.
     */
    private void getGatewayConfig(final String indexTpye, final String account) {
        OkHttpRequest.getGatewayConfig(this, account, new JsonCallback<ResultObj<GatewayInfo>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<GatewayInfo> result, Call call, Response response) {
                if (Utils.isState(result.getResultCode()) && result.getData() != null) {
                    if ("2".equals(result.getData().getCompanyId())) {
                        isZigbee = true;
                        Timber.d("onSuccess: gatewayQuery: 物联zigbee");
                    } else {
                        isZigbee = false;
                        Timber.d("onSuccess: gatewayQuery: 智能家居");
                    }
                } else {
                    isZigbee = false;
                    Timber.d("onSuccess: gatewayQuery: 智能家居");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                isZigbee = false;
                Timber.d("onError: gatewayQuery: 智能家居");
            }

            @Override
            public void onAfter(ResultObj<GatewayInfo> result, Exception e) {
                hideProgressDialog();
                // Saves the flag and continues from onAfter, so the next step does not depend on
                // which branch set isZigbee.
                SessionCache.get().setZigbee(isZigbee);
                gatMainIndex(indexTpye, account);
            }
        });

    }

    /**
     * Shows the server message first. With a non-empty navigation bar list it opens MainActivity
     * with the Zigbee flag, the bars as JSON and the name, then closes the other activities except
     * the main one. Without bars, index type "0" just closes this screen and any other type opens
     * H5MainActivity. A failing result or an error closes this screen.
     */
    private void gatMainIndex(final String indexTpye, final String account) {
        OkHttpRequest.getMainIndex(this, account, new JsonCallback<ResultObj<NavigationBean>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<NavigationBean> result, Call call, Response response) {
                showToast(result.getMsg());
                if (Utils.isState(result.getResultCode())) {
                    if (result.getData() != null && Utils.isListNotNull(result.getData().getNavBars())) {
                        //导航栏数据
                        List<Navigation> navigationList = result.getData().getNavBars();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isZigbee", isZigbee);
                        bundle.putString("navigationBar", Utils.isListNotNull(navigationList) ? new Gson().toJson(navigationList) : "");
                        bundle.putString("idnName", result.getIdnName());
                        startActivity(MainActivity.class, bundle);
                        AppManager.getInstance().finishActivityExceptMain();
                    } else {
                        if ("0".equals(indexTpye)) {
                            finish();
                        } else {
                            startActivity(H5MainActivity.class);
                            AppManager.getInstance().finishActivityExceptMain();
                        }
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                finish();
            }

            @Override
            public void onAfter(ResultObj<NavigationBean> result, Exception e) {
                hideProgressDialog();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }
}
