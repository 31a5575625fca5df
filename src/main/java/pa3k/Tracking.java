package pa3k;

/** One sighting of a robot. */
public class Tracking extends Position
{
	final double heading;
	final double velocity;
	// change of velocity since the sighting before
	final double acceleration;
	final long time;

	public Tracking(double x, double y, double heading, double velocity, double acceleration, long time)
	{
		super(x, y);
		this.heading = heading;
		this.velocity = velocity;
		this.acceleration = acceleration;
		this.time = time;
	}
}
