/*
 * Each action's chance is its probability over the sum of all.
 */
package jdp.utils;

import java.util.List;
import java.util.Random;

import jdp.general_elements.Action;

/**
 * Draws one action weighted by its probability.
 */
public class RandomSelector {
	private final List<Action> items;
	private final Random rand = new Random();
	private double totalSum = 0;

	public RandomSelector(List<Action> list) {
		items = list;
		for (Action item : items) {
			// Every probability must be non-null, or unboxing fails.
			totalSum += item.getProbability();
		}
	}

	public Action getRandom() {
		double index = rand.nextDouble() * totalSum;
		double sum = 0;
		for (Action item : items) {
			sum += item.getProbability();
			// Example: 20 and 80 give a draw in 0 to 100; 35 passes 20 but not 100, picking the
			// second.
			if (index < sum) {
				return item;
			}
		}
		return items.get(items.size() - 1);
	}
}
