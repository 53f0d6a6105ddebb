package asd.kids_games.abstract_game.GLES;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import asd.kids_games.abstract_game.util.UtilMetods;

public class TextureHelper
{
    /**
     * The first texture name handed out by the bitmap overload becomes this fallback. It is
     * returned later when a bitmap is null or glGenTextures yields 0.
     */
    public static int defTexture;
	/** @param context The Activity context 
	 *  @param resourceId The resource id of the raw bitmap data
	 *  @return Returns a new OpenGL texture id. */
	public static int loadTexture(Context context, int resourceId,int minFilter,int magFilter) {
		final int[] textureHandle = new int[1];
		//create texture ID - it is integer reference for OpenGL
		GLES20.glGenTextures(1, textureHandle, 0);
		int error= GLES20.glGetError();
		if(error!= GLES20.GL_NO_ERROR)
		 Log.d("GLES", "glGenTextures.error:"+error);
        int result=-1;
		if (textureHandle[0]!= 0) {
			// The name only shows that GL gives names; the bitmap overload generates its own.
			GLES20.glDeleteTextures(1, textureHandle, 0);
			// Read in the resource
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Keeps the resource's pixel size instead of scaling it to screen density.
			options.inScaled = false;	// No pre-scaling
			Bitmap bitmap=null;
            try
            {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
                UtilMetods.getBitmapsStorage().hackBitmap(bitmap);
            }catch (Error | Exception e)
            {
                e.printStackTrace();
            }
            result= loadTexture(bitmap,minFilter,magFilter);
		}
		return result;
	}
    public static int loadTexture(Bitmap bitmap,int minFilter,int magFilter)
    {
        return loadTexture(bitmap,minFilter,magFilter,true);
    }
	/**
	 * Must run on the GL thread. Passing recycle false leaves the bitmap usable by the caller.
	 */
	public static int loadTexture(Bitmap bitmap,int minFilter,int magFilter,boolean recycle ) {

        final int[] textureHandle = new int[1];
        //create texture ID - it is integer reference for OpenGL
        GLES20.glGenTextures(1, textureHandle, 0);
        int error= GLES20.glGetError();
        if(error!= GLES20.GL_NO_ERROR)
            Log.d("GLES", "glGenTextures.error:"+error);
        // Create and bind texture, apply texture attributes
        if (textureHandle[0] != 0) {
            // Bind to the texture in OpenGL
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
            error= GLES20.glGetError();
            if(error!= GLES20.GL_NO_ERROR)
                Log.d("GLES", "glBindTexture.error:"+error);
            // Set filtering
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
            error= GLES20.glGetError();
                if(error!= GLES20.GL_NO_ERROR)
                    Log.d("GLES", "glBindTexture.GL_TEXTURE_MIN_FILTERerror:"+error);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
            error= GLES20.glGetError();
                if(error!= GLES20.GL_NO_ERROR)
                    Log.d("GLES", "glBindTexture.GL_TEXTURE_MAG_FILTER error:"+error);
            // In OpenGL ES 2.0, GL_REPEAT and mipmaps need power-of-two sizes, or the texture is
            // incomplete.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            error= GLES20.glGetError();
            if(error!= GLES20.GL_NO_ERROR)
                Log.d("GLES", "glBindTexture.GL_TEXTURE_WRAP_S error:"+error);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
            error= GLES20.glGetError();
            if(error!= GLES20.GL_NO_ERROR)
                Log.d("GLES", "glBindTexture.GL_TEXTURE_WRAP_T error:"+error);

            if (bitmap != null)
            {
                // Load the bitmap into the bound texture
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                Log.d("TMP","texture loaded"+bitmap.getWidth()+"x"+bitmap.getHeight());
                error= GLES20.glGetError();
                if(error!= GLES20.GL_NO_ERROR)
                    Log.d("GLES", "texImage2D.error:"+error);

                // Recycle the bitmap, since its data has been loaded into OpenGL.
                if(recycle)
                    bitmap.recycle();
                // Only these two min filters trigger mipmap generation. Recycling before this is
                // fine because the pixels are already in GL.
                if(minFilter == GLES20.GL_LINEAR_MIPMAP_NEAREST || minFilter == GLES20.GL_LINEAR_MIPMAP_LINEAR)
                {
                    GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                }
            }else if(defTexture!=0)//null case
            {
              GLES20.glDeleteTextures(1, textureHandle, 0);
              return defTexture;
            }
        }
        if(textureHandle[0] == 0&&defTexture!=0)
            return defTexture;
        if(defTexture==0)
          defTexture = textureHandle[0];
        return textureHandle[0];
    }
}
