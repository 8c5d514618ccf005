package com.skt.Tmap;

/** The map that DraggingAnimateThread animates: its zoom level, tile numbering and tile row order. */
public class TMapView
{
	public final MapUtils mapUtils = new MapUtils();
	public TileMap map;
	/**
	 * Fixed at construction; nothing here changes it.
	 */
	private final int mZoom;

	public TMapView(int zoom, TileMap map)
	{
		mZoom = zoom;
		this.map = map;
	}

	public int getZoom()
	{
		return mZoom;
	}
}
