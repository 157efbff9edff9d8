public class TimedEvent extends Waypoint {
    public int delay = -1;
    public int sequence = -1;
}
