/*
 * Builds OpenGL helper objects under Robolectric and checks them by reading back their private
 * arrays and matrices. The objects are meshes, sprites, the debug drawer, the full-screen quad,
 * textures and data packers. Vertex data is read through the reflective field helper, five floats
 * per vertex: three of position, then two of texture coordinates. Before each test,
 * ResourceManager is given the test application, since the texture, raw text and drawable lookups
 * go through it.
 */
package com.zalbevex.androidlib.opengl;

import static com.zalbevex.androidlib.TestSupport.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;

import com.zalbevex.androidlib.R;
import com.zalbevex.androidlib.general.BitmapDataPacker;
import com.zalbevex.androidlib.general.ResourceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.FloatBuffer;
import java.util.Arrays;

/** Job 14: meshes, sprites, the debug drawer, the full-screen quad, textures and data packing. */
@RunWith(RobolectricTestRunner.class)
public class GLHelpersTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void initialize() {
		ResourceManager.initialize(app);
	}

	/**
	 * Copies one vertex out of the mesh's private vertex array, where stride is the number of
	 * floats per vertex; index 3 with stride 5 copies elements 15 to 19.
	 */
	private static float[] vertex(GLMesh mesh, int index, int stride) {
		float[] data = field(mesh, "mVertexData");
		return Arrays.copyOfRange(data, index * stride, (index + 1) * stride);
	}

	@Test
	public void meshPrimitivesAndAttributes() {
		GLMesh plane = GLMesh.createPlane("plane", 1, 1);
		assertEquals(0, plane.getAttribIndex("P"));
		assertEquals(1, plane.getAttribIndex("texture0"));
		assertEquals(-1, plane.getAttribIndex("N"));
		assertArrayEquals(new float[] {0.5f, 0.5f, 0, 1, 1}, vertex(plane, 3, 5), 0);
		// Adding an attribute under a name the mesh already has is refused with an
		// IllegalArgumentException that names the attribute.
		try {
			plane.addAttribDef("P", 3);
			fail("a second P was taken");
		} catch (IllegalArgumentException expected) {
			assertEquals("Attribute 'P' already exists", expected.getMessage());
		}

		GLMesh line = GLMesh.createLine("line", new float[] {1, 2, 3}, new float[] {4, 5, 6});
		assertArrayEquals(new float[] {4, 5, 6, 0, 0}, vertex(line, 1, 5), 0);

		GLMesh circle = GLMesh.createCircle("circle", 2, 4);
		// With radius 2 and 4 segments, vertices 1 and 2 sit a quarter turn apart, at (0, 2) and
		// (-2, 0); the small tolerance absorbs sine and cosine rounding.
		assertArrayEquals(new float[] {0, 2, 0}, Arrays.copyOf(vertex(circle, 1, 5), 3), 1e-6f);
		assertArrayEquals(new float[] {-2, 0, 0}, Arrays.copyOf(vertex(circle, 2, 5), 3), 1e-6f);
	}

	@Test
	public void spritesPlaceQuadsAndKeepExtraBuffers() {
		GLSprites sprites = new GLSprites(2);
		sprites.setPositions(new float[] {0, 10}, new float[] {0, 0}, new float[] {0, 0}, new float[] {1, 2});
		// Sprite 1 sits at x 10 with size 2, and each sprite owns four vertices, so vertex 4 is
		// its lower-left corner: 10 - 1 and 0 - 1, with texture coordinates (0, 0).
		assertArrayEquals(new float[] {9, -1, 0, 0, 0}, vertex(sprites, 4, 5), 0);
		assertArrayEquals(new float[] {11, 1, 0, 1, 1}, vertex(sprites, 7, 5), 0);
		short[] indices = field(sprites, "mIndexData");
		// There are six indices per sprite, so sprite 1's triangles (6, 5, 4) and (5, 7, 6) start
		// at index 6 and use only its vertices 4 to 7.
		assertArrayEquals(new short[] {6, 5, 4, 5, 7, 6}, Arrays.copyOfRange(indices, 6, 12));

		sprites.AddExtraBuffer("phase", new float[] {1, 2});
		// The range 1 to 2 rewrites only sprite 1, which takes 7 from the same index; sprite 0
		// keeps 1 and the 9 is not read.
		sprites.SetExtraBuffer("phase", new float[] {9, 7}, 1, 2);
		FloatBuffer buffer = sprites.mExtraFloatBuffers.get(0);
		float[] values = new float[8];
		buffer.get(values);
		// Eight floats, four per sprite, because each sprite's value is written to each of its
		// vertices.
		assertArrayEquals(new float[] {1, 1, 1, 1, 7, 7, 7, 7}, values, 0);

		try {
			sprites.AddExtraBuffer("short", new float[] {1});
			fail("a value per sprite is needed");
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void debugDrawerReusesItsLineAndColours() {
		GLRenderWorld world = new GLRenderWorld();
		GLCamera camera = new GLCamera("cam", world, 0, 0, 3, 0, 0, 0, 0, 1, 0);
		world.setActiveCamera(camera);
		camera.updateProjection(100, 100);
		world.draw();

		GLDebugDrawer drawer = world.getDebugDrawer();
		drawer.drawLine(new float[] {0, 0, 0}, new float[] {1, 1, 0});
		// A second drawLine reuses the same GLObject and rewrites its mesh, so vertex 1 now holds
		// the new end point (3, 1, 0).
		GLObject line = drawer.mLine;
		drawer.drawLine(new float[] {2, 0, 0}, new float[] {3, 1, 0});
		assertSame(line, drawer.mLine);
		assertArrayEquals(new float[] {3, 1, 0}, Arrays.copyOf(vertex(line.getMesh(), 1, 5), 3), 0);

		drawer.setColor(GLDebugDrawer.Color.GREEN);
		assertArrayEquals(new float[] {0, 1, 0, 1}, drawer.mShader.mColor, 0);
		drawer.drawCircle(new float[] {5, 6, 7}, 1);
		float[] position = new float[3];
		drawer.mCircle.getPosition(position);
		assertArrayEquals(new float[] {5, 6, 7}, position, 0);
	}

	@Test
	public void fullscreenQuadSquareModeKeepsAMaximumSize() {
		GLShader shader = new GLShader("screen", null);
		GLFullscreenQuad square = new GLFullscreenQuad(app.getResources(), true, shader);
		// Portrait surface, 1080 wide and 1920 high.
		square.onSurfaceChanged(1080, 1920);
		square.setSquareMaxSize(540);
		square.setMatrix();
		float[] ortho = field(square, "mOrthoMatrix");
		// x spans -1..1, so the unit plane covers half the width
		assertEquals(1, ortho[0], 1e-5f);

		// A max size above the 1080 width is held to the width. ortho[0] becomes 2, so the plane
		// fills the width, and ortho[5] is 2 × 1080 / 1920 = 1.125 to keep the plane square.
		square.setSquareMaxSize(2000);
		square.setMatrix();
		assertEquals(2, ortho[0], 1e-5f);
		assertEquals(1.125f, ortho[5], 1e-5f);

		// landscape, with a max size between the height and the width: the plane fills the height
		square.onSurfaceChanged(1920, 1080);
		square.setSquareMaxSize(1500);
		square.setMatrix();
		assertEquals(2, ortho[5], 1e-5f);

		// Without square mode the quad stretches, so even on the portrait surface ortho[5] is 2
		// and the plane fills the full height.
		GLFullscreenQuad stretched = new GLFullscreenQuad(app.getResources(), false, shader);
		stretched.onSurfaceChanged(1080, 1920);
		stretched.setMatrix();
		assertEquals(2, ((float[]) field(stretched, "mOrthoMatrix"))[5], 1e-5f);
	}

	@Test
	public void resourceManagerMakesTexturesAndReadsText() {
		Bitmap bitmap = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
		// Passing true recycles the source bitmap once the texture is made.
		int first = ResourceManager.MakeTexture(bitmap, true);
		assertTrue(bitmap.isRecycled());
		int second = ResourceManager.MakeTexture(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), false);
		assertNotEquals(first, second);

		String source = ResourceManager.readTextFile(R.raw.shd_constant_fragment);
		// The raw file's text comes back with its line breaks kept, ending at the closing brace
		// with no newline after it.
		assertTrue(source.startsWith("precision mediump float;\n"));
		assertTrue(source.endsWith("}"));
		assertEquals(R.raw.plane, ResourceManager.getIdentifier("plane", "raw"));
		// Asking twice for one drawable id returns the same object.
		assertSame(ResourceManager.getDrawable(R.drawable.ic_launcher), ResourceManager.getDrawable(R.drawable.ic_launcher));
	}

	@Test
	public void dataPackerSizesItsSquareAndPacksSixteenBits() {
		// Twenty values fit a side of 5, since 5 × 5 = 25; with the flag set, the side becomes 8,
		// a power of two.
		assertEquals(8, new BitmapDataPacker(20, true).getBitmap().getWidth());
		assertEquals(5, new BitmapDataPacker(20, false).getBitmap().getWidth());

		BitmapDataPacker packer = new BitmapDataPacker(4, false);
		// Each value is spread over 16 bits with red as the high byte: 1.0 gives red and green
		// 0xFF, 0.5 gives red 0x80 and green 0x00. Blue stays 0 and alpha stays opaque.
		packer.packNormalizedFloat(new float[] {1.0f, 0.5f}, 1, 2);
		Bitmap bitmap = packer.getBitmap();
		assertEquals(0xFFFFFF00, bitmap.getPixel(1, 0));
		assertEquals(0xFF800000, bitmap.getPixel(1, 1));
	}
}
