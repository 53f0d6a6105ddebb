/*
 * Runs the renderer the way the GL host does, with GLES20 shadowed so that buffer names are real
 * and binds are recorded. The first test calls onSurfaceCreated and then onSurfaceChanged, and
 * calls onDrawFrame until the mesh loader reports every model loaded. It then checks the loaded
 * frames, the scene nodes each frame, the order of buffer binds and the texture cache. The second
 * test loads meshes from the model database directly and traces their expansion and scaling.
 */
package asd.kids_games.abstract_game.GLES;

import android.database.sqlite.SQLiteDatabase;
import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.R;
import asd.kids_games.abstract_game.GameHarness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The renderer as the GL host drives it, with the model database of the test assets.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererTest extends GameHarness {
    /**
     * GLES20 as Robolectric shadows it, with buffer names handed out and each bound name kept.
     */
    @Implements(GLES20.class)
    public static class BufferNames extends ShadowGLES20 {
        /**
         * Each generated name is one more than the last, so names are distinct and never 0, and 0
         * in the bind log can only be an unbind.
         */
        static int names;
        static final List<Integer> bound = new ArrayList<>();

        @Implementation
        protected static void glGenBuffers(int n, int[] buffers, int offset) {
            for (int i = 0; i < n; i++) buffers[offset + i] = ++names;
        }

        @Implementation
        protected static void glBindBuffer(int target, int buffer) {
            // Binds are logged in call order, unbinds (buffer 0) included.
            bound.add(buffer);
        }
    }

    @Test
    @Config(shadows = BufferNames.class)
    public void framesLoadTheModelsAndDrawTheGamesNodesWithCachedTextures() {
        game = start();
        Model3D[] drawn = new Model3D[2];
        GameRendererASD renderer = new GameRendererASD() {
            @Override
            public void drawAllGame() {
                TexturesCash.Texture texture = texturesCash.new Texture(R.drawable.gold);
                // The loop runs backwards, so the node of drawn[1] is added before that of
                // drawn[0].
                for (int i = drawn.length - 1; i >= 0; i--) {
                    GLES_Programs.scene.new Node1and2SpotLights(drawn[i], 1, texture, 0, 0, 0, 1, 1, 1, 0, 0, 0, null);
                }
            }
        };
        ActivityAbstract.getGameViewASD().gameRendererASD = renderer;
        drawn[0] = new Model3D(renderer.meshLoader, "models.db", "tri", 1, null, 0);
        drawn[1] = new Model3D(renderer.meshLoader, "models.db", "tri1", 1, null, -1);

        // Creating the surface leaves the textured two-spotlight program current.
        renderer.onSurfaceCreated(null, null);
        assertSame(renderer.programTextured_ambiLight_2SpotLight, GLES_Programs.currentProgram);
        renderer.onSurfaceChanged(null, 300, 200);
        // Each frame moves the loading on, so the frames are drawn inside the polling loop itself.
        waitFor("the models", () -> {
            renderer.onDrawFrame(null);
            return renderer.meshLoader.isAllModelsLoaded();
        });
        // frames tri0 and tri1, then the one mesh tri1
        assertEquals(2, drawn[0].meshs.size());
        assertEquals(3, drawn[0].meshs.get(0).vertexes);
        assertEquals(6, drawn[0].meshs.get(1).vertexes);
        assertNotNull(drawn[0].meshs.get(1).gpuBufferIndexes);
        assertEquals(1, drawn[1].meshs.size());
        // A model made without a colour gets white, as a copy, so changing it never changes the
        // shared constant.
        assertArrayEquals(MyColors.WHITE, drawn[1].color, 0);
        assertNotSame(MyColors.WHITE, drawn[1].color);

        // Clearing lastMesh makes the next frame record only the mesh it draws.
        renderer.programTextured_ambiLight_2SpotLight.lastMesh = null;
        renderer.onDrawFrame(null);
        // each frame holds the nodes that the game added for it; frame 1 of the one-mesh model,
        // drawn first, is passed over
        assertEquals(2, GLES_Programs.scene.thisFrame.size());
        assertSame(drawn[0].meshs.get(1), renderer.programTextured_ambiLight_2SpotLight.lastMesh);

        // a batch takes all the buffers of its first node's frame, then unbinds
        ArrayList<Scene.Node> batch = new ArrayList<>(GLES_Programs.scene.thisFrame.subList(1, 2));
        int[] frame1 = drawn[0].meshs.get(1).gpuBufferIndexes;
        BufferNames.bound.clear();
        renderer.programTextured_ambiLight_2SpotLight.drawNodes(batch);
        // The buffers are bound from index 2 down to 0, and a final bind of 0 unbinds.
        assertEquals(Arrays.asList(frame1[2], frame1[1], frame1[0], 0), BufferNames.bound);

        TexturesCash.Texture gold = renderer.texturesCash.new Texture(R.drawable.gold);
        int id = gold.getTexture();
        assertTrue(id > 0);
        // The same resource with the default filters returns the cached id. Other filters make a
        // separate texture.
        assertEquals(id, renderer.texturesCash.new Texture(R.drawable.gold).getTexture());
        assertNotEquals(id, renderer.texturesCash.new Texture(R.drawable.gold, GLES20.GL_NEAREST, GLES20.GL_NEAREST).getTexture());
    }

    @Test
    public void meshesExpandTheirTrianglesFromTheScaledTables() {
        game = start();
        MeshLoader loader = new MeshLoader();
        SQLiteDatabase db = loader.openDB("models.db").getReadableDatabase();
        // The database has no mesh tri2, so loading it gives null.
        assertNull(loader.loadMesh(db, "tri2"));
        Mesh unscaled = loader.loadMesh(db, "tri1");
        // A mesh without a stored scale gets containersScale 1.
        assertEquals(1, unscaled.containersScale, 0);

        Mesh mesh = loader.loadMesh(db, "tri0");
        db.close();
        mesh.createArrays();
        assertArrayEquals(new float[]{0, 0, 0, 1, 0, 0, 0, 1, 0}, mesh.modelVertices, 0);
        assertArrayEquals(new float[]{0, 0, 1, 0, 0, 1}, mesh.textureVertices, 0);
        // Each vertex is multiplied by the scale per axis, so (1,0,0) becomes (2,0,0) and (0,1,0)
        // becomes (0,3,0). Each normal (0,0,1) comes out as (0,0,4).
        Mesh.preScale(mesh, new float[]{2, 3, 4});
        mesh.createFloatBuffers();
        assertEquals(3, mesh.vertexes);
        float[] vertices = new float[9];
        ((FloatBuffer) mesh.mVertexCoords).get(vertices);
        assertArrayEquals(new float[]{0, 0, 0, 2, 0, 0, 0, 3, 0}, vertices, 0);
        float[] normals = new float[9];
        ((FloatBuffer) mesh.mNormalCoords).get(normals);
        assertArrayEquals(new float[]{0, 0, 4, 0, 0, 4, 0, 0, 4}, normals, 0);
    }
}
