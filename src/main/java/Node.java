/**
 * Search node with grid position, cost, depth and parent link; isSamePosition compares x and y
 * only.
 */
public final class Node {
	public int x, y;
	public int cost=0,depth=0;
  public Node parent;
	public Node(){}
	public Node(int x, int y)
	{
		this.x=x;
		this.y=y;
	}
		public final boolean isSamePosition(Node node)
	{
		if (node.x == x && node.y == y) return true;
		return false;
	}
}
