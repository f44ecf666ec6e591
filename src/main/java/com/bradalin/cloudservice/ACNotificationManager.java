/*
 * Wraps one Umeng PushAgent for push notifications: the constructor picks debug mode from the
 * configured mode, init enables the agent and records the app start, and the other methods pass
 * handlers through or switch the agent on or off. Alias changes run the blocking PushAgent calls
 * in AsyncTasks whose onPostExecute reports to the callback. Both alias methods enable the agent
 * first. Each user is aliased by its id under one fixed alias type.
 */
package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACException;
import com.bradalin.service.ACNotificationMgr;
import com.bradalin.utils.LogUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;

@Deprecated
public class ACNotificationManager implements ACNotificationMgr {

	private PushAgent mPushAgent;

	public ACNotificationManager(){
		mPushAgent = PushAgent.getInstance(AC.context);
		// Debug logging is on only in TEST_MODE.
		if (ACConfiguration.getMode() == AC.TEST_MODE) {
			mPushAgent.setDebugMode(true);
		} else {
			mPushAgent.setDebugMode(false);
		}
	}

	@Override
	public void init() {
		mPushAgent.enable();
		mPushAgent.onAppStart();
		LogUtil.d("PushAgent","register:" + mPushAgent.isRegistered());
	}

	@Override
	public void addAlias(final Long userId, final VoidCallback callback){
		// Re-enables an agent left disabled by disableNotification before the alias is changed.
		if (!mPushAgent.isEnabled()){
			mPushAgent.enable();
		}
		// The alias is the id in decimal, e.g. 42 becomes "42".
		new AddAliasTask(userId.toString(), "ablecloud", callback).execute();
	}

	@Override
	public void removeAlias(final Long userId, final VoidCallback callback) {
		if (!mPushAgent.isEnabled()){
			mPushAgent.enable();
		}
		new RemoveAliasTask(userId.toString(), "ablecloud", callback).execute();
	}

	@Override
	public void setMessageHandler(UHandler handler) {
		mPushAgent.setMessageHandler(handler);
	}

	@Override
	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		mPushAgent.setNotificationClickHandler(handler);
	}

	@Override
	public String getDeviceToken() {
		// Reads the registration id from UmengRegistrar rather than from mPushAgent.
		String deviceToken = UmengRegistrar.getRegistrationId(AC.context);
		return deviceToken;
	}

	@Override
	public void disableNotification(){
		if (mPushAgent.isEnabled()){
			mPushAgent.disable();
		}
	}

	/**
	 * Runs addAlias off the UI thread and maps any exception to false, so the caller receives
	 * INTERNAL_ERROR instead of a thrown exception.
	 */
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {

		String alias;
		String aliasType;
		VoidCallback callback;

		public AddAliasTask(String aliasString, String aliasTypeString, VoidCallback callback) {
			alias = aliasString;
			aliasType = aliasTypeString;
			this.callback = callback;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return mPushAgent.addAlias(alias, aliasType);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				callback.success();
				LogUtil.d("PushAgent","register:" + mPushAgent.isRegistered());
			} else {
				callback.error(new ACException(ACException.INTERNAL_ERROR, "添加别名失败"));
			}
		}

	}

	/**
	 * Same shape as AddAliasTask, but its failure code is INTERNET_ERROR.
	 */
	class RemoveAliasTask extends AsyncTask<Void, Void, Boolean> {

		String alias;
		String aliasType;
		VoidCallback callback;

		public RemoveAliasTask(String aliasString, String aliasTypeString, VoidCallback callback) {
			alias = aliasString;
			aliasType = aliasTypeString;
			this.callback = callback;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return mPushAgent.removeAlias(alias, aliasType);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				callback.success();
			} else {
				callback.error(new ACException(ACException.INTERNET_ERROR, "删除别名失败"));
			}
		}

	}
}
