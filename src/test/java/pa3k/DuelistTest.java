/*
 * Runs a two-round battle of the Duelist against sample.Walls on an 800 by 600 field, gathering
 * the Duelist's console output each turn, any battle errors and its results, then checks for no
 * errors, some bullet damage and a printed stat line for sample.Walls.
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSpecification;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.BattleErrorEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

public class DuelistTest
{
	@Test
	public void duelistHitsWallsAndPrintsItsStats()
	{
		StringBuilder console = new StringBuilder();
		List<String> errors = new ArrayList<>();
		List<BattleResults> results = new ArrayList<>();
		RobocodeEngine engine = new RobocodeEngine(new File("."));
		engine.addBattleListener(new BattleAdaptor()
		{
			public void onTurnEnded(TurnEndedEvent e)
			{
				for (IRobotSnapshot robot : e.getTurnSnapshot().getRobots())
				{
					// Matched by prefix, as the lookup takes pa3k.Duelist* and the name may carry
					// more after the class name.
					if (robot.getName().startsWith("pa3k.Duelist"))
						console.append(robot.getOutputStreamSnapshot());
				}
			}

			public void onBattleError(BattleErrorEvent e)
			{
				errors.add(e.getError());
			}

			public void onBattleCompleted(BattleCompletedEvent e)
			{
				for (BattleResults r : e.getIndexedResults())
				{
					if (r.getTeamLeaderName().startsWith("pa3k.Duelist"))
						results.add(r);
				}
			}
		});
		RobotSpecification[] robots = engine.getLocalRepository("pa3k.Duelist*,sample.Walls");
		assertEquals(2, robots.length);
		// The true flag blocks until the battle is over, so the lists are complete when read.
		engine.runBattle(new BattleSpecification(2, new BattlefieldSpecification(800, 600), robots), true);
		engine.close();

		assertEquals(List.of(), errors);
		assertTrue(results.get(0).getBulletDamage() > 0);
		// (?s) lets .* cross line breaks; the stat line that dumpStats prints for the enemy must
		// start a line.
		assertTrue(console.toString(), console.toString().matches("(?s).*\nsample\\.Walls: \\d+ waves, \\d+ hits.*"));
	}
}
