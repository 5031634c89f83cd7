/*
 * Computes arcsine and arccosine from 30-term power series and uses them for the great-circle
 * distance between two points given in degrees.
 */
package com.sollaren.util;

public class GeoMath {
	private static double risingFactorial(double x, int n) {
		double risingFactorial = 1;
		
		for (int i = 0; i < n; i++) {
			risingFactorial *= (x + i);
		}
		
		return risingFactorial;
	}

	private static double factorial(int n) {
		double fac = 1;
		
		for (int i = 2; i <= n; i++) {
			fac *= i;
		}
		
		return fac;
	}

	/*
	 * Computes the arcsine of x using series expansions.
	 */
	public static double arcSin(double x) {
		double y = 0;
		
		// Here the sum is (1/2)_i x^(2i+1)/((2i+1) i!); for x = 0.5 the first terms 0.5, 0.0208
		// and 0.0023 already give 0.5232, close to pi/6.
		if (Math.abs(x) <= 0.5) {
			for (int i = 0; i < 30; i++) {
				double risingFactorial = GeoMath.risingFactorial(0.5, i);

				double xf = 1;
				for (int f = 0; f < 2*i+1; f++) {
					xf *= x;
				}
				
				y += (xf * risingFactorial) / (2*i+1) / GeoMath.factorial(i);
			}
		} else if (x > 0.5) {
			double sum = 0;
			
			for (int i = 0; i < 30; i++) {
				double risingFactorial = GeoMath.risingFactorial(0.5, i);

				double xf = 1;
				for (int f = 0; f < i; f++) {
					xf *= (1 - x) / 2;
				}
				
				sum += (xf * risingFactorial) / (2*i+1) / GeoMath.factorial(i);
			}
			
			y = Math.PI/2 - Math.sqrt(2) * Math.sqrt(1 - x) * sum;
		} else {
			double sum = 0;
			
			for (int i = 0; i < 30; i++) {
				double risingFactorial = GeoMath.risingFactorial(0.5, i);

				double xf = 1;
				for (int f = 0; f < i; f++) {
					xf *= (1 + x) / 2;
				}
				
				sum += (xf * risingFactorial) / (2*i+1) / GeoMath.factorial(i);
			}
			
			y = Math.sqrt(2) *Math.sqrt(1 + x) * sum - Math.PI/2;
		}
		
		return y;
	}

	public static double arcCos(double x)
	{
		return Math.PI / 2 - GeoMath.arcSin(x);
	}

	public static double greatCircleDistance(double lat1, double long1, double lat2, double long2, int units)
	{
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double radLong1 = Math.toRadians(long1);
		double radLong2 = Math.toRadians(long2);	
		double RADIUS_EARTH = 6372795;

		// Spherical law of cosines; Math.min caps rounding above 1, which would make sqrt(1 - x)
		// in arcSin NaN. Equal points give arcCos(1) = 0.
		double w = GeoMath.arcCos(Math.min(1.0, ((Math.sin(radLat1)) * (Math.sin(radLat2)))	+ ((Math.cos(radLat1)) * (Math.cos(radLat2))) * (Math.cos(radLong1 - radLong2))));
		double dist = w * RADIUS_EARTH;
			
		// units 1 gives kilometres, 2 gives statute miles, any other value metres.
		if(units == 1)
			dist = dist / 1000;	
		else if(units == 2)
			dist = dist / 1609.344;
		
		return dist;
	}
}
