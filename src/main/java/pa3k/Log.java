package pa3k;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;

import robocode.AdvancedRobot;

/** Console lines and drawings on the robot's battlefield; what lies above level is left out. */
public class Log
{
	static int level = 4;
	// handed over by the robot each round
	static AdvancedRobot robot;

	public static void log(int l, String text)
	{
		if (l <= level)
		{
			System.out.println(text);
		}
	}

	public static void paintLine(int l, Position from, double angle, Color color, int width)
	{
		if (l <= level)
		{
			Position to = from.project(angle, Math.hypot(robot.getBattleFieldWidth(), robot.getBattleFieldHeight()));
			graphics(color, width).draw(new Line2D.Double(from.x, from.y, to.x, to.y));
		}
	}

	/** A filled slice round from, clockwise from angle over extent. */
	public static void paintArc(int l, Position from, double angle, double extent, double radius, Color color, int width)
	{
		if (l <= level)
		{
			// Arc2D counts from three o'clock, which on Robocode's y-up canvas turns clockwise
			graphics(color, width).fill(new Arc2D.Double(from.x - radius, from.y - radius, 2 * radius, 2 * radius,
					Math.toDegrees(angle) - 90, Math.toDegrees(extent), Arc2D.PIE));
		}
	}

	private static Graphics2D graphics(Color color, int width)
	{
		Graphics2D g = robot.getGraphics();
		g.setColor(color);
		g.setStroke(new BasicStroke(width));
		return g;
	}
}
