/*
 * Each scan drives the robot: sightings are refreshed, arrived waves are recorded, an enemy energy
 * drop of 0.1 to 3 becomes a dodge wave, the robot steers toward the lowest bin of the oldest
 * enemy wave, and the aim kept from an earlier scan is fired once the gun is cool and turned onto
 * it.
 */
package pa3k;

import robocode.AdvancedRobot;
import robocode.HitByBulletEvent;
import robocode.RoundEndedEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;

/** The robot: dodges the enemy's waves by their escape bins and fires where the gun's bins point. */
public class Duelist extends AdvancedRobot
{
	static final double POWER = 2.0;

	TronAiming gun;
	TronAiming dodge;
	Opponent enemy;
	Opponent self;
	BulletTracking aim;

	@Override
	public void run()
	{
		Log.robot = this;
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		while (true)
		{
			if (getRadarTurnRemainingRadians() == 0)
				setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
			execute();
		}
	}

	@Override
	public void onScannedRobot(ScannedRobotEvent e)
	{
		// Built on the first scan, when the enemy's name is first known.
		if (gun == null)
		{
			gun = new TronAiming(this, e.getName(), true);
			dodge = new TronAiming(this, e.getName(), false);
			enemy = new Opponent(e.getName());
			self = new Opponent(getName());
		}
		double bearing = getHeadingRadians() + e.getBearingRadians();
		// overshoot so that the radar sweeps across the enemy each tick
		setTurnRadarRightRadians(2 * AngleUtils.difference(bearing, getRadarHeadingRadians()));

		// Read before enemy.track replaces the stored energy; on the first scan the stored energy
		// is 0, so the drop is negative and no wave starts.
		double drop = enemy.getEnergy() - e.getEnergy();
		Tracking me = self.track(getX(), getY(), getHeadingRadians(), getVelocity(), getEnergy(), getTime());
		Position at = me.project(bearing, e.getDistance());
		Tracking him = enemy.track(at.x, at.y, e.getHeadingRadians(), e.getVelocity(), e.getEnergy(), getTime());
		// Arrived waves are recorded before this scan adds any, so a new wave is never checked on
		// the tick it starts.
		gun.update(him, getTime());
		dodge.update(me, getTime());

		if (drop >= 0.1 && drop <= 3.0)
		{
			dodge.fire(dodge.getBestAimingAngle(him, self, me, drop, impact(drop, e.getDistance())), null);
		}
		if (!dodge.waves.isEmpty())
		{
			// the oldest wave still on its way is the next to reach us
			BulletTracking wave = dodge.waves.get(0);
			double[] bins = dodge.getEscapeBins(wave);
			int safest = 0;
			for (int i = 1; i < bins.length; i++)
			{
				if (bins[i] < bins[safest])
				{
					safest = i;
				}
			}
			// Whole bin widths from the negative edge to the middle; the goal lies safest - middle
			// bins clockwise of the middle at our distance from the source, so safest 6 and middle
			// 4 give two bins clockwise.
			int middle = (int)(AngleUtils.difference(wave.middleAngle, wave.negativeAngle) / wave.angleAdvance);
			Position to = wave.source.project(wave.middleAngle + (safest - middle) * wave.angleAdvance, wave.source.distance(me));
			double turn = AngleUtils.difference(me.angleTo(to), getHeadingRadians());
			// turn at most a quarter and back up to a point behind
			setTurnRightRadians(Math.atan(Math.tan(turn)));
			setAhead(Math.cos(turn) * me.distance(to));
		}

		if (aim != null && getGunHeat() == 0 && getGunTurnRemainingRadians() == 0)
		{
			gun.fire(aim, setFireBullet(POWER));
		}
		// A new aim is made on every scan, and with virtual guns each one becomes a wave whether
		// or not it is fired.
		aim = gun.getBestAimingAngle(me, enemy, him, POWER, impact(POWER, e.getDistance()));
		setTurnGunRightRadians(AngleUtils.difference(aim.getFiringAngle(), getGunHeadingRadians()));
	}

	private long impact(double power, double distance)
	{
		return getTime() + (long)(distance / Rules.getBulletSpeed(power));
	}

	@Override
	public void onHitByBullet(HitByBulletEvent e)
	{
		dodge.hit(e.getBullet());
	}

	@Override
	public void onRoundEnded(RoundEndedEvent e)
	{
		gun.dumpStats();
		dodge.dumpStats();
	}
}
