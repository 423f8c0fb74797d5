/*
 * Stand-in for Facebook's share SDK: the content models keep what the app puts in them; there is
 * no Facebook app to show them (ShareDialog.canShow answers false).
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
