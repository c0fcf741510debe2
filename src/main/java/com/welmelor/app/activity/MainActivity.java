/*
 * Builds the app's main screen from a JSON navigation list passed in the launch bundle: two or
 * four bottom tabs, each paired by index with a fragment in a non-swipeable pager, with tab icons
 * loaded in the background as selected/unselected drawables. On start it also fetches a token and
 * connects CloudCall, caches the door-equipment list in SPUtils, and sets JPush alias and tags
 * through a handler that retries on timeout. The door button opens the equipment list on tap. On
 * long press it unlocks a shortcut door over HTTP, falling back to a CloudCall data send, or
 * starts a video call. Event bus messages switch to the first tab or show and hide a coupon
 * bubble.
 */
package com.welmelor.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.brirolor.call.CloudCall;
import com.brirolor.global.entity.ResultList;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.entity.UserInfo;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.util.SPUtils;
import com.welmelor.app.R;
import com.welmelor.app.adapter.FragAdapter;
import com.welmelor.app.base.BaseFragment;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.entity.EquipmentDoor;
import com.welmelor.app.entity.Navigation;
import com.welmelor.app.event.MsgEvent;
import com.welmelor.app.fragment.Family2Fragment;
import com.welmelor.app.fragment.H5Fragment;
import com.welmelor.app.fragment.MineFragment;
import com.welmelor.app.fragment.WulianFragment;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.CommonDialog;
import com.welmelor.app.ui.NoScrollViewPager;
import com.welmelor.app.utils.PublishMsgUtil;
import com.welmelor.app.utils.Utils;
import com.yzxtcp.listener.OnSendTransRequestListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Supplies the layout and the initBundle, initView and initData hooks to EventBaseActivity;
 * deviceEvent receives MsgEvent posts on the main thread. initData needs navigationList, which
 * only initBundle fills.
 */
public class MainActivity extends EventBaseActivity {
    /**
     * Parsed from the "navigationBar" JSON; entry i gives the label, icons and fragment for tab i,
     * so its order is the tab order.
     */
    private List<Navigation> navigationList;
    /**
     * Chooses WulianFragment instead of Family2Fragment for the tab whose url is "ufamily".
     */
    private boolean isZigbee;
    /**
     * Used as the prefix of tab icon URLs; when empty it is replaced by the session's idnName.
     */
    private String idnName;

    private NoScrollViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Visible tab containers in display order; index i matches fragments.get(i) and pager page i.
     * The code expects child 0 of each container to be an ImageView and child 1 a TextView.
     */
    private List<LinearLayout> llList;
    private LinearLayout ll_main;
    private LinearLayout ll_bubble;
    private TextView tv_bubble;
    private TextView tv_door;

    /**
     * Time of the last back press that showed the exit toast. Because it starts at 0, the first
     * press always shows the toast.
     */
    private long mExitTime;

    /**
     * Marks the tapped tab selected and unclickable, so tapping the current tab again does
     * nothing, and resets all other tabs. It switches pages without animation. It is also called
     * directly to select a tab from code.
     */
    private View.OnClickListener mOnLLClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < llList.size(); i++) {
                if (llList.get(i) == v) {
                    v.setSelected(true);
                    v.setClickable(false);
                    viewPager.setCurrentItem(i, false);
                } else {
                    llList.get(i).setSelected(false);
                    llList.get(i).setClickable(true);
                }
            }
        }
    };

    /**
     * Page shown before the next page change, so that fragment can be paused.
     */
    int currentPageIndex = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initBundle(Bundle bundle) {
        // With no bundle, navigationList stays null and initData builds no tab bar.
        if (bundle != null) {
            String str = bundle.getString("navigationBar");
            if (!TextUtils.isEmpty(str)) {
                Gson gson = new Gson();
                // The TypeToken keeps the generic element type, so Gson creates Navigation objects
                // rather than maps.
                navigationList = gson.fromJson(str, new TypeToken<List<Navigation>>() {}.getType());
            }
            isZigbee = bundle.getBoolean("isZigbee", false);
            idnName = bundle.getString("idnName");
        }
    }

    @Override
    protected void initView() {
        ll_bubble = (LinearLayout) findViewById(R.id.ll_main_bubble);
        tv_bubble = (TextView) findViewById(R.id.tv_main_bubble);

        tv_door = (TextView) findViewById(R.id.tv_door);
        tv_door.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an audited user may reach the door list; everyone else is told the review
                // is pending and sent to bind a room.
                if (SessionCache.get().isAudited()) {
                    getEquipmentList();
                } else {
                    showToast(R.string.bind_room_pending_review);
                    startActivity(BindRoomActivity.class);
                }
            }
        });

        tv_door.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press acts on the stored shortcut door. If "isShortcutVideo" is false it
                // unlocks directly; otherwise it looks the door up in the cached equipment list
                // and places an outgoing video call. An empty shortcut does nothing.
                String shortcutNum = SPUtils.get().getString("shortcutNum");
                if (!TextUtils.isEmpty(shortcutNum)) {
                    if (!SPUtils.get().getBoolean("isShortcutVideo")) {
                        unlock(shortcutNum);
                    } else {
                        String str = SPUtils.get().getString("equipment");
                        // Reads the list cached by initDoorList or getEquipmentList; if nothing is
                        // cached, nothing happens.
                        List<EquipmentDoor> list = JsonConvert.fromJson(str, new TypeToken<List<EquipmentDoor>>() {}.getType());
                        if (Utils.isListNotNull(list)) {
                            for (int i = 0; i < list.size(); i++) {
                                if (shortcutNum.equals(list.get(i).getEquipmentNum())) {
                                    EquipmentDoor equipmentDoor = list.get(i);
                                    // A matching door missing its talk name, name or number is
                                    // skipped silently. The loop does not stop at the first match,
                                    // so duplicate numbers would start one call per entry.
                                    if (!TextUtils.isEmpty(equipmentDoor.getTalkName()) && !TextUtils.isEmpty(equipmentDoor.getEquipmentName()) && !TextUtils.isEmpty(equipmentDoor.getEquipmentNum())) {
                                        Intent it = new Intent(MainActivity.this, CallVideoActivity.class);
                                        it.putExtra("is_call_out", true);
                                        it.putExtra("call_client", equipmentDoor.getTalkName());
                                        it.putExtra("call_name", equipmentDoor.getEquipmentName());
                                        it.putExtra("call_num", equipmentDoor.getEquipmentNum());
                                        startActivity(it);
                                    }
                                }
                            }
                        }
                    }
                }
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        initService();
        // The tab bar is built only for two or four entries; any other count leaves the pager
        // without an adapter. Clicking llList.get(0) selects the first tab and page 0.
        if (navigationList != null && (navigationList.size() == 2 || navigationList.size() == 4)) {
            initNavigationBar();
            mOnLLClickListener.onClick(llList.get(0));
        }
        showSetPwdDialog();
    }


    /**
     * Starts three independent asynchronous setups; none waits on another.
     */
    private void initService() {
        initYZXService();
        initDoorList();
        bindJPush();
    }

    private void initNavigationBar() {
        ll_main = (LinearLayout) findViewById(R.id.ll_main_bottom);
        ll_main.setVisibility(View.VISIBLE);
        LinearLayout ll_bottom1 = (LinearLayout) findViewById(R.id.ll_bottom1);
        LinearLayout ll_bottom2 = (LinearLayout) findViewById(R.id.ll_bottom2);
        LinearLayout ll_bottom3 = (LinearLayout) findViewById(R.id.ll_bottom3);
        LinearLayout ll_bottom4 = (LinearLayout) findViewById(R.id.ll_bottom4);
        // With two tabs, the first and fourth slots are used and the middle two are hidden, so the
        // tabs sit at the ends of the bar.
        if (navigationList.size() == 2) {
            Timber.d("initView: 2");
            llList = new ArrayList<>();
            llList.add(ll_bottom1);
            llList.add(ll_bottom4);
            ll_bottom2.setVisibility(View.GONE);
            ll_bottom3.setVisibility(View.GONE);
        } else if (navigationList.size() == 4) {
            Timber.d("initView: 4");
            llList = new ArrayList<>();
            llList.add(ll_bottom1);
            llList.add(ll_bottom2);
            llList.add(ll_bottom3);
            llList.add(ll_bottom4);
        } else {
            Timber.d("initView: 0");
            ll_main.setVisibility(View.INVISIBLE);
        }

        idnName = TextUtils.isEmpty(idnName) ? SessionCache.get().getIdnName() : idnName;
        // Icons are loaded only when some idnName is known; otherwise the layout's default images
        // stay.
        if (!TextUtils.isEmpty(idnName) && (llList.size() == 2 || llList.size() == 4)) {
            for (int i = 0; i < llList.size(); i++) {
                // Both icons are needed to build the selected/unselected pair, so a tab missing
                // either keeps its default image.
                if (TextUtils.isEmpty(navigationList.get(i).getLogo()) || TextUtils.isEmpty(navigationList.get(i).getUnlogo())) {
                    continue;
                }
                // The URL is the prefix joined with the file name by a slash, e.g. idnName "res"
                // and logo "a.png" give "res/a.png".
                String logoUrl = idnName + "/" + navigationList.get(i).getLogo();
                String unLogoUrl = idnName + "/" + navigationList.get(i).getUnlogo();
                ImageView iv = (ImageView) llList.get(i).getChildAt(0);
                // One background task per tab; it fills this tab's ImageView when both bitmaps
                // arrive.
                new ImageSelectorAsyncTask(iv).execute(logoUrl, unLogoUrl);

            }
        }

        for (int i = 0; i < llList.size(); i++) {
            llList.get(i).setOnClickListener(mOnLLClickListener);
        }
        initFragment();
        initViewPager();
    }

    /**
     * Sets each tab label from the entry name, then creates one fragment per entry in the same
     * order, so tab i and page i match.
     */
    private void initFragment() {
        for (int i = 0; i < llList.size(); i++) {
            if (navigationList.get(i).getName() != null) {
                TextView textView = (TextView) llList.get(i).getChildAt(1);
                textView.setText(navigationList.get(i).getName());
            }
        }

        // The two-tab and four-tab branches build fragments the same way; only the logging
        // differs.
        if (navigationList.size() == 2) {
            for (int i = 0; i < navigationList.size(); i++) {
                // Matching order matters: a url of "ufamily" wins first, then the name "我的" gives
                // the profile fragment, and anything else becomes a web fragment loading that url.
                if ("ufamily".equals(navigationList.get(i).getUrl())) {
                    BaseFragment fragment;
                    if (isZigbee) {
                        fragment = new WulianFragment();
                    } else {
                        fragment = new Family2Fragment();
                    }
                    fragments.add(fragment);
                } else if ("我的".equals(navigationList.get(i).getName())) {
                    MineFragment fragment = new MineFragment();
                    fragments.add(fragment);
                } else {
                    H5Fragment fragment = new H5Fragment();
                    fragment.setArguments(setArgument(navigationList.get(i).getUrl()));
                    fragments.add(fragment);
                }
            }
        } else if (navigationList.size() == 4) {
            for (int i = 0; i < navigationList.size(); i++) {
                if ("ufamily".equals(navigationList.get(i).getUrl())) {
                    Timber.d("initFragment: ufamily");
                    BaseFragment fragment;
                    if (isZigbee) {
                        fragment = new WulianFragment();
                    } else {
                        fragment = new Family2Fragment();
                    }
                    fragments.add(fragment);
                } else if ("我的".equals(navigationList.get(i).getName())) {
                    Timber.d("initFragment: mine");
                    MineFragment fragment = new MineFragment();
                    fragments.add(fragment);
                } else {
                    Timber.d("initFragment: url");
                    H5Fragment fragment = new H5Fragment();
                    fragment.setArguments(setArgument(navigationList.get(i).getUrl()));
                    fragments.add(fragment);
                }
            }
        }
    }

    /**
     * Wraps the url under the "url" key, which H5Fragment receives as its arguments.
     */
    private Bundle setArgument(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        return bundle;
    }

    private void initViewPager() {
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        FragAdapter adapter = new FragAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Keeping three pages on each side of the current one means all four tabs stay alive, so
        // switching tabs never rebuilds a fragment.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //fragment监听选中状态
                fragments.get(currentPageIndex).onPause(); // 调用切换前Fragment的onPause()
                if (fragments.get(position).isAdded()) {
                    fragments.get(position).onResume(); // 调用切换后Fragment的onResume()
                }
                currentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 修改密码提示框
     */
    private void showSetPwdDialog() {
        // The prompt appears only when the session's setPwd flag is "0". It cannot be dismissed by
        // touching outside. Confirming opens ForgetPwdActivity in modify mode.
        if ("0".equals(SessionCache.get().getUserInfo().getSetPwd())) {
            CommonDialog dialog = new CommonDialog(this);
            dialog.setMessage(getString(R.string.is_set_login_pwd));
            dialog.setCancelClickListener(getString(R.string.not_set_now), new CommonDialog.OnCancelClickListener() {
                @Override
                public void onCancelClick() {
                    dialog.dismiss();
                }
            });
            dialog.setConfirmClickListener(getString(R.string.to_set), new CommonDialog.OnConfirmClickListener() {
                @Override
                public void onConfirmClick() {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("modifyPwd", true);
                    startActivity(ForgetPwdActivity.class, bundle);
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Fetches a fresh door list and opens AccessDoorActivity for unlocking. The door button is
     * disabled from onBefore until onAfter, so repeated taps cannot start overlapping requests.
     */
    private void getEquipmentList() {
        OkHttpRequest.getEquipmentList(this, new JsonCallback<ResultList<EquipmentDoor>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
                tv_door.setClickable(false);
            }

            @Override
            public void onSuccess(ResultList<EquipmentDoor> resultObj, Call call, Response response) {
                if (Utils.isState(resultObj.getResultCode())) {
                    List<EquipmentDoor> list = resultObj.getData();
                    if (Utils.isListNotNull(list)) {
                        // The cache is rewritten only if it was never saved or is more than 600000
                        // ms (ten minutes) old. For example, saved at 1,000,000 and now 1,500,000
                        // gives 500,000, so the cache is kept. The fresh list is still passed to
                        // the next screen either way.
                        long saveTime = (long) SPUtils.get().get("equipmentTime", 0L);
                        long nowTime = System.currentTimeMillis();
                        String str = JsonConvert.toJson(list);
                        long result = nowTime - saveTime;
                        Timber.d("onResponse: saveTime: " + saveTime + ", nowTime: " + nowTime + ", result: " + result);
                        if (saveTime == 0L || result > 600000) {
                            Timber.d("onResponse: 缓存门口机列表");
                            SPUtils.get().put("equipmentTime", System.currentTimeMillis());
                            SPUtils.get().putString("equipment", str);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("equipment", str);
                        bundle.putBoolean("isUnlock", true);
                        startActivity(AccessDoorActivity.class, bundle);
                    } else {
                        // A successful response with an empty list only shows a toast.
                        showToast(R.string.door_list_is_null);
                    }
                } else {
                    showToast(resultObj.getMsg());
                }
            }

            @Override
            public void onAfter(ResultList<EquipmentDoor> resultObj, Exception e) {
                hideProgressDialog();
                tv_door.setClickable(true);
            }
        });
    }

    /**
     * 获取门口机列表缓存到本地
     */
    private void initDoorList() {
        // Fills the door-list cache at startup. On success it overwrites the cache and resets its
        // timestamp without any age check. Failures are only logged, and the user sees nothing.
        OkHttpRequest.getEquipmentList(this, new JsonCallback<ResultList<EquipmentDoor>>() {
            @Override
            public void onSuccess(ResultList<EquipmentDoor> resultObj, Call call, Response response) {
                if (Utils.isState(resultObj.getResultCode())) {
                    List<EquipmentDoor> list = resultObj.getData();
                    if (Utils.isListNotNull(list)) {
                        String str = JsonConvert.toJson(list);
                        Timber.d("onResponse: 缓存门口机列表");
                        SPUtils.get().put("equipmentTime", System.currentTimeMillis());
                        SPUtils.get().putString("equipment", str);
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                e.printStackTrace();
                Timber.d("onError: 获取门口机列表失败");
            }
        });
    }

    /**
     * Tries the HTTP unlock first. A failing result code or a network error falls back to
     * unlockTransmission, carrying the message to show if the fallback also fails.
     */
    private void unlock(final String equipmentNum) {
        OkHttpRequest.unlock(this, equipmentNum, new JsonCallback<ResultString>() {
            @Override
            public void onSuccess(ResultString resultObj, Call call, Response response) {
                if (Utils.isState(resultObj.getResultCode())) {
                    showToast(R.string.unlock_successful);
                } else {
                    unlockTransmission(equipmentNum, resultObj.getMsg());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                unlockTransmission(equipmentNum, getString(R.string.network_exception));
            }
        });
    }

    /**
     * Finds the door's talk name in the cached list and sends the unlock through CloudCall. If
     * there is no cache or no match, nothing happens and no message is shown.
     */
    private void unlockTransmission(String equipmentNum, String msg) {
        String str = SPUtils.get().getString("equipment");
        List<EquipmentDoor> list = new Gson().fromJson(str, new TypeToken<List<EquipmentDoor>>() {}.getType());
        if (Utils.isListNotNull(list)) {
            for (int i = 0; i < list.size(); i++) {
                if (equipmentNum.equals(list.get(i).getEquipmentNum())) {

                    // There is no break, so every cached entry with this number triggers a send.
                    unlockU9YZX(list.get(i).getTalkName(), msg);

                }
            }
        }
    }

    /**
     * The progress dialog shown here is hidden in both callbacks. On failure the toast shows the
     * earlier HTTP message, not CloudCall's error description.
     */
    private void unlockU9YZX(String talkName, final String msg) {
        showProgressDialog();
        CloudCall.sendTransData(talkName, PublishMsgUtil.getTranslateMsg(SessionCache.get().getHouseId(), ""), new OnSendTransRequestListener() {
            @Override
            public void onSuccess(String data, String extra) {
                showToast(R.string.unlock_successful);
                hideProgressDialog();
            }

            @Override
            public void onError(int code, String desc) {
                showToast(msg);
                hideProgressDialog();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms close the screen. For example, a press at 10,000
            // shows the toast; one at 11,500 (1,500 later) finishes; one at 12,500 (2,500 later)
            // would show the toast again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(MsgEvent event) {
        // Action 105 reads llList, so it depends on the tab bar having been built. The count for
        // 110 is formatted into the coupon string as text.
        switch (event.action) {
            case 105: // jump to first tab
                mOnLLClickListener.onClick(llList.get(0));
                break;
            case 110: // show expiring coupon bubble
                ll_bubble.setVisibility(View.VISIBLE);
                tv_bubble.setText(String.format(getString(R.string.string_expire_coupon), event.count + ""));
                break;
            case 111: // hide coupon bubble
                ll_bubble.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Picasso's get() loads synchronously, so the loads run off the main thread. The drawable
     * shows the logo when the view is selected and the unlogo otherwise. Selecting a tab container
     * also marks its children selected, which switches the icon.
     */
    class ImageSelectorAsyncTask extends AsyncTask<String, Void, StateListDrawable> {

        private ImageView iv;
        private StateListDrawable sld;

        public ImageSelectorAsyncTask(ImageView iv) {
            this.iv = iv;
        }

        @Override
        protected StateListDrawable doInBackground(String... params) {
            try {
                // If either load throws, both are abandoned and the ImageView keeps its current
                // image.
                Bitmap logoBitmap = Picasso.with(mContext).load(params[0]).get();
                Bitmap unLogoBitmap = Picasso.with(mContext).load(params[1]).get();
                if (logoBitmap == null || unLogoBitmap == null) {
                    return null;
                }
                sld = new StateListDrawable();
                BitmapDrawable bitmapDrawableLogo = new BitmapDrawable(null, logoBitmap);
                BitmapDrawable bitmapDrawableUnLogo = new BitmapDrawable(null, unLogoBitmap);
                sld.addState(new int[]{android.R.attr.state_selected}, bitmapDrawableLogo);
                // The empty state set matches every state, so it must be added after the selected
                // state, or it would always win.
                sld.addState(new int[]{}, bitmapDrawableUnLogo);
                Timber.d("doInBackground: picasso");
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return sld;
        }

        @Override
        protected void onPostExecute(StateListDrawable drawable) {
            if (drawable != null) {
                iv.setImageDrawable(drawable);
            }
        }
    }

    /**
     * 初始化云之讯服务
     */
    private void initYZXService() {
        // On success the token is stored under "yzxToken" and used to connect CloudCall. A failing
        // result or empty token is only logged, so CloudCall stays unconnected and later unlock
        // fallbacks go through it unconnected.
        OkHttpRequest.getYZXToken(new JsonCallback<ResultString>() {
            @Override
            public void onSuccess(ResultString resultObj, Call call, Response response) {
                if (Utils.isState(resultObj.getResultCode()) && !TextUtils.isEmpty(resultObj.getData())) {
                    String token = resultObj.getData();
                    SPUtils.get().putString("yzxToken", token);
                    CloudCall.connect(token);
                } else {
                    Timber.d("onSuccess: 云之讯子账号为空");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Timber.d("onError: 云之讯获取token失败");
            }
        });
    }

    /**
     * 注册极光推送
     */
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Code 0 means success. Code 6002 is a timeout, so a MSG_SET_ALIAS message is posted again
     * after 60 seconds and the attempt repeats. Any other code is only logged. mHandler is read
     * only when the callback runs, after construction has assigned it.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Timber.i(logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Timber.i(logs);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS), 1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Timber.e(logs);
            }
        }
    };

    /**
     * Static, with weak references, so a pending delayed retry does not keep a closed activity
     * alive. If the activity or callback has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MainActivity> mWeakReference;
        private final WeakReference<TagAliasCallback> mCallback;

        public MyHandler(MainActivity activity, TagAliasCallback callback) {
            mWeakReference = new WeakReference<>(activity);
            mCallback = new WeakReference<>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity activity = mWeakReference.get();
            TagAliasCallback callback = mCallback.get();
            if (activity == null || callback == null) {
                Timber.d("handleMessage: null");
                return;
            }

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Timber.d("Set alias in handler.");
                    // The alias is the account, and the tags carry the account, community id and
                    // new-user flag.
                    Set<String> set = new HashSet<>();
                    UserInfo info = SessionCache.get().getUserInfo();
                    set.add("account_" + info.getAccount());
                    set.add("comId_" + info.getComId());
                    set.add("isNewUser_" + info.getIsNewUser());
                    JPushInterface.setAliasAndTags(activity, info.getAccount(), set, callback);
                    break;

                default:
                    Timber.d("Unhandled msg - " + msg.what);
            }
        }
    }

    /**
     * Declared after mAliasCallback, so field initialization order guarantees the callback is
     * already set when the handler captures it.
     */
    private final Handler mHandler = new MyHandler(this, mAliasCallback);

    private void bindJPush() {
        // The first alias attempt is queued on the main looper, so it runs after the current setup
        // finishes. A stopped push service is resumed before then.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS));
        if (JPushInterface.isPushStopped(this)) {
            JPushInterface.resumePush(this);// 恢复推送服务。
            Timber.d("setJPushAlias: resumePush");
        }
    }
}
