/*
 * Holds grain-loss inputs in metric form and computes loss ratios, converting to and from US units
 * at the getters and setters according to mUnit. In US mode, setters turn the input into stored
 * metric values (feet to meters, ounces to grams, bushels per acre to tonnes per hectare), and
 * getters convert them back. calculateSeedLoss reads only the stored metric fields. The object
 * passes between Android components as a Parcelable, writing and reading its fields in one fixed
 * order.
 */
package com.wellatec.goharvest.util;

import android.os.Parcel;
import android.os.Parcelable;

public class GrainLossCalculator implements Parcelable {
	public static final Creator<GrainLossCalculator> CREATOR = new Creator<GrainLossCalculator>() {
		@Override
		public GrainLossCalculator createFromParcel(Parcel in) {
			return new GrainLossCalculator(in);
		}

		@Override
		public GrainLossCalculator[] newArray(int size) {
			return new GrainLossCalculator[size];
		}
	};
	/**
	 * Changing mUnit does not convert the stored values; it only changes how later getters and
	 * setters translate them.
	 */
	private Unit mUnit;
	private double mHeaderWidth;
	private double mSeperatorWidth;
	private double mYield;
	private double mSeedsPerGram;
	private int mSeedCount;
	private double mAreaLength;
	private double mAreaWidth;
	private double mSeedWeight;
	private int mResidueDisposal;
	private double mBushelWeight;

	/**
	 * The reads must follow writeToParcel's order exactly; ordinal 0 maps to US and any other
	 * value maps to METRIC.
	 */
	protected GrainLossCalculator(Parcel in) {
		mUnit = in.readInt() == 0 ? Unit.US : Unit.METRIC;
		mHeaderWidth = in.readDouble();
		mSeperatorWidth = in.readDouble();
		mYield = in.readDouble();
		mSeedsPerGram = in.readDouble();
		mSeedCount = in.readInt();
		mAreaLength = in.readDouble();
		mAreaWidth = in.readDouble();
		mSeedWeight = in.readDouble();
		mResidueDisposal = in.readInt();
		mBushelWeight = in.readDouble();
	}

	/**
	 * All other fields start at zero, so in US mode getYield divides by a zero bushel weight until
	 * setBushelWeight is called.
	 */
	public GrainLossCalculator(Unit unit) {
		mUnit = unit;
	}

	public double getBushelWeight() {
		return mBushelWeight;
	}

	public void setBushelWeight(double bushelWeight) {
		mBushelWeight = bushelWeight;
	}

	public Unit getUnit() {
		return mUnit;
	}

	public void setUnit(Unit unit) {
		mUnit = unit;
	}

	public double getHeaderWidth() {
		return (mUnit == Unit.METRIC) ? mHeaderWidth : mHeaderWidth * 3.28084;
	}

	public void setHeaderWidth(double headerWidth) {
		mHeaderWidth = (mUnit != Unit.METRIC) ? headerWidth / 3.2808 : headerWidth;
	}

	public double getSeperatorWidth() {
		return (mUnit == Unit.METRIC) ? mSeperatorWidth : mSeperatorWidth * 3.28084;
	}

	public void setSeperatorWidth(double seperatorWidth) {
		mSeperatorWidth = seperatorWidth;
	}

	public double getYield() {
		return (mUnit == Unit.METRIC) ? mYield : mYield / 1e-3 / 2.471 / 0.4536 / mBushelWeight;
	}

	/**
	 * In US mode the bushel weight must be set first. Example: 150 bu/ac at 60 lb/bu gives 150 ×
	 * 60 × 0.4536 × 2.471 × 1e-3 ≈ 10.09 t/ha stored.
	 */
	public void setYield(double yield) {
		if (mUnit == Unit.METRIC) {
			mYield = yield;
		} else {
			mYield = yield * mBushelWeight * 0.4536 * 2.471 * 1e-3;
		}
	}

	public double getSeedsPerGram() {
		return (mUnit == Unit.METRIC) ? mSeedsPerGram : mSeedsPerGram / 0.035274;
	}

	/**
	 * In US mode the input is taken per ounce, and multiplying by 0.035274 (ounces per gram) gives
	 * seeds per gram. For example, 800 per ounce becomes about 28.2 per gram.
	 */
	public void setSeedsPerGram(double seedsPerGram) {
		mSeedsPerGram = (mUnit != Unit.METRIC) ? seedsPerGram * 0.035274 : seedsPerGram;
	}

	public int getSeedCount() {
		return mSeedCount;
	}

	public void setSeedCount(int seedCount) {
		mSeedCount = seedCount;
	}

	public double getArea() {
		return mAreaLength * mAreaWidth;
	}

	public double getSeedWeight() {
		return (mUnit == Unit.METRIC) ? mSeedWeight : mSeedWeight / 0.035274;
	}

	public double getSeedWeightMetric() {
		return mSeedWeight;
	}

	/**
	 * Stores the value as given in either unit, unlike setCustomSeedWeight, which converts US
	 * input.
	 */
	public void setSeedWeight(double seedWeight) {
		mSeedWeight = seedWeight;
	}

	public void setCustomSeedWeight(double seedWeight) {
		mSeedWeight = (mUnit != Unit.METRIC) ? seedWeight * 0.035274 : seedWeight;
	}

	public int getResidueDisposal() {
		return mResidueDisposal;
	}

	public void setResidueDisposal(int residue) {
		mResidueDisposal = residue;
	}

	public double getAreaLength() {
		return (mUnit == Unit.METRIC) ? mAreaLength : mAreaLength * 3.28084;
	}

	public void setAreaLength(double areaLength) {
		mAreaLength = (mUnit != Unit.METRIC) ? areaLength / 3.2808 : areaLength;
	}

	public double getAreaWidth() {
		return (mUnit == Unit.METRIC) ? mAreaWidth : mAreaWidth * 3.28084;
	}

	public void setAreaWidth(double areaWidth) {
		mAreaWidth = (mUnit != Unit.METRIC) ? areaWidth / 3.28084 : areaWidth;
	}

	/**
	 * Rounds seedLossPercentage to two decimals, then takes that percentage of yield. For example,
	 * 12.346 rounds to 12.35, and a yield of "2" gives 0.247. Throws NumberFormatException if yield
	 * is not numeric.
	 */
	public double calculateYieldLoss(double seedLossPercentage, String yield) {
		double yieldValue = Double.parseDouble(yield);
		double roundedPercentage = (double) Math.round(seedLossPercentage * 100) / 100;
		return roundedPercentage * yieldValue / 100;
	}

	/**
	 * Divides the seeds counted per unit of sample area by yield times seed weight. Example: 20
	 * seeds over a 1 × 0.5 area gives 40, and a yield of 10 with a seed weight of 4 gives 40, so
	 * losses is 1.0. When mResidueDisposal is 1, the result is scaled by separator width over
	 * header width, so 1.5/9 gives about 0.167. A zero area, yield or seed weight produces
	 * Infinity or NaN, not an exception.
	 */
	public double calculateSeedLoss() {
		double header = mHeaderWidth;
		double separator = mSeperatorWidth;
		double yield = mYield;
		double areaLength = mAreaLength;
		double areaWidth = mAreaWidth;
		double seedCount = mSeedCount;
		double area = areaLength * areaWidth;
		double seed = mSeedWeight;
		double seedLoss = seedCount / area;
		double yield_seedLoss = yield * seed;
		double losses = seedLoss / yield_seedLoss;
		// seed_loss / yield_seedLoss
		return (mResidueDisposal == 1 ? (losses * (separator / header)) : losses * 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The ordinal is written as an int so the constructor can map it back, which means
		// reordering the enum changes that mapping.
		dest.writeInt(mUnit.ordinal());
		dest.writeDouble(mHeaderWidth);
		dest.writeDouble(mSeperatorWidth);
		dest.writeDouble(mYield);
		dest.writeDouble(mSeedsPerGram);
		dest.writeInt(mSeedCount);
		dest.writeDouble(mAreaLength);
		dest.writeDouble(mAreaWidth);
		dest.writeDouble(mSeedWeight);
		dest.writeInt(mResidueDisposal);
		dest.writeDouble(mBushelWeight);
	}

	public enum Unit {
		US, METRIC
	}
}
