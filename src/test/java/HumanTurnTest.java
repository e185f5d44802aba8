/*
 * Drives the human's turn through keys and commands: walking a drawn path, choosing Wait, Attack
 * or Capture, undoing a move with Back, jumping to the next ready unit and building at the
 * factory. The walk helper picks the unit on a cell, presses the path keys, confirms, waits 20
 * frames for the walk and expects the action menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Level 0 starts with the cursor on the human's infantry at (2,1); its factory is at (0,1),
// a neutral city at (2,3).
public class HumanTurnTest extends GameTest {
	static Unit walk(int col, int row, int[] keys) {
		Unit unit = unitAt(col, row);
		game.cursorCol = col;
		game.cursorRow = row;
		fire();
		assertNotNull(game.world.markers);
		for (int i = 0; i < keys.length; i++)
			press(keys[i]);
		fire();
		frames(20);
		assertEquals(101, GameCanvas.state);
		return unit;
	}

	@Test
	public void aSelectedUnitWalksItsPathAndGetsTheActionMenu() {
		Unit infantry = walk(2, 1, new int[] {Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM6});
		assertEquals(3, infantry.x);
		assertEquals(3, infantry.y);
		assertEquals(2, game.startCol);
		assertEquals(1, game.startRow);
	}

	@Test
	public void aPathRedrawnPastTheUnitsMovesTakesTheCheapestRoute() {
		Unit tank = unitAt(3, 2);
		tank.x = 2;
		tank.y = 4;
		game.cursorCol = 2;
		game.cursorRow = 4;
		fire();
		// Going down and up again before turning left makes the route be worked out anew; the
		// woods cost the tank 2 and plains cost 1.
		int[] keys = {Canvas.KEY_NUM8, Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM4};
		for (int i = 0; i < keys.length; i++)
			press(keys[i]);
		// around the woods at (2,5), over the plains at (1,4)
		assertArrayEquals(new int[] {1, 4, 1, 5}, new int[] {game.world.path[1][0], game.world.path[1][1],
				game.world.path[2][0], game.world.path[2][1]});
	}

	@Test
	public void waitEndsTheUnitsTurn() {
		Unit infantry = walk(2, 1, new int[] {Canvas.KEY_NUM8});
		fire();
		assertEquals(0, GameCanvas.state);
		assertEquals(3, infantry.state);
		assertEquals(-1, game.startCol);
		fire();
		assertNull(game.world.selectedUnit);
	}

	@Test
	public void attackHurtsTheTargetAndTheCounterHurtsTheAttackerInItsRange() {
		Unit enemy = unitAt(11, 8);
		enemy.x = 3;
		enemy.y = 3;
		Unit tank = walk(3, 2, new int[0]);
		fire();
		assertTrue(game.selecting);
		fire();
		assertEquals(99 - 75 * 99 * 10 / 1000, enemy.hp);
		// 75 * 99 * 10 / 1000 = 74 leaves the infantry 25; its counter, 5 * 25 * 10 / 1000 = 1,
		// leaves the tank 98.
		assertEquals(99 - 5 * enemy.hp * 10 / 1000, tank.hp);
		assertEquals(3, tank.state);

		Unit farEnemy = unitAt(12, 7);
		farEnemy.x = 1;
		farEnemy.y = 4;
		// The artillery attacks from two rows away and takes no counter, staying at 99.
		Unit artillery = walk(1, 2, new int[0]);
		fire();
		fire();
		assertTrue(farEnemy.hp < 99);
		assertEquals(99, artillery.hp);
	}

	@Test
	public void captureMakesANeutralCityTheHumans() {
		int owned = game.world.countCells((byte) 0);
		// Two steps down put the infantry on the city, so Capture is the first menu item.
		walk(2, 1, new int[] {Canvas.KEY_NUM8, Canvas.KEY_NUM8});
		fire();
		assertEquals(3, game.world.cellAt(2, 3).kind);
		assertEquals(owned + 1, game.world.countCells((byte) 0));
		assertEquals(0, GameCanvas.state);
	}

	@Test
	public void backPutsTheMovedUnitWhereItStarted() {
		Unit infantry = walk(2, 1, new int[] {Canvas.KEY_NUM8});
		game.commandAction(game.backCommand, game);
		assertEquals(2, infantry.x);
		assertEquals(1, infantry.y);
		assertEquals(0, GameCanvas.state);
		assertNull(game.world.selectedUnit);
		assertEquals(5, infantry.state);
	}

	@Test
	public void nextUnitPutsTheCursorOnTheNextReadyUnit() {
		walk(2, 1, new int[] {Canvas.KEY_NUM8});
		fire();
		game.commandAction(game.nextCommand, game);
		assertArrayEquals(new int[] {4, 1}, new int[] {game.cursorCol, game.cursorRow});
	}

	@Test
	public void theFactoryBuildsWhatTheFundsCover() {
		game.cursorCol = 0;
		game.cursorRow = 1;
		fire();
		assertEquals(103, GameCanvas.state);
		// Five steps down reach Infantry, listed at 100.
		for (int i = 0; i < 5; i++)
			press(Canvas.KEY_NUM8);
		// With 100 the build is refused and the menu stays; with 1000 it goes through and costs
		// 100.
		GameCanvas.funds[0] = 100;
		fire();
		assertEquals(103, GameCanvas.state);
		assertNull(unitAt(0, 1));

		GameCanvas.funds[0] = 1000;
		fire();
		assertEquals(0, GameCanvas.state);
		assertEquals(12, unitAt(0, 1).type);
		assertEquals(900, GameCanvas.funds[0]);
	}
}
