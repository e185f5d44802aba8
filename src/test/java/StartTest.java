/*
 * Checks the start-up screen, cursor movement with scrolling, unit pictures and the MIDlet's pause
 * hooks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest extends GameTest {
	@Test
	public void theMidletShowsLevelZeroAndTheCursorFollowsTheKeys() {
		assertSame(game, Display.getDisplay(CMidlet.instance).getCurrent());
		assertEquals(13, game.world.cols);
		assertEquals(10, game.world.rows);
		assertEquals(12, unitAt(2, 1).type);
		assertEquals(5, unitAt(11, 8).type);
		assertEquals(0, GameCanvas.state);
		assertTrue(game.running);

		int col = game.cursorCol;
		press(Canvas.KEY_NUM6);
		assertEquals(col + 1, game.cursorCol);
		// Twelve more presses go past the last column: the cursor stops at 12, and the view
		// scrolls so that its tile stays on screen.
		for (int i = 0; i < 12; i++)
			press(Canvas.KEY_NUM6);
		assertEquals(12, game.cursorCol);
		assertTrue(game.world.viewX > 0);
		assertTrue(game.cursorCol * 24 + 24 <= game.world.viewX + GameCanvas.viewWidth);
	}

	@Test
	public void eachKindOfUnitHasItsOwnPicture() {
		int[] infantry = new int[1], tank = new int[1];
		// Sprites are indexed type times three; frame 0 here.
		Unit.sprites[5 * 3].getRGB(infantry, 0, 1, 4, 4, 1, 1);
		Unit.sprites[3 * 3].getRGB(tank, 0, 1, 4, 4, 1, 1);
		assertNotEquals(infantry[0], tank[0]);
	}

	@Test
	public void theGameStopsWhileThePhonePausesItAndGoesOnWhenItResumes() {
		CMidlet.instance.pauseApp();
		assertTrue(game.paused);
		CMidlet.instance.startApp();
		assertFalse(game.paused);
		// Paused again so the loop does not repaint while later tests step frames themselves.
		game.paused = true;
	}
}
