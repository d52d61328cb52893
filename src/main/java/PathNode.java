/**
 * A node for grid pathfinding. gCost counts steps from the root node, hCost is the Manhattan
 * distance to WorkerThread's target, fCost is their sum, and nextNode chains nodes into a list.
 */
public final class PathNode {
   public int x;
   public int y;
   public int gCost;
   public int hCost;
   public int fCost;
   public PathNode parent;
   public PathNode nextNode;

   public PathNode(int x, int y, PathNode parent) {
      this.x = x;
      this.y = y;
      this.parent = parent;
      this.hCost = Math.abs(WorkerThread.targetY - y) + Math.abs(WorkerThread.targetX - x);
      if (parent != null) {
         this.gCost = parent.gCost + 1;
      } else {
         this.gCost = 0;
      }

      this.fCost = this.gCost + this.hCost;
   }

   public PathNode() {
   }
}
