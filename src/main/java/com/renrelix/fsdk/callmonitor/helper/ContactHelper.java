/*
 * Static helpers for calls and contacts, all working through AdConfig.appContext. canShowPromotion
 * combines a local gate (a usable network and one fixed package not being installed) with a
 * per-slot switch. That switch comes from whichever registered receiver implements
 * FrequencyPolicy, reached through ReceiverRegistry. Contact lookups query the contacts provider
 * and close their cursors in finally, and resolveDisplayName chains lookupContactId into
 * lookupDisplayName. Other helpers open the contact editor, wait for a network, map slot ids to
 * groups and rate-limit callers through a shared timestamp.
 */
package com.renrelix.fsdk.callmonitor.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renrelix.fsdk.adcache.AdConfig;
import com.renrelix.fsdk.adcache.FrequencyPolicy;
import com.renrelix.fsdk.callmonitor.model.PhoneNumberInfo;
import com.renrelix.fsdk.callmonitor.proxy.ReceiverRegistry;

public class ContactHelper {
    /**
     * Column order matters: hasContact reads the number by index 1.
     */
    public static final String[] CONTACT_PROJECTION =
            new String[] { Phone.CONTACT_ID, Phone.NUMBER, Phone.TIMES_CONTACTED };

    /**
     * Time of the last unthrottled isThrottled call. It starts at 0, so the first call is never
     * throttled.
     */
    private static long lastCheckTime;

    // 需要网络 且没有下载
    public static boolean canShowPromotion(int type) {
        boolean  localSwitch = isNetworkAvailable() && !isCallerIdAppInstalled();

        boolean otherSwitch;
        try {
            // Dispatched through the registry proxy to the first registered receiver that
            // implements FrequencyPolicy. If no receiver matches, the proxy returns null for a
            // boolean result, which throws and lands in the catch, so the slot counts as disabled.
            otherSwitch = ReceiverRegistry.getInstance().getProxy(FrequencyPolicy.class).isSlotEnabled(type);
        } catch (Exception e) {
            e.printStackTrace();
            otherSwitch = false;
        }

        Logger.verbose("RenreLixUtil", "isCanShowPromotion localSwitch " + localSwitch + " otherSwitch : " + otherSwitch + " type : " + type);

        return otherSwitch && localSwitch;
    }

    // 网络是否可用
    public static boolean isNetworkAvailable() {
        boolean netStatus = false;
        ConnectivityManager cm = (ConnectivityManager) AdConfig.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netStatus = info.isAvailable();
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile data counts only when it is not GPRS or EDGE. Network types other than
                // Wi-Fi and mobile leave the result false.
                if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
                        || info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE
                        || info.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
                    netStatus = false;
                } else {
                    netStatus = info.isAvailable();
                }
            }
        }
        return netStatus;
    }

    public static boolean isCallerIdAppInstalled() {
        boolean isCallerAppInstalled = false;

        Context context = AdConfig.appContext;

        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so the catch
            // is the usual not-installed path.
            if (context.getPackageManager().getPackageInfo("com.whosthat.callerid",
                    PackageManager.GET_ACTIVITIES) != null) {
                isCallerAppInstalled = true;
            } else {
                isCallerAppInstalled = false;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            isCallerAppInstalled = false;
            ex.printStackTrace();
        }

        return isCallerAppInstalled;
    }

    public static boolean hasContact(String number) {
        long start = System.currentTimeMillis();

        Cursor phones = null;
        try {
            // Loads every phone row with no filter and scans them one by one, so the cost grows
            // with the size of the contact book. The elapsed time is logged on both outcomes.
            phones = AdConfig.appContext.getContentResolver().query(Phone.CONTENT_URI, CONTACT_PROJECTION, null, null,
                    null);
            if (null != phones) {
                while (phones.moveToNext()) {
                    String phoneNumber = phones.getString(1);
                    // Uses PhoneNumberUtils.compare instead of string equality, so differently
                    // formatted forms of the same number can match.
                    boolean findNumber = PhoneNumberUtils.compare(number, phoneNumber);
                    if (findNumber) {
                        Logger.debug("ContactsHelper", "success." + "useTime:" + (System.currentTimeMillis() - start));
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != phones) {
                phones.close();
            }
        }

        Logger.debug("ContactsHelper", "fail.useTime:" + (System.currentTimeMillis() - start));
        return false;
    }

    /**
     * Returns the input number unchanged when there is no contact id or no non-empty name. For
     * example, an unknown number comes back as itself, while a saved one becomes its display name.
     */
    public static String resolveDisplayName(String phone) {
        String contactId = lookupContactId(phone);

        String displayName = "";
        if (!TextUtils.isEmpty(contactId)) {
            displayName = lookupDisplayName(contactId);

            if (!TextUtils.isEmpty(displayName)) {
                phone = displayName;
            }
        }

        return phone;
    }

    public static String lookupContactId(String phone) {
        Cursor contactLookup = null;
        try {
            // The PhoneLookup filter URI lets the provider do the number matching. Only the first
            // row's _id is used, and any failure yields null.
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, phone);
            contactLookup = AdConfig.appContext.getContentResolver().query(contactUri, new String[] { "_id" }, null,
                    null, null);

            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToFirst();
                return contactLookup.getString(contactLookup.getColumnIndexOrThrow("_id"));
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }

        return null;
    }

    public static String lookupDisplayName(String contactId) {
        Cursor contactLookup = null;
        try {
            // Selects the one contact by _id with a bound argument and reads display_name from its
            // first row.
            contactLookup = AdConfig.appContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                    "_id = ?", new String[] { contactId }, null);

            if (contactLookup != null && contactLookup.getCount() > 0) {
                if (contactLookup.moveToNext()) {
                    String name = contactLookup.getString(contactLookup.getColumnIndex("display_name"));
                    return name;
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            if (contactLookup != null && !contactLookup.isClosed()) {
                contactLookup.close();
            }
        }

        // An empty string, not null, means no name; resolveDisplayName treats it as not found
        // through TextUtils.isEmpty.
        return "";
    }

    public static void insertContact(PhoneNumberInfo callerID) {
        // Opens the system contact editor prefilled with the number and, when present, the name.
        // NEW_TASK is needed when the starting context is not an activity.
        Intent intent = new Intent("android.intent.action.INSERT");
        Uri contactUrl = Uri.parse("content://com.android.contacts");
        contactUrl = Uri.withAppendedPath(contactUrl, "contacts");
        intent.setData(contactUrl);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, callerID.number);
        if (null != callerID.name) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, callerID.name);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AdConfig.appContext.startActivity(intent);
    }

    /**
     * Blocks the calling thread for at most about 10 seconds (2, then 3, then 5), rechecking the
     * network before each later wait. It returns nothing, so callers must check the network again
     * themselves.
     */
    public static void delayUntilNetwork() {
        if(!isNetworkAvailable()) {
            try {
                Logger.error("adSDK", " delay first 2秒");
                Thread.sleep(2000);
                if (!isNetworkAvailable()) {
                    Thread.sleep(3000);
                    Logger.error("adSDK", " delay second 3秒");
                }

                if (!isNetworkAvailable()) {
                    Thread.sleep(5000);
                    Logger.error("adSDK", " delay third 5秒");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    // 按广告位 id 返回所属分组
    public static String getGroupName(int adId) {
        String groupName;
        // Slots 1, 2, 3 and 6 map to the useful group; every other id, listed or not, falls into
        // the useless group.
        switch (adId) {
          case 1:
          case 2:
          case 3:
          case 6:
            groupName = "renrelix_useful_group";
            break;
          case 4:
          case 5:
          case 7:
          case 8:
          case 9:
          case 10:
            groupName = "renrelix_useless_group";
            break;
          default:
            groupName = "renrelix_useless_group";
            break;
        }

        return groupName;
    }

    /**
     * The class lock serialises callers. A call within 500 ms of the last unthrottled call returns
     * true and does not move the window, so calls at 0, 300 and 600 ms give false, true, false.
     */
    public static synchronized boolean isThrottled() {
        long now = System.currentTimeMillis();
        boolean isThrottled = false;
        if (now - lastCheckTime < 500) {
            isThrottled = true;
        } else {
            lastCheckTime = now;
        }

        return isThrottled;
    }
}
