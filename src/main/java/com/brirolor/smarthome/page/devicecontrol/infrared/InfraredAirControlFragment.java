/*
 * Drives an infrared air conditioner from a fragment by sending remote key codes for the
 * controlled device. On bind, it restores the last temperature and mode from SharedPreferences and
 * then looks up which keys have been learned, either directly over the area network or through an
 * HTTP request. Taps on key buttons are refused until that lookup fills the inherited
 * mLearnedKeyList. refreshAllKeyStatus then highlights the learned and selected buttons, while
 * controlInfrared sends the codes. onDestroyView writes the temperature back, encoding the mode
 * into the stored value.
 */
package com.brirolor.smarthome.page.devicecontrol.infrared;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.callback.SearchLearnedKeyCallBack;
import com.brirolor.code.http.RestClient;
import com.brirolor.code.utils.LogUtil;
import com.brirolor.code.utils.SharedPreUtils;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.resultcallback.ResultListCallBack;
import com.brirolor.global.util.Utils;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.bean.SmartKey;
import com.brirolor.smarthome.enums.InfraredKey;
import com.brirolor.smarthome.page.devicecontrol.ControlDetailBaseFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.util.MachineUtil;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.util.ArrayList;
import java.util.List;

public class InfraredAirControlFragment extends ControlDetailBaseFragment implements View.OnClickListener {

    private CustomToolBar toolBal;
    private TextView btn_A;
    private TextView btn_B;
    private TextView btn_cold;//制冷
    private TextView btn_hot;//制热
    private TextView tv_temperature;//温度
    private TextView btn_temperatureAdd;//温度加
    private TextView btn_temperatureReduce;//温度减
    private TextView btn_windFlap;//风摆
    private TextView btn_windSpeed;//风速
    /**
     * One listener is shared by all air-conditioner key buttons; toolbar buttons use the
     * fragment's own onClick instead.
     */
    private KeyOnclickListener myOnclickListener = new KeyOnclickListener();

    /**
     * Used when currentTemperature is unknown (-1) or off (0): the first add or reduce press then
     * sets 25 instead of stepping from the old value.
     */
    private static final int NORMAL_TEMP = 25; //正常制冷温度
    private final int MODE_COLD = 1;  //制冷模式
    private final int MODE_HOT = 2;   //制热模式
    private int currentMode = MODE_COLD; // 当前模式
    /**
     * Holds -1 for unknown, 0 for off, and otherwise a Celsius value that the add and reduce
     * handlers keep between 16 and 30.
     */
    private int currentTemperature = -1; // 当前温度  制停时 为 0

    @Override
    public void onDestroyView() {
        // Persisting here means every close of the view leaves a value for getLastStatus to
        // restore next time.
        saveStatus();
        super.onDestroyView();
    }

    /**
     * The device travels in the arguments bundle under "controlDevice" and is read back in
     * onBindView.
     */
    public static InfraredAirControlFragment newInstance(ControlDevice controlDevice) {
        Bundle args = new Bundle();
        args.putSerializable("controlDevice", controlDevice);
        InfraredAirControlFragment fragment = new InfraredAirControlFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_infrared_air_control;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View view) {
        setSwipeBackEnable(false);
        // This must run before initViews, which uses controlDevice for the toolbar title.
        controlDevice = (ControlDevice) getArguments().getSerializable("controlDevice");

        // Views are looked up before listeners are attached to them. getLastStatus sets
        // currentMode before searchData, whose success path calls refreshAllKeyStatus, which reads
        // that mode.
        initViews();
        initListeners();
        getLastStatus();
        searchData();
    }



    private void initViews() {
        toolBal = (CustomToolBar) findView(R.id.toolBal);
        tv_temperature = (TextView) findView(R.id.tv_temperature);
        btn_temperatureAdd = (TextView) findView(R.id.btn_temperatureAdd);
        btn_temperatureReduce = (TextView) findView(R.id.btn_temperatureReduce);
        btn_A = (TextView) findView(R.id.btn_A);
        btn_B = (TextView) findView(R.id.btn_B);
        btn_cold = (TextView) findView(R.id.btn_cold);
        btn_hot = (TextView) findView(R.id.btn_hot);
        btn_windFlap = (TextView) findView(R.id.btn_windFlap);
        btn_windSpeed = (TextView) findView(R.id.btn_windSpeed);

        toolBal.setTitle(controlDevice.getName());
    }

    private void initListeners() {
        toolBal.getLeftBtn().setOnClickListener(this);
        toolBal.getRightBtn().setOnClickListener(this);
        toolBal.getTitleIcon().setOnClickListener(this);

        findView(R.id.imv_off).setOnClickListener(myOnclickListener);
        btn_A.setOnClickListener(myOnclickListener);
        btn_B.setOnClickListener(myOnclickListener);
        btn_cold.setOnClickListener(myOnclickListener);
        btn_hot.setOnClickListener(myOnclickListener);
        btn_windFlap.setOnClickListener(myOnclickListener);
        btn_windSpeed.setOnClickListener(myOnclickListener);
        btn_temperatureAdd.setOnClickListener(myOnclickListener);
        btn_temperatureReduce.setOnClickListener(myOnclickListener);
    }



    private class KeyOnclickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The list stays null until a key search succeeds. A WAN result where no key is
            // learned gives an empty list, which is not null, so taps are allowed then.
            if (mLearnedKeyList == null){
                showShort("请稍后，查询按键中");
                return;
            }

            int i = v.getId();
            if (i == R.id.imv_off) { //关机
                // Setting 0 makes the next add or reduce press restart at NORMAL_TEMP.
                currentTemperature = 0;
                tv_temperature.setText("OFF");
                controlInfrared(InfraredKey.AIR_CLOSE.getKey());
            } else if (i == R.id.btn_A) {
                controlInfrared(InfraredKey.AIR_A.getKey());
            } else if (i == R.id.btn_B) {
                controlInfrared(InfraredKey.AIR_B.getKey());
            } else if (i == R.id.btn_windFlap) {  //风摆
                controlInfrared(InfraredKey.AIR_WIND_SWEPT.getKey());
            } else if (i == R.id.btn_windSpeed) { //风速
                controlInfrared(InfraredKey.AIR_WIND_SPEED.getKey());
            } else if (i == R.id.btn_cold) { //制冷
                // Mode buttons send no infrared code. They only change the highlight and the code
                // used by the next temperature press.
                currentMode = MODE_COLD;
                refreshAllKeyStatus();
            } else if (i == R.id.btn_hot) { //制热
                currentMode = MODE_HOT;
                refreshAllKeyStatus();
            } else if (i == R.id.btn_temperatureAdd) { //加温
                // At 30 the press is ignored and nothing is sent.
                if (currentTemperature >= 30){
                    return;
                }

                // Example: in cold mode 25 becomes 26 and sends 26 - 14 = 12; in hot mode it sends
                // 26 + 1 = 27. So cold covers codes 2..16 and hot covers 17..31 for the range
                // 16..30.
                if (currentTemperature <= 0){
                    currentTemperature = NORMAL_TEMP;
                }else{
                    currentTemperature++;
                }
                int code;
                if (currentMode == MODE_COLD){ //制冷模式
                    code = currentTemperature - 14;
                }else{
                    code = currentTemperature + 1;
                }
                tv_temperature.setText(String.valueOf(currentTemperature) + "℃");
                controlInfrared(code);
            } else if (i == R.id.btn_temperatureReduce) { //温度减
                // Only positive values up to 16 are blocked. Off (0) or unknown (-1) fall through
                // and reset to 25, so the first reduce press after off sends 25, not 24.
                if (currentTemperature > 0 && currentTemperature <= 16){
                    return;
                }

                if (currentTemperature <= 0){
                    currentTemperature = NORMAL_TEMP;
                }else{
                    currentTemperature--;
                }
                int code;
                if (currentMode == MODE_COLD){ //制冷模式
                    code = currentTemperature - 14;
                }else{
                    code = currentTemperature + 1;
                }
                tv_temperature.setText(String.valueOf(currentTemperature) + "℃");
                controlInfrared(code);
            }
        }
    }

    /**
     * 根据存在sp的数据，设置显示
     */
    private void getLastStatus(){
        if (checkControllingMachine()) {
            // Stored values are 16..30 for cold and 31..45 for hot, because saveStatus adds 15 in
            // hot mode. The default -1 means nothing was saved yet.
            int temperature = SharedPreUtils.getInt(getSpKey(ControllingMachineHolder.getInstance().getEquipment()), -1);
            currentTemperature = temperature;
            // Example: a stored 40 becomes 25 in hot mode. Values outside both ranges, such as 0
            // or -1, keep the current mode, which is cold unless changed.
            if (currentTemperature > 30 && currentTemperature < 46){
                currentTemperature -= 15;
                currentMode = MODE_HOT;
            }else if (currentTemperature > 15 && currentTemperature < 31){
                currentMode = MODE_COLD;
            }

            if (currentTemperature == -1){
                tv_temperature.setText("未知");
            }else if (currentTemperature == 0){
                tv_temperature.setText("OFF");
            }else{
                tv_temperature.setText(String.valueOf(currentTemperature) + "℃");
            }
        }

    }

    /**
     * 保存当前温度，制热模式时温度加 15 保存
     */
    private void saveStatus(){
        if (checkControllingMachine()) {
            Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
            int temperature = currentTemperature;
            // The > 0 check keeps off (0) and unknown (-1) unshifted so they read back unchanged.
            // For example, hot 20 is saved as 35.
            if (currentMode == MODE_HOT && temperature > 0){
                temperature += 15;
            }
            SharedPreUtils.setInt(getSpKey(equipment),temperature);
        }
    }

    private String getSpKey(Equipment equipment){
        // The key joins the session account and the controlling machine's device number, so each
        // pair keeps its own stored status.
        return SessionCache.get().getAccount() + "_" + equipment.getDevice_num() + "_airStatus";
    }


    // 查询按键
    private void searchData() {
        if (checkControllingMachine()) {
            Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
            // When currentNetMode is 1, keys are read straight from the device. Otherwise,
            // machines that MachineUtil marks as old get only a toast asking for the local
            // network, and no search is made.
            if (SmartHomeAreaUtil.currentNetMode == 1) {
                searchDataByArea();
            } else {
                if (MachineUtil.isOldMachine(equipment)) {
                    showShort("请连接局域网");
                } else {
                    searchDataByWan();
                }
            }
        }
    }

    private void searchDataByArea() {
        // The loading dialog is closed in both callbacks. The isAlive checks skip view work and
        // pop when the fragment is already gone.
        LoadingUtil.showLoadingDialog(getContext(), false);
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        AreaNetClient.searchLearnedKey(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), new SearchLearnedKeyCallBack() {
            @Override
            public void onSuccess(List<Integer> keyArry) {
                LoadingUtil.stopLoadingDialog();
                if (isAlive()){
                    // The device's list is taken as the learned key codes without filtering.
                    mLearnedKeyList = keyArry;
                    refreshAllKeyStatus();
                }
            }

            @Override
            public void onFail(int code, String result) {
                LoadingUtil.stopLoadingDialog();
                if (isAlive()){
                    searchFail(SmartHomeAreaUtil.getErrMsg(code));
                }
            }
        });
    }

    private void searchDataByWan(){
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        // exitPageAutoCancel ties the request to this fragment. The account, device number,
        // controlled device id and type select whose keys are returned.
        RestClient.builder().exitPageAutoCancel(this)
                .loading(getContext(), false)
                .url("/api/app/ctrl/GetInfAirKey")
                .param("account", SessionCache.get().getAccount())
                .param("devId", equipment.getDevice_num())
                .param("opid", controlDevice.getId())
                .param("type", controlDevice.getType())
                .callback(new ResultListCallBack<SmartKey>(SmartKey.class) {
                    @Override
                    public void onSuccess(List<SmartKey> result) {
                        // Only keys flagged as learned are kept. A null or empty result leaves
                        // mLearnedKeyList as it was, so key taps keep showing the waiting toast.
                        if (Utils.isListNotNull(result)) {
                            mLearnedKeyList = new ArrayList<>();
                            for (SmartKey key : result){
                                if (key.isLearned()){
                                    mLearnedKeyList.add(key.getKey());
                                }
                            }
                            LogUtil.d(TAG, "searchDataByWan onSuccess: " + mLearnedKeyList);
                            refreshAllKeyStatus();
                        } else {
                            showShort("获取数据失败");
                        }
                    }

                    @Override
                    public void onFail(String code, String result) {
                        // A failure shows the server message and leaves the page through
                        // searchFail.
                        searchFail(result);
                    }
                }).build().post();
    }

    /**
     * Everything is first set to grey and then selectively relit, so stale highlights never
     * remain. Temperature buttons are always lit, and the mode buttons reflect currentMode rather
     * than learned state. The isAlive guard is needed because network callbacks call this method.
     */
    private void refreshAllKeyStatus(){
        if (!isAlive()){
            return;
        }
        if (currentMode == MODE_COLD){
            changeBtnStatus(btn_cold,true);
            changeBtnStatus(btn_hot,false);
        }else{
            changeBtnStatus(btn_cold,false);
            changeBtnStatus(btn_hot,true);
        }

        changeBtnStatus(btn_windSpeed,false);
        changeBtnStatus(btn_windFlap,false);
        changeBtnStatus(btn_A,false);
        changeBtnStatus(btn_B,false);

        changeBtnStatus(btn_temperatureAdd,true);
        changeBtnStatus(btn_temperatureReduce,true);

        if (Utils.isListNotNull(mLearnedKeyList)){
            for (Integer key : mLearnedKeyList){
                // Only these four keys change a button. Any other learned code in the list, such
                // as a temperature code, is ignored here.
                if (key == InfraredKey.AIR_A.getKey()){
                    changeBtnStatus(btn_A,true);
                }else if (key == InfraredKey.AIR_B.getKey()){
                    changeBtnStatus(btn_B,true);
                }else if (key == InfraredKey.AIR_WIND_SPEED.getKey()){
                    changeBtnStatus(btn_windSpeed,true);
                }else if (key == InfraredKey.AIR_WIND_SWEPT.getKey()){
                    changeBtnStatus(btn_windFlap,true);
                }
            }
        }
    }

    /**
     * The flag chooses between theme-colour and grey styling. It also marks the selected mode, not
     * only learned keys.
     */
    private void changeBtnStatus(TextView textView,boolean learned){
        if (learned){
            textView.setTextColor(getResources().getColor(R.color.themeColor));
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_rectangle_themecolor_line));
        }else{
            textView.setTextColor(getResources().getColor(R.color.textColor_no_learn));
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_corner_rectangle_gray_line));
        }
    }

    /**
     * The page cannot work without its key list, so a failed search closes the fragment after the
     * message.
     */
    private void searchFail(String result) {
        LoadingUtil.stopLoadingDialog();
        showShort(result);
        pop();
    }


    @Override
    public void onClick(View v) {
        // Only the left toolbar button acts here, closing the page.
        int id = v.getId();
        if (id == toolBal.getLeftBtn().getId()) {
            pop();
        }
    }
}
