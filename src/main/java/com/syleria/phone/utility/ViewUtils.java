/*
 * Press feedback through a touch listener: alpha drops to 0.5 on down and returns to 1.0 on up or
 * cancel.
 */
package com.syleria.phone.utility;

import android.view.MotionEvent;
import android.view.View;

/**
 * 视图工具
 */
public class ViewUtils {

    /**
     * 按下时变暗，松开后恢复
     */
    public static void setClickEffect(View view) {
        // setOnTouchListener replaces any touch listener already set on the view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getAction is compared whole, so pointer actions from a second finger match
                // neither branch.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5F);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1.0F);
                }
                // 不拦截事件，点击照常触发
                return false;
            }
        });
    }

    /**
     * Gives every passed view the same effect; an empty argument list does nothing.
     */
    public static void setButtonStyles(View... views) {
        for (View view : views) {
            setClickEffect(view);
        }
    }
}
