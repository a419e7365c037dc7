/*
 * Draws and animates a ring of menu items on a GameCanvas, together with a dialog box that grows
 * into place and several fixed bottom panels. Each list of labels has its own per-item radius and
 * angle arrays, each paired with a target array. setItems fills these arrays. moveNext and
 * movePrevious shift the targets and set mode 2, and paint, called once per frame, dispatches on
 * mode so that animateWheel eases the current values toward the targets and returns mode to 1 once
 * everything has settled. Box geometry set by setBox is eased the same way by paintDialog and
 * paintStats. The canvas reference, position, page, lastPage and flipping are static, so every
 * instance reads and writes the same values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WheelMenu
{
    /**
     * Set by every constructor call, so all instances and the static paintPage draw through the
     * canvas of the most recently built menu.
     */
    private static GameCanvas screen;
    /**
     * Chooses what paint draws: 1 is the still ring, 2 the ring animation, 3 a dialog or page
     * view, and 4 and 5 the two bottom panels. Any other value draws nothing.
     */
    public int mode = 1;
    private int frameCount = 0;
    /**
     * Row of labels, radii and angles that navigation and painting work on; all of them read
     * through this one index.
     */
    public int listIndex = 0;
    /**
     * Index of the selected item. In the normal navigation branch it wraps modulo the item count.
     * In the counting branch it runs from 0 to 20 without wrapping, which is why reads take
     * position % length.
     */
    public static int position = 0;
    /**
     * Indexed [list][item]; a row stays null until setItems fills it, so any other method used on
     * that list first throws NullPointerException.
     */
    private String[][] labels = null;
    /**
     * Radius each item is drawn at; animateWheel moves it toward targetRadii by at least 2 per
     * frame.
     */
    private int[][] radii = null;
    private int[][] targetRadii = null;
    /**
     * Angles on a 360-per-turn scale. Item i of n is placed at (270 + i * (360 / n)) % 360, which
     * puts the item at position at 270.
     */
    private int[][] angles = null;
    /**
     * moveNext and movePrevious shift these by one step of 360 / n, and they can leave 0..359
     * until animateWheel renormalises them when the animation ends.
     */
    private int[][] targetAngles = null;
    /**
     * Title and body text drawn in the box once its size has stopped changing.
     */
    private String title = "";
    private String message = "";
    /**
     * Each box field has a target twin. paintDialog and paintStats move the current value a third
     * of the gap per frame: at least 2 for size and at least 4 for position.
     */
    private int boxX = 0;
    private int targetBoxX = 0;
    private int boxY = 0;
    private int targetBoxY = 0;
    private int boxWidth = 0;
    private int targetBoxWidth = 0;
    private int boxHeight = 0;
    private int targetBoxHeight = 0;
    /**
     * First wrapped line shown by paintDialog, or first entry shown by paintStats; it is set from
     * outside this class.
     */
    public int scrollOffset = 0;
    /**
     * paintDialog overwrites this with the total wrapped line count of the message, while
     * paintStats reads it as the number of entries to draw, so its meaning depends on which
     * painter ran last.
     */
    public int visibleCount = 0;
    /**
     * One-based page shown by paintPage; the "/4" counter and the page < 4 test bound it to 1..4.
     */
    public static int page = 1;
    /**
     * Page whose image paintPage loaded, so it can unload that same page while flipping is true.
     */
    public static int lastPage = 0;
    public static boolean flipping = false;
    /**
     * When the ring animates while the box is still on screen, this picks paintStats over
     * paintDialog; animateWheel clears it when the animation finishes.
     */
    public boolean showDetail = false;
    /**
     * Circular buffer of six numbers used only by the counting branch of moveNext and
     * movePrevious. ringHead is the slot written last and nextStep the number moveNext writes
     * next.
     */
    public int[] ringOrder = { 3, 4, 5, 0, 1, 2 };
    public int ringHead = 1;
    public int nextStep = 5;

    /**
     * Starts the box at y = viewHeight so that animateWheel's boxY < viewHeight test is false
     * until setBox moves it up. Label rows are allocated lazily by setItems.
     */
    public WheelMenu(GameCanvas _screen, int labelCount)
    {
        screen = _screen;
        this.boxY = screen.viewHeight;
        this.targetBoxY = screen.viewHeight;
        this.labels = new String[labelCount][];
        this.radii = new int[labelCount][];
        this.targetRadii = new int[labelCount][];
        this.angles = new int[labelCount][];
        this.targetAngles = new int[labelCount][];
        this.visibleCount = 0;
    }
    
    /**
     * Returns false without changes when list is out of range. The items array itself is stored,
     * not copied, so later changes by the caller show up. An empty array passes here, but any
     * later position % length on that list throws ArithmeticException.
     */
    public final boolean setItems(int list, String[] items)
    {
        if (list < 0) {
            return false;
        }
        if (list >= this.labels.length) {
            return false;
        }
        this.labels[list] = items;
        this.radii[list] = new int[items.length];
        this.targetRadii[list] = new int[items.length];
        this.angles[list] = new int[items.length];
        this.targetAngles[list] = new int[items.length];
        // Resets every radius to 45 and spreads the angles evenly from 270. Four items give 270,
        // 0, 90 and 180. Seven items use integer step 51, so the last gap is 54 instead of 51.
        for (int i = 0; i < items.length; i++)
        {
            this.radii[list][i] = 45;
            this.targetRadii[list][i] = 45;
            this.angles[list][i] = (270 + i * (360 / items.length)) % 360;
            this.targetAngles[list][i] = (270 + i * (360 / items.length)) % 360;
        }
        return true;
    }
    
    /**
     * No range check; a bad list or index throws ArrayIndexOutOfBoundsException, and the label
     * takes effect on the next paint.
     */
    public final void setLabel(int list, int index, String label)
    {
        this.labels[list][index] = label;
    }
    
    /**
     * Jumps to a selection without animation by writing the same layout to both angle arrays, so
     * animateWheel sees no gap. With 4 items and _pos 1, item 1 gets 270, item 2 gets 0, item 3
     * gets 90 and item 0 gets 180. A negative _pos gives negative indices and throws.
     */
    public final void setPosition(int _pos)
    {
        position = _pos;
        for (int i = 0; i < this.labels[this.listIndex].length; i++)
        {
            this.angles[this.listIndex][(i + position) % this.labels[this.listIndex].length] = (270 + i * (360 / this.labels[this.listIndex].length)) % 360;
            this.targetAngles[this.listIndex][(i + position) % this.labels[this.listIndex].length] = (270 + i * (360 / this.labels[this.listIndex].length)) % 360;
        }
    }
    
    /**
     * Only animateWheel eases radii, so a differing current and target only show as a grow or
     * shrink once mode is 2.
     */
    public final void setRadii(int list, int current, int target)
    {
        for (int i = 0; i < this.labels[list].length; i++)
        {
            this.radii[list][i] = current;
            this.targetRadii[list][i] = target;
        }
    }
    
    /**
     * Current values take effect on the next frame; the box then eases toward the targets each
     * frame that paintDialog or paintStats runs.
     */
    public final void setBox(String _title, String _message, int curX, int targetX, int curY, int targetY, int curW, int targetW, int curH, int targetH)
    {
        this.title = _title;
        this.message = _message;
        this.boxX = curX;
        this.boxY = curY;
        this.boxWidth = curW;
        this.boxHeight = curH;
        this.targetBoxX = targetX;
        this.targetBoxY = targetY;
        this.targetBoxWidth = targetW;
        this.targetBoxHeight = targetH;
    }
    
    /**
     * The modulo keeps this valid when the counting branch has pushed position past the item
     * count.
     */
    public final String currentLabel()
    {
        return this.labels[this.listIndex][position % this.labels[this.listIndex].length];
    }
    
    public static int getPosition() {
        return position;
    }
    
    public final String getLabel(int list, int index)
    {
        return this.labels[list][index];
    }
    
    public final int getItemCount(int list)
    {
        return this.labels[list].length;
    }
    
    /**
     * Linear search of the current list using equals; returns the first match or -1. A null
     * element in the list throws NullPointerException.
     */
    public final int indexOf(String label)
    {
        for (int i = 0; i < this.labels[this.listIndex].length; i++) {
            if (this.labels[this.listIndex][i].equals(label)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Turns the ring one step. When gameState is not 4 and menuDirty is false, position wraps
     * modulo the item count. Otherwise position counts up to a limit of 20, and the label two
     * slots behind the new position is renamed so that a fixed set of items can show a longer
     * numbered sequence.
     */
    public final void moveNext()
    {
        if ((GameCanvas.gameState != 4) && (!screen.menuDirty))
        {
            this.mode = 2;
            position = (position + 1) % this.labels[this.listIndex].length;
            for (int i = 0; i < this.labels[this.listIndex].length; i++) {
                // Lowering every target by one step rotates the whole ring by one slot; mode 2
                // lets animateWheel ease the angles there.
                this.targetAngles[this.listIndex][i] -= 360 / this.labels[this.listIndex].length;
            }
        }
        else if (position < 20)
        {
            this.mode = 2;
            position += 1;
            // Advances the buffer head and stores nextStep there. From the initial state, the
            // first call sets ringHead to 2 and ringOrder[2] to 5, after which slots 3, 4, 5, 0,
            // 1, 2 read 0 to 5 in order.
            this.ringHead = ((this.ringHead + 1) % this.ringOrder.length);
            for (int i = 0; i < this.labels[this.listIndex].length; i++) {
                this.targetAngles[this.listIndex][i] -= 360 / this.labels[this.listIndex].length;
            }
            this.ringOrder[this.ringHead] = this.nextStep;
            this.nextStep += 1;
            // Slot two behind the new position, adding the length first so the result is never
            // negative. With 6 items and position now 3, this is slot 1.
            int slot = (position + this.labels[this.listIndex].length - 2) % this.labels[this.listIndex].length;
            // Numbers above 20 get the bare texts[30] label; the others get texts[30], a space and
            // the number.
            if (this.ringOrder[this.ringHead] > 20) {
                this.labels[this.listIndex][slot] = screen.texts[30];
            } else {
                this.labels[this.listIndex][slot] = (screen.texts[30] + " " + this.ringOrder[this.ringHead]);
            }
        }
    }
    
    /**
     * Reverse of moveNext. In the normal branch, adding the length before the modulo turns
     * position 0 into length - 1 instead of -1. In the counting branch it stops at position 0 and
     * undoes one buffer step.
     */
    public final void movePrevious()
    {
        if ((GameCanvas.gameState != 4) && (!screen.menuDirty))
        {
            this.mode = 2;
            position = (position + this.labels[this.listIndex].length - 1) % this.labels[this.listIndex].length;
            for (int i = 0; i < this.labels[this.listIndex].length; i++) {
                this.targetAngles[this.listIndex][i] += 360 / this.labels[this.listIndex].length;
            }
        }
        else if (position > 0)
        {
            this.mode = 2;
            position -= 1;
            for (int i = 0; i < this.labels[this.listIndex].length; i++) {
                this.targetAngles[this.listIndex][i] += 360 / this.labels[this.listIndex].length;
            }
            // Rebuilds the value in front of the oldest entry: the slot after ringHead, which
            // holds the oldest of the six numbers, minus one. After one moveNext from the initial
            // state this writes 0 - 1 = -1 into slot 2, so no label is changed.
            this.nextStep -= 1;
            this.ringOrder[this.ringHead] = (this.ringOrder[((this.ringHead + 1) % this.ringOrder.length)] - 1);
            // Slot one behind the new position; it is relabelled only for non-negative numbers,
            // and then the head steps back, wrapping from 0 to 5.
            int slot = (position + this.labels[this.listIndex].length - 1) % this.labels[this.listIndex].length;
            if (this.ringOrder[this.ringHead] >= 0) {
                this.labels[this.listIndex][slot] = (screen.texts[30] + " " + this.ringOrder[this.ringHead]);
            }
            this.ringHead -= 1;
            if (this.ringHead < 0) {
                this.ringHead = (this.ringOrder.length - 1);
            }
        }
    }
    
    /**
     * Called once per frame. Modes 2 and 3 advance their animations inside the painters, so the
     * easing speed depends on how often this runs.
     */
    public final void paint(Graphics g)
    {
        switch (this.mode)
        {
            case 1: 
                paintBackground(g);
                break;
            case 2: 
                animateWheel(g);
                break;
            case 3: 
                if (GameCanvas.gameState == 12) {
                    paintPage(g);
                } else {
                    paintDialog(g);
                }
                break;
            case 4: 
                paintBottomBar(g);
                break;
            case 5: 
                paintBottomBarWide(g);
            }
        this.frameCount += 1;
    }
    
    /**
     * Clears the view and draws the background image, then places every item on the ring. Frames,
     * highlight and info text depend on GameCanvas.gameState; a state not listed draws only the
     * background, the centre label and the top image.
     */
    private void paintBackground(Graphics g)
    {
        int menuOffsetY = 5;
        g.setClip(0, 0, screen.viewWidth, screen.viewHeight);
        g.setColor(0);
        g.fillRect(0, 0, screen.viewWidth, screen.viewHeight);
        g.drawImage(screen.renderer.images[5], 0, 0, Graphics.LEFT | Graphics.TOP);
        int headerWidth = screen.renderer.images[14].getWidth();
        int headerHeight = screen.renderer.images[14].getHeight();
        int panelWidth = screen.renderer.images[13].getWidth();
        int panelHeight = screen.renderer.images[13].getHeight();
        for (int i = 0; i < this.labels[this.listIndex].length; i++)
        {
            // The item's offset from the centre is radius times AngleMath cos or sin of its angle,
            // computed as long. AngleMath.scale turns it back into pixels. The constant 5120L is
            // added to the y product before scaling, so every item shifts by the same amount.
            long offsetX = this.radii[this.listIndex][i] * AngleMath.cos(this.angles[this.listIndex][i]);
            long offsetY = this.radii[this.listIndex][i] * AngleMath.sin(this.angles[this.listIndex][i]) + 5120L;
            
            if ((GameCanvas.gameState == 3) || (GameCanvas.gameState == 7) || (GameCanvas.gameState == 8) || (GameCanvas.gameState == 9))
            {
                if (screen.moreGamesEnabled)
                {
                    // With moreGamesEnabled in states 9 and 3, items 5 and 6 swap frames, drawing
                    // 7 and 6 instead of 6 and 7. Every other case draws frame 1 + i.
                    if (((GameCanvas.gameState != 9) && (GameCanvas.gameState != 3)) || (i != 6)) {
                        if (((GameCanvas.gameState != 9) && (GameCanvas.gameState != 3)) || (i != 5)) {
                            screen.renderer.sprites[0].drawFrame(g, 1 + i, System.currentTimeMillis(), screen.viewWidth / 2 + AngleMath.scale(offsetX), screen.viewHeight / 2 - AngleMath.scale(offsetY), true);
                        } else {
                            screen.renderer.sprites[0].drawFrame(g, 7, System.currentTimeMillis(), screen.viewWidth / 2 + AngleMath.scale(offsetX), screen.viewHeight / 2 - AngleMath.scale(offsetY), true);
                        }
                    } else {
                        screen.renderer.sprites[0].drawFrame(g, 6, System.currentTimeMillis(), screen.viewWidth / 2 + AngleMath.scale(offsetX), screen.viewHeight / 2 - AngleMath.scale(offsetY), true);
                    }
                }
                else
                {
                    screen.renderer.sprites[0].drawFrame(g, 1 + i, System.currentTimeMillis(), screen.viewWidth / 2 + AngleMath.scale(offsetX), screen.viewHeight / 2 - AngleMath.scale(offsetY), true);
                }
                // Frame 0 is drawn over the selected item, but only in state 3, not in 7, 8 or 9.
                if ((i == position) && (GameCanvas.gameState == 3)) {
                    screen.renderer.sprites[0].drawFrame(g, 0, System.currentTimeMillis(), screen.viewWidth / 2 + AngleMath.scale(offsetX), screen.viewHeight / 2 - AngleMath.scale(offsetY), true);
                }
                g.setClip(5, 128 - headerHeight - 2, headerWidth, headerHeight);
                g.drawImage(screen.renderer.images[14], 5, 128 - headerHeight - 2, Graphics.LEFT | Graphics.TOP);
            }
            else if ((GameCanvas.gameState == 6) || (GameCanvas.gameState == 14))
            {
                // In states 6 and 14 frames are picked per item: item 0 gets frame 8, item 2 frame
                // 1, item 3 frame 6, and the rest frame i + 9 (item 1 gets 10, item 4 gets 13).
                if (i == 2) {
                    screen.renderer.sprites[0].drawFrame(g, 1, System.currentTimeMillis(), screen.viewWidth / 2 + AngleMath.scale(offsetX), screen.viewHeight / 2 - AngleMath.scale(offsetY), true);
                } else if (i == 3) {
                    screen.renderer.sprites[0].drawFrame(g, 6, System.currentTimeMillis(), screen.viewWidth / 2 + AngleMath.scale(offsetX), screen.viewHeight / 2 - AngleMath.scale(offsetY), true);
                } else if (i == 0) {
                    screen.renderer.sprites[0].drawFrame(g, i + 8, System.currentTimeMillis(), screen.viewWidth / 2 + AngleMath.scale(offsetX), screen.viewHeight / 2 - AngleMath.scale(offsetY), true);
                } else {
                    screen.renderer.sprites[0].drawFrame(g, i + 8 + 1, System.currentTimeMillis(), screen.viewWidth / 2 + AngleMath.scale(offsetX), screen.viewHeight / 2 - AngleMath.scale(offsetY), true);
                }
                if ((i == position) && (GameCanvas.gameState == 6)) {
                    screen.renderer.sprites[0].drawFrame(g, 0, System.currentTimeMillis(), screen.viewWidth / 2 + AngleMath.scale(offsetX), screen.viewHeight / 2 - AngleMath.scale(offsetY), true);
                }
                g.setClip(5, 128 - headerHeight - 2, headerWidth, headerHeight);
                g.drawImage(screen.renderer.images[14], 5, 128 - headerHeight - 2, Graphics.LEFT | Graphics.TOP);
                g.setClip(128 - panelWidth - 5, 128 - panelHeight - 2, panelWidth, panelHeight);
                g.drawImage(screen.renderer.images[13], 128 - panelWidth - 5, 128 - panelHeight - 2, Graphics.LEFT | Graphics.TOP);
            }
            else if (GameCanvas.gameState == 26)
            {
                if (i == 2) {
                    screen.renderer.sprites[0].drawFrame(g, 10, System.currentTimeMillis(), screen.viewWidth / 2 + AngleMath.scale(offsetX), screen.viewHeight / 2 - AngleMath.scale(offsetY), true);
                } else {
                    screen.renderer.sprites[0].drawFrame(g, 1, System.currentTimeMillis(), screen.viewWidth / 2 + AngleMath.scale(offsetX), screen.viewHeight / 2 - AngleMath.scale(offsetY), true);
                }
                if (i == position) {
                    screen.renderer.sprites[0].drawFrame(g, 0, System.currentTimeMillis(), screen.viewWidth / 2 + AngleMath.scale(offsetX), screen.viewHeight / 2 - AngleMath.scale(offsetY), true);
                }
                // With position 1 in state 26, rankIndex decides the text. A rankIndex from 0 up
                // to levelsPlayed gives the wrapped texts[78] on a filled box. Otherwise a line
                // shows levelsPlayed over rankIndex, with texts[87] in place of -1, plus
                // bestMoves.
                if (position == 1) {
                    if ((screen.rankIndex <= screen.levelsPlayed) && (screen.rankIndex != -1))
                    {
                        g.setColor(0);
                        int blobH = 0;
                        int nLines = SceneRenderer.fonts[1].wrapText(screen.texts[78].toCharArray(), 108).length;
                        // The box is sized for two lines and grows by one line height per extra
                        // line plus 2. With 4 lines and lineHeight 10, blobH is 22, so the fill is
                        // 54 high.
                        if (nLines > 2) {
                            blobH = (nLines - 2) * screen.renderer.lineHeight + 2;
                        }
                        g.setClip(0, 64 - screen.renderer.lineHeight, 128, 32 + blobH);
                        g.fillRect(0, 62, 128, 32 + blobH);
                        SceneRenderer.fonts[1].drawWrapped(g, screen.texts[78].toCharArray(), 10, 54, 108, 32, Graphics.HCENTER | Graphics.TOP, 0, 5);
                    }
                    else
                    {
                        menuOffsetY = 15;
                        if (screen.rankIndex != -1) {
                            SceneRenderer.fonts[1].drawChars(g, (screen.texts[20] + " " + screen.levelsPlayed + "/" + screen.rankIndex).toCharArray(), screen.viewWidth / 2, screen.viewHeight / 2 + 20, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            SceneRenderer.fonts[1].drawChars(g, (screen.texts[20] + " " + screen.levelsPlayed + "/" + screen.texts[87]).toCharArray(), screen.viewWidth / 2, screen.viewHeight / 2 + 20, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        SceneRenderer.fonts[1].drawChars(g, (screen.texts[19] + " " + screen.bestMoves).toCharArray(), screen.viewWidth / 2, screen.viewHeight / 2 + 5, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                g.setClip(5, 128 - headerHeight - 2, headerWidth, headerHeight);
                g.drawImage(screen.renderer.images[14], 5, 128 - headerHeight - 2, Graphics.LEFT | Graphics.TOP);
                g.setClip(128 - panelWidth - 5, 128 - panelHeight - 2, panelWidth, panelHeight);
                g.drawImage(screen.renderer.images[13], 128 - panelWidth - 5, 128 - panelHeight - 2, Graphics.LEFT | Graphics.TOP);
            }
            else if (GameCanvas.gameState == 4)
            {
                // In state 4 the ring shows levels. Item 0 shows frame 10 while position is below
                // 4. Other items show their label with the texts[30] prefix cut off, which
                // requires each such label to be at least as long as that prefix, followed by
                // frame 11.
                if ((i == 0) && (position < 4))
                {
                    screen.renderer.sprites[0].drawFrame(g, 10, System.currentTimeMillis(), screen.viewWidth / 2 + AngleMath.scale(offsetX), screen.viewHeight / 2 - AngleMath.scale(offsetY), true);
                }
                else
                {
                    SceneRenderer.fonts[0].drawChars(g, this.labels[this.listIndex][i].substring(screen.texts[30].length()).toCharArray(), screen.viewWidth / 2 + AngleMath.scale(offsetX) - 2, screen.viewHeight / 2 - AngleMath.scale(offsetY) - 2, Graphics.HCENTER | Graphics.VCENTER);
                    screen.renderer.sprites[0].drawFrame(g, 11, System.currentTimeMillis(), screen.viewWidth / 2 + AngleMath.scale(offsetX), screen.viewHeight / 2 - AngleMath.scale(offsetY), true);
                }
                // The highlight goes on the item at position modulo the count when level position
                // - 1 is unlocked, or on item 0 when position is 0.
                if (((i == position % this.labels[this.listIndex].length) && (position > 0) && (!screen.levelLocked[(position - 1)])) || ((position == 0) && (i == position))) {
                    screen.renderer.sprites[0].drawFrame(g, 0, System.currentTimeMillis(), screen.viewWidth / 2 + AngleMath.scale(offsetX), screen.viewHeight / 2 - AngleMath.scale(offsetY), true);
                }
                if ((position > 0) && (screen.levelLocked[(position - 1)]))
                {
                    g.setColor(0);
                    int blobH = 0;
                    int nLines = SceneRenderer.fonts[1].wrapText(screen.texts[22].toCharArray(), 108).length;
                    if (nLines > 2) {
                        blobH = (nLines - 2) * screen.renderer.lineHeight + 2;
                    }
                    g.setClip(0, 64 - screen.renderer.lineHeight, 128, 32 + blobH);
                    g.fillRect(0, 62, 128, 32 + blobH);
                    // The text shown has "$X$" replaced by the star threshold of level position -
                    // 1.
                    SceneRenderer.fonts[1].drawWrapped(g, StringUtil.replace(screen.texts[22], "$X$", "" + GameCanvas.starThresholds[(position - 1)]).toCharArray(), 10, 54, 108, 32, Graphics.HCENTER | Graphics.TOP, 0, 5);
                }
                else if (position > 0)
                {
                    int starCount;
                    if ((starCount = screen.stars[(position - 1)]) != 0)
                    {
                        menuOffsetY = 15;
                        SceneRenderer.fonts[1].drawChars(g, (screen.texts[19] + ": " + screen.bestScores[(position - 1)]).toCharArray(), screen.viewWidth >> 1, 69, Graphics.HCENTER | Graphics.VCENTER);
                        // Centres a row of starCount sprites on x 64. With 3 stars and
                        // spriteSpacing 12, the row starts at 64 - 2 * 6 = 52.
                        screen.renderer.drawSpriteRow(g, starCount, 64 - (starCount - 1) * (screen.renderer.spriteSpacing >> 1), screen.viewHeight / 2 + 20);
                    }
                    else
                    {
                        menuOffsetY = 5;
                        g.setColor(0x440000);
                        int blobH = 0;
                        int nLines = SceneRenderer.fonts[1].wrapText(screen.texts[77].toCharArray(), 108).length;
                        if (nLines > 2) {
                            // This box uses a different growth rule from the others: (nLines - 1)
                            // line heights plus a fixed 2 in the fill, so 3 lines at lineHeight 10
                            // give a fill 54 high.
                            blobH = (nLines - 1) * screen.renderer.lineHeight;
                        }
                        g.setClip(0, 64 - screen.renderer.lineHeight, 128, 32 + blobH + 2);
                        g.fillRect(0, 62, 128, 32 + blobH + 2);
                        SceneRenderer.fonts[1].drawWrapped(g, screen.texts[77].toCharArray(), 10, 59, 108, 32, Graphics.HCENTER | Graphics.TOP, 0, 5);
                    }
                }
                g.setClip(5, 128 - headerHeight - 2, headerWidth, headerHeight);
                g.drawImage(screen.renderer.images[14], 5, 128 - headerHeight - 2, Graphics.LEFT | Graphics.TOP);
                g.setClip(128 - panelWidth - 5, 128 - panelHeight - 2, panelWidth, panelHeight);
                g.drawImage(screen.renderer.images[13], 128 - panelWidth - 5, 128 - panelHeight - 2, Graphics.LEFT | Graphics.TOP);
            }
        }
        // In state 4 at position 0 the centre shows texts[12], raised by menuOffsetY. Every other
        // case shows the selected label 5 pixels above centre.
        if ((position == 0) && (GameCanvas.gameState == 4)) {
            SceneRenderer.fonts[0].drawChars(g, screen.texts[12].toCharArray(), screen.viewWidth / 2, screen.viewHeight / 2 - menuOffsetY, Graphics.HCENTER | Graphics.BASELINE);
        } else {
            SceneRenderer.fonts[0].drawChars(g, this.labels[this.listIndex][(position % this.labels[this.listIndex].length)].toCharArray(), screen.viewWidth / 2, screen.viewHeight / 2 - 5, Graphics.HCENTER | Graphics.BASELINE);
        }
        // Earlier draws left the clip narrowed to panels, so it is reset to the full view before
        // the top image is drawn.
        g.setClip(0, 0, screen.viewWidth, screen.viewHeight);
        g.drawImage(screen.renderer.images[6], screen.viewWidth >> 1, 5, Graphics.HCENTER | Graphics.TOP);
    }
    
    /**
     * Each frame moves every angle and radius of the current list a third of the way to its
     * target, at least 2. A gap of 60 closes as 40, 27, 18, 12, 8, 6, 4, 2, 0. A gap smaller than
     * the step snaps straight to the target, so odd gaps end with a snap from 1.
     */
    private void animateWheel(Graphics g)
    {
        boolean finished = true;
        int targetAngle = 0;
        int currentAngle = 0;
        int radiusDiff = 0;
        int delta = 0;
        for (int i = 0; i < this.labels[this.listIndex].length; i++)
        {
            if ((targetAngle = this.targetAngles[this.listIndex][i]) != (currentAngle = this.angles[this.listIndex][i]))
            {
                finished = false;
                delta = Math.max(2, Math.abs((targetAngle - currentAngle) / 3));
                if (Math.abs(targetAngle - currentAngle) < delta) {
                    this.angles[this.listIndex][i] = this.targetAngles[this.listIndex][i];
                } else if (targetAngle - currentAngle > 0) {
                    this.angles[this.listIndex][i] += delta;
                } else if (targetAngle - currentAngle < 0) {
                    this.angles[this.listIndex][i] -= delta;
                }
            }
            if ((radiusDiff = this.targetRadii[this.listIndex][i] - this.radii[this.listIndex][i]) != 0)
            {
                finished = false;
                delta = Math.max(2, Math.abs(radiusDiff / 3));
                if (Math.abs(radiusDiff) < delta) {
                    this.radii[this.listIndex][i] = this.targetRadii[this.listIndex][i];
                } else if (radiusDiff > 0) {
                    this.radii[this.listIndex][i] += delta;
                } else if (radiusDiff < 0) {
                    this.radii[this.listIndex][i] -= delta;
                }
            }
        }
        paintBackground(g);
        // A box still above the bottom edge is sent back down by forcing its y target to
        // viewHeight. The animation counts as unfinished until it has slid out, even if the ring
        // has already settled.
        if (this.boxY < screen.viewHeight)
        {
            finished = false;
            this.targetBoxY = screen.viewHeight;
            if (this.showDetail) {
                paintStats(g);
            } else {
                paintDialog(g);
            }
        }
        // On completion the angles are rewritten to the canonical layout with position at 270.
        // This keeps repeated moves from pushing the angles ever further outside 0..359.
        if (finished)
        {
            this.mode = 1;
            this.showDetail = false;
            for (int i = 0; i < this.labels[this.listIndex].length; i++)
            {
                this.angles[this.listIndex][((i + position) % this.labels[this.listIndex].length)] = ((270 + i * (360 / this.labels[this.listIndex].length)) % 360);
                this.targetAngles[this.listIndex][((i + position) % this.labels[this.listIndex].length)] = ((270 + i * (360 / this.labels[this.listIndex].length)) % 360);
            }
        }
    }
    
    /**
     * Eases the box toward its targets and draws the border every frame. Only width and height
     * changes count as unfinished, so the title and message appear once the size has settled even
     * if the box is still moving.
     */
    private void paintDialog(Graphics g)
    {
        boolean finished = true;
        int sizeDiff = 0;
        int centerX = 0;
        int centerY = 0;
        int delta = 0;
        if ((sizeDiff = this.targetBoxWidth - this.boxWidth) != 0)
        {
            finished = false;
            delta = Math.max(2, Math.abs(sizeDiff / 3));
            if (Math.abs(sizeDiff) < delta) {
                this.boxWidth = this.targetBoxWidth;
            } else if (sizeDiff > 0) {
                this.boxWidth += delta;
            } else if (sizeDiff < 0) {
                this.boxWidth -= delta;
            }
        }
        if ((sizeDiff = this.targetBoxHeight - this.boxHeight) != 0)
        {
            finished = false;
            delta = Math.max(2, Math.abs(sizeDiff / 3));
            if (Math.abs(sizeDiff) < delta) {
                this.boxHeight = this.targetBoxHeight;
            } else if (sizeDiff > 0) {
                this.boxHeight += delta;
            } else if (sizeDiff < 0) {
                this.boxHeight -= delta;
            }
        }
        if ((centerX = this.targetBoxX - this.boxX) != 0)
        {
            delta = Math.max(4, Math.abs(centerX / 3));
            if (Math.abs(centerX) < delta) {
                this.boxX = this.targetBoxX;
            } else if (centerX > 0) {
                this.boxX += delta;
            } else if (centerX < 0) {
                this.boxX -= delta;
            }
        }
        if ((centerY = this.targetBoxY - this.boxY) != 0)
        {
            delta = Math.max(4, Math.abs(centerY / 3));
            if (Math.abs(centerY) < delta) {
                this.boxY = this.targetBoxY;
            } else if (centerY > 0) {
                this.boxY += delta;
            } else if (centerY < 0) {
                this.boxY -= delta;
            }
        }
        paintBackground(g);
        screen.renderer.drawFrameBorder(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        if (finished)
        {
            g.setClip(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
            g.setColor(0);
            g.fillRoundRect(this.boxX + 6, this.boxY + 6, this.boxWidth - 12, SceneRenderer.fonts[0].height + 4, 10, 10);
            SceneRenderer.fonts[0].drawChars(g, this.title.toCharArray(), this.boxX + this.boxWidth / 2, this.boxY + 7, Graphics.HCENTER | Graphics.TOP);
            
            // The text width leaves room for the images[13] icon at the right edge. With boxWidth
            // 120 and a 16-pixel icon, it is 120 - 28 - 16 = 76. Three lines are shown, starting
            // at scrollOffset.
            SceneRenderer.fonts[1].drawWrapped(g, this.message.toCharArray(), this.boxX + 10, this.boxY + 12 + SceneRenderer.fonts[0].height, this.boxWidth - 12 - 6 - 10 - screen.renderer.images[13].getWidth(), this.boxHeight, Graphics.HCENTER | Graphics.TOP, this.scrollOffset, 3);
            // Skipped while animateWheel is sliding the box away (mode 2). The icons are placed
            // from targetBoxWidth rather than boxX.
            if (this.mode != 2)
            {
                this.visibleCount = SceneRenderer.fonts[1].wrapText(this.message.toCharArray(), this.boxWidth - 12 - 6 - 10 - screen.renderer.images[13].getWidth()).length;
                if (this.scrollOffset != 0)
                {
                    int offset = screen.renderer.images[11].getWidth();
                    g.setClip(this.targetBoxWidth - 1 * offset - 5, this.boxY + 12 + SceneRenderer.fonts[0].height, offset, screen.renderer.images[11].getHeight());
                    g.drawImage(screen.renderer.images[12], this.targetBoxWidth - 1 * offset - 5, this.boxY + 12 + SceneRenderer.fonts[0].height, Graphics.LEFT | Graphics.TOP);
                }
                // images[11] appears while lines remain below the three shown. With 7 lines it
                // shows at offset 3 (6 < 7) and is hidden at offset 4.
                if (this.scrollOffset + 3 < this.visibleCount)
                {
                    int offset = screen.renderer.images[11].getWidth();
                    int imgHeight = screen.renderer.images[11].getHeight();
                    g.setClip(this.targetBoxWidth - 1 * offset - 5, 128 - 3 * screen.renderer.images[13].getHeight(), offset, imgHeight);
                    g.drawImage(screen.renderer.images[11], this.targetBoxWidth - 1 * offset - 5, 128 - 3 * screen.renderer.images[13].getHeight(), Graphics.LEFT | Graphics.TOP);
                }
                int offset = screen.renderer.images[13].getWidth();
                int imgHeight = screen.renderer.images[13].getHeight();
                g.setClip(this.targetBoxWidth - 1 * offset - 5, 128 - imgHeight - 8, offset, imgHeight);
                g.drawImage(screen.renderer.images[13], this.targetBoxWidth - 1 * offset - 5, 128 - imgHeight - 8, Graphics.LEFT | Graphics.TOP);
            }
        }
    }
    
    /**
     * Eases the box the same way as paintDialog but draws no border. Once the size has settled it
     * shows the title, scoreSum with one sprite beside it, and bonusPoints, then a scrollable list
     * of entries outside mode 2.
     */
    private void paintStats(Graphics g)
    {
        boolean finished = true;
        int sizeDiff = 0;
        int centerX = 0;
        int centerY = 0;
        int delta = 0;
        if ((sizeDiff = this.targetBoxWidth - this.boxWidth) != 0)
        {
            finished = false;
            delta = Math.max(2, Math.abs(sizeDiff / 3));
            if (Math.abs(sizeDiff) < delta) {
                this.boxWidth = this.targetBoxWidth;
            } else if (sizeDiff > 0) {
                this.boxWidth += delta;
            } else if (sizeDiff < 0) {
                this.boxWidth -= delta;
            }
        }
        if ((sizeDiff = this.targetBoxHeight - this.boxHeight) != 0)
        {
            finished = false;
            delta = Math.max(2, Math.abs(sizeDiff / 3));
            if (Math.abs(sizeDiff) < delta) {
                this.boxHeight = this.targetBoxHeight;
            } else if (sizeDiff > 0) {
                this.boxHeight += delta;
            } else if (sizeDiff < 0) {
                this.boxHeight -= delta;
            }
        }
        if ((centerX = this.targetBoxX - this.boxX) != 0)
        {
            delta = Math.max(4, Math.abs(centerX / 3));
            if (Math.abs(centerX) < delta) {
                this.boxX = this.targetBoxX;
            } else if (centerX > 0) {
                this.boxX += delta;
            } else if (centerX < 0) {
                this.boxX -= delta;
            }
        }
        if ((centerY = this.targetBoxY - this.boxY) != 0)
        {
            delta = Math.max(4, Math.abs(centerY / 3));
            if (Math.abs(centerY) < delta) {
                this.boxY = this.targetBoxY;
            } else if (centerY > 0) {
                this.boxY += delta;
            } else if (centerY < 0) {
                this.boxY -= delta;
            }
        }
        paintBackground(g);
        if (finished)
        {
            g.setClip(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
            g.setColor(0);
            g.fillRoundRect(this.boxX + 6, this.boxY + 6, this.boxWidth - 12, SceneRenderer.fonts[0].height + 4, 10, 10);
            SceneRenderer.fonts[0].drawChars(g, this.title.toCharArray(), this.boxX + this.boxWidth / 2, this.boxY + 7, Graphics.HCENTER | Graphics.TOP);
            SceneRenderer.fonts[1].drawChars(g, ("" + screen.scoreSum).toCharArray(), 60, this.boxY + 4 + screen.renderer.lineHeight + 4, Graphics.RIGHT | Graphics.TOP);
            screen.renderer.drawSpriteRow(g, 1, 68, this.boxY + 8 + screen.renderer.lineHeight + 4);
            SceneRenderer.fonts[1].drawChars(g, (screen.texts[6] + ": " + screen.bonusPoints).toCharArray(), 64, this.boxY + 4 + screen.renderer.lineHeight * 2 + 4, Graphics.HCENTER | Graphics.TOP);
            if (this.mode != 2)
            {
                g.setClip(8, 42, 113, 76);
                g.setColor(0xFFFFFF);
                g.drawRect(8, 50, 112, 59);
                int blobH = 0;
                int count = this.visibleCount;
                // Entry i has text texts[56 + i] wrapped to 72 pixels and value bonusValues[i]
                // right-aligned at x 118, with each entry two line heights apart. An entry
                // wrapping past two lines pushes only the next entry down by blobH and cuts one
                // entry from count.
                for (int i = this.scrollOffset; i < count + this.scrollOffset; i++)
                {
                    int nLines = SceneRenderer.fonts[1].wrapText(screen.texts[56 + i].toCharArray(), 72).length;
                    SceneRenderer.fonts[1].drawWrapped(g, screen.texts[56 + i].toCharArray(), 10, 42 + 2 * (i - this.scrollOffset) * screen.renderer.lineHeight + 2 + blobH, 72, screen.renderer.lineHeight * 3, Graphics.LEFT | Graphics.TOP, 0, nLines);
                    SceneRenderer.fonts[1].drawChars(g, (GameCanvas.bonusValues[i] + "").toCharArray(), 118, 42 + 2 * (i - this.scrollOffset) * screen.renderer.lineHeight + screen.renderer.lineHeight - 2 + blobH, Graphics.RIGHT | Graphics.TOP);
                    if (nLines > 2)
                    {
                        blobH = (nLines - 2) * screen.renderer.lineHeight + 2;
                        count--;
                    }
                    else
                    {
                        blobH = 0;
                    }
                    // Entries whose notYetAchieved flag is false get images[8] beside each of
                    // their wrapped lines.
                    if (!screen.notYetAchieved[i])
                    {
                        g.setClip(8, 42, 112, 84);
                        for (int j = 1; j <= nLines; j++) {
                            g.drawImage(screen.renderer.images[8], 10, 42 + (2 * (i - this.scrollOffset) + j) * screen.renderer.lineHeight - 1, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                int offset = screen.renderer.images[13].getWidth();
                int imgHeight = screen.renderer.images[13].getHeight();
                g.setClip(128 - 2 * offset, 128 - imgHeight - 4, offset, imgHeight);
                g.drawImage(screen.renderer.images[13], 128 - 2 * offset, 128 - imgHeight - 4, Graphics.LEFT | Graphics.TOP);
                if (this.scrollOffset > 0)
                {
                    int wOffset = screen.renderer.images[11].getWidth();
                    g.setClip(64 - wOffset, 128 - imgHeight - 4, wOffset, screen.renderer.images[11].getHeight());
                    g.drawImage(screen.renderer.images[12], 64 - wOffset, 128 - imgHeight - 4, Graphics.LEFT | Graphics.TOP);
                }
                // The end of the list is taken as 20 entries, so images[11] shows while
                // scrollOffset is below 20 - visibleCount.
                if (this.scrollOffset < 20 - this.visibleCount)
                {
                    int wOffset = screen.renderer.images[11].getWidth();
                    g.setClip(64 + wOffset, 128 - imgHeight - 4, wOffset, screen.renderer.images[11].getHeight());
                    g.drawImage(screen.renderer.images[11], 64 + wOffset, 128 - imgHeight - 4, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }
    
    /**
     * Page p covers five levels and is tested through its last level, index p * 5 - 1; page 2
     * checks index 9. If that level is unlocked and has stars and position > 0, the preview is
     * shown. Otherwise texts[24] is drawn.
     */
    private static void paintPage(Graphics g)
    {
        if ((position > 0) && (!screen.levelLocked[(page * 5 - 1)]) && (screen.stars[(page * 5 - 1)] != 0))
        {
            if (!flipping)
            {
                SceneRenderer.transitionActive = true;
                lastPage = page;
                // For the first ten calls counted by SceneRenderer.frameCounter, the page image is
                // loaded instead of drawn; after that the preview is drawn.
                if (SceneRenderer.frameCounter < 10)
                {
                    screen.renderer.loadResImage(g, page * 5);
                    SceneRenderer.frameCounter += 1;
                }
                else
                {
                    screen.renderer.drawLevelPreview(g, page);
                }
            }
            else
            {
                // While flipping, the image of the page recorded in lastPage is released instead
                // of drawing anything.
                screen.renderer.unloadResImage(lastPage * 5);
            }
        }
        else {
            SceneRenderer.fonts[0].drawChars(g, screen.texts[24].toCharArray(), screen.viewWidth / 2, screen.viewHeight - 80, Graphics.HCENTER | Graphics.TOP);
        }
        g.setClip(0, 0, 128, 128);
        // images[15] appears on the right only when a next page exists and would pass the same
        // test; images[26] appears on the left for any page after the first.
        if ((page < 4) && (position > 0) && (!screen.levelLocked[((page + 1) * 5 - 1)]) && (screen.stars[((page + 1) * 5 - 1)] != 0)) {
            g.drawImage(screen.renderer.images[15], 120, 64, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (page > 1) {
            g.drawImage(screen.renderer.images[26], 12, 64, Graphics.HCENTER | Graphics.VCENTER);
        }
        String pageText = page + "/4";
        SceneRenderer.fonts[1].drawChars(g, pageText.toCharArray(), 59, 118, Graphics.HCENTER | Graphics.TOP);
        SceneRenderer.fonts[0].drawChars(g, screen.texts[12].toCharArray(), screen.viewWidth - 22, screen.viewHeight - 10, Graphics.HCENTER | Graphics.TOP);
    }
    
    /**
     * Draws the ring background under a 70-pixel bottom panel: texts[15] as the title, texts[16]
     * as the body, and texts[1] and texts[2] in the bottom corners.
     */
    private void paintBottomBar(Graphics g)
    {
        paintBackground(g);
        screen.renderer.drawFrameBorder(g, 0, screen.viewHeight - 70, screen.viewWidth, 70);
        g.setClip(0, screen.viewHeight - 70, screen.viewWidth, 70);
        g.setColor(0);
        g.fillRoundRect(6, screen.viewHeight - 70 + 6, screen.viewWidth - 12, SceneRenderer.fonts[0].height + 4, 10, 10);
        SceneRenderer.fonts[0].drawChars(g, screen.texts[15].toCharArray(), screen.viewWidth / 2, screen.viewHeight - 70 + 7, Graphics.HCENTER | Graphics.TOP);
        SceneRenderer.fonts[1].drawChars(g, screen.texts[16].toCharArray(), screen.viewWidth / 2, screen.viewHeight - 40 + 7, Graphics.HCENTER | Graphics.TOP);
        SceneRenderer.fonts[0].drawChars(g, screen.texts[1].toCharArray(), 6, screen.viewHeight - 6, Graphics.LEFT | Graphics.BASELINE);
        SceneRenderer.fonts[0].drawChars(g, screen.texts[2].toCharArray(), screen.viewWidth - 6, screen.viewHeight - 6, Graphics.RIGHT | Graphics.BASELINE);
    }
    
    /**
     * Same layout as paintBottomBar with texts[89] as the title and texts[92] wrapped into at most
     * two lines. The border is requested 80 high from 70 above the bottom, so it reaches past the
     * view while the clip stays at 70.
     */
    private void paintBottomBarWide(Graphics g)
    {
        paintBackground(g);
        screen.renderer.drawFrameBorder(g, 0, screen.viewHeight - 70, screen.viewWidth, 80);
        g.setClip(0, screen.viewHeight - 70, screen.viewWidth, 70);
        g.setColor(0);
        g.fillRoundRect(6, screen.viewHeight - 70 + 6, screen.viewWidth - 12, SceneRenderer.fonts[0].height + 4, 10, 10);
        SceneRenderer.fonts[0].drawChars(g, screen.texts[89].toCharArray(), screen.viewWidth / 2, screen.viewHeight - 70 + 7, Graphics.HCENTER | Graphics.TOP);
        SceneRenderer.fonts[1].drawWrapped(g, screen.texts[92].toCharArray(), 5, screen.viewHeight - 50, screen.viewWidth - 10, screen.renderer.lineHeight, Graphics.HCENTER | Graphics.TOP, 0, 2);
        
        SceneRenderer.fonts[0].drawChars(g, screen.texts[1].toCharArray(), 6, screen.viewHeight - 4, Graphics.LEFT | Graphics.BASELINE);
        SceneRenderer.fonts[0].drawChars(g, screen.texts[2].toCharArray(), screen.viewWidth - 6, screen.viewHeight - 4, Graphics.RIGHT | Graphics.BASELINE);
    }
	

}
