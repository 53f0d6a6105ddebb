/*
 * Game loop thread: each pass advances the level through ActivityAbstract's activity, steps every
 * movable on the UI thread, requests a render and then sleeps to keep roughly a 30 ms cadence. A
 * new timer interrupts the one currently registered in ActivityAbstract, and a running timer
 * interrupts itself once a different timer is registered there. Exceptions and errors from a step
 * go to the analytics object and do not end the loop.
 */
package asd.kids_games.abstract_game;

import android.util.Log;

import java.util.concurrent.TimeUnit;

public class MyTimer extends Thread {

    final String threadName = "gameControl/MyTimerThread";

    public MyTimer() {
        super();
        setName(threadName);
        setPriority(Thread.MAX_PRIORITY);
        // Interrupting the registered timer makes its loop stop at its next check.
        if (ActivityAbstract.getMyTimer() != null) {
            ActivityAbstract.getMyTimer().interrupt();
        }
    }

    @Override
    public void run() {
        Log.d("MyTimer", "started");

        for (; !this.isInterrupted(); ) {
            // Only the currently registered timer keeps running
            if (ActivityAbstract.getMyTimer() != null) {
                if (ActivityAbstract.getMyTimer().getId() != this.getId()) {
                    this.interrupt();
                }
            }
            long lastTime = System.currentTimeMillis();
            if ((ActivityAbstract.getLevel() != null) && !ActivityAbstract.getLevel().isStarted()) {
                try {
                    ActivityAbstract.getActivity().stepNotStartedLevel();
                } catch (Exception | Error e){ActivityAbstract.getMyAnalitics().sendError(e,threadName);}
            }

            // The main step runs only with no level, or with a started level and an empty active
            // view stack; while a view is stacked, step is skipped.
            if ((ActivityAbstract.getLevel() == null) || (ActivityAbstract.getLevel().isStarted() && ActivityAbstract.getActiveViewStack().isEmpty())) {
                try {
                    ActivityAbstract.getActivity().step();
                } catch (Exception | Error e){ActivityAbstract.getMyAnalitics().sendError(e,threadName);}
            }

            if (!ActivityAbstract.getAllMovable().isEmpty()) {
                // Movables are stepped on the UI thread, and the list is read there when the task
                // runs, not in this thread.
                ActivityAbstract.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (int i = 0; i < ActivityAbstract.getAllMovable().size(); i++) {
                                ActivityAbstract.getAllMovable().get(i).step();
                            }
                        } catch (Exception | Error e) {ActivityAbstract.getMyAnalitics().sendError(e, threadName);}
                    }
                });
            }

            ActivityAbstract.getGameViewASD().requestRender();


            // Aim for a 30 ms frame, sleeping between 10 and 30 ms
            long needToSleep = 30 - (System.currentTimeMillis() - lastTime);
            // Example: a pass taking 8 ms sleeps 22 ms, while one taking 25 ms would give 5 and is
            // raised to 10, so the loop always pauses.
            if (needToSleep < 10) {
                needToSleep = 10;
            }
            if (needToSleep > 30) {
                needToSleep = 30;
            }
            try {
                TimeUnit.MILLISECONDS.sleep(needToSleep);
            } catch (InterruptedException e) {
                // A throwing sleep clears the interrupted flag, so it is set again here for the
                // loop condition to stop on.
                this.interrupt();
                e.printStackTrace();
            }
        }
        super.run();
        Log.d("MyTimer", "end");
    }
}
