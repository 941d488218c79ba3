/*
 * Sends an email whose address, subject and body all come from string resources. It reads them
 * through the application context and hands them to IntentLauncher.sendEmail with the caller's
 * context.
 */
package com.mivorio.dev736739.app830899;

import android.content.Context;
import android.content.res.Resources;

/**
 * Email intent
 */

public class Email28125
{

    @SuppressWarnings("UnusedDeclaration")
    public void runIntent(Context context)
    {
        Context app = context.getApplicationContext();
        Resources res = app.getResources();

        IntentLauncher.sendEmail(context,
                res.getString(R.string.Email28125_address),
                res.getString(R.string.Email28125_subject),
                res.getString(R.string.Email28125_text));
    }
}
