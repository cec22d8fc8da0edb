/*
 * Hides the address page behind a double tap. The first tap on the given view arms a flag and
 * starts a 2-second timer that disarms it. A second tap while armed opens Login_IP_Port_Diolog.
 */
package com.velriria.inanming.IP_Port;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * 隐藏的服务地址设置入口：2秒内连点两次set_ip_port打开服务地址设置页面
 */
public class SetOpenIPPortListener {

    /**
     * Static, so one armed state is shared by every view passed to setOpenIPPortListenerControl.
     */
    private static boolean armed = false;

    public static void setOpenIPPortListenerControl(final Context context, View set_ip_port) {
        if (set_ip_port == null) {
            // A null view gets no listener, so the entry simply does not exist on that page.
            return;
        }
        set_ip_port.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!armed) {
                    armed = true;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            armed = false;
                        }
                    }, 2000);
                } else {
                    // Reset before opening, so a third quick tap starts a new arm cycle instead of
                    // opening the page twice.
                    armed = false;
                    context.startActivity(new Intent(context, Login_IP_Port_Diolog.class));
                }
            }
        });
    }
}
