/**
 * A Waypoint that also carries x and y, both -1 until set.
 */
public class PathNode extends Waypoint {
    public int x = -1;
    public int y = -1;
}
