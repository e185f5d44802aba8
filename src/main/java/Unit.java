/*
 * Models one unit: its tile or pixel position, hit points, animation state and the path it walks.
 * draw() advances that state once per frame (path stepping, flashing, dying or a base figure), and
 * calls gameState.moveUnit or removes the unit when an animation ends. computeMoveRange fills the
 * shared static moveTargets with reachable tiles, which buildActionList, findBestMove,
 * canReachGuardPost and findBestFreeTile then read. evaluateAttack, attack and simulateDamage
 * share one damage formula: baseDamage times hp times (10 minus the defender tile's terrainCost
 * column-0 value), divided by 1000.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Unit {
    
    /**
     * Three images per type, picked by type*3 + state-3, so 42 slots cover types 0 to 13.
     */
    public static Image[] sprites = new Image[42];
    public int type,state; // states above 2 are drawn on the tile grid: 4 follows a path, 6 flashes, 7 dies
    /**
     * Tile column and row while state is above 2; otherwise a pixel anchor 20 right of and 40
     * below the figure's top-left corner.
     */
    public int x,y;
    public byte offsetX, offsetY; // pixel offset while moving between tiles
    public int frame, frameCount; 
    /**
     * Counts draw calls while attacking in state 2: 9 starts an overlay, 13 hides the figure, 21
     * frees the entity slot.
     */
    public int chargeTicks;
    public short movePoints;
    public int hp;
    public int path[][];
    public int pathIndex;
    /**
     * Copied once at class initialisation, so GameCanvas.instance must be set before Unit is first
     * used.
     */
    public static TileMap gameState= GameCanvas.instance.world;
    /**
     * Indexed [defender type % 7][attacker type % 7] in every damage formula below.
     */
    public static int[][] baseDamage;
    /**
     * Top-left pixel corners of the base figures, one row per unit index, for states 0 to 2.
     */
    public static short basePositions[][] = {{10, 162}, {26, 136}, {61, 151}, {126, 58}, {110, 32}, {75, 47}};
    /**
     * Row per type % 7: column 0 weights hp in attack scores, column 1 gives move points, column 2
     * picks the terrainCost column.
     */
    public static short unitTraits[][];
    /**
     * Row per terrain class; isPassable treats 1000 as impassable, and column 0 also scales damage
     * taken on that tile by (10 - value)/10.
     */
    public static int[][] terrainCost;
    /**
     * Shared by all units and replaced on every construction; entries are int[3] of x, y and a
     * third value later methods overwrite.
     */
    public static Vector moveTargets, highlights;
    /**
     * Scratch reference reused by several methods; it often points into moveTargets, so writing
     * through it changes that list.
     */
    public int[] currentTile;
    public boolean moving=false;
    public byte animationStep;
    public static Unit targetUnit;
    /**
     * Scratch results of evaluateAttack; draw also reuses counterDamage as a sprite index and
     * damage as a pixel offset.
     */
    public int damage, dealt, counterDamage;
    public byte unitIndex;
    public boolean attacking;
    public Unit(int type, int state, int index, int x, int y)
    {
        this.type = type;
        this.state=state;
        // Grid units keep the given x, y; base figures take their slot, e.g. index 0 gives (30,
        // 202).
        if (this.state>2)
        {
        this.x=x;
        this.y=y;
        }
        else
        {
        this.x = 20+basePositions[index][0];
        this.y = 40+basePositions[index][1];
        }
        unitIndex = (byte)index;
        // type % 7 maps types 0-6 and 7-13 onto the same trait row.
        movePoints = unitTraits[this.type % 7][1];
        hp=99;
       // Replacing these static vectors detaches any list earlier returned by getAttackableTiles.
       moveTargets = new Vector();    
       highlights = new Vector();        
    }
    public void draw(Graphics g, int time, Image[] resources)
    {
        if (state>2)
        {
            if (state == 4)
            {
                // Each call moves 4 pixels toward the next path entry; after 6 calls the offset
                // reaches 24, the unit snaps onto that tile and pathIndex advances.
                if (pathIndex < path.length)
                {
                    if (path[pathIndex][0] > x) offsetX+=4;
                    else if (path[pathIndex][0] < x) offsetX-=4;
                    if (path[pathIndex][1] > y) offsetY+=4;                    
                    else if (path[pathIndex][1] < y) offsetY-=4;
                   
                    if (offsetX == -24 || offsetX == 24 || offsetY == -24 || offsetY == 24) 
                    {
                        offsetX=0;
                        offsetY=0;
                        x = path[pathIndex][0];
                        y = path[pathIndex][1];
                        pathIndex++;
                    }
                }
              else 
              {
                  // Path finished: types above 6 settle in state 5 with moving set, others are
                  // passed to gameState.moveUnit.
                  if (type>6) 
                  {
                      state=5;
                      moving=true;
                  }
                  else gameState.moveUnit(this);                  
              }
            }
            else
            {
                offsetX=0;
                offsetY=0;
            }
            
            if (state<6)
            {
                // Sprite index, e.g. type 8 in state 4 gives 25; types below 7 in state 3 use
                // their state-5 image (type 2 gives 8, not 6).
                counterDamage = type*3+state-3;
                if (type<7 && state==3) counterDamage = type*3+5-3;
        frameCount = sprites[counterDamage].getWidth()/24;
        // frameCount is the strip width in 24-pixel cells; the frame advances every 5 ticks and
        // wraps.
        frame = time/5 % frameCount;
        // Clipping to the tile and shifting the strip left by frame*24 shows exactly one frame;
        // anchor 20 is TOP|LEFT.
        g.setClip(((x*24) + offsetX), ((y*24) + offsetY), 24, 24);
        g.drawImage(sprites[counterDamage], ((x*24) - (frame*24) + offsetX), ((y*24) + offsetY), 20);
        
        g.setClip(((x*24) + offsetX), ((y*24) + offsetY+17), 7, 7);
        // Shows 7-pixel cell (hp+9)/10: hp 99 picks cell 10, hp 35 cell 4, hp 1 cell 1.
        g.drawImage(resources[4], ((x*24) + offsetX - ((((hp+9)/10)*7))), ((y*24) + offsetY+17), 20);
            }
            else if (state == 6)
            {
                // The flash lasts five draw calls, then types above 6 return to state 3 and others
                // go to state 5.
                animationStep++;
                
                if (animationStep==5)
                {
                animationStep=0;
                if (type>6) state=3;
                else
				{
				 state=5;
				}
                }
               
                frameCount = sprites[type*3].getWidth()/24;
                frame = time/5 % frameCount;
                g.setClip(((x*24) + offsetX), ((y*24) + offsetY), 24, 24);
                g.drawImage(sprites[type*3], ((x*24) - (frame*24) + offsetX), ((y*24) + offsetY), 20);
                g.drawImage(resources[3], ((x*24) + offsetX - (time/5 % 2)*24), ((y*24) + offsetY), 20);
                
                g.setClip(((x*24) + offsetX), ((y*24) + offsetY+17), 7, 7);
                g.drawImage(resources[4], ((x*24) + offsetX - ((((hp+9)/10)*7))), ((y*24) + offsetY+17), 20);

            }
            else if (state == 7)
            {
                 // Three death frames are drawn; the fourth call removes the unit from
                 // gameState.units and draws nothing.
                 animationStep++;
                 if (animationStep==4)
                 {
                     animationStep=0;
                     gameState.units.removeElement(this);
                 }
                 else
                 {
                 frameCount = resources[2].getWidth()/24;
                 frame = time/5 % frameCount;
                 g.setClip(((x*24) + offsetX), ((y*24) + offsetY), 24, 24);
                 g.drawImage(resources[2], ((x*24) - (frame*24) + offsetX), ((y*24) + offsetY), 20);
                 
                 }
            }
        }
        else
        {
                 // Alternates every 3 ticks between cell 0 and cell state, so state 0 stays on
                 // cell 0 and state 2 toggles 0 and 2.
                 frame = time/3 % 2;
                 if (frame == 1)
                 {
                  frame = state;
                  
                 }
                  // In state 2, past 8 ticks cell 2 becomes 0, and from 13 the figure is not
                  // drawn.
                  if (state == 2 && chargeTicks > 8 && frame==2) frame = 0;
                 if (state !=2 || chargeTicks < 13)
                 {   
                   // The shift is 6 pixels for types 0-6 and 0 for types 7-13; type % 7 of 0 gets
                   // no strip.
                   if (type % 7 !=0) g.setClip(x-20+(1-(type/7))*6, y-40+30, 34, 10);                    
                   if (type % 7 !=0) g.drawImage(resources[2], x-20+(1-(type/7))*6, y-40+30, 20);
                   g.setClip(x-20, y-40, 40, 40);
                   // Types 0-6 use resources[0], types 7-13 resources[1], each a strip of 40-pixel
                   // cells.
                   g.drawImage(resources[type/7], x-20-frame*40, y-40, 20);
				   if (type % 7==3 || type % 7==4) 
				   {
					   // damage is reused as the clip offset: 49 for types 7 and up, 40 below, so
					   // the clip starts at x-29 or x-20.
					   if(((1-(type/7))==0)) damage=49;
					   else damage=40;
					   g.setClip(x+20-damage, y-16, 49, 16);
					   g.drawImage(resources[3], x+20-damage-frame*49, y-16, 20);
					}
                   }
                if (state!=1 && state==2) 
                {
                    if (chargeTicks >8 && chargeTicks< 21)
                    {
                     g.setClip(x-23, y-36, 46, 31);
                     g.drawImage(resources[4], x-23-frame*46, y-36, 20);
                    }
                    else if (chargeTicks==21) 
                    {
                     // At tick 21 the unit's slot in GameCanvas.entities is cleared.
                     GameCanvas.instance.entities[unitIndex] = null;
                    }
                 if (attacking) chargeTicks++;
                }
        }
    }

	 /**
	  * Collects reachable tiles carrying a matching TileMark, writing the mark kind into slot 2 of
	  * the moveTargets entry itself and ordering by kind; returns null when none match.
	  */
	 public Vector buildActionList(Vector chainMap, boolean units) {
        Vector actionList = new Vector();        
        Enumeration e = moveTargets.elements();
        while (e.hasMoreElements())
        {
            currentTile = ((int[])e.nextElement());
            Enumeration e2 = chainMap.elements();
            while(e2.hasMoreElements())
            {
                TileMark tile = ((TileMark)(e2.nextElement()));
                
                if (tile.x==currentTile[0] && tile.y==currentTile[1])
                {
					// Kinds 2 and 6 are appended whatever the units flag.
					if (tile.kind == 2 || tile.kind== 6) {
					 currentTile[2] = tile.kind;
                     actionList.addElement(currentTile);
					}
					 // Example with units set, visiting kind 3 at A, 7 at B, 0 at C: [A], then [B,
					 // A], then [C, B, A]; a 7 goes behind a leading 0.
					 if (units) {
						if (tile.kind == 0) {
							currentTile[2] = tile.kind;
							actionList.insertElementAt(currentTile, 0);  
						} else if (tile.kind == 7) {
							currentTile[2] = tile.kind;
							if (actionList.size() > 0 && ((int[]) 
							actionList.elementAt(0))[2] == 0) actionList.insertElementAt(currentTile, 1);
							else actionList.insertElementAt(currentTile, 0);
						} else if (tile.kind == 3) {
							currentTile[2] = tile.kind;
							actionList.addElement(currentTile);
						} 
                     }
		            else {
                      // Same scheme for kinds 1, 8 and 4; an 8 goes behind a leading 4.
                      if (tile.kind == 1){
                       currentTile[2] = tile.kind;
                       actionList.insertElementAt(currentTile, 0);
					}else
					if (tile.kind == 8){
                     currentTile[2] = tile.kind;
					 if (actionList.size() > 0 && ((int[])actionList.elementAt(0))[2] 
						== 4) actionList.insertElementAt(currentTile, 1);
					 else actionList.insertElementAt(currentTile, 0);
					}else
					if (tile.kind == 4) {
                     currentTile[2] = tile.kind;
                     actionList.addElement(currentTile);
                    }
						
					}
				}
					}   

        }
        //send null if no relevant targets found
        if (actionList.size()==0) actionList = null;
        return actionList;
    }
    
    /**
     * Lists units in range of this unit's current tile; enemies true picks types below 7, false
     * types above 6; null when empty.
     */
    public Vector findNearbyUnits(boolean enemies) {
        Vector targetList = new Vector();
        Enumeration e = gameState.units.elements();
        while (e.hasMoreElements())
        {
            Unit targetUnit = (Unit)e.nextElement();    
            if ((enemies && targetUnit.type < 7)
           ||(!enemies && targetUnit.type > 6))
            {
                if (isInAttackRange(targetUnit)) targetList.addElement(targetUnit);
            }
        }
        //send null if no relevant targets found
        if (targetList.size()==0) targetList = null;
        return targetList;
    }

	//returns only the best scored target
    public int[] findBestTarget()
	{		int[] finalTile = new int[3]; 
           // finalTile starts at zero, so only targets scoring above 0 are returned; with none,
           // slot 2 stays 0.
           Enumeration e2 = gameState.units.elements();
    		while (e2.hasMoreElements())
    		{
    			  Unit targetUnit = (Unit)e2.nextElement();
				  if (targetUnit.type >6)
				  {
				  if (isInAttackRange(targetUnit))
				  {
                     // Needs currentTile to already hold an array, and overwrites its third slot
                     // with each score.
                     currentTile[2] = evaluateAttack(targetUnit); 
					  	if (currentTile[2]>finalTile[2])
						{
						finalTile[0] = targetUnit.x;
						finalTile[1] = targetUnit.y;
						finalTile[2] = currentTile[2];
						}
				  }
				  }}
		return finalTile;
	}
	
	//simulate attacks from every free reachable tile
    public int[] findBestMove(Vector targetList)
	{
		// Tries each free reachable tile as a standing point against targets above type 6 in
		// targetList, which must not be null, and returns the best tile and score.
		int[] finalTile;

		// A type-1 unit with a positive target from where it stands returns that target's x, y
		// with score -1000 and skips the tile scan.
		if (type%7 ==1) 
		{ 
			finalTile = findBestTarget(); 
			if (finalTile[2]>0)
			{ 	finalTile[2] = -1000;
				return finalTile;
			}
		}
		
        finalTile = new int[3]; 
		// A tile replaces the result only by beating -5000; with none, the result stays [0, 0,
		// -5000].
		finalTile[2] = -5000;        
		// x and y move to each candidate because isInAttackRange and the counter terrain in
		// evaluateAttack read them; they are restored after the scan.
		int realX = x;
		int realY = y;        
		Enumeration e = moveTargets.elements();
    	while (e.hasMoreElements())
        {
            currentTile = (int[])e.nextElement();
            if(gameState.unitAt(currentTile[0],currentTile[1])== null)                  
            {
            Enumeration e2 = targetList.elements();
    		while (e2.hasMoreElements())
    		{
    			  Unit targetUnit = (Unit)e2.nextElement();
				  if (targetUnit.type >6)
				  {					  
					  x=currentTile[0];
					  y=currentTile[1];
					  if (isInAttackRange(targetUnit))
					  {
						  					  
						  // Overwrites the entry's remaining-move value with the score.
						  currentTile[2] = evaluateAttack(targetUnit); 
					  	if (currentTile[2]>finalTile[2])
						{
						finalTile[0] = currentTile[0];
						finalTile[1] = currentTile[1];
						finalTile[2] = currentTile[2];
						}
					  }
				  }
    		} 
            }
        } x=realX;
		y= realY;
         return finalTile;
    }    
	
    /**
     * Looks for gameState's guard tile among reachable tiles; a match returns whether it is empty,
     * so an occupied post gives false.
     */
    public boolean canReachGuardPost(){ //returns true if the guard post is within range and free
          Enumeration e = moveTargets.elements();  
           while (e.hasMoreElements())
           {
               currentTile = (int[])e.nextElement();
               if (gameState.guardX == currentTile[0] && gameState.guardY == currentTile[1])
               {
                if(gameState.unitAt(currentTile[0],currentTile[1])== null) return true;
                return false;
               }
           }
        return false;
    }
    
    /**
     * Sets up path following for draw(); walking starts toward entry 1.
     */
    public void startMoving(int[][] thePath) {
        moving = false;
        path = new int[thePath.length][3];
        // Copies row references, so the rows allocated above are replaced and stay shared with
        // thePath.
        System.arraycopy(thePath, 0, path, 0, thePath.length);
        offsetX = 0;
        offsetY = 0;
        pathIndex = 1;
        state=4;
    }
    public void computeMoveRange()
    {
        moveTargets.removeAllElements();
        // expandRange also charges the start tile, so its cost is added back; 3 move points on
        // cost-1 ground store 4, 3, 2, 1 and reach three steps out.
        int remainingMove = movePoints + getTerrainCost(x,y);
        expandRange(x,y, remainingMove);
    }
    
    private void expandRange(int x, int y, int remainingMove)
    {
        // A tile is entered only if the arriving budget covers its own cost; enemy-held tiles are
        // charged 1000.
        if (remainingMove - getTerrainCost(x,y) < 0) return; // move out of reach or rejected
        // check if dest is already registered
        for (int i = 0; i < moveTargets.size(); i++)
        {
            currentTile = (int[])moveTargets.elementAt(i);
            if (currentTile[0] == x && currentTile[1] == y) 
            {
              // An entry already holding at least this budget wins; a weaker one is dropped and
              // the tile re-expanded.
              if (currentTile[2] >= remainingMove) return; // already at this or higher cost
                else 
                {
                 moveTargets.removeElementAt(i);
                }
            }
        }
        
        //if we get here means tile is new or has been replaced
        
        currentTile = new int[3];
        currentTile[0] = x; currentTile[1] = y; currentTile[2] = remainingMove;
        moveTargets.addElement(currentTile);
        //four directions
        if (y-1 >= 0)
        expandRange(x,y-1,remainingMove - getTerrainCost(x,y));
        // Each in-bounds neighbour receives this budget minus this tile's cost.
        if (y+1 < gameState.rows)
        expandRange(x,y+1,remainingMove - getTerrainCost(x,y));
        if (x-1 >= 0)
        expandRange(x-1,y,remainingMove - getTerrainCost(x,y));
        if (x+1 < gameState.cols)
        expandRange(x+1,y,remainingMove - getTerrainCost(x,y));
    }

    /**
     * 1000 for a tile holding a unit of the other side (below 7 against above 6), else this unit's
     * terrain cost.
     */
    public int getTerrainCost(int x, int y)
	{
        targetUnit = gameState.unitAt(x,y);
        if (targetUnit != null && ((targetUnit.type < 7 && type > 6) || (targetUnit.type > 6 && type < 7))) return 1000;
        return terrainCost[gameState.terrainClass(x,y)][unitTraits[type % 7][2]];
    }
    /**
     * Same lookup for a given type without an instance.
     */
    public static int getTerrainCostFor(int x, int y, int unitType)
	{
        targetUnit = gameState.unitAt(x,y);
        if (targetUnit != null && ((targetUnit.type < 7 && unitType > 6) || (targetUnit.type > 6 && unitType < 7))) return 1000;
        return terrainCost[gameState.terrainClass(x,y)][unitTraits[unitType % 7][2]];
    }
    /**
     * True when the tile is empty or holds a same-side unit and its terrain cost is not 1000.
     */
    public static boolean isPassable(int x, int y, int unitType)
	{
        targetUnit = gameState.unitAt(x,y);
        if ((targetUnit == null || (targetUnit.type > 6 && unitType > 6) || (targetUnit.type < 7 && unitType < 7)) && 
                terrainCost[gameState.terrainClass(x,y)][unitTraits[unitType % 7][2]] != 1000) return true;
        return false;
    }    
    /**
     * Manhattan distance: type % 7 of 0 and 3-6 need exactly 1, 2 needs 2-3, 1 needs 3-5; dx 2, dy
     * 1 gives 3, in range for 2 and 1.
     */
    public boolean isInAttackRange (Unit targetUnit)
	{
        // A type-1 unit can never target a type-0 unit.
        if (type % 7 == 1 && targetUnit.type % 7 == 0) return false;
        if (type % 7 == 5 || type % 7 == 6|| type % 7 == 3|| type % 7 == 4|| type % 7 == 0) { if (Math.abs(x-targetUnit.x)+Math.abs(y-targetUnit.y)==1) return true;}
        else if(type % 7 == 2) { if (Math.abs(x-targetUnit.x)+Math.abs(y-targetUnit.y)>=2 && Math.abs(x-targetUnit.x)+Math.abs(y-targetUnit.y)<=3) return true;}
        else if(type % 7 == 1) { if (Math.abs(x-targetUnit.x)+Math.abs(y-targetUnit.y)>=3 && Math.abs(x-targetUnit.x)+Math.abs(y-targetUnit.y)<=5) return true;}
      return false;
    }
    /**
     * Returns each square in the 11x11 box around the unit that isInRange accepts; 5 covers the
     * largest range.
     */
    public Vector getAttackableTiles()
	{
		highlights.removeAllElements(); 
        for (int xx = x-5; xx <= x+5; xx++)
		{
            for (int yy = y-5; yy <= y+5; yy++)
			if (isInRange(xx, yy))
			{
                currentTile = new int[3];
                currentTile[0] = xx;
                currentTile[1] = yy;
                highlights.addElement(currentTile);
            }
        }
            // Returns the shared static vector, which the next call empties and any constructor
            // replaces.
            return highlights;
        }
    /**
     * Same distance rules as isInAttackRange, for a bare coordinate and without the type-0
     * exclusion.
     */
    private boolean isInRange(int xx, int yy)
	{
        if (type % 7 == 5 || type % 7 == 6|| type % 7 == 3|| type % 7 == 4|| type % 7 == 0) { if (Math.abs(x-xx)+Math.abs(y-yy)==1) return true;}
        else if(type % 7 == 2) { if (Math.abs(x-xx)+Math.abs(y-yy)>=2 && Math.abs(x-xx)+Math.abs(y-yy)<=3) return true;}
        else if(type % 7 == 1) { if (Math.abs(x-xx)+Math.abs(y-yy)>=3 && Math.abs(x-xx)+Math.abs(y-yy)<=5) return true;}
      return false;
    }
      
    /**
     * Picks the free tile in moveTargets with the highest column-0 terrain value, keeping the
     * earlier on ties; finalTile[0] stays -1 when none is free.
     */
    public static int[] findBestFreeTile()
	{
		int [] finalTile = new int[3]; 
		finalTile[0] = -1;
        Enumeration e = moveTargets.elements();
    	while (e.hasMoreElements())
        {
            int[] currentTile = (int[])e.nextElement();
            if(gameState.unitAt(currentTile[0],currentTile[1])== null)                  
            {
                  if (finalTile[0] == -1) 
                  {
					  System.arraycopy(currentTile,0,finalTile,0,3);
				  }
                  else
                  {
                      // A higher column-0 value means less damage taken there, since damage scales
                      // by (10 - value).
                      if (terrainCost[gameState.terrainClass(currentTile[0], currentTile[1])][0]
                     > terrainCost[gameState.terrainClass(finalTile[0], finalTile[1])][0])
					  {
						  System.arraycopy(currentTile,0,finalTile,0,3);
					  }
                  }
              }
        }
        return finalTile;
    }  
	/**
	 * Scores an attack from x, y: a kill adds 1000000000, surviving the counter adds 10000, and hp
	 * dealt minus hp lost is weighted by trait column 0.
	 */
	private int evaluateAttack(Unit targetUnit)
		{
		damage=0;
		counterDamage= 0;
		// E.g. base 50, hp 99, target terrain value 2: 50*99*8/1000 = 39.
		dealt = baseDamage[targetUnit.type % 7][type % 7]*hp*(10-terrainCost[gameState.terrainClass(targetUnit.x, targetUnit.y)][0])/1000;
		if(targetUnit.hp-dealt<=0)
		{
			dealt = targetUnit.hp;
			// A kill caps dealt at the target's hp and skips the counter.
			damage = 1000000000;
		}
		else
		if (targetUnit.isInAttackRange(this))
            counterDamage = baseDamage[type % 7][targetUnit.type % 7]* (targetUnit.hp-dealt)*(10-terrainCost[gameState.terrainClass(x, y)][0])/1000;

		// Only after a kill, so its weighted damage is counted twice.
		if (damage != 0)
		damage += dealt * unitTraits[targetUnit.type % 7][0] / 100;
		
		// Counter damage reaching own hp is capped to hp, and the 10000 bonus is withheld.
		if (hp- counterDamage > 0)
		damage += 10000;
		else		
		counterDamage = hp;
		damage +=  dealt * unitTraits[targetUnit.type % 7][0] /100 - counterDamage*unitTraits[type % 7][0]/100;
		return damage;
	}

	/**
	 * Applies the hit, then a counter from the target's remaining hp if it can reach back; a unit
	 * at 0 hp or less enters state 7 and gameState.clearGroup gets its type.
	 */
	public void attack(Unit targetUnit)
	{
    int dmg = baseDamage[targetUnit.type % 7][type % 7]*
    hp*(10-terrainCost[gameState.terrainClass(targetUnit.x, targetUnit.y)][0])/1000;

    targetUnit.hp-=dmg;
    if (targetUnit.hp <=0)
    {
    targetUnit.animationStep=0;
    targetUnit.state=7;  
    gameState.clearGroup(targetUnit.type);
    // Returning here skips the empty-units check, which runs only when the target survived.
    return;
    }
    else
    {
        //counter
        if (targetUnit.isInAttackRange(this))
        {
            // The counter uses the target's reduced hp and this unit's own tile value.
            int dmg2 = baseDamage[type % 7][targetUnit.type % 7]* targetUnit.hp*(10-terrainCost[gameState.terrainClass(x, y)][0])/1000;
            hp-=dmg2;
            if (hp <=0) {animationStep=0;this.state=7; gameState.clearGroup(type);}
        }
        
}       if(gameState.units.isEmpty()) TileMap.notifyGame(3);
    }
    /**
     * Predicts remaining hp without changing either unit; results are not clamped and may go
     * negative.
     */
    public static int simulateDamage(Unit attacker, Unit defender,  int attackerHP, int defenderHP, boolean counter)
   {
       int damage;
       if (counter)
       {      
           // counter true gives the defender's hp after the attacker's hit, e.g. 60 - 39 = 21.
           damage = defenderHP;
           damage -= baseDamage[defender.type % 7][attacker.type % 7]*
                   attackerHP*(10-terrainCost[gameState.terrainClass(defender.x, defender.y)][0])/1000;          
       }
       else
       {
          // counter false gives the attacker's hp after the reply, unchanged when the defender
          // cannot reach.
          damage = attackerHP;
          if (defender.isInAttackRange(attacker))
          damage -= baseDamage[attacker.type % 7][defender.type % 7]*
          defenderHP*(10-terrainCost[gameState.terrainClass(attacker.x, attacker.y)][0])/1000;
       }
           return damage;
   }
}
