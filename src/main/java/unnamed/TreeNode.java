/*
 * Linked tree node: parent, children and sibling links plus per-node action, count and completion
 * arrays, each of length one at construction.
 */
package unnamed;

public final class TreeNode {
  public TreeNode left = null;
  public TreeNode right = null;
  public TreeNode parent = null;
  public TreeNode sibling = null;
  public boolean done = false;
  /**
   * Static, so shared by every node.
   */
  public static boolean queueAdvanced = false;
  public int[] actions;
  public int[] counts;
  public  boolean[] actionDone;
  
  public TreeNode(int action) {
    actions = new int[1];
    actions[0] = action;
    counts = new int[1];
    counts[0] = 0;
    actionDone = new boolean[1];
    actionDone[0] = false;
  }
}
