/*
 * Keeps a robot's latest sighting and energy, both replaced on each track call.
 */
package pa3k;

/** A robot followed over a round. */
public class Opponent
{
	final String name;
	double energy;
	Tracking tracking;

	public Opponent(String name)
	{
		this.name = name;
	}

	public Tracking track(double x, double y, double heading, double velocity, double energy, long time)
	{
		// The first sighting has no earlier velocity, so it gets 0.
		double acceleration = (tracking == null ? 0 : velocity - tracking.velocity);
		tracking = new Tracking(x, y, heading, velocity, acceleration, time);
		this.energy = energy;
		return tracking;
	}

	public double getEnergy()
	{
		return energy;
	}
}
