/*
 * Shows the signed-in user's profile from SessionCache and lets the user change the avatar,
 * nickname and gender. Each accepted change is written back to the cached UserInfo (get it, set
 * the field, setUserInfo) before the screen shows it; avatar and nickname changes are also posted
 * on the EventBus for other screens. Avatar picking and nickname editing go through
 * startActivityForResult and return in onActivityResult, told apart by the two request codes,
 * while gender is chosen in a pop-up list and saved through modifyUser.
 */
package com.welmelor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.global.entity.ResultString;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.entity.UserInfo;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.util.CropUtils;
import com.squareup.picasso.Picasso;
import com.welmelor.app.R;
import com.welmelor.app.activityh5.H5Activity;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.event.MsgEvent;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.CircleTransform;
import com.welmelor.app.ui.PopListDialog;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import java.io.File;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * The user's profile, opened from the "Mine" tab: avatar (picked and uploaded), nickname
 * (ModifyNicknameActivity), gender, account, community and the address page (extra "url").
 * Changes go to the session and, as MsgEvent 101/103, to the "Mine" tab.
 */
public class PersonActivity extends BaseActivity {

    /**
     * The two request codes only need to differ from each other so onActivityResult can tell the
     * results apart.
     */
    private static final int REQUEST_HEAD = 1;
    private static final int REQUEST_NICKNAME = 2;

    private ImageView iv_head;
    private TextView tv_nickname;
    private TextView tv_gender;
    /**
     * Null without extras, which makes the address row do nothing.
     */
    private String addressUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person;
    }

    @Override
    protected void initBundle(Bundle extras) {
        if (extras != null) {
            addressUrl = extras.getString("url");
        }
    }

    @Override
    protected void initView() {
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(R.string.person_info);
        iv_head = (ImageView) findViewById(R.id.iv_person_head);
        tv_nickname = (TextView) findViewById(R.id.tv_person_nickname);
        tv_gender = (TextView) findViewById(R.id.tv_person_gender);
        findViewById(R.id.rl_person_head).setOnClickListener(this);
        findViewById(R.id.rl_person_nickname).setOnClickListener(this);
        findViewById(R.id.rl_person_gender).setOnClickListener(this);
        findViewById(R.id.rl_person_address).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The cached user is read without a null check, so the screen needs a session whose
        // UserInfo is set.
        UserInfo info = SessionCache.get().getUserInfo();
        // showHead falls back to a default head chosen by gender when there is no image, so it
        // reads the gender as well.
        showHead(info.getHeadImage());
        tv_nickname.setText(info.getNickName());
        showGender(info.getGender());
        ((TextView) findViewById(R.id.tv_person_account)).setText(SessionCache.get().getAccount());
        ((TextView) findViewById(R.id.tv_person_community)).setText(info.getCommunityName());
    }

    @Override
    protected void onXmlClick(View v) {
        switch (v.getId()) {
            case R.id.rl_person_head:
                // Any image from a picker app; its Uri returns under REQUEST_HEAD and is turned
                // into a file path there.
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_HEAD);
                break;
            case R.id.rl_person_nickname:
                Bundle bundle = new Bundle();
                // The name now shown seeds the editor, which returns the new one under the same
                // "nickname" key.
                bundle.putString("nickname", tv_nickname.getText().toString());
                startActivityForResult(ModifyNicknameActivity.class, bundle, REQUEST_NICKNAME);
                break;
            case R.id.rl_person_gender:
                chooseGender();
                break;
            case R.id.rl_person_address:
                if (!TextUtils.isEmpty(addressUrl)) {
                    Bundle h5 = new Bundle();
                    // The extra is passed through Utils.getH5Url before H5Activity loads it.
                    h5.putString("url", Utils.getH5Url(addressUrl));
                    startActivity(H5Activity.class, h5);
                }
                break;
        }
    }

    private void chooseGender() {
        final PopListDialog dialog = new PopListDialog(this);
        // Row 0 is male and row 1 female, matching how showGender reads "1".
        dialog.setListData(new String[]{getString(R.string.male), getString(R.string.female)});
        dialog.setOnItemCallback(new PopListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                dialog.dismiss();
                // Position 1 maps to "1" and any other to "0"; tapping the second row, female,
                // saves "1".
                saveGender(position == 1 ? "1" : "0");
            }
        });
        dialog.show();
    }

    private void saveGender(final String sex) {
        // Only the sex is sent; the six arguments after it are null here.
        OkHttpRequest.modifyUser(this, sex, null, null, null, null, null, null, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString result, Call call, Response response) {
                // Cache and label change only after the server accepts; on refusal its message is
                // shown and the old gender stays.
                if (Utils.isState(result.getResultCode())) {
                    UserInfo info = SessionCache.get().getUserInfo();
                    info.setGender(sex);
                    SessionCache.get().setUserInfo(info);
                    showGender(sex);
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onAfter(ResultString result, Exception e) {
                // Takes down the dialog opened in onBefore once the request ends.
                hideProgressDialog();
            }
        });
    }

    private void uploadHead(File file) {
        // The file's own name goes with the single file; the answer's data holds the stored path.
        OkHttpRequest.uploadPicture(this, true, file.getName(), Collections.singletonList(file), new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString result, Call call, Response response) {
                // The server's message is shown whether or not the upload was accepted.
                showToast(result.getMsg());
                if (Utils.isState(result.getResultCode())) {
                    // The returned path is joined to the session's idnName by showHead when
                    // loading it.
                    String path = result.getData();
                    UserInfo info = SessionCache.get().getUserInfo();
                    info.setHeadImage(path);
                    SessionCache.get().setUserInfo(info);
                    showHead(path);
                    // Event 101 carries the new avatar path to listeners; 103 below carries a new
                    // nickname.
                    MsgEvent event = new MsgEvent(101);
                    event.image = path;
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onAfter(ResultString result, Exception e) {
                hideProgressDialog();
            }
        });
    }

    private void showHead(String path) {
        if (TextUtils.isEmpty(path)) {
            UserInfo info = SessionCache.get().getUserInfo();
            // With no avatar, gender "1" gets the women's default head and anything else, null
            // included, the men's.
            iv_head.setImageResource("1".equals(info.getGender()) ? R.drawable.ic_head_women : R.drawable.ic_head_men);
        } else {
            // The address is idnName followed by the stored path; a failed load shows ic_def_head,
            // and CircleTransform crops the image round.
            Picasso.with(this).load(SessionCache.get().getIdnName() + path)
                    .error(R.drawable.ic_def_head).transform(new CircleTransform()).into(iv_head);
        }
    }

    private void showGender(String gender) {
        // Only "1" reads as female; null, "0" or any other value shows male.
        tv_gender.setText("1".equals(gender) ? R.string.female : R.string.male);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or edit, or a result without data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_NICKNAME) {
            String name = data.getStringExtra("nickname");
            UserInfo info = SessionCache.get().getUserInfo();
            info.setNickName(name);
            SessionCache.get().setUserInfo(info);
            tv_nickname.setText(name);
            MsgEvent event = new MsgEvent(103);
            event.name = name;
            EventBus.getDefault().post(event);
        } else if (requestCode == REQUEST_HEAD) {
            // CropUtils turns the content Uri into a file path; a null path or one that is not a
            // regular file skips the upload.
            String path = CropUtils.getPath(this, data.getData());
            if (path != null && new File(path).isFile()) {
                uploadHead(new File(path));
            }
        }
    }
}
