package pa3k;

import robocode.Bullet;
import robocode.Rules;

/**
 * One wave: a shot from source at target. Its negative edge lies anticlockwise of the middle
 * angle, its positive edge clockwise.
 */
public class BulletTracking
{
	final Position source;
	final Tracking target;
	final double speed;
	final long fireTime;
	double negativeAngle;
	double middleAngle;
	double positiveAngle;
	double angleAdvance;
	boolean towardWall;
	double firingAngle;
	Bullet bullet;

	public BulletTracking(Position source, Tracking target, double power, long fireTime)
	{
		this.source = source;
		this.target = target;
		this.speed = Rules.getBulletSpeed(power);
		this.fireTime = fireTime;
	}

	public Position getSource()
	{
		return source;
	}

	public Tracking getTarget()
	{
		return target;
	}

	public double getNegativeAngle()
	{
		return negativeAngle;
	}

	public double getMiddleAngle()
	{
		return middleAngle;
	}

	public double getPositiveAngle()
	{
		return positiveAngle;
	}

	public double getAngleAdvance()
	{
		return angleAdvance;
	}

	public boolean isTowardWall()
	{
		return towardWall;
	}

	public double getFiringAngle()
	{
		return firingAngle;
	}

	public void setFiringAngle(double firingAngle)
	{
		this.firingAngle = firingAngle;
	}

	/** The target's velocity across the line of fire, positive toward the positive side. */
	public double getTargetVelocity()
	{
		return target.velocity * Math.sin(target.heading - middleAngle);
	}

	public double getAcceleration()
	{
		return target.acceleration;
	}

	/** Where the middle lies between the edges: 0.5 when no wall cuts a side. */
	public double getMidAngleRatio()
	{
		return AngleUtils.difference(middleAngle, negativeAngle) / AngleUtils.difference(positiveAngle, negativeAngle);
	}

	/** Where the firing angle lies: 0 at the negative edge, 0.5 at the middle, 1 at the positive edge. */
	public double getAimingRatio()
	{
		double d = AngleUtils.difference(firingAngle, middleAngle);
		if (d > 0)
		{
			return 0.5 + 0.5 * d / AngleUtils.difference(positiveAngle, middleAngle);
		}
		return 0.5 - 0.5 * d / AngleUtils.difference(negativeAngle, middleAngle);
	}
}
