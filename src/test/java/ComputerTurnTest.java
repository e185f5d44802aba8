/*
 * Plays whole computer turns frame by frame and checks their effects: income and the day count,
 * movement, rockets firing in place, and how a capture or the loss of a last unit ends the level,
 * a win loading the next level and a loss replaying it. Helpers end the turn, strip a side down to
 * chosen units and wait out the end banner.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Level 0: the human's HQ is at (0,0), the computer's at (12,9).
public class ComputerTurnTest extends GameTest {
	static void endTurn() {
		game.commandAction(game.endTurnCommand, game);
		// Stops at the turn banner or an end banner, giving up after 3000 frames.
		for (int i = 0; i < 3000 && GameCanvas.state != 109 && GameCanvas.state != 106; i++)
			frames(1);
	}

	// leaves the side's units standing in `keep` and no others
	static void keepOnly(boolean human, Unit[] keep) {
		Vector units = game.world.units;
		for (int i = units.size() - 1; i >= 0; i--)
			if ((((Unit) units.elementAt(i)).type > 6) == human)
				units.removeElementAt(i);
		for (int i = 0; i < keep.length; i++)
			units.addElement(keep[i]);
	}

	static void assertLevelLoaded(int level) {
		assertEquals(106, GameCanvas.state);
		// Waits out the banner's slide and pause, at most 100 frames.
		for (int i = 0; i < 100 && GameCanvas.state == 106; i++)
			frames(1);
		assertEquals(level, game.world.level);
		assertEquals(109, GameCanvas.state);
		assertEquals(1, GameCanvas.turnCount);
		assertEquals(1000, GameCanvas.funds[0]);
		// Lets the turn banner run before the test goes on.
		frames(25);
	}

	@Test
	public void theComputerPlaysItsTurnAndGivesItBack() {
		Unit enemy = unitAt(11, 8);
		endTurn();
		assertEquals(109, GameCanvas.state);
		assertEquals(2, GameCanvas.turnCount);
		assertTrue(game.running);
		assertEquals(1000 + 200, GameCanvas.funds[0]);
		assertEquals(1000 + 200 + GameCanvas.funds[2] + 1, GameCanvas.funds[1]);
		assertTrue(GameCanvas.funds[2] < -1);
		assertNotEquals(11 * 100 + 8, enemy.x * 100 + enemy.y);
	}

	@Test
	public void theComputersUnitsMayPassThroughItsMech() {
		assertEquals(6, unitAt(12, 7).type);
		assertTrue(Unit.isPassable(12, 7, 5));
	}

	@Test
	public void theComputersRocketsFireWithoutMovingAtATargetInRange() {
		Unit rockets = new Unit(1, 5, 0, 3, 5);
		keepOnly(false, new Unit[] {rockets});
		Unit target = unitAt(3, 2);
		endTurn();
		frames(10);
		assertEquals(3 * 100 + 5, rockets.x * 100 + rockets.y);
		// The tank hit by rockets: 85 * 99 * 10 / 1000 = 84, leaving 15 hp.
		assertEquals(99 - 85 * 99 * 10 / 1000, target.hp);
	}

	@Test
	public void takingTheComputersHqOrItsLastUnitWinsTheLevel() {
		Unit infantry = unitAt(2, 1);
		infantry.x = 11;
		infantry.y = 9;
		unitAt(9, 9).x = 8;
		HumanTurnTest.walk(11, 9, new int[] {Canvas.KEY_NUM6});
		fire();
		assertLevelLoaded(1);

		game.loadLevel(0);
		frames(25);
		// A computer artillery at 10 hp, its side's only unit, beside the tank at (3,2).
		Unit last = new Unit(2, 5, 0, 3, 3);
		last.hp = 10;
		keepOnly(false, new Unit[] {last});
		HumanTurnTest.walk(3, 2, new int[0]);
		fire();
		fire();
		assertLevelLoaded(1);
	}

	@Test
	public void losingTheHqOrTheLastUnitPlaysTheLevelAgain() {
		Unit enemy = unitAt(11, 8);
		// The computer infantry is put beside the human's HQ at (0,0).
		enemy.x = 1;
		enemy.y = 0;
		endTurn();
		assertLevelLoaded(0);
		assertEquals(5, unitAt(11, 8).type);

		Unit last = unitAt(3, 2);
		last.hp = 5;
		keepOnly(true, new Unit[] {last});
		// The computer tank is put near the human's last unit, which has only 5 hp.
		Unit tank = unitAt(9, 9);
		tank.x = 5;
		tank.y = 2;
		endTurn();
		assertLevelLoaded(0);
	}
}
