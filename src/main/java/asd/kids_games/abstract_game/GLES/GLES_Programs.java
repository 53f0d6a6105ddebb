/*
 * Holds the shared GLES 2.0 state and shader programs that turn scene nodes into draw calls. A
 * Program compiles and links its shaders and caches uniform and attribute locations. After
 * useProgram makes it currentProgram, it binds a mesh's GPU buffers, uploads the shared
 * view-projection matrix and each node's model matrix, and issues glDrawArrays. The textured
 * subclass wraps those steps with texture, normal, spot-light and color setup. The renderer writes
 * the static matrices in Program, and the bind helpers read currentProgram, so useProgram must run
 * before any draw.
 */
package asd.kids_games.abstract_game.GLES;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.R;

import java.util.ArrayList;

/**
 * Draws every node in its list with the buffers and texture of the first node's mesh for its frame.
 * Only the model matrix, spot lights and color change per node, so all nodes in one list must share
 * mesh and texture.
 */
public class GLES_Programs {
    /**
     * Factor between game units and GL units: translations, the eye, the frustum and the ambient
     * light are multiplied by it, so 0.5 game units become 500 GL units.
     */
    public static float WORLD_SCALE =1000;
    /**
     * White, opaque RGBA sent as u_MeshColor for nodes whose color is null.
     */
    static final float[] defaultColor={1f,1f,1f,1f};
    /**
     * Ambient light position in game units; only the textured program's useProgram scales and
     * uploads it, so a change shows after the next useProgram call.
     */
    public static float[] ambiLightPosition={0,0,0};
    public static Scene scene = new Scene();
    /**
     * Program last made current by useProgram; bindPositionBuffer reads its attribute location, so
     * it must be the program that is drawing. The Program constructor runs glUseProgram without
     * updating it.
     */
    public static GLES_Programs.Program currentProgram;


    /**
     * Program for textured meshes lit by an ambient light and up to two spot lights, tinted by a
     * per-node color. drawMesh casts each node it draws to Scene.Node1and2SpotLights, so any other
     * node type fails there.
     */
    public static class ProgramTextured_AmbiLight_2SpotLight extends GLES_Programs.Program{
        private int spotLight0Location = -1;
        private int spotLight1Location = -1;
        private int texCoordLocation = -1;
        private int textureLocation = -1;
        private int meshColorLocation = -1;
        private int ambientLightLocation;
        private int normalLocation;
        Mesh lastMesh;
        /**
         * Spot-light array and color last uploaded, compared by reference in drawMesh, so uniforms
         * are re-sent only when a node brings a different array; editing the same array in place
         * triggers no upload.
         */
        float[][] lastSpotLights;
        float[] lastColor;

        public ProgramTextured_AmbiLight_2SpotLight(String vertexSource, String fragmentSource) {
            super(vertexSource, fragmentSource);
            // Locations are looked up once after linking; a name missing from the shaders gives
            // -1, and GL ignores uniform uploads to location -1.
            spotLight0Location = GLES20.glGetUniformLocation(programId, "u_SpotLight0");
            spotLight1Location = GLES20.glGetUniformLocation(programId, "u_SpotLight1");
            meshColorLocation = GLES20.glGetUniformLocation(programId, "u_MeshColor");
            textureLocation = GLES20.glGetUniformLocation(programId, "u_Texture");
            texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TexCoordinate");
            ambientLightLocation=GLES20.glGetUniformLocation(programId, "u_AmbientLightPosition");
            normalLocation = GLES20.glGetAttribLocation(programId, "a_Normal");
            name = "ProgramTextured_AmbiLight_2SpotLight";
        }

        public ProgramTextured_AmbiLight_2SpotLight(){
            // Loads both shader sources from raw resources through the activity and compiles them,
            // so it needs a current GL context, as in onSurfaceCreated.
            this(RawResourceReaderASD.readTextFileFromRawResource(ActivityAbstract.getActivity(), R.raw.vertex_shader_textured_amblight_2spotlight),
                RawResourceReaderASD.readTextFileFromRawResource(ActivityAbstract.getActivity(), R.raw.fragment_shader_textured_amblight_2spotlight)
            );
        }

        @Override
        public void drawNodes(ArrayList<Scene.Node> nodesList) {
            // Checks only the first node, because its mesh supplies the buffers for the whole
            // list; an empty list, a frame past the last mesh, or a mesh without GPU buffers draws
            // nothing.
            if (nodesList.isEmpty() || nodesList.get(0).model3D.meshs.size()<=nodesList.get(0).frame || nodesList.get(0).model3D.meshs.get(nodesList.get(0).frame).gpuBufferIndexes==null){
                return;
            }

            // Texture unit 0 is bound once for the whole list, and the sampler uniform is pointed
            // at it.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, nodesList.get(0).texture.getTexture());
            GLES20.glUniform1i(textureLocation, 0);

            bindTextureBuffer(nodesList.get(0).model3D.meshs.get(nodesList.get(0).frame), texCoordLocation);
            bindNormalBuffer(nodesList.get(0).model3D.meshs.get(nodesList.get(0).frame), normalLocation);

            // Binds positions and loops the nodes; each node passes through the drawMesh override
            // below, which sets its lights and color before drawing.
            super.drawNodes(nodesList);

            // Leaves the normal and texture-coordinate arrays disabled again, as super.drawNodes
            // does for positions.
            GLES20.glDisableVertexAttribArray(normalLocation);
            GLES20.glDisableVertexAttribArray(texCoordLocation);
        }

        @Override
        void drawMesh(Scene.Node node) {
            if (node.model3D.meshs.size()>node.frame) {
                // Both spot lights are uploaded only when the node's array differs by reference
                // from the last one; glUniform4fv with count 2 reads two vec4s, so each entry
                // holds at least 8 floats.
                if (((Scene.Node1and2SpotLights)node).spotLights!=lastSpotLights) {
                    if(((Scene.Node1and2SpotLights)node).spotLights!=null&&((Scene.Node1and2SpotLights)node).spotLights[0]!=null) {
                        GLES20.glUniform4fv(spotLight0Location, 2, ((Scene.Node1and2SpotLights) node).spotLights[0], 0);
                        // Spot light 1 is sent only when light 0 is present; a null entry leaves
                        // that uniform at its previous value.
                        if(((Scene.Node1and2SpotLights)node).spotLights[1]!=null){
                            GLES20.glUniform4fv(spotLight1Location, 2, ((Scene.Node1and2SpotLights) node).spotLights[1], 0);
                        }
                    }
                    // Recorded even when null, so a run of nodes without lights skips the check
                    // above.
                    lastSpotLights=((Scene.Node1and2SpotLights)node).spotLights;
                }
                // A null color uploads white and records defaultColor; because null never equals
                // defaultColor by reference, each later null-color node uploads white again.
                if (lastColor!=node.color){
                    if (node.color!=null){
                        GLES20.glUniform4f(meshColorLocation, node.color[0],node.color[1],node.color[2],node.color[3]);
                        lastColor=node.color;
                    }else {
                        GLES20.glUniform4f(meshColorLocation, defaultColor[0], defaultColor[1], defaultColor[2], defaultColor[3]);//белый
                        lastColor=defaultColor;
                    }
                }
                // Issues the draw with the lights, color and matrices now set.
                super.drawMesh(node);
            }
        }

        @Override
        public void useProgram() {
            super.useProgram();
            // Ambient light is uploaded on every useProgram and scaled like world positions, e.g.
            // (0, 0, 2) becomes (0, 0, 2000).
            GLES20.glUniform3f(ambientLightLocation, ambiLightPosition[0]*WORLD_SCALE, ambiLightPosition[1]*WORLD_SCALE, ambiLightPosition[2]*WORLD_SCALE);
        }

        @Override
        public void drawNode(Scene.Node node) {
            // Binds the mesh for the node's own frame, and returns early while the model is
            // loading, when the frame is past the last mesh, or before its GPU buffers exist.
            if (!node.model3D.isLoaded || node.model3D.meshs.size()<=node.frame || node.model3D.meshs.get(node.frame).gpuBufferIndexes==null){
                return;
            }

            // Unlike drawNodes, this binds the texture, normals and texture coordinates of this
            // node's own mesh, then records that mesh in lastMesh.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, node.texture.getTexture());
            GLES20.glUniform1i(textureLocation, 0);

            bindTextureBuffer(node.model3D.meshs.get(node.frame), texCoordLocation);
            bindNormalBuffer(node.model3D.meshs.get(node.frame), normalLocation);
            lastMesh =node.model3D.meshs.get(node.frame);

            // super.drawNode binds positions and matrices and then reaches drawMesh above, so the
            // cast to Scene.Node1and2SpotLights applies here as well.
            super.drawNode(node);

            GLES20.glDisableVertexAttribArray(normalLocation);
            GLES20.glDisableVertexAttribArray(texCoordLocation);
        }
    }

    /**
     * Base shader program: compiles, links and caches shared locations, and draws nodes with
     * positions only; subclasses add attributes around drawNodes and drawNode and per-node
     * uniforms in drawMesh.
     */
    public abstract static class Program{
        int cachedState =-1;
        /**
         * Camera matrices shared by every program: the renderer writes view and projection and
         * stores their product, projection × view, in viewProjectionMatrix, which each draw
         * uploads unchanged.
         */
        static float[] viewMatrix = new float[16];
        static float[] projectionMatrix = new float[16];
        static float[] viewProjectionMatrix = new float[16];

        static float[] scratchMatrix = new float[16];
        int drawAreaLocation =-1;

        String name;

        int viewProjectionLocation;
        int modelMatrixLocation;
        int positionLocation;

        int programId;
        float[] matrixBuffer=new float[16];

        Program(String vertexSource, String fragmentSource) {
            final int vertexShader = ShaderHelperASD.compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
            final int fragmentShader = ShaderHelperASD.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
            programId = ShaderHelperASD.createAndLinkProgram(vertexShader, fragmentShader, new String[]{"a_Position"});
            // Activates the program right after linking and logs glGetError as a number, where 0
            // means no error; currentProgram is not updated, so the next useProgram still calls
            // glUseProgram.
            GLES20.glUseProgram(programId);
            Log.d("GLES", "glUseProgram.error:" + GLES20.glGetError());
            // Uniform and attribute names must match the shader sources exactly as written.
            viewProjectionLocation= GLES20.glGetUniformLocation(programId, "u_mViewProectionMatrix");
            modelMatrixLocation=GLES20.glGetUniformLocation(programId, "u_ModelMatrix");
            positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
            drawAreaLocation=GLES20.glGetUniformLocation(programId, "u_drawArea");
            Log.d("GLES", "glGetAttribLocation.error:" + GLES20.glGetError());

        }

        public void useProgram(){
            // Skips the GL call when this program is already current, but always records it and
            // resets cachedState.
            if(GLES_Programs.currentProgram !=this){
                GLES20.glUseProgram(programId);
            }
            currentProgram =this;
            cachedState =-1;
        }

        public void drawNodes(ArrayList<Scene.Node> nodesList) {
            // Reads the mesh for the first node's frame without a size check, so frame must index
            // an existing mesh; the textured subclass checks that first.
            if (nodesList.isEmpty() || !nodesList.get(0).model3D.isLoaded || nodesList.get(0).model3D.meshs.get(nodesList.get(0).frame).gpuBufferIndexes==null){
                return;
            }
            // u_drawArea gets x, y, width and height in pixels; in VR mode the width is half the
            // screen, e.g. 1920×1080 gives (0, 0, 960, 1080).
            if(ActivityAbstract.VR_MODE) {
                GLES20.glUniform4f(drawAreaLocation, 0f, 0f,ActivityAbstract.getScreenW()/2,ActivityAbstract.getScreenH());
            }else {
                GLES20.glUniform4f(drawAreaLocation, 0f, 0f,ActivityAbstract.getScreenW(),ActivityAbstract.getScreenH());
            }
            bindPositionBuffer(nodesList.get(0).model3D.meshs.get(nodesList.get(0).frame));

            // The view-projection matrix is the same for all nodes, so it is uploaded once per
            // list.
            GLES20.glUniformMatrix4fv(viewProjectionLocation, 1, false, viewProjectionMatrix, 0);

            // Unbinding the array buffer after glVertexAttribPointer keeps the attribute pointing
            // at the mesh buffer, because GL captures the binding when the pointer is set.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);//отсоединяем буфер

            for (Scene.Node node : nodesList){
                // Each node gets its own model matrix before drawMesh, which may add per-node
                // uniforms.
                GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, node.modelMatrix, 0);
                drawMesh(node);
            }

            GLES20.glDisableVertexAttribArray(positionLocation);
        }

        /**
         * Draws one node with no checks; callers make sure the frame's mesh exists and has GPU
         * buffers, as the textured override does.
         */
        public void drawNode(Scene.Node node){
            if(ActivityAbstract.VR_MODE) {
                GLES20.glUniform4f(drawAreaLocation, 0f, 0f,ActivityAbstract.getScreenW()/2,ActivityAbstract.getScreenH());
            }else {
                GLES20.glUniform4f(drawAreaLocation, 0f, 0f,ActivityAbstract.getScreenW(),ActivityAbstract.getScreenH());
            }
            bindPositionBuffer(node.model3D.meshs.get(node.frame));

            GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, node.modelMatrix, 0);
            GLES20.glUniformMatrix4fv(viewProjectionLocation, 1, false, viewProjectionMatrix, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);//отсоединяем буфер
            drawMesh(node);

            GLES20.glDisableVertexAttribArray(positionLocation);
        }

        void drawMesh(Scene.Node node) {
            // The vertex count comes from the node's own frame mesh, drawn as separate triangles.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, node.model3D.meshs.get(node.frame).vertexes);
        }

    }

    /**
     * Mesh buffer slots: 0 holds positions (3 floats per vertex), 1 normals (3 floats), 2 texture
     * coordinates (2 floats), each tightly packed from offset 0.
     */
    static void bindPositionBuffer(Mesh mesh){
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.gpuBufferIndexes[0]);
        // Uses currentProgram's location, so the drawing program must have gone through
        // useProgram.
        GLES20.glEnableVertexAttribArray(currentProgram.positionLocation);//орентация вершин
        GLES20.glVertexAttribPointer(currentProgram.positionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);//орентация вершин
    }
    static void bindNormalBuffer(Mesh mesh, int normalLocation){
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.gpuBufferIndexes[1]);
        GLES20.glEnableVertexAttribArray(normalLocation);
        GLES20.glVertexAttribPointer(normalLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
    }

    static void bindTextureBuffer(Mesh mesh, int texCoordLocation){
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.gpuBufferIndexes[2]);
        GLES20.glEnableVertexAttribArray(texCoordLocation);//вершин текстуры
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);//вершин текстуры
    }
    /**
     * Builds translate × Rz × Ry × Rx × scale, so a vertex is scaled, then rotated about X, Y and
     * Z in degrees, and moved last. Only the translation is multiplied by WORLD_SCALE: x = 0.5
     * moves by 500 GL units, while xScale = 2 doubles the size. Zero angles and unit scale are
     * skipped because they would leave the matrix unchanged.
     */
    public static void createModelMatrix(float[] modelMatrix, float x, float y, float z, float xAngle, float yAngle, float zAngle, float xScale, float yScale, float zScale){
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, x *WORLD_SCALE,y *WORLD_SCALE,z *WORLD_SCALE);
        if (zAngle!=0) {
            Matrix.rotateM(modelMatrix, 0, zAngle, 0, 0, 1);
        }
        if (yAngle!=0) {
            Matrix.rotateM(modelMatrix, 0, yAngle, 0, 1, 0);
        }
        if (xAngle!=0) {
            Matrix.rotateM(modelMatrix, 0, xAngle, 1, 0, 0);
        }
        if (xScale!=1||yScale!=1||zScale!=1) {
            Matrix.scaleM(modelMatrix, 0, xScale, yScale, zScale);
        }

    }

}
