/*
 * Shows the customer service number from a string resource and routes taps on four rows through a
 * single onClick switch. Three rows open other screens. The phone row goes through a confirmation
 * dialog before handing the number to the system dialer. The displayed number and the dialled
 * number come from the same resource, so changing that resource changes both.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;

/**
 * "联系我们" from the settings page: problem feedback (FeedbackActivity), suggestions
 * (SuggestionFeedbackActivity), the official account (FanBaseActivity) and a call to the customer
 * service number after a confirmation.
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_contact);

        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setTilte("联系我们");
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
        ((TextView) findViewById(R.id.tv_contact_phone)).setText(getString(R.string.client_service_phone));
        // All four rows share this activity as their listener. A row added to the layout does
        // nothing until onClick gets a case for its id.
        findViewById(R.id.rl_contact_feedback).setOnClickListener(this);
        findViewById(R.id.rl_contact_suggestion).setOnClickListener(this);
        findViewById(R.id.rl_contact_fan_base).setOnClickListener(this);
        findViewById(R.id.rl_contact_phone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id alone. Each screen is started fresh with no extras.
        switch (v.getId()) {
            case R.id.rl_contact_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.rl_contact_suggestion:
                startActivity(new Intent(this, SuggestionFeedbackActivity.class));
                break;
            case R.id.rl_contact_fan_base:
                startActivity(new Intent(this, FanBaseActivity.class));
                break;
            case R.id.rl_contact_phone:
                callServicePhone();
                break;
            // This handles clicks from any other view that was given this listener.
            default:
                break;
        }
    }

    /**
     * The number is read again here rather than taken from the TextView. The dialog text and the
     * dial URI therefore both use the resource value.
     */
    private void callServicePhone() {
        final String phone = getString(R.string.client_service_phone);
        DialogUtils dialog = new DialogUtils(this);
        dialog.setContent("确定要拨打 " + phone + " 吗");
        dialog.setCancelBtnText("取消");
        dialog.setOkBtnText("拨打");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // ACTION_DIAL opens the dialer with the number filled in, and the user still
                // places the call. Cancelling the dialog starts nothing.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });
        dialog.show();
    }
}
