package unnamed;

public final class TreeNode {
  public TreeNode left = null;
  public TreeNode right = null;
  public TreeNode parent = null;
  public TreeNode sibling = null;
  public boolean visited = false;
  public static boolean debugMode = false;
  public int[] values;
  public int[] counts;
  public  boolean[] flags;
  
  public TreeNode(int val) {
    values = new int[1];
    values[0] = val;
    counts = new int[1];
    counts[0] = 0;
    flags = new boolean[1];
    flags[0] = false;
  }
}
