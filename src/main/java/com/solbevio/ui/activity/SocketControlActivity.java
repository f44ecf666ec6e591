/*
 * Screen that shows and switches one smart plug, passed in as the "currDeviceInfo" intent extra.
 * onCreate binds the views and either disables the switch and timing controls (device offline) or
 * asks for the plug's last switch state. onResume starts two self-rescheduling polls on separate
 * handlers, one for online status and one for instantaneous power, and subscribes to pushed state
 * changes; onPause stops both polls and unsubscribes. The shared isOpen flag is the displayed
 * switch state: the state query, pushes and confirmed toggles write it, an offline poll clears it,
 * and each change ends in refreshBackgroundByStatus, which redraws from it.
 */
package com.solbevio.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import solbevio.wifiplug.lib.model.RunningStatus;

import com.bradalin.service.ACPushReceive;
import com.bradalin.service.ACPushTable;
import com.solbevio.code.business.ActivityBusiness;
import com.solbevio.code.listener.WIFICallback;
import com.solbevio.code.listener.WIFIVoidCallback;
import com.solbevio.code.util.DeviceUtils;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TrendUtils;
import com.solbevio.mode.entity.DeviceInfo;
import com.solbevio.mode.entity.StatDetailEntity;
import com.solbevio.ui.R;
import com.solbevio.view.text.CustomTextView;

import java.util.List;

public class SocketControlActivity extends CommonActivity implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "SocketControlActivity";
	private ViewHolder mViewHolder;
	private DeviceInfo mCurDevice;
	/**
	 * Displayed on/off state; false until a state query, push or confirmed toggle sets it, and
	 * compared against pushed values so an unchanged push causes no redraw.
	 */
	private boolean isOpen = false;

    /**
     * Subscription handle kept so onPause can unsubscribe; it stays null until a subscribe call
     * succeeds, which is why onPause checks it.
     */
    private ACPushTable mACPushTable;
    private Handler mHandler = new Handler();
    /**
     * Runs the power poll, while mHandler carries the online poll and the delayed redraws posted
     * by refreshBackgroundByStatus.
     */
    private Handler intevalHandler = new Handler();
    /**
     * Milliseconds between an online-status reply and the next query, so 15 seconds.
     */
    private long refreshInteval = 15*1000;
    /**
     * Set in onPause and cleared in onResume; both polls read it before rescheduling, so a reply
     * that arrives after the screen pauses does not restart polling.
     */
    private boolean mViewIsPause = false;
    private StandardUtil mStandardUtil;
    /**
     * Polls the device's online state. Each response, success or failure, schedules the next poll
     * unless the screen is paused, replacing any poll already scheduled, so one loop runs and the
     * gap is refreshInteval after the reply rather than a fixed rate.
     */
    private Runnable queryDeviceStatus = new Runnable() {
        @Override
        public void run() {
            DeviceUtils.queryDeviceStatus(mCurDevice.physicalDeviceId, mCurDevice.subDominId, new WIFICallback<Integer>() {
                @Override
                public void onSuccess(Integer data) {
                    int oldStatus = mCurDevice.status;
                    LogUtil.i(TAG, "queryDeviceStatus old:" + oldStatus + " new:" + data);
                    mCurDevice.status = data;
                    // Only the online-to-offline edge clears isOpen and redraws, which puts up the
                    // offline text; further offline replies change nothing on screen.
                    if(mCurDevice.status ==DeviceUtils.OFFLINE){//离线
                        if(oldStatus!=DeviceUtils.OFFLINE){
                            isOpen=false;
                            refreshBackgroundByStatus();
                        }
                    }else{//非离线
                        // Acting only on the offline-to-online edge keeps repeated online replies
                        // from re-querying the switch state every 15 seconds.
                        if(oldStatus==DeviceUtils.OFFLINE){//上次离线，本次非离线，查询开地关状态
                            mViewHolder.swichImage.setOnTouchListener(SocketControlActivity.this);
                            mViewHolder.swichBto.setEnabled(true);
                            mViewHolder.timingBto.setEnabled(true);
                            queryLastSwitchStatus();
                        }
                    }
                    mHandler.removeCallbacks(queryDeviceStatus);
                    if (!mViewIsPause) {
                        mHandler.postDelayed(queryDeviceStatus, refreshInteval);
                    }
                }

                @Override
                public void onFailure(String msg, int code) {
                    LogUtil.e(TAG, "queryDeviceStatus err:" + code + " msg:" + msg);
                    mHandler.removeCallbacks(queryDeviceStatus);
                    if (!mViewIsPause) {
                        mHandler.postDelayed(queryDeviceStatus, refreshInteval);
                    }
                }
            });

        }
    };


    /**
     * Polls the running state for instantaneous power, rescheduling itself after each reply with
     * StatActivity.samplingInterval, the same interval the statistics screen uses, as the online
     * poll does.
     */
    private Runnable intevalQueryDevice=new Runnable() {
        @Override
        public void run() {
            TrendUtils.queryRunningState(mCurDevice.physicalDeviceId, mCurDevice.subDominId, new WIFICallback<List<RunningStatus>>() {
                @Override
                public void onSuccess(List<RunningStatus> data) {
                    // Only the first RunningStatus is shown; a null or empty list updates nothing,
                    // but the poll is still rescheduled below.
                    if (data != null && data.size() > 0) {
                        updateSamplingUI(TrendUtils.convertRunningStatusToStatDetail(data.get(0)));
                    }

                    intevalHandler.removeCallbacks(intevalQueryDevice);
                    if (!mViewIsPause) {
                        intevalHandler.postDelayed(intevalQueryDevice, StatActivity.samplingInterval);
                    }
                }

                @Override
                public void onFailure(String msg, int code) {
                    LogUtil.e(TAG, "Err[" + code + "]:" + msg);
                    //query the instantaneous power again after the sampling interval
                    intevalHandler.removeCallbacks(intevalQueryDevice);
                    if (!mViewIsPause) {
                        intevalHandler.postDelayed(intevalQueryDevice, StatActivity.samplingInterval);
                    }
                }
            });
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socket_control);
		hintTitleBar();
        setStatusBarColor(R.color.main_swich_off_bg);
        mStandardUtil=StandardUtil.getInstance(this);
		// Every later method reads this object's fields without a null check, so callers must
		// supply the extra.
		mCurDevice = (DeviceInfo) getIntent().getParcelableExtra("currDeviceInfo");
		ActivityBusiness.getInstance().addActivity(this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mViewIsPause = false;
		// post runs the first query immediately; onPause removed any pending one, so each resume
		// restarts exactly one loop per handler.
		mHandler.post(queryDeviceStatus);
        intevalHandler.post(intevalQueryDevice);
        // A fresh subscription is made on every resume to match the unsubscribe done in onPause.
        receivePushData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag is set before the callbacks are removed so that a query already in flight,
		// answering later, sees it and does not reschedule.
		mViewIsPause = true;
		mHandler.removeCallbacks(queryDeviceStatus);
        intevalHandler.removeCallbacks(intevalQueryDevice);
        if (mACPushTable != null) {
            DeviceUtils.unSubscribe(mACPushTable, null);
        }
	}

	private void initView() {
        mViewHolder= new ViewHolder();
		mViewHolder.mainTitle = (CustomTextView) findViewById(R.id.mainTitle);
		mViewHolder.backImag = (ImageView) findViewById(R.id.backImag);
		mViewHolder.swichBto = (ImageButton) findViewById(R.id.swichBto);
		mViewHolder.timingBto = (ImageButton) findViewById(R.id.timingBto);
		mViewHolder.statBto = (ImageButton) findViewById(R.id.statBto);
        mViewHolder.openLayout = (LinearLayout) findViewById(R.id.openLayout);
        mViewHolder.swichPowerConsumptionText = (CustomTextView) findViewById(R.id.swichPowerConsumptionText);
        mViewHolder.swichStatusText=(CustomTextView) findViewById(R.id.swichStatusText);

		mViewHolder.backImag.setOnClickListener(this);
		mViewHolder.swichBto.setOnClickListener(this);
		mViewHolder.timingBto.setOnClickListener(this);
		mViewHolder.statBto.setOnClickListener(this);

        mViewHolder.bgLayout=(RelativeLayout) findViewById(R.id.bgLayout);
        mViewHolder.rippleImage=(ImageView) findViewById(R.id.rippleImage);
		mViewHolder.swichImage = (ImageView) findViewById(R.id.swichImage);

        mViewHolder.mainTitle.setText(mCurDevice.getName());

        // The switch image gets its touch listener when the device is online at creation, or once a
        // poll finds it online; offline, the switch and timing buttons are disabled until then.
        if (mCurDevice.status == DeviceUtils.OFFLINE) {//离线
            isOpen=false;
            mViewHolder.swichBto.setEnabled(false);
            mViewHolder.timingBto.setEnabled(false);
            refreshBackgroundByStatus();
        } else {//上线
            mViewHolder.swichImage.setOnTouchListener(this);
            mViewHolder.swichBto.setEnabled(true);
            mViewHolder.timingBto.setEnabled(true);
            queryLastSwitchStatus();
        }
	}


    /**
     * receive the external changes in the switch status
     */
    private void receivePushData() {
        // On success the returned table is stored for onPause and a receiver is registered; each
        // push carries a boolean "currentState" in its payload, and only a value differing from
        // isOpen updates the state and redraws. Receive failures are ignored.
        DeviceUtils.subscribe(mCurDevice.physicalDeviceId, 1L, new WIFICallback<ACPushTable>() {
            @Override
            public void onSuccess(ACPushTable data) {
                mACPushTable = data;
                DeviceUtils.receive(new WIFICallback<ACPushReceive>() {
                    @Override
                    public void onSuccess(ACPushReceive data) {
                        boolean currentState = data.getPayload().getBoolean("currentState");
                        LogUtil.i(TAG, "receivePushData:" + currentState);
                        if (currentState != isOpen) {
                            isOpen = currentState;
                            refreshBackgroundByStatus();
                        }
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                    }
                });
            }

            @Override
            public void onFailure(String msg, int code) {
                LogUtil.e(TAG, "subscribe err:" + code);
            }
        });
    }

	private void queryLastSwitchStatus() {
		DeviceUtils.queryRunningState(mCurDevice.physicalDeviceId, mCurDevice.subDominId, new WIFICallback<RunningStatus>() {
			@Override
			public void onSuccess(RunningStatus data) {
				// On failure isOpen keeps its value and a toast shows the message StandardUtil
				// builds from the error code and text.
				isOpen = data.currentState;
				refreshBackgroundByStatus();
			}

			@Override
			public void onFailure(String msg, int code) {
				showToast(mStandardUtil.getMessage(code, msg));
			}
		});
	}


    private void updateSamplingUI(final StatDetailEntity detail) {
        // The text is set through runOnUiThread, so it reaches the main thread whichever thread
        // delivers the callback; for instantaneousPower 23.5 it reads the statisticsPower string,
        // then ": 23.5W".
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mViewHolder.swichPowerConsumptionText.setText(getString(R.string.statisticsPower)+": "+detail.instantaneousPower+"W");
            }
        });
    }

	/**
	 * Sends the inverse of isOpen and sets isOpen to it only once the device confirms, so a failed
	 * command leaves the displayed state unchanged (and a push that came first is not undone).
	 */
	private void openOrCloseSwitch() {
        if (mCurDevice.status == DeviceUtils.OFFLINE) {//离线
            showToast(R.string.mainDeviceOffineTip);
        } else {//打开或者关闭开关
            // open is captured as final so the success callback stores exactly the value that was
            // sent: with isOpen false, true is sent, and only a confirmed reply makes isOpen true
            // and redraws the on background.
            final boolean open = !isOpen;
            DeviceUtils.openOrClosePlug(mCurDevice.physicalDeviceId, mCurDevice.subDominId, (byte) 1, open, mCurDevice.status, new WIFIVoidCallback() {
                @Override
                public void onSuccess() {
                    isOpen = open;
                    LogUtil.i(TAG, "openOrCloseSwitch isOpen:" + isOpen);
                    refreshBackgroundByStatus();
                }

                @Override
                public void onFailure(String msg, int code) {
                    showToast(mStandardUtil.getMessage(code, msg));
                }
            });
        }

	}

	@Override
	public void onClick(View v) {
		// The back image finishes the screen; timing opens only while the device is online, while
		// statistics opens in any status, both receiving the current device object.
		super.onClick(v);
		if (v == mViewHolder.backImag) {
			finishSelf();
		} else if (v == mViewHolder.swichBto) {
            openOrCloseSwitch();
		} else if (v == mViewHolder.timingBto) {
            if (mCurDevice.status == DeviceUtils.OFFLINE) {//离线
                showToast(R.string.mainDeviceOffineTip);
            } else {
                Intent intent = new Intent(this, TimingActivity.class);
                intent.putExtra("currDeviceInfo", mCurDevice);
                startCommonActivity(intent);
            }

		} else if (v == mViewHolder.statBto) {
			Intent intent = new Intent(this, StatActivity.class);
			intent.putExtra("currDeviceInfo", mCurDevice);
			startCommonActivity(intent);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // DOWN shrinks the switch image, UP restores it and toggles the plug; returning true
        // consumes the whole gesture, so UP events keep arriving and the view's own click handling
        // does not run as well.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                swichDownAnim(false);
                break;
            case MotionEvent.ACTION_UP:
                swichUpAnim();
               openOrCloseSwitch();
                break;
            default:
                break;
        }
		return true;
	}

    /**
     * Hides the ripple, then scales the switch image from full size to 80% over 100 ms; with anim
     * true, swichUpAnim is started right after.
     */
    public void swichDownAnim(boolean anim){
        mViewHolder.rippleImage.setAlpha(0f);
        ObjectAnimator y = ObjectAnimator.ofFloat(mViewHolder.swichImage,"scaleY", 1.f, 0.8f);
        ObjectAnimator x = ObjectAnimator.ofFloat(mViewHolder.swichImage,"scaleX", 1.f, 0.8f);
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.play(y).with(x);
        animationSet.setDuration(100);
        animationSet.start();
        if(anim){
            swichUpAnim();

        }
    }

    /**
     * The ripple grows to 120% while fading from opaque to transparent over 800 ms, and when that
     * ends swichDownAnim(true) runs with the switch image.
     */
    public void rippleAnim(){
        mViewHolder.rippleImage.setAlpha(1f);
        ObjectAnimator x = ObjectAnimator.ofFloat(mViewHolder.rippleImage,"scaleX", 1.f, 1.2f);
        ObjectAnimator y = ObjectAnimator.ofFloat(mViewHolder.rippleImage,"scaleY", 1.f, 1.2f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mViewHolder.rippleImage, "alpha", 1f, 0f);
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.play(y).with(alpha).with(x);
        animationSet.setDuration(800);
        animationSet.start();
        animationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                swichDownAnim(true);
            }
        });
    }
    /**
     * Scales the switch image from 80% back to full size over 100 ms, the reverse of
     * swichDownAnim.
     */
    public void swichUpAnim(){
        ObjectAnimator y = ObjectAnimator.ofFloat(mViewHolder.swichImage,"scaleY", 0.8f, 1.f);
        ObjectAnimator x = ObjectAnimator.ofFloat(mViewHolder.swichImage,"scaleX", 0.8f, 1.f);
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.play(y).with(x);
        animationSet.setDuration(100);
        animationSet.start();
    }

    public void refreshBackgroundByStatus() {
           // The redraw runs 100 ms later on mHandler and reads isOpen and the device status at
           // that moment, not when posted, so several quick changes all draw the latest state. The
           // off branch shows the offline text when the device is offline and the off text
           // otherwise.
           mHandler.postDelayed(new Runnable() {
               @Override
               public void run() {
                   if (isOpen) {//open
                       setStatusBarColor(R.color.main_color);
                       mViewHolder.bgLayout.setBackgroundResource(R.mipmap.swich_on_bg);
                       mViewHolder.swichImage.setImageResource(R.mipmap.swich_on_icon);
                       mViewHolder.openLayout.setVisibility(View.VISIBLE);
                       mViewHolder.swichStatusText.setText(getResources().getString(R.string.mainSwitchOn));
                   } else {
                       setStatusBarColor(R.color.main_swich_off_bg);
                       mViewHolder.bgLayout.setBackgroundResource(R.mipmap.swich_off_bg);
                       mViewHolder.swichImage.setImageResource(R.mipmap.swich_off_icon);
                       mViewHolder.openLayout.setVisibility(View.INVISIBLE);
                       if (mCurDevice.status == DeviceUtils.OFFLINE) {//离线
                           mViewHolder.swichStatusText.setText(getResources().getString(R.string.mainSwitchOffine));
                       } else {
                           mViewHolder.swichStatusText.setText(getResources().getString(R.string.mainSwitchOff));
                       }
                   }
               }
           }, 100);
    }

	/**
	 * Views looked up once in initView and shared by the click, touch, animation and redraw code.
	 */
	private class ViewHolder {
		CustomTextView mainTitle;
		ImageView backImag;
		ImageButton swichBto;
		ImageButton timingBto;
		ImageButton statBto;
        LinearLayout openLayout;
        CustomTextView swichPowerConsumptionText;

        RelativeLayout bgLayout;
		ImageView rippleImage;
		ImageView swichImage;
        CustomTextView swichStatusText;
	}

}
