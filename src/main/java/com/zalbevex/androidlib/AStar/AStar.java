package com.zalbevex.androidlib.AStar;

import com.zalbevex.androidlib.glDrawable.WayPointMesh;
import com.zalbevex.androidlib.mathLib.Point2f;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Graph search over the vertices of a WayPointMesh. findPath leaves its result in the cells'
 * parent links, and getPath reads it back. mColor is set to "GRAY" when built, "DARKGRAY" once
 * examined as a neighbour and "RED" when on a returned path.
 */
public class AStar{
	public AStarCell mCellObjects[];
	private Point2f mOrigin;
	private LinkedList<AStarCell> mOpenList;
	private LinkedList<AStarCell> mClosedList;
	
	public AStar(WayPointMesh mesh)
	{
		this.init(mesh, new Point2f(0,0));
	}
	
	public float manhatanDist( AStarCell c1, AStarCell c2 )
	{
		float ret = 0;
		ret += Math.abs(c1.pos().x() - c2.pos().x());
		ret += Math.abs(c1.pos().y() - c2.pos().y());
		return ret;
	}
	
    public float euclideanDist( AStarCell c1, AStarCell c2 )
    {
    	return c1.pos().dist(c2.pos());
    }

	private boolean init(WayPointMesh mesh, Point2f origin)
	{
		mOrigin = origin;

		mOpenList = new LinkedList<AStarCell>();
		mClosedList = new LinkedList<AStarCell>();

		// Cell i stands for mesh vertex i, so vertex indices from the mesh index mCellObjects
		// directly.
		int numNodes = mesh.mMesh.getVertCount();
		mCellObjects = new AStarCell[numNodes];

		// One cell per mesh vertex
		for(int i = 0; i < numNodes; i++)
		{
			AStarCell c = new AStarCell(mesh.mMesh.getVertPos(i));
			c.mColor = "GRAY";
			mCellObjects[ i ] = c;
			c.setIndex(i);

			c.mConnectedCells = new ArrayList<AStarCell>();
			c.mConnectedCellDists = new ArrayList<Float>();
		}


		// Connect up cells
		for (int i = 0; i < numNodes; i++){
			LinkedList<Short>[] connectedVerts = mesh.getConnectedVerts(numNodes);
			
			Iterator<Short> cv = connectedVerts[i].iterator();
			while (cv.hasNext()){
				int c = cv.next();
				mCellObjects[i].mConnectedCells.add(mCellObjects[c]);
				// Each distance sits at the same index as its neighbour in mConnectedCells, and
				// findPath relies on that pairing.
				mCellObjects[i].mConnectedCellDists.add(mCellObjects[i].pos().dist(mCellObjects[c]));
			
			}
		}
		return true;
	}
	
	/**
	 * Linear scan of the open list. On equal f the earlier entry wins. It throws if the open list
	 * is empty, so call it only while the list has entries.
	 */
	public AStarCell getLowestCostNode(){
		AStarCell ret = mOpenList.getFirst();

		Iterator<AStarCell> ci = mOpenList.iterator();

		while (ci.hasNext()){
			AStarCell c = ci.next();
			if ( c.f() < ret.f())
			{
				ret = c;
			}
		}
		return ret;
	}
	
	/**
	 * The path comes back end first with start left out, so start equal to end gives an empty
	 * list. A walk that reaches a cell with no parent before start found no path, and the list
	 * comes back empty too.
	 */
	public LinkedList<AStarCell> getPath(AStarCell start, AStarCell end){
		LinkedList<AStarCell> path = new LinkedList<AStarCell>();
		AStarCell cell = end;
		
		//Walk back along the parents until the start is reached
		while(cell != null && !cell.equals(start)){
			path.addLast(cell);
			cell.mColor = "RED";
			cell = cell.parent();
		}
		if (cell == null)
			path.clear();
		
		return path;
	}
	
	public void findPath(AStarCell start, AStarCell end)
	{
		mOpenList.clear();
		mClosedList.clear();
		// Parent links from an earlier search would make getPath follow a stale path.
		for (AStarCell c : mCellObjects)
			c.setParent(null);
		
		start.setG(0);
		// The straight-line heuristic never exceeds the summed edge lengths that make up g,
		// because edge costs are distances between the same positions.
		start.setH(euclideanDist(start, end));
		start.setF(start.h());
		mOpenList.addLast(start);
		
		//While we are still in the search (i.e. have something to process)
		while(mOpenList.size() > 0){
			//Set current node to lowest f cost node
			AStarCell lcn = getLowestCostNode();
			
			//If current node equals end break
			if (lcn.equals(end))
				break;
			
			//Remove current node from open list
			if (mOpenList.contains(lcn))
				mOpenList.remove(lcn);
			
			//Add current node to closed list
			mClosedList.addLast(lcn);
				
				//Traverse valid adjacent nodes of current node
				int i=0;
				
				Iterator<AStarCell> cell = lcn.mConnectedCells.iterator();
				while(cell.hasNext()){
					//Set the next cell
					AStarCell curr = cell.next();
					
					// Neighbours that are already closed are marked too.
					curr.mColor = "DARKGRAY";
					
					//If not closed
					if (!mClosedList.contains(curr)){
						//Calculate temporary g
						//Move cost
						float moveCost = lcn.mConnectedCellDists.get(i);
						float g = lcn.g() + moveCost;
						boolean isBetter;

						//If not in open list
						if (!mOpenList.contains(curr)) {
							//Add to open list
							mOpenList.addLast(curr);
							
							//isBetter equals true
							isBetter = true;
						}
						//Else if temp G is less than current G
						else if (g < curr.g()) {
								//isBetter equals true
								isBetter = true;
						}
						//Else
						else {
							//Set isBetter equal to false
							isBetter = false;
						}

						//If isBetter
						if (isBetter) {
							//Set current parent as lowest cost node
							curr.setParent(lcn);
							//Set G equal to temporary G
							curr.setG(g);
							//Calculate H
							curr.setH( euclideanDist(curr, end) );
							//F equal G + H
							curr.setF(curr.g() + curr.h());
						}
					}
						// i advances for every neighbour, closed or not, so it stays aligned with
						// mConnectedCellDists.
						++i;
				}
		}
	}
}
