package pa3k;

import robocode.util.Utils;

public class AngleUtils
{
	/** a - b, brought into a half turn either way. */
	public static double difference(double a, double b)
	{
		return Utils.normalRelativeAngle(a - b);
	}
}
