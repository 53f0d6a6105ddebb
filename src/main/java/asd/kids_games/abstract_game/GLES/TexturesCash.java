/*
 * Caches GL texture ids per resource and filter pair. Texture is an inner class, so getTexture
 * looks itself up in the map of its owning cache. On a miss it uploads the resource through
 * TextureHelper and stores the id, and textures with an equal resource and filters share one id.
 */
package asd.kids_games.abstract_game.GLES;

import android.opengl.GLES20;
import android.util.Log;

import asd.kids_games.abstract_game.ActivityAbstract;

import java.util.ArrayList;
import java.util.HashMap;

public class TexturesCash
{
    HashMap<Texture,Integer > textureIds=  new HashMap<Texture, Integer>();
    ArrayList<Texture> textures= new ArrayList<Texture>();

    public class Texture
    {
        int resourceId;
        int magFilter;
        int minFilter;

        public Texture(int resourceId)
        {
           this(resourceId,GLES20.GL_LINEAR_MIPMAP_NEAREST,GLES20.GL_LINEAR);
        }

        @Override
        public int hashCode() {
            // Combines the same three fields that equals compares, so equal textures hash alike:
            // resource 7, min 2 and mag 3 give 7 + 2000 + 300000 = 302007.
            return resourceId+1000*minFilter+100000*magFilter;
        }

        public Texture(int resourceId,int minFilter,int magFilter)
        {
            this.resourceId=resourceId;
            this.minFilter=minFilter;
            this.magFilter=magFilter;
        }
        @Override
        public boolean equals(Object o) {
           if(!(o instanceof Texture))
               return false;
           return ((Texture)o).resourceId==this.resourceId&&((Texture)o).minFilter==this.minFilter&&((Texture)o).magFilter==this.magFilter;
        }
        public int getTexture()
        {
            Integer i=textureIds.get(this);
            if(i==null)
            {
                upload();
                i=textureIds.get(this);
            }
                // A failed upload gives -1, and the next call tries again.
                return i!=null?i:-1;
        }
        /**
         * Goes through TextureHelper, which makes GL calls, so it needs a current GL context; a -1
         * result is not stored.
         */
        private void upload()
        {
            Log.d("Loading","loading texture:"+resourceId);
            int i = TextureHelper.loadTexture(ActivityAbstract.getActivity(), resourceId,minFilter,magFilter);
            if(i!=-1)
            textureIds.put(this,i);
        }
    }
}
