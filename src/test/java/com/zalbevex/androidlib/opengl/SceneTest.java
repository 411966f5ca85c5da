/*
 * Builds render worlds from scene JSON and checks what loading produces. The JSON is either
 * written into a temporary package folder or read from a raw resource. Checks cover the shader
 * class for each type, atlas entry counts, mesh attributes, the view-projection matrix,
 * back-to-front draw order and the messages of bad scenes. Camera tests build GLCamera directly
 * and push world points or screen pixels through its matrices to check field of view, aspect,
 * scroll offset and picking rays. Several tests read or set the frame of the shared global
 * RenderContext.
 */
package com.zalbevex.androidlib.opengl;

import static com.zalbevex.androidlib.TestSupport.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbevex.androidlib.general.ResourceManager;
import com.zalbevex.androidlib.parm.RenderContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/** Jobs 12 and 13: scenes from raw resources and package folders, and the camera's rays. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The camera's transform is a column-major 4 by 4 matrix whose last column places it at z 3;
	 * fov is 90, with near and far planes at 1 and 10.
	 */
	private static final String CAMERA = "{\"name\": \"cam\", \"fov\": 90, \"nearplane\": 1, \"farplane\": 10,"
			+ " \"transform\": [1,0,0,0, 0,1,0,0, 0,0,1,0, 0,0,3,1]}";

	@Before
	public void initialize() {
		ResourceManager.initialize(app);
	}

	/**
	 * Object JSON on the shared "quad" mesh, moved to depth z by the last column of its transform.
	 */
	private static String object(String name, String shader, float z) {
		return "{\"name\": \"" + name + "\", \"mesh\": \"quad\", \"shader\": \"" + shader
				+ "\", \"transform\": [1,0,0,0, 0,1,0,0, 0,0,1,0, 0,0," + z + ",1]}";
	}

	/**
	 * Writes a blank 4 by 4 PNG, used for both the atlas page and the plain texture file.
	 */
	private static void png(File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A theme package as it is unzipped: scene.json beside its atlas, texture and mesh. */
	private File packageDir() throws IOException {
		File dir = folder.newFolder("pkg");
		// The atlas description, read together with its page image pack0.png; it lists two
		// entries, which later show up as the atlas's texture count.
		Files.write(new File(dir, "pack.txt").toPath(), "pack\n2\n4 4\na 0 0 0 2 4 2 4 0 0\nb 0 2 0 2 4 2 4 0 0\n".getBytes());
		png(new File(dir, "pack0.png"));
		png(new File(dir, "tex.png"));
		try (InputStream in = app.getResources().openRawResource(com.zalbevex.androidlib.R.raw.plane)) {
			// The library's raw plane mesh is copied in as quad.cgeo, the file the scene's "quad"
			// mesh is loaded from.
			Files.copy(in, new File(dir, "quad.cgeo").toPath());
		}
		// One shader per built-in type, plus one class given by its full name. Each shader lists
		// the scene textures it binds by name, and the last one binds two.
		String shaders = "{\"name\": \"basic\", \"type\": \"GLShader\", \"textures\": [{\"name\": \"tex\"}]},"
				+ "{\"name\": \"atlas\", \"type\": \"GLAtlasShader\", \"textures\": [{\"name\": \"pages\"}]},"
				+ "{\"name\": \"blur\", \"type\": \"GLBlurShader\", \"textures\": [{\"name\": \"tex\"}]},"
				+ "{\"name\": \"constant\", \"type\": \"GLConstantShader\", \"textures\": []},"
				+ "{\"name\": \"normal\", \"type\": \"GLNormalShader\", \"textures\": []},"
				+ "{\"name\": \"video\", \"type\": \"GLVideoShader\", \"textures\": [{\"name\": \"pages\"}]},"
				+ "{\"name\": \"snake\", \"type\": \"com.zalbevex.canofworms.GLSnakeShader\","
				+ " \"textures\": [{\"name\": \"pages\"}, {\"name\": \"tex\"}]}";
		// The objects are listed out of depth order (near at z 2, far at -5, mid at -1), so
		// keeping list order would fail the draw order check.
		String scene = "{\"cameras\": [" + CAMERA + "],"
				+ " \"textures\": [{\"name\": \"pages\", \"type\": \"atlas\", \"bitmap\": \"pack\"}, {\"name\": \"tex\", \"bitmap\": \"tex\"}],"
				+ " \"shaders\": [" + shaders + "], \"meshes\": [{\"name\": \"quad\"}],"
				+ " \"objects\": [" + object("near", "video", 2) + "," + object("far", "basic", -5) + "," + object("mid", "snake", -1) + "]}";
		Files.write(new File(dir, "scene.json").toPath(), scene.getBytes());
		return dir;
	}

	@Test
	public void sceneFromAPackageFolderLoadsItsFilesAndDraws() throws Exception {
		// The File constructor reads scene.json from the folder and resolves bitmap and mesh names
		// against the files beside it.
		GLRenderWorld world = new GLRenderWorld(packageDir());

		assertEquals(GLShader.class, world.findShader("basic").getClass());
		assertEquals(GLAtlasShader.class, world.findShader("atlas").getClass());
		assertEquals(GLBlurShader.class, world.findShader("blur").getClass());
		assertEquals(GLConstantShader.class, world.findShader("constant").getClass());
		assertEquals(GLNormalShader.class, world.findShader("normal").getClass());
		assertEquals(GLVideoShader.class, world.findShader("video").getClass());
		// A type given as a full class name is loaded as that class.
		assertEquals("com.zalbevex.canofworms.GLSnakeShader", world.findShader("snake").getClass().getName());
		assertEquals(2, ((GLTextureAtlas) world.findTexture("pages")).getTexCount());
		assertEquals(0, world.findMesh("quad").getAttribIndex("P"));
		assertEquals(1, world.findMesh("quad").getAttribIndex("texture0"));

		GLCamera camera = world.getCamera("cam");
		world.setActiveCamera(camera);
		camera.updateProjection(100, 200);
		// draw advances the global frame by exactly one.
		double frame = RenderContext.getGlobalContext().getFrame();
		world.draw();
		assertEquals(frame + 1, RenderContext.getGlobalContext().getFrame(), 0);

		float[] projection = new float[16], view = new float[16], expected = new float[16];
		// The expected matrix is a perspective with fov 90 and aspect 100 / 200 = 0.5, times a
		// view that undoes the camera's move to z 3 by shifting the scene by -3.
		Matrix.perspectiveM(projection, 0, 90, 0.5f, 1, 10);
		Matrix.setIdentityM(view, 0);
		Matrix.translateM(view, 0, 0, 0, -3);
		Matrix.multiplyMM(expected, 0, projection, 0, view, 0);
		assertArrayEquals(expected, world.getVPMatrix(), 1e-5f);

		// After a draw, the world's draw list runs back to front from the camera at z 3: far at
		// -5, then mid at -1, then near at 2.
		GLObject[] drawn = field(world, "mDrawList");
		assertEquals("far", drawn[0].getName());
		assertEquals("mid", drawn[1].getName());
		assertEquals("near", drawn[2].getName());
	}

	@Test
	public void rawSceneLoadsTheThemesParts() throws Exception {
		// Loads a scene shipped as a raw resource, named by that resource's name.
		GLRenderWorld world = new GLRenderWorld("snakes3");
		assertEquals("com.zalbevex.canofworms.GLSnakeShader", world.findShader("snakes").getClass().getName());
		assertEquals(4, ((GLTextureAtlas) world.findTexture("snakeatlas")).getTexCount());
		assertTrue(world.findObject("ground").isDrawable());
		for (String name : new String[] {"landscape", "portrait", "landscape_preview", "portrait_preview"})
			assertEquals(name, world.getCamera(name).getName());
	}

	@Test
	public void videoShaderStepsThroughItsAtlasAndSendsBrightness() throws Exception {
		GLRenderWorld world = new GLRenderWorld(packageDir());
		GLVideoShader video = (GLVideoShader) world.findShader("video");
		// The video shader's brightness parm defaults to 1.0 when the scene gives none.
		assertEquals(1.0, video.getParm("brightness").getValueDouble(), 0);

		RenderContext.getGlobalContext().setFrame(7);
		video.bind();
		// 7 frames over 2 entries
		assertEquals(1, (int) (Integer) field(video, "mIndex"));
		// Frame 8 wraps back to entry 0; the index follows the frame modulo the two atlas entries,
		// so 7 gives 1 and 8 gives 0.
		RenderContext.getGlobalContext().setFrame(8);
		video.bind();
		assertEquals(0, (int) (Integer) field(video, "mIndex"));
	}

	/**
	 * Builds a world from JSON in resource mode and expects it to fail. The messages of the whole
	 * cause chain are joined, so the check passes even when the loader wraps the first error in
	 * another exception.
	 */
	private static void assertFails(String json, String message) {
		try {
			new GLRenderWorld(new JSONObject(json), "", GLRenderWorld.SOURCE_MODE_RESOURCES);
			fail("a bad scene was taken");
		} catch (Exception e) {
			StringBuilder messages = new StringBuilder();
			for (Throwable t = e; t != null; t = t.getCause())
				messages.append(t.getMessage()).append('\n');
			assertTrue(messages.toString(), messages.toString().contains(message));
		}
	}

	@Test
	public void badScenesFailWithAMessage() {
		String empty = "\"textures\": [], \"shaders\": [], \"meshes\": [], \"objects\": []";
		// Without a cameras key, the JSON library's own message is what surfaces.
		assertFails("{" + empty + "}", "No value for cameras");
		// Texture types are checked by name, and cube is not one the loader accepts.
		assertFails("{\"cameras\": [], \"textures\": [{\"name\": \"t\", \"type\": \"cube\", \"bitmap\": \"x\"}],"
				+ " \"shaders\": [], \"meshes\": [], \"objects\": []}", "invalid texture type: 'cube'");
		// A shader type must name a GLShader subclass; GLTexture resolves to a class but is
		// refused.
		assertFails("{\"cameras\": [], \"textures\": [], \"shaders\": [{\"name\": \"s\", \"type\": \"GLTexture\"}],"
				+ " \"meshes\": [], \"objects\": []}", "GLTexture is not a GLShader");
		// A shader's texture must name a texture loaded earlier in the same scene.
		assertFails("{\"cameras\": [], \"textures\": [], \"shaders\": [{\"name\": \"s\", \"textures\": [{\"name\": \"gone\"}]}],"
				+ " \"meshes\": [], \"objects\": []}", "texture 'gone' not found");
		// An object's mesh must name one of the scene's loaded meshes.
		assertFails("{\"cameras\": [], \"textures\": [], \"shaders\": [], \"meshes\": [{\"name\": \"plane\"}],"
				+ " \"objects\": [{\"name\": \"o\", \"mesh\": \"nope\", \"shader\": \"s\", \"transform\": []}]}", "mesh 'nope' not found.");

		// An empty world has no cameras, so looking up any name fails.
		GLRenderWorld world = new GLRenderWorld();
		try {
			world.getCamera("nope");
			fail();
		} catch (RuntimeException e) {
			assertEquals("No camera named 'nope' exists.", e.getMessage());
		}
		try {
			// A camera built for another world cannot become this world's active camera.
			world.setActiveCamera(new GLCamera("elsewhere", new GLRenderWorld()));
			fail();
		} catch (RuntimeException e) {
			assertEquals("Camera not part of world", e.getMessage());
		}
	}

	/**
	 * Camera at z 3 facing down -z with near plane 1 and far plane 10, in a fresh world.
	 */
	private static GLCamera camera(float fov) {
		float[] transform = new float[16];
		Matrix.setIdentityM(transform, 0);
		Matrix.translateM(transform, 0, 0, 0, 3);
		return new GLCamera("cam", new GLRenderWorld(), transform, fov, 1, 10);
	}

	@Test
	public void cameraProjectsFromFovAndAspect() {
		GLCamera camera = camera(60);
		camera.updateProjection(100, 200);
		float[] p = new float[16];
		camera.getPMatrix(p);
		// fov is vertical. p[5] is f = 1 / tan(30°) ≈ 1.732 for the 60 degree fov, and p[0] is f /
		// aspect = f / 0.5 ≈ 3.464. p[11] is -1, so w takes the depth in front of the camera.
		float f = (float) (1 / Math.tan(Math.toRadians(30)));
		assertEquals(f, p[5], 1e-5f);
		assertEquals(f / 0.5f, p[0], 1e-5f);
		assertEquals(-1, p[11], 0);
	}

	/** Where a world point lands across the screen, -1 to 1. */
	private static float screenX(float[] vp, float x) {
		float[] clip = new float[4];
		Matrix.multiplyMV(clip, 0, vp, 0, new float[] {x, 0, 0, 1}, 0);
		// A result of 0 means the point lies at the screen's horizontal centre.
		return clip[0] / clip[3];
	}

	@Test
	public void scrollOffsetMovesTheCameraAcrossItsRange() {
		GLCamera camera = camera(90);
		camera.updateProjection(100, 100);
		// The offset moves the camera to x = (offset - 0.5) × range, centring that x on screen:
		// offset 1 gives x 2, 0 gives -2 and 0.5 gives 0.
		camera.setScrollRangeX(4);
		camera.setOffsetX(1);
		assertEquals(0, screenX(camera.computeVPMatrix(), 2), 1e-5f);
		camera.setOffsetX(0);
		assertEquals(0, screenX(camera.computeVPMatrix(), -2), 1e-5f);
		camera.setOffsetX(0.5f);
		assertEquals(0, screenX(camera.computeVPMatrix(), 0), 1e-5f);
	}

	@Test
	public void viewVectorPointsThroughTheScreenPoint() {
		GLCamera camera = camera(90);
		camera.updateProjection(100, 200);
		camera.computeVPMatrix();
		int[] viewport = {0, 0, 100, 200};
		float[] ray = new float[3];

		// The centre pixel (50, 100) gives a ray straight down -z.
		camera.getViewVec(50, 100, viewport, ray);
		assertArrayEquals(new float[] {0, 0, -1}, ray, 1e-5f);

		// right edge, half way down: the horizontal half angle has tan 0.5 at aspect 0.5
		camera.getViewVec(100, 100, viewport, ray);
		assertEquals(0.5f, ray[0] / -ray[2], 1e-4f);
		assertEquals(0, ray[1], 1e-5f);
		// top edge: up in the world
		camera.getViewVec(50, 0, viewport, ray);
		// Pixel y counts down from the top, so y 0 gives a ray rising at the full vertical half
		// angle of tan 45° = 1.
		assertEquals(1f, ray[1] / -ray[2], 1e-4f);

		// scrolled: the ray starts where the offset moved the camera
		camera.setScrollRangeX(2);
		camera.setOffsetX(1);
		camera.computeVPMatrix();
		camera.getViewVec(50, 100, viewport, ray);
		// After recomputing the matrix, an offset of 1 over range 2 moves the camera to x 1, yet
		// the centre ray's direction stays (0, 0, -1).
		assertArrayEquals(new float[] {0, 0, -1}, ray, 1e-5f);
	}

	@Test
	public void lookAtCameraFacesItsTarget() {
		// Look-at camera at z 3 aimed at the origin with y up; its fov and planes are set
		// afterwards, before the projection is built.
		GLCamera camera = new GLCamera("cam", new GLRenderWorld(), 0, 0, 3, 0, 0, 0, 0, 1, 0);
		camera.setFov(60);
		camera.setNearPlane(1);
		camera.setFarPlane(10);
		camera.updateProjection(100, 200);
		float[] clip = new float[4];
		Matrix.multiplyMV(clip, 0, camera.computeVPMatrix(), 0, new float[] {0, 0, 0, 1}, 0);
		// The origin lies 3 in front of the camera, so clip w is 3, and it is on the view axis, so
		// clip x is 0.
		assertEquals(3, clip[3], 1e-5f);
		assertEquals(0, clip[0], 1e-5f);
	}
}
