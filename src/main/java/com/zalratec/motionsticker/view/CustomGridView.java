/*
 * Provides getColumnWidth on devices older than Jelly Bean, where GridView has no public getter
 * for it. On those devices it reads GridView's private mColumnWidth field by reflection.
 */
package com.zalratec.motionsticker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import java.lang.reflect.Field;

public class CustomGridView extends GridView{

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomGridView(Context context) {
		super(context);
	}
	
	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	@SuppressLint("NewApi")
	public int getColumnWidth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return super.getColumnWidth();
        } else {
            try {
                // If the field is absent or unreadable, the checked exception is rethrown as a
                // RuntimeException. Access is switched off again only on the success path.
                Field field = GridView.class.getDeclaredField("mColumnWidth");
                field.setAccessible(true);
                int value = ((Integer) field.get(this)).intValue();
                field.setAccessible(false);
                return value;
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
	
}
