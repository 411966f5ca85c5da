/*
 * Wraps a mesh and derives vertex adjacency from its index list, reading every three consecutive
 * indices as one triangle.
 */
package com.zalbevex.androidlib.glDrawable;

import java.util.LinkedList;

public class WayPointMesh {
	public Mesh mMesh;
	
	public WayPointMesh(Mesh mesh) {
		mMesh = mesh;
	}
	
	// For each of the first n vertices, lists the vertices sharing a triangle with it
	public LinkedList<Short>[] getConnectedVerts(int n) { 
		// Every index in the mesh must be below n or the lookup throws; trailing indices that do
		// not fill a triangle are ignored.
		@SuppressWarnings("unchecked")
		LinkedList<Short>[] connectedVerts = new LinkedList[n];
		short[] indices = mMesh.getIndices();
		
		for (int i=0; i<n; i++) {
			connectedVerts[i] = new LinkedList<Short>();
		}
		
		for (int i=0; i+2<indices.length; i+=3) {
			short index1 = indices[i];
			short index2 = indices[i+1];
			short index3 = indices[i+2];
			
			// The contains checks keep each neighbour list free of duplicates, so a vertex shared
			// by several triangles is listed once; each check scans the list linearly.
			if (!connectedVerts[index1].contains(index2)) {
				connectedVerts[index1].add(index2);
			}
			if (!connectedVerts[index1].contains(index3)) {
				connectedVerts[index1].add(index3);
			}
			
			if (!connectedVerts[index2].contains(index1)) {
				connectedVerts[index2].add(index1);
			}
			if (!connectedVerts[index2].contains(index3)) {
				connectedVerts[index2].add(index3);
			}
			
			if (!connectedVerts[index3].contains(index1)) {
				connectedVerts[index3].add(index1);
			}
			if (!connectedVerts[index3].contains(index2)) {
				connectedVerts[index3].add(index2);
			}
		}
		
		return connectedVerts;
	}
	
}
