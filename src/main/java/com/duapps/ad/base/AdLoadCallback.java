package com.duapps.ad.base;

/**
 * How one load request ends: onStart, then onSuccess with the status and the result, or onFail
 * with a code and a reason.
 */
public interface AdLoadCallback<T> {

    void onStart();

    void onSuccess(int status, T result);

    void onFail(int status, String reason);
}
