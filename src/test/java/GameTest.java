import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.app.Headless;

// Starts the MIDlet in the emulator, as a phone does, once for all tests; each test begins
// on level 0 with the game loop paused, and plays it frame by frame.
public abstract class GameTest {
	static GameCanvas game;
	static Image shot;
	static Graphics screen;

	@Before
	public void startLevelZero() throws Exception {
		if (game == null) {
			Headless.main(new String[] {"--usesystemclassloader", "CMidlet"});
			// Waits up to 5 s for the MIDlet to build its canvas.
			for (int i = 0; i < 100 && GameCanvas.instance == null; i++)
				Thread.sleep(50);
			game = GameCanvas.instance;
			// Paused so that only the test thread, through frames(), advances the game.
			game.paused = true;
			Thread.sleep(300);
			// paint draws into an off-screen image the size of the view.
			shot = Image.createImage(GameCanvas.viewWidth, GameCanvas.viewHeight);
			screen = shot.getGraphics();
		}
		GameCanvas.battleSceneOn = false;
		game.loadLevel(0);
		// 25 frames let the turn banner end, so keys are accepted.
		frames(25);
	}

	static void frames(int count) {
		for (int i = 0; i < count; i++)
			game.paint(screen);
	}

	static void press(int key) {
		game.keyPressed(key);
		frames(1);
	}

	static void fire() {
		press(Canvas.KEY_NUM5);
	}

	static Unit unitAt(int col, int row) {
		return game.world.unitAt(col, row);
	}
}
