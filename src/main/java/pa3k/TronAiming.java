/*
 * Chooses a firing angle and builds escape profiles for a wave by binning past bullet records
 * across the wave's angular span. Each span is split into a negative side and a positive side, and
 * both sides include a bin at the middle angle. getPositiveBins and getNegativeBins walk the
 * inherited all, hits, possibleHits and misses lists, and fillBin drops each record into a bin,
 * weighted by how alike its situation is to the current wave. getBestAimingAngle and getEscapeBins
 * then merge the shared middle bin and either pick the strongest bin or return the merged profile,
 * and paintBins draws both sides.
 */
package pa3k;

import java.awt.Color;
import java.util.Iterator;

import robocode.AdvancedRobot;

public class TronAiming extends Aiming
{
	public TronAiming(AdvancedRobot r, String enemy, boolean useVirtualGuns)
	{
		super(r, enemy, useVirtualGuns);
	}

	@Override
	public void dumpStats()
	{
		super.dumpStats();
	}

	/**
	 * Draws every bin except the middle as an arc whose alpha runs from 20 to 120, set by where
	 * its value lies between the lowest and highest value. Negative values are scaled by negWeight
	 * so both sides share one scale. If all values are equal, 0/0 yields NaN, which casts to 0, so
	 * each arc gets alpha 20.
	 */
	private void paintBins(double[] positiveBins, double[] negativeBins, Position from, double neg, double mid, double step, double range, Color color)
	{
		// Ratio of bin counts, used to scale negative-side values; with 4 negative and 8 positive
		// bins it is 0.5.
		double negWeight = (double)negativeBins.length / positiveBins.length;

		int posBest = 0;
		int posWorst = 0;
		int negBest = 0;
		int negWorst = 0;
		for (int i = 0; i < positiveBins.length; i++)
		{
			if (positiveBins[i] > positiveBins[posBest])
			{
				posBest = i;
			}
			if (positiveBins[i] < positiveBins[posWorst])
			{
				posWorst = i;
			}
		}
		for (int i = 0; i < negativeBins.length; i++)
		{
			if (negativeBins[i] > negativeBins[negBest])
			{
				negBest = i;
			}
			if (negativeBins[i] < negativeBins[negWorst])
			{
				negWorst = i;
			}
		}

		double min = (negativeBins[negWorst] * negWeight < positiveBins[posWorst] ?
				negativeBins[negWorst] * negWeight : positiveBins[posWorst]);

		double max = (positiveBins[posBest] > negativeBins[negBest] * negWeight ?
				positiveBins[posBest] : negativeBins[negBest] * negWeight);
		// the middle bin is shared by both sides
		double middle = (negativeBins[negativeBins.length-1]) * negWeight + positiveBins[0];
		max = max > middle ? max : middle;
		min = (min < middle ? min : middle);

		// shade each bin by where its value lies between min and max
		for (int i = 0; i < negativeBins.length - 1; i++)
		{
			// Negative bin i lies len-1-i steps below mid, and the angle passed is half a step
			// further down, so index 0 is the far negative edge.
			Log.paintArc(3,
						from,
						mid
							- (step * (negativeBins.length - 1 - i))
							- (step / 2.0),
						step,
						range,
						new Color(
								color.getRed(),
								color.getGreen(),
								color.getBlue(),
								20 + (int)(
									100.0
									* (
										(negativeBins[i] * negWeight - min)
											/ (max - min)
									)
								)
						),
						0);
			Log.paintLine(3,
					from,
					mid
						- step * (negativeBins.length - 1 - i)
						- (step / 2.0),
					new Color(color.getRed(), color.getGreen(), color.getBlue(), 100),
					0
					);
		}
		// Starts at 1, just as the negative loop stops one short, so the shared middle bin gets no
		// arc of its own.
		for (int i = 1; i < positiveBins.length; i++)
		{
			Log.paintArc(3,
						from,
						mid
							+ step * i
							- (step / 2.0),
						step,
						range,
						new Color(
								color.getRed(),
								color.getGreen(),
								color.getBlue(),
								20 + (int)(
									100
									* (
										(positiveBins[i] - min)
											/ (max - min)
									)
								)
						),
						0);
			Log.paintLine(3,
					from,
					mid
						+ step * i
						- (step / 2.0),
					new Color(color.getRed(), color.getGreen(), color.getBlue(), 100),
					0
					);
		}
		// Full-colour lines mark the negative edge and the middle angle.
		Log.paintLine(3,
				from,
				neg,
				color,
				0
				);
		Log.paintLine(3,
				from,
				mid,
				color,
				0
				);
	}

	@Override
	public BulletTracking getBestAimingAngle(Position from, Opponent opponent, Tracking source, double power, long impactTime)
	{
		// The superclass supplies the wave with its angles and step; this method replaces only its
		// firing angle.
		BulletTracking ret = super.getBestAimingAngle(from, opponent, source, power, impactTime);

		Log.log(4, "neg " + ret.getNegativeAngle() + ", mid " + ret.getMiddleAngle() + ", pos " + ret.getPositiveAngle() + ", step " + ret.getAngleAdvance() + (ret.isTowardWall() ? ", towards wall" : ""));
		// Passed as the divisor to fillBin: a larger value makes differences between situations
		// cost less weight.
		double dist = 1.5;
		double weight = 1.0;
		// For aiming, possible hits count 1.0, hits 0.1 and misses -0.15, so misses lower a bin;
		// each neighbouring bin gets a tenth of the weight.
		double[] posBins = getPositiveBins(ret, .1, 1.0, -.15, .1, dist, weight);
		double[] negBins = getNegativeBins(ret, .1, 1.0, -.15, .1, dist, weight);

		paintBins(posBins, negBins, from, ret.getNegativeAngle(), ret.getMiddleAngle(), ret.getAngleAdvance(), ret.getSource().distance(ret.getTarget()), Color.WHITE);

		double negWeight = (double)negBins.length / posBins.length;

		// Folds the negative side's middle bin into posBins[0], so the middle is scored once, on
		// the positive side.
		posBins[0] += negBins[negBins.length-1] * negWeight;

		int posBest = 0;
		// Starts at the middle and the scan skips it, so if no other negative bin beats the raw
		// middle value, the negative candidate is the middle angle itself.
		int negBest = negBins.length - 1;
		for (int i = 0; i < posBins.length; i++)
		{
			if (posBins[i] > posBins[posBest])
			{
				posBest = i;
			}
		}
		for (int i = 0; i < negBins.length - 1; i++)
		{
			if (negBins[i] > negBins[negBest])
			{
				negBest = i;
			}
		}

		double firing;

		// The strict comparison sends ties to the positive side. Example: negBest 1 of 4 bins with
		// step 0.05 gives middle - 0.05*2 = middle - 0.1.
		if (negBins[negBest] * negWeight > posBins[posBest])
		{
			firing = ret.middleAngle - ret.getAngleAdvance() * (negBins.length - 1 - negBest);
		} else
		{
			// For example, posBest 3 with step 0.05 fires 0.15 above the middle.
			firing = ret.middleAngle + ret.getAngleAdvance() * posBest;
		}

		ret.setFiringAngle(firing);

		Log.paintLine(3,
				from,
				firing,
				Color.RED,
				0
				);

		return ret;
	}

	@Override
	public double[] getEscapeBins(BulletTracking wave)
	{
		// Escape profiles use a looser divisor, count hits 1.0, possible hits 0.4 and misses
		// nothing, and give each neighbour 90% of a record's weight.
		double dist = 3.0;
		double weight = 1.0;
		double[] posBins = getPositiveBins(wave, 1.0, .40, .0, .9, dist, weight);
		double[] negBins = getNegativeBins(wave, 1.0, .40, .0, .9, dist, weight);

		// Index negBins.length-1 is the middle, lower indexes are the negative side and higher
		// ones the positive side; 4 and 6 bins give 9 entries with the middle at 3.
		double[] escapeBins = new double[posBins.length + negBins.length - 1];

		paintBins(posBins, negBins, wave.getSource(), wave.getNegativeAngle(), wave.getMiddleAngle(), wave.getAngleAdvance(), wave.getSource().distance(wave.getTarget()), Color.RED);

		double negWeight = (double)negBins.length / posBins.length;

		// merge both sides into one array; the middle bin is shared
		for (int i = 0; i < negBins.length - 1; i++)
		{
			escapeBins[i] = negBins[i] * negWeight;
		}
		for (int i = negBins.length - 1; i < negBins.length + posBins.length - 1; i++)
		{
			escapeBins[i] = posBins[i - (negBins.length - 1)];
		}
		// The loop set this slot to posBins[0], so this adds the negative side's middle value to
		// it.
		escapeBins[negBins.length - 1] += negBins[negBins.length - 1] * negWeight;

		double scale = .9;

		// Spreads 90% of the merged middle into each neighbour, but only when that side has more
		// than the middle bin.
		if (negBins.length > 1)
			escapeBins[negBins.length - 2] += escapeBins[negBins.length-1] * scale;
		if (posBins.length > 1)
			escapeBins[negBins.length] += escapeBins[negBins.length-1] * scale;

		return escapeBins;
	}

	/**
	 * Adds one past record to one side's bins. When good is true it takes the positive side, with
	 * aiming ratios 0.5 to 1; when false it takes the negative side, with ratios below 0.5; any
	 * other record is ignored. The ratio maps linearly across the side: on a 5-bin positive side,
	 * 0.75 gives (0.25*2)*4+0.5 = 2.5, truncated to bin 2.
	 */
	private void fillBin(BulletTracking past, BulletTracking wave, double[] bins, boolean good, double weight, double scale, double divisor)
	{
		if (past.getFiringAngle() == 0.0)
		{
			// no firing angle recorded
			return;
		}

		double ratio = past.getAimingRatio();
		if (ratio < 0.0 || ratio > 1.0)
		{
			Log.log(1, "fffffff3:" + past);
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		int bin;
		if (ratio >= 0.5 && good)
		{
			bin = (int)(((ratio - 0.5) * 2.0) * (bins.length - 1) + 0.5);
		} else if (ratio < 0.5 && !good)
		{
			bin = (int)((ratio * 2.0) * (bins.length - 1) + 0.5);
		} else
		{
			return;
		}

		// Clamps the index into the array.
		if (bin >= bins.length)
		{
			bin = bins.length - 1;
		} else if (bin < 0)
		{
			bin = 0;
		}

		// Each difference multiplies the weight by exp(-|diff/divisor|). Identical situations keep
		// the full weight, while with divisor 1.5 a velocity gap of 3 (diff 1.5) cuts it to about
		// 37%.
		double closeness = weight;
		double diffs[] = {(wave.getTargetVelocity() - past.getTargetVelocity()) / 2.0,
						(wave.getMidAngleRatio() - past.getMidAngleRatio()) * 3.0,
						(wave.getAcceleration() - past.getAcceleration()) / 2.0,
		};
		// weight falls off the less alike the two situations are
		for (double diff : diffs)
		{
			closeness *= Math.exp(-Math.abs(diff / divisor));
		}

		bins[bin] += closeness;

		// Neighbouring bins get closeness times scale, which smooths the profile by one bin each
		// way.
		weight = closeness * scale;

		if (bin > 0)
			bins[bin - 1] += weight;
		if (bin < bins.length - 1)
			bins[bin + 1] += weight;
	}

	/**
	 * Builds the positive side with one bin per angle step from the middle to the positive edge,
	 * plus one, so index 0 is the middle; a span of 0.5 with step 0.1 gives 6 bins. Each record's
	 * weight is hit, possible or miss times r.
	 */
	protected double[] getPositiveBins(BulletTracking wave, double hit, double possible, double miss, double scale, double divisor, double weight)
	{
		double diff = AngleUtils.difference(wave.getPositiveAngle(), wave.getMiddleAngle());
		double[] positiveBins = new double[(int)(diff / wave.getAngleAdvance()) + 1];

		double r = weight;

		// This walks all past records once and matches hits, possible hits and misses by identity.
		// That relies on each list being in the same order as all. A record in both possible hits
		// and hits counts only as a possible hit.
		Iterator<BulletTracking> j = hits.iterator();
		Iterator<BulletTracking> k = possibleHits.iterator();
		Iterator<BulletTracking> l = misses.iterator();
		Iterator<BulletTracking> i = all.iterator();

		BulletTracking nextHit = null;
		BulletTracking nextPossibleHit = null;
		BulletTracking nextMiss = null;

		if (j.hasNext()) nextHit = j.next();
		if (k.hasNext()) nextPossibleHit = k.next();
		if (l.hasNext()) nextMiss = l.next();

		while (i.hasNext())
		{
			BulletTracking past = i.next();
			if (past == nextPossibleHit)
			{
				fillBin(past, wave, positiveBins, true, possible * r, scale, divisor);
				if (past == nextHit)
				{
					nextHit = j.hasNext() ? j.next() : null;
				}
				if (k.hasNext())
				{
					nextPossibleHit = k.next();
				} else
				{
					nextPossibleHit = null;
				}
			} else if (past == nextHit)
			{
				fillBin(past, wave, positiveBins, true, hit * r, scale, divisor);
				if (j.hasNext())
				{
					nextHit = j.next();
				} else
				{
					nextHit = null;
				}
			} else if (past == nextMiss)
			{
				fillBin(past, wave, positiveBins, true, miss * r, scale, divisor);
				if (l.hasNext())
				{
					nextMiss = l.next();
				} else
				{
					nextMiss = null;
				}
			}

			// With a weight of 1.0, as both callers pass, r stays 1.0 and every past record weighs
			// the same.
			r *= r;
		}

		return positiveBins;
	}

	/**
	 * Mirrors getPositiveBins for the span from the middle to the negative edge. Here the last
	 * index is the middle and index 0 is the negative edge, since fillBin maps ratio 0 to bin 0.
	 */
	protected double[] getNegativeBins(BulletTracking wave, double hit, double possible, double miss, double scale, double divisor, double weight)
	{
		double diff = AngleUtils.difference(wave.getMiddleAngle(), wave.getNegativeAngle());
		double[] negativeBins = new double[(int)(diff / wave.getAngleAdvance()) + 1];

		double r = weight;

		Iterator<BulletTracking> j = hits.iterator();
		Iterator<BulletTracking> k = possibleHits.iterator();
		Iterator<BulletTracking> l = misses.iterator();
		Iterator<BulletTracking> i = all.iterator();

		BulletTracking nextHit = null;
		BulletTracking nextPossibleHit = null;
		BulletTracking nextMiss = null;

		if (j.hasNext()) nextHit = j.next();
		if (k.hasNext()) nextPossibleHit = k.next();
		if (l.hasNext()) nextMiss = l.next();

		while (i.hasNext())
		{
			BulletTracking past = i.next();
			if (past == nextPossibleHit)
			{
				fillBin(past, wave, negativeBins, false, possible * r, scale, divisor);
				if (past == nextHit)
				{
					nextHit = j.hasNext() ? j.next() : null;
				}
				if (k.hasNext())
				{
					nextPossibleHit = k.next();
				} else
				{
					nextPossibleHit = null;
				}
			} else if (past == nextHit)
			{
				fillBin(past, wave, negativeBins, false, hit * r, scale, divisor);
				if (j.hasNext())
				{
					nextHit = j.next();
				} else
				{
					nextHit = null;
				}
			} else if (past == nextMiss)
			{
				fillBin(past, wave, negativeBins, false, miss * r, scale, divisor);
				if (l.hasNext())
				{
					nextMiss = l.next();
				} else
				{
					nextMiss = null;
				}
			}

			r *= r;
		}

		return negativeBins;
	}
}
