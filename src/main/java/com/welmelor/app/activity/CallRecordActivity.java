/*
 * Shows call history from CallRecordDao in one list with two tabs, all calls and missed calls.
 * Selecting a tab reloads the data field from the matching query and passes it to
 * CallRecordAdapter. initData performs the first load of all records.
 */
package com.welmelor.app.activity;

import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.welmelor.app.R;
import com.welmelor.app.adapter.CallRecordAdapter;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.db.CallRecordDao;
import com.welmelor.app.entity.CallRecord;
import com.welmelor.app.ui.TitleBar;

import java.util.List;

public class CallRecordActivity extends BaseActivity {

    private CallRecordAdapter mAdapter;
    private ListView mListView;
    private List<CallRecord> data;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call_record;
    }

    @Override
    protected void initView() {
        ((TitleBar)findViewById(R.id.title_bar)).setTitle(R.string.main_record);
        TabLayout mTab = (TabLayout) findViewById(R.id.tab);
        final TabLayout.Tab tab1 = mTab.newTab();
        final TabLayout.Tab tab2 = mTab.newTab();
        mTab.addTab(tab1.setText("全部通话"));
        mTab.addTab(tab2.setText("未接来电"));
        // Adding the first tab already selected it before this listener existed, so tab1.select()
        // below counts as a reselection, which does nothing. The first load comes from initData.
        mTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Compared by reference, so any tab other than tab1 loads missed calls.
                if(tab == tab1){
                    getAllRecords();
                }else {
                    getMissedRecords();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mListView = (ListView) findViewById(R.id.list_call_record);
        mAdapter = new CallRecordAdapter();
        mListView.setAdapter(mAdapter);
        tab1.select();
    }

    @Override
    protected void initData() {
        getAllRecords();
    }

    private void getAllRecords(){
        data =  CallRecordDao.queryAll();
        // When the query is null or empty, only a toast appears and the adapter keeps whatever
        // rows it already showed.
        if(data!=null&&data.size()>0){
            mAdapter.setItem(data);
        }else{
            showToast(R.string.record_is_null);
        }
    }

    private void getMissedRecords(){
        data = CallRecordDao.queryByIsAnswer();
        // Unlike getAllRecords, the data is still passed to the adapter after the toast, even when
        // it is empty or null.
        if(data==null||data.size()<=0){
            showToast(R.string.record_is_null);
        }
        mAdapter.setItem(data);
    }
}
