package com.skt.Tmap;

/** Web Mercator (slippy map) tile numbers of a point; the fraction is the place inside the tile. */
public class MapUtils
{
	public double getTileNumberX(int zoom, double lon, double lat)
	{
		// Example: lon 0 at zoom 1 gives 1.0.
		return (lon + 180.0) / 360.0 * Math.pow(2, zoom);
	}

	public double getTileNumberY(int zoom, double lon, double lat)
	{
		final double latRad = Math.toRadians(lat);
		// Latitude 0 gives half the tile count, and y grows southward.
		return (1.0 - Math.log(Math.tan(latRad) + 1.0 / Math.cos(latRad)) / Math.PI) / 2.0 * Math.pow(2, zoom);
	}
}
