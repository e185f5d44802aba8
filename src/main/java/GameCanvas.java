/*
 * Runs the game screen: a thread repaints every 80 ms, and each paint draws the map, the open
 * menu, the funds and the day, and advances the timed parts: the turn banner, the victory or
 * defeat banner that reloads a level, and the battle scene. Key presses and commands are routed by
 * the static state code (0 map, 101 action menu, 103 build menu, 106 and 107 end banners, 109 turn
 * banner, 116 battle scene) to cursor moves, path drawing, menus and attacks, and the game rules
 * are left to the tile map's methods. Types 7 to 13 are the human's units and 0 to 6 the
 * computer's, the kind being the type modulo 7.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
	/**
	 * Set by the constructor so the tests and other code can reach the running canvas.
	 */
	public static GameCanvas instance;
	/**
	 * inputDelay is a count of frames, lowered by one each paint; while it is above zero, keys and
	 * most commands are ignored.
	 */
	public static int viewWidth, viewHeight, state, inputDelay, turnCount;
	/**
	 * Money by side index; loadLevel resets only indices 0 and 1.
	 */
	public static int[] funds = new int[3];
	// per level, the kinds the computer builds in turn once it has its two capturers
	public static int[][] sequences = {{3, 2, 0, 3, 1}, {3, 4, 2, 1, 0}};
	public static boolean battleSceneOn;

	public TileMap world;
	public boolean paused, running, selecting;
	/**
	 * startCol is -1 when no unit is being moved; otherwise startCol and startRow hold where the
	 * selected unit stood before its move.
	 */
	public int startCol = -1, startRow, cursorCol, cursorRow;
	public Vector attackTiles;
	public Unit attacker, defender;
	/**
	 * battleStep counts battle-scene frames; animX and delay drive the end banner's slide and the
	 * pause after it.
	 */
	public int battleStep, animX, delay;
	/**
	 * Figures of the battle scene: slots 0 to 2 for the computer's unit, 3 to 5 for the human's.
	 */
	public Unit[] entities = new Unit[6];

	public Command exitCommand = new Command("Exit", Command.EXIT, 9);
	public Command endTurnCommand = new Command("End turn", Command.SCREEN, 1);
	public Command nextCommand = new Command("Next unit", Command.SCREEN, 2);
	public Command backCommand = new Command("Back", Command.BACK, 3);
	public Command battleCommand = new Command("Battle scene on/off", Command.SCREEN, 4);

	private static final String[] NAMES = {"Recon", "Rockets", "Artillery", "Tank", "Heavy tank", "Infantry", "Mech"};
	private Image[] icons = new Image[7], battlePictures = new Image[5];
	private int frame, outcome;
	// the action or build menu (state 101, 103) and, while selecting, the targets of an attack
	private String[] items;
	private Vector targets;
	/**
	 * The highlighted menu entry or, while selecting, the index into targets.
	 */
	private int itemIndex;

	public GameCanvas() {
		instance = this;
		world = new TileMap();
		// kinds 0 recon, 1 rockets, 2 artillery, 3 tank, 4 heavy tank, 5 infantry, 6 mech:
		// cost, move points, movement class (1 foot, 2 boots, 3 treads, 4 wheels), captures
		Unit.unitTraits = new short[][] {{400, 8, 4, 0}, {1500, 5, 4, 0}, {600, 5, 3, 0},
				{700, 6, 3, 0}, {1600, 5, 3, 0}, {100, 3, 1, 1}, {300, 2, 2, 1}};
		// per terrain class: defence, then the move cost of each movement class
		Unit.terrainCost = new int[][] {
				{2, 1, 1, 2, 3}, // 0 woods
				{4, 2, 1, 1000, 1000}, // 1 mountains
				{3, 1, 1, 1, 1}, // 2 cities
				{0, 1000, 1000, 1000, 1000}, // 3 water
				{0, 1, 1, 1, 1}, // 4 roads
				{1, 1, 1, 1, 2}, // 5 unused
				{1, 1, 1, 1, 2}, // 6 unused
				{0, 1, 1, 1, 1}, // 7 bridge
				{3, 1, 1, 1, 1}, // 8 factories
				{4, 1, 1, 1, 1}, // 9 HQs
				{1, 1, 1, 1, 2}}; // 10 plains
		// base damage in percent, [defender kind][attacker kind]
		Unit.baseDamage = new int[][] {
				{35, 0, 80, 85, 105, 12, 85},
				{55, 80, 80, 85, 105, 25, 85},
				{45, 80, 75, 70, 105, 15, 70},
				{6, 85, 70, 55, 85, 5, 55},
				{1, 55, 45, 15, 55, 1, 15},
				{70, 95, 90, 75, 105, 55, 65},
				{65, 90, 85, 70, 95, 45, 55}};
		// The screen size is read once, and painting and scrolling use these copies.
		viewWidth = getWidth();
		viewHeight = getHeight();
		addCommand(exitCommand);
		addCommand(endTurnCommand);
		addCommand(nextCommand);
		addCommand(backCommand);
		addCommand(battleCommand);
		setCommandListener(this);
	}

	public void start() {
		try {
			// Slot 0 is the tile sheet, slots 1 to 9 the overlays 0 to 8.
			TileMap.sourceImages = new Image[10];
			TileMap.sourceImages[0] = Image.createImage("/tiles.png");
			for (int i = 1; i < 10; i++)
				TileMap.sourceImages[i] = Image.createImage("/overlay" + (i - 1) + ".png");
			// A sprite's index is type times three plus frame, 14 types of 3 frames; i = 17 loads
			// /unit52.png.
			for (int i = 0; i < 42; i++)
				Unit.sprites[i] = Image.createImage("/unit" + (i / 3) + (i % 3) + ".png");
			for (int i = 0; i < icons.length; i++)
				icons[i] = Image.createImage("/icon" + i + ".png");
			for (int i = 0; i < battlePictures.length; i++)
				battlePictures[i] = Image.createImage("/battle" + i + ".png");
		} catch (java.io.IOException e) {
			// A missing picture stops the game with an unchecked exception.
			throw new RuntimeException(e.toString());
		}
		loadLevel(0);
		Display.getDisplay(CMidlet.instance).setCurrent(this);
		new Thread(this).start();
	}

	void loadLevel(int level) {
		try {
			// The level number goes with the stream, and paint later reads it back as world.level
			// to pick the next level.
			world.load(new DataInputStream(getClass().getResourceAsStream("/level" + level + ".dat")), level);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
		funds[0] = 1000;
		funds[1] = 1000;
		// Both sides restart with 1000 on day 1.
		turnCount = 1;
		world.aiIndex = 0;
		world.setSelected(null);
		world.setTurnMode(true);
	}

	public static int getFunds(byte side) {
		return funds[side];
	}

	// a side's income: 100 for each building it owns
	public void addIncome(byte side) {
		// Example: two owned cells add 200.
		funds[side] += world.countCells(side) * 100;
	}

	// the game is decided: 2 and 4 win, 1 and 3 lose; the first outcome stands until its banner ends
	public void startTransition(int outcome) {
		if (state == 106 || state == 107)
			return;
		this.outcome = outcome;
		TileMap.needsUpdate = true;
		animX = 0;
		delay = 0;
		state = 106;
	}

	public void prepareItems(Unit unit) {
		attackTiles = unit.getAttackableTiles();
		targets = unit.findNearbyUnits(true);
		TileMark cell = world.cellAt(unit.x, unit.y);
		Vector entries = new Vector();
		// Attack appears only when findNearbyUnits found targets, and Wait is always last, so the
		// menu is never empty and the modulo in keyPressed never divides by zero.
		if (targets != null)
			entries.addElement("Attack");
		// type % 7 maps either side's type to its kind row; Capture needs a capturing kind
		// standing on a cell of kind 1, 2, 4, 6 or 8.
		if (Unit.unitTraits[unit.type % 7][3] == 1 && cell != null && (cell.kind == 1 || cell.kind == 2
				|| cell.kind == 4 || cell.kind == 6 || cell.kind == 8))
			entries.addElement("Capture");
		entries.addElement("Wait");
		items = new String[entries.size()];
		entries.copyInto(items);
		itemIndex = 0;
		selecting = false;
	}

	public void run() {
		while (true) {
			// While paused nothing is drawn or counted, but the thread keeps sleeping and never
			// ends.
			if (!paused) {
				frame++;
				repaint();
			}
			try {
				// 80 ms gives about 12.5 frames a second; every timed count in paint is in these
				// frames.
				Thread.sleep(80);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		g.setClip(0, 0, viewWidth, viewHeight);
		// The battle scene draws the whole screen itself, with no map, funds or banners.
		if (state == 116) {
			playBattle(g);
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, viewWidth, viewHeight);
		world.render(g, frame, icons);
		g.setClip(0, 0, viewWidth, viewHeight);
		if (state == 101 && selecting) {
			g.setColor(0xff0000);
			// Red frame round the aimed tile; tiles are 24 pixels wide, shifted by the view
			// offset.
			g.drawRect(cursorCol * 24 - world.viewX, cursorRow * 24 - world.viewY, 23, 23);
		} else if (state == 101 || state == 103) {
			int height = g.getFont().getHeight();
			g.setColor(0x000040);
			// Menu box 110 pixels wide at the right, one font line per item plus 4 pixels of
			// padding.
			g.fillRect(viewWidth - 112, 16, 110, items.length * height + 4);
			for (int i = 0; i < items.length; i++) {
				g.setColor(i == itemIndex ? 0xffff00 : 0xffffff);
				g.drawString(items[i], viewWidth - 108, 18 + i * height, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setColor(0xffffff);
		g.drawString("$" + funds[0] + "  Day " + turnCount, 2, 0, Graphics.TOP | Graphics.LEFT);
		// Counting down here, once per frame, also times the turn banner.
		if (inputDelay > 0)
			inputDelay--;
		if (state == 109) {
			banner(g, "Your turn", viewWidth);
			// The map and the keys return when the delay reaches zero.
			if (inputDelay == 0)
				state = 0;
		} else if (state == 106 || state == 107) {
			// Only state 106 can show Victory; 107 always shows Defeat.
			boolean won = state == 106 && (outcome == 2 || outcome == 4);
			// The bar slides in 12 pixels a frame; on a 240-pixel screen it is full after 20
			// frames.
			animX = Math.min(animX + 12, viewWidth);
			banner(g, won ? "Victory" : "Defeat", animX);
			// 25 more frames then pass before a win loads the next level, wrapping after the last
			// one in sequences, or a loss replays the same level.
			if (animX == viewWidth && ++delay == 25)
				loadLevel(won ? (world.level + 1) % sequences.length : world.level);
		}
	}

	private void banner(Graphics g, String text, int width) {
		g.setColor(0x000080);
		g.fillRect(0, viewHeight / 2 - 12, width, 24);
		g.setColor(0xffffff);
		g.drawString(text, width / 2, viewHeight / 2 - 8, Graphics.TOP | Graphics.HCENTER);
	}

	// state 116: both sides' soldiers, as many as their hp shows; those that the attack
	// and its counter will cost fall, then the real damage is applied
	private void playBattle(Graphics g) {
		// selecting serves here as a first-frame flag; attack clears it before entering state 116.
		if (!selecting) {
			selecting = true;
			// First the defender's hp after the attack, then the attacker's after the counter,
			// which only a surviving defender makes.
			int defenderLeft = Unit.simulateDamage(attacker, defender, attacker.hp, defender.hp, true);
			int attackerLeft = defenderLeft > 0
					? Unit.simulateDamage(attacker, defender, attacker.hp, defenderLeft, false) : attacker.hp;
			enlist(attacker, attackerLeft, 1);
			enlist(defender, defenderLeft, 0);
		}
		g.setColor(0x60b040);
		g.fillRect(0, 0, viewWidth, viewHeight);
		// The 206-pixel scene sits against the bottom edge, and the shift is undone after drawing.
		g.translate(0, viewHeight - 206);
		for (int i = 0; i < entities.length; i++)
			if (entities[i] != null)
				entities[i].draw(g, frame, battlePictures);
		g.translate(0, 206 - viewHeight);
		// After 30 frames, about 2.4 seconds, endMove applies the real damage.
		if (++battleStep == 30)
			world.endMove(attacker, defender, true);
	}

	private void enlist(Unit unit, int hpAfter, int soldierState) {
		// Each call first clears its side's three slots.
		int first = unit.type > 6 ? 3 : 0;
		for (int i = 0; i < 3; i++) {
			entities[first + i] = null;
			if (i < soldiers(unit.hp)) {
				entities[first + i] = new Unit(unit.type, soldierState, first + i, 0, 0);
				// Figures past the count left after the fight get state 2 and attacking set;
				// infantry at 99 hp hit down to 25 keeps slot 0, and slots 1 and 2 fall.
				if (i >= soldiers(hpAfter)) {
					entities[first + i].state = 2;
					entities[first + i].attacking = true;
				}
			}
		}
	}

	private static int soldiers(int hp) {
		// One figure per started 33 hp: 99 gives 3, 34 gives 2, 25 gives 1, and 0 or less gives
		// none.
		return hp > 0 ? (hp + 32) / 33 : 0;
	}

	protected void keyPressed(int keyCode) {
		// Number keys 2, 8, 4, 6 and 5 act as the arrows and fire whatever game actions the phone
		// gives them.
		int action = keyCode == KEY_NUM2 ? UP : keyCode == KEY_NUM8 ? DOWN : keyCode == KEY_NUM4 ? LEFT
				: keyCode == KEY_NUM6 ? RIGHT : keyCode == KEY_NUM5 ? FIRE : getGameAction(keyCode);
		if (!running || inputDelay > 0)
			return;
		// Branch order matters: target choice in state 101 is tested before the plain menus, so
		// arrows there cycle targets; menus move only vertically, and in state 103 fire builds
		// kind itemIndex as the human's type itemIndex + 7, leaving the menu only if spawnUnit
		// accepts.
		int dx = action == LEFT ? -1 : action == RIGHT ? 1 : 0;
		int dy = action == UP ? -1 : action == DOWN ? 1 : 0;
		if (state == 0 && (dx != 0 || dy != 0))
			moveCursor(dx, dy);
		else if (state == 0 && action == FIRE)
			fireOnMap();
		else if (state == 101 && selecting && (dx != 0 || dy != 0)) {
			// Right or down gives the next target, left or up the one before; adding the size
			// keeps the sum non-negative, so with 3 targets, left from index 0 gives 2.
			itemIndex = (itemIndex + targets.size() + dx + dy) % targets.size();
			aim();
		} else if (state == 101 && selecting && action == FIRE)
			attack((Unit) targets.elementAt(itemIndex));
		else if ((state == 101 || state == 103) && dy != 0)
			itemIndex = (itemIndex + items.length + dy) % items.length;
		else if (state == 101 && action == FIRE)
			choose(items[itemIndex]);
		else if (state == 103 && action == FIRE
				&& world.spawnUnit(world.cellAt(cursorCol, cursorRow), itemIndex + 7, 0))
			state = 0;
	}

	private void fireOnMap() {
		Unit unit = world.unitAt(cursorCol, cursorRow);
		TileMark cell = world.cellAt(cursorCol, cursorRow);
		// While a path is drawn, fire goes to the map together with the start cell.
		if (startCol != -1)
			world.onPathStep(cursorCol, cursorRow, startCol, startRow);
		else if (unit != null && unit.type > 6 && unit.state == 5) {
			// Only the human's units in state 5 reach here.
			world.setSelected(unit);
			startCol = unit.x;
			startRow = unit.y;
		} else if (unit == null && cell != null && cell.kind == 7) {
			// An empty cell of kind 7 opens the build menu, each kind with its cost, e.g. Infantry
			// 100.
			items = new String[NAMES.length];
			for (int i = 0; i < NAMES.length; i++)
				items[i] = NAMES[i] + " " + Unit.unitTraits[i][0];
			itemIndex = 0;
			state = 103;
		}
	}

	private void choose(String item) {
		if (item.equals("Attack")) {
			selecting = true;
			aim();
		} else {
			if (item.equals("Capture"))
				world.capture();
			else {
				// Only Wait sets state 3 and clears startCol here; both Wait and Capture then end
				// the move with no battle.
				world.selectedUnit.state = 3;
				startCol = -1;
			}
			world.endMove(null, null, false);
		}
	}

	// puts the cursor on the highlighted target
	private void aim() {
		Unit target = (Unit) targets.elementAt(itemIndex);
		cursorCol = target.x;
		cursorRow = target.y;
	}

	private void attack(Unit target) {
		// With the scene on, the damage waits for playBattle's 30th frame; otherwise endMove
		// applies it at once.
		if (battleSceneOn) {
			attacker = world.selectedUnit;
			defender = target;
			selecting = false;
			battleStep = 0;
			state = 116;
		} else
			world.endMove(world.selectedUnit, target, false);
	}

	private void back() {
		// Back steps out one level: from target choice to the menu, from the menu to the map with
		// the move undone, from the build menu to the map, or it drops a started path if the unit
		// is not in state 4.
		if (state == 101 && selecting) {
			selecting = false;
			itemIndex = 0;
			cursorCol = world.selectedUnit.x;
			cursorRow = world.selectedUnit.y;
		} else if (state == 101) {
			world.undoMove();
			world.setSelected(null);
			state = 0;
		} else if (state == 103)
			state = 0;
		else if (state == 0 && startCol != -1 && world.selectedUnit.state != 4)
			world.setSelected(null);
	}

	private void moveCursor(int dx, int dy) {
		cursorCol = Math.max(0, Math.min(world.cols - 1, cursorCol + dx));
		cursorRow = Math.max(0, Math.min(world.rows - 1, cursorRow + dy));
		if (startCol != -1)
			world.extendPath(cursorCol, cursorRow);
		// Scrolls just enough to show the cursor's tile: with a 240-pixel view, column 12 needs a
		// viewX of at least 72 and at most 288.
		world.viewX = Math.min(Math.max(world.viewX, cursorCol * 24 + 24 - viewWidth), cursorCol * 24);
		world.viewY = Math.min(Math.max(world.viewY, cursorRow * 24 + 24 - viewHeight), cursorRow * 24);
	}

	public void commandAction(Command c, Displayable d) {
		// Exit and the battle-scene switch work at any time; End turn and Next act only on the map
		// with no unit being moved.
		if (c == exitCommand)
			CMidlet.instance.destroyApp(true);
		else if (c == battleCommand)
			battleSceneOn = !battleSceneOn;
		else if (!running || inputDelay > 0)
			return;
		else if (c == backCommand)
			back();
		else if (state == 0 && startCol == -1 && c == endTurnCommand)
			world.setTurnMode(false);
		else if (state == 0 && startCol == -1 && c == nextCommand) {
			Unit unit = world.findNextUnit(true);
			if (unit != null)
				world.scrollToUnit(unit, false);
		}
	}
}
