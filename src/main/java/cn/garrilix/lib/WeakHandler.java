package cn.garrilix.lib;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly: messages that arrive after the owner is gone
 * are dropped.
 */
public abstract class WeakHandler<T> extends Handler {

	private final WeakReference<T> owner;

	public WeakHandler(T owner) {
		this.owner = new WeakReference<T>(owner);
	}

	@Override
	public void handleMessage(Message msg) {
		T t = owner.get();
		if (t != null) {
			dispatchMessage(t, msg);
		}
	}

	protected abstract void dispatchMessage(T owner, Message msg);
}
