/*
 * Prints total time, TPS and mean call time once BusinessTest.map holds BusinessTest.amontCount
 * timings; calls made earlier print nothing.
 */
package com.melnorix.certapi.test;

public class ComputeUtils {
	
	public static synchronized void compute(){
		if (BusinessTest.map.size() == BusinessTest.amontCount) {
			long sum = 0;
			for (String key : BusinessTest.map.keySet()) {
				sum += BusinessTest.map.get(key);
			}
			long end = System.currentTimeMillis() - BusinessTest.begin;
			System.out.println("总笔数=" + BusinessTest.amontCount);
			System.out.println("总耗时=" + end / 1000f + "秒");
			// TPS example: 1000 calls in 2000 ms gives 1000 / 2.0 = 500.
			System.out.println("TPS=" + (BusinessTest.amontCount / (end / 1000f)));
			System.out.println("平均耗时=" + (sum / BusinessTest.amontCount));
			
			return;
		}
		return;
		
	}

}
