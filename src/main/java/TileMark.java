/**
 * Kind code tied to a tile, matched against reachable tiles by Unit.buildActionList.
 */
public final class TileMark {
    public int kind, x, y;
    public TileMark(int kind, int x, int y)
    {
        this.kind = kind;
        this.x=x;
        this.y=y;
    }
}
