/*
 * Holds one node of the A* graph: a 2D point with its neighbours, the distances to them, and the
 * f, g and h scores and parent link that AStar.findPath writes and getPath walks back.
 */
package com.zalbevex.androidlib.AStar;

import com.zalbevex.androidlib.mathLib.Point2f;

import java.util.ArrayList;

public class AStarCell extends Point2f{

	public ArrayList<AStarCell> mConnectedCells;
	/**
	 * Entry i is the distance to neighbour i in mConnectedCells, so both lists must grow together.
	 */
	public ArrayList<Float>	mConnectedCellDists;
	private AStarCell mParent;
	private boolean mIsWall;
	private float mMoveCost;
	public String mColor;
	private float mF;
	private float mG;
	private float mH;
	private int mIndex;
	
	
	public AStarCell(){
		mColor = "GRAY";
		mF = 0;
		mG = 0;
		mH = 0;
	}

	public AStarCell(Point2f pos){
		x = pos.x; y = pos.y;
		mF = 0;
		mG = 0;
		mH = 0;
		mColor = "GRAY";
	}
	
	/**
	 * f is never derived here; findPath sets it to g plus h, so g 3 and h 4 give 5.
	 */
	public float f(){return mF;};
	public float g(){return mG;};
	public float h(){return mH;};

	public boolean isWall(){return mIsWall;};
	public void setIsWall(boolean val){mIsWall = val;};
	
	public float moveCost(){return mMoveCost;};
	
	public AStarCell parent(){return mParent;};
	public void setF(float val){mF = val;};
	public void setG(float val){mG = val;};
	public void setH(float val){mH = val;};
	public void setMoveCost(float val){mMoveCost = val;};
	public void setParent(AStarCell cell){mParent = cell;};
	public void setIndex(int i){mIndex = i;};
}
