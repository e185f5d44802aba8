/*
 * Holds one battle map. load decodes three stacked tile layers from a stream into terrain,
 * capturable cells (TileMark) and units. render draws them each frame, scrolls the view toward a
 * target tile, and calls aiStep once per frame while needsUpdate is false, which drives the
 * computer side. Player input goes through setSelected, extendPath and onPathStep, which build a
 * path of [col, row, piece code] entries and hand it to Unit.startMoving; computer units reach
 * Unit.startMoving through applyPath and findPath, a cheapest-first search over four-way
 * neighbours. setTurnMode switches sides, resetting unit states, healing units on owned cells and
 * adding income, while view, cursor and game state are shared with GameCanvas through its static
 * fields and instance.
 */
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
	/**
	 * cols and rows are bytes, so the ints read in load are narrowed and map sizes must fit in a
	 * byte.
	 */
	public byte cols, rows;
	/**
	 * Tile size in pixels, static and shared by every map; load sets both to 24, and several draw
	 * calls also use the literal 24, so the two must stay equal to 24.
	 */
	public static byte tileWidth, tileHeight;
	/**
	 * sourceImages[0] is the tile sheet that splitTiles cuts into tileImages; entries from 1 up
	 * are animation strips for overlay values, looked up as overlay value + 1.
	 */
	public static Image[] tileImages, sourceImages;
	public byte layerCount;
	public byte[] layerStarts;
	/**
	 * Indexed [layer][row][col]: 0 base terrain, 1 overlay cells (0..8), 2 starting units (0..13),
	 * with -1 for empty.
	 */
	public byte[][][] layers;
	/**
	 * units is kept in the order aiStep visits units; cells holds the TileMark entries found on
	 * the base and overlay layers.
	 */
	public Vector units, cells;
	/**
	 * selectedUnit is the player's selection; actingUnit is the unit aiStep is handling, also
	 * reused as the loop variable in setTurnMode.
	 */
	public Unit selectedUnit;
	public Unit actingUnit = null;
	/**
	 * markers lists the reachable [col, row] tiles of the selection; path holds [col, row, code]
	 * entries, of which only the first pathLength are in use.
	 */
	public int[][] markers, path;
	/**
	 * remainingMoves is the move budget left while the player extends the path.
	 */
	public int pathLength, remainingMoves;
	public int tileIndex, rowIndex, colIndex, frameOffset;
	/**
	 * viewX/viewY are the pixel scroll, tileX/tileY the top-left visible tile, targetX/targetY the
	 * origin tile render scrolls toward, and scrollDirX/scrollDirY are -1, 0 or 1.
	 */
	public int viewX, viewY, tileX, tileY, targetX, targetY, scrollDirX, scrollDirY;
	public byte level; 
	/**
	 * Below 5 aiStep sets up the guard post; 5 + i handles units.elementAt(i); the value past the
	 * last unit ends the computer turn.
	 */
	public int phase; 
	/**
	 * While false, every render call runs one aiStep; setTurnMode(true) sets it back to true.
	 */
	public static boolean needsUpdate; 
	/**
	 * Set while aiStep waits for a camera scroll; render clears it once both scroll directions are
	 * zero.
	 */
	public boolean waiting; 

	public java.util.Enumeration unitIterator;
	public TileMark cellTemp;
	/**
	 * unitAt overwrites iterJ and unitTemp, and findNextUnit overwrites iterK and unitTempO, so a
	 * loop using one of these fields must not call its owner mid-loop.
	 */
	public java.util.Enumeration iterJ, iterK, iterL, iterM;
	public Unit unitTemp, unitTempO, guard;
	private java.util.Enumeration cellIterator;
	private Unit aiUnit;
	private TileMark aiCell;

	/**
	 * Search lists reused by every findPath call; findPath and buildPath clear them.
	 */
	public Vector openList = new Vector();
	public Vector closedList = new Vector();
	public Vector neighborList = new Vector();

	public Vector candidates; 
	/**
	 * aiIndex is the position in GameCanvas.sequences[level] of the next unit type the computer
	 * buys.
	 */
	public int unitCount = 0, aiIndex = 0;
	/**
	 * True once a computer unit holds the guard post this turn.
	 */
	public boolean guarded;
	/**
	 * Tile of the guard post, -1 when the map has none; the last base tile 38 or overlay 4 found
	 * in row-major order wins.
	 */
	public static int guardX, guardY;

	/**
	 * Reads the map size and one int per tile, then builds cells, units and tileImages; splitTiles
	 * does nothing if sourceImages[0] is null.
	 */
	public final void load(DataInputStream stream, int level)
			throws Exception {
		this.level = (byte) level;
		tileWidth = 24;
		tileHeight = 24;
		this.cols = (byte) stream.readInt();
		this.rows = (byte) stream.readInt();

		System.out.println(new StringBuffer("javax.wireless.messaging.TextMessage")
						.append(cols).toString());
		System.out.println(new StringBuffer("javax.wireless.messaging.MessageConnection")
						.append(rows).toString());

		this.layerCount = 3;
		this.layers = new byte[this.layerCount][this.rows][this.cols];
		this.layerStarts = new byte[this.layerCount];
		this.layerStarts[0] = 1;
		this.layerStarts[1] = 9;
		this.layerStarts[2] = 14;
		this.units = new Vector();
		this.cells = new Vector();

		for (int i = 0; i < this.rows; i++)
			for (int j = 0; j < this.cols; j++) {
				// Each tile int packs three decimal digit pairs, each stored minus 1 so 0 means
				// empty: 31207 gives base 6, overlay 11 and unit 2, and the overlay 11 is later
				// cleared to -1 as out of range.
				int cell = stream.readInt();
				this.layers[0][i][j] = (byte) (cell % 100 - 1);
				this.layers[1][i][j] = (byte) (cell / 100 % 100 - 1);
				this.layers[2][i][j] = (byte) (cell / 10000 - 1);
			}

		guardX = -1;
		guardY = -1;
		for (int i = 0; i < this.rows; i++)
			for (int j = 0; j < this.cols; j++) {
				// Base tiles 38 and 37 become cells of kind 1 and kind 0; countCells credits kind
				// 0 to player 0 and kind 1 to the other side.
				if (this.layers[0][i][j] == 38) {
					this.cells.addElement(new TileMark(1, j, i));
					guardX = j;
					guardY = i;
				} else if (this.layers[0][i][j] == 37) {
					this.cells.addElement(new TileMark(0, j, i));
				}

				// Overlay values outside -1..8 are dropped; each kept value becomes a cell whose
				// kind equals the value, and kind 4 also marks the guard post.
				if (this.layers[1][i][j] > 8 || this.layers[1][i][j] < -1) {
					this.layers[1][i][j] = -1;
				} else if (this.layers[1][i][j] != -1) {
					this.cells.addElement(new TileMark(this.layers[1][i][j],
									j, i));
					if (this.layers[1][i][j] == 4) {
						guardX = j;
						guardY = i;
					}
				}

				// Unit values outside -1..13 are dropped; each kept value creates a Unit of that
				// type on the tile.
				if (this.layers[2][i][j] > 13 || this.layers[2][i][j] < -1) {
					this.layers[2][i][j] = -1;
				} else if (this.layers[2][i][j] != -1) {
					this.units.addElement(new Unit(
							this.layers[2][i][j], 5, 0, j,
							i));
				}
			}

		// The sheet is cut once and its reference dropped; from then on render draws the base
		// layer from tileImages.
		splitTiles(sourceImages[0]);
		sourceImages[0] = null;
		this.viewY = 0;
		this.viewX = 0; 
		needsUpdate = true;
		waiting = false;
	}

	private static void splitTiles(Image image) {
		if (image == null)
			return;
		// Tiles are indexed row-major across the sheet: a 96x48 sheet gives 4 columns and 2 rows,
		// so index 5 is row 1, column 1.
		int rowStep = image.getHeight() / tileHeight;
		byte colStep = (byte) (image.getWidth() / tileWidth);
		tileImages = new Image[rowStep * colStep];
		for (int row = 0; row < rowStep; row++) {
			for (int col = 0; col < colStep; col++) {
				tileImages[row * colStep + col] = Image
						.createImage(tileWidth, tileHeight);
				Graphics g = tileImages[row * colStep + col].getGraphics();
				// Anchor 20 is Graphics.TOP | Graphics.LEFT; drawing the whole sheet shifted by
				// minus the tile offset leaves only that tile inside the new image.
				g.drawImage(image, -tileWidth * col, -tileHeight * row,
						20);
			}
		}
	}

	public final void render(Graphics g, int frame, Image[] icons) {
		int i;

		// Clamps the view inside the map in pixels.
		viewX = (viewX < 0) ? 0
				: (viewX > cols * tileWidth - GameCanvas.viewWidth ? cols
						* tileWidth
						- GameCanvas.viewWidth
						: viewX);
		viewY = (viewY < 0) ? 0
				: (viewY > rows * tileHeight - GameCanvas.viewHeight ? rows
						* tileHeight
						- GameCanvas.viewHeight
						: viewY);

		// A map smaller than the view makes the upper bounds above negative, so this second clamp
		// pins the view to 0.
		viewX = viewX < 0 ? 0 : viewX;
		viewY = viewY < 0 ? 0 : viewY;

		tileX = viewX / tileWidth;
		tileY = viewY / tileHeight;

		// Within 4 pixels of the target the scroll stops, so the 6-pixel steps do not oscillate
		// around it.
		if (Math.abs(viewX - targetX * tileWidth) < 4)
			scrollDirX = 0;
		if (Math.abs(viewY - targetY * tileHeight) < 4)
			scrollDirY = 0;

		// (d)/|d| is the sign of the remaining distance d, which is nonzero here because near
		// distances were zeroed above; an overshoot flips the sign and clears the direction.
		// Example: viewX 100, target column 5 (120 px): steps to 106, 112, 118, and at 118 the
		// distance 2 stops it.
		if (scrollDirX != 0) {
			if ((targetX * tileWidth - viewX)
					/ Math.abs(targetX * tileWidth - viewX) == scrollDirX)
				viewX += 6 * scrollDirX;
			else
				scrollDirX = 0;
		}

		if (scrollDirY != 0) {
			if ((targetY * tileHeight - viewY)
					/ Math.abs(targetY * tileHeight - viewY) == scrollDirY)
				viewY += 6 * scrollDirY;
			else
				scrollDirY = 0;
		}

		// An aiStep wait ends only when both axes have settled.
		if (scrollDirX == 0 && scrollDirY == 0)
			waiting = false;

		// After translate, drawing uses map pixel coordinates; the clip keeps drawing inside the
		// map.
		g.translate(-viewX, -viewY);
		g.setClip(0, 0, cols * tileWidth, rows
				* tileHeight);

		// Rows from tileY and columns from tileX, two more than fit in the view, so partly visible
		// edge tiles are drawn too.
		for (rowIndex = 0; rowIndex < GameCanvas.viewHeight
				/ tileHeight + 2; rowIndex++) {
			for (colIndex = tileX; colIndex < tileX + GameCanvas.viewWidth
					/ tileWidth + 2; colIndex++)
				if (tileY + rowIndex < rows && colIndex < cols) {
					tileIndex = layers[0][tileY + rowIndex][colIndex];
					if (tileIndex > -1)
						g.drawImage(tileImages[tileIndex], colIndex
								* tileWidth, (tileY + rowIndex)
								* tileHeight, 20);
				}
		}

		for (rowIndex = 0; rowIndex < GameCanvas.viewHeight
				/ tileHeight + 2; rowIndex++) {
			for (colIndex = tileX; colIndex < tileX + GameCanvas.viewWidth
					/ tileWidth + 2; colIndex++)
				if (tileY + rowIndex < rows && colIndex < cols) {
					tileIndex = layers[1][tileY + rowIndex][colIndex];
					if (tileIndex > -1) {
						// animated overlay: one 24px frame per step of the strip
						frameOffset = sourceImages[tileIndex + 1].getWidth()
								/ 24;
						// Frame modulo frame count picks the frame; the clip limits drawing to one
						// cell and the strip is shifted left. Example: a 96-pixel strip has 4
						// frames, and frame 10 gives frame 2, drawn 48 pixels left.
						frameOffset = frame % frameOffset;
						g.setClip(colIndex * tileWidth,
								(tileY + rowIndex) * tileHeight,
								24, 24);
						g.drawImage(sourceImages[tileIndex + 1], colIndex
								* tileWidth - frameOffset * 24,
								(tileY + rowIndex) * tileHeight,
								20);
					}
				}
		}

		// Restores the full-map clip narrowed by the overlay cells.
		g.setClip(0, 0, cols * tileWidth, rows
				* tileHeight);

		// Reachable tiles of the selected unit get icons[6].
		if (markers != null)
			for (i = 0; i < markers.length; i++) {
				g.drawImage(icons[6], markers[i][0] * 24,
						markers[i][1] * 24, 20);
			}

		// In game state 101 the [col, row] attack tiles held by GameCanvas are marked with
		// icons[5].
		if (GameCanvas.state == 101 && GameCanvas.instance.attackTiles != null) {
			for (i = 0; i < GameCanvas.instance.attackTiles.size(); i++) {
				g.drawImage(
						icons[5],
						((int[]) GameCanvas.instance.attackTiles.elementAt(i))[0]
								* 24,
						((int[]) GameCanvas.instance.attackTiles.elementAt(i))[1]
								* 24, 20);
			}
		}

		Unit currentUnit;
		unitIterator = units.elements();
		while (unitIterator.hasMoreElements()) {
			currentUnit = (Unit) unitIterator.nextElement();
			currentUnit.draw(g, frame, icons);
		}

		// Unit drawing may change the clip, so it is reset before the path is drawn.
		g.setClip(0, 0, cols * tileWidth, rows
				* tileHeight);

		// Starts at 1 because entry 0 is the unit's own tile. icons[0] is a strip of 24-pixel
		// pieces and code % 10 picks one: a straight or turn piece from directionOf, or the bare
		// direction on the last entry, so code 39 picks piece 9.
		for (i = 1; i < pathLength; i++) {
			g.setClip(path[i][0] * 24,
					path[i][1] * 24,
					tileWidth,
					tileHeight);

			g.drawImage(icons[0], (path[i][0] - path[i][2] % 10)
					* 24, path[i][1] * 24, 20);
		}

		// Cursor frames of icons[1] are 36 pixels wide and centred on the cell with a 6-pixel
		// margin; while a move is pending (startCol not -1) frame 3, at offset 108, marks the
		// start tile.
		if (GameCanvas.instance.running) {
			if (GameCanvas.instance.startCol != -1) {
				g.setClip(GameCanvas.instance.startCol * 24 - 6,
						GameCanvas.instance.startRow * 24 - 6,
						36,
						36);
				g.drawImage(icons[1], GameCanvas.instance.startCol * 24 - 6
						- 108, GameCanvas.instance.startRow * 24
						- 6, 20);
			}

			if (GameCanvas.state == 0) {
				if (GameCanvas.instance.startCol == -1) {
					g.setClip(GameCanvas.instance.cursorCol * 24 - 6,
							GameCanvas.instance.cursorRow * 24 - 6,
							36,
							36);
					// With nothing pending, frames 0/1 and 2/3 alternate every 3 frames; with a
					// pending move, frame 1 is drawn at the cursor.
					g.drawImage(
							icons[1],
							GameCanvas.instance.cursorCol * 24
									- 6
									- 36
									* ((frame / 3) % 2),
							GameCanvas.instance.cursorRow * 24 - 6,
							20);
					g.drawImage(icons[1],
							GameCanvas.instance.cursorCol * 24
									- 6
									- 36
									* (2 + (frame / 3) % 2),
							GameCanvas.instance.cursorRow * 24 - 6,
							20);
				} else {
					g.setClip(GameCanvas.instance.cursorCol * 24 - 6,
							GameCanvas.instance.cursorRow * 24 - 6,
							36,
							36);
					g.drawImage(icons[1], GameCanvas.instance.cursorCol * 24 - 6
							- 36, GameCanvas.instance.cursorRow * 24
							- 6, 20);
				}
			}

		}

		// Undoes the map translation so later drawing by the caller uses screen coordinates.
		g.translate(viewX, viewY);

		// The selected unit's moving flag opens the item menu: state 101 is entered, input is
		// paused for 2 ticks, and the flag is cleared so this runs once.
		if (selectedUnit != null && selectedUnit.moving) {
			GameCanvas.instance.prepareItems(selectedUnit);
			GameCanvas.inputDelay = 2;
			GameCanvas.state = 101;
			selectedUnit.moving = false;
		}

		// During the computer turn each frame advances the AI by one step.
		if (!needsUpdate) {
			aiStep();
		}
	}

	/**
	 * Puts the selected unit back on the start tile stored in GameCanvas and moves the cursor
	 * there; startCol -1 then means no move is pending.
	 */
	public final void undoMove() {
		if (selectedUnit != null) {
			selectedUnit.x = GameCanvas.instance.startCol;
			selectedUnit.y = GameCanvas.instance.startRow;
			GameCanvas.instance.cursorCol = GameCanvas.instance.startCol;
			GameCanvas.instance.cursorRow = GameCanvas.instance.startRow;
			GameCanvas.instance.startCol = -1;
		}
	}

	/**
	 * Unless direct, the defender's hit animation restarts (state 6) before attacker.attack. A
	 * player unit (type above 6) not left in state 7 ends in state 3. Game states 106 and 107 are
	 * kept, any other returns to 0, and the selection is cleared in every case.
	 */
	public final void endMove(Unit attacker, Unit defender, boolean direct) {
		if (defender != null && attacker != null) {
			if (!direct) {
				defender.animationStep = 0;
				defender.state = 6;
			}
			attacker.attack(defender);
			if (attacker.type > 6 && attacker.state != 7)
				attacker.state = 3;
			GameCanvas.instance.startCol = -1;
		}

		if (GameCanvas.state != 106 && GameCanvas.state != 107)
			GameCanvas.state = 0;

		selectedUnit = null;
	}

	/**
	 * Gives the cell under the selected unit to player 0: kinds 2 or 4 become 3 and 6 or 8 become
	 * 7, with the overlay updated so render and terrainClass see it. Kind 1 ends the game with
	 * outcome 2 and leaves the unit's state unchanged; otherwise the unit goes to state 3.
	 */
	public final void capture() {
		if (selectedUnit != null) {
			cellTemp = cellAt(selectedUnit.x, selectedUnit.y);

			if (cellTemp != null) {
				if (cellTemp.kind == 2 || cellTemp.kind == 4) {
					cellTemp.kind = 3;
					layers[1][cellTemp.y][cellTemp.x] = 3;
				} else if (cellTemp.kind == 6 || cellTemp.kind == 8) {
					cellTemp.kind = 7;
					layers[1][cellTemp.y][cellTemp.x] = 7;
				} else if (cellTemp.kind == 1) {
					notifyGame(2);
					return;
				}
				GameCanvas.instance.startCol = -1;
			}

			selectedUnit.state = 3;
		}
	}

	/**
	 * Linear scan returning the first unit on the tile, or null.
	 */
	public final Unit unitAt(int col, int row) {
		iterJ = units.elements();
		while (iterJ.hasMoreElements()) {
			unitTemp = (Unit) iterJ.nextElement();
			if (unitTemp.x == col && unitTemp.y == row)
				return unitTemp;
		}
		return null;
	}

	/**
	 * Picks the next player unit (type above 6). If no unit stands on the pending start tile, it
	 * returns the first player unit, limited to state 5 when anyTurn is true. Otherwise it returns
	 * the first state-5 player unit after that unit in list order, wrapping to the list start, so
	 * the same unit can come back; null if there is none.
	 */
	public final Unit findNextUnit(boolean anyTurn) {
		boolean found = false;
		System.out.println("javax.wireless.messaging.MessageConnection");
		unitTempO = unitAt(GameCanvas.instance.startCol, GameCanvas.instance.startRow);
		System.out.println("javax.wireless.messaging.TextMessage");

		if (unitTempO == null) {
			iterK = units.elements();
			System.out.println("javax.wireless.messaging.MessageConnection");

			while (iterK.hasMoreElements()) {
				unitTempO = (Unit) iterK.nextElement();

				if (unitTempO.type > 6 && (!anyTurn || anyTurn && unitTempO.state == 5)) {
					return unitTempO;
				}

				unitTempO = null;
				System.out.println("javax.wireless.messaging.TextMessage");
			}

			return null;
		}
		System.out.println("javax.wireless.messaging.MessageConnection");
		iterK = units.elements();

		while (iterK.hasMoreElements()) {
			Unit next = (Unit) iterK.nextElement();
			if (found) {
				if (next.type > 6 && next.state == 5) {
					return next;
				}
			} else if (next == unitTempO)
				found = true;
			System.out.println("javax.wireless.messaging.TextMessage");
		}

		iterK = units.elements();

		while (iterK.hasMoreElements()) {
			unitTempO = (Unit) iterK.nextElement();

			if (unitTempO.type > 6 && unitTempO.state == 5) {
				return unitTempO;
			}

			unitTempO = null;
		}
		return null;
	}

	/**
	 * Returns the first cell on the tile or null; the local enumerator hides the cellIterator
	 * field, so updateCellBonuses can call this mid-loop.
	 */
	public final TileMark cellAt(int col, int row) {
		java.util.Enumeration cellIterator = cells.elements();

		while (cellIterator.hasMoreElements()) {
			TileMark cell = (TileMark) cellIterator.nextElement();
			if (cell.x == col && cell.y == row)
				return cell;
		}
		return null;
	}

	/**
	 * Player 0 owns kinds 0, 3 and 7; any other player value counts kinds 1, 4 and 8.
	 */
	public final int countCells(byte player) {
		int count = 0;
		java.util.Enumeration cellIterator = cells.elements();
		while (cellIterator.hasMoreElements()) {
			TileMark cell = (TileMark) cellIterator.nextElement();
			if (player == 0) {
				if (cell.kind == 0 || cell.kind == 3 || cell.kind == 7)
					count++;
			} else if (cell.kind == 1 || cell.kind == 4 || cell.kind == 8)
				count++;
		}
		return count;
	}

	/**
	 * Starts the move once the step reaches the path end, but only while the selected unit is
	 * still on (fromCol, fromRow) and not in state 4. If another unit holds the end tile, the path
	 * is cut back to its start entry.
	 */
	public final void onPathStep(int col, int row, int fromCol, int fromRow) {
		if (selectedUnit != null && selectedUnit.state != 4
				&& selectedUnit.x == fromCol && selectedUnit.y == fromRow) {
			if (path[pathLength - 1][0] == col
					&& path[pathLength - 1][1] == row) {
				Unit blocker;
				if ((blocker = unitAt(col, row)) != null && blocker != selectedUnit) {
					pathLength = 1;
					return;
				}

				markers = null;
				// Only the first pathLength entries are copied, since path is sized to the number
				// of reachable tiles.
				int[][] path = new int[pathLength][3];
				System.arraycopy(this.path, 0, path, 0, path.length);
				selectedUnit.startMoving(path);
				pathLength = 0;
			}
		}
	}

	// Terrain class of a tile, used as row index into Unit.terrainCost.
	public final int terrainClass(int col, int row) {
		// Off-map tiles are class 0. The checks run in order and base-layer tiles come first, so
		// base tile 0 under overlay 4 gives 3, not 2. Tiles matching nothing are class 10.
		if (col < 0 || row < 0 || col > cols - 1 || row > rows - 1)
			return 0;

		if (layers[0][row][col] == 0 || layers[0][row][col] == 1
				|| layers[0][row][col] == 2 || layers[0][row][col] == 3
				|| layers[0][row][col] == 11 || layers[0][row][col] == 12
				|| layers[0][row][col] == 13 || layers[0][row][col] == 14
				|| layers[0][row][col] == 22 || layers[0][row][col] == 23
				|| layers[0][row][col] == 24)
			return 3; 

		if (layers[0][row][col] == 34)
			return 1; 

		if (layers[0][row][col] == 33)
			return 7; 

		if (layers[0][row][col] == 35 || layers[0][row][col] == 36)
			return 4; 

		if (layers[1][row][col] == 4 || layers[1][row][col] == 2
				|| layers[1][row][col] == 3)
			return 2; 

		if (layers[1][row][col] == 6 || layers[1][row][col] == 7
				|| layers[1][row][col] == 8)
			return 8; 

		if (layers[0][row][col] == 37 || layers[0][row][col] == 38
				|| layers[1][row][col] == 0 || layers[1][row][col] == 1)
			return 9; 

		if (layers[0][row][col] == 28)
			return 1; 

		if (layers[0][row][col] == 29)
			return 0; 

		if (layers[0][row][col] == 18)
			return 0; 

		return 10;
	}

	/**
	 * Fills the move budget, asks the unit for its reachable tiles (Unit.moveTargets) and copies
	 * them into markers; path gets one slot per reachable tile and starts with the unit's own
	 * tile. With null, the selection, pending start and markers are cleared.
	 */
	public final void setSelected(Unit unit) {
		selectedUnit = unit;

		if (selectedUnit != null) {
			remainingMoves = unit.movePoints;

			int count = 0;

			selectedUnit.computeMoveRange();
			markers = new int[Unit.moveTargets.size()][2];

			java.util.Enumeration iter = Unit.moveTargets.elements();
			while (iter.hasMoreElements()) {
				int[] node = (int[]) iter.nextElement();
				markers[count][0] = node[0];
				markers[count++][1] = node[1];
			}

			pathLength = 0;
			path = new int[count][3];

			path[pathLength][0] = unit.x;
			path[pathLength][1] = unit.y;
			pathLength++;
		} else {
			GameCanvas.instance.startCol = -1;
			Unit.moveTargets.removeAllElements();
			markers = null;

			pathLength = 0;
		}

	}

	/**
	 * Only player units (type 7 or above) extend a path. A hostile unit or a tile outside markers
	 * lowers the budget by that tile's cost and leaves the path unchanged.
	 */
	public final void extendPath(int col, int row) {
		if (selectedUnit == null || selectedUnit.state == 4)
			return;

		if (selectedUnit.type >= 7) {
			Unit hostile;
			if ((hostile = unitAt(col, row)) != null && hostile.type < 7) {
				remainingMoves -= selectedUnit.getTerrainCost(col, row);
				return;
			}

			boolean inRange = false;

			for (int i = 0; i < markers.length; i++) {
				if (markers[i][0] == col && markers[i][1] == row) {
					inRange = true;
					break;
				}
			}

			if (!inRange) {
				remainingMoves -= selectedUnit.getTerrainCost(col, row);
				return;
			}

			// Revisiting a tile on the path cuts the path back to it; if it was not the end,
			// dividing by 10 strips the piece directionOf appended, turning 39 back into 3.
			for (int i = 0; i < pathLength; i++) {
				if (path[i][0] == col && path[i][1] == row) {
					if (i + 1 < pathLength)
						path[i][2] /= 10;

					pathLength = i;
					pathLength++;
					return;
				}
			}

			// Within budget the tile is appended with its direction from the previous entry.
			if (remainingMoves >= selectedUnit.getTerrainCost(col, row)) {
				remainingMoves -= selectedUnit.getTerrainCost(col, row);

				path[pathLength][0] = col;
				path[pathLength][1] = row;
				path[pathLength][2] = directionOf(col, row);

				pathLength++;
			} else {
				// Over budget, the path is rebuilt as the cheapest route from the unit, and the
				// budget is recharged for every node, the start tile included.
				remainingMoves = selectedUnit.movePoints;

				Vector nodes = findPath(selectedUnit.x, selectedUnit.y, col,
						row, selectedUnit.type);

				pathLength = 0;

				for (int i = 0; i < nodes.size(); i++) {
					Node node = (Node) nodes.elementAt(i);

					remainingMoves -= selectedUnit.getTerrainCost(node.x,
							node.y);

					path[pathLength][0] = node.x;
					path[pathLength][1] = node.y;

					if (pathLength != 0)
						path[pathLength][2] = directionOf(node.x, node.y);

					pathLength++;
				}
			}
		}
	}

	// 0 = up, 1 = down, 2 = left, 3 = right, relative to the previous path cell;
	// the previous cell additionally gets a turn/straight piece code appended.
	private int directionOf(int col, int row) {
		int direction;
		if (path[pathLength - 1][0] > col)
			direction = 2;
		else if (path[pathLength - 1][0] < col)
			direction = 3;
		else if (path[pathLength - 1][1] > row)
			direction = 0;
		else
			direction = 1;

		// The start entry has no direction, so a piece is added only from the second entry on.
		// Same heading gives 4 (horizontal) or 5 (vertical), turns give 6 to 9, and a reversal
		// leaves 0 and appends nothing. Example: previous heading 3 (right), new 0 (up) gives 9,
		// so that entry becomes 39.
		if (pathLength > 1) {
			int type = 0;
			if (path[pathLength - 1][2] == direction)
				type = direction < 2 ? 5 : 4;

			if (path[pathLength - 1][2] == 0)
			{
				if (direction == 2)
					type = 7;
				else if (direction == 3)
					type = 6;
			} else if (path[pathLength - 1][2] == 1)
			{
				if (direction == 2)
					type = 9;
				else if (direction == 3)
					type = 8;
			} else if (path[pathLength - 1][2] == 2)
			{
				if (direction == 0)
					type = 8;
				else if (direction == 1)
					type = 6;
			} else if (path[pathLength - 1][2] == 3)
			{
				if (direction == 0)
					type = 9;
				else if (direction == 1)
					type = 7;
			}

			if (type != 0)
				path[pathLength - 1][2] = path[pathLength - 1][2] * 10 + type;
		}

		return direction;
	}

	/**
	 * true starts the player's turn; false starts the computer's.
	 */
	public final void setTurnMode(boolean humanTurn) {
		if (humanTurn) {

			Unit unitB;
			System.out.println("javax.wireless.messaging.MessageConnection");
			// The cursor goes to the found unit and the view snaps without scrolling so the unit
			// sits 4 tiles from the left and 5 from the top, clamped to the map; a unit in column
			// 2 gives tileX -2, clamped to 0.
			if ((unitB = findNextUnit(false)) != null) {

				GameCanvas.instance.cursorCol = unitB.x;
				GameCanvas.instance.cursorRow = unitB.y;

				System.out.println("javax.wireless.messaging.TextMessage");

				tileX = unitB.x - 4;
				tileY = unitB.y - 5;

				tileX = tileX < 0 ? 0 : tileX;
				tileX = Math.min((cols * tileWidth - GameCanvas.viewWidth)
						/ tileWidth, tileX);

				tileY = tileY < 0 ? 0 : tileY;
				tileY = Math.min((rows * tileHeight - GameCanvas.viewHeight)
						/ tileHeight, tileY);

				viewX = tileX * tileWidth;
				viewY = tileY * tileHeight;

				GameCanvas.instance.running = true;
				System.out.println("javax.wireless.messaging.MessageConnection");

				waiting = false;

				java.util.Enumeration iter = units.elements();
				while (iter.hasMoreElements()) {
					actingUnit = (Unit) iter.nextElement();

					// Each player unit not in state 7 is set to 5, ready to act this turn.
					if (actingUnit.type > 6 && actingUnit.state != 7)
						actingUnit.state = 5;
				}

				System.out.println("javax.wireless.messaging.TextMessage");
				needsUpdate = true;
				// Player units on owned cells heal before play, then state 109 starts with 20
				// ticks of input delay.
				updateCellBonuses(true);

				GameCanvas.inputDelay = 20;
				GameCanvas.state = 109;
			} else {

				GameCanvas.instance.running = true;
				waiting = false;

				java.util.Enumeration iter = units.elements();
				while (iter.hasMoreElements()) {
					actingUnit = (Unit) iter.nextElement();
					if (actingUnit.type > 6 && actingUnit.state != 7)
						actingUnit.state = 5;
				}

				needsUpdate = true;
				updateCellBonuses(true);

				// With no player unit left to select, game state 107 is entered instead.
				GameCanvas.instance.animX = 0;
				GameCanvas.instance.delay = 0;
				GameCanvas.state = 107;

			}
		} else {

			// Clearing running here means a repeated call does not end the turn twice. Computer
			// units not in state 7 get state 5, phase 0 with needsUpdate false makes render start
			// aiStep, and side 1 gets income and healing.
			if (GameCanvas.instance.running) {
				GameCanvas.instance.running = false;

				java.util.Enumeration iter = units.elements();
				while (iter.hasMoreElements()) {
					actingUnit = (Unit) iter.nextElement();

					if (actingUnit.type < 7 && actingUnit.state != 7)
						actingUnit.state = 5;
				}

				phase = 0; 
				needsUpdate = false; 

				GameCanvas.instance.addIncome((byte) 1);
				updateCellBonuses(false);
				GameCanvas.funds[2] = -1; 
			}
		}
	}

	/**
	 * Heals units on their own side's cells by 20 HP, capped at 99: hp 70 becomes 90, hp 79 or
	 * more becomes 99. Player units count kinds 0, 3 and 7, computer units kinds 1, 4 and 8.
	 */
	private void updateCellBonuses(boolean forPlayer) {
		cellIterator = units.elements();
		while (cellIterator.hasMoreElements()) {
			aiUnit = (Unit) cellIterator.nextElement();
			aiCell = cellAt(aiUnit.x, aiUnit.y);

			if (aiCell == null)
				continue;

			if (forPlayer) {
				if (aiUnit.type > 6 && (aiCell.kind == 0 || aiCell.kind == 3 || aiCell.kind == 7))
					aiUnit.hp = aiUnit.hp < 79 ? aiUnit.hp + 20 : 99;
			} else if (aiUnit.type < 7 && (aiCell.kind == 1 || aiCell.kind == 4 || aiCell.kind == 8))
				aiUnit.hp = aiUnit.hp < 79 ? aiUnit.hp + 20 : 99;
		}

	}

	/**
	 * One computer step per frame, driven by phase, as each branch returns.
	 */
	private void aiStep() {
		int[] aiResult;

		if (phase < 5) {
			// If a unit stands on the guard post it moves to the list front and phase jumps to 6,
			// so index 0 is skipped and that unit stays put.
			if (guardX == -1 || guardY == -1) {
				guarded = false;
				phase = 5;
			} else {
				guard = unitAt(guardX, guardY);
				if (guard != null) {
					units.removeElement(guard);
					units.insertElementAt(guard, 0);
					guarded = true;
					phase = 6;
				} else {
					guarded = false;
					phase = 5;
				}
			}
			return;
		}

		if (phase < 5 + units.size()) {
			// Reads the unit handled last, before reassigning, so the next unit waits until that
			// one leaves state 4 and any scroll has ended.
			if (actingUnit.state == 4 || waiting)
				return;

			actingUnit = (Unit) units.elementAt(phase - 5);

			// Player units and units in state 3, such as ones bought by spawnUnit, are skipped.
			if (actingUnit.type > 6 || actingUnit.state == 3) {
				phase++;
				return;
			}

			// An off-screen unit first scrolls the view; phase is kept, so the unit is retried
			// after the scroll.
			if (!scrollToUnit(actingUnit, true)) {
				waiting = true;
				return;
			}

			actingUnit.computeMoveRange();

			// The first unit that can reach an unheld guard post takes it.
			if (!guarded && actingUnit.canReachGuardPost()) {
				applyPath(actingUnit, guardX, guardY, true);
				guarded = true;
				phase++;
				return;
			}

			// Units whose trait [3] is 1 first go to the first unoccupied spot from
			// buildActionList(cells, true).
			if (Unit.unitTraits[actingUnit.type % 7][3] == 1)
			{
				candidates = actingUnit.buildActionList(cells, true);

				if (candidates != null)
				{
					iterM = candidates.elements();
					while (iterM.hasMoreElements()) {
						int[] spot = (int[]) iterM.nextElement();
						if (unitAt(spot[0], spot[1]) == null) {
							applyPath(actingUnit, spot[0], spot[1], true);
							phase++;
							return;
						}
					}
				}
			}

			// findBestMove returns [col, row, score]. A positive score sends the unit there, as
			// does -1000 for types other than 1, while type 1 with -1000 starts a one-tile path
			// and stays. -5000 heads for the nearest player unit, ending the game with outcome 3
			// if none remain; other scores of 0 or below use a free spot from
			// buildActionList(cells, false), else Unit.findBestFreeTile.
			aiResult = actingUnit.findBestMove(units);

			if (aiResult[2] <= 0 && aiResult[2] != -1000) {


				if (aiResult[2] == -5000)
				{
					Unit nearest;
					if ((nearest = nearestEnemy(actingUnit)) == null) {
						System.out.println("javax.wireless.messaging.TextMessage");
						notifyGame(3);
						return;
					}
					applyPath(actingUnit, nearest.x, nearest.y, true);
				} else {
					boolean allBlocked = true;
					candidates = actingUnit.buildActionList(cells, false);

					if (candidates != null)
					{
						iterM = candidates.elements();
						while (iterM.hasMoreElements()) {
							int[] spot = (int[]) iterM.nextElement();
							if (unitAt(spot[0], spot[1]) == null) {
								allBlocked = false;
								applyPath(actingUnit, spot[0], spot[1], true);
								break;
							}
						}
					}

					if (allBlocked)
					{
						int[] spot = Unit.findBestFreeTile();
						applyPath(actingUnit, spot[0], spot[1], true);
					} 
				}
			} else if (actingUnit.type == 1 && aiResult[2] == -1000)
				actingUnit.startMoving(new int[][] {{actingUnit.x, actingUnit.y}});
			else
				applyPath(actingUnit, aiResult[0], aiResult[1], true);

			phase++;
			return;
		}

		// Each free kind-8 cell tries to buy one unit: while fewer than two units of types 5 and 6
		// exist it buys type 5 + count (5, then 6), after that the next type from
		// GameCanvas.sequences[level], with aiIndex wrapping so a length of 3 goes from 2 to 0.
		// The count is redone for each cell.
		iterL = cells.elements();
		cellTemp = null;
		while (iterL.hasMoreElements()) {
			cellTemp = (TileMark) iterL.nextElement();
			if (cellTemp.kind == 8 && unitAt(cellTemp.x, cellTemp.y) == null) {
				unitCount = 0;
				iterJ = units.elements();
				while (iterJ.hasMoreElements()) {
					unitTemp = (Unit) iterJ.nextElement();
					if (unitTemp.type != 5 && unitTemp.type != 6)
						continue;
					unitCount++;
				}

				if (unitCount < 2) {
					if (spawnUnit(cellTemp, 5 + unitCount, 1))
						unitCount++;
				} else if (spawnUnit(cellTemp,
						GameCanvas.sequences[level][aiIndex], 1))
					aiIndex = (aiIndex + 1)
							% GameCanvas.sequences[level].length;
			}
		}

		// All computer units are done: the turn counter rises, side 0 gets income and the player's
		// turn starts.
		GameCanvas.turnCount++;
		GameCanvas.instance.addIncome((byte) 0);
		setTurnMode(true);
	}

	/**
	 * With skipAnim set and the unit inside the drawn window, returns true at once. Otherwise it
	 * points the cursor at the unit, sets a target origin 4 tiles left and 5 up, clamped to the
	 * map, plus scroll directions for render, and returns false. Example: 20 columns of 24 px and
	 * a 240-px view cap targetX at 10.
	 */
	public final boolean scrollToUnit(Unit mob, boolean skipAnim) {
		if (skipAnim) {
			if (mob.x >= tileX
					&& mob.x < tileX + GameCanvas.viewWidth
							/ tileWidth + 2
					&& mob.y >= tileY
					&& mob.y < tileY + GameCanvas.viewHeight
							/ tileHeight + 2) {
				return true;
			}
		}
		GameCanvas.instance.cursorCol = mob.x;
		GameCanvas.instance.cursorRow = mob.y;

		targetX = mob.x - 4;
		targetY = mob.y - 5;

		targetX = targetX < 0 ? 0 : targetX;
		targetX = Math.min((cols * tileWidth - GameCanvas.viewWidth)
				/ tileWidth, targetX);

		targetY = targetY < 0 ? 0 : targetY;
		targetY = Math.min((rows * tileHeight - GameCanvas.viewHeight)
				/ tileHeight, targetY);

		scrollDirX = 0;
		scrollDirY = 0;

		if (tileX > targetX)
			scrollDirX = -1;
		else if (tileX < targetX)
			scrollDirX = 1;

		if (tileY > targetY)
			scrollDirY = -1;
		else if (tileY < targetY)
			scrollDirY = 1;

		return false;
	}

	/**
	 * Buys only when funds strictly exceed the cost in unitTraits[type % 7][0]: funds 100 and cost
	 * 100 buy nothing. Side 1 also has the cost taken from funds[2]. The unit starts in state 3,
	 * so aiStep skips it.
	 */
	public final boolean spawnUnit(TileMark cell, int type, int player) {

		Unit newUnit;
		if (GameCanvas.getFunds((byte) player) > Unit.unitTraits[type % 7][0]) {
			GameCanvas.funds[player] -= Unit.unitTraits[type % 7][0];
			if (player == 1) {
				GameCanvas.funds[2] -= Unit.unitTraits[type % 7][0]; 
			}

			(newUnit = new Unit(type, 5, 0, cell.x,
					cell.y)).state = 3;

			units.addElement(newUnit);
			return true;
		}
		return false;
	}

	/**
	 * A unit with trait [3] of 1 on a cell turns kinds 2 or 3 into 4 and 6 or 7 into 8, updating
	 * the overlay; kind 0 ends the game with outcome 1. Without a conversion it looks for a target
	 * in range, and type 1 that moved (path longer than one entry) does not attack. The attack
	 * resolves at once or, with the battle scene on, goes to GameCanvas in state 116; the unit
	 * then ends in state 5.
	 */
	public final void moveUnit(Unit mob) {
		TileMark cell;
		boolean convertedCell = false;

		if ((cell = cellAt(mob.x, mob.y)) != null
				&& Unit.unitTraits[mob.type % 7][3] == 1) {
			if (cell.kind == 2 || cell.kind == 3) {
				convertedCell = true;
				cell.kind = 4;
				layers[1][cell.y][cell.x] = 4;
			} else if (cell.kind == 6 || cell.kind == 7) {
				convertedCell = true;
				cell.kind = 8;
				layers[1][cell.y][cell.x] = 8;
			} else if (cell.kind == 0) {
				System.out.println("javax.wireless.messaging.MessageConnection");
				notifyGame(1);
				return;
			}
		}

		if (!convertedCell) {
			Unit targetB;
			mob.computeMoveRange();
			int[] aiResult = mob.findBestTarget();

			if (aiResult[2] > 0) {
				if (mob.type == 1 && mob.path.length > 1) {
					mob.state = 5;
					return;
				}

				if ((targetB = unitAt(aiResult[0], aiResult[1])) != null) {
					if (!GameCanvas.battleSceneOn) {
						targetB.animationStep = 0;
						targetB.state = 6;
						mob.attack(targetB);
					} else {
						GameCanvas.state = 116;
						GameCanvas.instance.defender = targetB;
						GameCanvas.instance.attacker = mob;
						GameCanvas.instance.selecting = false;
						GameCanvas.instance.battleStep = 0;
					}
				}
			}
		}

		mob.state = 5;
	}

	/**
	 * Moves a unit along findPath's route toward (col, row), cut to its move points and to free
	 * tiles; no route means no move.
	 */
	private void applyPath(Unit unit, int col, int row, boolean allowLast) {
		Vector nodes = findPath(unit.x, unit.y, col, row, unit.type);

		if (nodes == null)
			return;

		if (!allowLast)
			nodes.removeElementAt(nodes.size() - 1);

		Unit blocker;
		// Occupied tiles at the route's end are dropped, so a route to a unit ends on the free
		// tile before it.
		while (nodes.size() > 0)
		{
			blocker = unitAt(((Node) nodes.elementAt(nodes.size() - 1)).x,
					((Node) nodes.elementAt(nodes.size() - 1)).y);

			if (blocker == null)
				break;

			nodes.removeElementAt(nodes.size() - 1);
		}

		int moveBudget = unit.movePoints;
		int limit = nodes.size();

		// Charges each step after the start; the first step that takes the budget below zero ends
		// the path before it. Example: 3 points and step costs 1, 1, 2 leave 2, 1, -1, so limit 3
		// keeps nodes 0 to 2.
		for (int i = 1; i < nodes.size(); i++) {
			Node node = (Node) nodes.elementAt(i);
			if ((moveBudget -= Unit.terrainCost[terrainClass(node.x, node.y)][Unit.unitTraits[unit.type][2]]) < 0) {
				limit = i;
				break;
			}
		}

		// The last kept tile must be free, so limit moves back past occupied tiles.
		while (limit > 0) {
			blocker = unitAt(
					((Node) nodes.elementAt(limit - 1)).x,
					((Node) nodes.elementAt(limit - 1)).y);

			if (blocker == null)
				break;

			limit--;
		}

		// Only col and row are filled; the third column stays 0.
		int[][] path = new int[limit][3];

		int pos = 0;
		java.util.Enumeration it = nodes.elements();
		while (pos < limit && it.hasMoreElements()) {
			Node node = (Node) it.nextElement();
			path[pos][0] = node.x;
			path[pos][1] = node.y;

			pos++;
		}

		unit.startMoving(path);
	}

	private static boolean containsNode(Vector list, Node node) {
		for (int i = 0; i < list.size(); i++) {
			Node item = (Node) list.elementAt(i);
			if (item.isSamePosition(node))
				return true;
		}

		return false;
	}

	/**
	 * Follows parent links back to the start, inserting at the front so the list runs from start
	 * to node, then clears the search lists.
	 */
	private Vector buildPath(Node node) {
		Vector path = new Vector();
		path.addElement(node);

		while (node.parent != null) {
			node = node.parent;
			path.insertElementAt(node, 0);
		}

		openList.removeAllElements();
		closedList.removeAllElements();

		return path;
	}

	/**
	 * Average terrain cost over the rectangle between the two tiles, divided by their Manhattan
	 * distance: (0,0) to (2,1) with cost 1 everywhere sums 6 cells over distance 3, giving 2. For
	 * one tile it is that tile's cost.
	 */
	private static int heuristic(int fromCol, int fromRow, int toCol, int toRow,
			int type) {
		int total = 0;
		int minCol = Math.min(fromCol, toCol);
		int minRow = Math.min(fromRow, toRow);
		int maxCol = Math.max(fromCol, toCol);
		int maxRow = Math.max(fromRow, toRow);

		for (int col = minCol; col <= maxCol; col++)
			for (int row = minRow; row <= maxRow; row++)
				total += Unit.getTerrainCostFor(col, row, type);

		if (Math.abs(maxRow - minRow) + Math.abs(maxCol - minCol) != 0)
			total /= Math.abs(maxRow - minRow) + Math.abs(maxCol - minCol);

		return total;
	}

	/**
	 * lowestCost expands the open node with the smallest cost. Leaving a tile costs that tile's
	 * terrain cost, so the start tile is charged and the target's is not. A route is done when the
	 * target leaves the open list; null when the open list empties.
	 */
	private Vector findPath(int fromCol, int fromRow, int toCol, int toRow,
			int unitType) {
		openList.removeAllElements();
		closedList.removeAllElements();

		Node current;
		Node neighbor;
		Node start = new Node();
		Node target = new Node(toCol, toRow);

		start.x = fromCol;
		start.y = fromRow;
		start.cost = 0;
		start.depth = heuristic(fromCol, fromRow, toCol, toRow, unitType);

		openList.addElement(start);

		while (openList.size() > 0) {
			current = lowestCost(openList);
			openList.removeElement(current);

			if (current.isSamePosition(target)) {
				return buildPath(current);
			}

			closedList.addElement(current);

			Vector connectedNodes = neighbors(current, unitType, toCol, toRow);
			boolean skipPassable = false;
			boolean skipBlocked = false;

			for (int i = 0; i < connectedNodes.size(); i++) {
				neighbor = (Node) connectedNodes.elementAt(i);

				boolean isInOpenList = containsNode(openList, neighbor);
				boolean isInClosedList = containsNode(closedList, neighbor);

				if (isInClosedList) {
					continue;
				}

				// A neighbour already queued is swapped for the queued node, so a cheaper cost
				// updates that node in place.
				for (int k = 0; k < openList.size(); k++)
					if (((Node) openList.elementAt(k)).isSamePosition(neighbor))
						neighbor = (Node) openList.elementAt(k);

				if (!isInOpenList) {
					neighbor.cost = current.cost
							+ Unit.getTerrainCostFor(current.x, current.y, unitType);
					neighbor.depth = heuristic(neighbor.x, neighbor.y, toCol,
							toRow, unitType);
					neighbor.parent = current;
					openList.addElement(neighbor);
				} else if (current.cost
						+ Unit.getTerrainCostFor(current.x, current.y, unitType) < neighbor.cost) {
					neighbor.cost = current.cost
							+ Unit.getTerrainCostFor(current.x, current.y, unitType);
					neighbor.parent = current;
					neighbor.depth = heuristic(neighbor.x, neighbor.y, toCol,
							toRow, unitType);
				}
			}
		}

		return null;
	}

	/**
	 * Four-way neighbours inside the map that isPassable accepts for the type, plus the target
	 * even when rejected, so a route can end on a blocked goal. Order is up, down, left, right.
	 * The shared neighborList is cleared and returned, so a result is valid only until the next
	 * call.
	 */
	private Vector neighbors(Node node, int unitType, int targetCol,
			int targetRow) {
		neighborList.removeAllElements();

		if (node.y - 1 >= 0
				&& (Unit.isPassable(node.x, node.y - 1, unitType) || (node.x == targetCol && node.y - 1 == targetRow)))

			neighborList.addElement(new Node(node.x, node.y - 1));

		if (node.y + 1 < rows
				&& (Unit.isPassable(node.x, node.y + 1, unitType) || (node.x == targetCol && node.y + 1 == targetRow)))

			neighborList.addElement(new Node(node.x, node.y + 1));

		if (node.x - 1 >= 0
				&& (Unit.isPassable(node.x - 1, node.y, unitType) || (node.x - 1 == targetCol && node.y == targetRow)))

			neighborList.addElement(new Node(node.x - 1, node.y));

		if (node.x + 1 < cols
				&& (Unit.isPassable(node.x + 1, node.y, unitType) || (node.x + 1 == targetCol && node.y == targetRow)))

			neighborList.addElement(new Node(node.x + 1, node.y));

		return neighborList;
	}

	/**
	 * Returns the first node with the smallest cost, so ties go to the earliest queued.
	 */
	private static Node lowestCost(Vector list) {
		int lowestIndex = -1;
		int min = 90000;
		for (int i = 0; i < list.size(); i++) {
			Node node = (Node) list.elementAt(i);
			if (node.cost < min) {
				lowestIndex = i;
				min = node.cost;
			}
		}

		return (Node) list.elementAt(lowestIndex);
	}

	/**
	 * Nearest player unit by Manhattan distance, the first found on ties; null when there is none.
	 */
	private Unit nearestEnemy(Unit from) {
		Unit nearest = null;

		java.util.Enumeration it = units.elements();
		while (it.hasMoreElements()) {
			Unit enemy = (Unit) it.nextElement();
			if (enemy.type > 6) {
				if (nearest == null)
					nearest = enemy;
				else if (Math.abs(from.x - enemy.x) + Math.abs(from.y - enemy.y) < Math
						.abs(nearest.x - from.x)
						+ Math.abs(nearest.y - from.y)) {
					nearest = enemy;
				}
			}
		}

		return nearest;
	}

	/**
	 * team is a unit type: above 6 maps to 3, otherwise 4. When that side has exactly one unit,
	 * every unit is removed and that value goes to notifyGame as the outcome.
	 */
	public final void clearGroup(int team) {
		byte count = 0;
		team = team > 6 ? 3 : 4;
		java.util.Enumeration iter = units.elements();
		while (iter.hasMoreElements()) {
			Unit occupant = (Unit) iter.nextElement();
			if (team == 3 && occupant.type > 6)
				count++;
			else if (team == 4 && occupant.type < 7)
				count++;
		}

		if (count == 1) {
			units.removeAllElements();

			notifyGame(team);
		}
	}


	/**
	 * Outcome codes seen here are 1 to 4; GameCanvas starts the matching transition.
	 */
	public static void notifyGame(int outcome) {
		GameCanvas.instance.startTransition(outcome);
	}
}
