/*
 * Lets the store rename itself: the name field is prefilled from the cached merchant, and saving
 * through the toolbar button or the keyboard action sends RenameStoreTask. On success the returned
 * Merchant is cached and the screen closes.
 */
package io.brabevel.cashier.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.brabevel.cashier.R;
import io.brabevel.cashier.helper.AppDataHelper;
import io.brabevel.cashier.entity.Merchant;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.RenameStoreTask;

import net.zenviza.android.util.ActionGuard;
import net.zenviza.android.util.KeyboardHelper;
import net.zenviza.android.util.ToastUtils;
import net.zenviza.util.StringUtils;

/**
 * 修改门店名称
 */
public class ModifyMerchantNameActivity extends BaseCashierActivity implements View.OnClickListener {
    private EditText nameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_merchant_name);

        initViews();

    }

    @Override
    public void onClick(View view) {
        // This click handler has no ActionGuard check because saveName performs it.
        switch (view.getId()) {
        case R.id.toolbar_clickable_text:
            saveName();
            break;
        default:
            break;
        }
    }

    // //////////////////////////// private ////////////////////////////

    private void initViews() {

        TextView titleTextView = (TextView) findViewById(R.id.toolbar_title);
        titleTextView.setText("修改门店名称");

        Button toolbarBackBtn = (Button) findViewById(R.id.toolbar_back);
        toolbarBackBtn.setVisibility(View.VISIBLE);

        TextView toolbarTextView = (TextView) findViewById(R.id.toolbar_clickable_text);
        toolbarTextView.setVisibility(View.VISIBLE);
        toolbarTextView.setClickable(true);
        toolbarTextView.setText("保存");
        toolbarTextView.setOnClickListener(this);

        nameEditText = (EditText) findViewById(R.id.modify_merchant_name);
        nameEditText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        // Any editor action triggers saveName; returning false leaves the event unconsumed.
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                saveName();
                return false;
            }
        });

        Merchant merchant = AppDataHelper.loadAppInfo();
        // The field is filled only when a cached merchant has a non-empty name, and the cursor
        // goes to the end of it.
        if (merchant != null && !StringUtils.isEmpty(merchant.getName())) {
            nameEditText.setText(merchant.getName());
            nameEditText.setSelection(merchant.getName().length());
        }

        // 点击空白处隐藏软键盘
        final LinearLayout rootLayout = (LinearLayout) findViewById(R.id.modify_name_root_layout);
        final KeyboardHelper hideKeyboardHelper = new KeyboardHelper(this);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 hideKeyboardHelper.hide(rootLayout);
            }
        });

    }

    // 提交更新名称
    private void saveName() {
        // The guard is checked here, so both the toolbar button and the keyboard action go through
        // it.
        if (!ActionGuard.canProceed(this)) {
            return;
        }
        
        String name = nameEditText.getText().toString();
        // Only an empty string is rejected; a name made only of spaces is sent as typed.
        if (name.isEmpty()) {
            ToastUtils.show("门店名称不能为空");
        } else {
            RenameStoreTask task = new RenameStoreTask(this, name);
            task.setOnTaskFinishedListener(new BaseTask.TaskListener() {
                @Override
                public void onFinished(Context _context, boolean _success, Object... _params) {
                    // Only success is handled: the task's first result is cached as the new
                    // Merchant before finishing, and a failure shows nothing from this listener.
                    if (_success) {
                        AppDataHelper.saveAppInfo((Merchant) _params[0]); // 保存最新的名称到app缓存
                        Toast.makeText(_context, "门店名称修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
            task.execute();
        }
    }

}
