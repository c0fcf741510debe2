/*
 * Searches parking lots by a typed keyword and hands the result to CPNearbyListActivity; a blank
 * keyword never reaches the server. Only the keyword changes between searches; the other two query
 * arguments are passed empty.
 */
package com.cymenia.cloudparking.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirolor.global.entity.ResultList;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.util.Utils;
import com.cymenia.cloudparking.R;
import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingLotView;
import com.cymenia.cloudparking.http.ParkingRequest;
import com.cymenia.cloudparking.ui.view.TopBar;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/** Finds parking lots by name or address; the lots found open as a list. */
public class CPSearchActivity extends AppCompatActivity {

    private EditText mEdtKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_search);

        TopBar topBar = (TopBar) findViewById(R.id.topbar_cp);
        topBar.hideBtnSearch();
        topBar.hideBtnMy();
        topBar.showTitle(this, R.string.cp_search);
        mEdtKeyword = (EditText) findViewById(R.id.edt_search_keyword);
    }

    /**
     * Called by android:onClick of the back and search buttons; other ids do nothing.
     */
    public void onXmlClick(View v) {
        int id = v.getId();
        if (id == R.id.imgBtn_topBar_back) {
            finish();
        } else if (id == R.id.btn_search) {
            // Trimmed first, so a keyword of only spaces counts as empty and shows the hint
            // instead of running a search.
            String keyword = mEdtKeyword.getText().toString().trim();
            if (keyword.isEmpty()) {
                Toast.makeText(this, R.string.cp_search_hint, Toast.LENGTH_SHORT).show();
            } else {
                search(keyword);
            }
        }
    }

    private void search(String keyword) {
        ParkingRequest.getParkingLots(this, "", "", keyword, new JsonCallback<ResultList<ParkingLotView>>() {
            @Override
            public void onSuccess(ResultList<ParkingLotView> result, Call call, Response response) {
                // The reply can arrive after the user has left; a finishing screen starts no list.
                if (isFinishing()) {
                    return;
                }
                if ("0".equals(result.getResultCode())) {
                    Intent intent = new Intent(CPSearchActivity.this, CPNearbyListActivity.class);
                    // An empty or missing list leaves out the extra, so the list screen shows its
                    // empty text; the copy into an ArrayList is the type
                    // putParcelableArrayListExtra takes.
                    if (result.getData() != null && !result.getData().isEmpty()) {
                        intent.putParcelableArrayListExtra(CPNearbyListActivity.EXTRA_KEY_FIRSTDATA,
                                new ArrayList<>(result.getData()));
                    }
                    startActivity(intent);
                } else if (Utils.isToLogin(result.getResultCode())) {
                    // On a code that Utils.isToLogin accepts, the search screen closes; any other
                    // failing code shows the server's message.
                    finish();
                } else {
                    Toast.makeText(CPSearchActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
