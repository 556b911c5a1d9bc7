package com.dorrezo.writer.ui.msg;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.service.LogService;
import com.dorrezo.reader.utils.AppUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MsgService extends Service {

    /**
     * Static so it outlives one service instance. onCreate builds a new one only when none exists
     * or the old one has been shut down.
     */
    private static ScheduledExecutorService scheduler;

    @Override
    public void onCreate() {
        super.onCreate();
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(1);
        }
        schedulePeriodicTask(scheduler);
        // Starts LogService at once instead of waiting for the first scheduled run.
        handler.sendEmptyMessage(12);
    }

    @Override
    public void onDestroy() {
        if (!scheduler.isShutdown()) {
            scheduler.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startLogService() {
        Intent startIntent = new Intent(App.getInstance().getApplicationContext(),
                LogService.class);
        AppUtil.startServiceSafely(App.getInstance()
                .getApplicationContext(), startIntent);
    }

    /**
     * The periodic task runs on the scheduler thread and posts message 12 here, so LogService is
     * started from the handler's thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 12:
                    startLogService();
                    break;
            }
        }
    };

    // 延迟 2分钟 每隔2分钟 开启
    private void schedulePeriodicTask(ScheduledExecutorService scheduler) {
        if (!MsgService.scheduler.isShutdown())
            scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(12);
                }
            }, 2, 2, TimeUnit.MINUTES);
    }
}
