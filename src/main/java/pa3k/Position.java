package pa3k;

/** A point on the battlefield; angles are Robocode's, clockwise from north. */
public class Position
{
	final double x;
	final double y;

	public Position(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public double distance(Position p)
	{
		return Math.hypot(p.x - x, p.y - y);
	}

	public double angleTo(Position p)
	{
		return Math.atan2(p.x - x, p.y - y);
	}

	public Position project(double angle, double length)
	{
		return new Position(x + Math.sin(angle) * length, y + Math.cos(angle) * length);
	}
}
