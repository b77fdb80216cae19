package jdp.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HandCompareTest {

	@Test
	void pairBeatsHighCardsAndAnEqualHandIsNotBest() {
		assertTrue(HandCompare.isHeroHandBest(List.of("2h", "2d"), Map.of("BB", List.of("Ac", "Kc"))));
		assertTrue(HandCompare.isHeroHandBest(List.of("Ah", "Qd"), Map.of("BB", List.of("Kc", "Qc"), "SB", List.of("Ad", "Jc"))));
		assertFalse(HandCompare.isHeroHandBest(List.of("Ah", "Kd"), Map.of("BB", List.of("Kc", "Ac"))));
		assertFalse(HandCompare.isHeroHandBest(List.of("Kh", "Qd"), Map.of("BB", List.of("Ac", "2c"))));
	}
}
