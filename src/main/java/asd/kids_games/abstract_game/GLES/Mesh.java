/*
 * Holds one triangle mesh and moves it through three stages that must run in order. createArrays
 * flattens the loaded short containers into float and index arrays. createFloatBuffers expands the
 * indexed data into one vertex, normal and texture entry per triangle corner in direct buffers,
 * then drops the arrays. createVBO copies those buffers into GL buffer objects and drops them too.
 * preScale works on the flat arrays, so it fits only between the first two stages, and because
 * each stage nulls what the previous one built, no stage can be repeated on the same mesh.
 */
package asd.kids_games.abstract_game.GLES;

import android.opengl.GLES20;
import android.util.Log;

import asd.kids_games.abstract_game.util.UtilMetods;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public class Mesh {

    /**
     * Filled by createArrays with nine indices per triangle, widened from the stored shorts; set
     * to null once createFloatBuffers has used it.
     */
    public int[] triangles;
    /**
     * Divisor applied to every stored vertex short in createArrays; the default 1 leaves the
     * values unchanged.
     */
    public float containersScale = 1;
    public float[] modelVertices;
    public float[] textureVertices;
    public float[] normalVertices;
    public ArrayList<ShortContainer> containers = new ArrayList<ShortContainer>();
    public ArrayList<TriangleContainer> trianglesContainers = new ArrayList<TriangleContainer>();
    /**
     * Divisor for stored texture shorts: with the default 1024, a stored 512 becomes 0.5.
     */
    public float textureScale = 1024;
    /**
     * Count of expanded vertices, three floats each, set at the end of createFloatBuffers.
     */
    public int vertexes;
    public Buffer mVertexCoords;
    static int arrayBufferTarget =GLES20.GL_ARRAY_BUFFER;
    public FloatBuffer mTextureCoords;
    public Buffer mNormalCoords;
    /**
     * Null until GL buffer names are generated; MeshLoader uses null to decide which meshes still
     * need VBOs. Holds the vertex, normal and texture buffer names in that order.
     */
    public int[]  gpuBufferIndexes;

    public class ShortContainer {
        public int type;//0,1,2 vertex,normal ,texture;
        public short val[];
    }

    public class TriangleContainer {
        public short val[];
    }

    /**
     * A first pass sums container lengths per type to size each output array, and a second pass
     * copies, so containers of one type keep their list order even when types are interleaved.
     * Containers with a type other than 0, 1 or 2 are counted nowhere and skipped, and normals are
     * copied unscaled.
     */
    public void createArrays() {
        int trianglesSize = 0;
        int vertexesSize = 0;
        int normalsSize = 0;
        int textureSize = 0;
        for (TriangleContainer e : trianglesContainers)
             {
            trianglesSize += e.val.length;
        }
        for (ShortContainer e : containers) {
            switch (e.type) {
                case 0:
                    vertexesSize += e.val.length;
                    break;
                case 1:
                    normalsSize += e.val.length;
                    break;
                case 2:
                    textureSize += e.val.length;
                    break;
            }
        }
        triangles = new int[trianglesSize];
        modelVertices = new float[vertexesSize];
        normalVertices = new float[normalsSize];
        textureVertices = new float[textureSize];


        int offset = 0;
        int normalsOffset = 0;
        int vertexesOffset = 0;
        for (ShortContainer e : containers) {
            switch (e.type) {
                case 0:
                    for (int j = 0; j < e.val.length; j++) {
                        modelVertices[vertexesOffset + j] = (e.val[j]) / containersScale;
                    }
                    vertexesOffset += e.val.length;
                    break;
                case 1:
                    for (int j = 0; j < e.val.length; j++) {
                        normalVertices[normalsOffset + j] = (e.val[j]);
                    }
                    normalsOffset += e.val.length;
                    break;
                case 2:
                    for (int j = 0; j < e.val.length; j++) {

                        textureVertices[offset + j] = (e.val[j]) / textureScale;
                    }
                    offset += e.val.length;
                    break;
            }

        }
        // Triangle indices are copied as they are, short to int; offset can be reused because the
        // texture pass is finished.
        offset = 0;
        for (TriangleContainer e : trianglesContainers) {
            for (int j = 0; j < e.val.length; j++) {
                triangles[offset + j] = e.val[j];
            }
            offset += e.val.length;
        }

    }

    /**
     * Requires createArrays first. Per triangle, the nine indices are read as three vertex
     * indices, three normal indices and three texture indices, each picking a 3-float or 2-float
     * slot. Two triangles give 18 indices, so 18 vertex floats, 18 normal floats and 12 texture
     * floats, which is why the sizes are triangles.length and two thirds of it, times 4 bytes.
     */
    public void createFloatBuffers() {
        FloatBuffer mVertexCoords = ByteBuffer.allocateDirect(triangles.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        FloatBuffer mTextureCoords = ByteBuffer.allocateDirect(triangles.length * 2 / 3 * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        FloatBuffer mNormalCoords = ByteBuffer.allocateDirect(triangles.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        // each triangle holds 9 indices: 3 vertices, 3 normals, 3 texture coords
        for (int i = 0; i < triangles.length / 9; i++)
        {
            // Any exception while copying one triangle is printed and the loop continues with the
            // next triangle.
            try
            {
                mVertexCoords.put(Arrays.copyOfRange(modelVertices, triangles[i * 9] * 3, triangles[i * 9] * 3 + 3));//v1
                mVertexCoords.put(Arrays.copyOfRange(modelVertices, triangles[i * 9 + 1] * 3, triangles[i * 9 + 1] * 3 + 3));//v2
                mVertexCoords.put(Arrays.copyOfRange(modelVertices, triangles[i * 9 + 2] * 3, triangles[i * 9 + 2] * 3 + 3));//v3

                mNormalCoords.put(Arrays.copyOfRange(normalVertices, triangles[i * 9 + 3] * 3, triangles[i * 9 + 3] * 3 + 3));//v1
                mNormalCoords.put(Arrays.copyOfRange(normalVertices, triangles[i * 9 + 4] * 3, triangles[i * 9 + 4] * 3 + 3));//v2
                mNormalCoords.put(Arrays.copyOfRange(normalVertices, triangles[i * 9 + 5] * 3, triangles[i * 9 + 5] * 3 + 3));//v3

                mTextureCoords.put(Arrays.copyOfRange(textureVertices, triangles[i * 9 + 6] * 2, triangles[i * 9 + 6] * 2 + 2));//v1
                mTextureCoords.put(Arrays.copyOfRange(textureVertices, triangles[i * 9 + 7] * 2, triangles[i * 9 + 7] * 2 + 2));//v2
                mTextureCoords.put(Arrays.copyOfRange(textureVertices, triangles[i * 9 + 8] * 2, triangles[i * 9 + 8] * 2 + 2));//v3
            } catch (Throwable ex)
            {
                ex.printStackTrace();
            }
        }
        // Rewind so that readers, including glBufferData in createVBO, start at the first float.
        mVertexCoords.position(0);
        mTextureCoords.position(0);
        mNormalCoords.position(0);
        try
        {
            //hack memory
            if(UtilMetods.getBitmapsStorage() != null)
            {
                // The byte sizes of the three buffers are passed on; a missing storage is only
                // logged.
                UtilMetods.getBitmapsStorage().hackMemory(4 * mVertexCoords.capacity());
                UtilMetods.getBitmapsStorage().hackMemory(4 * mTextureCoords.capacity());
                UtilMetods.getBitmapsStorage().hackMemory(4 * mNormalCoords.capacity());
            }else
            {
                Log.e("WTF","UtilMetods.bitmapsStorage==null\n");
            }
        }catch (Throwable t)
        {
            t.printStackTrace();
        }
        //delete old vertexes
        triangles = null;
        modelVertices = null;
        textureVertices = null;
        normalVertices = null;
        containers.clear();
        containers = null;
        trianglesContainers.clear();
        trianglesContainers = null;
        this.mVertexCoords = mVertexCoords;
        this.mTextureCoords = mTextureCoords;
        this.mNormalCoords = mNormalCoords;
        // With 2 triangles, 18 floats divided by 3 gives 6 vertices.
        vertexes = this.mVertexCoords.capacity() / 3;
    }
    /**
     * Must run on a thread with a current GL context and after createFloatBuffers. Each buffer is
     * uploaded whole as GL_STATIC_DRAW with capacity times 4 bytes. The array buffer binding is
     * then reset to 0 and the client copies are dropped, so this can be called only once per mesh.
     */
    public void createVBO(int modelVertexVBO, int normalsVBO, int textureVBO)
    {
        GLES20.glBindBuffer(arrayBufferTarget, modelVertexVBO);
        GLES20.glBufferData(arrayBufferTarget, mVertexCoords.capacity() * 4, mVertexCoords, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(arrayBufferTarget, normalsVBO);
        GLES20.glBufferData(arrayBufferTarget, mNormalCoords.capacity() * 4, mNormalCoords, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(arrayBufferTarget, textureVBO);
        GLES20.glBufferData(arrayBufferTarget, mTextureCoords.capacity() * 4, mTextureCoords, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        mTextureCoords.clear();
        mTextureCoords=null;
        mNormalCoords.clear();
        mNormalCoords=null;
        mVertexCoords.clear();
        mVertexCoords=null;
    }
    /**
     * Multiplies each x, y, z triple of the vertices and normals by the matching scale entry;
     * scale {2,1,1} turns vertex (1,2,3) into (2,2,3). Works only between createArrays and
     * createFloatBuffers, while modelVertices and normalVertices still exist.
     */
    public static void preScale(Mesh m, float[] scale) {
        for (int i = 0; i < m.modelVertices.length; i += 3) {
            m.modelVertices[i + 0] *= scale[0];
            m.modelVertices[i + 1] *= scale[1];
            m.modelVertices[i + 2] *= scale[2];
        }
        for (int i = 0; i < m.normalVertices.length; i += 3) {
            m.normalVertices[i + 0] *= scale[0];
            m.normalVertices[i + 1] *= scale[1];
            m.normalVertices[i + 2] *= scale[2];
        }
    }
}
