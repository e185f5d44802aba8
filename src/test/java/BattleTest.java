/*
 * Plays an attack with the battle scene on: the human tank hits a computer infantry moved beside
 * it, and the scene shows three figures a side, the infantry's two lost ones falling while its hp
 * is still 99. After 40 more frames the damage has landed and the tank's turn is over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest extends GameTest {
	@Test
	public void withTheSceneOnAnAttackPlaysItThenDealsTheDamage() {
		game.commandAction(game.battleCommand, game);
		assertTrue(GameCanvas.battleSceneOn);
		Unit enemy = unitAt(11, 8);
		enemy.x = 3;
		enemy.y = 3;
		Unit tank = HumanTurnTest.walk(3, 2, new int[0]);
		fire();
		fire();
		assertEquals(116, GameCanvas.state);
		// One frame builds the figures.
		frames(1);
		// the infantry keeps one soldier of three, the tank all three
		assertEquals(0, game.entities[0].state);
		assertEquals(2, game.entities[1].state);
		assertEquals(2, game.entities[2].state);
		for (int i = 3; i < 6; i++)
			assertEquals(1, game.entities[i].state);
		assertEquals(99, enemy.hp);
		int[] pixel = new int[1];
		// Samples a pixel of the scene, shifted down by viewHeight - 206 like the drawing.
		shot.getRGB(pixel, 0, 1, 146, 98 + GameCanvas.viewHeight - 206 - 20, 1, 1);
		assertEquals(0x60e0ff, pixel[0] & 0xffffff);

		frames(40);
		assertNull(game.entities[2]);
		assertEquals(0, GameCanvas.state);
		assertEquals(99 - 75 * 99 * 10 / 1000, enemy.hp);
		assertEquals(3, tank.state);
	}
}
