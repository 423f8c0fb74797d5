package com.dl.shell.scenerydispatcher.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dl.shell.scenerydispatcher.SceneryResources;
import com.dl.shell.scenerydispatcher.report.ReportSender;

/**
 * A guide page that promotes one app: an icon, a text and a button. Subclasses give the content
 * and what the button does. The page reads the intent that started its activity: the promoted
 * package ("scenery_extra_pkgname") and, when the dispatcher names one, the action that the button
 * starts ("scenery_extra_action"; "usedefault" means the app or its store page).
 */
public abstract class BaseEntryPage extends Fragment {

    public static final String EXTRA_PKGNAME = "scenery_extra_pkgname";
    public static final String EXTRA_ACTION = "scenery_extra_action";

    /**
     * What the button starts. Null when the intent names no action.
     */
    public static class LaunchEntry {
        public String action;
    }

    protected Intent mIntent;
    protected LaunchEntry launchEntry;
    protected String packageName;
    protected TextView actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mIntent = getActivity().getIntent();
        packageName = mIntent.getStringExtra(EXTRA_PKGNAME);
        if (mIntent.hasExtra(EXTRA_ACTION)) {
            launchEntry = new LaunchEntry();
            launchEntry.action = mIntent.getStringExtra(EXTRA_ACTION);
        }
        View root = inflater.inflate(SceneryResources.LayoutIds.shell_dl_dialog_fragment_layout, container, false);
        ((ImageView) root.findViewById(SceneryResources.ViewIds.image_header)).setImageResource(getIconResId());
        ((TextView) root.findViewById(SceneryResources.ViewIds.dialog_content)).setText(getContentText());
        actionButton = (TextView) root.findViewById(SceneryResources.ViewIds.dialog_btn_text);
        actionButton.setText(getButtonText());
        actionButton.setBackgroundResource(getButtonBgResId());
        bindButtonClick();
        reportShow();
        return root;
    }

    protected abstract int getIconResId();

    protected abstract Spanned getContentText();

    protected abstract Spanned getButtonText();

    protected abstract int getButtonBgResId();

    protected abstract void bindButtonClick();

    protected abstract void reportShow();

    protected void reportClick(Context context, String pkg, String entry) {
        ReportSender.reportEntryClick(context, pkg, entry);
    }
}
