/*
 * Holds one side's cards and turn logic for a two-sided card battle, and drives it once per frame
 * through updateFrame. Cards are byte ids grouped by range: 0-57 generals, 58-66 tactics and 67-76
 * equipment; each instance draws into a five-card hand from its slots pool, and equipment, tactics
 * and captured cards are added to outTiles. updateFrame switches on the shared
 * GameState.turnState: state 0 browses the hand (or runs aiThink for side 2), states 1, 2 and 3
 * place a general, equipment or tactic, state 5 runs the move menu and state 6 waits before going
 * to pendingState. Side 1 reacts to keys, while side 2 is steered by aiThink, aiPickWeapon and
 * aiPickTarget, which step through byte state fields across frames. Every play ends in
 * setStateAndClear, which also resets the AI steps, so the AI re-evaluates from its first step
 * after each card.
 */
package newPackage;

import graphics.GraphicsUtil;
import graphics.ImageStore;
import graphics.Prompt;
import graphics.UiConstants;

import javax.microedition.lcdui.Graphics;

//玩家
public class Player {

    public byte flag;
    /**
     * Length given to slots, outTiles and deadSoldiers by the constructor.
     */
    public int capacity;
    /**
     * Draw pool of card ids, with -1 for an empty slot; refillHand takes cards out through
     * removeSlot, and slotCount tracks how many entries are filled.
     */
    public byte[] slots;
    /**
     * Cards that have left play for this side: equipment and tactics when used, and captured
     * units' cards added by handleCast; addOutTile fills the first -1 entry.
     */
    public byte[] outTiles;
    /**
     * Card ids below 12 recorded by markDead, with -1 for unused entries; recordDeadCount folds
     * them into deadCounts, and fillDeadSoldiers expands deadCounts back into this array.
     */
    public byte[] deadSoldiers;
    /**
     * Five hand positions holding card ids or -1; compactArray keeps filled positions at the front
     * so that targetIndex can range over 0 to handCount - 1.
     */
    public byte[] hand = new byte[5];

    /**
     * Count per card id 0 to 11, the same bound that markDead puts on what enters deadSoldiers.
     */
    public byte[] deadCounts = new byte[12];

    /**
     * Cards drawn in order into hand positions 0 to 4 when GameState.demoMode is set, instead of
     * random picks.
     */
    public byte[] defaultHand = new byte[]{14, 72, 63, 0, 12};

    public byte phase;
    public byte[] buffer = new byte[16];
    public byte pickIndex;
    public byte[] tempSlots = new byte[9];
    public byte cursor;
    public byte[] tileStack = new byte[10];

    /**
     * Cards of each kind played this turn, checked by tryEnterState against GameState.maxGenerals,
     * maxWeapons and maxTactics, and zeroed by resetCounters.
     */
    public int playedGeneral = 0;
    public int playedWeapon = 0;
    public int playedTactic = 0;
    /**
     * 1 for the instance stored as GameState.player and 2 for GameState.enemy; board columns,
     * energy targets and key handling all branch on it.
     */
    public byte side = 0;
    /**
     * Clamped by increaseEnergy and decreaseEnergy, which write through GameState.player or
     * GameState.enemy as chosen by side rather than through this.
     */
    public byte energy;
    /**
     * Hand position currently selected; the left and right keys move it, the AI sets it, and
     * compactArray and advanceWait reset it to 0.
     */
    public int targetIndex;
    /**
     * Number of hand positions as counted by refillHand, decremented on each play; it is the wrap
     * limit for targetIndex.
     */
    public int handCount = 0;


    public static int counter;

    /**
     * Static, so shared by both instances: observing is set by the 0 key, castingFlag marks a
     * capture in progress in handleCast, and cancelFlag latches once card 62 has been handled
     * outside an animation.
     */
    public static boolean observing, castingFlag, cancelFlag;
    /**
     * Static latches for cards 63 and 65: a handleAction call while the flag is clear closes the
     * cast and, outside an animation, sets the flag; once the flag is set, later calls do neither.
     */
    public static boolean secondTacticUsed, thirdTacticUsed;
    /**
     * Result of castTactic for cards 64 and 66, which handleCast reads as a unit index; -1 makes
     * handleCast close the cast at once.
     */
    public byte lastFound;
    /**
     * False until aiThink has rebuilt its card lists and board scan; it is cleared after every
     * play and by resetAi, so the next aiThink call rescans.
     */
    boolean initialized;

    byte generalCount = 0;
    byte weaponCount = 0;
    byte tacticCount = 0;
    byte[] generalList = {-1, -1, -1, -1, -1};
    byte[] weaponList = {-1, -1, -1, -1, -1};
    byte[] tacticList = {-1, -1, -1, -1, -1};
    /**
     * Unit indices of this side's generals on the board, one list per row 0 to 2, with row0Count,
     * row1Count and row2Count as fill counts; aiThink running on the enemy writes the lists of
     * both instances.
     */
    byte[][] categorized = new byte[3][20];
    byte row0Count, row1Count, row2Count;
    /**
     * Unit indices of side 1's generals on the board, collected by aiThink and sorted strongest
     * first by their cards' field 0.
     */
    byte[] sortedCards = new byte[20];

    byte sortedCount = 0;
    byte deadCount = 0;
    /**
     * On the enemy instance, the position in tacticList that the AI is considering; it rises
     * whenever a tactic is skipped or card 64 finishes, and resetAi zeroes it.
     */
    byte attackCount;
    /**
     * Board row (0 to 2) chosen by aiPickWeapon or aiPickTarget for the card being played.
     */
    byte choice;
    /**
     * AI step: 0 general, 1 equipment, 2 tactic, 55 wait and then hand over initiative, 66 play
     * the chosen card; setStateAndClear resets it to 0.
     */
    byte state;
    /**
     * Sub-step of general placement in the harder AI: 0 counts opponents, 1 scans them, 2 falls
     * back to the strongest, 66 plays; only resetAi resets it.
     */
    byte subState;
    /**
     * Opposing unit index that the AI measures against, with targetCost holding its card's field
     * 0.
     */
    byte target = 0;
    byte targetCost = 0;
    /**
     * Strongest general in the AI's hand and its field 0, compared against targetCost.
     */
    byte firstCard = 0;
    byte firstCost = 0;

    /**
     * Board cursor: menuX is the column forced by the current placement state and menuY the row 0
     * to menuCount - 1; menuY is also the row argument to castTactic.
     */
    public byte menuX;
    public byte menuY;
    /**
     * Frame counter shared by advanceWait and tickWait; each zeroes it when it fires.
     */
    public int waitCounter;

    /**
     * Frames elapsed in showRoundTip's blink cycle.
     */
    public int frameCounter;

    public int lastVal;

    /**
     * turnState entered after the wait in state 6; tryPlayCard and placeWeapon set it to 0.
     */
    public byte pendingState;

    public String[] categoryNames = new String[]{"甲", "骑", "盾", "枪", "术", "射"};
    public String[] skillNames = new String[]{"\u63a2\u62a5", "\u8c23\u8a00", "\u5929\u7c41", "\u653b\u57ce", "\u6258\u5b64",
            "\u5355\u9a91", "\u6012\u559d", "\u89c2\u661f", "\u9f99\u80c6", "\u67ad\u96c4", "\u864e\u75f4",
            "\u575a\u5b88", "\u5a01\u540d", "\u5236\u8861", "\u706b\u653b", "\u8054\u59fb", "\u9690\u5fcd",
            "\u9b3c\u624d", "\u98de\u5c06", "\u95ed\u6708", "\u98de\u9a91", "\u795e\u5251"};
    public boolean showingText;
    /**
     * Set while this instance's tactic is being played, so that state 3 hides the cursor and runs
     * handleAction once the animation ends; resetCast clears it.
     */
    boolean busy;

    /**
     * Target cell for card 62 in useCardAction; a -1 in either one makes handleAction close the
     * cast.
     */
    byte strikeColumn;
    byte strikeRow;

    /**
     * Capture animation state for handleCast: the unit's card, its owner, and the pixel position
     * that moveCast moves.
     */
    boolean castStarted = false;
    int castX, castY;
    byte castTile, castSide;

    /**
     * Rows per board column, the wrap limit for menuY.
     */
    int menuCount = 3;
    /**
     * Sub-step of aiPickWeapon: 0 chooses the row, 1 places the card.
     */
    byte subStateInt;
    /**
     * Sub-step of aiPickTarget: 0 decides, 1 casts, 2 resolves.
     */
    byte sub;


    /**
     * Sizes the three per-side arrays to capacity and empties the hand. Side 1 then rebuilds
     * deadSoldiers from deadCounts, and the loop after it clears deadSoldiers for side 2 only, so
     * side 1 keeps what fillDeadSoldiers wrote. slots and outTiles start as all -1 for every side,
     * with slotCount at 0.
     */
    public Player(byte side, int capacity, byte option) {
        this.capacity = capacity;
        this.side = side;
        slots = new byte[capacity];
        outTiles = new byte[capacity];
        deadSoldiers = new byte[capacity];
        for (int i = 0; i < hand.length; i++) {
            hand[i] = -1;
        }

        if (side == 1) {
            fillDeadSoldiers(option);
        }
        for (int i = 0; i < deadSoldiers.length; i++) {
            if (side == 2) {
                deadSoldiers[i] = -1;
            }
            outTiles[i] = -1;
            slots[i] = -1;
        }
    }

    //补充对应死亡牌位数量
    public void fillDeadSoldiers(byte option) {
        // Writes each card id i into deadSoldiers deadCounts[i] times, in ascending id order, then
        // pads the rest with -1. The counts must sum to at most capacity, or the write goes past
        // the array's end. Example: counts {2, 0, 1, 0...} with capacity 5 give {0, 0, 2, -1, -1}.
        int save_i = 0;//存储一共有的数量
        for (int i = 0; i < deadCounts.length; i++) {
            System.out.println("i =" + i);
            for (int j = 0; j < deadCounts[i]; j++) {
                System.out.print("save_i =" + save_i);
                deadSoldiers[save_i++] = (byte) i;
            }
        }
        //如果不满就补-1
        for (int i = 0; i < deadSoldiers.length - save_i; i++) {
            deadSoldiers[save_i + i] = -1;
        }
        for (int i = 0; i < deadSoldiers.length - save_i; i++) {
            System.out.print(deadSoldiers[i] + ",");
        }
    }

    //随机生成
    public static int randomInRange(int min, int max) {
        // Maps Random.nextInt to min..max inclusive: the remainder of any int by range lies
        // strictly between -range and range, and Math.abs folds it into 0 to range - 1. Example:
        // min 0, max 4 and value -13 give -13 % 5 = -3, then abs 3, so the result is 3.
        int range = max - min + 1;
        int value = GameState.random.nextInt();
        return min + Math.abs(value % range);
    }

    /**
     * Fills each -1 hand position with a card taken out of slots: fixed cards from defaultHand in
     * demo mode, random ones otherwise. handCount rises once for every position visited, filled or
     * not, so it counts up from its previous value; resetCounters zeroes it. Drawing stops as soon
     * as slotCount reaches 0, which leaves later positions as they were.
     */
    public void refillHand() {

        int i = 0;
        while (i < hand.length) {
            if (hand[i] == -1) {
                if (GameState.demoMode) {
                    hand[i] = defaultHand[i];
                } else {
                    hand[i] = pickRandomSlot();
                }

                // removeSlot clears only the first matching slot, so duplicate ids stay drawable;
                // a card not found in slots, as can happen with defaultHand, leaves slotCount
                // unchanged.
                removeSlot(hand[i]);
                if (slotCount == 0) {
                    handCount++;
                    return;
                }
            }
            handCount++;
            i++;
        }
    }

    /**
     * Picks random slot indices until one holds a card, so it returns only once a filled entry
     * exists; refillHand stops calling it when slotCount is 0.
     */
    public byte pickRandomSlot() {
        byte i = -1;

        // 抽到空位就重抽
        while (i == -1) {
            i = slots[randomInRange(0, slots.length - 1)];
        }

        return i;
    }

    /**
     * Returns a new array with the non -1 entries moved to the front in their original order and
     * -1 behind them, then ordered by descending generalStats field index using an exchange sort.
     * With loadAttribute set the entries are card ids; otherwise they are unit indices, and each
     * card id is read from units field 2. Example: card ids {-1, 5, 3}, where field 0 is 2 for
     * card 5 and 6 for card 3, become {3, 5, -1}.
     */
    public byte[] sortByValue(byte[] srcArray, byte index, boolean loadAttribute) {

        byte cardA, cardB, currentA, currentB;
        byte[] sortedArray = new byte[srcArray.length];
        byte cardCount = 0;
        // Each position is set to -1 before it is considered; the copy writes only to cardCount -
        // 1, which never exceeds i, so no unread source entry is overwritten.
        for (byte i = 0; i < sortedArray.length; i++) {
            sortedArray[i] = -1;
            if (srcArray[i] != -1) {
                cardCount++;
                sortedArray[cardCount - 1] = srcArray[i];
            }
        }
        // Sort in descending order of the chosen attribute
        for (int i = 0; i < cardCount - 1; i++) {
            for (int j = i + 1; j < cardCount; j++) {
                if (loadAttribute) {
                    // Compare card attributes directly
                    cardA = sortedArray[i];
                    cardB = sortedArray[j];
                    currentA = GameState.generalStats[cardA * 5 + index];
                    currentB = GameState.generalStats[cardB * 5 + index];

                    if (currentA < currentB) {
                        byte temp = sortedArray[i];
                        sortedArray[i] = sortedArray[j];
                        sortedArray[j] = temp;
                    }
                } else {
                    cardA = GameState.units[sortedArray[i] * GameState.unitStride + 2];
                    cardB = GameState.units[sortedArray[j] * GameState.unitStride + 2];
                    currentA = GameState.generalStats[cardA * 5 + index];
                    currentB = GameState.generalStats[cardB * 5 + index];

                    if (currentA < currentB) {
                        byte temp = sortedArray[i];
                        sortedArray[i] = sortedArray[j];
                        sortedArray[j] = temp;
                    }
                }


            }
        }

        return sortedArray;
    }

    /**
     * Field a of card index's five-byte generalStats record; this class reads field 0 as the value
     * the AI compares, 1 as the category icon, 2 as a second digit stat, 3 as the pip count and 4
     * as the skill icon.
     */
    public byte lookupStat(byte index, byte a){
    	return GameState.generalStats[index * 5 + a];
    }
    /**
     * Field a of unit index's record in GameState.units, with stride GameState.unitStride; the
     * fields read here are 0 owner side, 2 card id, 3 column and 4 row.
     */
    public byte lookupUnit(byte index, byte a){
    	return GameState.units[index * GameState.unitStride + a];
    }
    
    public byte countOf(byte slot) {
        int count = 0;

        lookupStat(slot, (byte) 1);
        for (byte i = 0; i < weaponCount; i++) {
        }

        return (byte) count;
    }

    // 判断是武将卡、装备卡、还是策略锦囊卡的函数
    public byte classifyTile(int slotIndex) {
        int type = 0;

        System.out.print("即将出的牌是：" + slotIndex);
        // Ranges are checked in the order general, equipment, tactic; any other value, including
        // -1 for an empty position, yields 0, which tryEnterState ignores.
        if (hand[slotIndex] >= 0 && hand[slotIndex] <= 57) {
            // 武将卡
            type = 1;
        } else if (hand[slotIndex] >= 67 && hand[slotIndex] <= 76) {
            // 装备卡
            type = 2;
        } else if (hand[slotIndex] >= 58 && hand[slotIndex] <= 66) {
            // 策略锦囊卡
            type = 3;
        }
        System.out.println("，属于类型是：" + type);
        return (byte) type;
    }

    /**
     * Records unit id's card in the first free deadSoldiers entry, but only for card ids below 12;
     * when no entry is free the card is dropped.
     */
    public void markDead(byte id) {

        byte card = lookupUnit(id , (byte) 2);
        if (card < 12) {
            for (int i = 0; i < deadSoldiers.length; i++) {
                if (deadSoldiers[i] == -1) {
                    deadSoldiers[i] = card;
                    System.out.println("死亡的士兵：" + id);
                    return;
                }
            }
        }
    }

    /**
     * Stores tile at the first -1 entry; if outTiles is full the tile is dropped.
     */
    public void addOutTile(byte tile) {
        for (int i = 0; i < outTiles.length; i++) {
            if (outTiles[i] == -1) {
                outTiles[i] = tile;
                break;
            }
        }
    }

    /**
     * Clears the first entry equal to tile; a tile that is not present leaves the array as it is.
     */
    public void removeOutTile(byte tile) {
        for (int i = 0; i < outTiles.length; i++) {
            if (outTiles[i] == tile) {
                outTiles[i] = -1;
                break;
            }
        }
    }

    /**
     * Clears the first slot holding index and lowers slotCount; with no match, slotCount is
     * unchanged.
     */
    public void removeSlot(byte index) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == index) {
                slots[i] = -1;
                slotCount--;
                break;
            }
        }
    }

    /**
     * Puts index in the first empty slot and raises slotCount; with no empty slot nothing changes.
     */
    public void addSlot(byte index) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == -1) {
                slots[i] = index;
                slotCount++;
                break;
            }
        }
    }

    /**
     * Adds every recorded death to deadCounts without clearing it first, so a second call on the
     * same deadSoldiers counts each death twice; ids are 0 to 11, the range markDead allows.
     */
    public void recordDeadCount() {

        for (byte i = 0; i < deadSoldiers.length; i++) {
            if (deadSoldiers[i] != -1) {
                System.out.println("成功添加一个死亡牌" + deadSoldiers[i]);
                deadCounts[deadSoldiers[i]]++;
            }
        }
        for (byte x = 0; x < deadCounts.length; x++) {

            System.out.println("死亡的个数统计是" + x + ",," + deadCounts[x]);

        }
    }

    /**
     * Moves to turnState 1, 2 or 3 for a general, equipment or tactic when that kind's per-turn
     * count is below its limit; otherwise it sets limitReached so that updateFrame shows the
     * once-per-turn notice. Any other state value, such as classifyTile's 0, only clears
     * limitReached.
     */
    public void tryEnterState(byte state) {

        limitReached = false;
        if (state == 1) {
            if (playedGeneral < GameState.maxGenerals) {
                setStateAndClear(state);
            } else {

                limitReached = true;
            }
        } else if (state == 2) {
            if (playedWeapon < GameState.maxWeapons) {
                setStateAndClear(state);
            } else {
                limitReached = true;
            }
        } else if (state == 3) {
            if (playedTactic < GameState.maxTactics) {
                setStateAndClear(state);
            } else {
                limitReached = true;
            }
        }
    }

/**
 * Raised by tryEnterState on a blocked play; it is cleared by showRoundTip, by hand navigation, or
 * when it is not side 1's turn.
 */
public boolean limitReached;

    /**
     * Blinks the red notice: frameCounter rises on each call, the text is skipped on every fifth
     * frame, and once the counter passes 50 it resets and clears limitReached, so one notice lasts
     * 51 calls.
     */
    public void showRoundTip() {
        frameCounter++;
        GameState.gfx.setColor(0xFF0000);
        if (frameCounter % 5 != 0) {
            GameState.gfx.drawString("本回合只能出一次", GameState.screenWidth / 2, 70, Graphics.HCENTER | Graphics.TOP);
        }
        if (frameCounter > 50) {
            frameCounter = 0;
            limitReached = false;
        }
    }

    /**
     * Places the selected general at column x, row y when that cell is empty and x is this side's
     * entry column, 1 for side 1 and 10 for side 2; otherwise it returns with nothing changed. On
     * success it counts the play, removes the card from the hand and enters wait state 6, so play
     * returns to state 0 after GameState.waitFrames.
     */
    public void tryPlayCard(byte x, byte y, int i) {
        System.out.println("peo_index =" + targetIndex + "=" + hand[targetIndex]);

        if (GameState.board[x][y] != -1) {
            System.out.println("不可以放牌");
            return;
        }

        byte entryColumn = (byte) (side == 1 ? 1 : 10);
        if (x == entryColumn) {
            // The unit goes to the owning instance chosen by side, and the card's field 3 is
            // passed along.
            GameState.placeUnit(side == 1 ? GameState.player : GameState.enemy, hand[targetIndex], x, y, lookupStat(hand[targetIndex],(byte)3), 0);
        } else {
            return;
        }

        pendingState = 0;
        setStateAndClear((byte) 6);
        playedGeneral++;
        handCount--;
        hand[targetIndex] = -1;
        // compactArray also sets targetIndex back to 0.
        hand = compactArray(hand);
        System.out.println("可以放牌" + playedGeneral);
        // Clearing initialized makes aiThink rebuild its lists from the new hand and board.
        initialized = false;
    }
    /**
     * Equipment card last placed in each of the three rows, written by placeWeapon.
     */
    byte[] lastPlaced = new byte[3];

    /**
     * Puts the selected equipment card in this side's equipment column, 0 for side 1 and 11 for
     * side 2, at row yTile 0 to 2; other columns are ignored. It adds the card to outTiles, writes
     * the card id straight into GameState.board, then counts the play and enters wait state 6.
     */
    public void placeWeapon(int xTile, int yTile) {
        byte weaponColumn = (byte) (side == 1 ? 0 : 11);
        if (xTile != weaponColumn) {
            return;
        }

        addOutTile(hand[targetIndex]);
        lastPlaced[yTile] = hand[targetIndex];
        GameState.board[xTile][yTile] = hand[targetIndex];
        pendingState = 0;
        setStateAndClear((byte) 6);
        playedWeapon++;
        handCount--;
        hand[targetIndex] = -1;
        hand = compactArray(hand);
        System.out.println("可以放牌");
        initialized = false;
    }

    /**
     * Position of the first hand entry equal to cardId; when there is none it returns 0, the same
     * result as a match in position 0, whereas indexOfInArray returns -1.
     */
    public byte indexOfHand(byte cardId) {
        byte foundIndex = 0;
        for (byte i = 0; i < hand.length; i++) {
            if (hand[i] == cardId) {
                foundIndex = i;
                break;
            }
        }
        return foundIndex;
    }

    /**
     * Counts one frame; on reaching GameState.waitFrames it resets the selection and the counter,
     * sets turnState to targetState and returns true. The test is equality, so the counter must
     * start below waitFrames.
     */
    public boolean advanceWait(byte targetState) {
        waitCounter++;
        if (waitCounter == GameState.waitFrames) {
            targetIndex = 0;
            GameState.turnState = targetState;

            waitCounter = 0;
            return true;
        }
        return false;
    }
    /**
     * Same frame count with an explicit limit and no state change; the AI's handover step uses it.
     */
    public boolean tickWait(int maxWait) {
        waitCounter++;
        if (waitCounter == maxWait) {
            waitCounter = 0;
            return true;
        }
        return false;
    }

    /**
     * Starts a tactic's effect: the card goes to outTiles first, then cards 62 to 66 call
     * GameState.castTactic with a mode and a target side, using menuY as the row. Cards 58 to 61
     * do nothing more here, because handleAction applies their effect later.
     */
    public void useCardAction(byte cardId) {

        {
            addOutTile(cardId);
            switch (cardId) {
                case 62:
                    // Card 62 targets side 2 when side 1 plays it, and otherwise whichever side
                    // holds GameState.initiative; it then strikes the cell in strikeColumn and
                    // strikeRow if both are set.
                    GameState.castTactic(1, side == 1 ? 2 : GameState.initiative, menuY);
                    if (strikeColumn != -1 && strikeRow != -1) {
                        GameState.strikeAt(strikeColumn, strikeRow, side == 1 ? 2 : GameState.initiative);
                    }
                    break;
                case 63:
                    GameState.castTactic(2, side == 1 ? 2 : 1, menuY);
                    break;
                case 64:
                    // Cards 64 and 66 keep castTactic's result for handleCast: 64 aims at the
                    // opponent, 66 at this side.
                    lastFound = GameState.castTactic(0, side == 1 ? 2 : 1, menuY);
                    break;
                case 65:
                    GameState.castTactic(3, side == 1 ? 2 : 1, menuY);

                    break;
                case 66:
                    lastFound = GameState.castTactic(0, side == 1 ? 1 : 2, menuY);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Finishes a tactic after its animation; state 3 calls it every frame for side 1, and
     * aiPickTarget step 2 calls it for side 2, until resetCast ends the play. Cards 58 to 61
     * change energy at once and set the effect display fields; cards 62 to 66 wait on the
     * animation or capture before closing.
     */
    public void handleAction(byte cardId) {
        switch (cardId) {
            // Card 58 drains 5 from the opponent, 59 adds 5 to this side, 60 adds 10 and 61 adds 5
            // to both; each change is clamped by the energy methods and reported through
            // effectSide and effectAmount.
            case 58:
                if (side == 1) {
                    GameState.enemy.decreaseEnergy(5);
                    GameState.effectSide = 2;
                } else {
                    GameState.player.decreaseEnergy(5);
                    GameState.effectSide = 1;
                }

                GameState.showDrain = true;
                GameState.effectAmount = 5;
                resetCast();
                break;
            case 59:
                if (side == 1) {
                    GameState.player.increaseEnergy(5);
                    GameState.effectSide = 1;
                } else {
                    GameState.enemy.increaseEnergy(5);
                    GameState.effectSide = 2;
                }

                GameState.showGain = true;
                GameState.effectAmount = 5;
                resetCast();
                break;
            case 60:
                if (side == 1) {
                    GameState.player.increaseEnergy(10);
                    GameState.effectSide = 1;
                } else {
                    GameState.enemy.increaseEnergy(10);
                    GameState.effectSide = 2;
                }

                GameState.showGain = true;
                GameState.effectAmount = 10;
                resetCast();
                break;
            case 61:
                GameState.player.increaseEnergy(5);
                GameState.enemy.increaseEnergy(5);
                GameState.showGainBoth = true;
                GameState.effectAmount = 5;
                resetCast();
                break;
            case 62:
                // Card 62 closes the cast when either strike coordinate is -1 and nothing
                // animates. Otherwise, with nothing animating, it sets cancelFlag, which stops
                // cancelIfNotLocked; during an animation with cancelFlag clear, cancelIfNotLocked
                // closes the cast.
                if ((strikeColumn == -1 || strikeRow == -1) && !GameState.animating) {
                    resetCast();
                }
                if (GameState.animating || cancelFlag) {
                } else {
                    cancelFlag = true;
                }
                cancelIfNotLocked();
                break;
            case 63:

                if (!secondTacticUsed) {
                    resetCast();
                }
                if (GameState.animating || secondTacticUsed) {
                } else {
                    secondTacticUsed = true;
                }

                break;
            case 64:
                // Card 64 moves the captured unit's card each frame through handleCast; when the
                // card arrives the enemy's tactic cursor advances, so the AI moves on to its next
                // tactic.
                if (GameState.animating) {
                } else if (handleCast(lastFound)) {
                    {
                        GameState.enemy.attackCount++;
                    }
                }
                break;
            case 65:
                if (!thirdTacticUsed) {
                    resetCast();
                }
                if (GameState.animating || thirdTacticUsed) {
                } else {
                    thirdTacticUsed = true;
                }

                break;
            // Card 66 runs the same capture without advancing the cursor.
            case 66:
                if (GameState.animating) {
                } else if (handleCast(lastFound)) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds i to this side's energy, capped at GameState.maxEnergyPlayer or maxEnergyEnemy.
     * Example: energy 28, cap 30 and i 5 give 30. The sum is computed as an int before the byte
     * field is written.
     */
    public void increaseEnergy(int i) {
        if (side == 1) {
            if (GameState.player.energy + i >= GameState.maxEnergyPlayer) {
                GameState.player.energy = GameState.maxEnergyPlayer;
            } else {
                GameState.player.energy += i;
            }
        } else {
            if (GameState.enemy.energy + i >= GameState.maxEnergyEnemy) {
                GameState.enemy.energy = GameState.maxEnergyEnemy;
            } else {
                GameState.enemy.energy += i;
            }
        }
    }

    /**
     * Subtracts i with a floor of 0. Example: energy 3 and i 5 give 0.
     */
    public void decreaseEnergy(int i) {
        if (side == 1) {
            if (GameState.player.energy - i <= 0) {
                GameState.player.energy = 0;
            } else {
                GameState.player.energy -= i;
            }
        } else {
            if (GameState.enemy.energy - i <= 0) {
                GameState.enemy.energy = 0;
            } else {
                GameState.enemy.energy -= i;
            }
        }
    }

    /**
     * Captures unit unitIndex and slides its card toward the owner's pile over several frames,
     * returning true on the frame it arrives. The first call reads the unit and, if
     * GameState.canCapture allows, adds the card to the owner's outTiles, removes the unit and
     * converts its cell to pixels; if the capture is refused, castStarted stays false and the next
     * call tries again. A -1 index closes the cast and returns false.
     */
    public boolean handleCast(byte unitIndex) {
        if (unitIndex == -1) {
            resetCast();
            return false;
        }
        if (!castStarted) {
            castingFlag = true;
            castTile = lookupUnit(unitIndex, (byte) 2);
            castSide = lookupUnit(unitIndex, (byte) 0);
            castX = lookupUnit(unitIndex, (byte) 3);
            castY = lookupUnit(unitIndex, (byte) 4);
            if (GameState.canCapture(castX, castY)) {
                if (castSide == 1) {
                    GameState.player.addOutTile(castTile);
                } else {
                    GameState.enemy.addOutTile(castTile);
                }

                castStarted = true;
                GameState.removeUnit(unitIndex);
                // Columns 8 and up, and columns 4 to 7, are shifted down to 0 to 3 before scaling.
                // Example: column 9 becomes 1, so castX becomes boardX + cellWidth.
                if (castX >= 8) {
                    castX -= 8;
                } else if (castX >= 4) {
                    castX = castX - 4;
                }
                castX = GameState.boardX + castX * GameState.cellWidth;
                castY = GameState.boardY + castY * GameState.cellHeight;
            }
        }

        // The target x is 73 for side 1's cards and 165 otherwise, with y at 10.
        if (castStarted && moveCast(castTile, castSide == 1 ? 73 : 165, 10)) {
            resetCast();
            return true;
        }
        return false;
    }

    /**
     * Steps castX and castY by 5 pixels and draws the card while either one is still at or beyond
     * its target, returning true once both are below. Example toward (73, 10) from (78, 15): the
     * first call moves to (73, 10), the second to (68, 5), and the third returns true without
     * drawing.
     */
    public boolean moveCast(byte tile, int tox, int toy) {
        int speed = 5;
        // A coordinate that is already below its target but at or under target minus 5 is pushed
        // up by 5, so it can swing back and forth until the other axis arrives.
        if (castX >= tox || castY >= toy) {
            if (castX > tox - speed) {
                castX -= speed;
            } else {
                castX += speed;
            }

            if (castY > toy - speed) {
                castY -= speed;
            } else {
                castY += speed;
            }

            GameState.drawCard(tile, castX, castY, false);
            return false;
        }
        return true;
    }

    /**
     * Ends the current tactic play: it marks a tactic played, clears the capture state, returns to
     * turnState 0 and removes the card at targetIndex from the hand, compacting the hand in place.
     * It sets playedTactic to 1 rather than adding to it, and for side 2 it also raises deadCount.
     */
    public void resetCast() {
        playedTactic = 1;
        sub = 0;
        castTile = 0;
        castSide = 0;
        castX = 0;
        castY = 0;

        setStateAndClear((byte) 0);
        // targetIndex must still point at the played card here; aiPickTarget sets it with
        // indexOfHand before handleAction runs.
        handCount--;
        hand[targetIndex] = -1;
        targetIndex = 0;
        compactArray(hand);

        castStarted = false;
        initialized = false;
        busy = false;
        castingFlag = false;
        if (side == 2) {
            deadCount++;
        }
    }

    /**
     * Closes the cast unless cancelFlag has been set.
     */
    public void cancelIfNotLocked() {
        if (!cancelFlag) {
            resetCast();
        }
    }

    /**
     * Every transition goes through here, so it resets the move choice and the AI sub-steps sub,
     * state and subStateInt; subState is left alone, and only resetAi clears it. Setting state to
     * 0 means the AI starts again from its general step after each card.
     */
    public void setStateAndClear(byte targetState) {
        GameState.moveChoice = 0;
        sub = 0;
        state = 0;
        subStateInt = 0;
        GameState.turnState = targetState;


    }

    /**
     * Per-frame driver that runs only while GameState.running: it resets the clip, handles the
     * step for GameState.turnState, and afterwards shows or drops the once-per-turn notice. Key
     * checks read presses (true argument), and for side 2 they all fail except the info key, so
     * the AI moves through the same states by calling its own methods.
     */
    public void updateFrame() {
        if (GameState.running) {
            GameState.gfx.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

            switch (GameState.turnState) {
                // State 0: outside demo mode, side 1 renders the hand on its turn, and side 2 runs
                // aiThink; then the keys browse, play or leave the hand.
                case 0:
                    if (side == 1 && !GameState.demoMode) {
                        if (GameState.isTurnOf(1)) {
                            renderHand();
                        }
                    } else if (side == 2) {
                        GameState.enemy.aiThink();
                    }


                    // Left and right wrap targetIndex over 0 to handCount - 1 and dismiss any
                    // prompt or notice. Example: with 4 cards, left from 0 selects 3.
                    if (isBackKey((true))) {
                        lastVal = 0;
                        Prompt.setVisible(false);
                        showingText = false;
                        limitReached = false;
                        if (targetIndex > 0) {
                            targetIndex--;
                        } else {
                            targetIndex = handCount - 1;
                        }
                    } else if (isNextKey((true))) {
                        lastVal = 0;
                        Prompt.setVisible(false);
                        showingText = false;
                        limitReached = false;
                        if (targetIndex < handCount - 1) {
                            targetIndex++;
                        } else {
                            targetIndex = 0;
                        }
                    }


                    // Fire or the left soft key asks tryEnterState for the kind of the selected
                    // card; a blocked kind raises limitReached instead of changing state.
                    if ((isConfirmKey((true)) || isMenuKey((true))) && !GameState.demoMode) {
                        showingText = false;
                        lastVal = 0;
                        Prompt.setVisible(false);
                        tryEnterState(GameState.player.classifyTile(targetIndex));
                        System.out.println("*****当前目标ID" + targetIndex + "  目标对应值是：" + hand[targetIndex] + "    需要跳转的状态是：" + GameState.turnState);
                    }


                    // The right soft key opens the move menu in state 5, the 0 key sets observing,
                    // and the pound key toggles the card text.
                    if (isCancelKey((true)) && !GameState.demoMode) {
                        showingText = false;
                        lastVal = 0;
                        Prompt.setVisible(false);
                        setStateAndClear((byte) 5);
                        System.out.println("转到移动状态");
                        GameState.moveMenuOpen = true;
                    } else if (isObserveKey((true)) && !GameState.demoMode) {
                        showingText = false;
                        lastVal = 0;
                        Prompt.setVisible(false);
                        observing = true;
                        System.out.println("转到观察状态");

                    } else if (isInfoKey((true)) && !GameState.demoMode) {
                        lastVal = 0;
                        Prompt.setVisible(false);
                        if (!showingText) {
                            showingText = true;
                        } else {
                            showingText = false;
                        }
                    }
                    break;


                // State 1: the cursor is held in this side's entry column and only the row moves,
                // wrapping over menuCount rows.
                case 1:

                    if (side != 2) {
                        GameState.gfx.drawImage(ImageStore.get("jiemian_5.png"), GameState.boardX - GameState.cursorOffsetX + menuX * GameState.cellWidth, GameState.boardY - GameState.cursorOffsetY + menuY * GameState.cellHeight, 0);
                    }
                    menuX = (byte) ((side == 1) ? 1 : 10);

                    if (isUpKey((true))) {
                        if (menuY > 0) {
                            menuY--;
                        } else {
                            menuY = (byte) (menuCount - 1);
                        }
                    } else if (isDownKey((true))) {
                        if (menuY < menuCount - 1) {
                            menuY++;
                        } else {
                            menuY = 0;
                        }
                    }


                    if ((isConfirmKey((true)) || isMenuKey((true))) && !GameState.demoMode) {
                        GameState.player.tryPlayCard(menuX, menuY, side);
                    }
                    if (side == 2) {
                        System.out.println("x " + menuX + "," + menuY);
                        // Side 2 places without keys. menuY from randomInRange can be 3, so it is
                        // wrapped to 0. If all three cells of the column are taken, the general
                        // limit is marked as reached and play returns to state 0, which sends
                        // aiThink on to equipment. Otherwise occupied rows are skipped with wrap,
                        // and the loop ends because at least one row is free.
                        int m = menuCount - 1;
                        if (menuY > m) {
                            menuY = 0;
                        }
                        // 三格都被占用：本回合不再出武将
                        if (GameState.board[menuX][0] != -1 && GameState.board[menuX][1] != -1 && GameState.board[menuX][2] != -1) {
                            playedGeneral = GameState.maxGenerals;
                            setStateAndClear((byte) 0);
                            break;
                        }
                        // 跳过已被占用的格子
                        while (GameState.board[menuX][menuY] != -1) {

                            if (menuY < m) {
                                menuY++;
                            } else { menuY = 0; }
                        }
                        GameState.enemy.tryPlayCard(menuX, menuY, side);
                    }

                    if (isCancelKey((true))) {
                        setStateAndClear((byte) 0);
                    }

                    break;
                // State 2: the same row cursor, in this side's equipment column; side 2 hands its
                // first equipment card to aiPickWeapon each frame.
                case 2:

                    if (side != 2) GameState.gfx.drawImage(ImageStore.get("jiemian_5.png"), GameState.boardX - GameState.cursorOffsetX + menuX * GameState.cellWidth, GameState.boardY - GameState.cursorOffsetY + menuY * GameState.cellHeight, 0);
                    menuX = (byte) ((side == 1) ? 0 : 11);

                    if (isUpKey((true))) {
                        if (menuY > 0) {
                            menuY--;
                        } else {
                            menuY = (byte) (menuCount - 1);
                        }
                    } else if (isDownKey((true))) {
                        if (menuY < menuCount - 1) {
                            menuY++;
                        } else {
                            menuY = 0;
                        }
                    }
                    if ((isConfirmKey((true)) || isMenuKey((true))) && !GameState.demoMode) {
                        GameState.player.placeWeapon(menuX, menuY);
                    }


                    if (side == 2) {
                        aiPickWeapon(weaponList[0]);
                    }


                    if (isCancelKey((true))) {
                        setStateAndClear((byte) 0);
                    }
                    break;
                // State 3: a three-cell cursor spans columns menuX to menuX + 2 of the chosen row,
                // starting at column 1 for side 1 and 8 for side 2.
                case 3:


                    if (!busy && side != 2) {
                        GameState.gfx.drawImage(ImageStore.get("jiemian_5.png"), GameState.boardX - GameState.cursorOffsetX + menuX * GameState.cellWidth, GameState.boardY - GameState.cursorOffsetY + menuY * GameState.cellHeight, 0);
                        GameState.gfx.drawImage(ImageStore.get("jiemian_5.png"), GameState.boardX - GameState.cursorOffsetX + (menuX + 1) * GameState.cellWidth, GameState.boardY - GameState.cursorOffsetY + menuY * GameState.cellHeight, 0);
                        GameState.gfx.drawImage(ImageStore.get("jiemian_5.png"), GameState.boardX - GameState.cursorOffsetX + (menuX + 2) * GameState.cellWidth, GameState.boardY - GameState.cursorOffsetY + menuY * GameState.cellHeight, 0);
                    }
                    menuX = (byte) ((side == 1) ? 1 : 8);


                    if (isUpKey((true))) {
                        if (menuY > 0) {
                            menuY--;
                        } else {
                            menuY = (byte) (menuCount - 1);
                        }
                    } else if (isDownKey((true))) {
                        if (menuY < menuCount - 1) {
                            menuY++;
                        } else {
                            menuY = 0;
                        }
                    }
                    // Confirming starts the tactic: busy and animating are raised and
                    // useCardAction runs once; from the first frame without animation,
                    // handleAction runs every frame until resetCast clears busy.
                    if ((isConfirmKey((true)) || isMenuKey((true))) && !GameState.demoMode) {

                        busy = true;
                        GameState.animating = true;
                        GameState.tacticShown = true;

                        GameState.currentTactic = GameState.player.hand[targetIndex];
                        useCardAction(GameState.player.hand[targetIndex]);
                    }
                    if (busy && !GameState.animating && side != 2) {
                        handleAction(GameState.player.hand[targetIndex]);
                    }

                    // Side 2 advances aiPickTarget only between animations, using the tactic at
                    // its cursor.
                    if (side == 2 && !GameState.animating) {

                        aiPickTarget(tacticList[GameState.enemy.attackCount]);
                    }
                    // Cancelling is refused while an animation runs.
                    if (isCancelKey((true)) && !GameState.animating) {
                        setStateAndClear((byte) 0);
                    }
                    break;
                // State 5: left and right toggle moveChoice between 0 and 1; confirming 0 sets
                // moveConfirmed, while confirming 1 or cancelling returns to state 0.
                case 5:
                    renderHand();
                    GameState.drawMenuBox(4);
                    GameState.drawMoveMenu();
                    if ((isConfirmKey((true)) || isMenuKey((true))) && !GameState.demoMode) {
                        if (GameState.moveChoice == 0) {
                            GameState.moveConfirmed = true;
                            GameState.moveMenuOpen = false;
                        } else {
                            setStateAndClear((byte) 0);
                            GameState.moveMenuOpen = false;
                        }
                        Prompt.setVisible(false);
                    } else if (isCancelKey((true))) {
                        setStateAndClear((byte) 0);
                        GameState.moveMenuOpen = false;
                    } else if (isBackKey((true))) {
                        if (GameState.moveChoice == 0) {
                            GameState.moveChoice = 1;
                        } else if (GameState.moveChoice == 1) {
                            GameState.moveChoice = 0;
                        }
                    } else if (isNextKey((true))) {
                        if (GameState.moveChoice == 0) {
                            GameState.moveChoice = 1;
                        } else if (GameState.moveChoice == 1) {
                            GameState.moveChoice = 0;
                        }
                    }
                    break;
                // State 6 is the pause after a placement; advanceWait switches to pendingState,
                // and setStateAndClear then resets the AI steps.
                case 6:
                    if (advanceWait(pendingState)) {
                        setStateAndClear(pendingState);
                    }
                    break;
                default:
                    break;
            }
        }

        // The notice shows only on side 1's turn; on the other side's turn it is dropped.
        if (limitReached) {
            if (GameState.isTurnOf(1)) {
                showRoundTip();
            } else {
                limitReached = false;
            }
        }
    }

    /**
     * Enemy decision step, called from state 0 each frame. On its first call after a reset it
     * sorts the hand into general, tactic and equipment lists and scans the board for both sides'
     * generals by row. It then walks state: difficulty 0 only tries to place its strongest general
     * before handing over, while other levels also choose a row against side 1's generals, then
     * play equipment and tactics. Each step either enters a play state or moves state on, and
     * state 55 waits and then gives initiative to side 1.
     */
    public void aiThink() {
        if (!initialized) {
            weaponCount = 0;
            tacticCount = 0;
            generalCount = 0;
            sortedCount = 0;
            deadCount = 0;
            GameState.enemy.row2Count = 0;
            GameState.player.row2Count = 0;
            GameState.enemy.row1Count = 0;
            GameState.player.row1Count = 0;
            GameState.enemy.row0Count = 0;
            GameState.player.row0Count = 0;
            // The card id ranges match classifyTile; the lists hold at most five entries because
            // the hand has five positions.
            for (byte k = 0; k < hand.length; k++) {
                if (hand[k] >= 0 && hand[k] <= 57) {
                    generalList[generalCount++] = hand[k];
                } else if (hand[k] >= 58 && hand[k] <= 66) {
                    tacticList[tacticCount++] = hand[k];
                } else if (hand[k] >= 67 && hand[k] <= 76) {
                    weaponList[weaponCount++] = hand[k];
                }
            }

            // tacticList is sorted by ascending card id, so attackCount walks the tactics from the
            // lowest id upward.
            tacticList = sortedCopy(tacticList);
            for (int m = 0; m < sortedCards.length; m++) {
                sortedCards[m] = -1;

            }
            for (int i = 0; i < categorized.length; i++) {
                for (int j = 0; j < categorized[i].length; j++) {
                    categorized[i][j] = -1;
                }
            }


            // Only cards below 58, the generals, are scanned. Side 1's units go to sortedCards and
            // to the player instance's row lists, and side 2's units to the enemy instance's
            // lists, which is why the row counts of both instances were zeroed above.
            for (byte i = 0; i < GameState.unitCount; i++) {
                if (lookupUnit(i , (byte) 2) < 58) {
                    if (lookupUnit(i , (byte) 0) == 1) {
                        sortedCards[sortedCount++] = i;

                        if (lookupUnit(i , (byte) 4) == 0) {
                            GameState.player.categorized[0][GameState.player.row0Count++] = i;
                        } else if (lookupUnit(i , (byte) 4) == 1) {
                            GameState.player.categorized[1][GameState.player.row1Count++] = i;
                        } else if (lookupUnit(i , (byte) 4) == 2) {
                            GameState.player.categorized[2][GameState.player.row2Count++] = i;
                        }
                    } else if (lookupUnit(i , (byte) 0) == 2) {
                        if (lookupUnit(i , (byte) 4) == 0) {
                            GameState.enemy.categorized[0][GameState.enemy.row0Count++] = i;
                        } else if (lookupUnit(i , (byte) 4) == 1) {
                            GameState.enemy.categorized[1][GameState.enemy.row1Count++] = i;
                        } else if (lookupUnit(i , (byte) 4) == 2) {
                            GameState.enemy.categorized[2][GameState.enemy.row2Count++] = i;
                        }
                    }
                }
            }
            initialized = true;

        }

        if (GameState.difficulty == 0) {

            // Sorted on each call by field 0, strongest first, so generalList[0] is the card to
            // play.
            generalList = sortByValue(generalList, (byte) 0, true);
            switch (state) {
                case 0:
                    // A general is tried while the limit is not reached; if there is none, or its
                    // hand position cannot be found, the AI goes to the handover step.
                    if (playedGeneral != GameState.maxGenerals && generalList[0] != -1) {
                        targetIndex = indexOfInArray(generalList[0], hand, (byte) 0);
                        if (targetIndex == -1) {
                            state = 55;
                            return;
                        }
                        tryEnterState((byte) 1);
                    } else {
                        state = 55;
                    }
                    break;
                case 55:
                    // After waitFrames frames, initiative passes to side 1, and resetAi clears all
                    // AI state for the next turn.
                    if (tickWait(GameState.waitFrames)) {
                        GameState.initiative = 1;

                        resetAi();
                    }
                    break;

            }
        } else {
            // Harder levels also sort side 1's generals on the board by their cards' field 0,
            // strongest first.
            generalList = sortByValue(generalList, (byte) 0, true);
            sortedCards = sortByValue(sortedCards, (byte) 0, false);
            switch (state) {
                case 0:
                    System.out.println("判断武将：");

                    // firstCard is the AI's strongest hand general; subState then picks the row
                    // for it.
                    firstCard = generalList[0];
                    if (playedGeneral != GameState.maxGenerals && firstCard != -1) {
                        firstCost = lookupStat(firstCard, (byte) 0);
                        targetIndex = indexOfInArray(generalList[0], hand, (byte) 0);
                        switch (subState) {
                            case 0: {
                                System.out.println("判断武将：1");
                                // With no opposing generals any row is used. With one, the AI
                                // takes its row unless that general outranks firstCard, in which
                                // case subState 2 takes the strongest's row. With several, they
                                // are scanned on the next frame.
                                if (sortedCount == 0) {
                                    menuY = (byte) randomInRange(0, menuCount);
                                    subState = 66;
                                } else if (sortedCount == 1) {
                                    target = sortedCards[0];
                                    targetCost = lookupStat(lookupUnit(sortedCards[0] , (byte) 2), (byte) 0);
                                    if (targetCost > firstCost) {
                                        subState = 2;
                                    } else {
                                        menuY = lookupUnit(target , (byte) 4);
                                        subState = 66;
                                    }
                                } else {
                                    subState = 1;
                                    return;
                                }
                                break;
                            }
                            case 1: {
                                System.out.println("判断武将：2");
                                // Takes the row of the strongest opposing general whose field 0
                                // does not exceed firstCost. sortedCount is at least 2 here, so
                                // the j + 1 == sortedCount - 1 test sets subState 2 on the
                                // second-to-last pass, and a later match overrides it. Example:
                                // costs {7, 5, 2} with firstCost 4 set subState 2 at j = 1, then j
                                // = 2 matches and subState becomes 66 with that unit's row.
                                for (byte j = 0; j < sortedCount; j++) {
                                    target = sortedCards[j];
                                    targetCost = lookupStat(lookupUnit(target , (byte) 2), (byte) 0);
                                    if (targetCost <= firstCost) {
                                        menuY = lookupUnit(target , (byte) 4);
                                        subState = 66;
                                        break;
                                    }

                                    if (j + 1 == sortedCount - 1) {
                                        subState = 2;
                                    }
                                }
                                break;
                            }
                            case 2:
                                System.out.println("判断武将：3");
                                target = sortedCards[0];
                                targetCost = lookupStat(lookupUnit(target , (byte) 2), (byte) 0);
                                menuY = lookupUnit(target , (byte) 4);
                                System.out.println("强制出牌的位置是：" + menuY);
                                subState = 66;
                                break;
                            case 66:
                                System.out.println("判断武将：4");
                                // A missing hand position moves the AI on to equipment; otherwise
                                // the card's kind selects the play state.
                                if (targetIndex != -1) {
                                    tryEnterState(classifyTile(targetIndex));
                                } else {
                                    state = 1;
                                }

                                break;

                        }
                    } else {
                        state = 1;
                    }
                    break;
                case 1:
                    System.out.println("判断武器：");
                    // Equipment is offered while the count is below the limit and any equipment is
                    // held; aiPickWeapon then runs in state 2.
                    if (playedWeapon != GameState.maxWeapons) {
                        System.out.println("判断武器：1");
                        if (weaponList[0] != -1) {

                            sub = 1;

                            tryEnterState((byte) 2);
                        } else {
                            state = 2;

                        }
                    } else {
                        state = 2;
                    }
                    break;
                case 2:
                    System.out.println("判断策略：");
                    // Tactics: with no side 1 general on the board while holding generals, the AI
                    // hands over; otherwise it enters state 3 for the tactic at attackCount, if
                    // one remains.
                    if (GameState.enemy.playedTactic < GameState.maxTactics) {
                        System.out.println("判断策略：1");
                        sortedCards = sortByValue(sortedCards, (byte) 0, false);

                        target = sortedCards[0];

                        if (target == -1 && generalCount != 0) {
                            state = 55;
                        } else {
                            if (GameState.enemy.attackCount < tacticCount) {

                                if (tacticList[GameState.enemy.attackCount] != -1) {

                                    setStateAndClear((byte) 3);
                                } else {
                                    state = 55;
                                }
                            } else {
                                state = 55;
                            }
                        }
                    } else {
                        state = 55;
                    }
                    break;
                case 55:
                    System.out.println("让出主动权：");
                    if (tickWait(GameState.waitFrames)) {
                        System.out.println("让出主动权：1");
                        GameState.initiative = 1;

                        resetAi();
                    }
                    break;
                // State 66 plays the card at targetIndex and clears the weapon and tactic
                // sub-steps.
                case 66:
                    tryEnterState(classifyTile(targetIndex));

                    sub = 0;
                    subStateInt = 0;
                default:
                    break;


            }
        }

    }

    /**
     * Returns the 1-based position of the largest of i, j and k, with the earlier position winning
     * ties. Example: (2, 5, 1) gives 2.
     */
    public byte rankCost(byte i, byte j, byte k) {
        byte n = 0;

        if (i < j) {
            if (j < k) {
                n = 3;
            } else {
                n = 2;
            }
        } else {
            if (i < k) {
                n = 3;
            } else {
                n = 1;
            }
        }

        return n;
    }

    /**
     * Returns the unit in list whose card has the highest field 0, ignoring -1 entries. With no
     * entries it returns 0, the default of the new array, which is why aiPickWeapon also checks
     * the row counts.
     */
    public byte pickBest(byte[] list) {
        byte n = 0;

        byte[] tempInt = new byte[list.length];


        for (int i = 0; i < list.length; i++) {
            if (list[i] != -1) {
                tempInt[n++] = list[i];
            }
        }
        for (int i = 0; i < n - 1; i++) {
            for (int j = i + 1; j < n; j++) {
                byte cost1 = lookupStat(lookupUnit(tempInt[i] , (byte) 2), (byte) 0);
                byte cost2 = lookupStat(lookupUnit(tempInt[j] , (byte) 2), (byte) 0);
                if (cost1 < cost2) {
                    byte temp = tempInt[j];
                    tempInt[j] = tempInt[i];
                    tempInt[i] = temp;
                }
            }
        }

        return tempInt[0];
    }

    /**
     * Chooses the row for equipment card weapon over two frames. Cards 67, 68, 75 and 76 go to the
     * enemy's fullest row. Others go to the first row whose strongest side 1 general has a
     * category equal to the card's GameState.weaponTypes entry; if no row matches, choice keeps
     * its previous value. Step 1 calls placeWeapon each frame, and setStateAndClear resets the
     * step once placeWeapon succeeds.
     */
    public void aiPickWeapon(byte weapon) {
        switch (subStateInt) {
            case 0:
                if (weapon == 67 || weapon == 75 || weapon == 76 || weapon == 68) {

                    // rankCost gives 1 to 3, so subtracting 1 yields a row index.
                    choice = (byte) (rankCost(GameState.enemy.row0Count, GameState.enemy.row1Count, GameState.enemy.row2Count) - 1);

                    subStateInt = 1;
                } else {

                    byte rowType0 = lookupStat(lookupUnit(pickBest(GameState.player.categorized[0]) , (byte) 2), (byte) 1);
                    byte rowType1 = lookupStat(lookupUnit(pickBest(GameState.player.categorized[1]) , (byte) 2), (byte) 1);
                    byte rowType2 = lookupStat(lookupUnit(pickBest(GameState.player.categorized[2]) , (byte) 2), (byte) 1);
                    byte weaponType = GameState.weaponTypes[weapon - 67];

                    if (weaponType == rowType0 && GameState.player.row0Count > 0) {
                        choice = 0;
                    } else if (weaponType == rowType1 && GameState.player.row1Count > 0) {
                        choice = 1;
                    } else if (weaponType == rowType2 && GameState.player.row2Count > 0) {
                        choice = 2;
                    }
                    subStateInt = 1;
                }

                // targetIndex must point at the card before placeWeapon removes it from the hand.
                targetIndex = indexOfHand(weapon);
                break;
            case 1:
                GameState.enemy.placeWeapon(menuX, choice);
                break;
        }
    }

    /**
     * Plays tactic for side 2 in three steps across frames, each run only while nothing animates.
     * Step 0 decides whether the card is worth using; a skip advances attackCount and returns to
     * state 0, so aiThink considers the next tactic. Step 1 casts at row choice, and step 2
     * repeats handleAction until resetCast resets sub.
     */
    public void aiPickTarget(byte tactic) {
        switch (sub) {
            case 0:
                switch (tactic) {
                    // A 0 entry is skipped.
                    case 0:

                        GameState.enemy.attackCount++;
                        break;
                    case 58:

                        sub = 1;
                        break;
                    // Energy cards are skipped when they would add nothing: 59 and 61 at full
                    // energy, and 60 also when the enemy already has at least side 1's energy.
                    case 59:
                        if (GameState.enemy.energy == GameState.maxEnergyEnemy) {
                            GameState.enemy.attackCount++;
                            setStateAndClear((byte) 0);
                        } else {
                            sub = 1;

                        }
                        break;
                    case 60:
                        if (GameState.enemy.energy >= GameState.player.energy || GameState.enemy.energy == GameState.maxEnergyEnemy) {
                            GameState.enemy.attackCount++;
                            setStateAndClear((byte) 0);
                        } else {
                            sub = 1;
                        }
                        break;
                    case 61:
                        if (GameState.enemy.energy == GameState.maxEnergyEnemy) {
                            GameState.enemy.attackCount++;
                            setStateAndClear((byte) 0);
                        } else {
                            sub = 1;

                        }
                        break;
                    // The AI always skips 62.
                    case 62:
                        GameState.enemy.attackCount++;
                        setStateAndClear((byte) 0);
                        break;
                    // Cards 63 to 65 need more than two side 1 generals on the board; they then
                    // aim at the first row holding at least two of them, or at row 0.
                    case 63:
                        if (sortedCount <= 2) {
                            GameState.enemy.attackCount++;
                            setStateAndClear((byte) 0);
                        } else if (GameState.player.row0Count >= 2) {
                            sub = 1;
                            choice = 0;
                        } else if (GameState.player.row1Count >= 2) {
                            sub = 1;
                            choice = 1;
                        } else if (GameState.player.row2Count >= 2) {
                            sub = 1;
                            choice = 2;
                        } else {
                            sub = 1;
                            choice = 0;

                        }
                        break;
                    case 64:
                        if (sortedCount <= 2) {
                            GameState.enemy.attackCount++;
                            setStateAndClear((byte) 0);
                        } else if (GameState.player.row0Count >= 2) {
                            sub = 1;
                            choice = 0;
                        } else if (GameState.player.row1Count >= 2) {
                            sub = 1;
                            choice = 1;
                        } else if (GameState.player.row2Count >= 2) {
                            sub = 1;
                            choice = 2;
                        } else {
                            sub = 1;
                            choice = 0;

                        }
                        break;
                    case 65:
                        if (sortedCount <= 2) {
                            GameState.enemy.attackCount++;
                            setStateAndClear((byte) 0);
                        } else if (GameState.player.row0Count >= 2) {
                            sub = 1;
                            choice = 0;
                        } else if (GameState.player.row1Count >= 2) {
                            sub = 1;
                            choice = 1;
                        } else if (GameState.player.row2Count >= 2) {
                            sub = 1;
                            choice = 2;
                        } else {
                            sub = 1;
                            choice = 0;

                        }
                        break;
                    // Card 66 aims at the row of the strongest side 1 general found in aiThink, or
                    // at row 0 when there is none.
                    case 66:
                        sub = 1;
                        if (target == -1) {
                            choice = 0;
                        } else {
                            choice = lookupUnit(target , (byte) 4);
                        }

                        break;
                }
                // Choosing to play starts the card display and sets animating, so step 1 waits for
                // the display to end.
                if (sub == 1) {
                    busy = true;
                    GameState.animating = true;
                    GameState.tacticShown = true;
                    GameState.currentTactic = tacticList[GameState.enemy.attackCount];
                }
                break;
            case 1:

                menuY = choice;

                useCardAction(tactic);
                // The hand position is looked up again because resetCast, reached through
                // handleAction, clears hand[targetIndex].
                targetIndex = indexOfHand(tactic);


                sub = 2;
                break;
            case 2:
                handleAction(tactic);

                break;
            default:

                break;

        }
    }

    /**
     * Moves the non -1 entries to the front, sorts them by ascending value, and writes the result
     * back into source as well as returning the copy, so callers see the same order either way.
     * Example: {63, -1, 58, 60, -1} becomes {58, 60, 63, -1, -1}.
     */
    public byte[] sortedCopy(byte[] source) {

        int validCount = 0;
        int i = 0;
        byte[] tempInt = new byte[source.length];


        for (i = 0; i < tempInt.length; i++) {
            tempInt[i] = -1;
        }
        i = 0;
        while (i < source.length) {
            if (source[i] == -1) {
            } else {
                tempInt[validCount++] = source[i];
            }
            i++;
        }

        i = 0;
        while (i < validCount - 1) {
            for (int j = i + 1; j < validCount; j++) {
                if (tempInt[i] > tempInt[j]) {
                    byte temp = tempInt[j];
                    tempInt[j] = tempInt[i];
                    tempInt[i] = temp;
                }
            }
            i++;
        }
        System.arraycopy(tempInt, 0, source, 0, source.length);


        return tempInt;
    }

    /**
     * Clears everything that aiThink and its helpers keep between frames, so the next turn starts
     * from the hand scan; it also zeroes sortedCount on both instances and the enemy's
     * attackCount.
     */
    public void resetAi() {
        GameState.enemy.attackCount = 0;
        initialized = false;
        target = 0;
        targetCost = 0;
        firstCard = 0;
        firstCost = 0;
        GameState.player.sortedCount = 0;
        GameState.enemy.sortedCount = 0;
        generalCount = 0;
        weaponCount = 0;
        tacticCount = 0;
        state = 0;
        subState = 0;
        for (int i = 0; i < generalList.length; i++) {
            generalList[i] = -1;
        }
        for (int i = 0; i < sortedCards.length; i++) {
            sortedCards[i] = -1;
        }
        for (int i = 0; i < tacticList.length; i++) {
            tacticList[i] = -1;
        }
        for (int i = 0; i < weaponList.length; i++) {
            weaponList[i] = -1;
        }
    }

    /**
     * Linear search for value in arr when flag is 0, returning its first position; any other flag,
     * or no match, gives -1.
     */
    public byte indexOfInArray(byte value, byte[] arr, byte flag) {
        byte i;

        switch (flag) {
            case 0:
                for (i = 0; i < arr.length; i++) {
                    if (arr[i] == value) {
                        return i;
                    }
                }
                break;
        }

        return -1;
    }

    /**
     * Pushes -1 entries behind the others in place, keeping the order of the rest, and returns the
     * same array. A -1 at position i is swapped with each later entry until a card lands at i.
     * Example: {-1, 5, -1, 7} becomes {5, 7, -1, -1}. It also resets targetIndex to 0.
     */
    public byte[] compactArray(byte[] arr) {
        byte i, j;
        targetIndex = 0;
        for (i = 0; i < arr.length; i++) {
            for (j = (byte) (i + 1); j < arr.length; j++) {
                byte tempValue;
                if (arr[i] == -1) {
                    tempValue = arr[i];
                    arr[i] = arr[j];
                    arr[j] = tempValue;
                }
            }
        }
        return arr;
    }


    /**
     * Zeroes the hand count and the per-turn play counts that tryEnterState checks.
     */
    public void resetCounters() {

        handCount = 0;
        playedGeneral = 0;
        playedWeapon = 0;
        playedTactic = 0;

    }

    /**
     * Filled entries in slots, kept by addSlot and removeSlot; refillHand stops drawing at 0.
     */
    public byte slotCount;

    /**
     * Draws the hand browser for the selected card. With showingText set it shows the card's text
     * from GameState.cardTexts; otherwise it shows the card, a type badge for non-generals and,
     * for generals, the category icon, two digit stats, pips and the skill icon. The side arrows
     * and the hand count are drawn in both modes.
     */
    public void renderHand() {
        int marginX = 20;
        int cardAreaY = 10;
        int cardAreaWidth = GameState.screenWidth - marginX * 2;
        int cardAreaHeight = GameState.screenHeight - cardAreaY * 3;

        int cardTopY = 50;
        int statsX = 57 + GameState.offsetX;
        int statsY = 173;
        int cardOffsetX = 61;
        int topStatOffsetX = 35;
        int topStatOffsetY = 28;
        int bottomStatOffsetX = 35;
        int bottomStatOffsetY = 45;
        int pipOffsetX = 28;
        int pipOffsetY = 0;
        int typeIconOffsetY = 126;

        // The info bar sits above the card area's bottom edge by the heights of chupai_4 and
        // chupai_5 plus 10 pixels.
        int infoBarY = cardAreaY + cardAreaHeight - (ImageStore.get("chupai_4.png").getHeight()) - (ImageStore.get("chupai_5.png").getHeight()) - 10;

        GameState.drawFrame(marginX, cardAreaY, cardAreaWidth, cardAreaHeight, 16, 16);       

        GameState.gfx.setClip(0, 0, GameState.screenWidth, GameState.screenHeight); 

        if (showingText) {
        	GameState.gfx.drawImage(ImageStore.get("pai_back.png"), GameState.centerX - ImageStore.get("pai_back.png").getWidth() / 2 , cardAreaY + 35, 0);
            GameState.drawWrappedText(GameState.cardTexts[hand[targetIndex]], GameState.screenWidth,  60, 5, 0);
            // Anchor 36 is LEFT | BOTTOM and 40 is RIGHT | BOTTOM in MIDP Graphics, which pins
            // these images to the area's lower corners.
            GameState.gfx.drawImage(ImageStore.get("chupai_3.png"), marginX + 5, cardAreaY + cardAreaHeight - 5, 36);
            GameState.gfx.drawImage(ImageStore.get("chupai_4.png"), marginX + cardAreaWidth - 5, cardAreaY + cardAreaHeight - 5, 40);
            GameState.gfx.drawImage(ImageStore.get("chupai_5.png"), GameState.centerX - ImageStore.get("chupai_5.png").getWidth() / 2 , infoBarY, 0);
        } else {
 
            byte card = hand[targetIndex];
            GameState.gfx.drawImage(ImageStore.get("chupai_0.png"), GameState.centerX - ImageStore.get("chupai_0.png").getWidth() / 2, cardAreaY + 35, 0);

            if (card > 57) {
                GameState.gfx.drawImage(ImageStore.get("chupai_9.png"), GameState.centerX - ImageStore.get("chupai_9.png").getWidth() / 2, cardAreaY + 35 + typeIconOffsetY, 0);
            }
            GameState.gfx.drawImage(ImageStore.get("chupai_2.png"), GameState.centerX - ImageStore.get("chupai_2.png").getWidth() / 2, cardAreaY + 10, 0);
            GameState.gfx.drawImage(ImageStore.get("chupai_1.png"), GameState.centerX - ImageStore.get("chupai_1.png").getWidth() / 2, cardAreaY + 10, 0);
            GameState.gfx.drawImage(ImageStore.get("chupai_3.png"), marginX + 5, cardAreaY + cardAreaHeight - 5, 36);
            GameState.gfx.drawImage(ImageStore.get("chupai_4.png"), marginX + cardAreaWidth - 5, cardAreaY + cardAreaHeight - 5, 40);
            GameState.gfx.drawImage(ImageStore.get("chupai_5.png"), GameState.centerX - ImageStore.get("chupai_5.png").getWidth() / 2, infoBarY, 0);

            if (card != -1) {
                GameState.drawCard(card, GameState.centerX - cardOffsetX, cardAreaY + cardTopY, true);
                if (card < 58) {
                    // chupai_6.png holds six equal rows; category value c draws row c - 1, and 0
                    // draws nothing. Example: c = 3 on a 120-pixel-high sheet draws the 20-pixel
                    // row starting at y 40.
                    if (GameState.generalStats[card * 5 + 1] != 0) {
                    	GameState.gfx.drawRegion(ImageStore.get("chupai_6.png"), 0, (GameState.generalStats[card * 5 + 1] - 1) * (ImageStore.get("chupai_6.png").getHeight() / 6), ImageStore.get("chupai_6.png").getWidth(), ImageStore.get("chupai_6.png").getHeight() / 6, 0, statsX, statsY, 0);
                    }

                    // chupai_7.png is cut into ten equal-width glyphs for drawDigits; fields 0 and
                    // 2 are drawn one above the other.
                    GraphicsUtil.drawDigits(GameState.gfx, ImageStore.get("chupai_7.png"), GameState.generalStats[card * 5 + 0], statsX + topStatOffsetX, statsY + topStatOffsetY, ImageStore.get("chupai_7.png").getWidth() / 10, ImageStore.get("chupai_7.png").getHeight(), 0);
                    GraphicsUtil.drawDigits(GameState.gfx, ImageStore.get("chupai_7.png"), GameState.generalStats[card * 5 + 2], statsX + bottomStatOffsetX, statsY + bottomStatOffsetY, ImageStore.get("chupai_7.png").getWidth() / 10, ImageStore.get("chupai_7.png").getHeight(), 0);

                    // Field 3 gives the number of pips, spaced 20 pixels apart.
                    for (int i = 0; i < GameState.generalStats[card * 5 + 3]; i++) {
                    	GameState.gfx.drawImage(ImageStore.get("chupai_8.png"), statsX + pipOffsetX + i * 20, statsY + pipOffsetY, 0);
                    }
                }
                renderStats(card);
            }
        }
        // The arrows use the left and right halves of jiantou_1.png and shift 2 pixels outward
        // except on every eighth tick, which makes them pulse.
        GameState.gfx.drawRegion(ImageStore.get("jiantou_1.png"), 0, 0, ImageStore.get("jiantou_1.png").getWidth() / 2, ImageStore.get("jiantou_1.png").getHeight(), 0, 10 + marginX - (GameState.tick % 8 == 0 ? 0 : 2) , GameState.screenHeight / 2 - ImageStore.get("jiantou_1.png").getHeight() / 2, 0);
        GameState.gfx.drawRegion(ImageStore.get("jiantou_1.png"), ImageStore.get("jiantou_1.png").getWidth() / 2, 0, ImageStore.get("jiantou_1.png").getWidth() / 2, ImageStore.get("jiantou_1.png").getHeight(), 0, cardAreaWidth - (18) + (GameState.tick % 8 == 0 ? 0 : 2)  , GameState.screenHeight / 2 - ImageStore.get("jiantou_1.png").getHeight() / 2, 0);

        GameState.drawCount("num_1.png","num_2.png", handCount, 5, 220 +  GameState.offsetX, 25 );

    }

    /**
     * Draws general id's skill icon at the lower right; ids above 57 and skill value 99 draw
     * nothing. Values 0 to 20 pick one of seven rows from ji_01, ji_02 or ji_03 in blocks of
     * seven, and 21 and up use ji_04, which has two rows. Example: value 9 draws row 2 of ji_02.
     */
    public void renderStats(byte id) {
        int skillIconX = 188 + GameState.offsetX, skillIconY = 240;
        byte skillIndex;
        if (id > 57) {
            return;
        }
        skillIndex = lookupStat(id , (byte) 4);
        if (skillIndex == 99) {
            return;
        }
        if (skillIndex < 7) {
        	GameState.gfx.drawRegion(ImageStore.get("ji_01.png"), 0, skillIndex * ImageStore.get("ji_01.png").getHeight() / 7, ImageStore.get("ji_01.png").getWidth(), ImageStore.get("ji_01.png").getHeight() / 7, 0, skillIconX, skillIconY, 40);
        } else if (skillIndex < 14) {
        	GameState.gfx.drawRegion(ImageStore.get("ji_02.png"), 0, (skillIndex - 7) * ImageStore.get("ji_02.png").getHeight() / 7, ImageStore.get("ji_02.png").getWidth(), ImageStore.get("ji_02.png").getHeight() / 7, 0, skillIconX, skillIconY, 40);
        } else if (skillIndex < 21) {
        	GameState.gfx.drawRegion(ImageStore.get("ji_03.png"), 0, (skillIndex - 14) * ImageStore.get("ji_03.png").getHeight() / 7, ImageStore.get("ji_03.png").getWidth(), ImageStore.get("ji_03.png").getHeight() / 7, 0, skillIconX, skillIconY, 40);
        } else {
        	GameState.gfx.drawRegion(ImageStore.get("ji_04.png"), 0, (skillIndex - 21) * ImageStore.get("ji_04.png").getHeight() / 2, ImageStore.get("ji_04.png").getWidth(), ImageStore.get("ji_04.png").getHeight() / 2, 0, skillIconX, skillIconY, 40);
        }
    }


    /**
     * Each key helper returns false while the game is paused or a dialog is open, and most also
     * return false for side 2, so the AI instance does not react to those keys; pressed selects
     * GameState.keyPressed over keyHeld. This one tests the fire key.
     */
    private boolean isConfirmKey(boolean pressed) {
		if (GameState.paused || GameState.dialogOpen || this.side == 2) {
			return false;
		}
		return ((pressed ? GameState.keyPressed : GameState.keyHeld) & UiConstants.KEY_FIRE) != 0;
	}

	private boolean isDownKey(boolean pressed) {
		if (GameState.paused || GameState.dialogOpen || this.side == 2) {
			return false;
		}
		return ((pressed ? GameState.keyPressed : GameState.keyHeld) & UiConstants.KEY_DOWN) != 0;
	}

	/**
	 * The up check also fails when GameState.focus is -1, and it does not look at dialogOpen.
	 */
	private boolean isUpKey(boolean pressed) {
		if (GameState.focus == -1) {
			return false;
		}
		if (GameState.paused || this.side == 2) {
			return false;
		}
		return ((pressed ? GameState.keyPressed : GameState.keyHeld) & UiConstants.KEY_UP) != 0;
	}

	/**
	 * Left key, used for browsing backward and for toggling the move choice.
	 */
	private boolean isBackKey(boolean pressed) {
        int keyStatus = pressed ? GameState.keyPressed : GameState.keyHeld;
        if (GameState.paused || GameState.dialogOpen || side == 2) {
            return false;
        }
        if ((keyStatus & UiConstants.KEY_LEFT) != 0) {
            return true;
        }
        return false;
    }
    /**
     * Either the left or the right key.
     */
    private boolean isSkipKey(boolean pressed) {
        int keyStatus = pressed ? GameState.keyPressed : GameState.keyHeld;
        if (GameState.paused || GameState.dialogOpen || side == 2) {
            return false;
        }
        if ((keyStatus & (UiConstants.KEY_LEFT | UiConstants.KEY_RIGHT)) != 0) {
            return true;
        }
        return false;
    }

    private boolean isNextKey(boolean pressed) {
        int keyStatus = pressed ? GameState.keyPressed : GameState.keyHeld;
        if (GameState.paused || GameState.dialogOpen || side == 2) {
            return false;
        }
        if ((keyStatus & UiConstants.KEY_RIGHT) != 0) {
            return true;
        }
        return false;
    }
    /**
     * Right soft key, used to cancel a placement or to open the move menu.
     */
    private boolean isCancelKey(boolean pressed) {
        int keyStatus = pressed ? GameState.keyPressed : GameState.keyHeld;

         if (GameState.paused || GameState.dialogOpen || side == 2) {
            return false;
        }
        if ((keyStatus & UiConstants.KEY_RIGHT_SOFT) != 0) {
            return true;
        }
        return false;
    }
    /**
     * Left soft key, accepted like fire.
     */
    private boolean isMenuKey(boolean pressed) {
        int keyStatus = pressed ? GameState.keyPressed : GameState.keyHeld;
        if (GameState.paused || GameState.dialogOpen || side == 2) {
            return false;
        }
        if ((keyStatus & UiConstants.KEY_LEFT_SOFT) != 0) {
            return true;
        }
        return false;
    }
    /**
     * The 0 key.
     */
    private boolean isObserveKey(boolean pressed) {
        int keyStatus = pressed ? GameState.keyPressed : GameState.keyHeld;
        if (GameState.paused || GameState.dialogOpen || side == 2) {
            return false;
        }
        if ((keyStatus & UiConstants.KEY_0) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Pound key; unlike most helpers it does not exclude side 2.
     */
    private boolean isInfoKey(boolean pressed) {
        int keyStatus = pressed ? GameState.keyPressed : GameState.keyHeld;
        if (GameState.paused || GameState.dialogOpen) {
            return false;
        }
        if ((keyStatus & UiConstants.KEY_POUND) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Star key, also without the side 2 check.
     */
    private boolean isHelpKey(boolean pressed) {
        int keyStatus = pressed ? GameState.keyPressed : GameState.keyHeld;
        if (GameState.paused || GameState.dialogOpen) {
            return false;
        }
        if ((keyStatus & UiConstants.KEY_STAR) != 0) {
            return true;
        }
        return false;
    }

}
