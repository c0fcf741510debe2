/*
 * Drives the user's profile screen. initView binds the header, the four balance tiles, the order
 * and menu rows, and sends every click to onClick. initData fills the header from SessionCache,
 * and each onStart fetches a user summary unless one is already running. updateUI keeps the
 * service phone number and the h5Urls link set from that summary, and most clicks need h5Urls
 * before they can open a page in H5Activity. The isLoading flag, raised and lowered by
 * getUserSummary's callbacks, keeps clicks and restarts from starting a second summary request.
 * MsgEvent posts refresh the avatar, nickname and community text.
 */
package com.welmelor.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.brirolor.global.entity.ResultList;
import com.brirolor.global.entity.ResultObj;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.entity.UserInfo;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.util.SPUtils;
import com.welmelor.app.R;
import com.welmelor.app.activity.AboutActivity;
import com.welmelor.app.activity.LoginActivity;
import com.welmelor.app.activity.PersonActivity;
import com.welmelor.app.activity.SuggestActivity;
import com.welmelor.app.activityh5.H5Activity;
import com.welmelor.app.base.BaseFragment;
import com.welmelor.app.entity.RedPacketInfo;
import com.welmelor.app.entity.UserSummmary;
import com.welmelor.app.event.MsgEvent;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.CircleTransform;
import com.welmelor.app.ui.CommonDialog;
import com.welmelor.app.ui.ItemGoto;
import com.welmelor.app.utils.Utils;

import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * One listener, this fragment, handles every clickable view, so onClick tells them apart only by
 * view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private ImageView iv_head;
    private TextView tv_nickname;
    private TextView tv_community;

    private TextView tv_umoney;
    private TextView tv_redpacket;
    private TextView tv_ticket;
    private TextView tv_credit;

    private ItemGoto item_order;
    private View dot_paynot;
    private View dot_paying;
    private View dot_refund;
    private View dot_finished;
    private ItemGoto item_exchange;
    private ItemGoto item_collect;

    private ItemGoto item_service;
    private ItemGoto item_suggest;
    private ItemGoto item_cache;
    private ItemGoto item_about;

    /**
     * Null or empty until a summary arrives, and contactService checks it before dialing.
     */
    private String serviceTel;
    /**
     * Null until the first successful summary; isH5UrlsNotNull must pass before any getter on it
     * is called.
     */
    private UserSummmary.LinkUrlsBean h5Urls;    //h5链接集合
    /**
     * Only getUserSummary's callbacks set this: true in onBefore, false in onAfter. The red-packet
     * request leaves it alone.
     */
    private boolean isLoading;
    /**
     * Starts true for each new fragment instance and is cleared the first time the red-packet tile
     * is tapped. It is never set back to true in this class, so after that tap updateUI stops
     * checking for expiring coupons.
     */
    private boolean isShowCoupon = true;        //是否显示卡券红点


    @Override
    protected int getContentLayoutRes() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View rootView) {
        iv_head = (ImageView) rootView.findViewById(R.id.iv_mine_head);
        rootView.findViewById(R.id.iv_mine_message).setOnClickListener(this);
        rootView.findViewById(R.id.tv_mine_person).setOnClickListener(this);

        tv_nickname = (TextView) rootView.findViewById(R.id.tv_mine_nickname);
        tv_community = (TextView) rootView.findViewById(R.id.tv_mine_community);

        rootView.findViewById(R.id.rl_mine_umoney).setOnClickListener(this);
        rootView.findViewById(R.id.rl_mine_redpacket).setOnClickListener(this);
        rootView.findViewById(R.id.rl_mine_ticket).setOnClickListener(this);
        rootView.findViewById(R.id.rl_mine_credit).setOnClickListener(this);

        tv_umoney = (TextView) rootView.findViewById(R.id.tv_mine_umoney);
        tv_redpacket = (TextView) rootView.findViewById(R.id.tv_mine_redpacket);
        tv_ticket = (TextView) rootView.findViewById(R.id.tv_mine_ticket);
        tv_credit = (TextView) rootView.findViewById(R.id.tv_mine_credit);

        rootView.findViewById(R.id.rl_item_invite).setOnClickListener(this);
        item_order = (ItemGoto) rootView.findViewById(R.id.item_mine_order);
        item_order.setOnClickListener(this);
        rootView.findViewById(R.id.rl_mine_paynot).setOnClickListener(this);
        rootView.findViewById(R.id.rl_mine_paying).setOnClickListener(this);
        rootView.findViewById(R.id.rl_mine_refund).setOnClickListener(this);
        rootView.findViewById(R.id.rl_mine_finished).setOnClickListener(this);
        dot_paynot = rootView.findViewById(R.id.dot_mine_paynot);
        dot_paying = rootView.findViewById(R.id.dot_mine_paying);
        dot_refund = rootView.findViewById(R.id.dot_mine_refund);
        dot_finished = rootView.findViewById(R.id.dot_mine_finished);
        item_exchange = (ItemGoto) rootView.findViewById(R.id.item_mine_exchange);
        item_exchange.setOnClickListener(this);
        item_collect = (ItemGoto) rootView.findViewById(R.id.item_mine_collect);
        item_collect.setOnClickListener(this);

        item_service = (ItemGoto) rootView.findViewById(R.id.item_mine_service);
        item_service.setOnClickListener(this);
        item_suggest = (ItemGoto) rootView.findViewById(R.id.item_mine_suggest);
        item_suggest.setOnClickListener(this);
        item_cache = (ItemGoto) rootView.findViewById(R.id.item_mine_cache);
        item_cache.setOnClickListener(this);
        item_about = (ItemGoto) rootView.findViewById(R.id.item_mine_about);
        item_about.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        UserInfo userInfo = SessionCache.get().getUserInfo();
        // The avatar URL is the session prefix from getIdnName joined to the stored image path;
        // for example prefix P and path "a.png" give P + "a.png". An empty path passes "", which
        // makes updateHeadImage choose the default drawable by gender.
        updateHeadImage(TextUtils.isEmpty(userInfo.getHeadImage()) ? "" : (SessionCache.get().getIdnName() + userInfo.getHeadImage()));
        updateNickname(userInfo.getNickName());
        tv_community.setText(userInfo.getCommunityName());

        // showAttr is called only on the order and exchange rows, so only those two get the extra
        // text.
        item_order.showItem(R.string.all_order, true);
        item_order.showAttr(R.string.check_all_order);
        item_exchange.showItem(R.string.my_exchange, true);
        item_exchange.showAttr(R.string.exchange_now);
        item_collect.showItem(R.string.my_collect, true);

        item_service.showItem(R.string.contact_service, true);
        item_suggest.showItem(R.string.suggest_commit, true);
        item_cache.showItem(R.string.clear_cache, true);
        item_about.showItem(R.string.about, true);
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.my);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The summary is refetched every time the fragment starts, so counts and order dots update
        // when the user comes back. The call is skipped while a request is still in flight.
        if (!isLoading) {
            getUserSummary();
        }
    }

    @Override
    public void onClick(View v) {
        // Every H5 target checks isH5UrlsNotNull first. If it returns false, the tap only shows a
        // loading toast or starts a summary fetch, and the user has to tap again once the summary
        // has arrived.
        switch (v.getId()) {
            case R.id.iv_mine_message:
                if (isH5UrlsNotNull()) {
                    startToH5Activity(h5Urls.getMessage());
                }
                break;
            case R.id.tv_mine_person:
                if (isH5UrlsNotNull()) {
                    Bundle bundle = new Bundle();
                    // Unlike startToH5Activity, the address URL goes to PersonActivity exactly as
                    // received, without passing through Utils.getH5Url.
                    bundle.putString("url", h5Urls.getAddress());
                    startActivity(PersonActivity.class, bundle);
                }
                break;
            case R.id.rl_mine_umoney:
                showToast(getString(R.string.developing));
                break;
            case R.id.rl_mine_redpacket:

                // Only the first tap per fragment instance saves the click time and posts action
                // 111. Because the time is saved through SPUtils, updateUI can skip the
                // expiring-coupon alert for the rest of that calendar day.
                if (isShowCoupon) {
                    //记录当前时间
                    SPUtils.get().put("clickCouponTime", new Date().getTime());
                    EventBus.getDefault().post(new MsgEvent(111));
                }
                // This is cleared even when h5Urls is still null and the page does not open, so
                // the time saved above holds either way.
                isShowCoupon = false;
                if (isH5UrlsNotNull()) {
                    startToH5Activity(h5Urls.getPaket());
                }
                break;
            case R.id.rl_mine_ticket:
                if (isH5UrlsNotNull()) {
                    startToH5Activity(h5Urls.getMyCoupon());
                }
                break;
            case R.id.rl_mine_credit:
                if (isH5UrlsNotNull()) {
                    startToH5Activity(h5Urls.getMyItgl());
                }
                break;
            case R.id.rl_item_invite:
                // The invite tile opens the recommend page only after the server returns a
                // non-empty red-packet activity list.
                getRedPacketActivity();
                break;
            case R.id.item_mine_order:  //全部订单
                if (isH5UrlsNotNull()) {
                    startToH5Activity(h5Urls.getAllOrder());
                }
                break;
            case R.id.rl_mine_paynot:   //待支付
                if (isH5UrlsNotNull()) {
                    startToH5Activity(h5Urls.getWaitOrder());
                }
                break;
            case R.id.rl_mine_paying:   //游玩中
                if (isH5UrlsNotNull()) {
                    startToH5Activity(h5Urls.getRunOrder());
                }
                break;
            case R.id.rl_mine_refund:   //退款中
                if (isH5UrlsNotNull()) {
                    startToH5Activity(h5Urls.getCancelOrder());
                }
                break;
            case R.id.rl_mine_finished: //已完成
                if (isH5UrlsNotNull()) {
                    startToH5Activity(h5Urls.getSucessOrder());
                }
                break;
            case R.id.item_mine_exchange:   //兑换/激活卡券
                if (isH5UrlsNotNull()) {
                    startToH5Activity(h5Urls.getCouponExchange());
                }
                break;
            case R.id.item_mine_collect:    //我的收藏
                if (isH5UrlsNotNull()) {
                    startToH5Activity(h5Urls.getMyKeep());
                }
                break;


            case R.id.item_mine_service:    //联系客服
                contactService();
                break;
            case R.id.item_mine_suggest:    //意见建议
                startActivity(SuggestActivity.class);
                break;
            case R.id.item_mine_cache:      //清除缓存
                showCleanCacheDialog();
                break;
            case R.id.item_mine_about:      //关于
                startActivity(AboutActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 更新UI
     */
    private void updateUI(UserSummmary userSummmary) {
        serviceTel = userSummmary.getTel();
        h5Urls = userSummmary.getLinkUrls();
        // TextUtils.isEmpty is true for both null and "", so a missing count shows as "0" in the
        // formatted text and is never blank.
        String uCount = TextUtils.isEmpty(userSummmary.getuCount()) ? "0" : userSummmary.getuCount();
        String packetCount = TextUtils.isEmpty(userSummmary.getPacketCount()) ? "0" : userSummmary.getPacketCount();
        String couponCount = TextUtils.isEmpty(userSummmary.getCouponCount()) ? "0" : userSummmary.getCouponCount();
        String ucore = TextUtils.isEmpty(userSummmary.getUcore()) ? "0" : userSummmary.getUcore();
        // The callback can arrive after the fragment has been detached, and getString would then
        // throw IllegalStateException, so the text updates are skipped in that case.
        if (isAdded()) {
            Log.d(TAG, "updateUI: isAdded");
            tv_umoney.setText(String.format(getString(R.string.string_mine_umoney), uCount));
            tv_redpacket.setText(String.format(getString(R.string.string_mine_ge), packetCount));
            tv_ticket.setText(String.format(getString(R.string.string_mine_zhang), couponCount));
            tv_credit.setText(String.format(getString(R.string.string_mine_credit), ucore));
        }

        UserSummmary.OrderCountBean orderCount = userSummmary.getOrderCount();
        // With no order counts, the dots keep their previous visibility. Each dot is shown only
        // for a count above zero; the finished dot follows getWaitOstar.
        if (orderCount != null) {
            //待支付
            dot_paynot.setVisibility(orderCount.getWaitBuy() > 0 ? View.VISIBLE : View.INVISIBLE);
            //游玩中
            dot_paying.setVisibility(orderCount.getRunning() > 0 ? View.VISIBLE : View.INVISIBLE);
            //退款中
            dot_refund.setVisibility(orderCount.getCancel() > 0 ? View.VISIBLE : View.INVISIBLE);
            //已完成
            dot_finished.setVisibility(orderCount.getWaitOstar() > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        // Once the coupon tile has been tapped in this instance, no expiring-coupon alert is
        // posted again.
        if (!isShowCoupon) {
            return;
        }

        // The default 0L is the 1970 epoch, which DateUtils.isToday reports as not today, so a
        // user who has never tapped still gets the alert.
        Long clickCouponTime = (Long) SPUtils.get().get("clickCouponTime", 0L);
        Timber.d("updateUI: " + clickCouponTime);
        // The expiring count arrives as a string. For example "3" posts action 110 with 3; "0", ""
        // or null posts nothing; and non-numeric text is caught and only printed.
        String expireCoupon = userSummmary.getExpireCoupon();
        if (!TextUtils.isEmpty(expireCoupon)) {
            //今天已点击过卡券就不提示
            if (!DateUtils.isToday(clickCouponTime)) {
                try {
                    int i = Integer.parseInt(expireCoupon);
                    //如果有将要过期的卡券就发广播提示
                    if (i > 0) {
                        EventBus.getDefault().post(new MsgEvent(110, i));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 更改头像
     */
    private void updateHeadImage(String url) {
        // When there is no URL, gender "1" selects ic_head_women and any other value, including
        // null, selects ic_head_men.
        if (TextUtils.isEmpty(url)) {
            //默认图像
            iv_head.setImageResource("1".equals(SessionCache.get().getUserInfo().getGender()) ? R.drawable.ic_head_women : R.drawable.ic_head_men);
            return;
        }
        // Picasso loads the image in the background, crops it round with CircleTransform, and
        // shows ic_def_head if the load fails.
        Picasso.with(mContext)
                .load(url)
                .error(R.drawable.ic_def_head)
                .transform(new CircleTransform())
                .into(iv_head);
    }

    /**
     * 更改昵称
     */
    private void updateNickname(String name) {
        tv_nickname.setText(name);
    }

    //region 网络接口集合
    private void getUserSummary() {
        // isLoading and the progress bar go up in onBefore and come down only in onAfter, so
        // everything gated on isLoading waits for onAfter.
        OkHttpRequest.getUserSummary(this, new JsonCallback<ResultObj<UserSummmary>>() {
            @Override
            public void onBefore(BaseRequest request) {
                isLoading = true;
                showProgressBar();
            }

            @Override
            public void onSuccess(ResultObj<UserSummmary> result, Call call, Response response) {
                // A failing result code or null data leaves serviceTel, h5Urls and the counters as
                // they were.
                if (Utils.isState(result.getResultCode())) {
                    if (result.getData() != null) {
                        updateUI(result.getData());
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Errors are only logged. h5Urls keeps its old value, so the next H5 tap retries
                // the fetch if it is still null.
                Log.d(TAG, "onError: ");
            }

            @Override
            public void onAfter(ResultObj<UserSummmary> result, Exception e) {
                isLoading = false;
                hideProgressBar();
            }
        });
    }

    /**
     * This request does not touch isLoading. A success code with an empty list shows a toast; any
     * other code shows the server's message.
     */
    private void getRedPacketActivity() {
        OkHttpRequest.getRedPacketActivity(this, new JsonCallback<ResultList<RedPacketInfo>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressBar();
            }

            @Override
            public void onSuccess(ResultList<RedPacketInfo> result, Call call, Response response) {
                if (Utils.isState(result.getResultCode())) {
                    if (Utils.isListNotNull(result.getData())) {
                        // If the summary has not loaded yet, this check may start that fetch
                        // instead of opening the recommend page.
                        if (isH5UrlsNotNull()) {
                            startToH5Activity(h5Urls.getRecommend());
                        }
                    } else {
                        showToast(R.string.proxy_is_not_setting_function);
                    }
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onAfter(ResultList<RedPacketInfo> result, Exception e) {
                hideProgressBar();
            }
        });
    }
    //endregion 网络接口结束

    private void showCleanCacheDialog() {
        final CommonDialog dialog = new CommonDialog(mContext);
        dialog.setTitle(getString(R.string.clear_cache));
        dialog.setMessage(getString(R.string.is_clear_cache));
        // On confirm, the dialog closes, a toast is shown, and LoginActivity opens with isLogout
        // set to true in its bundle.
        dialog.setConfirmClickListener(null, new CommonDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                //清除缓存
                dialog.dismiss();
                showToast(R.string.already_clean_cache);

                Bundle bundle = new Bundle();
                bundle.putBoolean("isLogout", true);
                startActivity(LoginActivity.class, bundle);
            }
        });
        dialog.show();
    }

    private void contactService() {
        // The loading check comes first, so during a refresh the loading toast appears even when a
        // number from an earlier summary is already known.
        if (isLoading) {
            showToast(R.string.is_loading);
        } else if (TextUtils.isEmpty(serviceTel)) {
            showToast(R.string.service_tel_is_null);
        } else {
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call itself.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceTel)));
        }
    }

    /**
     * Returns true only when h5Urls is set. When it is null, it also starts a fetch, or shows a
     * loading toast if a fetch is already running.
     */
    private boolean isH5UrlsNotNull() {
        if (h5Urls == null) {
            if (isLoading) {
                showToast(R.string.is_loading);
            } else {
                getUserSummary();
            }
            return false;
        }
        return true;
    }


    private void startToH5Activity(String url) {
        Bundle bundle = new Bundle();
        // Each link goes through Utils.getH5Url before it reaches H5Activity under the key "url".
        bundle.putString("url", Utils.getH5Url(url));
        startActivity(H5Activity.class, bundle);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Timber.d("setUserVisibleHint: " + isVisibleToUser);
    }


    @Override
    protected boolean useEventBus() {
        return true;
    }


    /**
     * Runs on the main thread because it changes views. Action 101 rebuilds the avatar URL the
     * same way initData does, 103 sets the nickname, and 102 reads the community name again from
     * SessionCache. This fragment's own posts, 110 and 111, land here too and change nothing, as
     * do 107 and any unlisted action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(MsgEvent event) {
        switch (event.action) {
            case 101:
                updateHeadImage(TextUtils.isEmpty(event.image) ? "" : SessionCache.get().getIdnName() + event.image);
                break;
            case 107:

                break;
            case 103:
                updateNickname(event.name);
                break;
            case 102:
                tv_community.setText(SessionCache.get().getUserInfo().getCommunityName());
                break;
        }

    }

}
