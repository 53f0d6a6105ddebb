/*
 * Collects the nodes to draw in a frame and draws them. Creating a Node adds it to thisFrame
 * through drawNode, so constructing one is enough to queue it. drawAll draws the groups first and
 * then the single nodes, and clear empties both lists so the next frame starts fresh.
 */
package asd.kids_games.abstract_game.GLES;

import java.util.ArrayList;

/**
 * thisFrame is guarded by its own lock because nodes may be added from another thread.
 * thisFrameGroups has no lock.
 */
public class Scene {
    public final ArrayList<Node> thisFrame = new ArrayList<Node>();
    public final ArrayList<ArrayList<Node> > thisFrameGroups = new ArrayList<ArrayList<Node> >();
    /**
     * Node is an inner class, so each node is queued on the Scene instance that created it. It
     * copies the model's color, so per-node changes leave the model's own color alone.
     */
    public abstract class Node {

        public Model3D model3D;
        public int frame;
        public TexturesCash.Texture texture;
        float[] modelMatrix=new float[16];
        GLES_Programs.Program program;
        public float color[];
        public Node(Model3D model3D,int frame,TexturesCash.Texture texture,float PosX,float PosY,float PosZ,float scale_X ,float scale_Y ,float scale_Z,float rotationDegrees_X,float rotationDegrees_Y,float rotationDegrees_Z)
        {
            this.model3D=model3D;
            this.frame=frame;
            this.texture=texture;
            this.program= GLES_Programs.currentProgram;
            setModelMatrix(PosX,PosY,PosZ,scale_X,scale_Y,scale_Z,rotationDegrees_X,rotationDegrees_Y,rotationDegrees_Z);
            drawNode(this);
            if(model3D.color!=null)
            {
                color= model3D.color.clone();
            }

        }
       /**
        * Rebuilds modelMatrix in place through GLES_Programs.createModelMatrix, whose argument
        * order puts the rotations before the scales.
        */
       public void setModelMatrix(float x,float y,float z,float scale_X,float scale_Y,float scale_Z,float rotationDegrees_X,float rotationDegrees_Y,float rotationDegrees_Z)
        {
            GLES_Programs.createModelMatrix(modelMatrix,x,y,z,rotationDegrees_X,rotationDegrees_Y,rotationDegrees_Z,scale_X,scale_Y,scale_Z);
        }
    }
    /**
     * Adds spot light data to a node; the rest of the construction, including queuing, happens in
     * Node.
     */
    public  class Node1and2SpotLights extends Node{
        public float[][] spotLights;
        public Node1and2SpotLights(Model3D model3D,int frame,TexturesCash.Texture texture,float PosX,float PosY,float PosZ,float scale_X,float scale_Y,float scale_Z,float rotationDegrees_X,float rotationDegrees_Y,float rotationDegrees_Z,float[][] spotLights)
        {
            super(model3D,frame,texture,PosX,PosY,PosZ,scale_X,scale_Y,scale_Z,rotationDegrees_X,rotationDegrees_Y,rotationDegrees_Z);
            this.spotLights=spotLights;
        }
    }

    public void drawNode(Node n) {
        if(n!=null)
        {
            synchronized (thisFrame)
            {
                thisFrame.add(n);
            }
        }


    }


    /**
     * Node groups in thisFrameGroups are drawn before the single nodes. Both use the program current
     * at draw time.
     */
    public void drawAll() {
        for (ArrayList<Node> ns:thisFrameGroups)
        {
            GLES_Programs.currentProgram.drawNodes(ns);
        }
        synchronized (thisFrame)
        {
            for (Node n : thisFrame) {
                GLES_Programs.currentProgram.drawNode(n);
            }
        }
    }

    /**
     * Nodes stay queued until this runs, so it has to be called once per frame or the same nodes
     * are drawn again.
     */
    public void clear() {
        synchronized (thisFrame) {
            thisFrame.clear();
        }
        thisFrameGroups.clear();
    }

}
