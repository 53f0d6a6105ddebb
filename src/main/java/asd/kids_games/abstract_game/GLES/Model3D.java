/*
 * Describes a model to load: its source database, base table name, start frame (negative for one
 * unnumbered mesh), scales, color and flags. The constructor queues it on the given MeshLoader,
 * which fills meshs and sets isLoaded.
 */
package asd.kids_games.abstract_game.GLES;

import java.util.ArrayList;
import java.util.Arrays;

public class Model3D {
    public Model3D(MeshLoader loader, String dbName,String modelNames,float vertexScale,float color[],int firstFrame)
    {
        this.dbName=dbName;
        this.modelNames=modelNames;
        this.vertexScale=vertexScale;
        if(color!=null)
        this.color=color;else
            this.color = Arrays.copyOf(MyColors.WHITE, 4);
        this.firstFrame=firstFrame;
        loader.addModel(this);
    }
    public String dbName;
    public String modelNames;
    public ArrayList<Mesh> meshs= new ArrayList<Mesh>();
    float vertexScale=1;
    float textureScale=1;
    int firstFrame;
    public boolean showBackFaces;
    boolean lighting;
    public boolean isLoaded;
    float[] color;

}
