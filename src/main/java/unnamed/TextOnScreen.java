/*
 * Shows a line of text that grows from a small centred box to fill the screen over the given
 * duration, then removes itself. The constructor reduces the HTML to plain text. On the UI thread
 * it builds a centred single-line text view, adds it to the main frame, and runs a combined scale
 * and translate animation. The animation's end listener takes the view away again.
 */
package unnamed;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.menu.ReliefAndShadowTextView;

public class TextOnScreen {

    /**
     * The Html.fromHtml overload that takes a mode exists from API 24; LEGACY matches the
     * behaviour of the older one-argument form used below.
     */
    private Spanned parseHtml(String str) {
        if(Build.VERSION.SDK_INT>=24){
            return Html.fromHtml(str,Html.FROM_HTML_MODE_LEGACY);
        }
        else{
            return Html.fromHtml(str);
        }
    }


    public TextOnScreen(ActivityAbstract activity, String str, final int duration, int color) {
        // Markup is parsed once on the calling thread and only the plain text is kept, so styling
        // spans are dropped.
        final String finalStr = parseHtml(str).toString();


        // Android views may only be touched on the UI thread, so all view work is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TranslateAnimation translation;
                        // The start box is one twentieth of the screen in each direction, and the
                        // end box is the whole screen.
                        float startX=activity.getScreenW()/20;
                        float startY=activity.getScreenH()/20;
                        float endX=activity.getScreenW();
                        float endY=activity.getScreenH();

                    // Passing true shares the set's linear interpolator with both child
                    // animations.
                    final AnimationSet set = new AnimationSet(true);

                    set.setInterpolator(new LinearInterpolator());


                    set.setDuration(duration);
                    final ReliefAndShadowTextView view = new ReliefAndShadowTextView(activity);
                    view.setText(finalStr);
                    view.addKostil();
                    view.setTextColor(color);
                    view.setGravity(Gravity.CENTER);
                    view.setSingleLine(true);
                    // The view is laid out at full-screen size; the animation only changes how it
                    // is drawn.
                    final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.getScreenW(), activity.getScreenH());

                    // The scale runs from 0.05 to 1 on both axes about the default pivot, the
                    // view's top-left corner.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(startX / activity.getScreenW(), endX / activity.getScreenW(), startY / activity.getScreenH(), endY / activity.getScreenH());
                    scaleAnimation.setDuration(duration);
                    set.addAnimation(scaleAnimation);
                    // These offsets keep the scaled box centred: on a 1000x2000 screen the 50x100
                    // start box is moved to (475, 950), so its centre is (500, 1000), and the end
                    // offset is (0, 0).
                    translation = new TranslateAnimation(activity.getScreenW()/2 - startX/2f, activity.getScreenW()/2 - endX/2f, activity.getScreenH()/2 - startY/2f, activity.getScreenH()/2 - endY/2f);
                    translation.setDuration(duration);
                    set.addAnimation(translation);

                    set.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Removal is posted to a later message, so the main frame's children
                            // do not change inside the animation callback.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityAbstract.getMainFrame().removeView(view);
                                }
                            });
                        }
                    });
                    ActivityAbstract.getMainFrame().addView(view, params);
                    view.startAnimation(set);
                } catch (Exception e) {
                    activity.getMyAnalitics().sendError(e, "TextOnScreen");
                }
            }
        });
    }
}
