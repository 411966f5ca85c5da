package com.zalbevex.androidlib.AStar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalbevex.androidlib.glDrawable.ObjMesh;
import com.zalbevex.androidlib.glDrawable.WayPointMesh;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedList;

/** Job 17: paths over a nav mesh loaded from OBJ. */
public class AStarTest {
	/** A strip of three triangles along the floor, all sharing an apex high above; vertex 6 stands alone. */
	private static final String NAV_MESH = "# nav mesh\n"
			+ "v 0 0 0\nv 1 0 0\nv 2 0 0\nv 3 0 0\nv 1.5 3 0\nvt 0 0 0\nv 9 9 0\n"
			+ "f 1/1 2/1 5/1\nf 2 3 5\nf 3 4 5\n";

	private static AStar search() throws IOException {
		ObjMesh mesh = new ObjMesh();
		mesh.loadObj(new ByteArrayInputStream(NAV_MESH.getBytes()));
		return new AStar(new WayPointMesh(mesh));
	}

	@Test
	public void findPathTakesTheShortestWayAlongTheMesh() throws IOException {
		AStar astar = search();
		AStarCell[] cells = astar.mCellObjects;
		assertEquals(6, cells.length);
		assertEquals(1.5f, cells[4].x, 0);
		assertEquals(3f, cells[4].y, 0);

		astar.findPath(cells[0], cells[3]);
		LinkedList<AStarCell> path = astar.getPath(cells[0], cells[3]);
		// end first, start left out; the floor (3) beats the apex (about 6.7)
		assertEquals(3, path.size());
		assertSame(cells[3], path.get(0));
		assertSame(cells[2], path.get(1));
		assertSame(cells[1], path.get(2));
		assertEquals("RED", cells[2].mColor);
		assertEquals(3f, cells[3].g(), 1e-5f);
	}

	@Test(timeout = 10000)
	public void pathToItselfIsEmptyAndAnUnreachedCellHasNoWayBack() throws IOException {
		AStar astar = search();
		AStarCell[] cells = astar.mCellObjects;
		astar.findPath(cells[1], cells[1]);
		assertTrue(astar.getPath(cells[1], cells[1]).isEmpty());

		astar.findPath(cells[0], cells[5]);
		assertTrue(astar.getPath(cells[0], cells[5]).isEmpty());
		// links left by earlier searches, 3 from 2 and then 2 from 3, lead nowhere from the lone 5
		astar.findPath(cells[0], cells[3]);
		astar.findPath(cells[3], cells[0]);
		astar.findPath(cells[5], cells[3]);
		assertTrue(astar.getPath(cells[5], cells[3]).isEmpty());
	}
}
