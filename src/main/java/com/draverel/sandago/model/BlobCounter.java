/*
 * Hands out numbered slots and keeps a short count for each, so a group of cells can be tracked by
 * its slot number. allocate scans forward from a rotating cursor for a zero count, claims that
 * slot and raises total. increment and decrement adjust a slot's count, and total drops only when
 * a count falls from 1 to 0. clear zeroes a slot outright. Slot 0 is never handed out, and
 * decrement ignores it.
 */
package com.draverel.sandago.model;

public final class BlobCounter {
    private short[] counts;
    private int cursor;
    /**
     * Number of slots currently holding a nonzero count: allocate raises it, while decrement and
     * clear lower it.
     */
    private int total;

    public BlobCounter() {
        this.counts = new short[513];
        this.cursor = 0;
    }

    /**
     * The first slot allocated after construction is 1, because the cursor starts at 0 and is
     * advanced before its first check.
     */
    public final int allocate() {
        int i = 0;
        this.advance();
        while (this.counts[this.cursor] > 0) {
            this.advance();
            i++;
            // i counts probes past the first one. Once it reaches length minus one, the table is
            // doubled, and the copy keeps every old count at the same index, so slot numbers
            // already handed out stay valid.
            if (i >= this.counts.length - 1) {
                // every slot is taken: double the table
                short[] counts = new short[this.counts.length * 2];
                for (int c = 0; c < this.counts.length; c++)
                    counts[c] = this.counts[c];
                this.counts = counts;
            }
        }
        int cursor = this.cursor;
        this.counts[cursor]++;
        total++;
        return cursor;
    }

    private void advance() {
        this.cursor++;
        // The wrap goes to 1, not 0, which is what keeps slot 0 out of allocation.
        if (this.cursor >= this.counts.length)
            this.cursor = 1;
    }

    public final void increment(int slot) {
        int current = this.counts[slot];
        this.counts[slot] = (short) (current + 1);
    }

    public final void decrement(int slot) {
        if (slot != 0) {
            if (counts[slot] == 1) {
                counts[slot]--;
                total--;
            } else if (counts[slot] > 0) {
                counts[slot]--;
            }
        }
    }

    public final short count(int slot) {
        return counts[slot];
    }

    public final void clear(int slot) {
        total--;
        counts[slot] = 0;
    }

    public final void dump() {
        String str = "Groups" + total;
        for (int i = 0; i < cursor; i++) {
            if (counts[i] > 0) {
                String str2 = i + "\t" + ((int) counts[i]);
            }
        }
    }
}
