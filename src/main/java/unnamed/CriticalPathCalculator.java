/*
 * Recursively computes time bounds over PathNodes attached to PathSegments. From a node it follows
 * each target PathNode of another segment, adding that target's offset. latestStart keeps the
 * minimum time and earliestFinish the maximum, and a node on a HelperSegment returns the time
 * unchanged. A segment's end node also steps back over the segment length to its start, and a
 * start node steps forward to its end.
 */
package unnamed;

import java.util.ArrayList;

public final class CriticalPathCalculator {
    public PathSegment startNode;
    public ArrayList nodes;

    /**
     * Example: at an end node with time 100, segment length 30 and start offset 5, v is 70; the
     * result is the minimum of the neighbor results, latestStart(start, 70) and 65.
     */
    public static long latestStart(PathNode node, long time) {
        int neighborsSize;
        int i;
        PathSegment segment = node.segment;
        ArrayList arrayList = node.targets;
        if (segment instanceof HelperSegment) {
            return time;
        }
        neighborsSize = arrayList.size();
        long updatedTime = time;
        for (i = 0; i < neighborsSize; i = i + 1) {
            PathEdge edge = (PathEdge) arrayList.get(i);
            if (edge instanceof PathNode) {
                PathNode neighborNode = (PathNode) edge;
                // Targets on the same segment are skipped here; the segment's own start/end link
                // is handled below.
                if (neighborNode.segment != segment) {
                    updatedTime = Math.min(updatedTime, latestStart(neighborNode, neighborNode.offset + time));
                }
            }
        }
        PathNode endNode = segment.end;
        PathNode startNode = segment.start;
        if (node == endNode) {
            long v = time - segment.length();
            return Math.min(Math.min(updatedTime, latestStart(startNode, v)), v - startNode.offset);
        }
        return updatedTime;
    }

    public static long earliestFinish(PathNode node, long f) {
        PathSegment segment = node.segment;
        ArrayList neighbors = node.targets;
        if (segment instanceof HelperSegment) {
            return f;
        }
        int size = neighbors.size();
        long result = f;
        for (int i = 0; i < size; i++) {
            PathEdge edge = (PathEdge) neighbors.get(i);
            if (edge instanceof PathNode) {
                PathNode neighborNode = (PathNode) edge;
                if (neighborNode.segment != segment) {
                    result = Math.max(result, earliestFinish(neighborNode, neighborNode.offset + f));
                }
            }
        }
        PathNode startNode = segment.start;
        PathNode endNode = segment.end;
        if (node == startNode) {
            // Example: at a start node with f 10, segment length 30 and end offset 5, v is 40; the
            // result is the maximum of the neighbor results, earliestFinish(end, 40) and 35.
            long v = segment.length() + f;
            return Math.max(Math.max(result, earliestFinish(endNode, v)), v - endNode.offset);
        }
        return result;
    }
}
