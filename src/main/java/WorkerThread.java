import java.util.Vector;

/**
 * Path worker: finds a way over the map tiles for each submitted sprite, from its start tile
 * (startTileX, startTileY) to its target (targetTileX, targetTileY), then hands it the route.
 */
public final class WorkerThread extends Thread {
   /**
    * findPath sets these to the current target before it builds any PathNode.
    */
   public static int targetX;
   public static int targetY;
   private final Vector queue = new Vector();

   public final synchronized void submit(MovingSprite sprite) {
      this.queue.addElement(sprite);
      this.notify();
   }

   public final void run() {
      while (true) {
         MovingSprite sprite;
         synchronized (this) {
            // Loops rather than checking once, so a wakeup with the queue still empty waits again.
            // An interrupt ends the thread.
            while (this.queue.isEmpty()) {
               try {
                  this.wait();
               } catch (InterruptedException e) {
                  return;
               }
            }
            sprite = (MovingSprite) this.queue.elementAt(0);
            this.queue.removeElementAt(0);
         }
         // The search runs outside the lock, so submit is never held up by it.
         int[] route = this.findPath(sprite.startTileX, sprite.startTileY, sprite.targetTileX, sprite.targetTileY);
         // With no way through, the sprite is left as it is.
         if (route != null) {
            // Set under the GameScreen.instance lock, so a frame sees the route and its callback
            // together.
            synchronized (GameScreen.instance) {
               sprite.route = route;
               sprite.onRouteFound();
            }
         }
      }
   }

   /**
    * A* over the four neighbours; negative tiles and tiles off the map are blocked. The open list
    * is kept sorted by fCost through nextNode. Returns the start tile and then each tile of the
    * way, each as (y << 16) | x.
    */
   private int[] findPath(int startX, int startY, int endX, int endY) {
      int[][] tiles = GameScreen.mapData.tiles;
      boolean[][] closed = new boolean[tiles.length][tiles[0].length];
      targetX = endX;
      targetY = endY;
      PathNode open = new PathNode(startX, startY, null);
      while (open != null) {
         PathNode node = open;
         open = open.nextNode;
         if (node.x == endX && node.y == endY) {
            Vector way = new Vector();
            for (PathNode n = node; n != null; n = n.parent) {
               way.insertElementAt(n, 0);
            }
            // When start equals target there is one node. Doubling it gives {start, start}, so a
            // route always has at least two entries.
            if (way.size() == 1) {
               way.addElement(node);
            }
            int[] route = new int[way.size()];
            for (int i = 0; i < route.length; ++i) {
               PathNode n = (PathNode) way.elementAt(i);
               // Packs y high and x low. Tile (5, 11) gives 11 * 65536 + 5 = 720901.
               route[i] = (n.y << 16) | n.x;
            }
            return route;
         }
         // A tile can be in the open list more than once. Only its first pop, the lowest fCost,
         // expands it.
         if (closed[node.y][node.x]) {
            continue;
         }
         closed[node.y][node.x] = true;
         for (int d = 0; d < 4; ++d) {
            int x = node.x + (d == 2 ? -1 : d == 3 ? 1 : 0);
            int y = node.y + (d == 0 ? -1 : d == 1 ? 1 : 0);
            if (y >= 0 && y < tiles.length && x >= 0 && x < tiles[0].length && tiles[y][x] >= 0 && !closed[y][x]) {
               PathNode next = new PathNode(x, y, node);
               if (open == null || next.fCost < open.fCost) {
                  next.nextNode = open;
                  open = next;
               } else {
                  PathNode at = open;
                  // Walks past equal fCosts, so ties leave in the order they arrived.
                  while (at.nextNode != null && at.nextNode.fCost <= next.fCost) {
                     at = at.nextNode;
                  }
                  next.nextNode = at.nextNode;
                  at.nextNode = next;
               }
            }
         }
      }
      return null;
   }
}
