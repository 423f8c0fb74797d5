/*
 * Hands out one AdRequestManager per slot id, created on first lookup and kept in a SparseArray.
 * Every caller that goes through the pool for a slot therefore shares its in-flight flag, fail
 * count and ad list.
 */
package com.dl.shell.grid.download;

import android.util.SparseArray;

/**
 *管理多个AdRequestManager
 */
public class AdRequestManagerPool {
	private static AdRequestManagerPool instance;
	// sid,manager
	private SparseArray<AdRequestManager> managers = new SparseArray<>();
	private AdRequestManagerPool() {
	}

	/**
	 * The instance is created once, under the class lock.
	 */
	public static AdRequestManagerPool getInstance() {
		synchronized (AdRequestManagerPool.class) {
			if (null == instance) {
				instance = new AdRequestManagerPool();
			}
		}
		return instance;
	}

	public AdRequestManager getManager(int slotId) {
		AdRequestManager requestManager = managers.get(slotId);
		if(requestManager == null) {
			requestManager = new AdRequestManager(slotId);
			managers.put(slotId,requestManager);
		}
		return requestManager;
	}
}
