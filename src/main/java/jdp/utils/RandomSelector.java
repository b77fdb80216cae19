package jdp.utils;

import java.util.List;
import java.util.Random;

import jdp.general_elements.Action;

/**
 * Draws one action weighted by its probability. When no action has a positive probability every
 * action is equally likely.
 */
public class RandomSelector {
	private final List<Action> items;
	private final Random rand = new Random();
	private double totalSum = 0;

	public RandomSelector(List<Action> list) {
		items = list;
		for (Action item : items) {
			totalSum += weight(item);
		}
	}

	public Action getRandom() {
		if (totalSum <= 0) {
			return items.get(rand.nextInt(items.size()));
		}
		double index = rand.nextDouble() * totalSum;
		double sum = 0;
		for (Action item : items) {
			sum += weight(item);
			if (index < sum) {
				return item;
			}
		}
		return items.get(items.size() - 1);
	}

	private double weight(Action item) {
		return item.getProbability() == null ? 0 : Math.max(0, item.getProbability());
	}
}
