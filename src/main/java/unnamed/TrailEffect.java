package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TrailEffect extends Unit {
    public boolean hidden2 = false;
    /** Ring buffer of 10 entries: [value, alternating phase, 0 on insert] */
    public int[][] history = new int[10][3];
    public int head;
    /** Slot occupancy flags */
    public boolean[] used;
    public int phase;
    public int count;
    public int lastIndex;
    public int[] timers;
    public int[] ids;
    public int startX;
    public int hpGain;
    public int layer2;

    public TrailEffect(String file, int id, int layer) {
        super(file, id);
        head = 0;
        lastIndex = 0;
        timers = new int[11];
        startX = 0;
        hpGain = 0;
        used = new boolean[10];
        phase = 0;
        count = 0;
        layer2 = layer;
    }

    public final void addEntry(int order) {
        history[head][0] = order;
        history[head][1] = phase;
        history[head][2] = 0;
        used[head] = true;
        head = ++head % 10;
        phase = ++phase % 2;
    }

    public final void drawEffect(Graphics g) {
        FightEffects.drawEnemyEffects(this, g);
    }
}
