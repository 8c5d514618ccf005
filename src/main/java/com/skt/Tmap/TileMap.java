package com.skt.Tmap;

/** The map's tiles: a negative row order counts tile rows from the bottom (as TMS does), else from the top. */
public class TileMap
{
	private final int mVIndexOrder;

	/**
	 * Tests pass -1 for bottom-up rows and 1 for top-down.
	 */
	public TileMap(int vIndexOrder)
	{
		mVIndexOrder = vIndexOrder;
	}

	public int getVIndexOrder()
	{
		return mVIndexOrder;
	}
}
