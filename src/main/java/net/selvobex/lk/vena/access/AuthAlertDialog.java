/*
 * Shows the consent popup. The protocol text comes from the configured game API and falls back to
 * a built-in tip string when the config or the text is missing or empty. Agree and refuse both
 * dismiss the popup, and the choice is left in isAgree for whoever checks after the dismissal.
 */
package net.selvobex.lk.vena.access;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

import net.selvobex.lk.vena.R;
import net.selvobex.lk.vena.funds.data_config.GameApiModel;
import net.selvobex.lk.vena.hook.LKAccording;

/**
 * First-launch consent: shows the protocol text of /api with agree and refuse; either closes it.
 */
public class AuthAlertDialog extends CenterPopupView implements View.OnClickListener {

    /**
     * Stays false unless the agree button closed the dialog, so dismissing in any other way counts
     * as a refusal.
     */
    private boolean isAgree = false;

    public AuthAlertDialog(Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.lk_july_auth_alert_dialog;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GameApiModel gameApi = LKAccording.getConfigurator().getGameApiUrl();
        // A missing config and a missing protocol both yield null, and TextUtils.isEmpty catches
        // both null and the empty string.
        String protocol = gameApi == null ? null : gameApi.getProtocol();
        TextView protocolTv = findViewById(R.id.mProtocolTv);
        protocolTv.setText(TextUtils.isEmpty(protocol) ? getContext().getString(R.string.lk_tip) : protocol);
        findViewById(R.id.mAgreeBtn).setOnClickListener(this);
        findViewById(R.id.mRefuseBtn).setOnClickListener(this);
    }

    public boolean isAgree() {
        return isAgree;
    }

    @Override
    public void onClick(View v) {
        // Set before dismiss, so code that reads isAgree on dismissal already sees the choice.
        isAgree = v.getId() == R.id.mAgreeBtn;
        dismiss();
    }
}
