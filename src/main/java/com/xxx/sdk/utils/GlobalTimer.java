/*
 * Runs keyed callbacks after a delay in whole seconds, using one daemon Timer thread that ticks
 * once per second. delayRun registers a countdown in a synchronized map. Each tick decrements
 * every countdown, reports the seconds left, and removes and runs those that reach zero. Callbacks
 * run on the timer thread, not on the caller's thread.
 */
package com.xxx.sdk.utils;

import android.text.TextUtils;

import com.xxx.sdk.core.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Global timer , delayed to run some tasks
 */
public class GlobalTimer {

    /**
     * Countdown for one key; leftSecs starts at delaySecs and is decremented only by the timer
     * thread.
     */
    public static class TDelayTask{
        public String key;
        public int delaySecs;
        public AtomicInteger leftSecs;
        public TTimerRunnable task;
        public TDelayTask(String key , int delaySecs , TTimerRunnable task){
            this.key = key;
            this.delaySecs = delaySecs;
            leftSecs = new AtomicInteger(delaySecs);
            this.task = task;
        }
    }

    private Map<String , TDelayTask> tasks;
    private Timer timer;
    private TimerTask task;

    private static GlobalTimer instance;
    public static synchronized GlobalTimer getInstance(){
        if(instance == null)
            instance = new GlobalTimer();
        return instance;
    }

    private GlobalTimer(){
        tasks = Collections.synchronizedMap(new HashMap<String, TDelayTask>());
        timer = new Timer(true);
        task = new TimerTask() {
            @Override
            public void run() {
                doInTask();
            }
        };
        // The first tick comes at once, then every 1000 ms. For example, delaySecs 3 gets
        // onLeftTimeChanged with 2 and then 1 left, and runs on the third tick, which may come
        // under 3 seconds after delayRun.
        timer.schedule(task, 0, 1000);
    }

    private void doInTask(){
        try {
            // Copying the values first lets callbacks add or remove keys during the loop; an
            // exception from any callback ends this tick for the tasks after it.
            List<TDelayTask> ts = new ArrayList<TDelayTask>();
            ts.addAll(tasks.values());
            for(TDelayTask t : ts){
                int leftSecs = t.leftSecs.decrementAndGet();
                if(leftSecs <= 0){
                    tasks.remove(t.key);
                    t.task.run();
                }else{
                    t.task.onLeftTimeChanged(t);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void delayRun(String key , int delaySecs , TTimerRunnable runTask){
        if(TextUtils.isEmpty(key) || runTask == null){
            Log.e("XSDK" , "delay run failed. key and runTask cannot be null or empty");
            return;
        }
        // A duplicate key keeps the existing countdown and drops the new task; zero or negative
        // delays run at once on the caller's thread.
        if(tasks.containsKey(key)){
            Log.w("XSDK" , "delay already in map.");
        }else if(delaySecs <= 0)
            runTask.run();
        else
            tasks.put(key, new TDelayTask(key, delaySecs, runTask));
    }

    public void remove(String key){
        if(tasks.containsKey(key))
            tasks.remove(key);
    }

    public void destroy(){
        try{
            tasks.clear();
            timer.cancel();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static interface TTimerRunnable {
        public void onLeftTimeChanged(TDelayTask oper);
        public void run();
    }

}
