/*
 * Hosts the game's GL surface: initialization creates the renderer, asks for a GLES 2.0 context,
 * attaches the renderer and draws only when a render is requested.
 */
package asd.kids_games.abstract_game.GLES;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;
import android.os.Build;

import asd.kids_games.abstract_game.ActivityAbstract;

@SuppressLint("ViewConstructor")
public class GameViewASD extends GLSurfaceView {
    public GameRendererASD gameRendererASD;

    public GameViewASD() {
        super(ActivityAbstract.getActivity());
    }

    @SuppressLint({"NewApi"})
    public void initialization()
    {
        // createRenderer runs first, so a subclass override can supply its own renderer before
        // setRenderer.
        createRenderer();
        setEGLContextClientVersion(2);
        setRenderer(gameRendererASD);

        if (Build.VERSION.SDK_INT > 10) {
            setPreserveEGLContextOnPause(true);
        }
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void createRenderer() {
        gameRendererASD = new GameRendererASD();
    }

}
