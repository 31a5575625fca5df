package pa3k;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.Rules;

/**
 * The records behind a gun: waves are followed until they reach their target, then kept, oldest
 * first, in all and in exactly one of hits, possibleHits and misses.
 */
public abstract class Aiming
{
	// a robot's half-width
	static final double HALF_WIDTH = 18.0;

	final AdvancedRobot robot;
	final String enemy;
	final boolean useVirtualGuns;
	final List<BulletTracking> all = new ArrayList<>();
	final List<BulletTracking> hits = new ArrayList<>();
	final List<BulletTracking> possibleHits = new ArrayList<>();
	final List<BulletTracking> misses = new ArrayList<>();
	// waves still on their way
	final List<BulletTracking> waves = new ArrayList<>();

	public Aiming(AdvancedRobot r, String enemy, boolean useVirtualGuns)
	{
		this.robot = r;
		this.enemy = enemy;
		this.useVirtualGuns = useVirtualGuns;
	}

	/** The wave of a shot from from at the target seen in source, to arrive at impactTime. */
	public BulletTracking getBestAimingAngle(Position from, Opponent opponent, Tracking source, double power, long impactTime)
	{
		BulletTracking ret = new BulletTracking(from, source, power, robot.getTime());
		ret.middleAngle = from.angleTo(source);
		ret.angleAdvance = Math.atan(HALF_WIDTH / from.distance(source));
		double reach = Rules.MAX_VELOCITY * (impactTime - robot.getTime());
		ret.negativeAngle = edge(ret, -1, reach);
		ret.positiveAngle = edge(ret, 1, reach);
		if (useVirtualGuns)
		{
			fire(ret, null);
		}
		return ret;
	}

	/** The angle to where the target gets moving sideways toward side, cut to the field. */
	private double edge(BulletTracking ret, int side, double reach)
	{
		double angle = ret.middleAngle + side * Math.PI / 2;
		double length = reach;
		Position p = ret.target.project(angle, length);
		while (length > 0 && (p.x < HALF_WIDTH || p.y < HALF_WIDTH
				|| p.x > robot.getBattleFieldWidth() - HALF_WIDTH || p.y > robot.getBattleFieldHeight() - HALF_WIDTH))
		{
			p = ret.target.project(angle, --length);
		}
		if (length < reach && Math.signum(ret.getTargetVelocity()) == side)
		{
			ret.towardWall = true;
		}
		return ret.source.angleTo(p);
	}

	public void fire(BulletTracking wave, Bullet bullet)
	{
		wave.bullet = bullet;
		if (!waves.contains(wave))
		{
			waves.add(wave);
		}
	}

	/** An enemy bullet hit us: the oldest wave without a bullet takes it. */
	public void hit(Bullet bullet)
	{
		for (BulletTracking wave : waves)
		{
			if (wave.bullet == null)
			{
				wave.bullet = bullet;
				wave.firingAngle = bullet.getHeadingRadians();
				return;
			}
		}
	}

	/** Records each wave that has reached target by time. */
	public void update(Position target, long time)
	{
		for (Iterator<BulletTracking> i = waves.iterator(); i.hasNext();)
		{
			BulletTracking wave = i.next();
			if (wave.speed * (time - wave.fireTime) < wave.source.distance(target))
			{
				continue;
			}
			i.remove();
			all.add(wave);
			if (wave.bullet == null)
			{
				wave.firingAngle = wave.source.angleTo(target);
				possibleHits.add(wave);
			} else if (wave.bullet.getVictim() != null)
			{
				hits.add(wave);
			} else
			{
				misses.add(wave);
			}
			// keep the angle between the edges
			double d = AngleUtils.difference(wave.firingAngle, wave.middleAngle);
			if (d < AngleUtils.difference(wave.negativeAngle, wave.middleAngle))
			{
				wave.firingAngle = wave.negativeAngle;
			} else if (d > AngleUtils.difference(wave.positiveAngle, wave.middleAngle))
			{
				wave.firingAngle = wave.positiveAngle;
			}
		}
	}

	public abstract double[] getEscapeBins(BulletTracking wave);

	public void dumpStats()
	{
		Log.log(1, enemy + ": " + all.size() + " waves, " + hits.size() + " hits, " + possibleHits.size() + " possible hits, " + misses.size() + " misses");
	}
}
