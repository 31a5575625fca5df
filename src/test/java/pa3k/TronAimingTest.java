/*
 * Tests the aimer against a stub robot whose clock is the test's time field, on an 800 by 600
 * field. Most tests shoot at power 2, speed 14, from (300, 100) at a still target at (400, 400),
 * about 316 away, so a wave has arrived by time 23 but not by time 10; an impact time of 23 lets
 * the target reach 184 to either side.
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import robocode.AdvancedRobot;
import robocode.Bullet;

public class TronAimingTest
{
	long time;
	final Position from = new Position(300, 100);
	final Tracking target = new Tracking(400, 400, 0, 0, 0, 0);

	// stands in for the engine
	@Before
	public void setUp()
	{
		// Log.robot is also the robot each aimer is built on, so getTime follows time.
		Log.robot = new AdvancedRobot()
		{
			final BufferedImage field = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);

			public long getTime()
			{
				return time;
			}

			public double getBattleFieldWidth()
			{
				return 800;
			}

			public double getBattleFieldHeight()
			{
				return 600;
			}

			public Graphics2D getGraphics()
			{
				return field.createGraphics();
			}
		};
	}

	@Test
	public void firesAtTheMiddleThenWhereTheTargetWent()
	{
		TronAiming gun = new TronAiming(Log.robot, "enemy", true);
		// With no records yet the firing angle is asserted to be the middle angle.
		BulletTracking aim = gun.getBestAimingAngle(from, null, target, 2.0, 23);
		assertEquals(aim.getMiddleAngle(), aim.getFiringAngle(), 0.0);

		// the virtual wave passes the target on the positive side
		Position went = target.project(aim.getMiddleAngle() + Math.PI / 2, 100);
		time = 30;
		// By time 30 the wave has covered 420, past went's 332, so it is recorded as a possible
		// hit aimed at went, 100 inside the 184 reach.
		gun.update(went, time);
		aim = gun.getBestAimingAngle(from, null, target, 2.0, 53);
		assertEquals(from.angleTo(went), aim.getFiringAngle(), aim.getAngleAdvance());
	}

	@Test
	public void escapeBinsAreDangerousWhereBulletsHit()
	{
		TronAiming dodge = new TronAiming(Log.robot, "enemy", false);
		BulletTracking wave = dodge.getBestAimingAngle(from, null, target, 2.0, 23);
		dodge.fire(wave, null);
		// The bullet goes to the only bulletless wave, taking its heading, 0.3 anticlockwise of
		// the middle; its victim makes the wave a hit.
		dodge.hit(new Bullet(wave.getMiddleAngle() - 0.3, 0, 0, 2.0, "enemy", "us", false, 1));
		time = 30;
		dodge.update(target, time);

		double[] bins = dodge.getEscapeBins(dodge.getBestAimingAngle(from, null, target, 2.0, 53));
		// The edges lie about 0.527 radians either side and a bin is about 0.057 wide, so middle
		// and positive are both 9, giving 19 bins, with the worst expected at 9 - round(5.28) = 4.
		int middle = (int)(AngleUtils.difference(wave.getMiddleAngle(), wave.getNegativeAngle()) / wave.getAngleAdvance());
		int positive = (int)(AngleUtils.difference(wave.getPositiveAngle(), wave.getMiddleAngle()) / wave.getAngleAdvance());
		assertEquals(middle + positive + 1, bins.length);
		int worst = 0;
		for (int i = 0; i < bins.length; i++)
		{
			worst = bins[i] > bins[worst] ? i : worst;
		}
		assertEquals(middle - Math.round(0.3 / wave.getAngleAdvance()), worst);
	}

	@Test
	public void eachFinishedWaveIsRecordedOnceBetweenItsEdges()
	{
		TronAiming gun = new TronAiming(Log.robot, "enemy", false);
		BulletTracking hit = gun.getBestAimingAngle(from, null, target, 2.0, 23);
		BulletTracking miss = gun.getBestAimingAngle(from, null, target, 2.0, 23);
		BulletTracking virtual = gun.getBestAimingAngle(from, null, target, 2.0, 23);
		gun.fire(hit, new Bullet(0, 0, 0, 2.0, "us", "enemy", false, 1));
		gun.fire(miss, new Bullet(0, 0, 0, 2.0, "us", null, false, 2));
		gun.fire(virtual, null);
		time = 10;
		gun.update(target, time);
		// At time 10 each wave has covered only 140 of about 316.
		assertTrue(gun.all.isEmpty());

		// far beyond the positive edge
		time = 60;
		gun.update(target.project(virtual.getMiddleAngle() + Math.PI / 2, 300), time);
		// Records keep firing order; the virtual wave's angle lies past the positive edge and is
		// cut to it, so its aiming ratio is 1.
		assertEquals(List.of(hit, miss, virtual), gun.all);
		assertEquals(List.of(hit), gun.hits);
		assertEquals(List.of(miss), gun.misses);
		assertEquals(List.of(virtual), gun.possibleHits);
		assertEquals(1.0, virtual.getAimingRatio(), 0.0);
	}

	@Test
	public void theWallCutsTheSideTheTargetMovesToward()
	{
		TronAiming gun = new TronAiming(Log.robot, "enemy", false);
		// The middle angle is -pi/4, so heading east gives a sideways velocity of about +5.7 and
		// west about -5.7; the 320 reach is cut only on the negative side, where x drops below 18
		// after about 116, so only the westward target moves toward the wall.
		BulletTracking away = gun.getBestAimingAngle(from, null, new Tracking(100, 300, Math.PI / 2, 8, 0, 0), 2.0, 40);
		assertFalse(away.isTowardWall());
		BulletTracking toward = gun.getBestAimingAngle(from, null, new Tracking(100, 300, -Math.PI / 2, 8, 0, 0), 2.0, 40);
		assertTrue(toward.isTowardWall());
		assertTrue(toward.getMidAngleRatio() < 0.5);
	}

	@Test
	public void binsTakeEveryPastRecord()
	{
		TronAiming gun = new TronAiming(Log.robot, "enemy", false);
		BulletTracking both = gun.getBestAimingAngle(from, null, target, 2.0, 23);
		BulletTracking hit = gun.getBestAimingAngle(from, null, target, 2.0, 23);
		both.setFiringAngle(both.getMiddleAngle());
		hit.setFiringAngle(hit.getPositiveAngle());
		// both stands in two lists
		gun.all.addAll(List.of(both, hit));
		gun.possibleHits.add(both);
		gun.hits.addAll(List.of(both, hit));
		double[] bins = gun.getPositiveBins(hit, 1, 1, 0, 0, 1, 1);
		assertEquals(1.0, bins[bins.length - 1], 0.0);

		// beyond the negative edge: the first bin takes it
		hit.setFiringAngle(hit.getNegativeAngle() - 1);
		assertEquals(1.0, gun.getNegativeBins(hit, 1, 1, 0, 0, 1, 1)[0], 0.0);
	}
}
