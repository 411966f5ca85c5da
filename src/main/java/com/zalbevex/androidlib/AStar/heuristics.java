package com.zalbevex.androidlib.AStar;

/**
 * Provides interchangeable heuristic for use in astar
 */
public interface heuristics {
}
