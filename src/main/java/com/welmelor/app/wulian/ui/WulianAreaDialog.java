/*
 * Shows a grid of area icons and a name field, and reports the typed name plus the index of the
 * chosen icon to a registered listener. onCreate binds the views, builds one WulianArea per entry
 * of WulianConstants.AREA_ICON_NAME and hands that list to WulianAreaAdapter, then wires the
 * buttons. The list is shared state: grid clicks flag one entry as selected, and the confirm
 * handler scans those flags to find the index. Confirm does not dismiss the dialog; only cancel
 * does, so the listener decides when to close it.
 */
package com.welmelor.app.wulian.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.welmelor.app.R;
import com.welmelor.app.wulian.adapter.WulianAreaAdapter;
import com.welmelor.app.wulian.entity.WulianArea;
import com.welmelor.app.wulian.event.WulianConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：区域dialog
 *
 */
public class WulianAreaDialog extends Dialog {
    private Context mContext;
    private GridView gv;
    private EditText et_name;
    private Button btn_confirm, btn_cancel;
    private List<WulianArea> list;
    private WulianAreaAdapter adapter;
    /**
     * Trimmed text from et_name, captured each time confirm is pressed; it may be empty, because
     * no check is made here.
     */
    private String name; //用户输入的要添加的区域名称

    public WulianAreaDialog(@NonNull Context context) {
        super(context, R.style.SmartDialogStyle);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wulian_area);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.et_dialog_name);
        gv = (GridView) findViewById(R.id.gv_dialog_area);
        btn_confirm = (Button) findViewById(R.id.btn_dialog_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_dialog_cancel);
    }

    private WulianArea areaInfo;

    private void initData() {
        list = new ArrayList<>();
        areaInfo = new WulianArea();
        // The three constant arrays are read in parallel by index, so AREA_ICON_NORMAL and
        // AREA_ICON_SELECTED must be at least as long as AREA_ICON_NAME. Every entry starts
        // unselected, so before any grid click confirm reports -1.
        for (int i = 0; i < WulianConstants.AREA_ICON_NAME.length; i++) {
            WulianArea w = new WulianArea(WulianConstants.AREA_ICON_NAME[i],
                    WulianConstants.AREA_ICON_NORMAL[i], WulianConstants.AREA_ICON_SELECTED[i], false);
            list.add(w);
        }

        adapter = new WulianAreaAdapter(mContext, list);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: the tapped entry is flagged and its name copied into et_name,
                // overwriting any typed text, while all others are cleared; e.g. tapping position
                // 2 after position 0 leaves only index 2 selected.
                for (int i = 0; i < list.size(); i++) {
                    if (position == i) {
                        list.get(i).setSelected(true);
                        et_name.setText(list.get(i).getName());
                    } else {
                        list.get(i).setSelected(false);
                    }
                }
                // Needed so the grid redraws with the new flags, since the adapter reads them from
                // the shared list.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initEvent() {
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, confirm does nothing at all.
                if (mConfirmClickListener != null) {
                    int position = -1;
                    name = et_name.getText().toString().trim();
                    // Keeps the last selected index found; since grid clicks leave at most one
                    // entry flagged, this is that entry, or -1 when none was tapped.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isSelected()) {
                            position = i;
                        }
                    }
                    mConfirmClickListener.onConfirmClick(name, position);
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private OnConfirmClickListener mConfirmClickListener;

    public void setConfirmClickListener(OnConfirmClickListener mConfirmClickListener) {
        this.mConfirmClickListener = mConfirmClickListener;
    }

    public interface OnConfirmClickListener {
        void onConfirmClick(String name, int position);
    }
}
