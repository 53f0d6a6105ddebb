/*
 * Drives each GLES frame. On surface creation it sets depth testing, alpha blending and the
 * textured program, and on resize it rebuilds the projection from the surface's aspect. On every
 * frame it advances mesh loading, clears the screen, updates the adaptive quality controller, then
 * rebuilds the shared scene through the drawAllGame hook and draws it. Camera matrices go into the
 * static fields of GLES_Programs.Program, and viewProjectionMatrix is recomputed after a view or
 * projection change. Static createBuffers helpers prepare a mesh's scaled arrays and float
 * buffers.
 */
package asd.kids_games.abstract_game.GLES;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.representation.Vector3f;

import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRendererASD implements GLSurfaceView.Renderer {
	/**
	 * Milliseconds spent in scene.drawAll and in drawAllGame, summed over frames and reset every
	 * 100 frames after logging.
	 */
	long sceneDrawMillis;
	long gameDrawMillis;
	/**
	 * Count of frames drawn; it drives the every-100-frames log and the every-21000-frames
	 * analytics event.
	 */
	public static int frame;

	public final MeshLoader meshLoader = new MeshLoader();

	public RenderSpeedControl renderSpeedControl =  new RenderSpeedControl();
	public TexturesCash texturesCash = new TexturesCash();

	public GLES_Programs.ProgramTextured_AmbiLight_2SpotLight programTextured_ambiLight_2SpotLight;
	/**
	 * Camera position in game units; the look-at point is eyePosition + front, so front acts as a
	 * direction rather than a point.
	 */
	public static float[] eyePosition  = {0f,-1f,3f};
	public static Vector3f upVector = new Vector3f(0,0,1);//Z
	public Vector3f osX = new Vector3f(1,0,0);
	public Vector3f osY = new Vector3f(0,1,0);
	public Vector3f osZ = new Vector3f(0,0,1);
	public static Vector3f front = new Vector3f(0,1,0);
	/**
	 * Extra factor folded into the scale passed to createBuffers.
	 */
	public static float gameScale = 1;
	// projection
	public float frustumSize=0.05f, near=0.1f, far=2000.0f;

	/**
	 * Chooses which surface side keeps ratio 1 in onSurfaceChanged; with neither set, both sides
	 * are divided by their average.
	 */
	public boolean fitW;
	public boolean fitH;
	public static float heightRatio;
	public static float widthRatio;

	@Override
	public void onSurfaceCreated(GL10 gl/*unused*/, EGLConfig config/*unused*/) {
		Log.d("GLES", "onSurfaceCreated.");
		// Set the background clear color to black.
		GLES20.glClearColor(0,0,0, 0);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);//AlphaBlend

		// The program is built here because shader compilation needs the GL context that exists
		// from this callback; useProgram sets currentProgram before any frame is drawn.
		programTextured_ambiLight_2SpotLight = new GLES_Programs.ProgramTextured_AmbiLight_2SpotLight();
		programTextured_ambiLight_2SpotLight.useProgram();

	}


	public void clickOnScreen(float xC,float yC){
	}

	///Change size
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Log.d("GLES", "onSurfaceChanged width"+w+"   height"+h);
		GLES20.glViewport(0, 0, w, h);

		// Example for 1920×1080: fitW gives 1 and 0.5625, fitH gives about 1.78 and 1, and
		// otherwise G = 1500 gives 1.28 and 0.72.
		if (fitW) {
			widthRatio = 1;
			heightRatio = (float) h / w;
		} else if (fitH) {
			widthRatio = ((float) w) / h;
			heightRatio = 1;
		} else {
			int G = (w + h) / 2;
			widthRatio = ((float) w) / G;
			heightRatio = ((float) h) / G;
		}
			// Frustum sizes and planes are in GL units: with ratios 1.28 and 0.72, x spans ±64 and
			// y spans ±36, near is 100 and far is 2,000,000.
			Matrix.frustumM(GLES_Programs.Program.projectionMatrix, 0,
					-frustumSize * widthRatio * GLES_Programs.WORLD_SCALE, frustumSize * widthRatio * GLES_Programs.WORLD_SCALE,
					-frustumSize * heightRatio * GLES_Programs.WORLD_SCALE, frustumSize * heightRatio * GLES_Programs.WORLD_SCALE,
					near * GLES_Programs.WORLD_SCALE, far * GLES_Programs.WORLD_SCALE);

		// The new projection reaches drawing only after setEye multiplies it into
		// viewProjectionMatrix.
		setEye();
	}

	@Override
    public void onDrawFrame(GL10 gl/*unused*/) {
		// Once loading finishes, this branch runs on every frame, so allModelsLoaded and
		// removeWait repeat each time; while loading, one processLoading step runs per frame.
		if (meshLoader.isAllModelsLoaded()){
			try {
				ActivityAbstract.getGameViewASD().gameRendererASD.allModelsLoaded();
				if (ActivityAbstract.menuAbstract!=null){
					ActivityAbstract.menuAbstract.removeWait();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}else {
			meshLoader.processLoading();
		}
		frame++;
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		try {
			// A failure in the speed controller is reported and does not stop drawing.
			renderSpeedControl.update();
			if (frame%100==0){
				// Logged times are totals over the last 100 frames divided by 100, giving average
				// milliseconds per frame.
				Log.i("FPS", renderSpeedControl.getFPS() +"  fps. avg.   "+"quality="+ renderSpeedControl.quality +"     tmpTime="+ gameDrawMillis/100+"     tmpTime2="+ sceneDrawMillis/100);
				gameDrawMillis = 0;
				sceneDrawMillis = 0;
			}
		}catch (Throwable e){
			ActivityAbstract.getMyAnalitics().sendError(e,"GLThread_renderSpeedControl");
		}
		long gameStart = 0;
		long sceneStart = 0;
		long end;
		try {
			// The scene is emptied each frame, and drawAllGame runs between clear and drawAll, so
			// overrides add this frame's nodes there.
			GLES_Programs.scene.clear();
			updateLightAndAnother();
			setStereoEye(true);
			if (ActivityAbstract.VR_MODE){
				setStereoEye(false);
			}
			gameStart = System.currentTimeMillis();
			drawAllGame();
			sceneStart = System.currentTimeMillis();
			GLES_Programs.scene.drawAll();
			end = System.currentTimeMillis();
		}catch (Exception | Error e){
			ActivityAbstract.getMyAnalitics().sendError(e,"Renderer|drawGame()");
			// A failed frame adds no time to the totals.
			sceneStart = end = gameStart;
		}
		// end is assigned in both try and catch, so it is definitely set here; a failure before
		// gameStart is set leaves all three values at 0.
		gameDrawMillis+= sceneStart-gameStart;
		sceneDrawMillis+= end - sceneStart;

    }

	public void drawAllGame(){

	}

	// the stereo flag is not used yet
	void setStereoEye(boolean x){
		// The look-at point is one front vector ahead of the eye, in game units before scaling.
		float[] eyeCenter = new float[3];
		eyeCenter[0] = eyePosition[0]+front.getX();
		eyeCenter[1] = eyePosition[1]+front.getY();
		eyeCenter[2] = eyePosition[2]+front.getZ();

		setEye(eyePosition, eyeCenter, upVector);
	}

	public void updateLightAndAnother(){

	}

	/**
	 * Rebuilds the view from eyePosition, front and upVector, then sets viewProjectionMatrix =
	 * projection × view; call it after projectionMatrix is set.
	 */
	public void setEye(){
		float[] eyeCenter = new float[3];
		eyeCenter[0] = eyePosition[0]+front.getX();
		eyeCenter[1] = eyePosition[1]+front.getY();
		eyeCenter[2] = eyePosition[2]+front.getZ();

		// Eye and target are scaled by WORLD_SCALE; the up vector is a direction, so it is not.
		Matrix.setLookAtM(GLES_Programs.Program.viewMatrix, 0,
				eyePosition[0]* GLES_Programs.WORLD_SCALE,
				eyePosition[1]* GLES_Programs.WORLD_SCALE,
				eyePosition[2]* GLES_Programs.WORLD_SCALE,

				eyeCenter[0]* GLES_Programs.WORLD_SCALE,
				eyeCenter[1]* GLES_Programs.WORLD_SCALE,
				eyeCenter[2]* GLES_Programs.WORLD_SCALE,

				upVector.getX(), upVector.getY(), upVector.getZ());
		Matrix.multiplyMM(GLES_Programs.Program.viewProjectionMatrix, 0, GLES_Programs.Program.projectionMatrix, 0, GLES_Programs.Program.viewMatrix, 0);
	}

	public void setEye(float[] eye, float[] eyeCenter, Vector3f upVector){
		Matrix.setLookAtM(GLES_Programs.Program.viewMatrix, 0,
				eye[0]* GLES_Programs.WORLD_SCALE,
				eye[1]* GLES_Programs.WORLD_SCALE,
				eye[2]* GLES_Programs.WORLD_SCALE,

				eyeCenter[0]* GLES_Programs.WORLD_SCALE,
				eyeCenter[1]* GLES_Programs.WORLD_SCALE,
				eyeCenter[2]* GLES_Programs.WORLD_SCALE,

				upVector.getX(), upVector.getY(), upVector.getZ());
		Matrix.multiplyMM(GLES_Programs.Program.viewProjectionMatrix, 0, GLES_Programs.Program.projectionMatrix, 0, GLES_Programs.Program.viewMatrix, 0);
	}

	/**
	 * Prepares every mesh in the list with the same settings.
	 */
	public static void createBuffers(List<Mesh> meshs, float scale, Integer texture, boolean invertNormal, float textureScale){
		for (Mesh mesh : meshs){
			createBuffers(mesh, scale, texture, invertNormal, textureScale);
		}
	}

	/**
	 * A single scale is used on all three axes.
	 */
	public static void createBuffers(Mesh mesh, float scale, Integer texture, boolean invertNormal, float textureScale){
		createBuffers(mesh, new float[]{scale,scale,scale}, texture, invertNormal,textureScale);
	}

	/**
	 * Runs only while mVertexCoords is null, so a mesh already prepared keeps its first scale,
	 * normals and texture coordinates. The scale array is changed in place: scale 2 with gameScale
	 * 1.5 stores 3 in each slot.
	 */
	public static void createBuffers(Mesh mesh, float[] scale, Integer texture, boolean invertNormal, float textureScale){
		if (mesh.mVertexCoords==null){
			mesh.createArrays();
			if (scale!=null) {
				scale[0]=scale[0]*gameScale;
				scale[1]=scale[1]*gameScale;
				scale[2]=scale[2]*gameScale;

				Mesh.preScale(mesh, scale);
			}
			// Negating every normal component flips the direction of each normal.
			if(invertNormal){
				for (int i = 0; i< mesh.normalVertices.length; i++){
					mesh.normalVertices[i] *= -1;
				}
			}
			// Texture coordinates are multiplied, e.g. a factor of 2 turns u = 0.5 into 1.0.
			if (textureScale!=1){
				for (int i=0; i<mesh.textureVertices.length; i++){
					mesh.textureVertices[i]*=textureScale;
				}
			}
			mesh.createFloatBuffers();
		}
	}

	public void allModelsLoaded() {
		if (ActivityAbstract.menuAbstract!=null){
			Log.d("Loading","ActivityAbstract.menu.removeWait()");
			ActivityAbstract.menuAbstract.removeWait();
		}
	}

	/**
	 * Estimates FPS from recent frame timestamps and eases quality between 0 and 1 toward a target
	 * that rises above 29 fps and falls below 24.
	 */
	public class RenderSpeedControl {
		public  float quality;
		private int fps;
		final LinkedList<Long> frameTimes = new LinkedList<>();
		private final int minFps = 24;
		private final int maxFps =29;
		private final int maxSamples = 20;
		private final float adjustStep = 0.01f;
		private float targetQuality = 0.5f;

		public RenderSpeedControl() {
			quality = 0.5f;
			fps = 1;
		}

		     /**
		      * Measures FPS, moves targetQuality by 0.01 outside the 24..29 band, drops it by 0.1
		      * when the last gap exceeds 50 ms, then moves quality 1% of the way to the target,
		      * e.g. 0.5 toward 0.6 becomes 0.501.
		      */
		     void update() {
			fps = measureFps();
			if (GameRendererASD.frame%21000==0){
				ActivityAbstract.getMyAnalitics().sendEvent("FPS",fps+"fps");
			}

			if (fps < minFps) {
				targetQuality = Math.max(0.0f, targetQuality - adjustStep);
			} else if (fps > maxFps) {
				targetQuality = Math.min(1.0f, targetQuality + adjustStep);
			}
			// Needs at least three stamps; a gap over 1000 ms clears the history, so one long
			// pause does not weigh on the next averages.
			if (frameTimes.size()>2){
				if (frameTimes.get(frameTimes.size()-1)- frameTimes.get(frameTimes.size()-2)>50 ) {//проверка на зависание
					targetQuality = Math.max(0.0f, targetQuality - 0.1f);//quality быстро вниз
					if (frameTimes.get(frameTimes.size()-1)- frameTimes.get(frameTimes.size()-2) > 1000){
						frameTimes.clear();
					}
				}
			}
			quality += (targetQuality - quality)*adjustStep;
		}

		int measureFps() {
			synchronized (this) {
				// The list holds at most 20 timestamps, and the oldest is dropped first.
				frameTimes.add(System.currentTimeMillis());
				if (frameTimes.size() > maxSamples) {
					frameTimes.removeFirst();
				}
				// The span from the oldest to the newest stamp is divided by the count: 20 stamps
				// 40 ms apart give 760 / 20 = 38 ms, so 1000 / 38 = 26 fps.
				final int averageUpdateTime = (int)Math.abs((frameTimes.getFirst() - frameTimes.getLast()) / frameTimes.size());
				// A zero average, as with a single stamp, is treated as 1 ms, giving 1000 fps.
				return 1000 / (averageUpdateTime>0 ? averageUpdateTime : 1); //нельзя поделить на 0
			}
		}

		public int getFPS() {
			return fps;
		}

	}

}
