/**
 * Plain mutable record of public fields; index, next and kind default to -1, priority to -2.
 */
public class Waypoint {
	
	public short index = -1;				// index of event
	public short next = -1;

	public byte kind = -1;					
	public short flags = 0;			
	
	public int priority = -2;
	
	public int offset = 0;
	
	public byte weight = 1;
}
