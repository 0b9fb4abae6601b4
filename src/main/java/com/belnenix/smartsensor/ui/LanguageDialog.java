/*
 * A dialog anchored to the bottom of the screen shows a wheel of language names from
 * R.array.array_language, preselects the index saved under "Language" in the "smartsensor"
 * preferences, and tracks the wheel position in mLanguageIndex. Confirm passes that index to
 * LocalManageUtil.saveSelectLanguage only when it differs from the stored one, and cancel just
 * dismisses. The index is a position in the string array, so stored values follow that array's
 * order.
 */
package com.belnenix.smartsensor.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.contrarywind.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.utils.LocalManageUtil;

import java.util.Arrays;
import java.util.List;

public class LanguageDialog extends Dialog {
    private SharedPreferences mSharedPreferences;
    /**
     * Starts as the saved index, or 0 when none is saved, changes with each wheel selection, and
     * is read on confirm.
     */
    int mLanguageIndex;
    public LanguageDialog(Context context) {
        super(context);
    }

    public LanguageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LanguageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_select_language);

        // Stretches the window to full width and content height at the bottom of the screen, with
        // the picker slide animation.
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.picker_view_slide_anim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        initView();
    }

    private void initView(){
        TextView cancel = findViewById(R.id.dialog_language_cancel_tv);
        TextView confirm = findViewById(R.id.dialog_language_confirm_tv);
        WheelView languageSelectWheelView;
        List<String> languages;

        // Cancel closes the dialog without saving anything.
        cancel.setOnClickListener(v -> dismiss());
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves before dismissing, so the choice is written before the dialog closes.
                setAppLanguage();
                dismiss();
            }
        });

        mSharedPreferences = getContext().getSharedPreferences("smartsensor", Context.MODE_PRIVATE);
        mLanguageIndex = mSharedPreferences.getInt("Language", 0);

        String[] items = getContext().getResources().getStringArray(R.array.array_language);
        languages= Arrays.asList(items);

        languageSelectWheelView = findViewById(R.id.dialog_language_wheelview);
        // A non-cyclic wheel stops at the first and last language instead of wrapping around.
        languageSelectWheelView.setCyclic(false);
        languageSelectWheelView.setTextSize(24f);
        languageSelectWheelView.setCurrentItem(mLanguageIndex);
        languageSelectWheelView.setAdapter(new ArrayWheelAdapter<>(languages));

        languageSelectWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                mLanguageIndex = index;
            }
        });
    }

    private void setAppLanguage(){

        // Re-reads the stored index, so picking the current language writes nothing: with 0
        // stored, choosing 2 saves 2, and choosing 0 saves nothing.
        if (mLanguageIndex != mSharedPreferences.getInt("Language", 0)) {
            LocalManageUtil.saveSelectLanguage(getContext(), mLanguageIndex);
        }
    }
}
