/*
 * Reads meshes from SQLite databases shipped as assets and hands them to GL. openDB copies a
 * database asset into the app's databases folder, and loadMesh reads one mesh from its group of
 * tables. loadframes gathers all meshes of a Model3D on the loader thread. processLoading must be
 * called repeatedly on a thread with a GL context: it starts that thread and later creates the
 * VBOs. Only one loader thread runs at a time and it always takes the head of the list, so models
 * load in the order they were added.
 */
package asd.kids_games.abstract_game.GLES;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import asd.kids_games.abstract_game.ActivityAbstract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AssetDatabaseHelper;

/**
 * Models wait in pendingModels and are loaded one at a time on a background thread. They then wait
 * in loadedModels until processLoading creates their VBOs on the caller's thread. Both lists are
 * shared with the loader thread, so they are synchronized.
 */
public class MeshLoader {
    final List<Model3D> pendingModels=Collections.synchronizedList(new ArrayList<Model3D>());
    /**
     * Asset names already copied by this loader; a name in this list is not copied again.
     */
    final ArrayList<String> copiedDatabases=new ArrayList<String>();
    final List<Model3D> loadedModels=Collections.synchronizedList(new ArrayList<Model3D>());
    /**
     * Non-null while a model is loading; the thread clears it itself when done, which lets the
     * next processLoading call start another.
     */
    Thread loaderThread;
    void addModel(Model3D model)
    {
        pendingModels.add(model);
    }
    /**
     * A model that is loading stays in pendingModels until it is already in loadedModels, so it is
     * never in neither list and this cannot report true too early.
     */
    public boolean isAllModelsLoaded()
    {
        return pendingModels.isEmpty()&&loadedModels.isEmpty();
    }
    /**
     * Each call does at most two things: it starts a loader thread for the first pending model if
     * none is running, and it turns the meshes of every already loaded model into VBOs. A model
     * therefore needs at least two calls, one to start its load and one after the thread finishes.
     */
    void processLoading()
    {
        if(!pendingModels.isEmpty()&&loaderThread==null)
        {
            loaderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Takes the head of the queue without removing it, so isAllModelsLoaded still
                    // sees the model while it loads.
                    Model3D model=pendingModels.get(0);
                    loadframes(model);
                    // Added before the removal from pendingModels so that the model is always in
                    // one of the two lists.
                    loadedModels.add(model);
                    pendingModels.remove(model);
                    loaderThread=null;
                }
            });

            loaderThread.start();
        }
        if(!loadedModels.isEmpty())//some models may be loaded
        {
            // Walking from the end lets remove(mI) drop entries by index without shifting the ones
            // still to be visited; models the loader thread appends meanwhile land past mI and
            // wait for the next call.
            for(int mI=loadedModels.size()-1;mI>=0;mI--) {//begin from the end
                Model3D m = loadedModels.get(mI);
                if (m.isLoaded==false)
                {
                    // A model whose loadframes failed is reported and still removed below, so it
                    // is not retried.
                    ActivityAbstract.getMyAnalitics().sendEvent("ERROR", "model not loaded!"+loadedModels.get(mI).dbName+", "+loadedModels.get(mI).modelNames);
                }else
                {
                    //create VBOs
                    for(Mesh msh:m.meshs)
                    {
                        if(msh.gpuBufferIndexes==null)
                        {
                            msh.gpuBufferIndexes = new int[3];
                            // Three names, for vertex, normal and texture, matching the parameter
                            // order of createVBO.
                            GLES20.glGenBuffers(3, msh.gpuBufferIndexes, 0);
                            msh.createVBO(msh.gpuBufferIndexes[0],msh.gpuBufferIndexes[1],msh.gpuBufferIndexes[2]);
                        }
                    }
                }
                loadedModels.remove(mI);
            }
        }
    }

    /**
     * Picks the databases folder from the data dir on SDK 17 and up, or from a path built with the
     * package name below that, and creates the folder if needed. The first time this loader sees a
     * name, any file already there is deleted and the asset is copied in 1024-byte chunks; later
     * calls reuse that copy. Copy errors are printed, and a helper for the name is returned
     * anyway.
     */
    public SQLiteOpenHelper openDB(String fileName)
    {
        String DB_PATH=null;
        if (Build.VERSION.SDK_INT >= 17)
            DB_PATH = ActivityAbstract.getActivity().getApplicationInfo().dataDir + "/databases/";
            else
                DB_PATH = "/data/data/" + ActivityAbstract.getActivity().getPackageName() + "/databases/";


        File f=new File(DB_PATH);
        if(!f.exists())
        {
            f.mkdir();
        }
        try {
            File oldDB=new File(DB_PATH+fileName);
            if(!copiedDatabases.contains(fileName))
            {
                if(oldDB.exists())
                    oldDB.delete();


                InputStream mInput = ActivityAbstract.getActivity().getAssets().open(fileName);
                oldDB.createNewFile();
            // Open the empty db as the output stream
            OutputStream mOutput = new FileOutputStream(oldDB);
                int size;
                byte[] buffer = new byte[1024];
            // transfer bytes from the input stream to the output stream
            while ( (size=(mInput.read(buffer))) > 0)
            {
                mOutput.write(buffer,0,size);
            }
            // Close the streams
            mInput.close();
            mOutput.close();
                copiedDatabases.add(fileName);
            Log.e("MeshLoader","copy  "+DB_PATH+"  "+fileName);}
        } catch (FileNotFoundException e) {e.printStackTrace(); } catch (IOException e) {Log.e("TAG","ioexeption");e.printStackTrace();}

        return new AssetDatabaseHelper(ActivityAbstract.getActivity(),fileName);

    }

    /**
     * Reads faces from table meshName_f at nine shorts per row, then meshName_v and meshName_n at
     * three shorts per row and meshName_t at two, tagging the containers as types 0, 1 and 2.
     * Returns null when the face table is missing or empty, which is what stops loadframes. The
     * optional table named meshName itself supplies containersScale from column 0 and textureScale
     * from column 1.
     */
    public Mesh loadMesh(SQLiteDatabase mdb,String meshName){
        Mesh res=new Mesh();
        Cursor cur=null;
        try
        {
            cur=mdb.query(meshName+"_f", null, null, null, null, null, null);
        }catch (SQLiteException e)
        {
            return null;
        }


        if(cur.moveToFirst())
        {
            do
            {
                Mesh.TriangleContainer tc = res.new TriangleContainer();
                tc.val= new short[9];
                for(int i=0;i<9;i++)
                {
                    tc.val[i] =cur.getShort(i);
                }
                res.trianglesContainers.add(tc);
            }while (cur.moveToNext());
        }
        // Without faces the mesh is dropped and the other tables are not read.
        if(res.trianglesContainers.isEmpty())
        {
            cur.close();
            res=null;
        }else
        {
            Cursor vertexCur=mdb.query(meshName+"_v", null, null, null, null, null, null);
        if(vertexCur.moveToFirst())
        {
            do
            {
                Mesh.ShortContainer sc =res.new ShortContainer();
                sc.val=new short[3];
                sc.type=0;
                for(int i=0;i<3;i++)
                {
                    sc.val[i]=vertexCur.getShort(i);
                }
                res.containers.add(sc);
            }while (vertexCur.moveToNext());
        }
            //load normals
            Cursor normalCur=mdb.query(meshName+"_n", null, null, null, null, null, null);

            if(normalCur.moveToFirst())
            {
                do
                {
                    Mesh.ShortContainer sc =res.new ShortContainer();
                    sc.val=new short[3];
                    sc.type=1;
                    for(int i=0;i<3;i++)
                    {
                        sc.val[i]=normalCur.getShort(i);
                    }
                    res.containers.add(sc);
                }while (normalCur.moveToNext());
            }
            //load texture coords
            Cursor textureCur=mdb.query(meshName+"_t", null, null, null, null, null, null);

            if(textureCur.moveToFirst())
            {
                do
                {
                    Mesh.ShortContainer sc =res.new ShortContainer();
                    sc.val=new short[2];
                    sc.type=2;
                    for(int i=0;i<2;i++)
                    {
                        sc.val[i]=textureCur.getShort(i);
                    }
                    res.containers.add(sc);
                }while (textureCur.moveToNext());
            }

            //get scale
            Cursor scaleCur=null;
            // A missing scale table is only logged, which leaves containersScale at 1 and
            // textureScale at 1024.
            try
            {
                scaleCur=mdb.query(meshName, null, null, null, null, null, null);
                if(scaleCur.moveToFirst())
                {
                    res.containersScale=(scaleCur.getFloat(0));
                    res.textureScale=(scaleCur.getFloat(1));
                }
            }catch (SQLiteException e)
            {
                e.printStackTrace();
            }
            cur.close();
            vertexCur.close();
            normalCur.close();
            textureCur.close();
            if(scaleCur!=null)
                scaleCur.close();

        }
        return res;

    }
    /**
     * Runs on the loader thread. With firstFrame 2 and modelNames cat, it reads cat2, cat3 and so
     * on until the first name for which loadMesh returns null; a negative firstFrame reads a
     * single mesh named modelNames. isLoaded is set only if GameRendererASD.createBuffers returns
     * without throwing. Any error is logged, and the database is closed in every case.
     */
    public void loadframes(Model3D model)
    {
        SQLiteOpenHelper db=null;
        SQLiteDatabase mdb=null;
        try {
            db=openDB(model.dbName);
            mdb = db.getReadableDatabase();
            if(model.firstFrame>=0)
            {
                int frameI=model.firstFrame;
                Mesh m = loadMesh(mdb,model.modelNames + frameI);
                while(m!=null)
                {
                    model.meshs.add(m);
                    frameI++;
                    m = loadMesh(mdb,model.modelNames + frameI);
                }
            }else
            {
                Mesh m = loadMesh(mdb,model.modelNames);
                if(m!=null)
                {
                    Log.e("TMP","mesh.containersScale="+m.containersScale+"  name="+model.modelNames+"  "+mdb.getPath());
                    model.meshs.add(m);
                }
            }
            GameRendererASD.createBuffers(model.meshs ,model.vertexScale,null,model.lighting,model.textureScale);
            model.isLoaded=true;
        } catch (Throwable e) {
            Log.d("Loading", "mesh:  "+ model.modelNames+" error.   ");
            e.printStackTrace();
        }finally {
            if(mdb!=null)
                mdb.close();
            if(db!=null)
                db.close();
        }
    }
}
