/*
 * Registers a device account named after the app under the authenticator type from string
 * resources, with no password or extras, and logs whether AccountManager created it.
 */
package com.zenvonor.crm.account.setting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.zenvonor.crm.R;

public class SageAccountSetup {

    private String accountType = "";
    private String accountName = "";
    private Context context;

    public SageAccountSetup(Context context) {
        this.context = context;
    }

    public void addSageAccount() {
        Log.v("SageAccountSetting", "addAccount()");

        accountType = context.getResources().getString(R.string.account_authenticator_type);
        accountName = context.getResources().getString(R.string.app_name);

        Account account = new Account( accountName, accountType);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // addAccountExplicitly returns false when the account cannot be added, for example when it
        // already exists, so calling this on every service start leaves a single account and logs
        // the second message.
        boolean isCreated = accountManager.addAccountExplicitly( account, null, null );
        Log.v("SageAccountSetting", isCreated ? "addAccount() 1" : "addAccount() 2");
    }

}
