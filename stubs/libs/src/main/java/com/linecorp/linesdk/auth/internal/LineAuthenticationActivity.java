// Stand-in for LINE SDK's login screen (com.linecorp.linesdk.auth.internal): answers at once from the stand-in account.
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.auth.LineLoginApi;

/** Finishes at once: RESULT_OK with the account set on LineLoginApi, else RESULT_CANCELED. */
public class LineAuthenticationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = LineLoginApi.answer();
        setResult(answer != null ? RESULT_OK : RESULT_CANCELED, answer);
        finish();
    }
}
