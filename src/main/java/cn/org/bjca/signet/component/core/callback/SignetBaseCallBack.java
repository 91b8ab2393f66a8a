/*
 * Base of the public callbacks. jump builds an intent for SignetCoreApiActivity with the
 * subclass's bundle as extras, stores this callback in the activity's static callBack field, and
 * starts the activity from the stored context.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;

public abstract class SignetBaseCallBack {
	private Context context = null;
	
	private SignetBaseCallBack() {
	}

	public SignetBaseCallBack(Context context) {
		super();
		this.context = context;
	}

	/**
	 * With a null context nothing starts, yet true is still returned.
	 */
	public final boolean jump() {
		if (context != null) {
			context.startActivity(getIntent());
		}
		return true;
	}
	
	private Intent getIntent() {
		Intent intent = new Intent();
		intent.setClass(context, SignetCoreApiActivity.class);
		Bundle bundle = getBundle();
		// The static field holds only one callback, so a later jump replaces the earlier one.
		SignetCoreApiActivity.callBack = SignetBaseCallBack.this;
		intent.putExtras(bundle);
		return intent;
	}
	
	public abstract Bundle getBundle();
	
	public abstract void onSignetResult();
}
