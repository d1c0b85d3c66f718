/*
 * Shows a scan-to-pay QR code for one order, polls the order status until it is paid, then counts
 * down five seconds and closes with a result. start launches it for a result with url, type and
 * orderid extras. onCreate reads these, builds the QR image address through PayHelper and starts
 * polling every 5000 ms. PollTask, on the Timer thread, posts message 1 to handler, which counts
 * polls and queries the order status; a paid reply stops polling and starts countDownTimer, whose
 * end calls finishWithResult. Back, close, back-to-game and the countdown's end all lead to
 * queryPayResult, which reports the final state through CallbackManager.
 */
package com.q1.sdk.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.q1.lib_image_loader.ImageLoaderManager;
import com.q1.sdk.R;
import com.q1.sdk.bo.FreeBo;
import com.q1.sdk.callback.CallbackManager;
import com.q1.sdk.callback.DefaultResponseCallback;
import com.q1.sdk.helper.PayHelper;
import com.q1.common.util.CommLogUtils;
import com.q1.sdk.utils.Q1Utils;
import com.q1.sdk.utils.ResUtils;
import com.q1.sdk.utils.StatusBarUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class CodePayActivity extends Activity {
    private ImageView closeView;
    private ImageView codeImage;
    private TextView titleView;
    private TextView backGameView;
    private TextView tipView;
    private int payType;
    private String url;
    private String orderId;
    public Drawable payIcon;
    public CountDownTimer countDownTimer;
    /**
     * Counts handler ticks since the last stopPolling, which resets it to 0; at 5000 ms per tick
     * the 180 in maxPollCount gives about 15 minutes of polling.
     */
    public int pollCount = 0;
    /**
     * Set from the latest poll reply; onBackPressed uses it to choose finishWithResult over
     * cancelPay, and queryPayResult falls back to it when its own query fails.
     */
    public boolean paid = false;
    /**
     * stopPolling cancels and nulls this timer, since a cancelled Timer cannot schedule again;
     * startPolling makes a new one when it finds null.
     */
    private Timer pollTimer = new Timer();
    private PollTask pollTask = new PollTask();
    private int maxPollCount = 180;
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so ticks posted from the Timer thread are handled on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                pollCount = pollCount + 1;
                // The 181st tick is the first over the limit and stops polling without querying,
                // so one polling run sends at most 180 queries.
                if (pollCount > maxPollCount) {
                    stopPolling();
                    return;
                }
                // onFailure below is empty, so a failed poll leaves paid and the views as they
                // were until the next tick.
                PayHelper.queryOrderStatus(Q1Utils.getAppId(), orderId, new DefaultResponseCallback<Integer>() {
                    public void onQueryResult(Integer resultCode) {
                        if (resultCode == 1) {
                            stopPolling();
                            paid = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The countdown ends in finishWithResult, and hiding the code
                                    // leaves only the back-to-game button. After onDestroy there is
                                    // no countdown, as closing has already asked for the result.
                                    if (countDownTimer != null) {
                                        countDownTimer.start();
                                    }
                                    codeImage.setVisibility(View.GONE);
                                    backGameView.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            paid = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any reply other than 1 restores the unpaid look: the plain
                                    // tip text without the success icon that onTick adds, the code
                                    // shown and the back-to-game button hidden.
                                    refreshTipText();
                                    tipView.setCompoundDrawables(null, null, null, null);
                                    codeImage.setVisibility(View.VISIBLE);
                                    backGameView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int errCode, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(Integer o) {
                        onQueryResult(o);
                    }
                });
            }
        }
    };

    /**
     * Launches with request code 1123; finishWithResult sets the same number as the result code.
     */
    public static void start(Activity activity, String url, int payType, String orderId) {
        Intent intent = new Intent(activity, CodePayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", payType);
        intent.putExtra("orderid", orderId);
        activity.startActivityForResult(intent, 1123);
    }

    /**
     * Fills q1_pay_tip with the pay type's name: type 1 gives the WeChat name, any other value the
     * Alipay name. Skips when tipView is null, as it is when onCreate returned before finding
     * views.
     */
    private void refreshTipText() {
        if (tipView != null) {
            if (payType == 1) {
                tipView.setText(String.format(ResUtils.getString(R.string.q1_pay_tip), "微信"));
            } else {
                tipView.setText(String.format(ResUtils.getString(R.string.q1_pay_tip), "支付宝"));
            }
        }
    }

    /**
     * Reports the final state through CallbackManager: code 0 when paid, 1002 otherwise. A failed
     * query reports the state that polling last saw.
     */
    private void queryPayResult() {
        PayHelper.queryOrderStatus(Q1Utils.getAppId(), orderId, new DefaultResponseCallback<Integer>() {
            public void onQueryResult(Integer resultCode) {
                if (resultCode == 1) {
                    FreeBo freeBo = new FreeBo();
                    freeBo.code = 0;
                    freeBo.message = "支付成功";
                    CallbackManager.getInstance().onFreeResult(freeBo);
                } else {
                    FreeBo freeBo = new FreeBo();
                    freeBo.code = 1002;
                    freeBo.message = "支付失败";
                    CallbackManager.getInstance().onFreeResult(freeBo);
                }
            }

            @Override
            public void onFailure(int errCode, Throwable throwable) {
                // With paid true this passes 1 and reports code 0; otherwise it passes 0 and
                // reports 1002.
                onQueryResult(paid ? 1 : 0);
            }

            @Override
            public void onSuccess(Integer o) {
                onQueryResult(o);
            }
        });
    }

    /**
     * finish does not wait for the query; the outcome reaches the caller through CallbackManager,
     * and no result code is set here.
     */
    public void cancelPay() {
        queryPayResult();
        finish();
    }

    /**
     * Cancels the previous task before scheduling a new one, so only one task posts ticks; the
     * zero first delay sends the first query at once, then one every period ms.
     */
    public void startPolling(long period) {
        try {
            if (pollTimer == null) {
                pollTimer = new Timer();
            }
            if (pollTimer != null && pollTask != null) {
                pollTask.cancel();
            }
            pollTask = new PollTask();
            pollTimer.schedule(pollTask, 0, period);
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    /**
     * The result code is set before finish so the launching activity receives it.
     */
    public void finishWithResult() {
        setResult(1123);
        queryPayResult();
        finish();
    }

    /**
     * Resetting pollCount gives a later startPolling a full 180 ticks, and removing pending
     * message 1 keeps a tick already queued from querying after the stop.
     */
    public void stopPolling() {
        try {
            CommLogUtils.d("stopSchedule");
            pollCount = 0;
            if (pollTimer != null) {
                pollTimer.purge();
                pollTimer.cancel();
                pollTimer = null;
            }
            if (pollTask != null) {
                handler.removeMessages(1);
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The branch picks which result to report and sets it before super.onBackPressed finishes
        // the activity, as finishing hands on the result set by then.
        if (paid) {
            finishWithResult();
        } else {
            cancelPay();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting the window feature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtil.setStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_code_pay);
        Intent intent = getIntent();
        // Without an intent the activity stays with no views bound, no countdown and no polling.
        if (intent == null)
            return;
        url = intent.getStringExtra("url");
        payType = intent.getIntExtra("type", 0);
        orderId = intent.getStringExtra("orderid");
        closeView = findViewById(R.id.iv_close);
        codeImage = findViewById(R.id.iv_code);
        titleView = findViewById(R.id.tv_title);
        backGameView = findViewById(R.id.tv_back_game);
        tipView = findViewById(R.id.tv_tip);
        refreshTipText();
        payIcon = getResources().getDrawable(R.mipmap.icon_scan_pay_suc);
        // setCompoundDrawables draws a drawable at its set bounds, so the icon gets its intrinsic
        // size here before onTick uses it.
        payIcon.setBounds(0, 0, payIcon.getIntrinsicWidth(), payIcon.getIntrinsicHeight());
        // Runs 5 seconds with a tick each second; millisUntilFinished / 1000 truncates, so 4999 ms
        // shows as 4s.
        countDownTimer = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(final long millisUntilFinished) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tipView.setText(String.format(ResUtils.getString(R.string.q1_scan_pay_suc), millisUntilFinished / 1000 + "s"));
                        tipView.setCompoundDrawables(payIcon, null, null, null);
                    }
                });
            }

            @Override
            public void onFinish() {
                finishWithResult();
            }
        };
        String encodedUrl;
        try {
            // getQrCodeUrl gets the UTF-8 encoded url; if the encoding is rejected the raw url is
            // passed instead.
            encodedUrl = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedUrl = url;
            e.printStackTrace();
        }
        if (payType == 1) {
            titleView.setText(ResUtils.getString(R.string.q1_scan_wx_pay));
        } else {
            titleView.setText(ResUtils.getString(R.string.q1_scan_alipay));
        }
        final String qrUrl = PayHelper.getQrCodeUrl(encodedUrl);
        // onCreate runs on the main thread, so this Runnable runs at once rather than being
        // queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommLogUtils.d("getCreateCode url:" + qrUrl);
                ImageLoaderManager.getInstance().displayImageForView(codeImage, qrUrl);
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon goes through onBackPressed so it reports the same result a back
                // press would.
                onBackPressed();
            }
        });
        backGameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        // Polling starts last because a paid reply uses countDownTimer and the views set up above.
        startPolling(5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPolling();
        // Nulling the timer makes a paid reply that arrives after destruction skip starting the
        // countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Only posts message 1 from the Timer thread; the query and all view changes happen in
     * handler.
     */
    class PollTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }
}
