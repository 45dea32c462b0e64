/*
 * Builds a non-cancelable alert dialog whose title, message and button labels come from double_,
 * and lets a caller block until the user presses a button. The factory picks buttons from two
 * settings flags and gives each a click handler that records a yes/no answer in a shared if_ latch
 * and then dismisses the dialog. Callers show the dialog, then await, then read the answer with
 * kk. Calling await on the thread that delivers the clicks would block forever, since only the
 * click handlers release the latch.
 */
package com.crashlytics.android.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

class char_ {
    private final AlertDialog.Builder agQ;
    private final if_ agP;

    public static char_ do__4(Activity activity, io.fabric.sdk.android.services.settings.catch_ settings, final do_ listener) {
        final if_ latch = new if_();
        double_ spannedString = new double_(activity, settings);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        ScrollView scrollView = do__5(activity, spannedString.getMessage());
        DialogInterface.OnClickListener ignoreSendListener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                // Ignoring still records true, so kk cannot tell it apart from sending.
                latch.concordia(true);
                dialog.dismiss();
            }
        };
        // Turning off cancel stops back presses from closing the dialog without releasing the
        // latch.
        dialogBuilder.setView(scrollView)
                .setTitle(spannedString.getTitle())
                .setCancelable(false)
                .setNeutralButton(spannedString.ld(), ignoreSendListener);
        if (settings.dJS) {
            DialogInterface.OnClickListener dontSendListener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    latch.concordia(false);
                    dialog.dismiss();
                }
            };
            dialogBuilder.setNegativeButton(spannedString.lf(), dontSendListener);
        }

        if (settings.dJU) {
            DialogInterface.OnClickListener sendListener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    // The listener runs before countDown, so a thread returning from await sees
                    // its effects.
                    listener.sic(true);
                    latch.concordia(true);
                    dialog.dismiss();
                }
            };
            dialogBuilder.setPositiveButton(spannedString.le(), sendListener);
        }
        return new char_(dialogBuilder, latch);
    }

    private static ScrollView do__5(Activity activity, String message) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // At density 2.0, 5 dp gives 10 px, and the scroll padding of 14, 2, 10 and 12 dp becomes
        // 28, 4, 20 and 24 px.
        int padding5dp = if__3(scale, 5);
        TextView messageTextView = new TextView(activity);
        messageTextView.setAutoLinkMask(Linkify.ALL);
        messageTextView.setText(message);
        messageTextView.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        messageTextView.setPadding(padding5dp, padding5dp, padding5dp, padding5dp);
        messageTextView.setFocusable(false);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setPadding(if__3(scale, 14), if__3(scale, 2), if__3(scale, 10), if__3(scale, 12));
        scrollView.addView(messageTextView);
        return scrollView;
    }

    private char_(AlertDialog.Builder dialogBuilder, if_ latch) {
        this.agP = latch;
        this.agQ = dialogBuilder;
    }

    public void show() {
        agQ.show();
    }

    public void await() {
        agP.await();
    }

    public boolean kk() {
        return agP.kk();
    }

    // Converts a dp size to pixels for the given display density.
    private static int if__3(float scale, int size) {
        // The cast truncates, so density 1.5 with 5 dp gives 7 px, not 8.
        return (int)(scale * size);
    }

    interface do_ {
        void sic(boolean isSending);
    }

    private static class if_ {

        private boolean agT = false;
        private final CountDownLatch agU = new CountDownLatch(1);

        void concordia(boolean confirmed) {
            this.agT = confirmed;
            agU.countDown();
        }

        boolean kk() {
            return agT;
        }

        void await() {
            try {
                // An interrupt ends the wait with no exception, so await can return before any
                // press while kk still reports false.
                agU.await();
            } catch (InterruptedException e) {
            }
        }
    }

}
